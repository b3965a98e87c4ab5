/*
 * Logs crashes for the whole process: init installs the single instance as the default
 * uncaught-exception handler and keeps the handler it replaces, so each crash can be passed on.
 */
package com.obmerel.worker.base;

import android.content.Context;
import android.util.Log;

import com.obmerel.worker.utils.ILog;

/** Logs an uncaught exception, then hands it on to the handler installed before. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping when this handler is already installed stops a second init from storing it as
		// its own predecessor, which would make it call itself.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ILog.e("CrashHandler", thread.getName() + ": " + Log.getStackTraceString(ex));
		// With no earlier handler, the crash is only logged.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
