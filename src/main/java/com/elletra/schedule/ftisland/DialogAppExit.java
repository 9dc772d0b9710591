/*
 * Builds a new yes/no AlertDialog on each show(); the context hosts the dialog and the activity is
 * the one the yes button finishes, so callers pass themselves twice.
 */
package com.elletra.schedule.ftisland;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks whether to exit the app. Yes finishes the given activity (a tab's activity finishing
 * closes its TabActivity too); no only closes the dialog.
 */
public class DialogAppExit {

	private Context mContext;
	private Activity mActivity;

	public DialogAppExit(Context context, Activity activity) {
		mContext = context;
		mActivity = activity;
	}

	public void show() {
		// The null listener on no still dismisses the dialog, as AlertDialog buttons do, and
		// leaves the activity running.
		new AlertDialog.Builder(mContext)
				.setMessage(R.string.exit_message)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mActivity.finish();
							}
						}).setNegativeButton(R.string.no, null).show();
	}

}
