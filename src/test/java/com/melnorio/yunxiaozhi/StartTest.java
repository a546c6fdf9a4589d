/*
 * Each step hands the intent started by one screen to the next screen's Robolectric build through
 * nextStarted, so what the launcher and login screens put in their intents is what the next screen
 * gets.
 */
package com.melnorio.yunxiaozhi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.melnorio.yunxiaozhi.activity.LauncherActivity;
import com.melnorio.yunxiaozhi.activity.LoginActivity;
import com.melnorio.yunxiaozhi.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The launcher opens the login screen, which fetches and shows the captcha picture (a tap
 * fetches another); with stored credentials it goes on to the main screen.
 */
public class StartTest extends CampusTestBase {

    @Test
    public void launcherOpensLoginWithCaptchaFromServer() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The launcher must start the login screen and finish itself.
        Intent next = nextStarted(launcher);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ImageView captcha = login.findViewById(R.id.image_check);
        // The captcha is fetched in the background; the wait ends once a BitmapDrawable is set.
        waitFor("captcha picture", () -> captcha.getDrawable() instanceof BitmapDrawable);
        Bitmap first = ((BitmapDrawable) captcha.getDrawable()).getBitmap();
        assertNotNull(first);
        assertNotNull(login.findViewById(R.id.et_login_userphone));

        // Tapping the picture fetches a new session and captcha.
        tap(login, R.id.image_check);
        // Compared by identity: a new fetch decodes a new Bitmap object, so != tells the picture
        // was replaced.
        waitFor("new captcha picture", () -> captcha.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) captcha.getDrawable()).getBitmap() != first);
    }

    @Test
    public void storedCredentialsSkipLogin() {
        // commit writes at once, so the stored account and token are there before the launcher
        // starts.
        context().getSharedPreferences("MyPre", Context.MODE_PRIVATE).edit()
                .putString("UserAccount", "13800000001").putString("UserToken", "campus01").commit();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted(launcher)).setup().get();
        // With stored credentials the login screen starts the main screen and finishes.
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
