/*
 * Holds one shared ThreadPoolUtils, created when this class is first loaded.
 */
package com.jallerix.lm.download;

class ThreadPoolUtilsHolder {

	static ThreadPoolUtils threadPoolUtils = new ThreadPoolUtils();

	private ThreadPoolUtilsHolder() {

	}
}
