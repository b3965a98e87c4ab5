package com.obmerel.worker.http;

import android.graphics.Bitmap;

/**
 * 请求结果监听
 * 
 */
public abstract class ImageHttpResListener extends BaseHttpResListener {
	/**
	 * 请求成功时返回的消息
	 * @param content
	 */
	public abstract void onSuccess(int statusCode, String content);

	/**
	 * 图片请求成功
	 * @param statusCode
	 * @param bmp
	 * @param url
	 */
	public abstract void onSuccessImage(int statusCode, Bitmap bmp, String url);

	/**
	 * 发送成功消息
	 * @param statusCode
	 * @param bmp
	 * @param url
	 */
	public void sendSuccessMessage(int statusCode, Bitmap bmp, String url) {
		// Array layout is status, bitmap, url; ResponderHandler reads indexes 0 to 2, and the
		// bitmap may be null if decoding failed.
		sendMessage(obtainMessage(BaseHttpClient.SUCCESS_MESSAGE, new Object[] {
				statusCode, bmp, url }));
	}

}
