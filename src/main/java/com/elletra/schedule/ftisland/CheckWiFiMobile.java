/*
 * Holds the given Context and asks its ConnectivityManager for the active network on every test()
 * call, so the result reflects the moment of the call.
 */
package com.elletra.schedule.ftisland;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network check: test() is true when the device has a connected network, Wi-Fi or mobile.
 */
public class CheckWiFiMobile {

	private Context mContext;

	public CheckWiFiMobile(Context context) {
		mContext = context;
	}

	public boolean test() {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A missing active network, as when offline, gives false.
		return info != null && info.isAvailable() && info.isConnected();
	}

}
