/*
 * Lists news items of one of two categories from the local content provider in a vertical list,
 * and opens a tapped item in an in-app web view. The intent extra under TAG_TYPE picks the
 * category. "news" starts the loader for type 1, any other non-null value starts the loader for
 * type 2, and a missing extra starts no loader, so the list stays empty. The loader's cursor goes
 * to NewsAdapter, which calls onClick with the item's URL and type, and the type then picks the
 * web view's title.
 */
package com.melnorio.yunxiaozhi.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.melnorio.yunxiaozhi.BaseActivity;
import com.melnorio.yunxiaozhi.R;
import com.melnorio.yunxiaozhi.adapter.NewsAdapter;
import com.melnorio.yunxiaozhi.data.ClassScheduleContract;
import com.melnorio.yunxiaozhi.utilities.CommonUtils;
import com.melnorio.yunxiaozhi.webview.ToolsWebView;

public class AllNewActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        NewsAdapter.NewsAdapterOnClickHandler {

    Toolbar mToolbar;
    RecyclerView recyclerView;
    NewsAdapter newsAdapter;
    /**
     * Loader ids tell the two category queries apart inside the shared LoaderManager callbacks;
     * they only need to differ from each other within this activity.
     */
    private static final int ID_ALL_NEW_LOADER = 201;
    private static final int ID_ALL_SCHOOL_NEW_LOADER = 202;
    /**
     * Values of the news table's type column. They are joined straight into the loader selection,
     * so TYPE_NEW gives the selection "type=1".
     */
    private static final String TYPE_NEW = "1";
    private static final String TYPE_SCHOOL_NEW = "2";
    public static final  String TAG_TYPE = "new_type";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_new);
        mToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(mToolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(false);
        }
        CommonUtils.StatusBarLightMode(this);

        recyclerView =  findViewById(R.id.all_new);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The activity is passed both as context and as the click handler that receives the item's
        // URL and type.
        newsAdapter = new NewsAdapter(this,this,20);
        recyclerView.setAdapter(newsAdapter);
        Intent intent = getIntent();
        if (intent.getStringExtra(TAG_TYPE)!=null){
            // Only the exact value "news" selects the first category; any other non-null value
            // selects school news.
            if (intent.getStringExtra(TAG_TYPE).equals("news")){
                getSupportLoaderManager().initLoader(ID_ALL_NEW_LOADER, null, this);
                mToolbar.setTitle(getString(R.string.all_new_info));
            }else {
                getSupportLoaderManager().initLoader(ID_ALL_SCHOOL_NEW_LOADER,null,this);
                mToolbar.setTitle(getString(R.string.all_school_new_info));
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri;
        switch (id){
            case ID_ALL_NEW_LOADER:
                uri = ClassScheduleContract.NewEntry.CONTENT_URI;
                // Both loaders query the same URI and differ only in the selection string. No
                // projection or sort order is given, so columns and order are whatever the
                // provider returns.
                return new CursorLoader(this,
                        uri,
                        null,
                        "type=" + TYPE_NEW,
                        null,
                        null);

            case ID_ALL_SCHOOL_NEW_LOADER:
                uri = ClassScheduleContract.NewEntry.CONTENT_URI;
                return new CursorLoader(this,
                        uri,
                        null,
                        "type=" + TYPE_SCHOOL_NEW,
                        null,
                        null);

            default:
                throw new RuntimeException("Loader Not Implemented: " + id);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The cursor is positioned at its first row before the swap. Both loader ids hand their
        // cursor to the same adapter.
        data.moveToFirst();
        switch (loader.getId()){
            case ID_ALL_NEW_LOADER:
                newsAdapter.swapCursor(data);
                break;
            case ID_ALL_SCHOOL_NEW_LOADER:
                newsAdapter.swapCursor(data);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clearing the adapter's cursor on reset keeps it from reading a cursor the loader is
        // about to release.
        newsAdapter.swapCursor(null);
    }


    @Override
    public void onClick(String URL, String type) {
        Intent intent_Web = new Intent(this, ToolsWebView.class);
        // The title follows the item's type: "1" gives the college-news title, and any other value
        // gives the school-news title.
        if(type.equals(TYPE_NEW)){
            intent_Web.putExtra("tools_title","学院动态");
        }else {
            intent_Web.putExtra("tools_title","学校动态");
        }
        // The URL string is parsed as is and sent as the intent data for the web view.
        intent_Web.setData(Uri.parse(URL));
        startActivity(intent_Web);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu selection is consumed by returning true; only the home/up button acts, and it
        // closes the screen.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return true;
    }
}
