/*
 * A singleton that owns one BaseHttpClient and forwards get and post to it, so every caller shares
 * that client's executor and HttpContext.
 */
package com.obmerel.worker.http;

import com.obmerel.worker.utils.ILog;

/**
 * 网络请求接口入口
 * 
 */
public class HttpUtil {
	
	/**
	 * Created when the class initialises, so the BaseHttpClient constructor and its executor
	 * lookup run on first use of HttpUtil.
	 */
	private static  HttpUtil mHttpUtil = new HttpUtil();

	private BaseHttpClient mClient = null;

	private HttpUtil() {
		mClient = new BaseHttpClient();
	}

	public static HttpUtil getInstance() {
		ILog.d("HttpUtil", "getInstance");
		return mHttpUtil;
	}

	public void get(String url, HttpResParams params,
			BaseHttpResListener listener) {
		ILog.d("HttpUtil", "get");
		if (mClient != null) {
			mClient.get(url, params, listener);
		}
	}

	public void post(String url, HttpResParams params,
			BaseHttpResListener listener) {
		ILog.d("HttpUtil", "post");
		if (mClient != null) {
			mClient.post(url, params, listener);
		}
	}
}
