/*
 * Profile tab hosted by MainActivity: it shows the user's name and avatar and opens the info,
 * feedback, about and settings screens. Two cursor loaders on the activity's loader manager feed
 * onLoadFinished, which fills in the name and derives the avatar cache file from the user ID. If
 * that file is missing, NetworkUtils.checkImage is handed mHandler and the handler either shows
 * the file or writes a bundled default picture into it. onStart repaints from the same file, and
 * sign-out clears loaders, preferences, provider tables and the cached avatar before returning to
 * LoginActivity.
 */
package com.melnorio.yunxiaozhi.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnorio.yunxiaozhi.R;
import com.melnorio.yunxiaozhi.activity.AboutActivity;
import com.melnorio.yunxiaozhi.activity.InfoActivity;
import com.melnorio.yunxiaozhi.activity.LoginActivity;
import com.melnorio.yunxiaozhi.activity.MainActivity;
import com.melnorio.yunxiaozhi.activity.SettingActivity;
import com.melnorio.yunxiaozhi.data.ClassScheduleContract;
import com.melnorio.yunxiaozhi.sync.CourseSyncUtils;
import com.melnorio.yunxiaozhi.utilities.NetworkUtils;
import com.melnorio.yunxiaozhi.webview.ToolsWebView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 我的 Fragment
 */
public class InfoFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,View.OnClickListener{
    View view;
    CircleImageView imageview;
    CardView baseInfo , setting,feedBack,aboutUs;
    private Uri imageUri;
    /**
     * Static, so these are shared by every instance; set from the user-info row in onLoadFinished,
     * and sex is read later by mHandler when it picks a default picture.
     */
    static String user_id, sex;
    TextView nameView;
    MainActivity activity;
    CardView signOut;
    Toolbar toolbar;
    /**
     * Passed to FileProvider.getUriForFile on Android N and later; it has to match a provider
     * authority declared for the app or that call throws.
     */
    String authoriy="com.melnorio.yunxiaozhi.activity.InfoActivity";
    /**
     * IDs on the activity's shared loader manager; this fragment creates only ID_USER_LOADER and
     * ID_GET_STU_ID, and all eight are destroyed at sign-out.
     */
    private static final int ID_COURSE_LOADER = 44;
    private static final int ID_TRAIN_COURSE_LOADER = 55;
    private static final int ID_USER_LOADER = 54;
    private static final int ID_TODAY_COURSE_LOADER = 99;
    private static final int ID_GET_STU_ID = 81;
    private static final int ID_GET_DEPARTMENT = 100;
    private static final int ID_NEW_LOADER = 101;
    private static final int ID_SCHOOL_NEW_LOADER = 102;
    /**
     * Avatar cache file, null until the user-info loader delivers a row; onStart, mHandler and
     * sign-out all depend on it being set by then.
     */
    File outputImage;

    public static final String TAG_TOOLS = "tools_title";   // Tools标题

    public InfoFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so fields such as outputImage and
        // imageUri survive while onCreateView still runs again.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_info, container, false);
        imageview = view.findViewById(R.id.imageAvatar);
        baseInfo = view.findViewById(R.id.info_base);
        feedBack = view.findViewById(R.id.FeedBack);
        setting = view.findViewById(R.id.Setting);
        toolbar = view.findViewById(R.id.my_toolbar);
        aboutUs = view.findViewById(R.id.AboutUs);
        // Assumes the host is MainActivity; any other host fails this cast.
        activity = (MainActivity) getActivity();

        baseInfo.setOnClickListener(this);
        feedBack.setOnClickListener(this);
        aboutUs.setOnClickListener(this);
        setting.setOnClickListener(this);
        nameView = view.findViewById(R.id.textName);
        signOut = view.findViewById(R.id.log_out);
        //退出登录按钮
        signOut.setOnClickListener(view -> {
            new AlertDialog.Builder(activity)
                    .setTitle("确认退出吗？")
                    .setPositiveButton("确定", (dialog, which) -> {
                        // Loaders are destroyed before the rows are deleted so they stop watching
                        // the tables and do not reload into views that are about to go away.
                        activity.getSupportLoaderManager().destroyLoader(ID_GET_STU_ID);
                        activity.getSupportLoaderManager().destroyLoader(ID_USER_LOADER);
                        activity.getSupportLoaderManager().destroyLoader(ID_TODAY_COURSE_LOADER);
                        activity.getSupportLoaderManager().destroyLoader(ID_GET_DEPARTMENT);
                        activity.getSupportLoaderManager().destroyLoader(ID_NEW_LOADER);
                        activity.getSupportLoaderManager().destroyLoader(ID_SCHOOL_NEW_LOADER);
                        activity.getSupportLoaderManager().destroyLoader(ID_COURSE_LOADER);
                        activity.getSupportLoaderManager().destroyLoader(ID_TRAIN_COURSE_LOADER);
                        // Clears every saved preference in "MyPre", not just login values.
                        SharedPreferences sharedPreferences = activity.getSharedPreferences("MyPre", Context.MODE_PRIVATE);
                        if (sharedPreferences != null)
                            sharedPreferences.edit().clear().apply();
                        ContentResolver resolver = activity.getContentResolver();
                        Uri uri_User = ClassScheduleContract.UserEntry.CONTENT_COURSE_URI;
                        Uri uri_Course = ClassScheduleContract.CourseEntry.CONTENT_COURSE_URI;
                        Uri uri_Train_Course = ClassScheduleContract.TrainCourseEntry.CONTENT_COURSE_URI;
                        Uri uri_UserInfo = ClassScheduleContract.UserInfoEntry.CONTENT_COURSE_URI;
                        Uri uri_Yct = ClassScheduleContract.YCTEntry.CONTENT_YCT_URI;
                        Uri uri_New = ClassScheduleContract.NewEntry.CONTENT_URI;
                        Uri uri_Score = ClassScheduleContract.ScoreEntry.CONTENT_URI;
                        Uri uri_attendance = ClassScheduleContract.AttendanceEntry.CONTENT_URI;
                        // Each delete passes no selection, asking the provider for all rows of
                        // that table.
                        resolver.delete(uri_Course, null, null);
                        resolver.delete(uri_Train_Course, null, null);
                        resolver.delete(uri_UserInfo, null, null);
                        resolver.delete(uri_Yct, null, null);
                        resolver.delete(uri_New, null, null);
                        resolver.delete(uri_User, null, null);
                        resolver.delete(uri_Score, null, null);
                        resolver.delete(uri_attendance, null, null);
                        CourseSyncUtils.sInitialized = false;
                        Intent ii = new Intent(activity, LoginActivity.class);
                        // Removes the cached avatar so the next account does not show this user's
                        // picture.
                        if (outputImage != null && outputImage.exists()) {
                            outputImage.delete();
                        }
                        // Login is started before MainActivity finishes so the back stack does not
                        // return to the signed-out screen.
                        startActivity(ii);
                        activity.finish();
                    })
                    .setNegativeButton("取消", (dialog, which) -> {

                    })
                    .show();
        });

        // 初始化第一次运行的加载器
        if (savedInstanceState == null) {
            // Started only on a fresh create; when there is saved state, these IDs are taken to
            // already exist on the activity's loader manager.
            activity.getSupportLoaderManager().initLoader(ID_USER_LOADER, null, this);
            activity.getSupportLoaderManager().initLoader(ID_GET_STU_ID, null, this);
        }
        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        switch (loaderId) {
            case ID_USER_LOADER:
                Uri userQuery = ClassScheduleContract.UserEntry.CONTENT_COURSE_URI;
                return new CursorLoader(activity,
                        userQuery,
                        null,
                        null,
                        null,
                        null);
            case ID_GET_STU_ID:
                Uri infoQuery = ClassScheduleContract.UserInfoEntry.CONTENT_COURSE_URI;
                return new CursorLoader(activity,
                        infoQuery,
                        null,
                        null,
                        null,
                        null);
            default:
                // Only the user and user-info loaders are built here; any other ID throws.
                throw new RuntimeException("Loader Not Implemented: " + loaderId);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        data.moveToFirst();
        int loaderId = loader.getId();
        switch (loaderId) {
            case ID_USER_LOADER:
                // An empty cursor leaves the name unchanged; column 1 of the user row is shown as
                // the name.
                if (!data.moveToFirst()) break;
                nameView.setText(data.getString(1));
                break;
            case ID_GET_STU_ID:
                // 加载头像，本地没有时从服务器获取
                if (!data.moveToFirst()) break;
                user_id = data.getString(1);
                // For user ID "2015001" the file is <external cache>/2015001.jpg, and the remote
                // path sent to checkImage is "/user_imgs/2015001.jpg"; column 3 is the sex
                // compared with "男" in mHandler.
                outputImage = new File(activity.getExternalCacheDir(), user_id + ".jpg");
                sex = data.getString(3);
                if (outputImage.exists()) {
                    // A content URI from FileProvider is used on N and later and a plain file URI
                    // below that; both are read back through the ContentResolver.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imageUri = FileProvider.getUriForFile(activity, authoriy, outputImage);
                    } else {
                        imageUri = Uri.fromFile(outputImage);
                    }
                    Bitmap bitmap = null;
                    // The stream is closed by try-with-resources; if opening fails, bitmap stays
                    // null and setImageBitmap(null) clears the avatar.
                    try (InputStream in = activity.getContentResolver().openInputStream(imageUri)) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    imageview.setImageBitmap(bitmap);
                }
                if (!outputImage.exists())
                    NetworkUtils.checkImage(activity.getApplicationContext(), user_id + ".jpg", outputImage.getParent(), mHandler, "/user_imgs/" + user_id + ".jpg");
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only the name is cleared; the avatar keeps its last bitmap.
        switch (loader.getId()) {
            case ID_USER_LOADER:
                nameView.setText("");
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d("InfoFragment", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("InfoFragment", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("InfoFragment", "onStop");
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Feedback opens the in-app web view with its title under TAG_TOOLS; the other cards open
        // plain activities.
        switch (view.getId()) {
            case R.id.info_base:
                intent = new Intent(getContext(), InfoActivity.class);
                getContext().startActivity(intent);
                break;
            case R.id.FeedBack:
                intent = new Intent(activity, ToolsWebView.class);
                intent.setData(Uri.parse("http://forms.example/feedback"));
                intent.putExtra(TAG_TOOLS, "意见反馈");
                activity.startActivity(intent);
                break;
            case R.id.AboutUs:
                intent = new Intent(activity, AboutActivity.class);
                activity.startActivity(intent);
                break;
            case R.id.Setting:
                intent = new Intent(activity, SettingActivity.class);
                activity.startActivity(intent);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // On the first start outputImage is still null until the loader finishes, so this only
        // repaints on later starts when the cached file exists.
        if (outputImage != null && outputImage.exists()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(activity, authoriy, outputImage);
            } else {
                imageUri = Uri.fromFile(outputImage);
            }
            Bitmap bitmap = null;
            try (InputStream in = activity.getContentResolver().openInputStream(imageUri)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
            imageview.setImageBitmap(bitmap);
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, the main
     * thread here, so handleMessage can touch the views.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 0 shows the cached file if it now exists and does nothing otherwise.
                case 0:
                    Bitmap bitmap = null;
                    if (outputImage.exists()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            imageUri = FileProvider.getUriForFile(activity, authoriy, outputImage);
                        } else {
                            imageUri = Uri.fromFile(outputImage);
                        }
                        try (InputStream in = activity.getContentResolver().openInputStream(imageUri)) {
                            bitmap = BitmapFactory.decodeStream(in);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        imageview.setImageBitmap(bitmap);
                    }

                    break;
                // Message 1 copies boy.png when sex is "男" and girl.png otherwise from assets into
                // outputImage, then shows it like message 0.
                case 1:
                    InputStream inputStream_default = null;
                    try {
                        // assets文件夹下的默认头像
                        if (sex.equals("男")) {
                            inputStream_default = activity.getAssets().open("boy.png");
                        } else {
                            inputStream_default = activity.getAssets().open("girl.png");
                        }
                        // 将默认头像写入outputImage
                        inputstreamtofile(inputStream_default, outputImage);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (outputImage != null && outputImage.exists()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            imageUri = FileProvider.getUriForFile(activity, authoriy, outputImage);
                        } else {
                            imageUri = Uri.fromFile(outputImage);
                        }
                        bitmap = null;
                        try (InputStream in = activity.getContentResolver().openInputStream(imageUri)) {
                            bitmap = BitmapFactory.decodeStream(in);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        imageview.setImageBitmap(bitmap);
                    }
                    Log.d("mHandler", "inputstreamtofile");
                    break;
            }
        }
    };

    /**
     * Copies ins into file, overwriting it, in 8192-byte chunks, then closes both streams, so the
     * caller's stream cannot be reused.
     */
    public void inputstreamtofile(InputStream ins, File file) throws IOException {
        OutputStream os = new FileOutputStream(file);
        int bytesRead = 0;
        byte[] buffer = new byte[8192];
        // read returns -1 at end of stream; only bytesRead bytes are written, so a 20000-byte
        // input is written as 8192, 8192 and 3616.
        while ((bytesRead = ins.read(buffer, 0, 8192)) != -1) {
            os.write(buffer, 0, bytesRead);
        }
        os.close();
        ins.close();
    }
}
