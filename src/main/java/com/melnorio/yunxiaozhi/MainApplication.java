/*
 * At process start, checks whether the attendance table exists. If it does not, it clears the
 * "MyPre" preferences, creates the attendance and score tables, deletes every row behind eight
 * content URIs, and resets CourseSyncUtils.sInitialized. Once the table exists, later launches
 * skip the whole block. The application also keeps a list of activities so that one or all of them
 * can be finished from here.
 */
package com.melnorio.yunxiaozhi;

import android.app.Application;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;

import com.melnorio.yunxiaozhi.data.ClassScheduleContract;
import com.melnorio.yunxiaozhi.data.ClassScheduleDbHelper;
import com.melnorio.yunxiaozhi.sync.CourseSyncUtils;
import com.melnorio.yunxiaozhi.utilities.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class MainApplication extends Application {

    /**
     * Created in onCreate, which Application runs before any activity starts. The activity methods
     * below depend on that.
     */
    private List<AppCompatActivity> oList;
    /**
     * Static, so it is shared across the whole process. ConcurrentHashMap lets several threads
     * read and write it without outside locking.
     */
    public static final ConcurrentHashMap<String, File> INSTALL_APK_INFO = new ConcurrentHashMap<>();
    String appkey = "YOUR_APP_KEY";

    @Override
    public void onCreate() {
        super.onCreate();
        oList = new ArrayList<>();

        ClassScheduleDbHelper mDbHelper = new ClassScheduleDbHelper(this);
        if (!CommonUtils.tabIsExist(MainApplication.this,"attendance")){
            SharedPreferences preferences = getSharedPreferences("MyPre",MODE_PRIVATE);
            if (preferences != null) {
                preferences.edit().clear().apply();
            }

            // Plain CREATE TABLE has no IF NOT EXISTS clause, so execSQL throws an SQLException if
            // a score table is already present.
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            String sql1 = "CREATE TABLE attendance (user_id VARCHAR(20), xueqi VARCHAR(50), course VARCHAR(50), teacher VARCHAR(10), zhouci VARCHAR(10), jieci VARCHAR(10), date VARCHAR(20), reason VARCHAR(20) );";
            db.execSQL(sql1);
            String sql2 = "CREATE TABLE score (user_id VARCHAR(20), xueqi VARCHAR(20), num VARCHAR(30), name VARCHAR(50), score VARCHAR(10), xuefen VARCHAR(10), jidian VARCHAR(10) );";
            db.execSQL(sql2);
            db.close();

            ContentResolver contentResolver = this.getContentResolver();
            Uri userUri = ClassScheduleContract.UserEntry.CONTENT_COURSE_URI;
            Uri userCourseUri = ClassScheduleContract.CourseEntry.CONTENT_COURSE_URI;
            Uri trainCourseUri = ClassScheduleContract.TrainCourseEntry.CONTENT_COURSE_URI;
            Uri userinfoCourseUri = ClassScheduleContract.UserInfoEntry.CONTENT_COURSE_URI;
            Uri yctUri = ClassScheduleContract.YCTEntry.CONTENT_YCT_URI;
            Uri newUri = ClassScheduleContract.NewEntry.CONTENT_URI;
            Uri scoreUri = ClassScheduleContract.ScoreEntry.CONTENT_URI;
            Uri attendanceUri = ClassScheduleContract.AttendanceEntry.CONTENT_URI;
            // A null selection deletes every row that the provider exposes at each URI.
            contentResolver.delete(userCourseUri,null,null);
            contentResolver.delete(trainCourseUri,null,null);
            contentResolver.delete(userinfoCourseUri,null,null);
            contentResolver.delete(yctUri,null,null);
            contentResolver.delete(newUri,null,null);
            contentResolver.delete(userUri,null,null);
            contentResolver.delete(scoreUri,null,null);
            contentResolver.delete(attendanceUri,null,null);

            // Resetting the flag lets the course sync set itself up again after the data has been
            // wiped.
            CourseSyncUtils.sInitialized = false;
        }
    }

    /**
     * 添加到Activity容器中
     */
    public void addActivity_(AppCompatActivity activity) {
        // contains uses equals, so registering the same activity twice adds it once.
        if (!oList.contains(activity)) {
            oList.add(activity);
        }
    }

    public void removeActivity_(AppCompatActivity activity) {
        if (oList.contains(activity)){
            oList.remove(activity);
            // An activity is finished only if it is in the list. Untracked activities are left
            // running.
            activity.finish();
        }

    }

    public void removeALLActivity_() {
        for (AppCompatActivity activity:oList
             ) {
            // Each tracked activity is asked to finish, and the list itself is left unchanged
            // here.
            activity.finish();
        }
    }

}
