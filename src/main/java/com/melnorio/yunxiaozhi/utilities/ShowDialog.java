/*
 * Builds the app's dialogs and keeps the state they share in the SharedPreferences file "MyPre".
 * The semester and week pickers load their choices from preferences and show them in a WheelView.
 * On confirm they write the choice back and refresh the calling screen, either by restarting its
 * loader or by updating course views directly. The update flow goes from showIsUpdate to
 * showProgress, which downloads a package on a worker thread held in one static field, then opens
 * the installer and records the package name. showUpdateCourse starts a static
 * GetCookieAndPictureTask whose Handler messages show an image and store a cookie and view state.
 */
package com.melnorio.yunxiaozhi.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tencent.cos.COSClient;
import com.tencent.cos.COSClientConfig;
import com.tencent.cos.common.COSEndPoint;
import com.tencent.cos.model.COSRequest;
import com.tencent.cos.model.COSResult;
import com.tencent.cos.model.GetObjectRequest;
import com.tencent.cos.task.listener.IDownloadTaskListener;
import com.melnorio.yunxiaozhi.MainApplication;
import com.melnorio.yunxiaozhi.R;
import com.melnorio.yunxiaozhi.activity.AttendanceActivity;
import com.melnorio.yunxiaozhi.activity.ChangePassWordActivity;
import com.melnorio.yunxiaozhi.activity.ForgetPassWordActivity;
import com.melnorio.yunxiaozhi.activity.ScoreActivity;
import com.melnorio.yunxiaozhi.bean.TrainCourseBean;
import com.melnorio.yunxiaozhi.view.CourseView;
import com.melnorio.yunxiaozhi.view.WheelView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ShowDialog {
    private static final String IS_UPDATE = "is_update";
    private static final String IS_UPDATE_COURSE = "is_update_course";
    private static final String SELECT_ATTENDCE_XUEQI = "show_attendance_xueqi";
    private static final String SELECT_XUEQI = "show_xueqi";
    private static final String SHOW_WEEK = "show_week";
    private static final String COOKIE = "cookie";
    private static final String _VIEWSTATE = "_VIEWSTATE";
    private static final String TOKEN_TEXT = "UserToken";
    private static final String ACCOUNT_TEXT = "UserAccount";
    /**
     * Loader ids that the semester picker destroys and re-creates, so the score or attendance
     * screen reloads after a new semester is chosen.
     */
    public static final int ID_ONE_SCORE_LOADER = 90;
    public static final int ID_ONE_ATTENDCE_LOADER = 91;
    /**
     * Preference keys for the string sets of semester names offered by onCreateSelectDialog; until
     * a set is stored the picker list is empty.
     */
    public static final String ALL_SCORE_XUEQI_SET = "all_score_xueqi";
    public static final String ALL_ATTENDCE_XUEQI_SET = "all_ATTENDCE_xueqi";
    /**
     * Holds the most recently started task: showUpdateCourse replaces it on the first call and on
     * every image tap.
     */
    public static GetCookieAndPictureTask getCookieAndPictureTask;
    /**
     * FileProvider authority passed to getUriForFile when the downloaded package is shared on API
     * 24 and above.
     */
    static String authoriy = "com.melnorio.yunxiaozhi.activity.InfoActivity";
    static String appid = "YOUR_COS_APP_ID";
    static String persistenceId = "1163236013";
    /**
     * Single download worker: startThread interrupts whatever thread is here before replacing it,
     * and cancelling the progress dialog interrupts it too.
     */
    private static Thread thread;

    //显示选择学期的弹窗
    public static Dialog onCreateSelectDialog(final ScoreActivity scoreActivity,
                                              final AttendanceActivity attendanceActivity) {
        // A null scoreActivity selects attendance mode, and then attendanceActivity must be
        // non-null; the mode picks the preference keys, the loader id and the screen updated on
        // confirm.
        boolean isAttendance = scoreActivity == null;
        Activity activity = isAttendance ? attendanceActivity : scoreActivity;
        SharedPreferences sharedPreferences = activity.getSharedPreferences("MyPre",
                Context.MODE_PRIVATE);
        String selectXueqi = isAttendance ? SELECT_ATTENDCE_XUEQI : SELECT_XUEQI;
        String xueqiSet = isAttendance ? ALL_ATTENDCE_XUEQI_SET : ALL_SCORE_XUEQI_SET;
        // 同步到成绩或考勤之前没有存学期，列表为空
        Set<String> allXueqi = sharedPreferences.getStringSet(xueqiSet, Collections.emptySet());
        List<String> xueqis = new ArrayList<>();
        // Kept in an array so the listener and the button lambda can write it; it starts at 0, the
        // newest semester after sorting.
        final int[] select = {0};
        xueqis.addAll(allXueqi);
        // Orders semesters newest year first by parsing the first four characters as an integer;
        // within the same year, an entry with "二" at index 12 goes before one with "一". Each name
        // needs at least 13 characters and four leading digits, or the sort throws. Example: names
        // starting "2019" come before "2018".
        Collections.sort(xueqis, (o1, o2) -> {
            if (Integer.parseInt(o1.substring(0, 4)) >
                    Integer.parseInt(o2.substring(0, 4))) {
                return -1;
            } else if (Integer.parseInt(o1.substring(0, 4)) <
                    Integer.parseInt(o2.substring(0, 4))) {
                return 1;
            } else {
                if (o1.substring(12, 13).equals("一") && o2.substring(12, 13).equals("二")) {
                    return 1;
                } else if (o1.substring(12, 13).equals("二") && o2.substring(12, 13).equals("一")) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View v = layoutInflater.inflate(R.layout.wheel_view, null);
        WheelView wheelView = v.findViewById(R.id.wheel_view_wv);
        wheelView.setOffset(2);
        wheelView.setItems(xueqis);
        // Pre-selects the semester saved for this mode by comparing names; with nothing saved, the
        // default "" matches no entry.
        for (int i = 0; i < xueqis.size(); i++)
            if (xueqis.get(i).equals(sharedPreferences.getString(selectXueqi, "")))
                wheelView.setSeletion(i);
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // Subtracts the offset of 2 set above to turn the wheel's index into a position in
                // xueqis.
                select[0] = selectedIndex - 2;
            }
        });
        builder.setTitle(R.string.pick_week)
                .setView(v)
                .setPositiveButton("确定", (dialog, which) -> {
                    // With no semesters there is nothing to pick, so confirm saves nothing and
                    // reloads nothing.
                    if (xueqis.isEmpty()) return;
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    if (isAttendance) {
                        AttendanceActivity.xueqi_name = xueqis.get(select[0]);
                        attendanceActivity.titleXueqi.setText(xueqis.get(select[0]));
                        editor.putString(SELECT_ATTENDCE_XUEQI, xueqis.get(select[0]));
                    } else {
                        // Score mode keeps the semester id under a preference key equal to the
                        // semester name; if that key is absent, xueqi_id becomes null.
                        ScoreActivity.xueqi_id = sharedPreferences.getString(xueqis.get(select[0]),
                                null);
                        scoreActivity.titleXueqi.setText(xueqis.get(select[0]));
                        editor.putString(SELECT_XUEQI, xueqis.get(select[0]));
                    }
                    editor.apply();
                    //重新加载数据
                    if (isAttendance) {
                        // destroyLoader must come first, because initLoader alone reuses an
                        // existing loader with the same id and would keep the old semester's data.
                        attendanceActivity.getSupportLoaderManager().destroyLoader(ID_ONE_ATTENDCE_LOADER);
                        attendanceActivity.getSupportLoaderManager().initLoader(ID_ONE_ATTENDCE_LOADER,
                                null, attendanceActivity);
                    } else {
                        scoreActivity.getSupportLoaderManager().destroyLoader(ID_ONE_SCORE_LOADER);
                        scoreActivity.getSupportLoaderManager().initLoader(ID_ONE_SCORE_LOADER, null,
                                scoreActivity);
                    }
                });
        return builder.create();
    }

    //创建选择周的弹窗
    public static Dialog onCreateWeekDialog(final Context context, int currentWeek,
                                            final View v, DateCalculation dateCalculation,
                                            final CourseView[] courseViews,
                                            TrainCourseBean[] trainCourseBean) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPre",
                Context.MODE_PRIVATE);
        // Starts at the saved week, falling back to currentWeek, minus 1 for a zero-based index; a
        // saved week 5 gives index 4.
        final int[] select = {sharedPreferences.getInt(SHOW_WEEK, currentWeek) - 1};
        // weeks is shown in the wheel and gets the current week marked, while weeks1 keeps the
        // plain labels for the header text.
        final String[] weeks = new String[]{"第1周", "第2周", "第3周", "第4周", "第5周",
                "第6周", "第7周", "第8周", "第9周", "第10周", "第11周",
                "第12周", "第13周", "第14周", "第15周", "第16周",
                "第17周", "第18周", "第19周", "第20周"};
        final String[] weeks1 = new String[]{"第1周", "第2周", "第3周", "第4周", "第5周",
                "第6周", "第7周", "第8周", "第9周", "第10周", "第11周",
                "第12周", "第13周", "第14周", "第15周", "第16周",
                "第17周", "第18周", "第19周", "第20周"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // currentWeek must be 1 to 20 or this index throws; currentWeek 3 turns "第3周" into
        // "第3周(本周)".
        weeks[currentWeek - 1] += "(本周)";
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.wheel_view, null);
        WheelView wheelView = view.findViewById(R.id.wheel_view_wv);
        wheelView.setOffset(2);
        wheelView.setItems(Arrays.asList(weeks));
        wheelView.setSeletion(select[0]);
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                select[0] = selectedIndex - 2;
            }
        });
        builder.setTitle(R.string.pick_week)
                .setView(view)
                .setPositiveButton("确定", (dialog, which) -> {
                    // Converts back from the zero-based index to a week number; index 4 shows week
                    // 5.
                    int showWeek = select[0] + 1;
                    //重新设置当前周
                    for (CourseView courseView : courseViews) {
                        courseView.setThisWeek(showWeek);
                        courseView.showView();
                    }
                    //更改日期和月份显示
                    dateCalculation.setDateAndMonth(showWeek);
                    ((TextView) v.findViewById(R.id.pick_week)).setText(weeks1[select[0]]);
                    //更改是否有实训课程
                    Button trainBtn = v.findViewById(R.id.train_button);
                    // Hidden first so it stays visible only when a training course runs in the
                    // chosen week; the first matching bean is the one whose details the button
                    // opens.
                    trainBtn.setVisibility(View.GONE);
                    for (TrainCourseBean bean : trainCourseBean) {
                        if (bean.getWeekNumber(showWeek)) {
                            trainBtn.setVisibility(View.VISIBLE);
                            trainBtn.setOnClickListener(v1 -> showCustomizeDialog(bean, context));
                            break;
                        }
                    }
                    //保存数据
                    SharedPreferences.Editor mWeekSharedPreferences = sharedPreferences.edit();
                    // Saved so the next week dialog opens on this week through the SHOW_WEEK
                    // lookup above.
                    mWeekSharedPreferences.putInt(SHOW_WEEK, showWeek);
                    mWeekSharedPreferences.apply();
                });
        return builder.create();
    }

    /**
     * Not cancelable, so back presses and outside taps cannot close the loading dialog; the caller
     * has to dismiss it.
     */
    public static Dialog onCreateLoadDialog(Context context, LayoutInflater layoutInflater) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layoutInflater.inflate(R.layout.dialog_load, null))
                .setCancelable(false);
        return builder.create();
    }

    /**
     * An instance method, unlike the others here; item 0 opens ChangePassWordActivity and item 1
     * opens ForgetPassWordActivity.
     */
    public Dialog onCreateChangeCodeDialog(Context context) {
        String[] way = new String[]{"通过旧密码", "通过手机验证"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("选择修改方式")
                .setItems(way, (dialog, which) -> context.startActivity(new Intent(context,
                        which == 0 ? ChangePassWordActivity.class : ForgetPassWordActivity.class)));
        return builder.create();
    }

    //显示实训课程的详情
    public static void showCustomizeDialog(TrainCourseBean trainCourseBean, Context context) {
        // Shown immediately instead of returned; the positive button's empty handler only closes
        // it.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_customize, null);
        builder.setTitle("实训周课程");
        builder.setView(view);
        builder.setPositiveButton("确定", (dialog, which) -> {

        });
        ((TextView) view.findViewById(R.id.courseName)).setText(trainCourseBean.getTrain_name());
        ((TextView) view.findViewById(R.id.courseWeek)).setText(trainCourseBean.getTrain_weekly());
        ((TextView) view.findViewById(R.id.courseTeacher)).setText(trainCourseBean.getTrain_teacher());
        ((TextView) view.findViewById(R.id.courseCategory)).setText(trainCourseBean.getTrain_class());
        TextView courseCredit = view.findViewById(R.id.courseCredit);
        // Appending "" turns the credit value into a String before setText.
        courseCredit.setText(trainCourseBean.getTrain_credit() + "");
        builder.show();
    }

    //显示更新提示
    public static Dialog showIsUpdate(Activity context, String path, String name) {
        return new MaterialDialog.Builder(context)
                .title(R.string.isUpdateTitle)
                .content(R.string.isUpdate)
                .positiveText(R.string.agree)
                .negativeText(R.string.disagree)
                .neutralText(R.string.more_info)
                .onPositive((dialog, which) -> {
                    // Closes the prompt before showProgress opens the download dialog on the same
                    // activity.
                    dialog.cancel();
                    showProgress(context, path, name);
                })
                .onNeutral(((dialog, which) -> {
                    SharedPreferences sharedPreferences = context.getSharedPreferences(
                            "MyPre", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Stores false under IS_UPDATE; the negative button has no handler and stores
                    // nothing.
                    editor.putBoolean(IS_UPDATE, false);
                    editor.apply();
                }))
                .build();
    }

    //显示验证码，用于获取课程
    public static View showUpdateCourse(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_get_somthing, null);
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPre",
                Context.MODE_PRIVATE);
        ImageView image = view.findViewById(R.id.image_getting_check);
        // Reads messages by their what code: 0 carries the image Bitmap, while 1 and 2 carry the
        // cookie and view state strings saved to MyPre; other codes are ignored. Created without a
        // Looper, it binds to the calling thread, so this method must run on a thread with a
        // looper, such as the main thread.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                switch (msg.what) {
                    case 0:
                        Bitmap bitmap = (Bitmap) msg.obj;
                        image.setImageBitmap(bitmap);
                        break;
                    case 1:
                        String cookie = (String) msg.obj;
                        editor.putString(COOKIE, cookie);
                        break;
                    case 2:
                        String viewState = (String) msg.obj;
                        editor.putString(_VIEWSTATE, viewState);
                        break;
                    default:
                        break;
                }
                // Applied for every message, including the image and unknown codes, where the
                // editor has no changes.
                editor.apply();
            }
        };
        // Fetches right away; the returned view shows the image once message 0 arrives.
        getCookieAndPictureTask = new GetCookieAndPictureTask(context, handler);
        getCookieAndPictureTask.execute();
        // Each tap on the image starts a new task with the same handler and replaces the static
        // reference.
        image.setOnClickListener(v -> {
            getCookieAndPictureTask = new GetCookieAndPictureTask(context, handler);
            getCookieAndPictureTask.execute();
        });
        return view;
    }

    //显示下载弹窗
    public static void showProgress(Activity context, String path, String name) {
        // Each call builds a new COS client configured for the COS_GZ endpoint.
        COSClientConfig cosClientConfig = new COSClientConfig();
        cosClientConfig.setEndPoint(COSEndPoint.COS_GZ);
        COSClient cosClient = new COSClient(context, appid, cosClientConfig, persistenceId);

        new MaterialDialog.Builder(context)
                .title(R.string.progress_dialog)
                .content(R.string.please_wait)
                .contentGravity(GravityEnum.CENTER)
                .progress(false, 100, true)
                .cancelListener(dialog -> {
                    if (thread != null)
                        thread.interrupt();
                })
                .showListener(dialog -> {
                    final MaterialDialog dialog1 = (MaterialDialog) dialog;
                    // Runs when the dialog is shown; startThread interrupts any earlier download
                    // thread first.
                    startThread(() -> {
                        // Checked once, before the request; if the dialog is already full or
                        // cancelled, or the thread is interrupted, nothing is downloaded.
                        if (dialog1.getCurrentProgress() != dialog1.getMaxProgress() &&
                                !Thread.currentThread().isInterrupted() && !dialog1.isCancelled()) {
                            GetObjectRequest getObjectRequest = new GetObjectRequest(path,
                                    context.getExternalCacheDir().getPath());
                            getObjectRequest.setSign(null);
                            getObjectRequest.setListener(new IDownloadTaskListener() {
                                @Override
                                public void onProgress(COSRequest cosRequest, long current,
                                                       long total) {
                                    // Percentage from bytes received: 512 of 2048 bytes gives 0.25
                                    // times 100, so 25.
                                    int values = (int) (((float) current / total) * 100);
                                    dialog1.setProgress(values);
                                    Log.w("TEST", "progress =" + values + "%");
                                }

                                @Override
                                public void onSuccess(COSRequest cosRequest, COSResult cosResult) {
                                    Log.w("TEST", "code =" + cosResult.code +
                                            "; msg =" + cosResult.msg);
                                    File outputImage = new File(
                                            context.getExternalCacheDir(), name);
                                    Log.e("outputImage_APK", name);
                                    Uri photo;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        photo = FileProvider.getUriForFile(context
                                                , authoriy
                                                , outputImage);
                                    } else {
                                        photo = Uri.fromFile(outputImage);
                                    }
                                    dialog1.incrementProgress(1);
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // NEW_TASK is set for the installer launch, and the read grant
                                    // lets the installer open the content Uri.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.setDataAndType(photo, "application/vnd.android" +
                                            ".package-archive");
                                    context.startActivity(intent);
                                    // Reads the package name from the downloaded archive and maps
                                    // it to the file in MainApplication.INSTALL_APK_INFO; a null
                                    // name is not recorded.
                                    String packageName = getPackageNameForAPK(outputImage.getPath(), context);
                                    if (packageName != null) {
                                        MainApplication.INSTALL_APK_INFO.put(packageName, outputImage);
                                        Log.w("showProgress", packageName + "  " + outputImage.getName());
                                    }
                                }

                                @Override
                                public void onFailed(COSRequest cosRequest, COSResult cosResult) {
                                    // Failure is only logged; nothing here closes the progress
                                    // dialog.
                                    Log.w("TEST", "code =" + cosResult.code +
                                            "; msg =" + cosResult.msg);
                                }

                                @Override
                                public void onCancel(COSRequest cosRequest, COSResult cosResult) {

                                }
                            });
                            cosClient.getObject(getObjectRequest);
                        }
                    });
                })
                .show();
    }

    //显示安装权限
    public static void showRequestInstallPermission(Context context, final String packageName,
                                                    final DialogInterface.OnClickListener listener) {
        // The title shows the passed packageName, and the positive button runs the caller's
        // listener.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle(packageName);
        builder.setPositiveButton("确定", listener);
        builder.show();
    }

    private static void startThread(Runnable runnable) {
        // Interrupts the previous worker before replacing the shared field, so the field only ever
        // references the newest thread.
        if (thread != null)
            thread.interrupt();
        thread = new Thread(runnable);
        thread.start();
    }

    public static String getPackageNameForAPK(String path, Context context) {
        try {
            // If the archive cannot be parsed, packageInfo is null; that exception, like any other
            // here, is caught and null is returned.
            PackageInfo packageInfo = context.getPackageManager().
                    getPackageArchiveInfo(path, PackageManager.GET_META_DATA);
            return packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
