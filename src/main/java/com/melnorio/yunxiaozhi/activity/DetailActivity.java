/*
 * Shows the details of one course, read from the content URI carried in the starting Intent's
 * data. onCreate checks the URI, sets up the toolbar and starts a single cursor loader. The loader
 * queries that URI, and onLoadFinished copies columns of the first row into the data-bound views
 * by column index. The up arrow finishes the screen.
 */
package com.melnorio.yunxiaozhi.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.melnorio.yunxiaozhi.BaseActivity;
import com.melnorio.yunxiaozhi.R;
import com.melnorio.yunxiaozhi.databinding.ActivityDetailBinding;
import com.melnorio.yunxiaozhi.utilities.CommonUtils;

public class DetailActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor> {

    Toolbar mToolbar;
    private static final String TAG = DetailActivity.class.getSimpleName();
    /**
     * Identifies this screen's only loader. onCreateLoader checks the id against it, so any other
     * id throws.
     */
    private static final int ID_DETAIL_LOADER = 353;

    /**
     * Set in onCreate before the loader starts, because onCreateLoader passes it straight to the
     * CursorLoader.
     */
    private Uri mUri;

    private ActivityDetailBinding mDetailBinding;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDetailBinding = DataBindingUtil.setContentView(this, R.layout.activity_detail);
        Log.d(TAG, "DetailActivity create");
        CommonUtils.StatusBarLightMode(this);
        Intent intentThatStartedThisActivity = getIntent();
        mUri = intentThatStartedThisActivity.getData();
        // Throwing here stops the screen before the loader could run a query with a null URI.
        if (mUri == null) {
            throw new NullPointerException("URI for DetailActivity cannot be null");
        }

        mToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        mToolbar.setTitle(getString(R.string.class_information));


        // initLoader reuses an existing loader with this id if there is one, for example after
        // rotation; otherwise it calls onCreateLoader. Either way, results arrive in
        // onLoadFinished.
        getSupportLoaderManager().initLoader(ID_DETAIL_LOADER, null, this);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case ID_DETAIL_LOADER:
                // The projection, selection, selection arguments and sort order are all null, so
                // every column comes back in the provider's own order. The fixed indices read in
                // onLoadFinished depend on that order.
                return new CursorLoader(
                        this,
                        mUri,
                        null,
                        null,
                        null,
                        null
                );
            default:
                throw new RuntimeException("Loader Not Implemented: " + id);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        boolean cursorHasValidData = false;
        // moveToFirst returns false for an empty cursor, so an empty result leaves the views
        // unchanged. Only the first row is ever read.
        if (data != null && data.moveToFirst()) {
            /* We have valid data, continue on to bind the data to the UI */
            cursorHasValidData = true;
        }

        if (!cursorHasValidData) {
            /* No data to display, simply return and do nothing */
            return;
        }
        Log.d(TAG, data.getString(1));
        mDetailBinding.courseName.setText(data.getString(2));
        mDetailBinding.courseAddress.setText(data.getString(13));

        // Column 9 holds comma-separated week values, and each gets a week suffix. For example,
        // "1,3,5" becomes "1周 3周 5周 ", with a trailing space.
        String week[] = data.getString(9).split(",");

        StringBuilder weeks = new StringBuilder();

        for (String x : week) {
            weeks.append(x).append("周").append(" ");
        }
        mDetailBinding.courseWeek.setText(weeks);

        String whichDay;

        // Column 10 is a day number from 1 to 7, mapped to a day label followed by column 11 and
        // "节". For example, 3 with "1-2" gives "周三 1-2节". Any other number shows "未知".
        switch (data.getInt(10)) {
            case 1:
                whichDay = "周一 " + data.getString(11) + "节";
                break;
            case 2:
                whichDay = "周二 " + data.getString(11) + "节";
                break;
            case 3:
                whichDay = "周三 " + data.getString(11) + "节";
                break;
            case 4:
                whichDay = "周四 " + data.getString(11) + "节";
                break;
            case 5:
                whichDay = "周五 " + data.getString(11) + "节";
                break;
            case 6:
                whichDay = "周六 " + data.getString(11) + "节";
                break;
            case 7:
                whichDay = "周七 " + data.getString(11) + "节";
                break;
            default:
                whichDay = "未知";

        }

        mDetailBinding.courseSection.setText(whichDay);
        mDetailBinding.courseTeacher.setText(data.getString(8));
        mDetailBinding.courseCredit.setText(data.getString(3));
        mDetailBinding.courseCategory.setText(data.getString(5));
        mDetailBinding.courseMethod.setText(data.getString(6));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home case falls through after finish(), so every menu item, handled or not, returns
        // true.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
            default:
                return true;
        }
    }
}
