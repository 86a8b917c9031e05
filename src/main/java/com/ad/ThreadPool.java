package com.ad;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 后台任务线程池（图片加载等）
 */
public class ThreadPool {
	private static ThreadPool instance;
	private ExecutorService executor;

	private ThreadPool() {
		executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "ThreadPool");
				t.setDaemon(true);
				return t;
			}
		});
	}

	public static synchronized ThreadPool getInstance() {
		if (instance == null) {
			instance = new ThreadPool();
		}
		return instance;
	}

	public void addTask(final Runnable task) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
	}
}
