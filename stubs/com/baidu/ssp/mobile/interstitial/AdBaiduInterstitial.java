/*
 * Stand-in for the ad service's interstitial: ready once loadAd is called, and showAd opens a
 * plain placeholder dialog. Nothing is fetched from the network.
 */
package com.baidu.ssp.mobile.interstitial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class AdBaiduInterstitial {
	private boolean ready = false;

	public AdBaiduInterstitial(Context context, String adId) {
	}

	public void loadAd() {
		ready = true;
	}

	public boolean isReady() {
		return ready;
	}

	public void showAd(Activity activity) {
		new AlertDialog.Builder(activity).setMessage("Ad").setPositiveButton(android.R.string.ok, null).show();
	}
}
