/*
 * Stand-in for the ad SDK's ad kinds (the SDK is not served by any registry; ads are not rebuilt).
 */
package com.jallerix.lm.download;

public enum ADType {
	FULL_SCREEN
}
