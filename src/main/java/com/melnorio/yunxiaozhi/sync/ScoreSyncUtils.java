/*
 * Refreshes the score table behind ScoreActivity. initialize clears the ScoreEntry rows and
 * refetches them for a user id, then re-enables the activity's query control and hides progress.
 * initializeScore posts the saved account, token, captcha code, cookie and view state to the score
 * update endpoint in the background. Only a 1003 reply clears and refetches scores; other replies
 * and failures end in a toast or a log, and progress is hidden on every path.
 */
package com.melnorio.yunxiaozhi.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.melnorio.yunxiaozhi.activity.ScoreActivity;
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

public class ScoreSyncUtils {
    /**
     * Keys in the "MyPre" preferences for the values posted as id and password.
     */
    private static final String ACCOUNT_TEXT = "UserAccount";
    private static final String TOKEN_TEXT = "UserToken";
    private static OkHttpClient mOkHttpClient;
    private static String USER_ID;

    /**
     * The lock covers only queuing the task, not the deletion or the fetch.
     */
    public static synchronized void initialize(final String user_id,final ScoreActivity scoreActivity) {
        new AsyncTask<Void, Void, Cursor>() {
            @Override
            protected Cursor doInBackground(Void... voids) {
                try {
                    // Deleting first means a failed fetch leaves no scores rather than old ones.
                    scoreActivity.getContentResolver().delete(ClassScheduleContract.ScoreEntry.CONTENT_URI, null, null);
                    NetworkUtils.getScoreResponse(user_id, scoreActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Cursor cursor) {
                // query is re-enabled after every outcome, because no exception escapes
                // doInBackground.
                scoreActivity.query.setClickable(true);
                scoreActivity.showProgress(false);
            }
        }.execute();
    }

    public static synchronized void initializeScore(final ScoreActivity scoreActivity,
                                                    final String checkCode, final String cookie,final String _VIEWSTATE) {
        // A missing account or token becomes an empty string and is posted as is.
        SharedPreferences sharedPreferences = scoreActivity.getSharedPreferences("MyPre", Context.MODE_PRIVATE);
        final String account = sharedPreferences.getString(ACCOUNT_TEXT, "");
        final String token = sharedPreferences.getString(TOKEN_TEXT, "");
        scoreActivity.showProgress(true);
        new AsyncTask<Void, Void, Cursor>() {
            @Override
            protected Cursor doInBackground(Void... voids) {
                // A fresh client is built on each run; the static field keeps only the latest one.
                mOkHttpClient = new OkHttpClient();
                try {
                    RequestBody requestBody = new FormBody.Builder().add("id", account)
                            .add("password", token).add("code", checkCode).add("cookie", cookie)
                            .add("__VIEWSTATE",_VIEWSTATE).build();
                    Request request = new Request.Builder()
                            .url(NetworkUtils.host("https://www.campus-sync.example/api/wx/updateScore.php"))
                            .post(requestBody).build();
                    final Call call = mOkHttpClient.newCall(request);
                    try {
                        // This is a synchronous call, made off the UI thread inside
                        // doInBackground.
                        Response response = call.execute();
                        String JsonResult = NetworkUtils.getStrFromInputSteam(response.body().byteStream());
                        String code = null;
                        Log.e("updateScore",JsonResult);
                        try {
                            JSONObject jsonObject = new JSONObject(JsonResult);
                            // getString throws when "code" is absent, so such a reply takes the
                            // same early return as invalid JSON.
                            code = jsonObject.getString("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            scoreActivity.runOnUiThread(() -> Toast.makeText(scoreActivity,"请检查网络",Toast.LENGTH_SHORT).show());
                            return null;
                        }
                        // For example, {"code":"1002"} gives the server error toast,
                        // {"code":"1003"} refreshes scores, and {"code":"1004"} falls to default
                        // and reports a wrong captcha.
                        switch (code) {
                            default:
                                scoreActivity.runOnUiThread(() -> Toast.makeText(scoreActivity, "请检查验证码是否输入正确", Toast.LENGTH_SHORT).show());
                                break;
                            case "1002":
                                scoreActivity.runOnUiThread(() -> Toast.makeText(scoreActivity, "服务器异常", Toast.LENGTH_SHORT).show());
                                break;
                            // Scores are refetched for the stored account, not for a user id
                            // passed by the caller.
                            case "1003":
                                scoreActivity.getContentResolver().delete(ClassScheduleContract.ScoreEntry.CONTENT_URI, null, null);
                                NetworkUtils.getScoreResponse(account, scoreActivity);
                                break;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Only a timeout gets a toast; other IO errors are just printed.
                        if (e instanceof SocketTimeoutException) {
                            scoreActivity.runOnUiThread(() -> Toast.makeText(scoreActivity, "连接超时", Toast.LENGTH_SHORT).show());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Cursor cursor) {
                // This also runs after the early returns above, so progress is hidden on those
                // paths too.
                scoreActivity.showProgress(false);
            }
        }.execute();
    }
}
