/*
 * Shows attendance records for one semester, read from the local content provider, and lets the
 * user pick a semester or start a new attendance sync. The shown semester lives in the static
 * xueqi_name. On start it comes from the saved "show_attendance_xueqi" preference, or else from
 * the newest entry in the saved semester set, and the loader keeps rows whose xueqi column
 * contains it. The update menu item asks for a four-character verification code and passes it,
 * with the cookie and view-state strings from the "MyPre" preferences, to AttendanceSyncUtils.
 * Each finished load builds a fresh adapter over the new cursor.
 */
package com.melnorio.yunxiaozhi.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melnorio.yunxiaozhi.BaseActivity;
import com.melnorio.yunxiaozhi.R;
import com.melnorio.yunxiaozhi.adapter.AttendanceRecyclerAdapter;
import com.melnorio.yunxiaozhi.data.ClassScheduleContract;
import com.melnorio.yunxiaozhi.sync.AttendanceSyncUtils;
import com.melnorio.yunxiaozhi.utilities.CommonUtils;
import com.melnorio.yunxiaozhi.utilities.ShowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class AttendanceActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Preference keys for the stored cookie and view-state strings that are handed to the sync
     * together with the verification code.
     */
    private static final String _VIEWSTATE = "_VIEWSTATE";
    private static final String COOKIE = "cookie";
    Toolbar mToolbar;
    SharedPreferences sharedPreferences;
    RecyclerView recyclerView;
    AttendanceRecyclerAdapter attendanceRecyclerAdapter;
    ProgressBar mProgressView;
    /**
     * Public and static, so it can be read or set from outside the activity; onCreateLoader reads
     * it each time the semester loader is created.
     */
    public static String xueqi_name;
    private ConstraintLayout selectSemester;
    private static final String ACCOUNT_TEXT = "UserAccount";
    private static final String SELECT_ATTENDCE_XUEQI = "show_attendance_xueqi";
    public static final String ALL_XUEQI_SET = "all_xueqi";
    public TextView titleXueqi;

    /**
     * ID_ATTENDANCE_LOADER selects every attendance row, and ID_ONE_ATTENDCE_LOADER selects one
     * semester's rows. Only the second is started in this activity.
     */
    private static final int ID_ATTENDANCE_LOADER = 81;
    public static final int ID_ONE_ATTENDCE_LOADER = 91;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        CommonUtils.StatusBarLightMode(this);
        mToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }


        recyclerView = findViewById(R.id.rv_attendance);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        titleXueqi = findViewById(R.id.pick_semester);
        selectSemester = findViewById(R.id.select_semester);
        selectSemester.setOnClickListener(v -> {
            // 选择学期
            Dialog select_dialog = ShowDialog.onCreateSelectDialog(null, this);
            select_dialog.show();
        });

        mProgressView = findViewById(R.id.query_progress);
        mToolbar.setTitle(getString(R.string.attendance_information));
        // Menu clicks are handled by this toolbar listener. The menu_score menu inflated in
        // onCreateOptionsMenu supplies update_item, and the listener reports every click as
        // handled.
        mToolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.update_item) {
                View dialogView = ShowDialog.showUpdateCourse(AttendanceActivity.this);
                EditText editText = dialogView.findViewById(R.id.et_getting_check_code);
                AlertDialog.Builder normalDialog = new AlertDialog.Builder(AttendanceActivity.this);
                normalDialog.setTitle("更新考勤");
                normalDialog.setView(dialogView);
                normalDialog.setPositiveButton("确定", (dialog, which) -> {
                    // The code must be exactly four characters. Any other length shows a toast and
                    // returns without syncing.
                    if (editText.getText().toString().length() > 4
                            || editText.getText().toString().length() < 4) {
                        Toast.makeText(AttendanceActivity.this, "验证码长度不符合", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // This runs on click, after onCreate has assigned sharedPreferences further
                    // down. A missing cookie or view-state is sent as an empty string.
                    AttendanceSyncUtils.initializeAttendance(AttendanceActivity.this, editText.getText().toString(),
                            sharedPreferences.getString(COOKIE, ""),
                            sharedPreferences.getString(_VIEWSTATE, ""));
                });
                normalDialog.show();
            }
            return true;
        });

        // sharedPreferences must be assigned before the semester lookup below and before any
        // update click reads the cookie.
        sharedPreferences = getSharedPreferences("MyPre", Context.MODE_PRIVATE);
        xueqi_name = sharedPreferences.getString("show_attendance_xueqi", null);
        if (xueqi_name != null) {
            titleXueqi.setText(xueqi_name);
            getSupportLoaderManager().initLoader(ID_ONE_ATTENDCE_LOADER, null, this);
        } else {
            // 同步到考勤之前没有存学期，列表为空
            Set<String> stringSet = sharedPreferences.getStringSet("all_ATTENDCE_xueqi", Collections.emptySet());
            List<String> data = new ArrayList<>();
            data.addAll(stringSet);
            // 按学年倒序，同一学年内第二学期在前
            Collections.sort(data, (o1, o2) -> {
                if (Integer.parseInt(o1.substring(0, 4)) > Integer.parseInt(o2.substring(0, 4))) {
                    return -1;
                } else if (Integer.parseInt(o1.substring(0, 4)) < Integer.parseInt(o2.substring(0, 4))) {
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
            // With an empty list xueqi_name stays null and the loader still starts; string
            // concatenation then makes the LIKE argument "%null%".
            if (!data.isEmpty()) {
                xueqi_name = data.get(0);
                titleXueqi.setText(data.get(0));
            }
            getSupportLoaderManager().initLoader(ID_ONE_ATTENDCE_LOADER, null, this);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void showProgress(final boolean show) {
        // Switches between the list and the progress bar by fading alpha to 0 or 1 over the system
        // short animation time. Visibility is set at once and set again when each fade ends, so
        // the final state matches show whether or not the animation runs.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        recyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
        recyclerView.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                recyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = ClassScheduleContract.AttendanceEntry.CONTENT_URI;
        switch (id) {
            case ID_ATTENDANCE_LOADER:
                return new CursorLoader(this,
                        uri, null,
                        null,
                        null,
                        null);
            case ID_ONE_ATTENDCE_LOADER:
                // The selection argument is wrapped in % on both sides, so any xueqi value that
                // contains the semester name matches, not only an exact match.
                return new CursorLoader(this,
                        uri, null,
                        "xueqi LIKE ?",
                        new String[]{"%" + xueqi_name + "%"},
                        null);
            default:
                throw new RuntimeException("Loader Not Implemented: " + id);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Each load builds a new adapter over the cursor rather than swapping it into the old one.
        // onLoaderReset does nothing, so the current adapter keeps its cursor.
        attendanceRecyclerAdapter = new AttendanceRecyclerAdapter(this, data);
        recyclerView.setAdapter(attendanceRecyclerAdapter);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu selection returns true; only the home/up button acts, and it closes the
        // screen.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_score, menu);
        return true;
    }
}
