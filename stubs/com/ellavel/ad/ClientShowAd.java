/*
 * Stand-in for the ad service's client, which is not rebuilt: the fixed ad slot gets a plain
 * placeholder view so that the list's ad row code runs; pop-up and outer ads show nothing and a
 * tap on an ad opens nothing.
 */
package com.ellavel.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class ClientShowAd {

	public void showAdFIXED(Context context, int type, AdAdapter adAdapter, String keyorid) {
		TextView ad = new TextView(context);
		ad.setText("广告");
		ad.setGravity(Gravity.CENTER);
		ad.setPadding(0, 24, 0, 24);
		ad.setBackgroundColor(Color.rgb(255, 236, 179));
		ad.setTextColor(Color.DKGRAY);
		adAdapter.setAdview(ad);
	}

	public void showAdPOP_UP(Activity activity, int type, String keyorid) {
	}

	public void showAdFIXED_Out(Activity activity, int type, String keyorid) {
	}

	public static void dealClick(Context context, String other) {
	}
}
