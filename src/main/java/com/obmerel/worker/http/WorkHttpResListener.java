package com.obmerel.worker.http;

/**
 * 请求结果监听
 * 
 */
public abstract class WorkHttpResListener extends BaseHttpResListener {

}
