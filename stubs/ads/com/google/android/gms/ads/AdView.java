/*
 * Stand-in for the ad SDK's banner view, which is not served. It shows no ad: it only lets the
 * layout inflate it and AppMain call loadAd.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		// No ad service here: nothing is fetched or shown
	}
}
