/*
 * Inflates app_info and formats the version string resource with the versionName that the
 * PackageManager reports for its own package; Back opens the exit dialog for this activity rather
 * than leaving at once.
 */
package com.elletra.schedule.ftisland.appInfo;

import android.app.Activity;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.widget.TextView;

import com.elletra.schedule.ftisland.DialogAppExit;
import com.elletra.schedule.ftisland.R;

/**
 * The app info tab: the app's name and the manifest's versionName.
 */
public class AppInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_info);

		// If the lookup throws, the version view keeps the text the layout gives it and only a
		// stack trace is printed.
		try {
			String versionName = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.version)).setText(getString(
					R.string.version, versionName));
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// 終了確認ダイアログ
		new DialogAppExit(this, this).show();
	}

}
