/*
 * Routes the user at startup and handles sign-in. init() asks DBHelper for the stored users and
 * the remembered last-login name: with no users it opens the setup wizard, with a remembered name
 * it goes straight to ActivityCalendar, and otherwise it places the shared account form into a
 * container. OK first checks the name and password format locally, then asks
 * DBHelper.validatePassword. Because onPause calls finish(), leaving this screen always ends it.
 */
package com.ralbetor.mydays;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbetor.mydays.Utils.DBHelper;

public class ActivityLogin extends Activity implements View.OnClickListener {
	
	// View
	private LayoutInflater mInflater;
	private LinearLayout mViewContainer;
	private Button mBtnCancel;
	private Button mBtnOK;
	private Button mBtnCreate;
	private TextView mAccount;
	private TextView mTxtPassword;
	private TextView mTxtPasswordAgain;
	private EditText mETxtAccount;
	private EditText mETxtPassword;
	private EditText mETxtPasswordAgain;
	private CheckBox mCheckBox;

	// Database
	private DBHelper mHelper;
	
	private String mName;
	private String mPassword;
	private String mPasswordAgain;

	public static final int TYPE_FIRST_TIME = 0;
	public static final int TYPE_CREATE = 1;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any switch to another screen, including the calendar or the wizard started here, closes
		// this activity.
		finish();
	}

	private void gotoMain() {
		// The null check matters on auto-login: init() calls gotoMain before mCheckBox is looked
		// up, so no remembered name is written then.
		if (mCheckBox != null) {
			if (mCheckBox.isChecked()) {
				mHelper.updateLastLoginUser(mName);
			}
		}
		Intent i = new Intent(ActivityLogin.this, ActivityCalendar.class);
		i.putExtra("name", mName);
		startActivity(i);
		finish();
	}
	
	private void gotoNavigator() {
		Intent i = new Intent(ActivityLogin.this, ActivityFirstTime.class);
		startActivity(i);
		finish();
	}
	
	private void init() {
		mInflater = getLayoutInflater();
		mHelper = DBHelper.getInstance(ActivityLogin.this);
		mHelper.open();
		// A non-empty remembered name causes the form to be skipped further down.
		mName = mHelper.getLastLoginUserName();
		Cursor c = mHelper.getAllUsers();
		// The cursor's lifecycle is tied to the activity; only its row count is used.
		this.startManagingCursor(c);
		if(c.getCount()==0){
			gotoNavigator();
		}
		if (!mName.equals("")) {
			gotoMain();
		}
		View view = mInflater.inflate(R.layout.useraccount, null);
		mViewContainer = (LinearLayout) findViewById(R.id.LinearLayoutLoginViewContainer);
		mBtnCancel = (Button) findViewById(R.id.ButtonLoginCancel);
		mBtnOK = (Button) findViewById(R.id.ButtonLoginOk);
		mBtnCreate = (Button) findViewById(R.id.ButtonLoginCreate);
		
		mAccount = (TextView) view.findViewById(R.id.TextViewCreateDialogAccount);
		mTxtPassword = (TextView) view.findViewById(R.id.TextViewCreateDialogPassword);
		mTxtPasswordAgain = (TextView) view.findViewById(R.id.TextViewCreateDialogPasswordAgain);
		mETxtAccount = (EditText) view.findViewById(R.id.EditTextCreateDialogAccount);
		mETxtPassword = (EditText) view.findViewById(R.id.EditTextCreateDialogPassword);
		mETxtPasswordAgain = (EditText) view.findViewById(R.id.EditTextCreateDialogPasswordAgain);
		mCheckBox = (CheckBox) view.findViewById(R.id.CheckBoxCreateDialog);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		mViewContainer.addView(view, params);
		mBtnCreate.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		mBtnOK.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ButtonLoginOk: {
			if(userAccount()){
				// The stored password is checked only once the format checks pass, so a bad format
				// shows the format toast instead.
				if (mHelper.validatePassword(mName, mPassword)) {
					gotoMain();
				} else {
					Toast.makeText(ActivityLogin.this, R.string.alert_msg_incorrect_account_password, Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
		case R.id.ButtonLoginCreate:
			gotoNavigator();
			break;
		case R.id.ButtonLoginCancel:
			finish();
		default:
			break;
			
		}
	}
	/**
	 * Applies the same name and password format rules as the wizard, but does not check whether
	 * the user exists; validatePassword decides that.
	 */
	private boolean userAccount() {
		mName = mETxtAccount.getText().toString();
		mPassword = mETxtPassword.getText().toString();
		mPasswordAgain = mETxtPasswordAgain.getText().toString();
		mName = mName.trim();
		boolean correct = true;
		// E.g. "anna_1" passes, while "anna 1" and "1anna" fail.
		if (!mName.matches("^[A-Za-z0-9_-]+$") || mName.equals("")) {
			correct = false;
			toastBuilderWithMessage(R.string.dialog_message_incorrect_accountname_form);
		} else if(mName.charAt(0)<='9'&&mName.charAt(0)>='0') {
			correct = false;
			toastBuilderWithMessage(R.string.dialog_message_incorrect_accountname_form);
		}else if(mPassword.contains("\'") || mPassword.contains(" ")){
			correct = false;
			toastBuilderWithMessage(R.string.dialog_message_incorrect_password_form);
		}
		return correct;
	}
	private void toastBuilderWithMessage(int msg) {
		Toast.makeText(ActivityLogin.this, msg, Toast.LENGTH_LONG).show();
	}
}
