/*
 * Stand-in for the ad SDK's ad callback, as LanchActivity implements it.
 */
package com.jallerix.lm.download;

import android.view.View;

public interface IAdSuccessBack {

	void onError(String typeId);

	void OnSuccess(String typeId);

	void OnLoadAd(View view);

	void onClick(String typeId);
}
