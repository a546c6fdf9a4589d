package com.melnorio.yunxiaozhi;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.melnorio.yunxiaozhi.activity.LauncherActivity;
import com.melnorio.yunxiaozhi.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the launcher opens the login screen, which fetches and shows the captcha picture. */
public class StartTest extends CampusTestBase {

    @Test
    public void launcherOpensLoginWithCaptchaFromServer() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = nextStarted(launcher);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ImageView captcha = login.findViewById(R.id.image_check);
        waitFor("captcha picture", () -> captcha.getDrawable() instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) captcha.getDrawable()).getBitmap());
        assertNotNull(login.findViewById(R.id.et_login_userphone));
    }
}
