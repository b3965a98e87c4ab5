/*
 * Base for request callbacks. Its send methods wrap each event in a Message for the Handler that
 * BaseHttpClient sets, and that Handler then calls onStart, onFailure, onFinish or a subclass's
 * success method on its own thread.
 */
package com.obmerel.worker.http;

import android.os.Handler;
import android.os.Message;

import com.obmerel.worker.utils.ILog;

/**
 * 基础网络请求返回监听实现
 * 
 */
public abstract class BaseHttpResListener {
	/**
	 * Set by BaseHttpClient.get or post before any send method runs.
	 */
	private Handler mHandler;

	/**
	 * 当请求被发送时被调用
	 */
	public abstract void onStart();

	/**
	 * 当请求处理结束时被调用，无论成功还是失败
	 */
	public abstract void onFinish();

	/**
	 * 当请求失败时执行
	 * 
	 * @param statusCode
	 * @param content
	 * @param error
	 */
	public abstract void onFailure(int statusCode, String content,
			Throwable error);

	/**
	 * 开始请求时发送一个空消息
	 */
	public void sendStartMessage() {
		ILog.d("BaseHttpResListener","sendStartMessage");
		sendMessage(obtainMessage(BaseHttpClient.START_MESSAGE, null));
	}

	/**
	 * 完成请求时发送一个空消息
	 */
	public void sendFinishMessage() {
		sendMessage(obtainMessage(BaseHttpClient.FINISH_MESSAGE, null));
	}

	/**
	 * 当连接出错时调用，发送错误信息
	 * 
	 * @param statusCode
	 * @param content
	 * @param error
	 */
	public void sendFailureMessage(int statusCode, String content,
			Throwable error) {
		// The three values are boxed into an Object[] in the order ResponderHandler reads them:
		// status, content, error.
		sendMessage(obtainMessage(BaseHttpClient.FAILURE_MESSAGE,
				new Object[] { statusCode, content, error }));
	}

	public void sendMessage(Message message) {
		if (message != null) {
			message.sendToTarget();
		}
	}

	/**
	 * When no handler has been set, builds a plain Message with the same what and obj instead of
	 * one from the handler.
	 */
	protected Message obtainMessage(int responseMessage, Object response) {
		Message msg = null;
		if (mHandler != null) {
			msg = mHandler.obtainMessage(responseMessage, response);
		} else {
			msg = Message.obtain();
			if (msg != null) {
				msg.what = responseMessage;
				msg.obj = response;
			}
		}
		return msg;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public void setHandler(Handler mHandler) {
		ILog.d("BaseHttpResListener","setHandler");
		this.mHandler = mHandler;
	}

}
