/*
 * Login and registration tests, driven through Robolectric against the shared test server and its
 * JSON store (SERVER). logIn is the core helper. It waits until the captcha image shows a bitmap
 * other than the last one it saw, which it keeps in the static field shown. It then types the
 * server's latest captcha value and returns the toast that answers the tap. submit and error cover
 * the field checks, which report through EditText errors rather than toasts. addUser edits the
 * store under its lock, and the helpers are static so other test classes can call them.
 */
package com.melnorio.yunxiaozhi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.method.HideReturnsTransformationMethod;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnorio.yunxiaozhi.activity.InfoActivity;
import com.melnorio.yunxiaozhi.activity.LoginActivity;
import com.melnorio.yunxiaozhi.activity.MainActivity;
import com.melnorio.yunxiaozhi.activity.RegisterActivity;
import com.melnorio.yunxiaozhi.data.ClassScheduleContract.NewEntry;
import com.melnorio.yunxiaozhi.view.PasswordToggleEditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Logging in with the portal's captcha, and registering by SMS code. */
public class LoginTest extends CampusTestBase {
    /**
     * Toast text that logIn is expected to return when the portal refuses the password.
     */
    static final String WRONG = "请检查密码或验证码是否输入正确";

    @Test
    public void logInStoresAccountAndOpensMain() throws Exception {
        // The password is read from the seeded store, so the test follows whatever the server
        // seeds for this account.
        String id = "13800000001", password = password(id);
        LoginActivity login = openLogin(null);
        // The field is checked before login. logIn types the password again anyway, so the
        // revealed text here does not affect the login.
        assertEyeReveals(login.findViewById(R.id.et_login_password), password);
        // An icon the layout declares above the field stays there.
        PasswordToggleEditText declared = new PasswordToggleEditText(login, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.drawableTop, "@drawable/ic_eye_open").build());
        // getCompoundDrawables returns left, top, right and bottom in that order, so index 1 is
        // the top icon.
        assertNotNull(declared.getCompoundDrawables()[1]);
        assertEquals("登录成功", logIn(login, id, password));
        // The asserts below require the stored token to be the plain password typed in, under the
        // "MyPre" file.
        SharedPreferences pref = context().getSharedPreferences("MyPre", Context.MODE_PRIVATE);
        assertEquals(id, pref.getString("UserAccount", null));
        assertEquals(password, pref.getString("UserToken", null));
        // Login starts MainActivity and finishes itself, so Back from the main screen cannot
        // return to it.
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginChecksFieldsAndRefusesWrongPasswordWithFreshCaptcha() throws Exception {
        String id = "13800000002", password = password(id);
        LoginActivity login = openLogin(null);
        // Each call keeps the other fields valid, so the error lands on the named field. "12345"
        // has 5 characters, one under 6, and the 17-character string is one over 16. The codes
        // "123" and "12345" sit on either side of the required 4 digits.
        assertEquals("请输入正确的手机号码", submit(login, "", password, "1234", R.id.et_login_userphone));
        assertEquals("密码长度为6-16位", submit(login, id, "12345", "1234", R.id.et_login_password));
        assertEquals("密码长度为6-16位", submit(login, id, "12345678901234567", "1234", R.id.et_login_password));
        assertEquals("验证码长度错误", submit(login, id, password, "123", R.id.et_login_check_code));
        assertEquals("验证码长度错误", submit(login, id, password, "12345", R.id.et_login_check_code));

        // Appending "x" keeps the length valid, so the refusal comes from the server rather than
        // from the field checks.
        assertEquals(WRONG, logIn(login, id, password + "x"));
        // logIn waits for a new captcha picture: the refused attempt used up the portal session.
        assertEquals("登录成功", logIn(login, id, password));
    }

    @Test
    public void loginWithoutPortalSessionShowsErrorThenLogsIn() throws Exception {
        String id = "13800000001", password = password(id);
        // The portal is out of reach while the screen opens, so it has no session cookie.
        LoginActivity login = atServer("http://127.0.0.1:1", () -> {
            // The screen is returned from the block so the rest of the test keeps using the same
            // instance after the block ends.
            LoginActivity opened = openLogin(null);
            waitForToast("请检查网络");
            return opened;
        });
        // Clearing recorded toasts makes the wait below match only a toast raised by this tap, not
        // the one from opening.
        ShadowToast.reset();
        type(login, R.id.et_login_userphone, id);
        type(login, R.id.et_login_password, password);
        // A four-digit code passes the length check, so the request is sent and fails for lack of
        // a session.
        type(login, R.id.et_login_check_code, "1234");
        tap(login, R.id.bt_login);
        waitForToast("请检查网络");
        // This success requires a captcha picture loaded after the failure, because logIn waits
        // for one.
        assertEquals("登录成功", logIn(login, id, password));
    }

    @Test
    public void registerBySmsCodeThenLogIn() throws Exception {
        String phone = "13670050001", password = "fresh01";
        LoginActivity login = openLogin(null);
        RegisterActivity register = openFrom(login, R.id.tv_register, RegisterActivity.class);
        type(register, R.id.et_register_username, phone);
        tap(register, R.id.get_code);
        waitForToast("发送成功");
        type(register, R.id.et_register_password, password);
        // wrongCode gives a value different from the real code, so the refusal comes from the code
        // check.
        type(register, R.id.et_register_code, wrongCode(SERVER.smsCodeFor(phone)));
        tap(register, R.id.bt_register);
        // A wrong SMS code is reported as an error on the code field, not as a toast.
        assertEquals("验证码错误", error(register, R.id.et_register_code));
        type(register, R.id.et_register_code, SERVER.smsCodeFor(phone));
        tap(register, R.id.bt_register);
        waitForToast("注册成功");
        assertTrue(register.isFinishing());

        // The intent that register starts is reused to open the login screen it names.
        Intent back = nextStarted(register);
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        LoginActivity again = openLogin(back);
        assertEquals("登录成功", logIn(again, phone, password));

        // The new account has no student information yet: the main screen still opens on its tabs.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(again)).setup().get();
        // The home fragment being added is the sign that the first sync has ended.
        waitFor("first sync", () -> main.homeFragment != null && main.homeFragment.isAdded());
        // Its first sync still stores the school's news and picture news.
        assertEquals(SERVER.store().getJSONArray("schoolNews").length(), MainScreenTest.count(NewEntry.CONTENT_URI, "type=2"));
        assertEquals(SERVER.store().getJSONArray("indexNews").length(), MainScreenTest.count(NewEntry.CONTENT_URI, "type=3"));
        main.navigation.selectTab(3);
        TextView name = main.infoFragment.getView().findViewById(R.id.textName);
        // With no student information, the me tab is expected to show the phone number as the
        // name.
        waitFor("me tab name", () -> main.infoFragment.isVisible() && phone.equals(name.getText().toString()));
        main.navigation.selectTab(2);
        waitFor("tools tab", () -> main.toolsFragment.isVisible());
        main.toolsFragment.getView().findViewById(R.id.card_exam).performClick();
        // The exam card answers with a toast instead of opening a screen, because the new account
        // has no timetable.
        assertEquals("查询不到课表", ShadowToast.getTextOfLatestToast());
        main.infoFragment.getView().findViewById(R.id.info_base).performClick();
        InfoActivity profile = Robolectric.buildActivity(InfoActivity.class, nextStarted(main)).setup().get();
        TextView profileName = profile.findViewById(R.id.content_name);
        waitFor("profile name", () -> phone.equals(profileName.getText().toString()));
        // The class field is empty for an account that has no student record.
        assertEquals("", ((TextView) profile.findViewById(R.id.content_stu_class)).getText().toString());
    }

    @Test
    public void registerRefusesBadNumberRegisteredPhoneAndSecondSms() throws Exception {
        String phone = "13670050002";
        // Copying 13900000003's record under this phone makes the number already registered before
        // the screen opens.
        addUser(phone, "taken02", "13900000003");
        RegisterActivity register = openFrom(openLogin(null), R.id.tv_register, RegisterActivity.class);
        // This number has eleven digits yet is refused, so the check looks at more than length.
        type(register, R.id.et_register_username, "12345678901");
        tap(register, R.id.get_code);
        assertEquals("请输入正确的手机号码", error(register, R.id.et_register_username));
        type(register, R.id.et_register_username, phone);
        tap(register, R.id.get_code);
        waitForToast("发送成功");
        type(register, R.id.et_register_code, SERVER.smsCodeFor(phone));
        type(register, R.id.et_register_password, "another2");
        tap(register, R.id.bt_register);
        waitForToast("手机已被注册");
        // A refused registration keeps the screen open so the user can correct the input.
        assertFalse(register.isFinishing());

        // A fresh screen for the same phone sends a second SMS request, which the server refuses.
        RegisterActivity again = openFrom(openLogin(null), R.id.tv_register, RegisterActivity.class);
        type(again, R.id.et_register_username, phone);
        tap(again, R.id.get_code);
        waitForToast("发送太过频繁，请稍后再试");
        // Numbers of the newer ranges (166, 19x) get a code too.
        type(again, R.id.et_register_username, "16670050002");
        tap(again, R.id.get_code);
        waitForToast("发送成功");
    }

    // Helpers shared with PasswordTest.

    static String password(String id) throws Exception {
        return user(id).getString("password");
    }

    /** Puts a user of the test's own into the store: a copy of a seeded one under another phone. */
    static void addUser(String phone, String password, String like) throws Exception {
        // Locks the store the same way the other writers in these tests do, so this edit cannot
        // interleave with theirs.
        synchronized (SERVER.store()) {
            JSONObject users = SERVER.store().getJSONObject("users");
            // Parsing the toString output builds a separate copy, so setting the password leaves
            // the user named by like unchanged.
            users.put(phone, new JSONObject(users.getJSONObject(like).toString()).put("password", password));
        }
    }

    static String wrongCode(String code) {
        // Adds one and wraps at 10000. For example, "4821" becomes "4822" and "9999" becomes "0".
        // Leading zeros are dropped, so "0123" gives "124".
        return String.valueOf((Integer.parseInt(code) + 1) % 10000);
    }

    static LoginActivity openLogin(Intent intent) {
        // A null intent lets Robolectric build the activity with its default launch intent.
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    static <T extends android.app.Activity> T openFrom(android.app.Activity from, int link, Class<T> type) {
        // Taps the link, checks that the started intent names the expected class, then builds and
        // sets up that activity from the same intent.
        tap(from, link);
        Intent next = nextStarted(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Waits until the login screen shows a captcha picture other than the given one. */
    static Bitmap captcha(LoginActivity login, Bitmap old) {
        ImageView image = login.findViewById(R.id.image_check);
        // Bitmaps are compared by reference, so any newly decoded picture counts as different,
        // even one with the same pixels.
        waitFor("captcha picture", () -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap() != old);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /**
     * Last captcha bitmap logIn has seen. It is static, so it carries over between calls and
     * tests. It starts as null, so the first call accepts any picture.
     */
    private static Bitmap shown;

    /** Types the account and the code the captcha shows (as a user reads it), taps login; the toast. */
    static String logIn(LoginActivity login, String id, String password) {
        // Waiting for a new picture makes sure the server has issued the captcha whose value is
        // typed below.
        shown = captcha(login, shown);
        ShadowToast.reset();
        type(login, R.id.et_login_userphone, id);
        type(login, R.id.et_login_password, password);
        // The code typed is the server's latest captcha value, the one for the picture awaited
        // above.
        type(login, R.id.et_login_check_code, SERVER.lastCaptcha());
        tap(login, R.id.bt_login);
        // Any toast ends the wait, because the reset above leaves only toasts raised by this tap.
        waitFor("login answer", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Returns the field's error text, or null when the field shows none.
     */
    private static String submit(LoginActivity login, String id, String password, String code, int field) {
        type(login, R.id.et_login_userphone, id);
        type(login, R.id.et_login_password, password);
        type(login, R.id.et_login_check_code, code);
        tap(login, R.id.bt_login);
        return error(login, field);
    }

    /** Focused while empty, then typed in, a password field shows its eye, and a tap on it shows the text. */
    static void assertEyeReveals(EditText field, String text) {
        // Clearing, then focusing, then setting text reproduces a user typing into an empty
        // focused field. That is the order in which the eye icon is expected to appear.
        field.setText("");
        field.requestFocus();
        field.setText(text);
        assertNotNull(field.getCompoundDrawables()[2]);
        // The touch lands one pixel inside the right padding, over the end drawable at index 2.
        float x = field.getWidth() - field.getPaddingRight() - 1;
        // Only ACTION_DOWN is sent, so the toggle must react on press without an ACTION_UP.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        // HideReturnsTransformationMethod means the text is shown in plain characters.
        assertTrue(field.getTransformationMethod() instanceof HideReturnsTransformationMethod);
    }

    static String error(android.app.Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }
}
