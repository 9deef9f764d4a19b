/*
 * Schedules and cancels repeating reminder broadcasts through AlarmManager, each aimed at a
 * receiver class and carrying the user, user id and trigger time as extras. The daily alarm always
 * uses request code 0, so setDailyAlarm and cancelDailyAlarm address the same PendingIntent.
 * Ovulation and period alarms share builder and cancelAlarm, which choose the receiver and id
 * factor from the type and derive request codes as factor times user id plus a day offset.
 * cancelAlarm has to rebuild those same codes for a cancel to reach a scheduled alarm.
 */
package com.ralbetor.mydays.Utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralbetor.mydays.data.Alarm;
import com.ralbetor.mydays.services.DailyAlarmReceiver;
import com.ralbetor.mydays.services.OvulationAlarmReceiver;
import com.ralbetor.mydays.services.PeriodAlarmReceiver;

public class AlarmHelper {

    /**
     * Type selectors for builder and cancelAlarm; any value other than TYPE_OVULATION is treated
     * as period.
     */
    private static final int TYPE_OVULATION = 0;
    private static final int TYPE_PERIOD = 1;

    /**
     * Repeats every 24 hours (86,400,000 ms) from alarm.alarmTime, and the class lock serializes
     * this with the other set methods. Request code 0 with FLAG_UPDATE_CURRENT is reused, so a
     * later call updates the same PendingIntent's extras and setRepeating replaces the earlier
     * schedule instead of adding a second alarm.
     */
    static public synchronized void setDailyAlarm(Context context, Alarm alarm) {
        // Schedule the next Reminder Notification
        Intent alarmReceiverIntent = new Intent(context, DailyAlarmReceiver.class);
        alarmReceiverIntent.putExtra(Alarm.ALARM_TIME,
                            alarm.alarmTime);
        alarmReceiverIntent.putExtra(Alarm.ALARM_USER,
                            alarm.user);
        alarmReceiverIntent.putExtra(Alarm.ALARM_USER_ID,
                            alarm.userId);

        PendingIntent sender = PendingIntent.getBroadcast(context,
                            0, alarmReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Schedule the alarm
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // An alarm every 1 day
        long frequency = 1000 * 60 * 60 * 24;
        // if the time of the alarm is earlier than now,
        // delay the first alarm to next day.
        if (alarm.alarmTime < System.currentTimeMillis()) {
            // Only one day is added, so a time from earlier today moves to the same clock time
            // tomorrow; this also writes back into the caller's Alarm object.
            alarm.alarmTime += frequency;
        }
        am.setRepeating(AlarmManager.RTC_WAKEUP, alarm.alarmTime, frequency, sender);
    }

    static public synchronized void setOvulationAlarm(Context context, Alarm alarm, int cycleLength) {
        builder(TYPE_OVULATION, context, alarm, cycleLength);
    }

    static public synchronized void setPeriodAlarm(Context context, Alarm alarm, int cycleLen) {
        builder(TYPE_PERIOD, context, alarm, cycleLen);
    }

    /**
     * Assumes a positive cycleLength. frequency is cycleLength days in milliseconds: 28 gives
     * 2,419,200,000 ms, held in a long because perDay is long. The catch-up loops end only once
     * firstTime passes the current time.
     */
    static private void builder(int type, Context context, Alarm alarm, int cycleLength) {
        Intent periodIntent = new Intent();
        Class alarmReceiver;
        // distinct factors keep the ovulation and period alarm ids apart.
        int alarmIdFactor;
        if (type == TYPE_OVULATION) {
            alarmReceiver = OvulationAlarmReceiver.class;
            alarmIdFactor = Alarm.ALARM_ID_OVULATION;
        } else {
            alarmReceiver = PeriodAlarmReceiver.class;
            alarmIdFactor = Alarm.ALARM_ID_PERIOD;
        }

        periodIntent.setClass(context, alarmReceiver);
        periodIntent.putExtra(Alarm.ALARM_USER,
                alarm.user);
        periodIntent.putExtra(Alarm.ALARM_TIME,
                alarm.alarmTime);
        periodIntent.putExtra(Alarm.ALARM_USER_ID,
                alarm.userId);

        int userId = alarm.userId;
        boolean repeat = alarm.repeat;
        int daysToGo = alarm.daysToGo;
        long when = alarm.alarmTime;
        long perDay = 1000 * 60 * 60 * 24;
        long frequency = cycleLength * perDay;
        // Without repeat, one alarm with request code factor*userId carries the full daysToGo.
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with that code, so stale extras are
        // not kept.
        if (repeat == false) {
            periodIntent.putExtra(Alarm.ALARM_DAYS_TO_GO, daysToGo);
            PendingIntent sender = PendingIntent.getBroadcast(context, alarmIdFactor * userId,
                    periodIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            long firstTime = when;
            AlarmManager aManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            // Past or current times move forward by whole cycles, which keeps the phase: an alarm
            // time 10 days ago with a 28-day cycle first fires 18 days from now.
            if (when <= System.currentTimeMillis()) {
                firstTime = when;
                // if the alarm time is set prior to the period start time, make the alarm occur in
                // next period.
                while (firstTime < System.currentTimeMillis()) {
                    firstTime += frequency;
                }
                aManager.setRepeating(AlarmManager.RTC_WAKEUP, firstTime,
                        frequency, sender);
            } else {
                firstTime = when;
                aManager.setRepeating(AlarmManager.RTC_WAKEUP, firstTime,
                        frequency, sender);
            }
        } else {
            // With repeat, daysToGo+1 alarms are set on consecutive days, counting down. For
            // example, daysToGo=2 gives codes base, base+1 and base+2, firing at when, when+1 day
            // and when+2 days, with extras 2, 1 and 0; each then repeats every cycle.
            for (int i = 0; i <= daysToGo; i++) {
                periodIntent.putExtra(Alarm.ALARM_DAYS_TO_GO, daysToGo - i);
                PendingIntent sender = PendingIntent.getBroadcast(context,
                        alarmIdFactor * userId + i, periodIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager aManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                if (when <= System.currentTimeMillis()) {
                    long firstTime = when;
                    // if the alarm time is set prior to the period start time, make the alarm occur in
                    // next period.
                    while (firstTime < System.currentTimeMillis()) {
                        firstTime += frequency;
                    }
                    aManager.setRepeating(AlarmManager.RTC_WAKEUP, firstTime,
                            frequency, sender);
                } else {
                    long firstTime = when;
                    aManager.setRepeating(AlarmManager.RTC_WAKEUP, firstTime,
                            frequency, sender);
                }
                when += perDay;
            }
        }

    }

    /**
     * Matches setDailyAlarm's PendingIntent by receiver class and request code 0; extras take no
     * part in PendingIntent matching, so none are added here.
     */
    static public void cancelDailyAlarm(Context context) {
        Intent alarmReceiverIntent = new Intent(context, DailyAlarmReceiver.class);

        PendingIntent sender = PendingIntent.getBroadcast(context,
                0, alarmReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // cancel the alarm
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }

    static public void cancelOvulationAlarm(Context context, Alarm alarm, int cycleDuration) {
        cancelAlarm(TYPE_OVULATION, context, alarm, cycleDuration);
    }

    static public void cancelPeriodAlarm(Context context, Alarm alarm, int cycleDuration) {
        cancelAlarm(TYPE_PERIOD, context, alarm, cycleDuration);
    }

    /**
     * Rebuilds request codes factor*userId + i for i from 0 to 8, which covers every code builder
     * creates when daysToGo is at most 8. The intent only needs the same receiver class, since
     * extras do not affect matching.
     */
    static private void cancelAlarm(int type, Context context, Alarm alarm, int cycleDuration) {
        Intent alarmIntent = new Intent();
        Class alarmReceiver;
        // distinct factors keep the ovulation and period alarm ids apart.
        int alarmIdFactor;
        if (type == TYPE_OVULATION) {
            alarmReceiver = OvulationAlarmReceiver.class;
            alarmIdFactor = Alarm.ALARM_ID_OVULATION;
        } else {
            alarmReceiver = PeriodAlarmReceiver.class;
            alarmIdFactor = Alarm.ALARM_ID_PERIOD;
        }
        alarmIntent.setClass(context, alarmReceiver);
        int maxDaysToGo = 8;
        for (int i = 0; i <= maxDaysToGo; i++) {
            int userId = alarm.userId;
            PendingIntent sender = PendingIntent.getBroadcast(context,
                    alarmIdFactor * userId + i, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager aManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            aManager.cancel(sender);
        }
    }
}
