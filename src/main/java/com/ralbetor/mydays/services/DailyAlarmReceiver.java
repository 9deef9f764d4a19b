/*
 * Turns a daily alarm broadcast into a status-bar notification. onReceive reads the user name and
 * ID from the intent extras and picks the fixed daily message string. It then hands these to
 * showNotification, which builds the notification with a pending intent that opens the login
 * screen. That method posts the notification under an ID derived from the user ID, so a later
 * daily alarm for the same user replaces the earlier one.
 */
package com.ralbetor.mydays.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralbetor.mydays.ActivityLogin;
import com.ralbetor.mydays.R;
import com.ralbetor.mydays.data.Alarm;

public class DailyAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// The notification's timestamp is the moment the broadcast arrives, not the time the alarm
		// was scheduled for.
		long when = System.currentTimeMillis();
		String userName, message;
		int userID;
		
		userName = bundle.getString(Alarm.ALARM_USER);
		userID = bundle.getInt(Alarm.ALARM_USER_ID);
		message = context.getString(R.string.alarm_message_body_daily);
		
		showNotification(context, message, when, userName, userID);
	}

	@SuppressWarnings("deprecation")
	private void showNotification(Context context, String message, long when,
			String userName, int userID) {
		
		Notification notification = new Notification(R.drawable.icon, message, when);
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent stopIntent = new Intent(context, ActivityLogin.class);
		stopIntent.setAction(Intent.ACTION_MAIN);
		// SINGLE_TOP means a login activity already at the top of its task is reused rather than
		// started again.
		stopIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code ALARM_ID_DAILY keeps this pending intent apart from the ovulation and period
		// ones. Flags 0 reuse an existing matching intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, Alarm.ALARM_ID_DAILY, stopIntent, 0);
		
		notification.setLatestEventInfo(context, 
				userName + " - Daily Pill Alarm", 
				message, 
				pendingIntent);
		
		// Scaling by userID + 1 keeps user 0 from getting ID zero: user 0 gets ALARM_ID_DAILY and
		// user 1 gets twice that.
		int requestCode = (userID + 1) * Alarm.ALARM_ID_DAILY;
		notificationManager.notify(requestCode, notification);
	}
}
