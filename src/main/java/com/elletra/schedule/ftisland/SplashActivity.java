/*
 * Builds its only view in code, a centred TextView with the app name, and posts a delayed finish
 * to the main looper.
 */
package com.elletra.schedule.ftisland;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Splash screen opened over the tabs at start. It shows the app's name and closes itself after
 * about two seconds, uncovering the tabs built underneath.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView appName = new TextView(this);
		appName.setText(R.string.app_name);
		appName.setGravity(Gravity.CENTER);
		setContentView(appName);

		// The finish runs 2000 ms after onCreate; nothing removes the callback, so it still runs
		// if the activity has already closed.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 2000);
	}

}
