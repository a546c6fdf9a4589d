/*
 * Groups independent helpers: a phone-number check against three carrier prefix patterns, a dark
 * status-bar icon setter, a table-existence probe on the schedule database, a dotted version
 * comparison and a lookup of the app's own version name. The icon setter tries the MIUI reflection
 * route, then the Flyme one, then the standard Android flag, and stops at the first that reports
 * success.
 */
package com.melnorio.yunxiaozhi.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.melnorio.yunxiaozhi.data.ClassScheduleDbHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

    /**
     * 判断是否为手机
     * @param phoneNum
     * @return
     */
    public static boolean isTelphoneNember(String phoneNum) {
        boolean rex = false;
        while (true) {
            // 移动
            String cmccNum = "^((13[4-9])|(147)|(15[0-2,7-9])|(17[8])|(18[2-4,7-8]))\\d{8}|(170[5])\\d{7}$";
            // 联通
            String cmccNum2 = "^((13[0-2])|(145)|(15[5-6])|(17[156])|(18[5,6]))\\d{8}|(170[4,7-9])\\d{7}$";
            // 电信
            String ctcNum = "^((133)|(149)|(153)|(17[3,7])|(18[0,1,9]))\\d{8}|(170[0-2])\\d{7}$";
            Pattern cmcc = Pattern.compile(cmccNum);
            Pattern cmcc2 = Pattern.compile(cmccNum2);
            Pattern ctc = Pattern.compile(ctcNum);

            Matcher m1 = cmcc.matcher(phoneNum);
            Matcher m2 = cmcc2.matcher(phoneNum);
            Matcher m3 = ctc.matcher(phoneNum);

            // matches() requires the whole string to fit one alternative: a three-digit prefix
            // plus eight digits, or a 170x prefix plus seven, which is eleven characters either
            // way; e.g. an eleven-digit string starting 138 passes the first pattern.
            rex = m1.matches() || m3.matches() || m2.matches();
            break;
        }
        return rex;
    }

    /**
     * Common  function for set the status bar icon colors.
     *
     * @param activity
     *
     * @return
     */
    public static int StatusBarLightMode(Activity activity) {
        // Returns 1 when the MIUI route succeeds, 2 for Flyme, otherwise 3; 3 is returned even
        // below API 23, where no flag is changed.
        int result = 1;
        if (MIUISetStatusBarLightMode(activity.getWindow(), true)) {
            result = 1;
        } else if (FlymeSetStatusBarLightMode(activity.getWindow(), true)) {
            result = 2;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Window window = activity.getWindow();
                // Translucent flags are cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added
                // because the light-status-bar flag only takes effect when the window draws its
                // own bar background.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            result=3;

        }
        return result;
    }

    // set the status bar icon color for Flyme OS.  Flyme是一个基于Android的手机操作系统。
    public static boolean FlymeSetStatusBarLightMode(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                // The static field supplies the bit and the instance field on the window's
                // LayoutParams holds the flags; where either field is absent the lookup throws and
                // the method returns false.
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The edited flags take effect only once the LayoutParams are handed back to the
                // window.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }


    // set the status bar icon color for MIUI.
    public static boolean MIUISetStatusBarLightMode(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                // Loading this class fails on systems that lack it, and the catch below turns that
                // into a false result.
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                // setExtraFlags takes a value and a mask: passing the flag as both sets it, while
                // passing 0 with the flag as mask clears only that bit.
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (dark) {
                    extraFlagField.invoke(window,darkModeFlag, darkModeFlag);//状态栏黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result = true;
            }catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * 判断表是否已经建立成功
     * @param context the Context
     * @param table_name 表名
     * @return 是存真
     */
    public static boolean tabIsExist(Context context, String table_name) {
        ClassScheduleDbHelper dbHelper = new ClassScheduleDbHelper(context);
        boolean result = false;
        if (table_name == null) {
            return false;
        }
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            // sqlite_master lists every schema object, so counting table rows with the trimmed
            // name yields 1 when the table exists and 0 otherwise.
            String sql = "select count(*) as c from sqlite_master where type ='table' and name = ? ";
            cursor = db.rawQuery(sql, new String[]{table_name.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
            cursor.close();
            dbHelper.close();

        }catch (Exception e){
            return result;
        }
        return result;
    }

    /**
     *	@description 比较两个版本号的大小
     *	@param version1
     *	@param version2
     *	@return version1 > version2 返回正数，version1 < version2返回负数,version1 == version2返回0
     * 	@throws Exception
     */
    public static int compareVersion(String version1, String version2) throws Exception{
        if(version1 ==null || version2 ==null){
            throw new Exception("compareVersion error:illegal params.");
        }
        String[] versionArr1 = version1.split("\\.");
        String[] versionArr2 = version2.split("\\.");
        int index = 0;
        int minLen = Math.min(versionArr1.length, versionArr2.length);
        int diff = 0;
        // Segments are compared first by length, then by text, so numeric segments order correctly
        // without parsing: "1.10" vs "1.9" gives 2 - 1 = 1 at the second segment. The returned
        // magnitude is a length or character difference, not just 1 or -1.
        while(index < minLen
                && (diff = versionArr1[index].length()-versionArr2[index].length()) ==0
                && (diff =versionArr1[index].compareTo(versionArr2[index])) ==0){
            ++index;
        }
        // When every shared segment matches, the version with more segments is larger: "1.2" vs
        // "1.2.0" gives 2 - 3 = -1.
        diff = (diff !=0) ? diff :(versionArr1.length-versionArr2.length);
        return diff;
    }

    /**
     * 获取应用的版本号
     *	@param context 应用的上下文
     *	@return 当前应用的版本
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // Reads the versionName of this app's own package; a null or empty name, or a failed
            // lookup (logged under tag VersionInfo), yields an empty string.
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            if (versionName ==null || versionName.length() <= 0) {
                return "";
            }
        }catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }
}
