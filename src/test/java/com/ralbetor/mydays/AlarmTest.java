package com.ralbetor.mydays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import com.ralbetor.mydays.Utils.DBHelper;
import com.ralbetor.mydays.Utils.PeriodHelper;
import com.ralbetor.mydays.data.AlarmSettings;
import com.ralbetor.mydays.data.DayEvents;
import com.ralbetor.mydays.services.DailyAlarmReceiver;
import com.ralbetor.mydays.services.OvulationAlarmReceiver;
import com.ralbetor.mydays.services.PeriodAlarmReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

/**
 * PeriodHelper.update schedules the alarms and the receivers post the notifications. The
 * last start is 2 days ago and the cycle 28 days: ovulation is due in 12 days, the period in 26.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;
    private Application app;
    private DBHelper db;
    private NotificationManager nm;
    private int start;
    private int time = 2130;

    @Before
    public void setUp() throws Exception {
        db = TestSupport.anna();
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Time now = new Time();
        now.set(System.currentTimeMillis());
        start = Time.getJulianDay(now.toMillis(true), now.gmtoff) - 1 - 2;
        record(start, 1);
    }

    private void record(int key, int isStart) {
        DayEvents d = new DayEvents(key);
        d.setStartPeriod(isStart);
        db.updateEventsOfDay(d);
    }

    private void alarms(int pill, int ovulation, int ovulationRepeat, int period, int periodRepeat) {
        AlarmSettings a = db.getAlarmSettings();
        a.setTime(time);
        a.setPillEnabled(pill);
        a.setOvulationEnabled(ovulation);
        a.setOvulationFrequency(3);
        a.setOvulationRepeat(ovulationRepeat);
        a.setPeriodEnabled(period);
        a.setPeriodFrequency(2);
        a.setPeriodRepeat(periodRepeat);
        db.updateAlarmSettings(a);
        PeriodHelper.getInstance(app, db).update();
    }

    /** The scheduled alarms for one receiver, earliest first. */
    private List<ScheduledAlarm> scheduled(Class<?> receiver) {
        List<ScheduledAlarm> list = new ArrayList<ScheduledAlarm>();
        for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms()) {
            if (intent(a).getComponent().getClassName().equals(receiver.getName())) {
                list.add(a);
            }
        }
        Collections.sort(list);
        return list;
    }

    private static Intent intent(ScheduledAlarm a) {
        return shadowOf(a.operation).getSavedIntent();
    }

    private long at(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), time / 100, time % 100, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Delivers the alarm's intent to the receiver it names. */
    private void deliver(ScheduledAlarm a) throws Exception {
        Intent i = intent(a);
        ((BroadcastReceiver) Class.forName(i.getComponent().getClassName()).newInstance()).onReceive(app, i);
    }

    /** Delivers the alarm alone; returns the notification's text. */
    private String fire(ScheduledAlarm a) throws Exception {
        nm.cancelAll();
        deliver(a);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(ActivityLogin.class.getName(), open.getComponent().getClassName());
        return posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private String text(int id) {
        return app.getString(id);
    }

    @Test
    public void updateSchedulesPillOvulationAndPeriodAlarms() throws Exception {
        alarms(1, 1, 0, 1, 0);
        List<ScheduledAlarm> pill = scheduled(DailyAlarmReceiver.class);
        assertEquals(1, pill.size());
        assertEquals(at(0) < System.currentTimeMillis() ? at(0) + DAY : at(0), pill.get(0).triggerAtTime);
        assertEquals(DAY, pill.get(0).interval);
        List<ScheduledAlarm> ovulation = scheduled(OvulationAlarmReceiver.class);
        assertEquals(1, ovulation.size());
        assertEquals(at(12 - 3), ovulation.get(0).triggerAtTime);
        assertEquals(28 * DAY, ovulation.get(0).interval);
        assertEquals(at(26 - 2), scheduled(PeriodAlarmReceiver.class).get(0).triggerAtTime);
        assertEquals(text(R.string.alarm_message_body_daily), fire(pill.get(0)));
        assertEquals("anna - Daily Pill Alarm",
                shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        // Each receiver posts under its own id; a second period alarm replaces the first.
        deliver(ovulation.get(0));
        deliver(scheduled(PeriodAlarmReceiver.class).get(0));
        deliver(scheduled(PeriodAlarmReceiver.class).get(0));
        assertEquals(3, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void singleAlarmTellsTheDaysLeft() throws Exception {
        // Without repeat the one alarm still fires 3 and 2 days ahead, so it must not say "today".
        alarms(0, 1, 0, 1, 0);
        assertEquals("3" + text(R.string.alarm_message_body_ovulation), fire(scheduled(OvulationAlarmReceiver.class).get(0)));
        assertEquals("2" + text(R.string.alarm_message_body_period), fire(scheduled(PeriodAlarmReceiver.class).get(0)));
    }

    @Test
    public void repeatSetsOneAlarmADayCountingDown() throws Exception {
        alarms(0, 1, 1, 1, 1);
        List<ScheduledAlarm> ovulation = scheduled(OvulationAlarmReceiver.class);
        List<ScheduledAlarm> period = scheduled(PeriodAlarmReceiver.class);
        assertEquals(4, ovulation.size());
        assertEquals(3, period.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(at(9) + i * DAY, ovulation.get(i).triggerAtTime);
            assertEquals(3 - i, intent(ovulation.get(i)).getIntExtra("daystogo", -1));
        }
        for (int i = 0; i < 3; i++) {
            assertEquals(at(24) + i * DAY, period.get(i).triggerAtTime);
            assertEquals(2 - i, intent(period.get(i)).getIntExtra("daystogo", -1));
        }
        assertEquals("3" + text(R.string.alarm_message_body_ovulation), fire(ovulation.get(0)));
        assertEquals("3" + text(R.string.alarm_message_body_ovulation), ShadowToast.getTextOfLatestToast());
        assertEquals(text(R.string.alarm_message_body_ovulation_today), fire(ovulation.get(3)));
        assertEquals("1" + text(R.string.alarm_message_body_period), fire(period.get(1)));
        assertEquals(text(R.string.alarm_message_body_period_today), fire(period.get(2)));
    }

    @Test
    public void alarmTimesAlreadyPastMoveToTheNextCycle() {
        // Midnight has passed, so the pill alarm starts tomorrow. With the start 20 days ago this
        // cycle's ovulation alarm (9 days ago) has passed; the period one is in 6 days.
        time = 0;
        record(start, 0);
        record(start - 18, 1);
        alarms(1, 1, 0, 1, 0);
        assertEquals(at(0) + DAY, scheduled(DailyAlarmReceiver.class).get(0).triggerAtTime);
        assertEquals(at(-9) + 28 * DAY, scheduled(OvulationAlarmReceiver.class).get(0).triggerAtTime);
        assertEquals(at(6), scheduled(PeriodAlarmReceiver.class).get(0).triggerAtTime);
    }

    @Test
    public void turningAlarmsOffCancelsThem() {
        alarms(1, 1, 1, 1, 0);
        assertEquals(4, scheduled(OvulationAlarmReceiver.class).size());
        alarms(0, 0, 1, 0, 0);
        assertEquals(0, scheduled(DailyAlarmReceiver.class).size());
        assertEquals(0, scheduled(OvulationAlarmReceiver.class).size());
        assertEquals(0, scheduled(PeriodAlarmReceiver.class).size());
    }
}
