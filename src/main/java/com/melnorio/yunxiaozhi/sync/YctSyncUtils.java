/*
 * Handles SetYCTActivity's card features: looking up a card number, loading the bound accounts,
 * and binding or unbinding a card. Each method runs its NetworkUtils call in an AsyncTask and
 * turns the returned string code into a toast on the UI thread. When binding or unbinding
 * succeeds, the method calls initializeAccount. That method refetches the accounts and restarts
 * the activity's two loaders, so the activity's loader callbacks run again.
 */
package com.melnorio.yunxiaozhi.sync;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.melnorio.yunxiaozhi.activity.SetYCTActivity;
import com.melnorio.yunxiaozhi.data.ClassScheduleContract;
import com.melnorio.yunxiaozhi.utilities.NetworkUtils;

public class YctSyncUtils {
    /**
     * Ids of the two loaders that initializeAccount restarts, with the activity as their
     * callbacks.
     */
    private static final int ID_YCT_ACCOUNT =78;
    private static final int ID_YCT_LOADER = 79;
    /**
     * Card number of the latest lookup, read by the background task.
     */
    private static String NUM;


    /**
     * Hides the content and shows the loading dialog before the lookup. onPostExecute restores
     * both whatever the result.
     */
    public static synchronized void initialize(final String student_num,
                                               final SetYCTActivity yctActivity) {
        NUM = student_num;
        yctActivity.mContentView.setVisibility(View.INVISIBLE);
        yctActivity.loadDialog.show();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // A lookup that throws is reported as getYCTResponse reports a failed one.
                String code = "1002";
                try {
                    ContentResolver contentResolver = yctActivity.getContentResolver();
                    // Passes true here, while AddAccount's pre-check passes false.
                    code = NetworkUtils.getYCTResponse(NUM, contentResolver,true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return code;
            }

            @Override
            protected void onPostExecute(String code) {
                yctActivity.mContentView.setVisibility(View.VISIBLE);
                yctActivity.loadDialog.dismiss();
                // Only 1001 counts as success. The 1002 default from a thrown lookup, and every
                // other code, report a wrong card number.
                switch (code) {
                    default:
                        Toast.makeText(yctActivity, "卡号有误", Toast.LENGTH_SHORT).show();
                        break;
                    case "1001":
                        Toast.makeText(yctActivity, "查询成功", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }.execute();
    }

    /**
     * Whether or not the fetch throws, this ends by hiding progress, showing the content,
     * restarting both loaders and re-enabling the add button.
     */
    public static synchronized void initializeAccount(final String user_id,
                                               final SetYCTActivity yctActivity) {
        new AsyncTask<Void, Void, Cursor>() {
            @Override
            protected Cursor doInBackground(Void... voids) {
                try {
                    ContentResolver contentResolver = yctActivity.getContentResolver();
                    NetworkUtils.getYctAccount(user_id, contentResolver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Cursor cursor) {
                yctActivity.showProgress(false);
                yctActivity.mContentView.setVisibility(View.VISIBLE);
                yctActivity.getSupportLoaderManager().restartLoader(ID_YCT_ACCOUNT,null,yctActivity);
                yctActivity.getSupportLoaderManager().restartLoader(ID_YCT_LOADER,null,yctActivity);
                yctActivity.addYctButton.setClickable(true);
            }
        }.execute();
    }

    /**
     * Checks the card first and binds only when that check returns 1001. Any other check result
     * becomes the local code 1000.
     */
    public static synchronized void AddAccount(final String user_id,final String num,final String remark
            ,final SetYCTActivity yctActivity) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String code = NetworkUtils.getYCTResponse(num,yctActivity.getContentResolver(),false);
                switch (code) {
                    case "1001":
                        return NetworkUtils.addYctAccount(user_id, num,remark);
                }
                return "1000";
            }

            @Override
            protected void onPostExecute(String code) {
                yctActivity.loadDialog.cancel();
                // All codes here except 1000 come from addYctAccount. A failed card check returns
                // 1000, which hits default and reports a wrong card number; 1003 means bound and
                // triggers a refresh.
                switch (code) {
                    default:
                        Toast.makeText(yctActivity, "卡号有误", Toast.LENGTH_SHORT).show();
                        break;
                    case "1001":
                        Toast.makeText(yctActivity, "非法操作", Toast.LENGTH_SHORT).show();
                        break;
                    case "1002":
                        Toast.makeText(yctActivity, "该账号已被绑定", Toast.LENGTH_SHORT).show();
                        break;
                    case "1003":
                        Toast.makeText(yctActivity, "绑定成功", Toast.LENGTH_SHORT).show();
                        // Reloads the account list so the new binding shows.
                        initializeAccount(user_id,yctActivity);//刷新
                        break;
                    case "1004":
                        Toast.makeText(yctActivity, "绑定失败", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }.execute();
    }
    /**
     * Shows the loading dialog only if it is not already up, then asks the server to unbind num.
     */
    public static synchronized void deleteAccount(final String num,final String user_id,final SetYCTActivity yctActivity) {
        if (!yctActivity.loadDialog.isShowing()) {
            yctActivity.loadDialog.show();
        }
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String code = NetworkUtils.deleteYCTResponse(num);
                switch (code) {
                    // 1002 means the unbind succeeded, so the card's rows are removed from both
                    // the account table and the card table.
                    case "1002":
                        ContentResolver contentResolver = yctActivity.getContentResolver();
                        Uri uri = ClassScheduleContract.YctAccountEntry.CONTENT_URI;
                        Uri uri1 = ClassScheduleContract.YCTEntry.CONTENT_YCT_URI;
                        contentResolver.delete(uri,"account=?",new String[]{num});
                        contentResolver.delete(uri1,"num=?",new String[]{num});

                        // Reads the card table back and logs the first column of its first
                        // remaining row. It changes no data.
                        Cursor cursor = contentResolver.query(uri1,null,null,null,null);
                        if (cursor.moveToFirst()) {
                            Log.e("deleteAccount",cursor.getString(0));
                        }
                        cursor.close();
                        break;
                }
                return code;
            }

            @Override
            protected void onPostExecute(String code) {
                yctActivity.loadDialog.dismiss();
                switch (code) {
                    // 1001 is grouped with default and reported as a wrong card number.
                    case "1001":
                    default:
                        Toast.makeText(yctActivity, "卡号有误", Toast.LENGTH_SHORT).show();
                        break;
                    case "1002":
                        Toast.makeText(yctActivity, "删除成功", Toast.LENGTH_SHORT).show();
                        // Refreshes so the removed account drops out of the lists.
                        initializeAccount(user_id,yctActivity);
                        break;
                    case "1003":
                        Toast.makeText(yctActivity, "删除失败", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }.execute();
    }
}
