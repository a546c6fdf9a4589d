/*
 * Deletes the update APK named after the running version from the app's external cache directory
 * whenever any broadcast arrives, and does nothing when that file is absent.
 */
package com.melnorio.yunxiaozhi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melnorio.yunxiaozhi.utilities.CommonUtils;

import java.io.File;

public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent i)
     {
         i.getAction();
         // Only a file whose name carries the installed version name matches.
         File apkFile = new File(context.getExternalCacheDir(),
                 "yunxiaozhi-" + CommonUtils.getAppVersionName(context) + ".apk");
         if (apkFile.exists()) {
             apkFile.delete();
         }
    }
}
