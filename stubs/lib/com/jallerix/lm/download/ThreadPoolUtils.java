/*
 * Stand-in for the ad SDK's thread pool: runs tasks on threads that NamedThreadFactory makes.
 */
package com.jallerix.lm.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class ThreadPoolUtils {

	private final ExecutorService pool = Executors.newCachedThreadPool(new NamedThreadFactory());

	void execute(Runnable task) {
		pool.execute(task);
	}
}
