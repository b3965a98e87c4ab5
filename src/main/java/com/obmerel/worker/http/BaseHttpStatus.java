/*
 * Status codes passed to listeners: 200 matches HTTP OK, 600 to 602 and 900 lie above standard
 * HTTP codes, and doGet and doPost report caught exceptions as 900.
 */
package com.obmerel.worker.http;

/**
 * 网络状态码
 * 
 */
public class BaseHttpStatus {
	public static final int SUCCESS_CODE = 200;// 请求成功
	public static final int CONNECT_FAILURE_CODE = 600;// 请求失败
	public static final int CONNECT_TIMEOUT_CODE = 601;// 连接超时
	public static final int RESPONSE_TIMEOUT_CODE = 602;// 响应超时
	public static final int UNTREATED_CODE = 900;// 未处理异常
}
