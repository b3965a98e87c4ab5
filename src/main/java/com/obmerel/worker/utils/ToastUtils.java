/*
 * Shows white-text toasts with a custom frame near the bottom of the screen, and keeps the most
 * recent one in a static field so cancel can close it. init must store an application context
 * before show(int) is used. showToast instead takes its context from the caller. Toasts are not
 * shown while BaseActivity reports that the app is in the background.
 */
package com.obmerel.worker.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.Toast;

import com.obmerel.worker.R;
import com.obmerel.worker.base.BaseActivity;

/**
 * 统一管理的Toast。
 */
public class ToastUtils {
	/**
	 * Application context, so it can be held statically without pinning an activity; null until
	 * init runs.
	 */
	private static Context context;

	private static Toast toast;

	private ToastUtils() {
		throw new UnsupportedOperationException("u can't instantiate me...");
	}

	public static void init(Context context) {
		ToastUtils.context = context
				.getApplicationContext();
	}

	public static void show(int resId) {
		// Dereferences the stored context, so calling this before init throws.
		showToast(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	/**
	 * Every call builds a new Toast and overwrites the static field, so only the latest toast can
	 * be cancelled; earlier ones run out their duration.
	 */
	public static void showToast(Context context, String massage, int length) {

		// 创建spanableString对象
		SpannableString spannableString = new SpannableString(massage);

		// 创建前景颜色对象
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.WHITE);

		// 设置颜色
		spannableString.setSpan(colorSpan, 0, spannableString.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		toast = Toast.makeText(context, spannableString, length);
		// The text and duration are set again on the made toast, applying the coloured span and
		// length explicitly.
		toast.setText(spannableString);
		toast.setDuration(length);
		// getView() is non-null only for toasts built by makeText on older platforms; on newer
		// versions it returns null and the toast keeps the system's frame.
		if (toast.getView() != null)
			toast.getView().setBackgroundResource(R.drawable.toast_frame_style);

		// Fixed at 200 pixels above the bottom edge, centred horizontally.
		toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 200);
		// A suppressed toast is still stored, so cancel afterwards clears it without error.
		if (!BaseActivity.mIsBackground) {

			toast.show();
		}

	}

	/**
	 * Clears the field after cancelling, so repeated calls do nothing.
	 */
	public static void cancel() {

		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}

}
