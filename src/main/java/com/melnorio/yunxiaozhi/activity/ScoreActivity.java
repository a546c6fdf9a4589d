/*
 * Lists the scores of one semester in a RecyclerView, read from the score content provider through
 * a CursorLoader. onCreate picks the semester before starting the loader. The stored selection
 * name maps to a semester id; failing that, the newest stored semester name is used. The static
 * xueqi_id holds the id that onCreateLoader puts into the query, and each finished load replaces
 * the adapter. The toolbar's update item asks for a four-character check code and hands it, with
 * the saved cookie and view state, to ScoreSyncUtils for a fresh sync.
 */
package com.melnorio.yunxiaozhi.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melnorio.yunxiaozhi.BaseActivity;
import com.melnorio.yunxiaozhi.R;
import com.melnorio.yunxiaozhi.adapter.ScoreRecyclerAdapter;
import com.melnorio.yunxiaozhi.data.ClassScheduleContract;
import com.melnorio.yunxiaozhi.data.ClassScheduleDbHelper;
import com.melnorio.yunxiaozhi.sync.ScoreSyncUtils;
import com.melnorio.yunxiaozhi.utilities.CommonUtils;
import com.melnorio.yunxiaozhi.utilities.ShowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ScoreActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor> {

    RecyclerView recyclerView;
    ScoreRecyclerAdapter scoreRecyclerAdapter;
    public Button query;
    ClassScheduleDbHelper classScheduleDbHelper;
    Toolbar mToolbar;
    /**
     * ID_SCORE_LOADER loads every score row, while ID_ONE_SCORE_LOADER loads only the selected
     * semester's rows.
     */
    private static final int ID_SCORE_LOADER = 80;
    public static final int ID_ONE_SCORE_LOADER = 90;
    /**
     * The semester id used in the loader's selection. It is read when onCreateLoader runs, so it
     * must be set before initLoader is called.
     */
    public static String xueqi_id;
    private final static String _VIEWSTATE = "_VIEWSTATE";
    private final static String COOKIE = "cookie";
    private final static String ACCOUNT_TEXT = "UserAccount";
    public final static String ALL_XUEQI_SET = "all_xueqi";
    private final static String SELECT_XUEQI = "show_xueqi";
    public TextView titleXueqi;
    ProgressBar mProgressView;
    SharedPreferences sharedPreferences;
    private ConstraintLayout selectSemester;


    @SuppressLint("ShowToast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_score);

        CommonUtils.StatusBarLightMode(this);
        mToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(mToolbar);
        final ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);//不显示系统的标题
        }

        recyclerView = findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        titleXueqi = findViewById(R.id.pick_semester);
        selectSemester = findViewById(R.id.select_semester);
        // Tapping the semester title opens the selection dialog built by ShowDialog.
        selectSemester.setOnClickListener(v -> {
            ShowDialog.onCreateSelectDialog(this, null).show();
        });

        classScheduleDbHelper = new ClassScheduleDbHelper(this);

        mProgressView = findViewById(R.id.query_progress);

        mToolbar.setTitle(getString(R.string.score_information));

        sharedPreferences = getSharedPreferences("MyPre", Context.MODE_PRIVATE);

        // Only the update item reacts here, and every item is reported as handled.
        mToolbar.setOnMenuItemClickListener(item -> {
            if(item.getItemId() == R.id.update_item) {
                View view = ShowDialog.showUpdateCourse(this);
                final EditText editText = view.findViewById(R.id.et_getting_check_code);
                final android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
                dialog.setTitle("更新成绩");
                dialog.setView(view);
                dialog.setPositiveButton("确定", (dialogInterface, which) -> {
                    // The check code must be exactly four characters. Three or five are rejected
                    // with a toast, and the dialog closes without syncing.
                    if (editText.getText().toString().length() > 4 || editText.getText().toString().length() < 4) {
                        Toast.makeText(ScoreActivity.this, "验证码长度不符合", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Starts the sync with the code plus the cookie and view state saved in MyPre;
                    // each defaults to an empty string when absent.
                    ScoreSyncUtils.initializeScore(this, editText.getText().toString(), sharedPreferences.getString(COOKIE, ""), sharedPreferences.getString(_VIEWSTATE, ""));
                });
                dialog.show();
            }
            return true;
        });

        // A two-step lookup: SELECT_XUEQI holds the display name of the chosen semester, and that
        // name is itself the preference key of its id. The name goes to the title only if an id is
        // found.
        String show_xueqi = sharedPreferences.getString(SELECT_XUEQI, "");
        xueqi_id = sharedPreferences.getString(show_xueqi, null);
        if (xueqi_id != null) {
            titleXueqi.setText(show_xueqi);
            getSupportLoaderManager().initLoader(ID_ONE_SCORE_LOADER, null, this);
        } else {
            // No set is stored before a sync has found scores: the list then stays empty
            Set<String> allxueqi = sharedPreferences.getStringSet("all_score_xueqi", Collections.emptySet());
            List<String> xueqi_list = new ArrayList<>();
            xueqi_list.addAll(allxueqi);
            // Newest year first; within a year the second term comes before the first
            Collections.sort(xueqi_list, (v1, v2) -> {
                // Every stored name must begin with a four-digit year and have at least 13
                // characters, or parseInt or substring throws. For example, years 2019 against
                // 2018 return -1, so 2019 sorts first. Within the same year, the character at
                // index 12 decides the term; names equal on both checks compare as 0.
                if (Integer.parseInt(v1.substring(0, 4)) > Integer.parseInt(v2.substring(0, 4))) {
                    return -1;
                } else if (Integer.parseInt(v1.substring(0, 4)) < Integer.parseInt(v2.substring(0, 4))) {
                    return 1;
                } else {
                    if (v1.substring(12, 13).equals("一") && v2.substring(12, 13).equals("二")) {
                        return 1;
                    } else if (v1.substring(12, 13).equals("二") && v2.substring(12, 13).equals("一")) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
            // With an empty list, xueqi_id and the title stay unset, but the loader is started
            // either way.
            if (!xueqi_list.isEmpty()) {
                xueqi_id = sharedPreferences.getString(xueqi_list.get(0), null);
                titleXueqi.setText(xueqi_list.get(0));
            }
            getSupportLoaderManager().initLoader(ID_ONE_SCORE_LOADER, null, this);
        }




    }

    /**
     * Swaps the list and the progress bar with fades lasting the platform's short animation time.
     * Visibility is set at once and again when each fade ends, so the final state holds after the
     * animation.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void showProgress(final boolean show) {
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
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle loaderArgs) {
        Uri scoreUri = ClassScheduleContract.ScoreEntry.CONTENT_URI;
        switch (loaderId) {
            case ID_SCORE_LOADER:
                /* URI for all rows of the score table */
                return new CursorLoader(this,
                        scoreUri,
                        null,
                        null,
                        null,
                        null);
            case ID_ONE_SCORE_LOADER:
                return new CursorLoader(this,
                        scoreUri,
                        null,
                        "xueqi="+xueqi_id,
                        null,
                        null);
            default:
                throw new RuntimeException("Loader Not Implemented: " + loaderId);
        }
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        scoreRecyclerAdapter = new ScoreRecyclerAdapter(this, data);
        recyclerView.setAdapter(scoreRecyclerAdapter);

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_score, menu);
        return true;
    }
}
