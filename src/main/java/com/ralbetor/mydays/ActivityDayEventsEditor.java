/*
 * Edits one day's events in the shared DayEvents object supplied by ActivityDayTabHost: five check
 * toggles, plus a temperature value entered through a step dialog. init copies the stored fields
 * into boolean fields and into mBmt, which is converted into the unit chosen in Settings. Clicks
 * change only these fields and redraw through update. onPause writes the fields back into
 * DayEvents, converting mBmt with TemperatureUtil.getBmtF only when mBBTmodify is set. The begin
 * and end toggles exclude each other by disabling the opposite container, and writing to the
 * database is left to the host activity.
 */
package com.ralbetor.mydays;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbetor.mydays.Utils.DBHelper;
import com.ralbetor.mydays.Utils.TemperatureUtil;
import com.ralbetor.mydays.data.DayEvents;
import com.ralbetor.mydays.data.Settings;

/**
 * 事件编辑界面，mBmt在该界面中使用设置中的体温单位，离开时通过TemperatureUtil.getBmtF换算后保存
 */
public class ActivityDayEventsEditor extends Activity implements View.OnClickListener {
	private DBHelper mHelper;
	private DayEvents mDayEvents;
	private Settings mSettings;
	/**
	 * Temperature in the display unit as returned by TemperatureUtil.getBmtData, or -1 when no
	 * value is set; update shows an empty text for -1.
	 */
	private int mBmt;
	// 体温信息类型（C/F）
	private int mBmtType;
	private Button mBtnBmt;
	private Button mBtnClear;
	private TextView mTxtBmt;
	private TextView mTxtBmtNum;
	private ViewGroup mBeginContainer;
	private ViewGroup mEndContainer;
	private ViewGroup mPillContainer;
	private ViewGroup mIntimatedContainer;
	private ViewGroup mOvulationContainer;
	private ImageView mImgBegin;
	private ImageView mImgEnd;
	private ImageView mImgPill;
	private ImageView mImgIntimate;
	private ImageView mImgOvulation;

	// 用于判断初经和结束姿态
	private boolean mStatBegin = true;
	/**
	 * Enabled state of the end container; it is false while mBegin is set, just as mStatBegin is
	 * false while mEnd is set.
	 */
	private boolean mStatEnd = true;
	// 当天的事件状态
	private boolean mBegin = false;
	private boolean mEnd = false;
	private boolean mPill = false;
	private boolean mIntimated = false;
	private boolean mOvulation = false;
	
	/**
	 * Values used to seed the dialog when no temperature is set: 36560 for type 0 and 97800 for
	 * any other type. The step buttons move them by 100 or 10.
	 */
	public static final int DEFAULT_BBT_C = (36 * 1000) + 560;
	public static final int DEFAULT_BBT_F = (97 * 1000) + 800;

	// 标记BBT是否修改过，在离开该EDITOR界面时，用以保存自从进入后有无修改
	private boolean mBBTmodify = false;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dayeventseditor);
		init();
	}

	@Override
	protected void onPause() {
		// Each toggle is stored as 1 or 0, matching the == 1 test used when getDayEvents reads
		// them.
		mDayEvents.setStartPeriod((mBegin == true) ? 1 : 0);
		mDayEvents.setEndPeriod((mEnd == true) ? 1 : 0);
		mDayEvents.setTakePill((mPill == true) ? 1 : 0);
		mDayEvents.setIntimated((mIntimated == true) ? 1 : 0);
		mDayEvents.setOvulation((mOvulation == true) ? 1 : 0);
		
		// Without a change since entering, the stored temperature is left as it is, so a value
		// read and shown in the display unit is not converted back and rewritten.
		if(mBBTmodify){
			mDayEvents.setBmt(TemperatureUtil.getBmtF(mBmt, mBmtType));
		}
		super.onPause();
	}

	private void init() {
		mHelper = DBHelper.getInstance(this);
		// TextViews and Buttons
		mTxtBmt = (TextView) findViewById(R.id.TextViewBmt);
		mBtnBmt = (Button) findViewById(R.id.ButtonBmt);
		mBtnClear = (Button) findViewById(R.id.ButtonClear);

		// ViewGroups
		mBeginContainer = (ViewGroup) findViewById(R.id.begineContainer);
		mEndContainer = (ViewGroup) findViewById(R.id.endContainer);
		mPillContainer = (ViewGroup) findViewById(R.id.pillContainer);
		mIntimatedContainer = (ViewGroup) findViewById(R.id.intimatedContainer);
		mOvulationContainer = (ViewGroup) findViewById(R.id.ovulationContainer);

		mImgBegin = (ImageView) findViewById(R.id.ImageCheck1);
		mImgEnd = (ImageView) findViewById(R.id.ImageCheck2);
		mImgPill = (ImageView) findViewById(R.id.ImageCheck3);
		mImgIntimate = (ImageView) findViewById(R.id.ImageCheck4);
		mImgOvulation = (ImageView) findViewById(R.id.ImageCheck5);

		mBeginContainer.setOnClickListener(this);
		mEndContainer.setOnClickListener(this);
		mPillContainer.setOnClickListener(this);
		mIntimatedContainer.setOnClickListener(this);
		mOvulationContainer.setOnClickListener(this);
		mBtnBmt.setOnClickListener(this);
		mBtnClear.setOnClickListener(this);

		// getDayEvents must run first: it sets mBmtType, which the getBmtData call below needs,
		// and it fills the toggle fields that update draws.
		getDayEvents();
		// A day already marked as start disables the end toggle, and a day marked as end disables
		// the start toggle; if both flags are stored, both containers start disabled.
		if (mDayEvents.getStartPeriod() == 1)
			mStatEnd = false;
		if (mDayEvents.getEndPeriod() == 1)
			mStatBegin = false;

		mBeginContainer.setEnabled(mStatBegin);
		mEndContainer.setEnabled(mStatEnd);
		mBmt = TemperatureUtil.getBmtData(mDayEvents.getBmt(), mBmtType);

		update();
	}

	private void getDayEvents() {
		// Both objects are the statics the tab host loads before adding its tabs, so this activity
		// edits the same DayEvents instance that the host saves.
		mDayEvents = ActivityDayTabHost.getDayEvent();

		mSettings = ActivityDayTabHost.getSetting();
		this.mBmtType = mSettings.getBmtType();

		mBegin = (mDayEvents.getStartPeriod() == 1) ? true : false;
		mEnd = (mDayEvents.getEndPeriod() == 1) ? true : false;
		mPill = (mDayEvents.getTakePill() == 1) ? true : false;
		mIntimated = (mDayEvents.getIntimated() == 1) ? true : false;
		mOvulation = (mDayEvents.getOvulation() == 1) ? true : false;
	}

	private void update() {
		// An unchecked begin or end toggle whose container is disabled gets the disabled image in
		// place of un_checked.
		if (mBegin) {
			mImgBegin.setBackgroundResource(R.drawable.checked);
		} else {
			mImgBegin.setBackgroundResource(R.drawable.un_checked);
			if (!mStatBegin)
				mImgBegin.setBackgroundResource(R.drawable.disabled);
		}
		
		if (mEnd) {
			mImgEnd.setBackgroundResource(R.drawable.checked);
		} else {
			mImgEnd.setBackgroundResource(R.drawable.un_checked);
			if (!mStatEnd)
				mImgEnd.setBackgroundResource(R.drawable.disabled);
		}
		
		if (mPill) {
			mImgPill.setBackgroundResource(R.drawable.checked);
		} else {
			mImgPill.setBackgroundResource(R.drawable.un_checked);
		}
		
		if (mIntimated) {
			mImgIntimate.setBackgroundResource(R.drawable.checked);
		} else {
			mImgIntimate.setBackgroundResource(R.drawable.un_checked);
		}
		
		if (mOvulation) {
			mImgOvulation.setBackgroundResource(R.drawable.checked);
		} else {
			mImgOvulation.setBackgroundResource(R.drawable.un_checked);
		}
		
		if (mBmt != -1) {
			mTxtBmt.setText(TemperatureUtil.getBmtString(mBmt, mBmtType));
		} else {
			mTxtBmt.setText("");
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.begineContainer:
			mBegin = !mBegin;
			// Checking begin disables end, and unchecking begin enables end again; the
			// endContainer case does the same the other way round.
			mStatEnd = !mBegin;
			mEndContainer.setEnabled(mStatEnd);
			break;
		case R.id.endContainer:
			mEnd = !mEnd;
			mStatBegin = !mEnd;
			mBeginContainer.setEnabled(mStatBegin);
			break;
		case R.id.pillContainer:
			mPill = !mPill;
			break;
		case R.id.intimatedContainer:
			mIntimated = !mIntimated;
			break;
		case R.id.ovulationContainer:
			mOvulation = !mOvulation;
			break;
		case R.id.ButtonBmt:
			this.alertDialogBuilder();
			break;
		case R.id.ButtonClear:
			// Clear resets the flags and the enabled states to their starting values and sets mBmt
			// to -1 with mBBTmodify false, so onPause leaves the temperature as
			// setDefaultExcptNoteAndMood left it.
			mDayEvents.setDefaultExcptNoteAndMood();
			mBmt = -1;
			mBBTmodify = false;
			mBegin = false;
			mEnd = false;
			mPill = false;
			mIntimated = false;
			mOvulation = false;
			mStatBegin = true;
			mStatEnd = true;
			mBeginContainer.setEnabled(true);
			mEndContainer.setEnabled(true);
			break;
		}
		// Every click ends by redrawing the checks and the temperature text from the fields,
		// including the click that only opens the dialog.
		update();
	}

	private void alertDialogBuilder() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View view = this.getLayoutInflater().inflate(R.layout.bmt_editor,
				null);
		builder.setTitle("BBT");
		builder.setView(view);
		builder.setPositiveButton(R.string.button_bmt_confirm,
				this.onBMTbtnClickListener);
		builder.setNegativeButton(R.string.button_bmt_delete,
				this.onBMTbtnClickListener);
		// Back without a step or confirm puts the stored temperature back.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {
				if (!mBBTmodify) {
					mBmt = TemperatureUtil.getBmtData(mDayEvents.getBmt(), mBmtType);
				}
				update();
			}
		});

		// TextView and buttons
		this.mTxtBmtNum = (TextView) view.findViewById(R.id.TextViewBmtNum);
		Button btnPlusFirst = (Button) view.findViewById(R.id.ButtonPlusFirst);
		Button btnMinusFirst = (Button) view.findViewById(R.id.ButtonMinusFirst);
		Button btnPlusSecond = (Button) view.findViewById(R.id.ButtonPlusSecond);
		Button btnMinusSecond = (Button) view.findViewById(R.id.ButtonMinusSecond);

		// 设置默认值
		if (mBmt == -1) {
			this.mBmt = (this.mSettings.getBmtType() == 0) 
					? DEFAULT_BBT_C : DEFAULT_BBT_F;
		}
		this.mTxtBmtNum.setText(TemperatureUtil.getBmtString(mBmt, this.mBmtType));

		btnPlusFirst.setOnClickListener(this.onBMTCountClickListener);
		btnMinusFirst.setOnClickListener(this.onBMTCountClickListener);
		btnPlusSecond.setOnClickListener(this.onBMTCountClickListener);
		btnMinusSecond.setOnClickListener(this.onBMTCountClickListener);

		builder.show();
	}

	/**
	 * Each press changes mBmt by 100 or 10 and marks it modified through updateBmtDialog, so a
	 * later cancel keeps the stepped value. Example: starting from 36560, pressing PlusFirst twice
	 * and MinusSecond once gives 36750.
	 */
	private View.OnClickListener onBMTCountClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.ButtonPlusFirst:
				mBmt += 100;
				break;
			case R.id.ButtonMinusFirst:
				mBmt -= 100;
				break;
			case R.id.ButtonPlusSecond:
				mBmt += 10;
				break;
			case R.id.ButtonMinusSecond:
				mBmt -= 10;
				break;
			}
			updateBmtDialog();
		}
	};

	private DialogInterface.OnClickListener onBMTbtnClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			switch (which) {
			// The step buttons already changed mBmt, so confirm flags it and refreshes the screen.
			case DialogInterface.BUTTON_POSITIVE:
				mBBTmodify = true;
				break;
			// Delete sets mBmt to -1 but still flags a change, so onPause passes -1 to
			// TemperatureUtil.getBmtF and stores its result.
			case DialogInterface.BUTTON_NEGATIVE:
				mBmt = -1;
				mBBTmodify = true;
				break;
			}
			update();
		}
	};

	/**
	 * Called after every step. mTxtBmtNum is the dialog's number view found in alertDialogBuilder,
	 * so this must not run before a dialog has been built.
	 */
	private void updateBmtDialog() {
		mTxtBmtNum.setText(TemperatureUtil.getBmtString(mBmt, mBmtType));
		mBBTmodify = true;
	}
}
