/*
 * Plain holder for one schedule row, read directly by the list adapter; an empty year with a
 * message marks the no-schedule row.
 */
package com.elletra.schedule.ftisland.schedule;

public class ListData {
	public String mYear;
	public String mDate;
	public String mType;
	public String mTime;
	public String mContent;

	// ListRowデータセット処理
	public ListData() {
	}

	public ListData(String year, String date, String type, String time,
			String content) {
		this.mYear = year;
		this.mDate = date;
		this.mType = type;
		this.mTime = time;
		this.mContent = content;
	}

}
