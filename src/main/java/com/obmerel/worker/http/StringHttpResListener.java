package com.obmerel.worker.http;

/**
 * 请求结果监听
 * 
 */
public abstract class StringHttpResListener extends BaseHttpResListener {
	/**
	 * 请求成功时返回的消息
	 * @param statusCode
	 * @param content
	 */
	public abstract void onSuccess(int statusCode, String content);

	/**
	 * 发送成功消息
	 * @param statusCode
	 * @param content
	 */
	public void sendSuccessMessage(int statusCode, String content) {
		// Array layout is status then body, matching the two-element check in ResponderHandler.
		sendMessage(obtainMessage(BaseHttpClient.SUCCESS_MESSAGE, new Object[] {
				statusCode, content }));
	}

}
