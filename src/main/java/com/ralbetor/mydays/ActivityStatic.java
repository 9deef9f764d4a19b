/*
 * Shows statistics of the user's recorded day events and can share them as plain text. init()
 * loads the settings and the day events once, and buildContentStrings fills seven text lists, one
 * for each event kind. Eight tab buttons select what is shown: index 0 joins all seven lists, and
 * index n shows list n-1. mCurrent holds the text on screen, and the options menu sends it through
 * an ACTION_SEND intent.
 */
package com.ralbetor.mydays;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ralbetor.mydays.Utils.DBHelper;
import com.ralbetor.mydays.Utils.TemperatureUtil;
import com.ralbetor.mydays.data.DayEvents;
import com.ralbetor.mydays.data.Settings;

import java.util.List;

public class ActivityStatic extends Activity implements View.OnClickListener {

	// View
	private TextView mTxtContent;
	/**
	 * Array index equals the selection number that onClick produces, so updateSelection can
	 * highlight mBtns[selection].
	 */
	private TextView[] mBtns;
	/**
	 * mContents[k] holds the lines for selection k+1: start, end, BBT, sex, pill, note, ovulation.
	 */
	private StringBuilder[] mContents;
	/**
	 * Text currently displayed; the share action uses it as the message body.
	 */
	private StringBuilder mCurrent;
	// Database
	private DBHelper mHelper;
	private String mUserName;
	private List<DayEvents> mDayEventsList;
	private int mBBTType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statics);
		init();
	}

	private void init() {
		mTxtContent = (TextView) findViewById(R.id.TextViewStaticContent);
		mBtns = new TextView[8];
		mBtns[0] = (TextView) findViewById(R.id.ButtonStaticAll);
		mBtns[1] = (TextView) findViewById(R.id.ButtonStaticStart);
		mBtns[2] = (TextView) findViewById(R.id.ButtonStaticEnd);
		mBtns[3] = (TextView) findViewById(R.id.ButtonStaticBBT);
		mBtns[4] = (TextView) findViewById(R.id.ButtonStaticSex);
		mBtns[5] = (TextView) findViewById(R.id.ButtonStaticPill);
		mBtns[6] = (TextView) findViewById(R.id.ButtonStaticNote);
		mBtns[7] = (TextView) findViewById(R.id.ButtonStaticOvulation);
		mContents = new StringBuilder[7];
		for (int i = 0; i < mContents.length; i++) {
			mContents[i] = new StringBuilder();
		}

		mHelper = DBHelper.getInstance(ActivityStatic.this);
		mUserName = mHelper.getUserName();
		Settings settings = mHelper.getSettings();
		mBBTType = settings.getBmtType();
		// Events are read only once, so entries recorded while this screen is open do not appear
		// until it is created again.
		mDayEventsList = mHelper.getDayEventsByWhereClause(null, null);

		for (TextView btn : mBtns) {
			btn.setOnClickListener(this);
		}
		// Must run before updateSelection, because buildContentString reads the filled mContents.
		buildContentStrings();
		updateSelection(0);
	}

	private void updateSelection(int selection) {
		int length = mBtns.length;
		for (int i = 0; i < length; i++) {
			if (i == selection) {
				mBtns[i].setBackgroundResource(R.drawable.bg_static_down);
			} else {
				mBtns[i].setBackgroundResource(R.drawable.bg_static);
			}
		}
		updateContent(selection);
	}

	private void updateContent(int selection) {
		mCurrent = buildContentString(selection);
		mTxtContent.setText(mCurrent);
	}

	private void buildContentStrings() {

		String start = getString(R.string.static_start);
		String end = getString(R.string.static_end);
		String bbt = getString(R.string.static_bbt);
		String sex = getString(R.string.static_sex);
		String pill = getString(R.string.static_pill);
		String note = getString(R.string.static_note);
		String ovulation = getString(R.string.static_ovulation);

		StringBuilder[] content = mContents;
		List<DayEvents> dayeventsList = mDayEventsList;
		int type = mBBTType;
		int size = dayeventsList.size();
		Time time = new Time();
		// Walks the list from last to first, so every category lists entries in the reverse of the
		// order the helper returned them.
		for (int i = size - 1; i >= 0; i--) {
			DayEvents events = dayeventsList.get(i);
			// The event time is used as a Julian day number (plus one) and formatted as
			// year-month-day to prefix each line.
			time.setJulianDay(events.getTime() + 1);
			String str = time.format("%Y-%m-%d");
			if (events.getStartPeriod() == 1) {
				content[0].append(str).append(" ").append(start).append("\n");
			}
			if (events.getEndPeriod() == 1) {
				content[1].append(str).append(" ").append(end).append("\n");
			}
			// A value of -1 means no temperature was recorded; other values are converted to the
			// BBT type from the settings before display.
			if (events.getBmt() != -1) {
				int t = TemperatureUtil.getBmtData(events.getBmt(), type);
				content[2].append(str).append(" ").append(bbt).append(" ")
						.append(TemperatureUtil.getBmtString(t, type))
						.append("\n");
			}
			if (events.getIntimated() == 1) {
				content[3].append(str).append(" ").append(sex).append("\n");
			}
			if (events.getTakePill() == 1) {
				content[4].append(str).append(" ").append(pill).append("\n");
			}
			// Only non-empty notes are listed, each followed by its text.
			if (!events.getNote().equals("")) {
				content[5].append(str).append(" ").append(note).append(" ")
						.append(events.getNote()).append("\n");
			}
			if (events.getOvulation() == 1) {
				content[6].append(str).append(" ").append(ovulation).append("\n");
			}
		}
	}

	/**
	 * Selection 0 copies all seven lists into a new builder in category order. Any other selection
	 * returns the stored builder itself, e.g. 3 returns mContents[2], the BBT lines.
	 */
	private StringBuilder buildContentString(int selection) {

		StringBuilder current = new StringBuilder();

		switch (selection) {
		case 0:
			for (StringBuilder s : mContents) {
				current.append(s);
			}
			break;
		default:
			current = mContents[selection - 1];
			break;
		}
		return current;
	}

	@Override
	public void onClick(View v) {
		// An unknown view id falls back to selection 0, which shows every category.
		int selection = 0;
		switch (v.getId()) {
		case R.id.ButtonStaticAll:
			selection = 0;
			break;
		case R.id.ButtonStaticStart:
			selection = 1;
			break;
		case R.id.ButtonStaticEnd:
			selection = 2;
			break;
		case R.id.ButtonStaticBBT:
			selection = 3;
			break;
		case R.id.ButtonStaticSex:
			selection = 4;
			break;
		case R.id.ButtonStaticPill:
			selection = 5;
			break;
		case R.id.ButtonStaticNote:
			selection = 6;
			break;
		case R.id.ButtonStaticOvulation:
			selection = 7;
			break;
		default:
			break;
		}
		updateSelection(selection);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only one item is added, so onOptionsItemSelected does not check which item was chosen.
		menu.add(getString(R.string.menu_statistics_send)).setIcon(
				R.drawable.menu_mail);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Body is the text currently shown; subject is "user name - app name - statistics title".
		Intent mailer = new Intent(Intent.ACTION_SEND);
		mailer.putExtra(Intent.EXTRA_TEXT, mCurrent.toString());
		mailer.putExtra(Intent.EXTRA_SUBJECT, new StringBuilder()
				.append(mUserName).append(" - ").append(getString(R.string.app_name))
				.append(" - ").append(getString(R.string.static_statistics))
				.toString());
		mailer.setType("text/plain");
		startActivity(mailer);
		return super.onOptionsItemSelected(item);
	}

}
