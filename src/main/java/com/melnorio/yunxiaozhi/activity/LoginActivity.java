/*
 * Runs the login screen. On start it skips to MainActivity if an account and token are already
 * stored. Otherwise it wires up the phone, password and captcha fields and fetches a portal
 * session. UserGetCookieTask gets a cookie and __VIEWSTATE, then GetPictureTask downloads the
 * captcha image with that cookie and hands the bitmap to mHandler for display. attemptLogin checks
 * the input and starts UserLoginTask, which posts the credentials with the current session; on
 * success it stores the phone and password in the MyPre preferences, and every completed attempt
 * then fetches a new session and captcha. A connectivity receiver keeps netIsWork current so a
 * login is refused while offline.
 */
package com.melnorio.yunxiaozhi.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melnorio.yunxiaozhi.BaseActivity;
import com.melnorio.yunxiaozhi.R;
import com.melnorio.yunxiaozhi.receiver.LoginAndRegisterNetWorkReceiver;
import com.melnorio.yunxiaozhi.utilities.CommonUtils;
import com.melnorio.yunxiaozhi.utilities.NetworkUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private EditText mIdView;
    private EditText mPasswordView;
    private EditText mCheckCodeView;
    private ImageView mCheckCodeImg;
    /**
     * Non-null while a login request is running; attemptLogin returns early in that case, and the
     * task clears it when it finishes or is cancelled.
     */
    private UserLoginTask mAuthTask = null;
    private UserGetCookieTask mCookieTask = null;
    /**
     * Last response code parsed by either the login or the cookie task; both assign it in
     * onPostExecute on the main thread, so the two never write it at the same time.
     */
    private String code;
    private JSONObject data;
    private Timer timer1;
    private OkHttpClient mOkHttpClient;
    /**
     * Session values from the latest cookie response with code 1001. attemptLogin passes both to
     * UserLoginTask, and the cookie alone goes into the captcha URL; both stay null until the
     * first such response arrives.
     */
    private String cookie;
    private String _VIEWSTATE;
    private GetPictureTask mGetPictureTask = null;
    private static final String TAG = "LoginActivity";
    private static final String ACCOUNT_TEXT = "UserAccount";
    private static final String TOKEN_TEXT = "UserToken";
    private static final String IS_UPDATE_COURSE = "is_update_course";
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    /**
     * Starts true so a login can be tried before the first connectivity broadcast; the receiver
     * callbacks below change it.
     */
    boolean netIsWork = true;
    public MaterialDialog dialog;
    LoginAndRegisterNetWorkReceiver.NetworkChange networkChange;
    LoginAndRegisterNetWorkReceiver receiver;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        dialog = new MaterialDialog.Builder(this)
                .content(R.string.please_wait)
                .progress(true, 0)
                .progressIndeterminateStyle(false)
                .contentColor(ContextCompat.getColor(this,R.color.colorTextPrimary))
                .backgroundColor(ContextCompat.getColor(this,R.color.colorPrimary))
                .build();
        // With a stored account and token the user goes straight to MainActivity. The dialog is
        // set to null on this path, which is why the cookie task checks it before dismissing.
        if(loginInfo()){
            if(dialog!=null){
                dialog.dismiss();
                dialog = null;
            }
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
        }
        // Stays visible until the first cookie fetch completes, whose onPostExecute dismisses it.
        if(dialog!=null) dialog.show();
        CommonUtils.StatusBarLightMode(this);
        mCheckCodeImg = findViewById(R.id.image_check);
        // A tap fetches a whole new session, not just a new picture, because the cookie task
        // chains into GetPictureTask with the new cookie.
        mCheckCodeImg.setOnClickListener(view -> {
            mCookieTask = new UserGetCookieTask();
            mCookieTask.execute();
        });

        mIdView = findViewById(R.id.et_login_userphone);
        mIdView.setFocusable(true);
        mIdView.setFocusableInTouchMode(true);
        mIdView.requestFocus();
        // Only the digits 0 to 9 can be typed, and the phone input type asks for a numeric keypad.
        mIdView.setKeyListener(new NumberKeyListener() {
            @NonNull
            @Override
            protected char[] getAcceptedChars() {
                char[] numberChars ={'0','1','2','3','4','5','6','7','8','9'};
                return numberChars;
            }
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }
        });
        // Each editor action moves focus down the form, from phone to password and from password
        // to captcha. Returning true consumes the action.
        mIdView.setOnEditorActionListener((textView, i, keyEvent) -> {
            mPasswordView.setFocusable(true);
            mPasswordView.setFocusableInTouchMode(true);
            mPasswordView.requestFocus();
            return true;
        });
        mIdView.setOnFocusChangeListener(onFocusChangeListener);

        mPasswordView = findViewById(R.id.et_login_password);
        mPasswordView.setOnEditorActionListener((textView, i, keyEvent) -> {
            mCheckCodeView.setFocusable(true);
            mCheckCodeView.setFocusableInTouchMode(true);
            mCheckCodeView.requestFocus();
            return true;
        });
        mPasswordView.setOnFocusChangeListener(onFocusChangeListener);

        mCheckCodeView = findViewById(R.id.et_login_check_code);
        // The last field's action submits the form instead of moving focus.
        mCheckCodeView.setOnEditorActionListener((textView, i, keyEvent) -> {
            attemptLogin();
            return true;
        });
        mCheckCodeView.setOnFocusChangeListener(onFocusChangeListener);

        Button mLoginButton = findViewById(R.id.bt_login);
        mLoginButton.setOnClickListener(view -> attemptLogin());
        findViewById(R.id.tv_register).setOnClickListener(view -> startActivity(new Intent(LoginActivity.this, RegisterActivity.class)));
        findViewById(R.id.tv_forget_password).setOnClickListener(view -> startActivity(new Intent(LoginActivity.this, ForgetPassWordActivity.class)));

        mOkHttpClient = new OkHttpClient();
        // After 300 ms the soft keyboard is shown for the phone field. The task cancels its own
        // timer so the timer thread ends after this single run.
        timer1 = new Timer();
        timer1.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager)mIdView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mIdView,0);
                timer1.cancel();
            }
        },300);

        networkChange = new LoginAndRegisterNetWorkReceiver.NetworkChange() {
            @Override
            public void isWork() {
                netIsWork = true;
            }

            @Override
            public void notWork() {
                netIsWork = false;
                Toast.makeText(LoginActivity.this, "未检测到网络", Toast.LENGTH_SHORT).show();
            }
        };

        // Listening for CONNECTIVITY_ACTION keeps netIsWork in step with the network; onDestroy
        // unregisters this receiver.
        receiver = new LoginAndRegisterNetWorkReceiver(networkChange);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, intentFilter);

        // The first session fetch starts at once, so a captcha image is ready before the user
        // submits.
        mCookieTask = new UserGetCookieTask();
        mCookieTask.execute();
    }

    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            switch (view.getId()) {
                default:
                    break;
            }
        }
    };


    /**
     * Checks run in order and stop at the first failure: the phone must be non-empty, the password
     * 6 to 16 characters, and the captcha exactly 4. For example, a 5-character captcha sets an
     * error on that field and sends nothing.
     */
    private void attemptLogin() {
        if (mAuthTask != null) {
            return;
        }

        // Reset errors.
        mIdView.setError(null);
        mPasswordView.setError(null);
        mCheckCodeView.setError(null);

        // Store values at the time of the login attempt.
        String id = mIdView.getText().toString();
        String password = mPasswordView.getText().toString();
        String checkCode = mCheckCodeView.getText().toString();
        if(id.length()<=0){
            mIdView.setError("请输入正确的手机号码");
            return;
        }
        if(password.length()<6||password.length() > 16){
            mPasswordView.setError("密码长度为6-16位");
            return;
        }
        if(checkCode.length()<4||checkCode.length()>4){
            mCheckCodeView.setError("验证码长度错误");
            return;
        }
        // When offline, only a toast is shown and no task is started.
        if(netIsWork){
            dialog.show();
        }else{
            Toast.makeText(LoginActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        // The task receives a snapshot of the current session values, so a session fetched later
        // does not change this request.
        mAuthTask = new UserLoginTask(id, password,checkCode,cookie,_VIEWSTATE);
        mAuthTask.execute((Void) null);

    }

    /**
     * Posts the phone, password, captcha and session values as a form to the bind endpoint and
     * acts on the returned code.
     */
    @SuppressLint("StaticFieldLeak")
    private class UserLoginTask extends AsyncTask<Void, Void, String> {

        private final String mId;
        private final String mPassword;
        private final String mCheckCode;
        private final String mCookie;
        private final String mVIEWSTATE;

        UserLoginTask(String id, String password, String checkCode, String cookie, String VIEWSTATE) {
            mId = id;
            mPassword = password;
            mCheckCode = checkCode;
            mCookie = cookie;
            mVIEWSTATE = VIEWSTATE;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Without a portal session (its fetch failed) there is nothing to log in with.
            if (mCookie == null || mVIEWSTATE == null) return null;
            RequestBody formBody;
            formBody = new FormBody.Builder()
                    .add("cookie", mCookie)
                    .add("__VIEWSTATE", mVIEWSTATE)
                    .add("id", mId)
                    .add("password", mPassword)
                    .add("code", mCheckCode)
                    .build();
            Request request = new Request.Builder()
                    .url(NetworkUtils.host("https://www.campus-portal.example/api/wx/bind.php"))
                    .post(formBody)
                    .build();
            Call call = mOkHttpClient.newCall(request);
            String response = null;
            // Any IOException leaves response null, which onPostExecute reports as a network
            // problem.
            try (Response res = call.execute()) {
                response = NetworkUtils.getStrFromInputSteam(res.body().byteStream());
                Log.i("LoginActivity Code", "response " + response);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            // Cleared first so a new attempt is allowed whatever the outcome.
            mAuthTask = null;


            if(response!=null){
                 try {
                     // A body that is not JSON or lacks code ends here with a toast and a fresh
                     // session fetch, the same refresh the other paths reach below.
                     JSONObject object = new JSONObject(response);
                     code = object.getString("code");
                 } catch (JSONException e) {
                     e.printStackTrace();
                     Toast.makeText(LoginActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                     mCookieTask = new UserGetCookieTask();
                     mCookieTask.execute();
                     return;
                 }
                 if(code!=null&&code.equals("200")){
                     Log.i("LoginActivity", code);
                 }else if(code!=null&&code.equals("-200")){
                     Log.i("LoginActivity", code);
                 }
                 if(code==null) return;
                 // Code 1003 means success: the phone and password are saved under UserAccount and
                 // UserToken in MyPre, which loginInfo reads on the next start to skip this
                 // screen. Code 1002 is reported as a server error, and any other code as a wrong
                 // password or captcha.
                 switch (code){
                     case "1003":
                         dialog.dismiss();
                         // Nulling the dialog here depends on the cookie task's null check,
                         // because a session fetch still follows below.
                         dialog = null;
                         Intent intent = new Intent(LoginActivity.this,MainActivity.class);
                         SharedPreferences pref = getSharedPreferences("MyPre",MODE_PRIVATE);
                         SharedPreferences.Editor editor = pref.edit();
                         editor.putString(ACCOUNT_TEXT, mId);
                         editor.putString(TOKEN_TEXT, mPassword);
                         editor.apply();
                         Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                         startActivity(intent);
                         removeALLActivity();
                         break;
                     case "1002":
                         Toast.makeText(LoginActivity.this,"服务器异常",Toast.LENGTH_SHORT).show();
                         break;
                     default:
                         Toast.makeText(LoginActivity.this, "请检查密码或验证码是否输入正确", Toast.LENGTH_SHORT).show();
                         break;
                 }
             }else{
                 Toast.makeText(LoginActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
             }
            // Every attempt that gets this far, successful or not, is followed by a new session
            // and captcha. That fetch's onPostExecute also dismisses the progress dialog that
            // attemptLogin showed.
            mCookieTask = new UserGetCookieTask();
            mCookieTask.execute();

        }

        @Override
        protected void onCancelled() {
            // Clearing the guard lets attemptLogin start again after a cancellation.
            mAuthTask = null;
            dialog.dismiss();
        }
    }

    /**
     * Fetches a fresh portal session and, when the code is 1001, chains into GetPictureTask.
     */
    private class UserGetCookieTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {


            Request request = new Request.Builder()
                    .url(NetworkUtils.host("https://www.campus-portal.example/api/wx/getCookie.php"))
                    .get()
                    .build();
            Call call = mOkHttpClient.newCall(request);
            String response = null;
            try (Response res = call.execute()) {
                response = NetworkUtils.getStrFromInputSteam(res.body().byteStream());
                Log.i("LoginActivity"+"CookieTask", "response " + response);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            // The dialog is dismissed before parsing, so every outcome below, including the
            // JSON-error return, hides it.
            mCookieTask = null;
            if(dialog!=null){
                dialog.dismiss();
            }

            if(response!=null){
                try {
                    // getJSONObject throws when data is missing, so a response without it is
                    // handled the same way as unreadable JSON.
                    JSONObject object = new JSONObject(response);
                    code = object.getString("code");
                    data = object.getJSONObject("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(code!=null&&code.equals("200")){
                    Log.i("LoginActivity", code);
                }else if(code!=null&&code.equals("-200")){
                    Log.i("LoginActivity", code);
                }

                if(code==null) return;
                switch (code){
                    // If a key is missing, the exception is only logged. Whichever assignment did
                    // not happen keeps its earlier value, and the picture request still runs with
                    // the current cookie.
                    case "1001":
                        try {
                            cookie = data.getString("cookie");
                            _VIEWSTATE = data.getString("__VIEWSTATE");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mGetPictureTask = new GetPictureTask(cookie);
                        mGetPictureTask.execute();
                        break;
                    // Any other code marks the password field with the incorrect-password message
                    // and focuses it.
                    default:
                        mPasswordView.setError(getString(R.string.error_incorrect_password));
                        mPasswordView.requestFocus();
                        break;
                }
            }else{
                Toast.makeText(LoginActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
            }


        }

        @Override
        protected void onCancelled() {
            mCookieTask = null;
            dialog.dismiss();

        }
    }

    /**
     * Downloads the captcha image for a given cookie and passes it to mHandler; its result string
     * is always null.
     */
    private class GetPictureTask extends AsyncTask<Void, Void, String> {

        String cookie;

        GetPictureTask(String cookie) {
            this.cookie = cookie;

        }

        @Override
        protected String doInBackground(Void... params) {
            // The cookie is appended directly after the cookie= parameter of the URL returned by
            // NetworkUtils.host.
            String getPictureUrl = NetworkUtils.host("https://www.campus-portal.example/api/wx/code.php?cookie=")+cookie;
            Request request = new Request.Builder()
                    .url(getPictureUrl)
                    .get()
                    .build();
            Call call = mOkHttpClient.newCall(request);
            try (Response response = call.execute()) {
                // Only a successful HTTP status is decoded. decodeStream returns null for data it
                // cannot read as an image.
                if (response.isSuccessful()) {
                    Bitmap bitmap= BitmapFactory.decodeStream(response.body().byteStream());
                    // Two messages with what 0 are posted, because a new Message has what 0 by
                    // default. The empty one has a null obj, so the image is cleared, and the next
                    // one carries the bitmap.
                    mHandler.sendEmptyMessage(0);
                    Message message = new Message();
                    message.obj = bitmap;
                    mHandler.sendMessage(message);

                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            mGetPictureTask = null;
        }

        @Override
        protected void onCancelled() {
            mGetPictureTask = null;
        }
    }


    /**
     * The no-argument Handler is bound to the looper of the thread that creates the activity. The
     * image view is therefore only updated there, even though GetPictureTask posts from a
     * background thread.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0://更新验证码
                    Bitmap bitmap = (Bitmap) msg.obj;
                    mCheckCodeImg.setImageBitmap(bitmap);
                    break;
                case 1:
                    cookie = (String) msg.obj;
                    break;
                case 2:
                    _VIEWSTATE = (String) msg.obj;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns true only when both stored values are non-empty. A missing key returns the empty
     * default and counts as not logged in.
     */
    private boolean loginInfo() {
        SharedPreferences pref = getSharedPreferences("MyPre", MODE_PRIVATE);
        String userAccount= pref.getString(ACCOUNT_TEXT, "");//可以从sharePreferendce文件查找数据如没有则返回空字符串
        String userToken= pref.getString(TOKEN_TEXT, "");//可以从sharePreferendce文件查找数据如没有则返回空字符串
        return !userAccount.equals("") && !userToken.equals("");
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        if(receiver!=null){
            unregisterReceiver(receiver);
        }
    }
}
