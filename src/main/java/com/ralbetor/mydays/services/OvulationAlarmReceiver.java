/*
 * Turns an ovulation alarm broadcast into a toast and a status-bar notification for one user.
 * onReceive reads the user ID, the days remaining and the user name from the extras, builds the
 * message, shows it as a toast and passes it on to showNotification. That method attaches a
 * pending intent that opens the login screen. It posts the notification under an ID scaled from
 * the user ID, so a newer ovulation alarm for that user replaces the older one.
 */
package com.ralbetor.mydays.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ralbetor.mydays.ActivityLogin;
import com.ralbetor.mydays.R;
import com.ralbetor.mydays.data.Alarm;

public class OvulationAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		int userID, daysToGo;
		String userName, message;
		userID = bundle.getInt(Alarm.ALARM_USER_ID);
		daysToGo = bundle.getInt(Alarm.ALARM_DAYS_TO_GO);
		userName = bundle.getString(Alarm.ALARM_USER);
		
		// A nonzero count is put in front of the ovulation body text, so 3 gives "3" followed by
		// that string. Zero, which getInt also returns when the extra is absent, selects the
		// separate today message.
		if(daysToGo != 0)
			message = daysToGo + context.getString(R.string.alarm_message_body_ovulation);
		else
			message = context.getString(R.string.alarm_message_body_ovulation_today);
		
		
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		
		showNotification(context, message, System.currentTimeMillis(), userName, userID);
	}

	@SuppressWarnings("deprecation")
	private void showNotification(Context context, String message, long when,
			String userName, int userID) {
		
		Notification notification = new Notification(R.drawable.icon, message, when);
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent stopIntent = new Intent(context, ActivityLogin.class);
		stopIntent.setAction(Intent.ACTION_MAIN);
		// Request code ALARM_ID_OVULATION keeps this pending intent apart from the daily and
		// period ones. Unlike the daily receiver, no SINGLE_TOP flag is set here.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, Alarm.ALARM_ID_OVULATION, stopIntent, 0);
		
		notification.setLatestEventInfo(context, 
				userName + " - Ovulation Alarm", 
				message, 
				pendingIntent);
		
		// User 0 gets ALARM_ID_OVULATION and user 1 gets twice that, so users never share a
		// notification.
		int requestCode = (userID + 1) * Alarm.ALARM_ID_OVULATION;
		notificationManager.notify(requestCode, notification);
	}
	
	
}
