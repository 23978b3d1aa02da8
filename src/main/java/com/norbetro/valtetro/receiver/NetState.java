/*
 * Classifies connectivity broadcasts and reports them to one optional listener. No active network
 * only sets the flags; with an active network and flag at 1, the listener gets connect4G for a
 * mobile network and connectWIFI for any other type.
 */
package com.norbetro.valtetro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络监测广播
 */
public class NetState extends BroadcastReceiver {
    /**
     * Nothing in this class sets it back to 0, so after one unavailable or failover network, every
     * later broadcast with an active network reaches the listener.
     */
    public int flag = 0;
    private int flag1 = 0;

    /**
     * May stay null; each call site checks it first.
     */
    private INetState mListener;

    public void setmListener(INetState mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo == null) {
            flag = 1;
            flag1 = 1;
        } else {
            if (!activeNetInfo.isAvailable() || activeNetInfo.isFailover()) {
                flag = 1;
                flag1 = 2;
            }
            if (flag == 1) { //网络断开

                if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {   //移动网络
                    if (mListener != null) {
                        mListener.connect4G();
                    }
                } else {  //其他网络
                    if (mListener != null) {
                        mListener.connectWIFI();
                    }
                }
            }
        }
    }

    public interface INetState {
        /**
         * 连接4g网络
         */
        void connect4G();
        /**连接WIFI
         */
        void connectWIFI();
    }
}
