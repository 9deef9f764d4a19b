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

public class OvulationAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		int userID, daysToGo;
		String userName, message;
		userID = bundle.getInt("userID");
		// Bundle.getInt returns 0 when "daystogo" is absent, which selects the "today" message.
		daysToGo = bundle.getInt("daystogo");
		userName = bundle.getString("user");
		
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
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 240, stopIntent, 0);
		
		notification.setLatestEventInfo(context, 
				userName + " - Ovulation Alarm", 
				message, 
				pendingIntent);
		
		// userID 0 gives 240 and userID 1 gives 480. Posting again under the same id replaces the
		// notification already shown under it.
		int requestCode = (userID + 1) * 240;
		notificationManager.notify(requestCode, notification);
	}
	
	
}
