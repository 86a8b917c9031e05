package com.ad;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池（图片加载等）
 */
public class ThreadPool {
	private static ThreadPool instance;
	private ExecutorService executor;

	private ThreadPool() {
		executor = Executors.newFixedThreadPool(3);
	}

	public static synchronized ThreadPool getInstance() {
		if (instance == null) {
			instance = new ThreadPool();
		}
		return instance;
	}

	public void addTask(Runnable task) {
		executor.execute(task);
	}
}
