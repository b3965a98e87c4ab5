/*
 * Contract for a socket service: connect, close, heartbeat, send a Protocol request with an
 * OrderBean, and register Handlers.
 */
package com.obmerel.worker.socktest;

import android.os.Handler;

import com.obmerel.worker.bean.OrderBean;

public interface IService {
   public void addHandler(Handler handler);
   public void requestData(Protocol protocol,OrderBean requestOrder);
   public void closeSocket();
   public void heartbeat();
   public void connectSock();
   public void toCheck();
}
