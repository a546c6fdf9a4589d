/*
 * Resets a forgotten password using a phone number, an SMS code and a new password. Tapping the
 * get-code button validates the phone, generates a random four-digit code, sends it by SMS in
 * SendMessageTask, and disables the button for a 60-second countdown. Submitting checks, in order,
 * the phone format, the password length, the code length, and that the code matches the one
 * generated here. Only then does UserForgotPwdTask post the phone and new password, and it handles
 * the JSON "code" in the reply. The generated code is kept in a static field, so submitting only
 * works after a code has been requested.
 */
package com.melnorio.yunxiaozhi.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyuncs.exceptions.ClientException;
import com.melnorio.yunxiaozhi.BaseActivity;
import com.melnorio.yunxiaozhi.R;
import com.melnorio.yunxiaozhi.utilities.CommonUtils;
import com.melnorio.yunxiaozhi.utilities.GetMD5;
import com.melnorio.yunxiaozhi.utilities.NetworkUtils;
import com.melnorio.yunxiaozhi.utilities.SendMessageUtils;
import com.melnorio.yunxiaozhi.utilities.ShowDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassWordActivity extends BaseActivity {

    private static final String TAG = "ForgetPassWordActivity";
    /**
     * Non-null while a reset request is running. It is cleared in onPostExecute and onCancelled.
     */
    private UserForgotPwdTask mAuthTask = null;
    private SendMessageTask sendMessageTask = null;
    Dialog dialog;
    private CountDownTimer timer;
    private EditText mPhoneView;
    private EditText mPasswordView;
    private EditText mCheckCode;
    private Button buttonGetCode;
    private Button changeCodeButton;
    Toolbar mToolbar;
    private OkHttpClient mOkHttpClient;
    /**
     * The value the typed code must equal. It is null until a code is requested, and each new
     * request overwrites it, so a code from an earlier SMS stops matching.
     */
    public static String code;
    String phone;
    private String resultCode;
    /**
     * One-shot timer that shows the keyboard once; its task cancels the timer after running.
     */
    Timer timer1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pass_word);
        changeCodeButton = findViewById(R.id.change_code_button);
        mPhoneView = findViewById(R.id.et_forget_phone);
        mPhoneView.setOnFocusChangeListener(onFocusChangeListener);

        CommonUtils.StatusBarLightMode(this);


        // The listener reads mCheckCode only when the action fires, which is after onCreate
        // assigns it below.
        mPhoneView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                mCheckCode.setFocusable(true);
                mCheckCode.setFocusableInTouchMode(true);
                mCheckCode.requestFocus();
                return true;
            }
        });

        mPasswordView = findViewById(R.id.et_forget_password);
        mPasswordView.setOnFocusChangeListener(onFocusChangeListener);
        // The keyboard action on the password field submits the form, the same as the change
        // button.
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                ForgetPassword();
                return true;
            }
        });


        mCheckCode = findViewById(R.id.et_forget_code);
        mCheckCode.setOnFocusChangeListener(onFocusChangeListener);
        mCheckCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                mPasswordView.setFocusable(true);
                mPasswordView.setFocusableInTouchMode(true);
                mPasswordView.requestFocus();
                return true;
            }
        });

        mToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        mToolbar.setTitle(getString(R.string.forgot_password_title));
        dialog = ShowDialog.onCreateLoadDialog(ForgetPassWordActivity.this, getLayoutInflater());
        buttonGetCode = findViewById(R.id.get_forget_code);
        buttonGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Invalid numbers get an inline error, and no code is generated or sent.
                if (!isTelphoneNember(mPhoneView.getText().toString())) {
                    mPhoneView.setError("请输入正确的手机号码");
                    return;

                } else {
                    phone = mPhoneView.getText().toString();
                    code = getcode();
                    sendMessageTask = new SendMessageTask(phone, code, 2);
                    sendMessageTask.execute();
                    // The countdown starts right after the send task is queued, whatever the SMS
                    // result turns out to be.
                    clickButton(v);
                }


            }
        });
        changeCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgetPassword();
            }
        });

        mPhoneView.setFocusable(true);
        mPhoneView.setFocusableInTouchMode(true);
        mPhoneView.requestFocus();
        timer1 = new Timer();
        // Runs 300 ms later on the Timer's background thread, once the view has had time to
        // attach, and asks the input method to show the keyboard for the phone field.
        timer1.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mPhoneView.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mPhoneView, 0);
                timer1.cancel();
            }

        }, 300);
        // Limits phone input to the digits 0 to 9 and reports a phone input type to the keyboard.
        NumberKeyListener mListener = new NumberKeyListener() {
            @NonNull
            @Override
            protected char[] getAcceptedChars() {
                char[] numberChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
                return numberChars;
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }
        };
        mPhoneView.setKeyListener(mListener);

        NumberKeyListener mListener1 = new NumberKeyListener() {
            @NonNull
            @Override
            protected char[] getAcceptedChars() {
                char[] numberChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
                return numberChars;
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }
        };
        // The code field gets its own digit-only listener of the same kind.
        mCheckCode.setKeyListener(mListener1);

    }


    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                default:
                    return;
            }
        }
    };

    /**
     * 修改密码
     */
    private void ForgetPassword() {

        // Each check sets an inline error and returns at the first failure, so at most one field
        // shows an error per attempt.
        if (!isTelphoneNember(mPhoneView.getText().toString())) {
            mPhoneView.setError("请输入正确的手机号码");
            return;

        }

        // Accepted lengths run from 6 to 16 inclusive, so a 5-character password fails and a
        // 16-character one passes.
        if (mPasswordView.getText().toString().length() < 6 || mPasswordView.getText().toString().length() > 16) {
            mPasswordView.setError("密码长度为6-16位");
            return;
        }
        if (mCheckCode.getText().toString().length() < 4) {
            mCheckCode.setError("验证码长度过小");
            return;
        }
        // If no code was ever requested, code is null and equals returns false, so the submission
        // is rejected as a wrong code.
        if (!mCheckCode.getText().toString().equals(code)) {
            mCheckCode.setError("验证码错误");
            return;
        }


        // The loading dialog stays up until the task's onPostExecute or onCancelled cancels it.
        dialog.show();
        mAuthTask = new UserForgotPwdTask(mPhoneView.getText().toString(), mPasswordView.getText().toString());
        mAuthTask.execute();

    }

    /**
     * matches() requires the whole string to fit one alternative of a pattern. That means a listed
     * three-digit prefix plus 8 digits, or 170 with one listed digit plus 7 digits, both 11 digits
     * long. For example, "13412345678" passes through 13[4-9]. The three results are ORed, so the
     * order they are checked in does not matter.
     */
    boolean isTelphoneNember(String str) {
        String regexpDx = "^((13[4-9])|(14[78])|(15[0-2,7-9])|(165)|(17[28])|(18[2-4,7-8])|(19[2578]))\\d{8}|(170[5])\\d{7}$";
        String regexpLt = "^((13[0-2])|(14[56])|(15[5-6])|(16[67])|(17[156])|(18[5,6])|(196))\\d{8}|(170[4,7-9])\\d{7}$";
        String regexpDk = "^((133)|(149)|(153)|(162)|(17[3,7])|(18[0,1,9])|(19[0139]))\\d{8}|(170[0-2])\\d{7}$";
        Pattern p1 = Pattern.compile(regexpDx);
        Pattern p2 = Pattern.compile(regexpLt);
        Pattern p3 = Pattern.compile(regexpDk);
        boolean matches1 = p1.matcher(str).matches();
        boolean matches2 = p3.matcher(str).matches();
        boolean matches3 = p2.matcher(str).matches();

        return matches1 || matches2 || matches3;

    }

    /**
     * nextInt(9000) returns 0 to 8999, so the code runs from 1000 to 9999 and always has four
     * digits. For example, 234 gives "1234".
     */
    public String getcode() {
        SecureRandom random = new SecureRandom();
        return (1000 + random.nextInt(9000)) + "";
    }

    @SuppressLint("StaticFieldLeak")
    private class UserForgotPwdTask extends AsyncTask<Void, Void, String> {

        private String mPhone;
        private String mPassword;

        UserForgotPwdTask(String phone, String password) {
            mPhone = phone;
            mPassword = password;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Builds a new client for every request and stores it in the activity field.
            mOkHttpClient = new OkHttpClient();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();
            String time = simpleDateFormat.format(date);
            // AppId is the MD5 of the phone, a constant and today's date as yyyy-MM-dd from the
            // device clock, so the value changes daily.
            String md5 = GetMD5.getMd5(mPhone + "APP_ID_SALT_PLACEHOLDER" + time);
            Log.d(TAG, "date  " + time);
            RequestBody requestBody = new FormBody.Builder()
                    .add("user_phone", mPhone)
                    .add("password", mPassword)
                    .add("AppId", md5)
                    .build();

            Request request = new Request.Builder()
                    .url(NetworkUtils.host("http://www.campus-app.example/yxz/api/forgetPwd.php"))
                    .post(requestBody)
                    .build();
            Call call = mOkHttpClient.newCall(request);
            String s = null;

            // try-with-resources closes the response. An IOException is only printed and leaves s
            // null, which onPostExecute treats as a network failure.
            try (Response response = call.execute()) {
                InputStream is = response.body().byteStream();
                s = getStrFromInputSteam(is);
                Log.i(TAG, "response " + s);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return s;
        }

        @Override
        protected void onPostExecute(final String s) {
            mAuthTask = null;
            dialog.cancel();
            // Reset so a result from an earlier attempt is never reused. A reply that is not JSON,
            // or has no "code", also leaves it null.
            resultCode = null;
            if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    resultCode = jsonObject.getString("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // "200" and "-200" are only logged here, then reach the switch's default case and are
            // shown as raw toasts.
            if (resultCode != null && resultCode.equals("200")) {
                Log.i(TAG, resultCode);
            } else if (resultCode != null && resultCode.equals("-200")) {
                Log.i(TAG, resultCode);
            }
            if (resultCode == null) {
                Toast.makeText(ForgetPassWordActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                return;
            }
            // Both "1004" and "1005" show a toast and close the screen. Any other code is shown as
            // is, and the screen stays open for another try.
            switch (resultCode) {
                case "1004":
                    Toast.makeText(ForgetPassWordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case "1005":
                    Toast.makeText(ForgetPassWordActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                default:
                    Toast.makeText(ForgetPassWordActivity.this, resultCode, Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
            dialog.cancel();
        }
    }

    /**
     * Reads with the platform default charset and joins lines without separators. For example,
     * "{\n\"code\":\"1004\"}" becomes {"code":"1004"}, which is still valid JSON.
     */
    public String getStrFromInputSteam(InputStream is) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;

        while ((line = br.readLine()) != null) {
            sb.append(line);
        }
        return sb.toString();
    }

    /**
     * Sends the SMS off the main thread and reports the result by toast. Its code field is the
     * value just stored in the static code.
     */
    class SendMessageTask extends AsyncTask<Void, Void, String> {

        String phone;
        String code;
        int type;
        String sendSmsResponse;

        SendMessageTask(String phone, String code, int type) {
            this.phone = phone;
            this.code = code;
            this.type = type;

        }

        @Override
        protected String doInBackground(Void... voids) {
            String res = null;
            try {
                // Whatever sendMessage returns is passed on as is; a ClientException is printed
                // and yields null.
                res = SendMessageUtils.sendMessage(phone, code, type);
            } catch (ClientException e) {
                e.printStackTrace();
            }

            return res;
        }

        @Override
        protected void onPostExecute(final String s) {
            sendSmsResponse = s;
            // Only "OK" and the rate-limit response produce a toast. A null or any other response
            // is silent.
            if (sendSmsResponse != null && sendSmsResponse.equals("OK")) {
                Toast.makeText(ForgetPassWordActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
            } else if (sendSmsResponse != null && sendSmsResponse.equals("isv.BUSINESS_LIMIT_CONTROL")) {
                Toast.makeText(ForgetPassWordActivity.this, "发送太过频繁，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        }

    }

    public void clickButton(View v) {
        buttonGetCode.setClickable(false);

        // 参数1：总时间 参数2：计时的时间间隔
        timer = new CountDownTimer(60000, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                buttonGetCode.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                buttonGetCode.setText("重新获取");
                buttonGetCode.setClickable(true);// 执行完后，将按钮可用
            }
        };
        timer.start();// 开启
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer is null if no code was ever requested. Cancelling stops the callbacks from
        // updating the button after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home finishes the screen, then falls through, so every item returns true.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
            default:

                return true;
        }

    }
}
