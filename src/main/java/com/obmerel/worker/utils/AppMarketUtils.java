/*
 * Sends the user to a store listing through a market: URI. When no app can handle that intent, it
 * shows a toast instead.
 */
package com.obmerel.worker.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppMarketUtils {

	/** Opens the store page of the customer app. */
	public static void gotoUserMarket(Context context) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obmerel.user"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			Utils.showToast("未找到应用市场");
		}
	}
}
