/*
 * Stand-in for the AdMob banner SDK's AdView, which no registry here serves: an empty view that
 * holds the banner's place, shows no ads and calls no network.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	/** The stand-in loads nothing. */
	public void loadAd(AdRequest request) {
	}
}
