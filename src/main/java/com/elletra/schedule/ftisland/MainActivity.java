/*
 * Hosts the app's three tabs inside a TabActivity: it first starts SplashActivity on top, then
 * sets the main layout, and only when CheckWiFiMobile.test() returns true does it load an ad
 * banner, style the title text and add the tabs. Each tab wraps an activity (ScheduleActivity,
 * StartActivity, AppInfoActivity) as its content, with an indicator view that getTabIndicator
 * builds from a string resource. Back presses open DialogAppExit instead of closing the activity.
 */
package com.elletra.schedule.ftisland;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.elletra.schedule.ftisland.appInfo.AppInfoActivity;
import com.elletra.schedule.ftisland.schedule.ScheduleActivity;
import com.elletra.schedule.ftisland.video.StartActivity;

public class MainActivity extends TabActivity {

	private long backKeyPressedTime = 0;
	boolean backKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// startActivity only queues the launch, so the layout below is still set here and the
		// splash appears above this activity.
		Intent i = new Intent(MainActivity.this, SplashActivity.class);
		startActivity(i);
		setContentView(R.layout.activity_main);

		CheckWiFiMobile testnet = new CheckWiFiMobile(this);
		// When test() returns false none of the block runs: there is no ad request, the title
		// keeps its layout styling and the tab host gets no tabs.
		if (testnet.test()) {

			// adMobに必要
			AdView adView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

			TextView actionBarTitle = (TextView) findViewById(R.id.app_title);
			actionBarTitle.setTextColor(Color.parseColor("#FFF5EE"));
			actionBarTitle.setGravity(Gravity.CENTER);
			actionBarTitle.setTypeface(Typeface.SERIF, Typeface.ITALIC);
			actionBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			actionBarTitle.setShadowLayer(1f, 2f, 2f,
					Color.parseColor("#fffec1"));

			// Tabの設定
			TabHost tabHost = getTabHost();
			// Tabs appear in the order they are added, so the schedule tab is the one shown first;
			// the tags only need to be distinct.
			setNewTab1(this, tabHost, "tab1", R.string.title_section1);
			setNewTab2(this, tabHost, "tab2", R.string.title_section2);
			setNewTab3(this, tabHost, "tab3", R.string.title_section3);
		}
	}

	// tab1
	private void setNewTab1(Context context, TabHost tabHost, String tag,
			int title) {
		// 新しいTabSpecを作る(その前にIntentも作っておきます)
		Intent intent = new Intent().setClass(this, ScheduleActivity.class);
		TabSpec selectTabSpec = tabHost.newTabSpec(tag);
		// tabのテキスト、画像を設定します。(タブに表示されるやつです)
		selectTabSpec.setIndicator(getTabIndicator(tabHost.getContext(), title));
		// Tabを押した時の遷移先を指定します
		selectTabSpec.setContent(intent);
		// Tabを貼付けます
		tabHost.addTab(selectTabSpec);
	}

	// tab2
	private void setNewTab2(Context context, TabHost tabHost, String tag,
			int title) {
		// 新しいTabSpecを作る(その前にIntentも作っておきます)
		Intent intent = new Intent().setClass(this, StartActivity.class);
		TabSpec selectTabSpec = tabHost.newTabSpec(tag);
		// tabのテキスト、画像を設定します。(タブに表示されるやつです)
		selectTabSpec.setIndicator(getTabIndicator(tabHost.getContext(), title));
		// Tabを押した時の遷移先を指定します
		selectTabSpec.setContent(intent);
		// Tabを貼付けます
		tabHost.addTab(selectTabSpec);
	}

	// tab3
	private void setNewTab3(Context context, TabHost tabHost, String tag,
			int title) {
		// 新しいTabSpecを作る(その前にIntentも作っておきます)
		Intent intent = new Intent().setClass(this, AppInfoActivity.class);
		TabSpec selectTabSpec = tabHost.newTabSpec(tag);
		// tabのテキスト、画像を設定します。(タブに表示されるやつです)
		selectTabSpec.setIndicator(getTabIndicator(tabHost.getContext(), title));
		// Tabを押した時の遷移先を指定します
		selectTabSpec.setContent(intent);
		// Tabを貼付けます
		tabHost.addTab(selectTabSpec);
	}

	private View getTabIndicator(Context context, int title) {
		LayoutInflater inflater = LayoutInflater.from(context);

		// Inflated without a parent; the tab host attaches the returned view itself when the spec
		// is added.
		View view = inflater.inflate(R.layout.tab_layout, null);

		TextView tv = (TextView) view.findViewById(R.id.textView);
		tv.setText(title);
		// Passing the current typeface keeps its family and only adds bold.
		tv.setTypeface(tv.getTypeface(), Typeface.BOLD);

		return view;
	}

	/**
	 * There is no super call, so Back never finishes this activity directly; what happens next is
	 * left to the dialog.
	 */
	@Override
	public void onBackPressed() {
		// 終了確認ダイアログ
		new DialogAppExit(this, this).show();

	}

}
