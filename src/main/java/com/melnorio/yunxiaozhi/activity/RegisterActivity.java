/*
 * Signs up a new account by phone number, SMS code and password. Pressing the get-code button
 * checks the number, makes a local four-digit code, sends it in the background through
 * SendMessageTask, and locks the button for a 60-second countdown. goRegister then checks four
 * things: the number pattern, the password length, that the typed code equals the last generated
 * one, and the network flag kept by the connectivity receiver. After that, UserRegisterTask posts
 * the form, and onPostExecute turns the server's code into a message or a move to LoginActivity. A
 * code must be requested before registering, because the shared code field stays null until then.
 */
package com.melnorio.yunxiaozhi.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.melnorio.yunxiaozhi.receiver.LoginAndRegisterNetWorkReceiver;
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
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    // UI references.
    Toolbar mToolbar;
    private EditText mNameView;
    private EditText mPasswordView;
    EditText checkcode;
    Button buttonRegister;
    Button buttonGetCode;
    Dialog dialog;
    LoginAndRegisterNetWorkReceiver receiver;
    LoginAndRegisterNetWorkReceiver.NetworkChange networkChange;
    String phone;
    /**
     * Holds the last generated SMS code. It is static, so every instance of this activity shares
     * it. It is null until the get-code button has been pressed, so before that goRegister rejects
     * any typed code.
     */
    public static String code;
    /**
     * Counts down while the get-code button is locked; it is kept as a field so onDestroy can
     * cancel it.
     */
    private CountDownTimer timer;
    /**
     * A one-shot timer that raises the soft keyboard after creation.
     */
    Timer timer1;
    private final static String TAG = "RegisterActivity";
    private OkHttpClient mOkHttpClient;
    /**
     * Set while a registration request runs; onPostExecute or onCancelled clears it.
     */
    private UserRegisterTask mAuthTask = null;
    private SendMessageTask sendMessageTask = null;
    private final static String ACCOUNT_TEXT = "UserAccount";
    private final static String TOKEN_TEXT = "UserToken";
    /**
     * The background step of UserRegisterTask writes this and returns it. It is reset to null
     * before each request, so a failed request or an unparsable reply yields null.
     */
    private String resultCode;
    /**
     * Updated by the network callbacks; it starts true, so registration is allowed before the
     * first broadcast arrives.
     */
    boolean netIsWork = true;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        mToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(mToolbar);
        final ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        mToolbar.setTitle(getString(R.string.register));

        CommonUtils.StatusBarLightMode(this);

        // Set up the register form.
        mNameView = findViewById(R.id.et_register_username);
        receiver = new LoginAndRegisterNetWorkReceiver(networkChange);
        mNameView.setOnFocusChangeListener(onFocusChangeListener);
        // The keyboard action key moves focus from the phone field to the code field, and the code
        // field's action moves it to the password; the password's action submits the form.
        mNameView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                checkcode.setFocusable(true);
                checkcode.setFocusableInTouchMode(true);
                checkcode.requestFocus();
                return true;
            }
        });

        checkcode = findViewById(R.id.et_register_code);
        checkcode.setOnFocusChangeListener(onFocusChangeListener);
        checkcode.setOnEditorActionListener((v, id, event) -> {
            mPasswordView.setFocusable(true);
            mPasswordView.setFocusableInTouchMode(true);
            mPasswordView.requestFocus();
            return true;
        });

        mPasswordView = findViewById(R.id.et_register_password);
        mPasswordView.setOnFocusChangeListener(onFocusChangeListener);
        mPasswordView.setOnEditorActionListener((v, id, event) -> {
            goRegister();
            return true;
        });
        buttonRegister = findViewById(R.id.bt_register);
        mOkHttpClient = new OkHttpClient();
        buttonGetCode = findViewById(R.id.get_code);
        dialog = ShowDialog.onCreateLoadDialog(this, getLayoutInflater());
        buttonRegister.setOnClickListener(v -> {
            goRegister();
        });

        // Validates the number first, then stores a fresh code in the static field before sending,
        // so goRegister compares against what was sent. The countdown starts whether or not the
        // SMS succeeds.
        buttonGetCode.setOnClickListener(v -> {
            if (!isTelphoneNember(mNameView.getText().toString())) {
                mNameView.setError("请输入正确的手机号码");
                return;
            }
            phone = mNameView.getText().toString();
            code = getcode();
            sendMessageTask = new SendMessageTask(phone, code, 1);
            sendMessageTask.execute();
            clickButton(v);
        });

        // Both the phone and code fields accept only the digits 0-9 and ask for the phone keypad.
        mNameView.setKeyListener(new NumberKeyListener() {
            @NonNull
            @Override
            protected char[] getAcceptedChars() {
                return new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }
        });
        checkcode.setKeyListener(new NumberKeyListener() {
            @NonNull
            @Override
            protected char[] getAcceptedChars() {
                return new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }
        });

        mNameView.setFocusable(true);
        mNameView.setFocusableInTouchMode(true);
        mNameView.requestFocus();
        // Raises the soft keyboard on the focused phone field 300 ms after creation, then cancels
        // the timer so its background thread ends.
        timer1 = new Timer();
        timer1.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mNameView.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mNameView, 0);
                timer1.cancel();
            }
        }, 300);
        // Gives the receiver this callback so netIsWork follows the latest connectivity broadcast.
        // The receiver is registered below and unregistered in onDestroy.
        networkChange = new LoginAndRegisterNetWorkReceiver.NetworkChange() {
            @Override
            public void isWork() {
                netIsWork = true;
            }

            @Override
            public void notWork() {
                netIsWork = false;
                Toast.makeText(RegisterActivity.this, "未检测到网络", Toast.LENGTH_SHORT).show();
            }
        };
        receiver = new LoginAndRegisterNetWorkReceiver(networkChange);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Runs the checks in order and stops at the first failure, marking the field at fault: phone
     * pattern, password length 6 to 16 inclusive (5 characters rejected, 16 accepted), typed code
     * equal to the stored code, then connectivity. Only then is the loading dialog shown and the
     * request started; onPostExecute or onCancelled closes the dialog.
     */
    public void goRegister() {
        if (!isTelphoneNember(mNameView.getText().toString())) {
            mNameView.setError("请输入正确的手机号码");
            return;
        }
        if (mPasswordView.getText().toString().length() < 6 || mPasswordView.getText().toString().length() > 16) {
            mPasswordView.setError("密码长度为6-16位");
            return;
        }
        if (code == null || !code.equals(checkcode.getText().toString())) {
            checkcode.setError("验证码错误");
            return;
        }
        if (!netIsWork) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        dialog.show();
        mAuthTask = new UserRegisterTask(mNameView.getText().toString(), mPasswordView.getText().toString());
        mAuthTask.execute();
    }

    /**
     * Returns true when the whole string matches any of three carrier patterns. Each pattern
     * allows a three-digit prefix plus eight digits, or a four-digit 170x prefix plus seven, so a
     * valid number has eleven digits. For example, 13412345678 matches the first pattern through
     * prefix 134. The patterns are compiled on every call.
     */
    boolean isTelphoneNember(String phone) {
        //移动（含与移动共网的广电 192）
        Pattern CM = Pattern.compile("^((13[4-9])|(14[78])|(15[0-2,7-9])|(165)|(17[28])|(18[2-4,7-8])|(19[2578]))\\d{8}|(170[5])\\d{7}$");

        //联通
        Pattern CU = Pattern.compile("^((13[0-2])|(14[56])|(15[5-6])|(16[67])|(17[156])|(18[5,6])|(196))\\d{8}|(170[4,7-9])\\d{7}$");

        //电信
        Pattern CT = Pattern.compile("^((133)|(149)|(153)|(162)|(17[3,7])|(18[0,1,9])|(19[0139]))\\d{8}|(170[0-2])\\d{7}$");
        boolean isMatch1 = CM.matcher(phone).matches();
        boolean isMatch2 = CU.matcher(phone).matches();
        boolean isMatch3 = CT.matcher(phone).matches();
        return isMatch1 || isMatch3 || isMatch2;
    }

    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            switch (view.getId()) {
                default:
                    return;
            }
        }
    };

    /**
     * Represents an asynchronous registration task.
     */
    public class UserRegisterTask extends AsyncTask<Void, Void, String> {

        private final String mPhone;
        private final String mPassword;

        UserRegisterTask(String phone, String password) {
            mPhone = phone;
            mPassword = password;
        }

        /**
         * Builds the AppId by appending the key text and today's date (yyyy-MM-dd) to the phone
         * number and hashing the result with GetMD5, so the value changes each day. It is posted
         * together with the phone and password.
         */
        @Override
        protected String doInBackground(Void... params) {

            String APP_ID;
            String time = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            APP_ID = mPhone + "APP_KEY_PLACEHOLDER" + time;
            APP_ID = GetMD5.getMd5(APP_ID);
            FormBody formBody = new FormBody.Builder()
                    .add("user_phone", mPhone)
                    .add("password", mPassword)
                    .add("AppId", APP_ID)
                    .build();

            Request request = new Request.Builder()
                    .url(NetworkUtils.host("http://api.example/yxz/api/register.php"))
                    .post(formBody)
                    .build();
            // Runs synchronously on the AsyncTask's worker thread; try-with-resources closes the
            // response afterwards.
            Call call = mOkHttpClient.newCall(request);
            resultCode = null;
            try (Response response = call.execute()) {
                InputStream inputStream = response.body().byteStream();
                String responseString = getStrFromInputSteam(inputStream);
                // A reply that is not JSON, or has no code entry, leaves resultCode null, which
                // onPostExecute reports as a network problem.
                try {
                    JSONObject jsonReader = new JSONObject(responseString);
                    resultCode = jsonReader.getString("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (resultCode != null && resultCode.equals("200")) {
                    Log.i(TAG, resultCode);
                } else if (resultCode != null && resultCode.equals("-200")) {
                    Log.i(TAG, resultCode);
                }
                Log.i("RegisterActivity Code", "response " + responseString);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(final String message) {
            mAuthTask = null;
            dialog.cancel();
            if (message != null) {
                switch (message) {
                    case "1003":
                        Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                        Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                        startActivity(intent);
                        finish();
                        break;
                    case "1002":
                        Toast.makeText(RegisterActivity.this, "手机已被注册", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(RegisterActivity.this, "错误：" + message, Toast.LENGTH_SHORT).show();
                        break;
                }
            } else {
                Toast.makeText(RegisterActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected void onCancelled() {
            dialog.cancel();
            mAuthTask = null;

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ACCOUNT_TEXT, mNameView.getText().toString());
        outState.putString(TOKEN_TEXT, mPasswordView.getText().toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * readLine drops the line breaks, so lines are joined with nothing between them. A JSON body
     * split over several lines therefore still parses as one string.
     */
    public String getStrFromInputSteam(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();
        String s;
        while ((s = bufferedReader.readLine()) != null)
            stringBuilder.append(s);
        return stringBuilder.toString();
    }

    /**
     * nextInt(9000) yields 0 to 8999, and adding 1000 shifts that to 1000 to 9999, so the code
     * always has four digits: 0 gives "1000" and 8999 gives "9999".
     */
    public String getcode() {
        SecureRandom random = new SecureRandom();
        return (random.nextInt(9000) + 1000) + "";
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return true;
    }

    /**
     * Sends the code through SendMessageUtils off the main thread; type is passed through
     * unchanged, and the get-code button uses 1.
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
        protected String doInBackground(Void... arg0) {
            // A ClientException is logged and turns into a null result, which onPostExecute shows
            // nothing for.
            try {
                return SendMessageUtils.sendMessage(phone, code, type);
            } catch (ClientException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String receiveString) {
            sendSmsResponse = receiveString;
            if (sendSmsResponse != null && sendSmsResponse.equals("OK")) {
                Toast.makeText(RegisterActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
            } else if (sendSmsResponse != null && sendSmsResponse.equals("isv.BUSINESS_LIMIT_CONTROL")) {
                Toast.makeText(RegisterActivity.this, "发送太过频繁，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Locks the get-code button for 60 seconds. The timer ticks every 10 ms and shows whole
     * seconds left, so 59990 ms reads 59. onFinish restores the retry label and makes the button
     * clickable again.
     */
    public void clickButton(View v) {
        buttonGetCode.setClickable(false);
        timer = new CountDownTimer(60000, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                buttonGetCode.setText((millisUntilFinished / 1000) + "秒");
            }

            @Override
            public void onFinish() {
                buttonGetCode.setText("重新获取");
                buttonGetCode.setClickable(true);
            }
        };
        timer.start();
    }
}
