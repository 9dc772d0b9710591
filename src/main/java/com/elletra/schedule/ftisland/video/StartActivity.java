/*
 * Shows the video_start layout and nothing more; Back goes through DialogAppExit, so leaving the
 * tab asks first.
 */
package com.elletra.schedule.ftisland.video;

import android.app.Activity;
import android.os.Bundle;

import com.elletra.schedule.ftisland.DialogAppExit;
import com.elletra.schedule.ftisland.R;

/**
 * The video tab: shows its tab's title.
 */
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_start);
	}

	@Override
	public void onBackPressed() {
		// 終了確認ダイアログ
		new DialogAppExit(this, this).show();
	}

}
