/*
 * Stand-in for the Google Mobile Ads SDK's AdView, which no registry here serves: a view that a
 * layout can inflate, and whose loadAd shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * No size or unit ID check here, where the SDK's loadAd throws IllegalStateException without
	 * them.
	 */
	public void loadAd(AdRequest request) {
	}

}
