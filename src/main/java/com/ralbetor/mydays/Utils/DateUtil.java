/*
 * Formats a Time as its month name from resources, two spaces, then the year.
 */
package com.ralbetor.mydays.Utils;

import android.content.Context;
import android.text.format.Time;

import com.ralbetor.mydays.R;

public class DateUtil {


	public static String currentUsername;
	
	/**
	 * Indexes the months array by zero-based time.month, so it needs one entry per month.
	 */
	public static String getTimeString(Time time, Context context) {
		StringBuilder sb = new StringBuilder();
		String []months = context.getResources().getStringArray(R.array.months_text);
		sb.append(months[time.month]).append("  ").append(time.year);
		return sb.toString();
	}

	

}
