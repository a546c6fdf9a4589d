/*
 * Checks the active network on each connectivity broadcast and reports the result to an optional
 * NetworkChange listener. It calls notWork when there is no network or the network is unavailable,
 * and isWork when the network is available and is Wi-Fi or mobile. The listener is passed to the
 * second constructor; the no-argument constructor leaves it null, so only logging happens.
 */
package com.melnorio.yunxiaozhi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class LoginAndRegisterNetWorkReceiver extends BroadcastReceiver {
    NetworkChange networkChange = null;

    public LoginAndRegisterNetWorkReceiver() {
    }

    public LoginAndRegisterNetWorkReceiver(NetworkChange networkChange) {
        this.networkChange = networkChange;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo=connectivityManager.getActiveNetworkInfo();//获取当前网络信息
        if(networkInfo==null||!networkInfo.isAvailable()){
            if (networkChange != null){
                networkChange.notWork();
                Log.d("LoginAndRegisterNet","notWork");
            }
            Log.e("LoginAndRegisterNet","无网络连接");
        }else{
            int netType=networkInfo.getType();//获取网络类型
            // An available network of any other type triggers neither callback.
            if(netType==ConnectivityManager.TYPE_WIFI||netType==ConnectivityManager.TYPE_MOBILE){//判断是否为WiFi或移动网络连接
                if (networkChange != null){
                    networkChange.isWork();
                    Log.d("LoginAndRegisterNet","syncNews");
                }
            }
        }
    }
    /**
     * The owner implements these callbacks to react as connectivity comes and goes.
     */
    public  interface NetworkChange {
        void isWork();
        void notWork();
    }

}
