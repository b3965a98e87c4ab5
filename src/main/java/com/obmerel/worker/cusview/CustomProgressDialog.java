/*
 * Wraps a non-cancelable Dialog that shows one line of text and an image spinning with a loaded
 * rotation animation. show sets the text and restarts the spin only while the dialog is hidden,
 * dismiss stops the spin before closing, and setProgress rewrites the text from the public
 * mProgress field.
 */
package com.obmerel.worker.cusview;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerel.worker.R;
import com.obmerel.worker.base.BaseActivity;

public class CustomProgressDialog {
	private TextView mTextView;
	private ImageView mProgressIcon;
	private Animation mRotate;
	public Dialog mBuilder;
	/**
	 * Percentage read by setProgress; callers assign it first and then call setProgress to refresh
	 * the label, e.g. 42 gives a label ending in "42%".
	 */
	public int mProgress;

	public CustomProgressDialog(BaseActivity context) {
		mBuilder = new Dialog(context, R.style.loading_dialog);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_progress, null);
		mBuilder.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// 禁止点击外部关闭对话框
		mBuilder.setCanceledOnTouchOutside(false);
		mTextView = (TextView) view.findViewById(R.id.dialog_progress_txt);
		mProgressIcon = (ImageView) view.findViewById(R.id.dialog_progress_image);
		mRotate = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		// 处理返回键
		mBuilder.setCancelable(false);
	}

	public void setProgress() {
		mTextView.setText("下载进度：" + mProgress + "%");
	}

	public void show(String text) {
		if (!mBuilder.isShowing()) {
			mTextView.setText(text);
			// Clearing before starting makes the rotation begin again from its first frame on each
			// show.
			mProgressIcon.clearAnimation();
			mProgressIcon.startAnimation(mRotate);
			mBuilder.show();
		}
	}

	public void dismiss() {
		if (mBuilder.isShowing()) {
			mProgressIcon.clearAnimation();
			mBuilder.dismiss();
		}
	}
}
