/*
 * Runs the settings screen, where the signed-in user manages accounts, cycle and period lengths,
 * the temperature unit, reminder alarms, and backup and restore. The screen has five collapsible
 * sections: header taps flip the flags in mVisibility through setVisibility, and updateLayout then
 * shows either one section's header and body or all headers. Settings and AlarmSettings are loaded
 * from DBHelper in init, edited in memory by the click listeners, and written back by saveSettings
 * when the activity pauses, which also finishes it; cycle and period dialogs and account actions
 * write to the database at once. Account dialogs are built by userSettingsAlertDialogBuilder,
 * whose freshly inflated views are kept in fields that the matching dialog listener reads when a
 * button is pressed, with mCurrentUser naming the account the dialog acts on.
 */
package com.ralbetor.mydays;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.ralbetor.mydays.Interface.DbColumns;
import com.ralbetor.mydays.Utils.BackUpHelper;
import com.ralbetor.mydays.Utils.DBHelper;
import com.ralbetor.mydays.Utils.DateUtil;
import com.ralbetor.mydays.Utils.PeriodHelper;
import com.ralbetor.mydays.data.AlarmSettings;
import com.ralbetor.mydays.data.Settings;

/**
 * Set the user's personal, modify the user's information, and set up the alarm time and frequency
 */
public class ActivitySettings extends Activity {
	/**
	 * The layout must be set before init, because init looks up every view by id in it; the banner
	 * is added last, into the ad_container view of the same layout.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		init();
		ads_admob();
		
	}
	
	/**
	 * Builds an AdMob banner in code, appends it to the ad_container layout and requests an ad
	 * with test mode off; it runs once per activity instance, from onCreate.
	 */
	private void ads_admob(){
		LinearLayout layout=(LinearLayout)findViewById(R.id.ad_container);
		AdView adView=new AdView(this,AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		layout.addView(adView);
		AdRequest adrequest=new AdRequest();
		adrequest.setTesting(false);
		adView.loadAd(adrequest);
	}
	
	/**
	 * When a settings section is open, the back button returns to the settings list
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled here; every other key goes to the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// i ends as the index of the first open section, or mVisibility.length when none is
			// open, in which case back leaves the screen as usual.
			int i;
			for (i = 0; i < mVisibility.length; i ++) {
				if (mVisibility[i]) {
					break;
				}
			}
			if ( i == mVisibility.length) {
				return super.onKeyDown(keyCode, event);
			}
			// Passing true makes setVisibility clear every flag, and all five open-state flags are
			// reset too, so the next tap on any header opens its section instead of closing it;
			// returning true keeps the activity open.
			setVisibility(-1, true);
			mUserVisible = mPersonalVisible = mAlarmVisible = mDataVisible = mOtherVisible = false;
			updateLayout();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Pending Settings and AlarmSettings edits are saved on each pause and the activity then
	 * finishes itself, so leaving the screen always ends it and coming back runs onCreate and init
	 * again, reloading from the database.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		saveSettings();
		finish();
	}
	
	/**
	 * Writes the in-memory alarm settings and settings through DBHelper; the login listener calls
	 * it before changing the signed-in user, so edits made so far are written before both objects
	 * are replaced.
	 */
	private void saveSettings() {
		mHelper.updateAlarmSettings(mAlarmSettings);
		mHelper.updateSettings(mSettings);
		// Publishes mUserName, the signed-in user, to DateUtil.
		DateUtil.currentUsername = mUserName;
	}

	/**
	 * Order matters here: mHelper is needed by PeriodHelper and BackUpHelper, mVisibility must
	 * exist before setVisibility and updateLayout read it, and every view must be found before
	 * listeners are attached and the update methods fill them in. The listener fields are
	 * anonymous instances created with the object, so they already exist when they are attached.
	 */
	private void init() {
		mHelper = DBHelper.getInstance(this);
		mPeriodHelper = PeriodHelper.getInstance(this, mHelper);
		// mCurrentUser starts as the signed-in user; later it holds whichever account a dialog or
		// context menu acts on.
		mUserName = mHelper.getUserName();
		mCurrentUser = mUserName;
		mSettings = mHelper.getSettings();
		mAlarmSettings = mHelper.getAlarmSettings();
		mBackUpHelper = new BackUpHelper(this, mHelper);
		// One open flag per section, indexed 0 to 4 in the order user, personal, alarm, data,
		// other; setVisibility(-1, false) starts with every section collapsed.
		mVisibility = new boolean[5];
		setVisibility(-1, false);
		mTxtUser = (TextView)findViewById(R.id.TextViewSettingTitle);
		mMainContainer = (ViewGroup)findViewById(R.id.settingsMainContainer);
		mUserContainer	= (ViewGroup)findViewById(R.id.UserSettingsContainer);
		mPersonalContainer = (ViewGroup)findViewById(R.id.PersonalSettingsContainer);
		mAlarmContainer = (ViewGroup)findViewById(R.id.AlarmSettingsContainer);
		mDataContainer = (ViewGroup)findViewById(R.id.DataSettingsContainer);
		mOtherContainer = (ViewGroup)findViewById(R.id.OtherSettingsContainer);
		
		mBtnUserSettings		= (Button)findViewById(R.id.ButtonUserSettings);
		mBtnPersonalSettings	= (Button)findViewById(R.id.ButtonPersonalSettings);
		mBtnAlarmSettings		= (Button)findViewById(R.id.ButtonAlarmSettings);
		mBtnDataSettings		= (Button)findViewById(R.id.ButtonDataSettings);
		mBtnOtherSettings		= (Button)findViewById(R.id.ButtonOtherSettings);
		
		mBtnCircleLength = (Button)findViewById(R.id.ButtonCircleLength);
		mBtnPeriodLength = (Button)findViewById(R.id.ButtonPeriodLength);
		mBtnBBTtype		 = (Button)findViewById(R.id.ButtonBBTSettings);
		mListUser		 = (ListView)findViewById(R.id.ListViewUsers);
		mBtnAddUser		 = (Button)findViewById(R.id.ButtonAddUser);
		mBtnAlarmTime	= (Button)findViewById(R.id.ButtonAlarmTime);
		mBtnAlarmDailyPill 	= (Button)findViewById(R.id.ButtonAlarmDailyPill);
		mBtnAlarmOvulation	= (Button)findViewById(R.id.ButtonAlarmOvulation);
		mBtnAlarmOvulationFre = (Button)findViewById(R.id.ButtonAlarmOvulationFre);
		mBtnAlarmPeriod		= (Button)findViewById(R.id.ButtonAlarmPeriod);
		mBtnAlarmPeriodFre  = (Button)findViewById(R.id.ButtonAlarmPeriodFre);
		mBtnAlarmOvulationRepeat = (Button)findViewById(R.id.ButtonAlarmOvulationRepeat);
		mBtnAlarmPeriodRepeat	= (Button)findViewById(R.id.ButtonAlarmPeriodRepeat);
		
		mBtnDataFrom	 = (Button)findViewById(R.id.ButtonDataFrom);
		mBtnDataFromMyDays=(Button)findViewById(R.id.ButtonDataFromMyDays);
		mBtnDataTo	 = (Button)findViewById(R.id.ButtonDataTo);
		
		// The five section headers share one listener that toggles their own section.
		mBtnUserSettings		.setOnClickListener(onClickListener);
		mBtnPersonalSettings	.setOnClickListener(onClickListener);
		mBtnAlarmSettings		.setOnClickListener(onClickListener);
		mBtnDataSettings		.setOnClickListener(onClickListener);
		mBtnOtherSettings		.setOnClickListener(onClickListener);
		
		// The personal buttons and the add-user button share one listener, while alarm and data
		// buttons each have their own; each listener switches on the view id.
		mBtnCircleLength		.setOnClickListener(onPersonalSettingBtnClickListener);
		mBtnPeriodLength		.setOnClickListener(onPersonalSettingBtnClickListener);
		mBtnBBTtype				.setOnClickListener(onPersonalSettingBtnClickListener);
		mBtnAlarmTime           .setOnClickListener(onAlarmBtnsClickListener);
		mBtnAlarmDailyPill		.setOnClickListener(onAlarmBtnsClickListener);
		mBtnAlarmOvulation 		.setOnClickListener(onAlarmBtnsClickListener);
		mBtnAlarmOvulationFre   .setOnClickListener(onAlarmBtnsClickListener);
		mBtnAlarmPeriod 		.setOnClickListener(onAlarmBtnsClickListener);
		mBtnAlarmPeriodFre		.setOnClickListener(onAlarmBtnsClickListener);
		mBtnAlarmOvulationRepeat.setOnClickListener(onAlarmBtnsClickListener);
		mBtnAlarmPeriodRepeat	.setOnClickListener(onAlarmBtnsClickListener);
		
		mBtnDataFrom   .setOnClickListener(onDataSettingsBtnClickListener);
		mBtnDataFromMyDays.setOnClickListener(onDataSettingsBtnClickListener);
		mBtnDataTo.setOnClickListener(onDataSettingsBtnClickListener);
		

		// A tap on a user row offers a login to that account; a long press opens the delete and
		// change-password menu handled in onContextItemSelected.
		mListUser				.setOnItemClickListener(onUserItemClickListener);
		mListUser				.setOnCreateContextMenuListener(onUserItemContextMenuListener);
		mBtnAddUser				.setOnClickListener(onPersonalSettingBtnClickListener);
		
		// Fills every part of the screen from the loaded state: section layout, personal labels
		// and title, user list, then alarm labels.
		updateLayout();
		updateViews();
		updateContent();
		
		updateAlarm();
	}
	
	/**
	 * Toggles section i. When is is false (the section is closed) only mVisibility[i] becomes
	 * true; when is is true every flag is cleared. The return value is the section's new open
	 * state, which callers store back into its flag. Example: setVisibility(2, false) gives
	 * [false, false, true, false, false] and returns true, and setVisibility(2, true) clears all
	 * and returns false. Passing i = -1 with false also clears all, since no index equals -1.
	 */
	private boolean setVisibility(int i, boolean is) {
		if (is) {
			i = -1;
		} 
		for (int j = 0; j < mVisibility.length; j ++) {
			if ( i == j) {
				mVisibility[j] = true;
			} else {
				mVisibility[j] = false;
			}
		}
		return !is;
	}
	
	/**
	 * Children 1 to 10 of mMainContainer are five pairs: child 2i+1 is the header button of
	 * section i and child 2i+2 its body, so the container needs at least eleven children in that
	 * order; child 0 is never touched.
	 */
	private void updateLayout() {
		int i;
		for (i = 0; i < mVisibility.length; i ++) {
			if (mVisibility[i]) {
				break;
			}
		}
		if ( i == mVisibility.length) {
			// Collapsed view: every header (odd child) is shown with the normal background and
			// every body (even child) is hidden; child 9, the header of section 4, is hidden as
			// well.
			for (int j = 1; j < 11; j ++) {
				View view = mMainContainer.getChildAt(j);
				if (j % 2 == 0) {
					view.setVisibility(View.GONE);
				} else {
					view.setVisibility(View.VISIBLE);
					view.setBackgroundResource(R.drawable.bg_setting_list_normal);
					if ( j == 9 ) {
						view.setVisibility(View.GONE);
					}
				}
			}
			return;
		}
		// One section open: (j - 1) / 2 maps child j to its section, so for i = 2 only children 5
		// (the header, given the selected background) and 6 (the body) stay visible and every
		// other child is hidden. The selected background stays until the collapsed branch resets
		// it.
		for (int j = 1; j < 11; j ++) {
			View view = mMainContainer.getChildAt(j);
			if ((j - 1)/2 == i) {
				if ((j - 1) % 2 == 0) {
					view.setBackgroundResource(R.drawable.bg_setting_list_selected);
				}
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * refresh personal setting view
	 */
	private void updateViews() {		
		StringBuilder cycleToShow = new StringBuilder();
		// An auto flag of 0 means a fixed length and shows the stored length; any other value
		// shows the approximate length instead. With autoCycle 0 and cycle length 28 the label
		// ends in the fixed prefix, 28 and days).
		if (mSettings.getAutoCycle() == 0) {
			cycleToShow.append(getString(R.string.string_fixed)).append(mSettings.getCycleLength());
		} else {
			cycleToShow.append(getString(R.string.string_approximate)).append(mSettings.getAprocCycleLength());
		}
		StringBuilder periodToShow = new StringBuilder();
		if (mSettings.getAutoPeriod() == 0) {
			periodToShow.append(getString(R.string.string_fixed)).append(mSettings.getPeriodLength());
		} else {
			periodToShow.append(getString(R.string.string_approximate)).append(mSettings.getAprocPeriodLength());
		}
		String userSettingString 		= "" + getString(R.string.settings_user);
		String cycleLengthString 		= new StringBuilder().append(getString(R.string.periodsettings_circle_length))
												.append("\n(").append(getString(R.string.string_current))
												.append(cycleToShow).append("days)").toString();
		String periodLengthString 		= new StringBuilder().append(getString(R.string.personalsettings_period_length))
												.append("\n(").append(getString(R.string.string_current))
												.append(periodToShow).append("days)").toString();
		// Temperature type 0 is shown as Celsius and any other value as Fahrenheit; the button
		// listener keeps it at 0 or 1.
		String bBTString				= new StringBuilder().append(getString(R.string.personalsettings_bbt))
												.append("(").append(getString(R.string.string_current))
												.append(mSettings.getBmtType() == 0 ? getString(R.string.string_celsius)
														: getString(R.string.string_Fahrenheit)).append(")").toString();
		// The title names the signed-in user, so after a login it changes through the login
		// listener's call to updateViews.
		String titleString				= getString(R.string.string_Settings) + " - " + mUserName;
		mBtnUserSettings.setText(userSettingString);
		mBtnCircleLength.setText(cycleLengthString);
		mBtnPeriodLength.setText(periodLengthString);
		mBtnBBTtype 	.setText(bBTString);
		mTxtUser		.setText(titleString);
	}
	
	/**
	 * refresh alarm setting view
	 */
	private void updateAlarm () {
		// The alarm time is packed as hour * 100 + minute, so 905 splits into hour 9 and minute 5
		// and, with the padding below, shows as 9:05; the hour itself is not padded.
		int alarmHour = mAlarmSettings.getTime()/100;
		int alarmMinute = mAlarmSettings.getTime()%100;
		String minuteString;
		if (alarmMinute < 10) {
			minuteString = "0" + String.valueOf(alarmMinute);
		} else {
			minuteString = String.valueOf(alarmMinute);
		}
		StringBuilder showAlarmTime = new StringBuilder().append(getString(R.string.alarmsettings_time)).append("\n").
			append("(").append(getString(R.string.string_current)).append(alarmHour).
			append(":").append(minuteString).append(")");
		// Each on/off setting reads ON only when it equals 1 and OFF for any other value, matching
		// the toggles, which turn 1 into 0 and anything else into 1.
		StringBuilder showDailyEnable = new StringBuilder().append(getString(R.string.alarmsettings_dailypill)).
			append("\n").append("(").append(getString(R.string.string_current)).
			append((mAlarmSettings.getPillEnabled() == 1) ? "ON" : "OFF").append(")");
		StringBuilder showOvulationEnable = new StringBuilder().append(getString(R.string.alarmsettings_ovulation)).
			append("\n").append("(").append(getString(R.string.string_current)).
			append((mAlarmSettings.getOvulationEnabled() == 1) ? "ON" : "OFF").append(")");
		StringBuilder showPeriodEnable = new StringBuilder().append(getString(R.string.alarmsettings_period)).
			append("\n").append("(").append(getString(R.string.string_current)).
			append((mAlarmSettings.getPeriodEnabled() == 1) ? "ON" : "OFF").append(")");
		StringBuilder showOvulationRepeat =  new StringBuilder().append(getString(R.string.alarmsettings_ovulation_repeat)).
			append("\n").append("(").append(getString(R.string.string_current)).
			append((mAlarmSettings.getOvulationRepeat() == 1) ? "ON" : "OFF").append(")");
		StringBuilder showPeriodRepeat = new StringBuilder().append(getString(R.string.alarmsettings_period_repeat)).
			append("\n").append("(").append(getString(R.string.string_current)).
			append((mAlarmSettings.getPeriodRepeat() == 1) ? "ON" : "OFF").append(")");
		// Frequencies are shown as a number of days before the event, kept between 0 and 8 by the
		// alarm listener.
		StringBuilder showOvulationFre = new StringBuilder().append(getString(R.string.alarmsettings_ovulation_fre)).
			append("\n").append("(").append(getString(R.string.string_current)).
			append(mAlarmSettings.getOvulationFrequency()).append(" days before").append(")");
		StringBuilder showPeriodFre = new StringBuilder().append(getString(R.string.alarmsettings_period_fre)).
			append("\n").append("(").append(getString(R.string.string_current)).
			append(mAlarmSettings.getPeriodFrequency()).append(" days before").append(")");


		// A reminder's frequency and repeat buttons are hidden while that reminder is off, so they
		// can only be changed while it is enabled; since updateAlarm runs after every alarm tap,
		// they appear and vanish right away.
		int ovulationVisibility;
		if (mAlarmSettings.getOvulationEnabled() == 1) {
			ovulationVisibility = View.VISIBLE;
		} else {
			ovulationVisibility = View.GONE;
		}
		mBtnAlarmOvulationFre.setVisibility(ovulationVisibility);
		mBtnAlarmOvulationRepeat.setVisibility(ovulationVisibility);
		
		int periodVisibility;
		if (mAlarmSettings.getPeriodEnabled() == 1) {
			periodVisibility = View.VISIBLE;
		} else {
			periodVisibility = View.GONE;
		}
		mBtnAlarmPeriodFre.setVisibility(periodVisibility);
		mBtnAlarmPeriodRepeat.setVisibility(periodVisibility);
		//update button text
		mBtnAlarmTime.setText(showAlarmTime.toString());
		mBtnAlarmDailyPill.setText(showDailyEnable.toString());
		mBtnAlarmOvulation.setText(showOvulationEnable);
		mBtnAlarmOvulationFre.setText(showOvulationFre);
		mBtnAlarmOvulationRepeat.setText(showOvulationRepeat);
		mBtnAlarmPeriod.setText(showPeriodEnable);
		mBtnAlarmPeriodFre.setText(showPeriodFre);
		mBtnAlarmPeriodRepeat.setText(showPeriodRepeat);
	}
	
	/**
	 * refresh user list
	 */
	private void updateContent() {
		// A new cursor over all users backs a new adapter that shows the name column in each row;
		// the row id later passed to onContextItemSelected comes from this cursor.
		Cursor cursor = mHelper.getAllUsers();
		cursor.moveToFirst();
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(
							this,
							R.layout.listitem, 
							cursor,
							new String[]{DbColumns.COLUMN_USERS_NAME},
							new int[]{R.id.TextViewUserName});
		// The old adapter's cursor is closed only after the new adapter is in place, so the list
		// never reads a closed cursor; the first call has no old adapter. The newest cursor stays
		// open while the list shows it.
		SimpleCursorAdapter oldAdapter = (SimpleCursorAdapter) mListUser.getAdapter();
		mListUser.setAdapter(adapter);
		if (oldAdapter != null) {
			oldAdapter.getCursor().close();
		}
	}
	
	/**
	 * Dialog type codes. USERSETTINGS_DIALOG_TYPE_EDIT_PASSWORD and PERSONAL_DIALOG_TYPE_CIRCLE
	 * share the value 3 without clashing, because each set is passed only to its own builder
	 * method.
	 */
	public static final int USERSETTINGS_DIALOG_TYPE_CREATE = 0;
	public static final int USERSETTINGS_DIALOG_TYPE_DELETE = 1;
	public static final int USERSETTINGS_DIALOG_TYPE_LOGIN  = 2;
	public static final int USERSETTINGS_DIALOG_TYPE_EDIT_PASSWORD  = 3;
	public static final int PERSONAL_DIALOG_TYPE_CIRCLE	= 3;
	public static final int PERSONAL_DIALOG_TYPE_PERIOD	= 4;
	
	/**
	 * Keep-login checkbox of the most recent account dialog; only the login listener reads it.
	 */
	private CheckBox mCboxKeepLogin;
	
	/**
	 * Id of the managed time picker dialog built in onCreateDialog.
	 */
	private static final int TIME_PICKER_ID = 0;
	/**
	 * Item ids of the user list context menu, matched in onContextItemSelected.
	 */
	private static final int MENU_DELETE = Menu.FIRST;
	private static final int MENU_MODIFY_PASSWORD = Menu.FIRST + 1; 
	private static final String TAG = "Settings";
	
	private DBHelper mHelper;
	private Button mBtnUserSettings;
	private Button mBtnPersonalSettings;
	private Button mBtnAlarmSettings;
	private Button mBtnDataSettings;
	private Button mBtnOtherSettings;
	private ListView mListUser;
	private Button mBtnAddUser;
	private Button mBtnAlarmTime;
	private Button mBtnAlarmDailyPill;
	private Button mBtnAlarmOvulation;
	private Button mBtnAlarmOvulationFre;
	private Button mBtnAlarmPeriod;
	private Button mBtnAlarmPeriodFre;
	private Button mBtnAlarmOvulationRepeat;
	private Button mBtnAlarmPeriodRepeat;
	
	private Button mBtnDataFrom;
	private Button mBtnDataFromMyDays;
	private Button mBtnDataTo;
	
	private TextView mTxtUser;
	private ViewGroup mMainContainer;
	private ViewGroup mUserContainer;
	private ViewGroup mPersonalContainer;
	private ViewGroup mAlarmContainer;
	private ViewGroup mDataContainer;
	private ViewGroup mOtherContainer;
	private Button mBtnCircleLength;
	private Button mBtnPeriodLength;
	private Button mBtnBBTtype;
	private boolean mUserVisible 	   = false;
	private boolean mPersonalVisible 	   = false;
	private boolean mAlarmVisible 	= false;
	private boolean mDataVisible 	= false;
	private boolean mOtherVisible		= false;
	/**
	 * Account the open dialog or context menu acts on; it differs from mUserName, the signed-in
	 * account, while a login, delete or password dialog targets another user.
	 */
	private	String	mCurrentUser;
	/**
	 * Views of the latest account dialog; each build replaces them, and the dialog listeners read
	 * them when a button is pressed.
	 */
	private View	mCreationDialogView;
	private TextView 	mTxtAccount;
	private EditText 	mEtxtAccount;
	private TextView 	mTxtPassword;
	private EditText 	mEtxtPassword;
	private TextView	mTxtPasswordAgain;
	private EditText 	mEtxtPasswordAgain;
	private String		mUserName;
	
	private	Button 		mBtnDialogOk;
	private	Button 		mBtnDialogCancel;
	
	private boolean [] mVisibility;
	/**
	 * Range and working value of the open cycle or period dialog: 15 to 99 for a cycle, 2 to 10
	 * for a period, with mLength copied into Settings on OK.
	 */
	private int 		mMaxLength;
	private int 		mMinLength;
	private int 		mLength;
	private CheckBox 	mCboxPersonal;
	private TextView 	mTxtPersonalDefault;
	private TextView	mTxtPersonalLength;
	private View 		mPersonalDialogView;
	private Button 		mBtnPersonalPlus;
	private Button 		mBtnPersonalMinus;
	private EditText 	mEtxtPasswordOld;
	private TextView 	mTxtPasswordOld;
	/**
	 * Scratch values for the next reminder frequency; the value stored in AlarmSettings is the one
	 * that counts.
	 */
	private int mOvulationDay;
	private int mPeriodDay;

	private PeriodHelper mPeriodHelper;
	
	/**
	 * Loaded in init, replaced on login and after a restored backup, edited in memory and written
	 * by saveSettings.
	 */
	private AlarmSettings mAlarmSettings;
	private Settings mSettings;

	private BackUpHelper mBackUpHelper;
	
	/**
	 * Reads the name from the tapped row's text view and opens a login dialog for it; tapping the
	 * signed-in user shows nothing, though mCurrentUser is still updated.
	 */
	private final AdapterView.OnItemClickListener onUserItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TextView textView = (TextView) view.findViewById(R.id.TextViewUserName);
			mCurrentUser = textView.getText().toString();
			if (!mCurrentUser.equals(mUserName)) { 
				userSettingsAlertDialogBuilder(USERSETTINGS_DIALOG_TYPE_LOGIN, mCurrentUser);
			}
		}
	};
	
	/**
	 * Every row gets the same two items; the user they act on is found from the menu info in
	 * onContextItemSelected.
	 */
	private final 	View.OnCreateContextMenuListener onUserItemContextMenuListener = new View.OnCreateContextMenuListener() {

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.usersettings_menu_delete_user);
			menu.add(Menu.NONE, MENU_MODIFY_PASSWORD, Menu.NONE, R.string.usersettings_menu_modify_password);
		}
	};
	
	/**
	 * Section indexes 0 to 4 match the child pairs in updateLayout. The value returned by
	 * setVisibility is stored in the section's own flag, so the next tap on the same header closes
	 * it.
	 */
	private final View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ButtonUserSettings:
				mUserVisible = setVisibility(0, mUserVisible);
				break;
			case R.id.ButtonPersonalSettings:
				mPersonalVisible = setVisibility(1, mPersonalVisible);
				break;
			case R.id.ButtonAlarmSettings:
				mAlarmVisible = setVisibility(2, mAlarmVisible);
				break;
			case R.id.ButtonDataSettings:
				mDataVisible = setVisibility(3, mDataVisible);
				break;
			case R.id.ButtonOtherSettings:
				mOtherVisible = setVisibility(4, mOtherVisible);
				break;	
			default:
				break;
			}
			updateLayout();
		}
	};
	
	private final 	View.OnClickListener onPersonalSettingBtnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ButtonAddUser:
				// The name is empty because a new account has none yet.
				userSettingsAlertDialogBuilder(USERSETTINGS_DIALOG_TYPE_CREATE, "");	
				break;
			case R.id.ButtonCircleLength:
				personalSettingsAlertDialogBuilder(PERSONAL_DIALOG_TYPE_CIRCLE);
				break;
			case R.id.ButtonPeriodLength:
				personalSettingsAlertDialogBuilder(PERSONAL_DIALOG_TYPE_PERIOD);
				break;
			case R.id.ButtonBBTSettings:
				// The temperature type flips between 0 and 1 in memory only; saveSettings writes
				// it on pause.
				mSettings.setBmtType(mSettings.getBmtType() == 1 ? 0 : 1);
				updateViews();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Stores the picked time as hour * 100 + minute, so 18:45 becomes 1845, the form that
	 * updateAlarm and onCreateDialog split again; it reaches the database only on pause.
	 */
	private final TimePickerDialog.OnTimeSetListener mTimeSetListener =
        new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                mAlarmSettings.setTime(hourOfDay * 100 + minute);
                updateAlarm();
            }
        };
  
	/**
	 * Every alarm change stays in mAlarmSettings until saveSettings; updateAlarm after the switch
	 * redraws the labels and the visibility of the dependent buttons.
	 */
	private final 	View.OnClickListener onAlarmBtnsClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ButtonAlarmTime:
		    	// Shows the managed dialog from onCreateDialog; the activity keeps that dialog
		    	// after the first call, so the stored time is read into the picker only the first
		    	// time it is shown.
		    	showDialog(TIME_PICKER_ID);
				break;
			case R.id.ButtonAlarmDailyPill:
				// Each toggle turns 1 into 0 and any other value into 1.
				mAlarmSettings.setPillEnabled((mAlarmSettings.getPillEnabled() == 1) ? 0 : 1);
				break;
			case R.id.ButtonAlarmOvulation:
				mAlarmSettings.setOvulationEnabled((mAlarmSettings.getOvulationEnabled() == 1) ? 0 : 1);
				break;
			case R.id.ButtonAlarmOvulationFre:
				// Each tap steps on from the stored value (the one the button shows) and 8 wraps
				// to 0, so the stored value stays within 0..8.
				mOvulationDay = mAlarmSettings.getOvulationFrequency() + 1;
				if (mOvulationDay > 8){
					mOvulationDay = 0;
				}
				mAlarmSettings.setOvulationFrequency(mOvulationDay);
				break;
			case R.id.ButtonAlarmOvulationRepeat:	
				mAlarmSettings.setOvulationRepeat((mAlarmSettings.getOvulationRepeat() == 1) ? 0 : 1);
				break;
			case R.id.ButtonAlarmPeriod:
				mAlarmSettings.setPeriodEnabled((mAlarmSettings.getPeriodEnabled() == 1) ? 0 : 1);
				break;
			case R.id.ButtonAlarmPeriodFre:
				// Same step and wrap as the ovulation counter: 0..8, from the stored value.
				mPeriodDay = mAlarmSettings.getPeriodFrequency() + 1;
				if (mPeriodDay > 8){
					mPeriodDay = 0;
				}
				mAlarmSettings.setPeriodFrequency(mPeriodDay);
				break;
			case R.id.ButtonAlarmPeriodRepeat:
				mAlarmSettings.setPeriodRepeat((mAlarmSettings.getPeriodRepeat() == 1) ? 0 : 1);
				break;
			default:
				break;
			}
			updateAlarm();
		}
	};
	
	private final 	View.OnClickListener onDataSettingsBtnClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Restoring asks for confirmation first through dataSettingsAlertDialogBuilder, while
			// making a backup runs at once.
			case R.id.ButtonDataTo:
				dataSettingsAlertDialogBuilder();				
				break;
			case R.id.ButtonDataFrom:
				// Codes other than success and failure show no message.
				int state = mBackUpHelper.backUp();
				switch (state) {
				case BackUpHelper.RESULT_BACKUP_SUCCESS:
					toastBuilderWithMessage(R.string.backup_success);
					break;
				case BackUpHelper.RESULT_BACKUP_FAILED:
					toastBuilderWithMessage(R.string.backup_faild);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	};
	
	private final DialogInterface.OnClickListener onCreationDialogClickListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.cancel();
				break;
			case DialogInterface.BUTTON_POSITIVE:
				
				String account = mEtxtAccount.getText().toString();
				String password1 = mEtxtPassword.getText().toString();
				String password2 = mEtxtPasswordAgain.getText().toString();
				
				// The account may hold only letters, digits, underscore or hyphen and must not
				// start with a digit, so bob_2 passes while 2bob or bo b fails. The regex already
				// rejects an empty name, and the order of the || terms makes charAt(0) run only on
				// a non-empty name.
				if (!account.matches("^[A-Za-z0-9_-]+$") || account.equals("") || (account.charAt(0)<='9' && account.charAt(0)>='0') ){
					toastBuilderWithMessage(R.string.dialog_message_incorrect_accountname_form);
				} else {
					// Both password fields must be equal and free of single quotes and spaces
					// before userCreater is called; each failure shows its own toast.
					if (password1.equals(password2) == false ) {
						toastBuilderWithMessage(R.string.dialog_message_inmatch_password); 
					} else {
						if (password1.contains("'") || password1.contains(" ") ) {
							toastBuilderWithMessage(R.string.dialog_message_incorrect_password_form);
						} else {						
							// Only the already-exists code gets a message; any other result is
							// silent.
							int state = mHelper.userCreater(account, password1);
							if (state == DBHelper.ERROR_USER_EXSISTS) {
								toastBuilderWithMessage(R.string.dialog_message_user_exsists);
							}
						}
					}
				}
			
				// The list is refreshed after every OK, whether or not an account was created, and
				// the dialog closes either way because AlertDialog buttons dismiss it.
				updateContent();
				
				break;
			default:
				break;
			}
		}
	};
	
	private final DialogInterface.OnClickListener onDeletionDialogClickListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_POSITIVE:
				String password = mEtxtPassword.getText().toString();
				// deleteUser checks the typed password for mCurrentUser, which
				// onContextItemSelected set and which is never the signed-in user on this path.
				int deleteState = mHelper.deleteUser(mCurrentUser, password);
				if (deleteState == DBHelper.DELETE_FAILED) {
					toastBuilderWithMessage(R.string.dialog_message_delete_failed);
				} else {
					// The last-login name is cleared only once the user is deleted.
					if (mHelper.getLastLoginUserName().equals(mCurrentUser)) {
						mHelper.updateLastLoginUser("");
					}
					updateContent();
				}
				break;
			default:
				break;
			}
		}
	};
	
	private final DialogInterface.OnClickListener onLoginDialogClickListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_POSITIVE:
				
				String inPassword = mEtxtPassword.getText().toString();
				//Reject passwords containing single quotes or spaces
				if (!inPassword.contains("'") && !inPassword.contains(" ")) { 
					// On success the old user's edits are saved before mUserName and both settings
					// objects change.
					boolean isCorrect = mHelper.validatePassword(mCurrentUser, inPassword);
					if (isCorrect) {
						// The old user's settings are saved, then both are reloaded after switching
						// the user, so the refreshed views show the new user's values.
						saveSettings();
						mUserName = mCurrentUser;
						mHelper.SetUserName(mUserName);
						mSettings = mHelper.getSettings();
						mAlarmSettings = mHelper.getAlarmSettings();
						// With the checkbox set the new user is remembered as last login;
						// otherwise any remembered name is cleared.
						if (mCboxKeepLogin.isChecked()) {
							mHelper.updateLastLoginUser(mUserName);
						} else {
							mHelper.updateLastLoginUser("");
						}
						// Every view is rebuilt so the screen shows the new user's lengths,
						// alarms, list and title.
						updateLayout();
						updateViews();
						updateContent();
						updateAlarm();
					} else {
						toastBuilderWithMessage(R.string.dialog_message_incorrect_password);
					}
				} else {
					toastBuilderWithMessage(R.string.dialog_message_incorrect_password_form);
				}
				break;
			default:
				break;
			}
		}
	};
		
	private DialogInterface.OnClickListener onEditPasswordDialogClickListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_POSITIVE:
				
				String oldPassword = mEtxtPasswordOld.getText().toString();
				String newPassword1 = mEtxtPassword.getText().toString();
				String newPassword2 = mEtxtPasswordAgain.getText().toString();
				boolean editSuccess = false;
				
				// Checks run in order: old password form, old password against the database for
				// mCurrentUser, equal new passwords, new password form; editSuccess is set only
				// when all four pass.
				if (oldPassword.contains("'") || oldPassword.contains(" ")) {
					toastBuilderWithMessage(R.string.dialog_message_incorrect_old_password);
				} else {
					boolean isCorrect = mHelper.validatePassword(mCurrentUser, oldPassword);
					if (isCorrect) {
						if (newPassword1.equals(newPassword2)) {
							if (newPassword1.contains("'") || newPassword1.contains(" ") ) {
								toastBuilderWithMessage(R.string.dialog_message_incorrect_password_form);
							} else {
								editSuccess = true;
							}
						} else {
							toastBuilderWithMessage(R.string.dialog_message_inmatch_password);
						}
					} else {
						toastBuilderWithMessage(R.string.dialog_message_incorrect_old_password);
					}
				}
				
				// Any failure rebuilds the dialog for the same user with fresh, empty fields, so
				// the user can try again after the toast.
				if (editSuccess) {
					mHelper.updatePassword(mCurrentUser, newPassword1);
				} else {
					userSettingsAlertDialogBuilder(USERSETTINGS_DIALOG_TYPE_EDIT_PASSWORD, mCurrentUser);
				}
				
				break;
			default:
				break;
			}
		}
	};
	
	private final DialogInterface.OnClickListener onCircleClickListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_POSITIVE:
				// The chosen length and auto flag are written to the database at once; when auto
				// is on, PeriodHelper recalculates and its approximate cycle length is kept in
				// mSettings, written later by saveSettings, before updateViews shows it.
				mSettings.setCycleLength(mLength);
				mSettings.setAutoCycle(mCboxPersonal.isChecked() ? 1 : 0);
				mHelper.updateSettings(mSettings);
				if (mCboxPersonal.isChecked()) {
					mPeriodHelper.update();
					mSettings.setAprocCycleLength(mPeriodHelper.getAprocCycleLength());
				}
				updateViews();	
				break;
			default:
				break;
			}
		}
	};
	
	private final DialogInterface.OnClickListener onPeriodClickListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_POSITIVE:
				// Same steps as the cycle dialog, applied to the period length and its approximate
				// value.
				mSettings.setPeriodLength(mLength);
				mSettings.setAutoPeriod(mCboxPersonal.isChecked() ? 1 : 0);
				mHelper.updateSettings(mSettings);
				if (mCboxPersonal.isChecked()) {
					mPeriodHelper.update();
					mSettings.setAprocPeriodLength(mPeriodHelper.getAprocPeriodLength());
				}
				updateViews();
				break;
			default:
				break;
			}
		}
	};

	
	private final View.OnClickListener onPersonalSettingDialogBtnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Plus and minus wrap around the range set by the dialog builder: for a cycle, 15
			// minus one becomes 99 and 99 plus one becomes 15; for a period the range is 2 to 10.
			// A stored value above the maximum jumps to the minimum on the first plus.
			switch (v.getId()) {
			case R.id.ButtonPersonalDayMinus:
				-- mLength;
				if (mLength < mMinLength) {
					mLength = mMaxLength;
				}
				mTxtPersonalLength.setText(dayStringBuilder(mLength));
				break;
			case R.id.ButtonPersonalDayPlus:
				++ mLength;
				if (mLength > mMaxLength) {
					mLength = mMinLength;
				}
				mTxtPersonalLength.setText(dayStringBuilder(mLength));
				break;
			default:
				break;
			}
		}
	};
	
	private DialogInterface.OnClickListener onDataSettingAlertDialogClickListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Cancel only closes; OK restores from the backup through BackUpHelper.reload and maps
			// its result code to a toast.
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_POSITIVE:
				// Reload codes other than these four show no message.
				int state = mBackUpHelper.reload();
				switch (state) {
				case BackUpHelper.RESULT_LOAD_FILE_NOT_FOUND:
					toastBuilderWithMessage(R.string.backup_reload_not_exsist);
					break;
				case BackUpHelper.RESULT_LOAD_SUCCESS:
					// Reloaded, so that leaving does not save the old values over the restored ones.
					mSettings = mHelper.getSettings();
					mAlarmSettings = mHelper.getAlarmSettings();
					updateViews();
					updateAlarm();
					toastBuilderWithMessage(R.string.backup_reload_success);
					break;
				case BackUpHelper.RESULT_LOAD_BROKEN_FILE:
					toastBuilderWithMessage(R.string.backup_reload_broken_file);
					break;
				case BackUpHelper.RESULT_LOAD_READ_FIALED:
					toastBuilderWithMessage(R.string.backup_reload_read_sdcard_failed);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	};
	
	/*
	 * build Personal setting of circle and period UI
	 */
	private void personalSettingsAlertDialogBuilder(int dialogType) {
		// A fresh view is inflated for each dialog and its parts are stored in fields, so the
		// plus, minus and OK listeners always act on the dialog shown last.
		LayoutInflater layoutInflater = getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		mPersonalDialogView = layoutInflater.inflate(R.layout.personalsettings, null); 
		View view = mPersonalDialogView;
		mBtnPersonalPlus		= (Button)view.findViewById(R.id.ButtonPersonalDayPlus);
		mBtnPersonalMinus 		= (Button)view.findViewById(R.id.ButtonPersonalDayMinus);
		mTxtPersonalLength		= (TextView)view.findViewById(R.id.TextViewPersonalLength);
		mCboxPersonal			= (CheckBox)view.findViewById(R.id.CheckBoxPersonalAutoCaculate);
		mTxtPersonalDefault		= (TextView)view.findViewById(R.id.TextViewPersonalDefault);		
		mBtnPersonalPlus	.setOnClickListener(onPersonalSettingDialogBtnClickListener);
		mBtnPersonalMinus	.setOnClickListener(onPersonalSettingDialogBtnClickListener);
		// Each type sets the title, the OK and Cancel listener, the starting length from Settings,
		// the wrap range, and the auto checkbox from the stored auto flag, where 1 means checked.
		switch (dialogType) {
		case PERSONAL_DIALOG_TYPE_CIRCLE:
			builder.setTitle(getString(R.string.periodsettings_circle_length) + "-" + mUserName);
			builder.setPositiveButton(R.string.usersettings_creation_dialog_ok, onCircleClickListener);
			builder.setNegativeButton(R.string.usersettings_creation_dialog_cancel, onCircleClickListener);
			mTxtPersonalDefault.setText(R.string.personalsettings_default_circle);
			mLength = mSettings.getCycleLength();
			mTxtPersonalLength.setText(dayStringBuilder(mLength));
			mMaxLength = 99;
			mMinLength = 15;
			mCboxPersonal.setChecked(mSettings.getAutoCycle() == 1 ? true : false);
			mCboxPersonal.setText(R.string.personalsettings_auto_circle);
			break;
		case PERSONAL_DIALOG_TYPE_PERIOD:
			builder.setTitle(getString(R.string.personalsettings_period_length) + "-" + mUserName);
			builder.setPositiveButton(R.string.usersettings_creation_dialog_ok, onPeriodClickListener);
			builder.setNegativeButton(R.string.usersettings_creation_dialog_cancel, onPeriodClickListener);
			mTxtPersonalDefault.setText(R.string.personalsettings_default_period);
			mLength = mSettings.getPeriodLength();
			mTxtPersonalLength.setText(dayStringBuilder(mLength));
			mMaxLength = 10;
			mMinLength = 2;
			mCboxPersonal.setChecked(mSettings.getAutoPeriod() == 1 ? true : false);
			mCboxPersonal.setText(R.string.personalsettings_auto_period);

			break;
		default:
			break;
		}
		builder.setView(view);
		builder.show();
	}
	
	/**
	 * build the user account dialog (create, delete, login, modify password) of the given type
	 */
	private void userSettingsAlertDialogBuilder(int dialogType, String userName) {
		// Each call inflates a new account view; the type decides which fields show and which
		// listener handles OK and Cancel.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		mCreationDialogView = getLayoutInflater().inflate(R.layout.useraccount, null);
		mTxtAccount 		= (TextView)mCreationDialogView.findViewById(R.id.TextViewCreateDialogAccount);
		mTxtPassword 		= (TextView)mCreationDialogView.findViewById(R.id.TextViewCreateDialogPassword);
		mTxtPasswordAgain   = (TextView)mCreationDialogView.findViewById(R.id.TextViewCreateDialogPasswordAgain);
		mEtxtAccount 		= (EditText)mCreationDialogView.findViewById(R.id.EditTextCreateDialogAccount);
		mEtxtPassword 		= (EditText)mCreationDialogView.findViewById(R.id.EditTextCreateDialogPassword);
		mEtxtPasswordAgain 	= (EditText)mCreationDialogView.findViewById(R.id.EditTextCreateDialogPasswordAgain);
		mCboxKeepLogin		= (CheckBox)mCreationDialogView.findViewById(R.id.CheckBoxCreateDialog);
		switch (dialogType) {
		case USERSETTINGS_DIALOG_TYPE_CREATE:
			mEtxtPasswordAgain.setVisibility(View.VISIBLE);
			mTxtPasswordAgain.setVisibility(View.VISIBLE);
			mCboxKeepLogin.setVisibility(View.GONE);
			builder.setTitle(R.string.usersettings_creation_dialog_title_createuser);
			builder.setView(mCreationDialogView);
			builder.setPositiveButton(R.string.usersettings_creation_dialog_ok, onCreationDialogClickListener);
			builder.setNegativeButton(R.string.usersettings_creation_dialog_cancel, onCreationDialogClickListener);		
			break;
		case USERSETTINGS_DIALOG_TYPE_DELETE:
			mTxtAccount 		.setVisibility(View.GONE);
			mEtxtAccount 		.setVisibility(View.GONE);
			mCboxKeepLogin.setVisibility(View.GONE);
			builder.setTitle(getString(R.string.usersettings_creation_dialog_title_delete) + userName);
			builder.setView(mCreationDialogView);
			builder.setPositiveButton(R.string.usersettings_creation_dialog_ok, onDeletionDialogClickListener);
			builder.setNegativeButton(R.string.usersettings_creation_dialog_cancel, onDeletionDialogClickListener);
			break;
		// Login is the only type that keeps the keep-login checkbox visible; the account field is
		// hidden because the name is in the title.
		case USERSETTINGS_DIALOG_TYPE_LOGIN:
			mTxtAccount 		.setVisibility(View.GONE);
			mEtxtAccount 		.setVisibility(View.GONE);
			builder.setTitle(getString(R.string.usersettings_creation_dialog_title_login) + userName);
			builder.setView(mCreationDialogView);
			builder.setPositiveButton(R.string.usersettings_creation_dialog_ok, onLoginDialogClickListener);
			builder.setNegativeButton(R.string.usersettings_creation_dialog_cancel, onLoginDialogClickListener);
			break;
		case USERSETTINGS_DIALOG_TYPE_EDIT_PASSWORD:
			mCboxKeepLogin		.setVisibility(View.GONE);
			// The old-password views are looked up only for this type, so mEtxtPasswordOld is set
			// once an edit dialog has been built, and only the edit listener reads it.
			mTxtPasswordOld = (TextView)mCreationDialogView.findViewById(R.id.TextViewCreateDialogOldPassword);
			mEtxtPasswordOld	= (EditText)mCreationDialogView.findViewById(R.id.EditTextCreateDialogOldPassword);
			
			mTxtAccount 		.setVisibility(View.GONE);
			mEtxtAccount 		.setVisibility(View.GONE);
			mTxtPasswordAgain   .setVisibility(View.VISIBLE);
			mEtxtPasswordAgain	.setVisibility(View.VISIBLE);
			mTxtPasswordOld		.setVisibility(View.VISIBLE);
			mEtxtPasswordOld	.setVisibility(View.VISIBLE);
			builder.setTitle(getString(R.string.usersettings_creation_dialog_title_modify_password) + userName);
			builder.setView(mCreationDialogView);
			builder.setPositiveButton(R.string.usersettings_creation_dialog_ok, onEditPasswordDialogClickListener);
			builder.setNegativeButton(R.string.usersettings_creation_dialog_cancel, onEditPasswordDialogClickListener);
			break;
		default:
			break;
		}
		builder.show();
	}
	
	/**
	 * Handles the user list context menu: delete the selected user or modify its password
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.id is the row id the cursor adapter gave the pressed row; the user is looked up
		// again by that id to get the name.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		Cursor cursor = mHelper.getUserById((int) info.id);
		cursor.moveToFirst();
		// column 1 holds the user name
		String userName = cursor.getString(1);
		mCurrentUser = userName;
		
		switch (item.getItemId()) {

		case MENU_DELETE:
			// The signed-in user cannot be deleted here; the cursor is closed before the early
			// return.
			if (mCurrentUser.equals(mUserName)) {
				toastBuilderWithMessage(R.string.dialog_message_cannot_delete);
				cursor.close();
				return false;
			} else {
				userSettingsAlertDialogBuilder(USERSETTINGS_DIALOG_TYPE_DELETE, userName);
			}
			
			break;
			
		case MENU_MODIFY_PASSWORD:
			userSettingsAlertDialogBuilder(USERSETTINGS_DIALOG_TYPE_EDIT_PASSWORD, mCurrentUser);
			
			break;
			
		default:
			break;
		}
		// Both menu paths only open a dialog, so the cursor is no longer needed.
		cursor.close();
		return super.onContextItemSelected(item);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
        switch (id) {
        case TIME_PICKER_ID:
            // Splits the stored hour * 100 + minute value into the picker's start time, so 2130
            // gives 21 and 30; false asks for a 12-hour picker.
            int hour = mAlarmSettings.getTime()/100;
            int minute = mAlarmSettings.getTime()%100;
            return new TimePickerDialog(this, mTimeSetListener, hour, minute, false);
        }
        return super.onCreateDialog(id);
    }
	
	/**
	 * Customized toast
	 * @param stringId
	 */
	private void toastBuilderWithMessage(int stringId){
		// Shows the given string resource as a long toast.
		Toast.makeText(ActivitySettings.this, stringId, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Appends Days with no space, so 28 gives 28Days.
	 */
	private String dayStringBuilder(int day){
		return (day + "Days");
	}
	
	/**
	 * Asks for confirmation because OK runs BackUpHelper.reload at once; both buttons go to
	 * onDataSettingAlertDialogClickListener.
	 */
	private void dataSettingsAlertDialogBuilder(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.backup_announce_message);
		builder.setPositiveButton(R.string.usersettings_creation_dialog_ok, onDataSettingAlertDialogClickListener);
		builder.setNegativeButton(R.string.usersettings_creation_dialog_cancel, onDataSettingAlertDialogClickListener);
		builder.setTitle(R.string.settings_data);
		builder.show();
	}

}
