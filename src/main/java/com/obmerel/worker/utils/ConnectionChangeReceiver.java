/*
 * Broadcast receiver that asks the ConnectivityManager for the mobile and Wi-Fi network states on
 * each delivered broadcast, and shows a toast saying whether either one is connected.
 */
package com.obmerel.worker.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * @ClassName: ConnectionChangeReceiver
 * @Description: 接收网路变化的广播
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
	private ConnectivityManager connectivityManager;

	public ConnectionChangeReceiver(Context context) {
		ILog.d("ConnectionChangeReceiver", "ConnectionChangeReceiver");
		// The manager is looked up once from the constructor's context, so onReceive ignores its
		// own context argument and reuses it.
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public void onReceive(Context context, Intent intent) {
		ILog.d("ConnectionChangeReceiver", "onReceive");
		// Only these two network types are checked, so a connection of any other type still leads
		// to the "unavailable" toast.
		NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// 设备可能没有移动网络或 WiFi 模块，此时对应的信息为 null
		if ((mobNetInfo == null || !mobNetInfo.isConnected())
				&& (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
			Utils.showToast("接收到广播，网络不可用");
		} else {
			Utils.showToast("接收到广播，网络可用");
		}
	}
}
