/*
 * Hosts the three tabs for one day: the event editor, the note and the mood. onCreate reads the
 * day number and a tab flag from the intent extras. It loads that day's DayEvents and the Settings
 * into static fields, which the tab activities read through getDayEvent and getSetting, and only
 * then adds the tabs. The tabs change the shared DayEvents in memory, and this activity writes it
 * with updateEventsOfDay in onPause unless the cancel menu item cleared mSaved.
 */
package com.ralbetor.mydays;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.ralbetor.mydays.Utils.DBHelper;
import com.ralbetor.mydays.data.DayEvents;
import com.ralbetor.mydays.data.Settings;

public class ActivityDayTabHost extends TabActivity {
	private static final int MENU_SAVE = Menu.FIRST;
	private static final int MENU_CANCEL = Menu.FIRST + 1;

	private String mUserName;
	private Time mTime;
	private DBHelper mHelper;
	private TextView mTextView;
	// Set a Flag to control the saving option
	private boolean mSaved = true;

	/**
	 * Set in onCreate before any tab is added, since each tab activity reads them in its own
	 * onCreate.
	 */
	private static DayEvents DAYEVENT;
	private static Settings SETTING;

	public static Settings getSetting() {
		return SETTING;
	}

	public static DayEvents getDayEvent() {
		return DAYEVENT;
	}

	private TabHost mTabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* 从主窗口接受一个julian值 */
		Bundle bundle = getIntent().getExtras();
		this.setContentView(R.layout.singledayoption);

		final int julian = bundle.getInt("time");
		final int flag = bundle.getInt("Flag");

		mTime = new Time();
		// The title date uses julian + 1, while the database lookup below uses julian itself.
		mTime.setJulianDay(julian + 1);

		mHelper = DBHelper.getInstance(this);
		DAYEVENT = mHelper.getDayEvents(julian);
		SETTING = mHelper.getSettings();
		mUserName = mHelper.getUserName();

		mTextView = (TextView) findViewById(R.id.TextViewDayEventsTitle);
		mTextView.setText(mUserName + "-" + mTime.format("%Y.%m.%d"));

		mTabHost = getTabHost();
		mTabHost.addTab(mTabHost
				.newTabSpec("")
				.setIndicator("")
				.setContent(
						new Intent(this, ActivityDayEventsEditor.class)));

		mTabHost.addTab(mTabHost.newTabSpec("").setIndicator("").setContent(
				new Intent(this, ActivityDayNote.class)));

		mTabHost.addTab(mTabHost.newTabSpec("").setIndicator("").setContent(
				new Intent(this, ActivityDayMood.class)));

		// 定制Tab的样式
		LinearLayout f1 = (LinearLayout) mTabHost.getChildAt(0);
		// Reaches into the TabHost's own view tree: the second child of its first child must be
		// the TabWidget, whose children are the three indicators in the order the tabs were added.
		// Any other structure makes these casts fail.
		TabWidget tw = (TabWidget) f1.getChildAt(1);
		RelativeLayout rl1 = (RelativeLayout) tw.getChildAt(0);
		RelativeLayout rl2 = (RelativeLayout) tw.getChildAt(1);
		RelativeLayout rl3 = (RelativeLayout) tw.getChildAt(2);

		rl1.setBackgroundResource(R.drawable.selector_add_tab);
		rl2.setBackgroundResource(R.drawable.selector_note_tab);
		rl3.setBackgroundResource(R.drawable.selector_moods_tab);

		// Only flags 0 and 1 select a tab; any other value leaves the tab host on its default tab.
		if (flag == 0) {
			mTabHost.setCurrentTab(0);
		} else if (flag == 1) {
			mTabHost.setCurrentTab(1);
		}
		this.ads_admob();
	}

	private void ads_admob() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.ad_container);

		AdView mAdView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

		layout.addView(mAdView);
		AdRequest adRequet = new AdRequest();
		adRequet.setTesting(false);
		mAdView.loadAd(adRequet);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_SAVE, 0, getString(R.string.menu_save)).setIcon(
				R.drawable.menu_save);
		menu.add(0, MENU_CANCEL, 0, getString(R.string.menu_cancel)).setIcon(
				R.drawable.menu_cancel);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case MENU_SAVE:
			mSaved = true;
			break;
		case MENU_CANCEL:
			mSaved = false;
			break;
		}
		// Both items close the activity and differ only in the flag, which onPause reads while
		// finishing.
		finish();
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// super.onPause runs before the save; for an ActivityGroup it pauses the current tab,
		// whose onPause copies its edits into DAYEVENT. Leaving by the back key keeps mSaved true,
		// so that also saves.
		super.onPause();
		// save the data of this day in table
		if (mSaved)
			mHelper.updateEventsOfDay(DAYEVENT);

	}
}
