/*
 * Stand-in for the ad SDK's download part: what a DownloadTask message carries.
 */
package com.jallerix.lm.morethreads.services;

public class DownLoadBlock {

	public final long finished;

	DownLoadBlock(long finished) {
		this.finished = finished;
	}
}
