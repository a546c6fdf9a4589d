package com.melnorio.yunxiaozhi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Tells the home tab when a Wi-Fi or mobile network becomes available, so it refreshes the news.
 */
public class MyNetworkReceiver extends BroadcastReceiver {
    NetworkChange networkChange;

    public MyNetworkReceiver(NetworkChange networkChange) {
        this.networkChange = networkChange;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();//获取当前网络信息
        if (networkInfo == null || !networkInfo.isAvailable()) {
            Log.e("MyNetworkReceiver", "无网络连接");
        } else {
            int netType = networkInfo.getType();//获取网络类型
            if (netType == ConnectivityManager.TYPE_WIFI || netType == ConnectivityManager.TYPE_MOBILE) {//判断是否为WiFi或移动网络连接
                networkChange.isWork();
                Log.d("MyNetworkReceiver", "syncNews");
            }
        }
    }

    public interface NetworkChange {
        void isWork();
    }
}
