/*
 * Refreshes the attendance table behind AttendanceActivity, either straight from the network or
 * after submitting a captcha code to a remote update endpoint. Both entry points do their work in
 * an AsyncTask. The background step clears the AttendanceEntry rows and refills them through
 * NetworkUtils.getAttendanceResponse, and the post-execute step hides the activity's progress
 * indicator. initializeAttendance first posts the saved account and token with the caller's code,
 * cookie and view state, and refetches attendance only when the server answers 1003. Other answers
 * become toasts.
 */
package com.melnorio.yunxiaozhi.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.melnorio.yunxiaozhi.activity.AttendanceActivity;
import com.melnorio.yunxiaozhi.data.ClassScheduleContract;
import com.melnorio.yunxiaozhi.utilities.NetworkUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceSyncUtils {
    /**
     * Keys in the "MyPre" preferences for the values posted as id and password.
     */
    private static final String ACCOUNT_TEXT = "UserAccount";
    private static final String TOKEN_TEXT = "UserToken";
    /**
     * A new client replaces this one on every initializeAttendance run.
     */
    private static OkHttpClient mOkHttpClient;

    /**
     * Plain refresh for user_id with no captcha round trip. Progress is only hidden here, never
     * shown.
     */
    public static synchronized void initialize(final String user_id, final AttendanceActivity
            attendanceActivity) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // Rows are deleted before the fetch, so a failed fetch leaves the table empty
                    // rather than stale.
                    attendanceActivity.getContentResolver().delete(ClassScheduleContract
                                    .AttendanceEntry.CONTENT_URI, null, null);
                    NetworkUtils.getAttendanceResponse(user_id, attendanceActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs whether or not the background step threw, because every exception is caught
                // there.
                attendanceActivity.showProgress(false);
            }
        }.execute();
    }

    /**
     * The lock is held only while the task is queued, not during the network work.
     */
    public static synchronized void initializeAttendance(final AttendanceActivity attendanceActivity,
                                                         final String checkCode, final String cookie, final String _VIEWSTATE) {
        // A missing account or token becomes an empty string and is still posted.
        SharedPreferences sharedPreferences = attendanceActivity.getSharedPreferences("MyPre", Context.MODE_PRIVATE);
        final String account = sharedPreferences.getString(ACCOUNT_TEXT, "");
        final String token = sharedPreferences.getString(TOKEN_TEXT, "");
        attendanceActivity.showProgress(true);
        new AsyncTask<Void, Void, Cursor>() {
            @Override
            protected Cursor doInBackground(Void... voids) {
                mOkHttpClient = new OkHttpClient();
                try {
                    RequestBody requestBody = new FormBody.Builder().add("id", account)
                            .add("password", token).add("code", checkCode).add("cookie", cookie)
                            .add("__VIEWSTATE", _VIEWSTATE).build();
                    Request request = new Request.Builder()
                            .url(NetworkUtils.host("https://www.campus-sync.example/api/wx/updateAttendance.php"))
                            .post(requestBody).build();
                    final Call call = mOkHttpClient.newCall(request);
                    try {
                        // This is a blocking call, made on the AsyncTask background thread.
                        Response response = call.execute();
                        String JsonResult = NetworkUtils.getStrFromInputSteam(response.body().byteStream());
                        String code = null;
                        Log.e("updateScore", JsonResult);
                        try {
                            JSONObject jsonObject = new JSONObject(JsonResult);
                            // getString throws when "code" is missing, so a reply that is not JSON
                            // and a reply without a code both end in the network toast and return
                            // early.
                            code = jsonObject.getString("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            attendanceActivity.runOnUiThread(() -> Toast.makeText(attendanceActivity, "请检查网络", Toast.LENGTH_SHORT).show());
                            return null;
                        }
                        // Any code other than 1002 or 1003 is read as a wrong captcha. For
                        // example, {"code":"1001"} shows the captcha toast and leaves the existing
                        // rows untouched.
                        switch (code) {
                            default:
                                attendanceActivity.runOnUiThread(() -> Toast.makeText(attendanceActivity, "请检查验证码是否输入正确", Toast.LENGTH_SHORT).show());
                                break;
                            case "1002":
                                attendanceActivity.runOnUiThread(() -> Toast.makeText(attendanceActivity, "服务器异常", Toast.LENGTH_SHORT).show());
                                break;
                            // Only 1003 touches local data: the rows are cleared and refetched for
                            // the stored account, not for a caller-supplied id.
                            case "1003":
                                attendanceActivity.getContentResolver().delete(ClassScheduleContract
                                                .AttendanceEntry.CONTENT_URI, null, null);
                                NetworkUtils.getAttendanceResponse(account, attendanceActivity);
                                break;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Other IO failures, such as a refused connection, are only logged.
                        if (e instanceof SocketTimeoutException) {
                            attendanceActivity.runOnUiThread(() -> Toast.makeText(attendanceActivity, "连接超时", Toast.LENGTH_SHORT).show());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Cursor cursor) {
                attendanceActivity.showProgress(false);
            }
        }.execute();
    }
}
