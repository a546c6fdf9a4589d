/*
 * Checks a new password set by SMS code from the login screen and by the old password from the
 * settings, against the test server. Accounts come from LoginTest's addUser, each test using its
 * own phone numbers, and logIn and password read the outcome. resetBySms fills the forgot screen
 * with the code SERVER.smsCodeFor gives for the phone. submit fills the three change fields and
 * returns the newest toast, clearing older toasts first so it cannot return a previous one.
 */
package com.melnorio.yunxiaozhi;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.melnorio.yunxiaozhi.activity.ChangePassWordActivity;
import com.melnorio.yunxiaozhi.activity.ForgetPassWordActivity;
import com.melnorio.yunxiaozhi.activity.LoginActivity;
import com.melnorio.yunxiaozhi.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.melnorio.yunxiaozhi.LoginTest.WRONG;
import static com.melnorio.yunxiaozhi.LoginTest.addUser;
import static com.melnorio.yunxiaozhi.LoginTest.assertEyeReveals;
import static com.melnorio.yunxiaozhi.LoginTest.logIn;
import static com.melnorio.yunxiaozhi.LoginTest.openFrom;
import static com.melnorio.yunxiaozhi.LoginTest.openLogin;
import static com.melnorio.yunxiaozhi.LoginTest.password;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A new password by SMS code from the login screen, and by the old one from the settings. */
public class PasswordTest extends CampusTestBase {

    @Test
    public void forgotPasswordBySmsCodeThenNewOneLogsIn() throws Exception {
        String phone = "13670050003", old = "oldpw03", fresh = "newpw03";
        addUser(phone, old, "13900000003");
        LoginActivity login = openLogin(null);
        ForgetPassWordActivity forget = resetBySms(login, phone, fresh);
        waitForToast("修改成功");
        assertTrue(forget.isFinishing());
        // After the reset the old password logs in as WRONG and only the new one succeeds.
        assertEquals(WRONG, logIn(login, phone, old));
        assertEquals("登录成功", logIn(login, phone, fresh));
    }

    @Test
    public void forgotPasswordFailsForUnregisteredPhone() throws Exception {
        // An unknown number still gets "发送成功" for the code, since resetBySms waits for it, but the
        // change then fails.
        resetBySms(openLogin(null), "13670050004", "newpw04");
        waitForToast("修改失败");
        // Numbers of the newer ranges (166, 19x) get a code too.
        resetBySms(openLogin(null), "19970050004", "newpw04");
        waitForToast("修改失败");
    }

    @Test
    public void changePasswordFromSettingsChecksRulesAndOldPassword() throws Exception {
        String id = "13670050005", old = "oldpw05", fresh = "newpw05";
        addUser(id, old, "13800000002");
        startMain(id, old);
        // Built without an intent; it relies on the login state startMain left.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Way 1 of the dialog leads to the forgot screen and way 0 to the change screen.
        assertEquals(ForgetPassWordActivity.class.getName(), pickWay(setting, 1).getComponent().getClassName());
        Intent next = pickWay(setting, 0);
        assertEquals(ChangePassWordActivity.class.getName(), next.getComponent().getClassName());
        ChangePassWordActivity change = Robolectric.buildActivity(ChangePassWordActivity.class, next).setup().get();
        // Waits until the loaders have finished, so the user row is read before any submit.
        waitFor("user info", () -> !change.getSupportLoaderManager().hasRunningLoaders());
        assertEyeReveals(change.findViewById(R.id.new_passworld), fresh);

        // These four are refused on the device, so the toast is there when submit returns: old of
        // 5 characters, new of 17, new equal to old, and a repeat that differs.
        assertEquals("原密码长度在6-16位之间", submit(change, "12345", fresh, fresh));
        assertEquals("新密码长度在6-16位之间", submit(change, old, "12345678901234567", "12345678901234567"));
        assertEquals("新旧密码一致", submit(change, old, old, old));
        assertEquals("重复输入的密码与新密码不一致", submit(change, old, fresh, fresh + "x"));
        // A server fault answers an error page, not JSON: the screen says so and stays.
        user(id).remove("password");
        submit(change, old, fresh, fresh);
        waitForToast("请检查网络");
        user(id).put("password", old);
        submit(change, old + "x", fresh, fresh);
        waitForToast("原密码不正确");
        // A wrong old password leaves the server's password unchanged.
        assertEquals(old, password(id));
        submit(change, old, fresh, fresh);
        waitForToast("修改成功");
        assertTrue(change.isFinishing());

        // Logged out (as the me tab's log out leaves MyPre), the new password logs in.
        context().getSharedPreferences("MyPre", Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals("登录成功", logIn(openLogin(null), id, fresh));
    }

    @Test
    public void changePasswordForAccountWithoutStudentInfo() throws Exception {
        String id = "13670050006", old = "oldpw06", fresh = "newpw06";
        addUser(id, old, "13800000002");
        // With no "info" on the server, the change must still succeed.
        user(id).remove("info");
        startMain(id, old);
        ChangePassWordActivity change = Robolectric.buildActivity(ChangePassWordActivity.class).setup().get();
        waitFor("user", () -> !change.getSupportLoaderManager().hasRunningLoaders());
        submit(change, old, fresh, fresh);
        waitForToast("修改成功");
        assertEquals(fresh, password(id));
    }

    /**
     * The code is typed only after the "发送成功" toast, once the server has an SMS code for the
     * phone.
     */
    private static ForgetPassWordActivity resetBySms(LoginActivity login, String phone, String password) {
        ForgetPassWordActivity forget = openFrom(login, R.id.tv_forget_password, ForgetPassWordActivity.class);
        type(forget, R.id.et_forget_phone, phone);
        tap(forget, R.id.get_forget_code);
        waitForToast("发送成功");
        type(forget, R.id.et_forget_code, SERVER.smsCodeFor(phone));
        type(forget, R.id.et_forget_password, password);
        tap(forget, R.id.change_code_button);
        return forget;
    }

    /** Taps the change-password card and picks a way in its dialog; the screen it starts. */
    private static Intent pickWay(SettingActivity setting, int way) {
        tap(setting, R.id.change_password);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the item at position way; idle then lets the screen start.
        dialog.getListView().performItemClick(null, way, way);
        idle();
        return nextStarted(setting);
    }

    private static String submit(ChangePassWordActivity change, String old, String fresh, String repeat) {
        // Clearing the toasts keeps an earlier toast from being taken for this submit's answer.
        ShadowToast.reset();
        type(change, R.id.old_passworld, old);
        type(change, R.id.new_passworld, fresh);
        type(change, R.id.repeat_new_passworld, repeat);
        tap(change, R.id.change_code_button);
        return ShadowToast.getTextOfLatestToast();
    }
}
