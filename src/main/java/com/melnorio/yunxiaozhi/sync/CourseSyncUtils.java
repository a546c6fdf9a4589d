/*
 * Loads and refreshes the timetable and related data shown by MainActivity. initialize runs its
 * full load once per process. If the local course table already has rows it just calls init;
 * otherwise it fetches school dates, user info, courses, news, scores and attendance in the
 * background and then calls init. initializeCourse posts the saved credentials with a captcha code
 * to an update endpoint and replaces the course and training-course rows on reply 1003. It then
 * redraws the fragment's CourseView grid and the training-course button for the stored display
 * week.
 */
package com.melnorio.yunxiaozhi.sync;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.melnorio.yunxiaozhi.R;
import com.melnorio.yunxiaozhi.activity.MainActivity;
import com.melnorio.yunxiaozhi.bean.TrainCourseBean;
import com.melnorio.yunxiaozhi.data.ClassScheduleContract;
import com.melnorio.yunxiaozhi.utilities.NetworkUtils;
import com.melnorio.yunxiaozhi.utilities.ShowDialog;
import com.melnorio.yunxiaozhi.utilities.UserJsonUtils;
import com.melnorio.yunxiaozhi.view.CourseView;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseSyncUtils {
    private static final int ID_COURSE_LOADER = 44;
    private static final int ID_TRAIN_COURSE_LOADER = 55;
    private static final String ACCOUNT_TEXT = "UserAccount";
    private static final String TOKEN_TEXT = "UserToken";
    /**
     * Preference key for the week the timetable shows. It reads as 1 when never saved.
     */
    private static final String SHOW_WEEK = "show_week";
    private static OkHttpClient mOkHttpClient;
    /**
     * Set by initialize and read by its background task.
     */
    private static String ID;
    /**
     * Set on the first initialize call before any data loads. Later calls therefore go straight to
     * init, even if that first load threw.
     */
    public static boolean sInitialized;

    public static synchronized void initialize(final MainActivity mainActivity, final String user_id) {
        if (sInitialized) {
            mainActivity.showProgress(false);
            mainActivity.init();
            return;
        }
        sInitialized = true;
        ID = user_id;
        // This query runs on the calling thread, and any existing row counts as loaded data.
        Uri courseUri = ClassScheduleContract.UserEntry.CONTENT_COURSE_URI;
        Cursor cursor = mainActivity.getContentResolver().query(courseUri, null, null, null, null);
        if (cursor != null && cursor.getCount() != 0) {
            cursor.close();
            mainActivity.showProgress(false);
            mainActivity.init();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // Progress is shown only on the network path; the cached path hides it at once.
            mainActivity.showProgress(true);
            new AsyncTask<Void, Void, Cursor>() {
                @Override
                protected Cursor doInBackground(Void... voids) {
                    try {
                        // These calls share one try block and run in order, so an exception in an
                        // early call skips all the later ones. For example, a throw in
                        // getCourseResponse means no news, scores or attendance are fetched.
                        NetworkUtils.getSchoolDate(mainActivity);
                        ContentResolver contentResolver = mainActivity.getContentResolver();
                        NetworkUtils.getUserInfoResponse(ID, contentResolver);
                        NetworkUtils.getCourseResponse(ID, contentResolver);
                        NetworkUtils.getUserResponse(ID, contentResolver);
                        // A new account has no student info yet, so no department and no department news.
                        if (UserJsonUtils.department != null) {
                            NetworkUtils.getNewsResponse(UserJsonUtils.department, "", contentResolver);
                        }
                        NetworkUtils.getSchoolNewsResponse("", contentResolver);
                        NetworkUtils.getNewsWithImageResponse(contentResolver);
                        NetworkUtils.getScoreResponse(user_id, mainActivity);
                        NetworkUtils.getAttendanceResponse(user_id, mainActivity);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Cursor cursor) {
                    // init runs after both the cached path and the network path, so MainActivity
                    // builds its views only once data is loaded or known to be present.
                    mainActivity.showProgress(false);
                    mainActivity.init();
                }
            }.execute();
        }
    }

    /**
     * Unlike initialize, this method is not guarded by sInitialized and may run any number of
     * times.
     */
    public static synchronized void initializeCourse(final MainActivity mainActivity,
                                                     final String checkCode, final String cookie, final String _VIEWSTATE) {
        SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("MyPre", Context.MODE_PRIVATE);
        final String account = sharedPreferences.getString(ACCOUNT_TEXT, "");
        final String token = sharedPreferences.getString(TOKEN_TEXT, "");
        mainActivity.showProgress(true);
        new AsyncTask<Void, Void, Cursor>() {
            @Override
            protected Cursor doInBackground(Void... voids) {
                mOkHttpClient = new OkHttpClient();
                try {
                    RequestBody requestBody = new FormBody.Builder().add("cookie", cookie).add
                            ("__VIEWSTATE", _VIEWSTATE).add("id", account).add("password", token).add("code", checkCode).build();
                    Request request = new Request.Builder()
                            .url(NetworkUtils.host("https://www.campus-sync.example/api/wx/updateCourse.php"))
                            .post(requestBody).build();
                    //同步回调
                    final Call call = mOkHttpClient.newCall(request);
                    try {
                        // This is a blocking call, made off the UI thread inside doInBackground.
                        Response response = call.execute();
                        String JsonResult = NetworkUtils.getStrFromInputSteam(response.body().byteStream());
                        String code = null;
                        Log.e("updateCourse",JsonResult);
                        try {
                            JSONObject jsonObject = new JSONObject(JsonResult);
                            // A reply that is not JSON or lacks "code" shows a network hint and
                            // returns before the switch.
                            code = jsonObject.getString("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mainActivity.runOnUiThread(() -> Toast.makeText(mainActivity,"请检查网络",Toast.LENGTH_SHORT).show());
                            return null;
                        }
                        // 1002 shows a server error toast and 1003 replaces the course data; any
                        // other code is treated as a wrong captcha.
                        switch (code) {
                            default:
                                mainActivity.runOnUiThread(() -> Toast.makeText(mainActivity, "请检查验证码是否输入正确", Toast.LENGTH_SHORT).show());
                                break;
                            case "1002":
                                mainActivity.runOnUiThread(() -> Toast.makeText(mainActivity, "服务器异常", Toast.LENGTH_SHORT).show());
                                break;
                            case "1003":
                                ContentResolver contentResolver = mainActivity.getContentResolver();
                                Uri courseUri = ClassScheduleContract.CourseEntry.CONTENT_COURSE_URI;
                                Uri trainCourseUri = ClassScheduleContract.TrainCourseEntry.CONTENT_COURSE_URI;
                                // The regular course table and the training course table are both
                                // cleared before getCourseResponse is called for the stored
                                // account.
                                contentResolver.delete(courseUri, null, null);
                                contentResolver.delete(trainCourseUri, null, null);
                                NetworkUtils.getCourseResponse(account, contentResolver);
                                break;
                        }
                    } catch (IOException e) {
                        // IO failures, timeouts included, show no toast here.
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Cursor cursor) {
                //刷新课表控件
                int show_week = sharedPreferences.getInt(SHOW_WEEK, 1);
                CourseView[] courseViews = mainActivity.classScheduleFragment.courseViews;
                // The redraw happens after every outcome, failures included, so the grid repaints
                // whatever rows are present.
                for (CourseView courseView : courseViews) {
                    courseView.setThisWeek(show_week);
                    courseView.showView();
                }
                TrainCourseBean[] courses = mainActivity.classScheduleFragment.trainCourses;
                Button button = mainActivity.findViewById(R.id.train_button);
                // The button is hidden first, so it appears only when some training course falls
                // in the shown week.
                button.setVisibility(View.GONE);
                // The first match wins. If courses A and B are both active in week 3, the button
                // opens A's dialog and B is never checked.
                for (final TrainCourseBean course : courses) {
                    if (course.getWeekNumber(show_week)) {
                        button.setVisibility(View.VISIBLE);
                        button.setOnClickListener(v -> ShowDialog.showCustomizeDialog(course, mainActivity));
                        break;
                    }
                }
                mainActivity.showProgress(false);
            }
        }.execute();
    }
}
