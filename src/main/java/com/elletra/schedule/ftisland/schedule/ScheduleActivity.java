/*
 * Shows one month of schedule entries, scraped from a web page, in a ListView. onCreate binds
 * ScheduleAdapter to the shared mListData list and loads the current month, and the previous and
 * next arrows shift mm and reload. setCalendar builds the month label and page URL, clears the
 * list and, when CheckWiFiMobile.test() passes, calls process, which downloads and parses the page
 * with Jericho on a background thread. The parsed rows, the adapter refresh, the re-enabling of
 * the arrows and the dismissal of the progress dialog are all posted back to the main thread, so
 * mListData is only ever changed there.
 */
package com.elletra.schedule.ftisland.schedule;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elletra.schedule.ftisland.CheckWiFiMobile;
import com.elletra.schedule.ftisland.DialogAppExit;
import com.elletra.schedule.ftisland.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;

public class ScheduleActivity extends Activity {

	/**
	 * Default page address; setting the system property schedule.url replaces it when setCalendar
	 * builds each request.
	 */
	private static String URL_PRIMARY = "https://fncent.com/?m=bbs&bid=schedule&mod=list&r=FTISLAND&";

	// ListView対応
	private ListView scheduleList;
	private ScheduleAdapter scheduleAdapter = null;
	/**
	 * ScheduleAdapter reads this list directly, so every change here is followed by
	 * notifyDataSetChanged.
	 */
	ArrayList<ListData> mListData = new ArrayList<ListData>();

	private String url;
	private Source source;
	private URL pageUrl;

	private long backKeyPressedTime = 0;
	boolean backKey;

	private ProgressDialog progressDialog;

	/**
	 * Kept in java.util.Date form, as year minus 1900 and month from 0; the arrows only change mm,
	 * which may run past 0 to 11 because setCalendar lets Date roll it into the year.
	 */
	int yyyy, mm;

	@Override
	protected void onStop() {
		super.onStop();
		// The dialog is only created once a fetch starts, so it can still be null here.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	// 行のビュー保持
	public class ViewHolder {
		public TextView mYear;
		public TextView mDate;
		public TextView mType;
		public TextView mTime;
		public TextView mContent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_main);

		scheduleList = (ListView) findViewById(R.id.listView);
		scheduleAdapter = new ScheduleAdapter(this);
		scheduleList.setAdapter(scheduleAdapter);

		Date date = new Date();
		// For example, a date in March 2024 gives yyyy 124 and mm 2.
		yyyy = date.getYear();
		mm = date.getMonth();
		setCalendar(yyyy, mm);

		((ImageView) findViewById(R.id.pre))
				.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						int action = event.getAction();
						switch (action) {
						case MotionEvent.ACTION_DOWN:
							break;
						// Both arrows stay disabled until the fetch has ended, so repeated
						// taps cannot start overlapping fetches.
						case MotionEvent.ACTION_UP:
							((ImageView) findViewById(R.id.pre))
									.setEnabled(false);
							((ImageView) findViewById(R.id.next))
									.setEnabled(false);
							((ImageView) findViewById(R.id.pre))
									.setClickable(false);
							((ImageView) findViewById(R.id.next))
									.setClickable(false);

							// Only mm moves; from January (mm 0) this gives -1, which setCalendar
							// turns into December of the year before.
							mm = mm - 1;
							setCalendar(yyyy, mm);

							break;
						}

						return false;
					}
				});
		((ImageView) findViewById(R.id.next))
				.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						int action = event.getAction();
						switch (action) {
						case MotionEvent.ACTION_DOWN:
							break;
						case MotionEvent.ACTION_UP:
							((ImageView) findViewById(R.id.pre))
									.setEnabled(false);
							((ImageView) findViewById(R.id.next))
									.setEnabled(false);
							((ImageView) findViewById(R.id.pre))
									.setClickable(false);
							((ImageView) findViewById(R.id.next))
									.setClickable(false);

							// Past December mm becomes 12, which setCalendar reads as January of
							// the following year.
							mm = mm + 1;
							setCalendar(yyyy, mm);
							break;
						}

						return false;
					}
				});

	}

	private void setCalendar(int yyyy, int mm) {
		Date date = new Date();
		// The day is set to 15 before the month, so changing to a shorter month cannot overflow:
		// on the 31st, moving to month 1 would otherwise roll over into March.
		date.setDate(15);
		date.setYear(yyyy);
		date.setMonth(mm);

		// Date has already normalized the month here, so yyyy 124 with mm -1 gives year 2023 and
		// month 12.
		int year = date.getYear() + 1900;
		int month = date.getMonth() + 1;

		String syyyy = Integer.toString(year);
		String smm = Integer.toString(month);

		// Pads one-digit months, so 3 becomes 03 both in the label and in the query.
		if (smm.length() == 1) {
			smm = "0" + smm;
		}

		((TextView) findViewById(R.id.now_month)).setText(syyyy + ". " + smm);

		// Only the year and month parameters change between requests; the property is read again
		// on each call.
		url = System.getProperty("schedule.url", URL_PRIMARY) + "&year=" + syyyy + "&month=" + smm;

		CheckWiFiMobile testnet = new CheckWiFiMobile(this);
		if (testnet.test()) {
			try {
				// リスト初期化
				mListData.clear();
				// The list is emptied before the fetch starts, so the previous month's rows are
				// not shown while the new page loads.
				scheduleAdapter.notifyDataSetChanged();

				// データ取得
				process();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Offline nothing is fetched: the last month's rows go, and the arrows work again.
			mListData.clear();
			scheduleAdapter.notifyDataSetChanged();
			((ImageView) findViewById(R.id.pre)).setEnabled(true);
			((ImageView) findViewById(R.id.next)).setEnabled(true);
			((ImageView) findViewById(R.id.pre)).setClickable(true);
			((ImageView) findViewById(R.id.next)).setClickable(true);
		}

	}

	// Httpから取得 not main-thread
	private void process() throws IOException {
		// 時間がかかる作業をバックグラウンドで実行する
		Thread task = new Thread() {
			@Override
			public void run() {

				// UIスレッドのLooperでハンドラを定義する。
				Handler hand2 = new Handler(Looper.getMainLooper());
				// This runnable and the one posted after parsing both go to the main looper with
				// no delay, so they run in order and progressDialog is already set when the second
				// dismisses it.
				hand2.postDelayed(new Runnable() {
					@Override
					public void run() {
						progressDialog = ProgressDialog
								.show(ScheduleActivity.this,
										"",
										getText(R.string.get_schedule));
					}
				}, 0);
				// A failed fetch must not leave the previous month's page in place.
				source = null;
				// Rows are gathered here and handed to the list on the main thread.
				final ArrayList<ListData> rows = new ArrayList<ListData>();
				try {
					// Installs the default-trust socket factory for all HttpsURLConnection use in
					// the process before the page is opened.
					useDefaultSsl();
					pageUrl = new URL(url);
					InputStream inputStream = pageUrl.openStream();
					// The page is decoded as UTF-8 whatever the server declares.
					Reader reader = new InputStreamReader(inputStream, "utf-8");
					source = new Source(reader);
					// Parses the whole document once, so the many getAllElements searches below
					// work on a finished parse.
					source.fullSequentialParse();

				} catch (Exception e) {
					// 処理なし
				}

				String noMessage = (String) getText(R.string.no_schedule);

				// ulが取れない時の対策
				if (source != null
						&& source.getAllElements("ul").size() != 0) {

					// Only the first ul of the page is read; everything else is ignored.
					Element article = source.getAllElements("ul").get(0);

					// When there is no li, or the first li has no class, the month has no
					// entries and a single no-data row is added.
					if (article.getAllElements("li").isEmpty()
							|| article.getAllElements("li").get(0)
									.getAttributeValue("class") == null) {
						// 何もないとき
						rows.add(new ListData("", "", "", "", noMessage));

					} else {

						// The loop stops at the smaller of the li and p counts, so with 5 li and 4
						// p only four days are read.
						for (int i = 0; i < article.getAllElements("li")
								.size() && i < article.getAllElements("p").size(); i++) {// col

							// The i-th p element holds the date heading for the i-th li; an li
							// without one is skipped.
							Element date1 = article.getAllElements("p").get(i);
							String dayText = date1.getContent().toString().trim();

							Element schedArticle = article.getAllElements("li")
									.get(i);

							// Each tr of the day is one entry, paired with the j-th span of the
							// same li as its type; a missing span or second td throws, and the
							// catch below drops the entry.
							for (int j = 0; j < schedArticle
									.getAllElements("tr").size(); j++) {

								try {
									String time1 = "", sched1 = "", year = "", date = "", type = "", timestr = "", contentstr = "";

									Element typeSpan = schedArticle
											.getAllElements("span").get(j);// 種類を選択

									Element entryRow = schedArticle
											.getAllElements("tr").get(j);
									Element textCell = entryRow
											.getAllElements("td").get(1);

									// An empty cell leaves time and content empty, but the entry
									// is still added.
									if (textCell.length() > 0) {
										time1 = textCell.getContent()
												.toString().trim();

										contentstr = time1;
										// For example "[19:00] Concert" gives val 6, time "19:00"
										// and content "Concert"; substring(val + 2) assumes one
										// character after the bracket, so text ending in ] throws
										// and the entry is dropped.
										int val = time1
												.indexOf("]");
										// "[時間] 内容" の形式の場合
										if (val > -1) {
											timestr = time1
													.substring(1, val);
											contentstr = time1
													.substring(val + 2);
										}

										// Because of this order, "&amp;lt;" ends up as "<", but
										// "&amp;quot;" stays "&quot;".
										contentstr = contentstr.replaceAll(
												"&quot;", "\"")
												.replaceAll("&amp;", "&")
												.replaceAll("&apos;", "'")
												.replaceAll("&lt;", "<")
												.replaceAll("&gt;", ">")
												.replaceAll("&#39;", "'")
												.replaceAll("&#183;", "·");

									}

									// Assumes a four-character year and then one separator: a
									// heading such as 2024.03.15 gives year 2024 and date 03.15,
									// and a heading under four characters throws and drops the
									// entry.
									year = dayText.substring(0, 4);
									date = dayText.substring(5);// 年を削除
									// The span text is kept raw, without entity replacement, and
									// the adapter renders it as HTML.
									type = typeSpan.getContent()
											.toString();// TV・LIVEなど
									time1 = timestr.trim();
									sched1 = contentstr.trim();

									rows.add(new ListData(year, date,
											type, time1, sched1));

								} catch (Exception e) {
									// Only this entry is lost; the loop goes on with the next row.
									e.printStackTrace();
								}

							}

						}
					}

				} else {
					// 何もないとき
					rows.add(new ListData("", "", "", "", noMessage));
				}

				// The rows, the adapter refresh, the arrows and the dialog dismissal go back to the
				// main thread, because the list and views may only be touched there.
				Handler hand1 = new Handler(Looper.getMainLooper());
				hand1.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {

							// Appends rather than replaces; setCalendar emptied the list before
							// this fetch began.
							mListData.addAll(rows);
							scheduleAdapter.notifyDataSetChanged();
							// The arrows work again even when no row is drawn.
							((ImageView) findViewById(R.id.pre)).setEnabled(true);
							((ImageView) findViewById(R.id.next)).setEnabled(true);
							((ImageView) findViewById(R.id.pre)).setClickable(true);
							((ImageView) findViewById(R.id.next)).setClickable(true);

							progressDialog.dismiss();

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 0);
			}
		};
		// バックグランド処理スタート
		task.start();
	}

	// ScheduleAdapter
	public class ScheduleAdapter extends BaseAdapter {

		private Context mContext = null;

		public ScheduleAdapter(Context context) {
			mContext = context;
		}

		// ListView内のアイテム数を返す
		@Override
		public int getCount() {
			// Counts the shared activity list, including the single no-schedule row when one was
			// added.
			return mListData.size();
		}

		// 指定された位置のオブジェクトを返す
		@Override
		public Object getItem(int position) {
			return mListData.get(position);
		}

		// 指定された位置のIDをlong 型で返す
		@Override
		public long getItemId(int position) {
			return position;
		}

		// 指定された位置のViewを返す
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// positionに応じたdataを取得して、データセット
			ListData data = mListData.get(position);

			// スケジュールがない場合
			if (position == 0 && data.mYear.equals("")) {

				// Holder
				ViewHolder holder = new ViewHolder();

				// process adds an empty-year row only as the sole no-schedule row, and parsed rows
				// always get a four-character year, so this branch picks out that case; each call
				// inflates a new row whatever convertView holds.
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.schedule_itemstyle_no_data, null);

				// choice list
				holder.mContent = (TextView) convertView
						.findViewById(R.id.item_nocontent);
				convertView.setTag(holder);

				// Drawing any row, this one included, also re-enables both arrows.
				holder.mContent.setText(data.mContent);

				((ImageView) findViewById(R.id.pre)).setEnabled(true);
				((ImageView) findViewById(R.id.next)).setEnabled(true);
				((ImageView) findViewById(R.id.pre)).setClickable(true);
				((ImageView) findViewById(R.id.next)).setClickable(true);
				return convertView;

			}

			else {

				// Holder
				ViewHolder holder = new ViewHolder();

				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.schedule_itemstyle,
						null);

				// choice list
				holder.mYear = (TextView) convertView
						.findViewById(R.id.item_year);
				holder.mDate = (TextView) convertView
						.findViewById(R.id.item_date);
				holder.mType = (TextView) convertView
						.findViewById(R.id.item_mark);
				holder.mTime = (TextView) convertView
						.findViewById(R.id.item_time);
				holder.mContent = (TextView) convertView
						.findViewById(R.id.item_content);

				convertView.setTag(holder);

				// Setting Holder data
				holder.mYear.setText(data.mYear);
				// Date and type go through Html.fromHtml for bold and red text, so any markup or
				// entities in them are interpreted as well.
				holder.mDate.setText(Html.fromHtml("<b>" + data.mDate
						+ "</b>"));
				holder.mType.setText(Html.fromHtml("<font color=red>"
						+ data.mType + "</font>"));
				holder.mTime.setText(data.mTime);
				holder.mContent.setText(data.mContent);

				((ImageView) findViewById(R.id.pre)).setEnabled(true);
				((ImageView) findViewById(R.id.next)).setEnabled(true);
				((ImageView) findViewById(R.id.pre)).setClickable(true);
				((ImageView) findViewById(R.id.next)).setClickable(true);
				return convertView;
			}

		}

	}

	// ネットワーク接続確認
	private boolean isInternetCon() {
		// connectivityのインスタンス取得
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// ネットワークの接続情報を確認
		if (cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected()) {
			// Reached only when an active network exists and reports itself both available and
			// connected; each test queries getActiveNetworkInfo again.
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Back opens DialogAppExit instead of the default finish, since super is not called.
	 */
	@Override
	// Back Tap Up Events
	public void onBackPressed() {

		// 終了確認ダイアログ

		new DialogAppExit(this, this).show();

	}

	// SSL接続にプラットフォーム既定の証明書検証を使用する
	public static void useDefaultSsl() throws Exception {
		try {
			// With null managers, init uses the platform's default key and trust managers; if any
			// step throws, the exception is swallowed and the earlier default factory stays in
			// place.
			SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection
					.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			// Ignore
		}
	}

}
