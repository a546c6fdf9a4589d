/*
 * An about screen that shows a toolbar with an Up arrow and puts a CheckUpdateFragment into its
 * container.
 */
package com.melnorio.yunxiaozhi.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.melnorio.yunxiaozhi.BaseActivity;
import com.melnorio.yunxiaozhi.R;
import com.melnorio.yunxiaozhi.fragment.CheckUpdateFragment;

/**
 * About screen: the app version and the update check of CheckUpdateFragment under a toolbar.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar mToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Runs only on a fresh start: after recreation the fragment manager restores the fragment,
        // so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.about_container, CheckUpdateFragment.newInstance(1)).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this activity, returning to the screen below it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Every item is reported as handled, including ones other than Up.
        return true;
    }
}
