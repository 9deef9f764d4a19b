/*
 * Shows the note of the shared DayEvents in an edit field and copies the edited text back into
 * that object in onPause; the tab host writes it to the database.
 */
package com.ralbetor.mydays;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.ralbetor.mydays.Utils.DBHelper;
import com.ralbetor.mydays.data.DayEvents;

public class ActivityDayNote extends Activity {
	private DBHelper mHelper;
	private DayEvents mDayEvents;
	
	private EditText mEtxtNote;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daynote);

		mEtxtNote = (EditText) findViewById(R.id.EditTextNote);
		mDayEvents = ActivityDayTabHost.getDayEvent();
		
		mEtxtNote.setText(mDayEvents.getNote());		
		
		mHelper = DBHelper.getInstance(this);
	}
	
	@Override
	protected void onPause() {		
		mDayEvents.setNote(mEtxtNote.getText().toString());
		super.onPause();
	}

}
