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

public class PeriodAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		int userID, daysToGo;
		String userName, message;
		userID = bundle.getInt(Alarm.ALARM_USER_ID);
		// A missing "daystogo" reads as 0 and so produces the "today" message.
		daysToGo = bundle.getInt(Alarm.ALARM_DAYS_TO_GO);
		userName = bundle.getString(Alarm.ALARM_USER);
		
		if(daysToGo != 0)
			message = daysToGo + context.getString(R.string.alarm_message_body_period);
		else
			message = context.getString(R.string.alarm_message_body_period_today);
		
		showNotification(context, message, System.currentTimeMillis(), userName, userID);
	}

	@SuppressWarnings("deprecation")
	private void showNotification(Context context, String message, long when,
			String userName, int userID) {
		
		Notification notification = new Notification(R.drawable.icon, message, when);
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent stopIntent = new Intent(context, ActivityLogin.class);
		stopIntent.setAction(Intent.ACTION_MAIN);
		// ALARM_ID_PERIOD, 3840, is a request code distinct from the daily (15) and ovulation (240)
		// pending intents.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, Alarm.ALARM_ID_PERIOD, stopIntent, 0);
		
		notification.setLatestEventInfo(context, 
				userName + " - Period Alarm", 
				message, 
				pendingIntent);
		
		// (userID + 1) times the period id ALARM_ID_PERIOD: userID 0 gives 3840 and userID 1 gives
		// 7680, apart from the daily and ovulation notifications. Only a period notification of that
		// user is replaced.
		int requestCode = (userID + 1) * Alarm.ALARM_ID_PERIOD;
		notificationManager.notify(requestCode, notification);
	}
}
