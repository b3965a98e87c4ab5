/*
 * Lazily builds one shared pool of eight daemon threads with counter-numbered names, and returns
 * that same executor to every caller.
 */
package com.obmerel.worker.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadFactoryUtil {

	private static ExecutorService mExecutorService;

	/**
	 * synchronized stops two first callers from each creating a pool.
	 */
	public static synchronized ExecutorService getExecutorService() {
		if (mExecutorService == null) {
			final AtomicInteger count = new AtomicInteger();
			mExecutorService = Executors.newFixedThreadPool(8, new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "worker-pool-" + count.incrementAndGet());
					// Daemon threads do not keep the process's JVM alive.
					t.setDaemon(true);
					return t;
				}
			});
		}
		return mExecutorService;
	}
}
