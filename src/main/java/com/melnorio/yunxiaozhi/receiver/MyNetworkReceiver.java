package com.melnorio.yunxiaozhi.receiver;

/**
 * Tells the home tab when a Wi-Fi or mobile network becomes available, so it refreshes the news.
 * The connectivity check is LoginAndRegisterNetWorkReceiver's; losing the network asks for nothing.
 */
public class MyNetworkReceiver extends LoginAndRegisterNetWorkReceiver {

    public MyNetworkReceiver(NetworkChange networkChange) {
        super(new LoginAndRegisterNetWorkReceiver.NetworkChange() {
            @Override
            public void isWork() {
                networkChange.isWork();
            }

            @Override
            public void notWork() {
            }
        });
    }

    public interface NetworkChange {
        void isWork();
    }
}
