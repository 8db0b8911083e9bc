package com.pridelio.agentchat.tools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundExecutor {

	/**
	 * A cached pool reuses idle threads and creates a new thread whenever none is free, with no
	 * upper bound.
	 */
	private final static ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * Submits the specified runnable to a shared cached thread pool
	 *
	 * @param runnable
	 *            the runnable to execute in the background
	 */
	public static void execute(Runnable runnable) {
		executor.execute(runnable);
	}
}
