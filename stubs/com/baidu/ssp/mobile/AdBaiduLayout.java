/*
 * Stand-in for the ad service's banner view: a plain placeholder that shows "Ad" and loads
 * nothing from the network.
 */
package com.baidu.ssp.mobile;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdBaiduLayout extends TextView {
	public AdBaiduLayout(Context context, String adId) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.LTGRAY);
	}
}
