/*
 * Lets the signed-in user change the account password through a web API. On start it loads the
 * user id from the first column of the provider's user row, focuses the old-password field and
 * opens the soft keyboard after 300 ms. The button, or the action key on the repeat field, runs
 * ChangePassWord. That method checks lengths and equality locally, shows a loading dialog and
 * starts UserAlterPwdTask. The task posts the id, both passwords and a date-based MD5 check value,
 * then on the main thread maps the returned JSON code to a toast and finishes the activity on
 * success.
 */
package com.melnorio.yunxiaozhi.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melnorio.yunxiaozhi.BaseActivity;
import com.melnorio.yunxiaozhi.R;
import com.melnorio.yunxiaozhi.data.ClassScheduleContract;
import com.melnorio.yunxiaozhi.utilities.CommonUtils;
import com.melnorio.yunxiaozhi.utilities.GetMD5;
import com.melnorio.yunxiaozhi.utilities.NetworkUtils;
import com.melnorio.yunxiaozhi.utilities.ShowDialog;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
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

public class ChangePassWordActivity extends BaseActivity implements View.OnClickListener,
LoaderManager.LoaderCallbacks<Cursor>{
    Toolbar mToolbar;
    private static final String TAG = "ChangePassWordActivity";
    Button button;
    EditText editText_old;
    EditText editText_new;
    EditText editText_repeat;
    private static final int ID_USER_INFO_LOADER = 55;
    /**
     * Holds the running task; onPostExecute and onCancelled both set it back to null.
     */
    private UserAlterPwdTask mAuthTask = null;
    /**
     * Loading dialog, created once in onCreate, shown just before the task starts and cancelled on
     * every task outcome.
     */
    private Dialog dialog;
    /**
     * Filled by onLoadFinished from column 0 of the user row; it is null until that load
     * completes.
     */
    String user_id;
    /**
     * Result code of the latest response. It is reset to null each time a response is handled, so
     * a failed parse cannot leave an older code in place.
     */
    String code;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pass_word);
        mToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        CommonUtils.StatusBarLightMode(this);
        mToolbar.setTitle(getString(R.string.change_account_title));

        editText_old = findViewById(R.id.old_passworld);
        // Any action from the keyboard (the action id is not checked) moves focus along old → new
        // → repeat, and the repeat field submits instead.
        editText_old.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    editText_new.setFocusable(true);
                    editText_new.setFocusableInTouchMode(true);
                    editText_new.requestFocus();
                    return true;
            }
        });
        editText_old.setOnFocusChangeListener(onFocusChangeListener);
        editText_new = findViewById(R.id.new_passworld);
        editText_new.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                editText_repeat.setFocusable(true);
                editText_repeat.setFocusableInTouchMode(true);
                editText_repeat.requestFocus();
                return true;
            }
        });
        editText_new.setOnFocusChangeListener(onFocusChangeListener);
        editText_repeat = findViewById(R.id.repeat_new_passworld);
        editText_repeat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                ChangePassWord();
                return true;
            }
        });
        editText_repeat.setOnFocusChangeListener(onFocusChangeListener);
        button = findViewById(R.id.change_code_button);
        button.setOnClickListener(this);
        // The dialog is created before any submit path can show it.
        dialog = ShowDialog.onCreateLoadDialog(this, this.getLayoutInflater());
        // The user id loads asynchronously; a submit made before the load finishes sends whatever
        // user_id holds at that moment.
        getSupportLoaderManager().initLoader(ID_USER_INFO_LOADER, null, this);

        editText_old.setFocusable(true);
        editText_old.setFocusableInTouchMode(true);
        editText_old.requestFocus();
        // Shows the keyboard for the focused old-password field after 300 ms. The task runs on the
        // Timer's own thread and cancels the timer, so it fires once.
        timer1 = new Timer();
        timer1.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) editText_old.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText_old, 0);
                timer1.cancel();
            }
        }, 300);
    }
    Timer timer1;

    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            switch (view.getId()) {
                case R.id.new_passworld:
                    break;
            }
        }
    };

    /**
     * Checks run in this order, and the first failure shows a toast and stops: old length 6–16,
     * new length 6–16, new differs from old, repeat equals new. For example, old "abc123" with new
     * "abc123" passes both length checks and stops at "新旧密码一致".
     */
    private void ChangePassWord() {
        if (editText_old.getText().toString().length() >= 6
                && editText_old.getText().toString().length() <= 16){
                if (editText_new.getText().toString().length() >= 6
                        && editText_new.getText().toString().length() <= 16){
                    if (editText_new.getText().toString()
                            .equals(editText_old.getText().toString())){
                        Toast.makeText(this, "新旧密码一致", Toast.LENGTH_SHORT).show();
                    }else if (!editText_new.getText().toString()
                    .equals(editText_repeat.getText().toString())){
                        Toast.makeText(this, "重复输入的密码与新密码不一致", Toast.LENGTH_SHORT).show();
                    }else {
                        dialog.show();
                        // Both passwords are read from the fields again at submit time and handed
                        // to the task.
                        mAuthTask = new UserAlterPwdTask(user_id, editText_old.getText().toString(),
                                editText_new.getText().toString());
                        mAuthTask.execute((Void) null);
                    }

                }else {
                    Toast.makeText(this, "新密码长度在6-16位之间", Toast.LENGTH_SHORT).show();
                }
        }else {
            Toast.makeText(this, "原密码长度在6-16位之间", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.change_code_button:
                ChangePassWord();
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri;
        switch (id) {
            case ID_USER_INFO_LOADER:
                // The id comes from the user row: a new account has no student info row.
                uri = ClassScheduleContract.UserEntry.CONTENT_COURSE_URI;
                return new CursorLoader(this,
                        uri,
                        null,
                        null,
                        null,
                        null);
            default:
                throw new RuntimeException("Loader Not Implemented: " + id);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Moves to the first row and takes column 0 as the user id.
        data.moveToFirst();
        user_id = data.getString(0);
        Log.i(TAG,"user_id " + user_id);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return true;
    }

    OkHttpClient mOkHttpClient;
    /**
     * Sends the password change on a background thread and returns the raw response body string,
     * or null on an I/O failure, to onPostExecute on the main thread.
     */
    private class UserAlterPwdTask extends AsyncTask<Void, Void, String> {
        private String mId;
        private String mPassword;
        private String mNewPassword;

        UserAlterPwdTask(String id, String password, String newPassword) {
            mId = id;
            mPassword = password;
            mNewPassword = newPassword;
        }
        String id;
        @SuppressLint("LongLogTag")
        @Override
        protected String doInBackground(Void... params) {
            // A new client is built on each run and kept in the activity's mOkHttpClient field.
            mOkHttpClient = new OkHttpClient();
            // SimpleDateFormat uses the device's default time zone, so the date part follows the
            // phone's current calendar day.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();
            // 接口校验值：用户 id + 盐 + 当天日期 的 MD5
            String AppId = GetMD5.getMd5(mId + "APP_SALT_PLACEHOLDER" + dateFormat.format(date));
            Log.d(TAG, "date  " + dateFormat.format(date));
            RequestBody formBody = new FormBody.Builder()
                    .add("user_id", mId)
                    .add("old_pw", mPassword)
                    .add("new_pw", mNewPassword)
                    .add("AppId", AppId)
                    .build();
            Request request = new Request.Builder()
                    .url(NetworkUtils.host("http://www.campus-app.example/yxz/api/alterPassword.php"))
                    .post(formBody)
                    .build();
            Call call = mOkHttpClient.newCall(request);
            String result = null;
            // try-with-resources closes the response. An IOException is printed and leaves result
            // null.
            try (Response response = call.execute()) {
                result = NetworkUtils.getStrFromInputSteam(response.body().byteStream());
                Log.i(TAG + " Code", "response " + result);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(final String response) {
            mAuthTask = null;
            // A null response means the request failed, so the dialog closes with no toast.
            if (response == null) {
                dialog.cancel();
                return;
            }
            JSONObject jsonObject = null;
            code = null;
            try {
                // A parse failure, or a missing "code" field, leaves code null, and the user then
                // sees "请检查网络".
                jsonObject = new JSONObject(response);

                code = jsonObject.getString("code");
                id = jsonObject.getString("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Codes "200" and "-200" are only logged here; they then reach the default branch
            // below and show as a raw toast.
            if (code != null && code.equals("200")) {
                Log.i(TAG, code);
            } else if (code != null && code.equals("-200")) {
                Log.i(TAG, code);
            }
            dialog.cancel();
            if (code == null) {
                Toast.makeText(ChangePassWordActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                return;
            }
            // "1005" means success and closes the screen, and "1004" means the old password was
            // wrong. Any other code is shown as its raw text.
            switch (code){
                case "1005":
                    Toast.makeText(ChangePassWordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                    ChangePassWordActivity.this.finish();
                    break;
                case "1004":
                    Toast.makeText(ChangePassWordActivity.this, "原密码不正确", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(ChangePassWordActivity.this, code, Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
            dialog.cancel();
        }
    }
}
