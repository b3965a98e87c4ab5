// Billing stand-in for the Alipay SDK's PayTask (also used for the WeChat way): no payment is
// made; every payment answers unpaid (resultStatus 6001), unless a test has called
// answerPaidOnce(), which makes the next payment alone answer paid (resultStatus 9000).
// Nothing in the app calls answerPaidOnce().
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static boolean sPaidOnce = false;

	/** For tests only: the next pay() answers paid, once. */
	public static synchronized void answerPaidOnce() {
		sPaidOnce = true;
	}

	public PayTask(Activity activity) {
	}

	/** Blocking, as the SDK's is; returns the SDK's result string. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		synchronized (PayTask.class) {
			if (sPaidOnce) {
				sPaidOnce = false;
				return "resultStatus={9000};memo={};result={" + orderInfo + "}";
			}
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
