/*
 * Shows a query result for a YCT card and the list of card numbers saved under the user account
 * stored in "MyPre". Two CursorLoaders read content URIs: one fills the bound result fields and
 * the other feeds the account adapter. Tapping an adapter item passes its card number to
 * YctSyncUtils.initialize, a long press asks before deleting that number, and the add button opens
 * a dialog that sends a new number and remark to YctSyncUtils.AddAccount. Before the loaders
 * start, the yct_account table is created if it is missing and the account list is initialized.
 * showProgress swaps the result views for a spinner.
 */
package com.melnorio.yunxiaozhi.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melnorio.yunxiaozhi.BaseActivity;
import com.melnorio.yunxiaozhi.R;
import com.melnorio.yunxiaozhi.adapter.YctAccountAdapter;
import com.melnorio.yunxiaozhi.data.ClassScheduleContract;
import com.melnorio.yunxiaozhi.data.ClassScheduleDbHelper;
import com.melnorio.yunxiaozhi.databinding.ActivitySetYctBinding;
import com.melnorio.yunxiaozhi.sync.YctSyncUtils;
import com.melnorio.yunxiaozhi.utilities.CommonUtils;
import com.melnorio.yunxiaozhi.utilities.OnRecyclerItemClickListener;
import com.melnorio.yunxiaozhi.utilities.PixelUtild;

public class SetYCTActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    int width;
    int height;
    Toolbar mToolbar;

    ConstraintLayout allView;

    private RecyclerView accountList;

    public ConstraintLayout mContentView;

    public ConstraintLayout mQueryContentView;

    ProgressBar mProgressView;

    YctAccountAdapter.YctAdapterOnClickHandler yctAdapterOnClickHandler;
    /**
     * Loader ids; onCreateLoader and onLoadFinished branch on them, so they must differ.
     */
    private static final int ID_YCT_ACCOUNT=78;
    private static final int ID_YCT_LOADER=79;
    ActivitySetYctBinding activitySetYctBinding;

    private static final String YCT_NUM = "yct_num";
    SharedPreferences sharedPreferences;
    String account;
    /**
     * Preference key under which the user account string is read; an empty string is used when it
     * is absent.
     */
    private static final String ACCOUNT_TEXT="UserAccount";
    private YctAccountAdapter yctAccountAdapter;
    private NestedScrollView nestedScrollView;
    public Button addYctButton;

    public MaterialDialog loadDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activitySetYctBinding = DataBindingUtil.setContentView(this, R.layout.activity_set_yct);
        allView = findViewById(R.id.all_view);
        CommonUtils.StatusBarLightMode(this);
        mToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(mToolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        sharedPreferences = getSharedPreferences("MyPre", Context.MODE_PRIVATE);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
        mContentView=findViewById(R.id.result_content);
        accountList=findViewById(R.id.content_yct_list);

        // Passed to the adapter, which supplies the card number of the chosen account.
        yctAdapterOnClickHandler=yctNum->YctSyncUtils.initialize(yctNum,SetYCTActivity.this);
        account=sharedPreferences.getString(ACCOUNT_TEXT,"");
        yctAccountAdapter=new YctAccountAdapter(this,yctAdapterOnClickHandler);
        nestedScrollView= findViewById(R.id.yct_scroll);
        ViewGroup.LayoutParams layoutParams = nestedScrollView.getLayoutParams();
        // Sizes the scroll area to the screen height minus 380, converted through
        // PixelUtild.px2dip and dip2px, leaving room for the views above it.
        layoutParams.height = PixelUtild.dip2px(SetYCTActivity.this, PixelUtild.px2dip(SetYCTActivity.this, height) - 380);
        nestedScrollView.setLayoutParams(layoutParams);

        LinearLayoutManager layoutManager=new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        accountList.setLayoutManager(layoutManager);
        accountList.setAdapter(yctAccountAdapter);
        accountList.addOnItemTouchListener(new OnRecyclerItemClickListener(accountList) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder) {

            }
            @Override
            public void onItemLOngClick(RecyclerView.ViewHolder holder) {

                AlertDialog.Builder builder = new AlertDialog.Builder(SetYCTActivity.this);
                builder.setTitle("提示");
                builder.setMessage(R.string.is_delete);
                builder.setNegativeButton("取消", (dialog, which) -> {
                });
                builder.setPositiveButton("确定", (dialog, which) -> {
                    // The cast holds because this list's adapter is a YctAccountAdapter. The
                    // number to delete is read from the row's displayed text, not from the cursor.
                    YctAccountAdapter.YctAccountHolder yctAccountHolder=(YctAccountAdapter.YctAccountHolder)holder;
                    String delYct_num=yctAccountHolder.yctNum.getText().toString();
                    YctSyncUtils.deleteAccount(delYct_num,account,SetYCTActivity.this);
                });
                builder.show();
            }
        });

        mQueryContentView=findViewById(R.id.query_content);
        mToolbar.setTitle(getString(R.string.yct_information));
        addYctButton=findViewById(R.id.addYctButton);
        mProgressView=findViewById(R.id.query_progress);
        // An indeterminate wait dialog kept in a public field; this class only shows it before
        // adding an account.
        loadDialog = new MaterialDialog.Builder(SetYCTActivity.this)
                .content(R.string.please_wait)
                .progress(true, 0)
                .progressIndeterminateStyle(false)
                .contentColor(ContextCompat.getColor(SetYCTActivity.this, R.color.colorTextPrimary))
                .backgroundColor(ContextCompat.getColor(SetYCTActivity.this, R.color.colorPrimary))
                .build();
        addYctButton.setOnClickListener(view->{
            View v = LayoutInflater.from(SetYCTActivity.this).inflate(R.layout.dialoh_add_yct, null);
            EditText et_yct_num=v.findViewById(R.id.et_getting_yct_num);
            EditText et_yct_remark=v.findViewById(R.id.et_getting_remark);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("添加羊城通号码");
            builder.setView(v);
            builder.setNegativeButton("取消", (dialog, which) -> {});
            builder.setPositiveButton("确定", (dialog, which) -> {
                // Only empty input is rejected; any non-empty text is sent as a card number.
                if (et_yct_num.getText().length() <= 0) {
                    Toast.makeText(this, "卡号有误", Toast.LENGTH_SHORT).show();
                } else {
                    loadDialog.show();
                    YctSyncUtils.AddAccount(account,et_yct_num.getText().toString(),et_yct_remark.getText().toString(),this);
                }
            });

            builder.show();
        });
        ClassScheduleDbHelper helper=new ClassScheduleDbHelper(this);
        // Creates the account table directly through the helper if it is missing, so the account
        // loader has a table to query. The database is closed right after.
        if (!CommonUtils.tabIsExist(this, "yct_account")) {
            SQLiteDatabase db=helper.getWritableDatabase();
            String createStatement="CREATE TABLE yct_account (_id INTEGER PRIMARY KEY, account VARCHAR(50), remark VARCHAR(50));";
            db.execSQL(createStatement);
            db.close();
        }
        // Runs with an empty account string when none is saved.
        YctSyncUtils.initializeAccount(account,this);
        // initLoader reuses existing loaders with these ids across configuration changes instead
        // of starting new queries.
        getSupportLoaderManager().initLoader(ID_YCT_LOADER,null,this);
        getSupportLoaderManager().initLoader(ID_YCT_ACCOUNT,null,this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }
    /**
     * Both content views are hidden together while the spinner shows, and the reverse when it
     * stops. Each view gets its visibility set at once, then fades alpha to 0 or 1, and gets the
     * same visibility set again when its animation ends.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void showProgress(final boolean show) {
        // Fade the result views out and the progress spinner in, or the reverse.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mContentView.setVisibility(show ? View.GONE : View.VISIBLE);
            mContentView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mContentView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            mQueryContentView.setVisibility(show ? View.GONE : View.VISIBLE);
            mQueryContentView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mQueryContentView.setVisibility(show ? View.GONE : View.VISIBLE);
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

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        Uri yctQueryUri;
        switch (i) {
            case ID_YCT_LOADER:
                yctQueryUri =ClassScheduleContract.YCTEntry.CONTENT_YCT_URI;
                return new CursorLoader(this,
                        yctQueryUri,
                        null,
                        null,
                        null,
                        null);
            case ID_YCT_ACCOUNT:
                yctQueryUri =ClassScheduleContract.YctAccountEntry.CONTENT_URI;
                return new CursorLoader(this,
                        yctQueryUri,
                        null,
                        null,
                        null,
                        null);
            default:
                throw new RuntimeException("Loader Not Implemented: " + i);
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {

        switch (loader.getId()) {
            case ID_YCT_LOADER:
                Log.e("YctonLoad",cursor.getCount()+"");
                // Only the first row is shown. Columns are read by position: 0 is the card number,
                // 1 the balance with 元 appended, 2 the time and 3 the amount. An empty cursor
                // clears all four fields.
                if (cursor.getCount() != 0) {
                    cursor.moveToFirst();
                    activitySetYctBinding.yctResultNum.setText(cursor.getString(0));
                    activitySetYctBinding.yctResultMoney.setText(cursor.getString(1)+"元");
                    activitySetYctBinding.yctResultAmount.setText(cursor.getString(3));
                    activitySetYctBinding.yctResultTime.setText(cursor.getString(2));

                } else {
                    activitySetYctBinding.yctResultNum.setText("");
                    activitySetYctBinding.yctResultMoney.setText("");
                    activitySetYctBinding.yctResultAmount.setText("");
                    activitySetYctBinding.yctResultTime.setText("");
                }
                break;
            case ID_YCT_ACCOUNT:
                // Hands the new cursor to the list adapter; execution then falls into the empty
                // default case, which does nothing.
                yctAccountAdapter.swapCursor(cursor);
            default:

        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }
}
