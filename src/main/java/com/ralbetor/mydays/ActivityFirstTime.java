/*
 * Runs a four-page setup wizard inside a ViewFlipper: account details, cycle length, period length
 * and BBT type. mCurrentView mirrors the flipper's page index and must change in step with every
 * showNext/showPrevious call, because updateView reads it to choose the tip text and button
 * states. Next on page 0 advances only when userAccount() accepts the input. Next on the last
 * page, or Skip, calls goToMain, which writes the account and settings through DBHelper and then
 * opens ActivityCalendar with the user name. Skip is visible only on pages 1 and 2, which can be
 * reached only after validation, so mName is always set by the time save() runs.
 */
package com.ralbetor.mydays;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.ralbetor.mydays.Utils.DBHelper;
import com.ralbetor.mydays.data.Settings;

public class ActivityFirstTime extends Activity implements View.OnClickListener {	
	// View
	private ViewFlipper mFlipper;
	private Button mBtnNext;
	private Button mBtnSkip;
	private Button mBtnBack;
	private TextView mTxtTip;
	private LayoutInflater mInflater;
	private View mUserAccount;
	private View mCycleSettings;
	private View mPeriodSettings;
	private View mBBTtype;
	private CheckBox mAccountCheckBox;
	private Button mPlus_1;
	private Button mPlus_2;
	private Button mMinus_1;
	private Button mMinus_2;
	private TextView mTxtTip_1;
	private TextView mTxtTip_2;
	private TextView mTxtPasswordAgain;
	private TextView mTxtLength_1;
	private TextView mTxtLength_2;
	private CheckBox mPersonCheckBox_1;
	private CheckBox mPersonCheckBox_2;
	private RadioGroup mRadioGroup;

	// Database
	private DBHelper mHelper;
	
	private EditText mEtxtUserAccount;
	private EditText mEtxtPassword;
	private EditText mETxtPasswordAgain;
	
	/**
	 * Trimmed account name set by userAccount(); save() and goToMain() read it later.
	 */
	private String mName;
	private String mPassword;
	private String mPasswordAgain;
	
	private int loadType = 0;
	
	/**
	 * Index of the page on screen, 0 to 3 in the order the pages are added to the flipper;
	 * reaching 4 ends the wizard.
	 */
	private int mCurrentView = 0;
	/**
	 * Cycle length in days, starting at 28 and kept within 15..99 by the wrap-around in
	 * onCycleBtnClickListener.
	 */
	private int mCycleLenth;
	/**
	 * Period length in days, starting at 5 and kept within 2..10 by the wrap-around in
	 * onPeriodBtnClickListener.
	 */
	private int mPeriodLengh;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firsttime);
		init();
	}

	/**
	 * Persists everything before starting the calendar, so the calendar opens with the new user
	 * already stored.
	 */
	private void goToMain() {
		save();
		Intent i = new Intent(ActivityFirstTime.this, ActivityCalendar.class);
		i.putExtra("name", mName);
		startActivity(i);
		finish();
	}

	private void init() {
		// The database is opened here because userAccount() queries it for existing names on the
		// first Next press.
		mHelper = DBHelper.getInstance(this);
		mHelper.open();
		mInflater = getLayoutInflater();
		mBtnNext = (Button) findViewById(R.id.ButtonAtStartNext);
		mBtnSkip = (Button) findViewById(R.id.ButtonAtStartSkip);
		mBtnBack = (Button) findViewById(R.id.ButtonAtStartBack);
		mFlipper = (ViewFlipper) findViewById(R.id.ViewFlipperAtStart);
		mTxtTip = (TextView) findViewById(R.id.TextViewTip);
		// Pages are inflated with no parent; their layout params come from the addView calls
		// further down.
		mUserAccount = mInflater.inflate(R.layout.useraccount, null);
		mCycleSettings = mInflater.inflate(R.layout.personalsettings, null);
		// Inflating the same layout a second time gives a separate view tree, so the same IDs
		// looked up in mCycleSettings and mPeriodSettings resolve to different widgets.
		mPeriodSettings = mInflater.inflate(R.layout.personalsettings, null);
		mBBTtype = mInflater.inflate(R.layout.bbt_type_selection, null);

		mEtxtUserAccount = (EditText) mUserAccount
				.findViewById(R.id.EditTextCreateDialogAccount);
		mEtxtPassword = (EditText) mUserAccount
				.findViewById(R.id.EditTextCreateDialogPassword);
		mAccountCheckBox = (CheckBox) mUserAccount
				.findViewById(R.id.CheckBoxCreateDialog);
		mTxtPasswordAgain = (TextView) mUserAccount.findViewById(R.id.TextViewCreateDialogPasswordAgain);
		mETxtPasswordAgain = (EditText) mUserAccount.findViewById(R.id.EditTextCreateDialogPasswordAgain);
		// The repeat-password row is shown so that userAccount() can compare both entries.
		mTxtPasswordAgain.setVisibility(View.VISIBLE);
		mETxtPasswordAgain.setVisibility(View.VISIBLE);
		
		mPlus_1 = (Button) mCycleSettings.findViewById(R.id.ButtonPersonalDayPlus);
		mMinus_1 = (Button) mCycleSettings
				.findViewById(R.id.ButtonPersonalDayMinus);
		mTxtTip_1 = (TextView) mCycleSettings.findViewById(R.id.TextViewPersonalDefault);
		mTxtLength_1 = (TextView) mCycleSettings
				.findViewById(R.id.TextViewPersonalLength);
		mPersonCheckBox_1 = (CheckBox) mCycleSettings
				.findViewById(R.id.CheckBoxPersonalAutoCaculate);
		
		
		mPlus_2 = (Button) mPeriodSettings
				.findViewById(R.id.ButtonPersonalDayPlus);
		mMinus_2 = (Button) mPeriodSettings
				.findViewById(R.id.ButtonPersonalDayMinus);
		mTxtTip_2 = (TextView) mPeriodSettings
				.findViewById(R.id.TextViewPersonalDefault);
		mTxtLength_2 = (TextView) mPeriodSettings
				.findViewById(R.id.TextViewPersonalLength);
		mPersonCheckBox_2 = (CheckBox) mPeriodSettings
				.findViewById(R.id.CheckBoxPersonalAutoCaculate);
		mPlus_1.setBackgroundResource(R.drawable.selector_plus_colored);
		mPlus_2.setBackgroundResource(R.drawable.selector_plus_colored);
		mMinus_1.setBackgroundResource(R.drawable.selector_minus_colored);
		mMinus_2.setBackgroundResource(R.drawable.selector_minus_colored);
		
		mRadioGroup = (RadioGroup) mBBTtype.findViewById(R.id.RadioGroupBbtType);

		
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// The order of these addView calls sets the page indices that mCurrentView and
		// updateView's cases rely on.
		mFlipper.addView(mUserAccount, params);
		mFlipper.addView(mCycleSettings, params);
		mFlipper.addView(mPeriodSettings, params);
		mFlipper.addView(mBBTtype, params);
		
		mTxtTip_1.setText(R.string.personalsettings_default_circle);
		mTxtTip_2.setText(R.string.personalsettings_default_period);
		mPersonCheckBox_1.setText(R.string.personalsettings_auto_circle);
		mPersonCheckBox_2.setText(R.string.personalsettings_auto_period);
		mBtnNext.setOnClickListener(this);
		mBtnSkip.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mPlus_1.setOnClickListener(onCycleBtnClickListener);
		mMinus_1.setOnClickListener(onCycleBtnClickListener);
		mPlus_2.setOnClickListener(onPeriodBtnClickListener);
		mMinus_2.setOnClickListener(onPeriodBtnClickListener);

		// Defaults are written to the length labels before any button press, so each page opens
		// showing a value, e.g. "28Days".
		mCycleLenth = 28;
		mPeriodLengh = 5;
		mTxtLength_1.setText(dayStringBuilder(mCycleLenth));
		mTxtLength_2.setText(dayStringBuilder(mPeriodLengh));
		updateView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ButtonAtStartBack:
			mCurrentView = mCurrentView - 1;
			mFlipper.showPrevious();
			break;
		case R.id.ButtonAtStartSkip: {
			goToMain();
			finish();
			break;
		}
		case R.id.ButtonAtStartNext:
			// On the account page, invalid input leaves both the page and mCurrentView unchanged;
			// userAccount() has already shown the error toast.
			if (mCurrentView == 0) {
				if (userAccount()) {
					mCurrentView = mCurrentView + 1;
					mFlipper.showNext();
				}
			} else {
				mCurrentView = mCurrentView + 1;
				// After Next on page 3 the index becomes 4, so the wizard saves and closes instead
				// of flipping past the last page.
				if (mCurrentView == 4) {
					goToMain();
					finish();
				} else {
					mFlipper.showNext();
				}
			}
			break;
		default:
			break;
		}
		// Runs after every click so the tip and buttons match the new index.
		updateView();
	}
	/**
	 * Index 4 matches no case; by then goToMain has already finished the activity.
	 */
	private void updateView() {
		switch (mCurrentView) {
		case 0:
			mTxtTip.setText(R.string.welcome_0);
			mBtnBack.setVisibility(View.INVISIBLE);
			mBtnSkip.setVisibility(View.INVISIBLE);
			mBtnSkip.setText(R.string.button_skip);
			break;		
		case 1:
		case 2:
			if (mCurrentView == 1) {
				mTxtTip.setText(R.string.welcome_1);
			} else {
				mTxtTip.setText(R.string.welcome_2);
			}
			mBtnBack.setVisibility(View.VISIBLE);
			mBtnSkip.setVisibility(View.VISIBLE);
			mBtnNext.setText(R.string.button_next);
			break;		
		case 3:
			  mTxtTip.setText(R.string.welcome_3);	
			  mBtnBack.setEnabled(true);
			  mBtnSkip.setVisibility(View.INVISIBLE);
			  mBtnNext.setText(R.string.button_finish);
			  break;
		}
	}
	/**
	 * Checks run in order and stop at the first failure, so only one toast appears per attempt.
	 */
	private boolean userAccount() {
		mName = mEtxtUserAccount.getText().toString();
		mPassword = mEtxtPassword.getText().toString();
		mPasswordAgain = mETxtPasswordAgain.getText().toString();
		mName = mName.trim();
		boolean correct = true;
		// The pattern needs one or more letters, digits, underscores or hyphens, so "my day" fails
		// and " anna " passes once trimmed to "anna".
		if (!mName.matches("^[A-Za-z0-9_-]+$") || mName.equals("")) {
			correct = false;
			toastBuilderWithMessage(R.string.dialog_message_incorrect_accountname_form);
		} else if(mName.charAt(0)<='9'&&mName.charAt(0)>='0') {
			correct = false;
			toastBuilderWithMessage(R.string.dialog_message_incorrect_accountname_form);
		}else if(mHelper.userExists(mName)){
			correct = false;
			toastBuilderWithMessage(R.string.dialog_message_user_exsists);
		}else if(!mPassword.equals(mPasswordAgain)){
			correct = false;
			toastBuilderWithMessage(R.string.dialog_message_inmatch_password);
		}else if(mPassword.contains("\'") || mPassword.contains(" ")){
			correct = false;
			toastBuilderWithMessage(R.string.dialog_message_incorrect_password_form);
		}
		return correct;
	}
	/**
	 * Creates the user and makes it the current name, then reads the settings, changes them and
	 * writes the whole object back.
	 */
	private void save() {
			mHelper.userCreater(mName, mPassword);
			mHelper.SetUserName(mName);
			Settings settings = mHelper.getSettings();
			// RadioButton01 maps to type 0; any other choice, including no checked button, maps to
			// 1.
			if(mRadioGroup.getCheckedRadioButtonId() == R.id.RadioButton01) {
				settings.setBmtType(0);
			} else {
				settings.setBmtType(1);
			}
			
			settings.setCycleLength(mCycleLenth);
			settings.setPeriodLength(mPeriodLengh);
			// Check boxes are stored as 1 for checked and 0 for unchecked.
			settings.setAutoCycle(mPersonCheckBox_1.isChecked() ? 1 : 0);
			settings.setAutoPeriod(mPersonCheckBox_2.isChecked() ? 1 : 0);
			mHelper.updateSettings(settings);
			
			// Only a checked box records the name; ActivityLogin skips its form when a remembered
			// name exists.
			if (mAccountCheckBox.isChecked()) {
				mHelper.updateLastLoginUser(mName);
			}
	}
	private void toastBuilderWithMessage(int msg) {
		Toast.makeText(ActivityFirstTime.this, msg, Toast.LENGTH_LONG).show();
	}
	/**
	 * Counts wrap around instead of stopping: pressing minus at 15 gives 14, which becomes 99, and
	 * pressing plus at 99 gives 100, which becomes 15.
	 */
	private View.OnClickListener onCycleBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ButtonPersonalDayMinus:
				mCycleLenth = mCycleLenth -1;
				if (mCycleLenth < 15) {
					mCycleLenth = 99;
				}
				mTxtLength_1.setText(dayStringBuilder(mCycleLenth));
				break;
			case R.id.ButtonPersonalDayPlus:
				mCycleLenth = mCycleLenth +1;
				if (mCycleLenth > 99) {
					mCycleLenth = 15;
				}
				mTxtLength_1.setText(dayStringBuilder(mCycleLenth));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Same wrap-around over 2..10: minus at 2 gives 10, plus at 10 gives 2.
	 */
	private View.OnClickListener onPeriodBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.ButtonPersonalDayMinus:
				mPeriodLengh = mPeriodLengh -1;
				if (mPeriodLengh < 2) {
					mPeriodLengh = 10;
				}
				mTxtLength_2.setText(dayStringBuilder(mPeriodLengh));
				break;
			case R.id.ButtonPersonalDayPlus:
				mPeriodLengh = mPeriodLengh +1;
				if (mPeriodLengh > 10) {
					mPeriodLengh = 2;
				}
				mTxtLength_2.setText(dayStringBuilder(mPeriodLengh));
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Used for both length labels; 28 becomes "28Days".
	 */
	private String dayStringBuilder(int day) {
		return day + "Days";
	}
}
