package com.ralbetor.mydays;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the help text, opened from the calendar's Help menu item.
 */
public class ActivityHelp extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}
}
