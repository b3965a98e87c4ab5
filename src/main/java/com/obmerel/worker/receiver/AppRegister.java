/*
 * Broadcast receiver whose only action is to log each received intent's string form through ILog
 * at error level.
 */
package com.obmerel.worker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obmerel.worker.utils.ILog;

public class AppRegister extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		ILog.e("AppRegister", intent.toString());
	}
}
