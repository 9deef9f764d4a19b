/*
 * Robolectric tests for ActivitySettings. setUp resets singletons, opens the DBHelper, creates
 * users alice and bob, signs alice in and deletes any backup file, which tearDown deletes again.
 * The helpers work on whatever dialog was shown last: type fills one of its fields, and ok presses
 * its positive button and idles the main looper so toasts and database writes are done before the
 * assertions. Each open builds a new activity; tests pause the controller before reading settings,
 * since the screen writes what it holds when it leaves, and results are read through the helper or
 * from the backup file.
 */
package com.ralbetor.mydays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.format.Time;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbetor.mydays.Utils.DBHelper;
import com.ralbetor.mydays.Utils.DateUtil;
import com.ralbetor.mydays.Utils.PeriodHelper;
import com.ralbetor.mydays.data.AlarmSettings;
import com.ralbetor.mydays.data.DayEvents;
import com.ralbetor.mydays.data.Settings;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * ActivitySettings (users, personal settings, alarms, backup and restore).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The backup test's only recorded day, so it is element 0 of the exported "daysobject" array.
     */
    private static final int DAY = 2400000; // a day key far from now

    private DBHelper helper;
    /**
     * Replaced by each open; the controller drives the lifecycle, pause included.
     */
    private ActivityController<ActivitySettings> controller;
    private ActivitySettings settings;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        helper = DBHelper.getInstance(RuntimeEnvironment.getApplication()).open();
        helper.userCreater("alice", "pw1");
        helper.userCreater("bob", "pw2");
        // alice is signed in, so she is the user the backup file name and the settings title refer
        // to.
        helper.SetUserName("alice");
        // The restore test expects no file at first, so a file left from an earlier run is
        // removed.
        backup().delete();
    }

    @After
    public void tearDown() {
        backup().delete();
    }

    private static File backup() {
        // The file the tests expect for alice: her name, an underscore and the app name, under
        // /sdcard.
        return new File("/sdcard/alice_" + RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }

    private void open() {
        controller = Robolectric.buildActivity(ActivitySettings.class).setup();
        settings = controller.get();
    }

    private void click(int id) {
        settings.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Fills a field of the latest dialog; it throws if that dialog has no view with this id.
     */
    private static void type(int id, String s) {
        ((EditText) dialog().findViewById(id)).setText(s);
    }

    private static void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the click posted, so the toast and database change exist before the
        // caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The dialog used must hold both password fields; the tests pass "" as the second when
     * switching or deleting users.
     */
    private static void passwords(String pw, String again) {
        type(R.id.EditTextCreateDialogPassword, pw);
        type(R.id.EditTextCreateDialogPasswordAgain, again);
        ok();
    }

    private ListView users() {
        return (ListView) settings.findViewById(R.id.ListViewUsers);
    }

    private void tapUser(int i) {
        // Builds a fresh row view from the adapter so the list's item-click listener gets a real
        // view, position and id.
        users().performItemClick(users().getAdapter().getView(i, null, users()), i, users().getItemIdAtPosition(i));
    }

    /**
     * Calls onContextItemSelected directly with menu info pointing at row i, as a long press would
     * supply; the target view is null.
     */
    private void longPressMenu(int menuId, int i) {
        final AdapterView.AdapterContextMenuInfo info =
                new AdapterView.AdapterContextMenuInfo(null, i, users().getItemIdAtPosition(i));
        settings.onContextItemSelected(new RoboMenuItem(menuId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
    }

    @Test
    public void tappingAnotherUserAsksItsPasswordAndSwitches() {
        open();
        assertEquals(2, users().getCount());
        tapUser(1);
        // A wrong password shows the incorrect-password toast and leaves alice signed in.
        passwords("wrong", "");
        assertEquals(settings.getString(R.string.dialog_message_incorrect_password), toast());
        assertEquals("alice", helper.getUserName());
        controller.pause(); // leaving publishes the signed-in user, not the one tapped
        assertEquals("alice", DateUtil.currentUsername);
        open();
        tapUser(1);
        // The right password switches the helper's user to bob and updates the title.
        passwords("pw2", "");
        assertEquals("bob", helper.getUserName());
        assertTrue(text(R.id.TextViewSettingTitle).endsWith(" - bob"));
    }

    @Test
    public void contextMenuDeletesOtherUsersAndChangesPasswords() {
        open();
        // Menu.FIRST deletes; row 0 is alice, the signed-in user, and is refused with the
        // cannot-delete toast.
        longPressMenu(Menu.FIRST, 0);
        assertEquals(settings.getString(R.string.dialog_message_cannot_delete), toast());
        longPressMenu(Menu.FIRST, 1);
        // Deleting bob needs bob's password; a wrong one keeps him.
        passwords("wrong", "");
        assertEquals(settings.getString(R.string.dialog_message_delete_failed), toast());
        assertTrue(helper.userExists("bob"));
        click(R.id.ButtonBBTSettings); // refreshes the title: still the signed-in user
        assertTrue(text(R.id.TextViewSettingTitle).endsWith(" - alice"));
        longPressMenu(Menu.FIRST, 1);
        // With pw2 bob is removed and the list shrinks to one row.
        passwords("pw2", "");
        assertFalse(helper.userExists("bob"));
        assertEquals(1, users().getCount());

        // Menu.FIRST + 1 changes the password of row 0: the old password goes in its own field,
        // the new one twice.
        longPressMenu(Menu.FIRST + 1, 0);
        type(R.id.EditTextCreateDialogOldPassword, "pw1");
        passwords("new1", "new1");
        assertTrue(helper.validatePassword("alice", "new1"));
    }

    @Test
    public void addUserCreatesItAndRejectsBadInput() {
        open();
        // Each row is name, password, password again and the expected toast: the malformed name
        // 9x, two different passwords, and a name that already exists.
        Object[][] cases = {
                { "9x", "a", "a", R.string.dialog_message_incorrect_accountname_form },
                { "carol", "a", "b", R.string.dialog_message_inmatch_password },
                { "bob", "a", "a", R.string.dialog_message_user_exsists },
        };
        for (Object[] c : cases) {
            click(R.id.ButtonAddUser);
            type(R.id.EditTextCreateDialogAccount, (String) c[0]);
            passwords((String) c[1], (String) c[2]);
            assertEquals(settings.getString((Integer) c[3]), toast());
        }
        // None of the refused attempts created carol or touched bob's password.
        assertFalse(helper.userExists("carol"));
        assertTrue(helper.validatePassword("bob", "pw2"));
        click(R.id.ButtonAddUser);
        type(R.id.EditTextCreateDialogAccount, "carol");
        // Valid input creates carol, whose password then validates, and the list grows to three.
        passwords("pw3", "pw3");
        assertTrue(helper.validatePassword("carol", "pw3"));
        assertEquals(3, users().getCount());
    }

    private static void step(int id, int times) {
        for (int i = 0; i < times; i++) {
            dialog().findViewById(id).performClick();
        }
    }

    private static String length() {
        return ((TextView) dialog().findViewById(R.id.TextViewPersonalLength)).getText().toString();
    }

    @Test
    public void personalDialogsStepWrapAndSave() {
        open();
        click(R.id.ButtonCircleLength);
        // From alice's cycle length of 28, thirteen minus steps reach 15 and the fourteenth wraps
        // to 99; two plus steps then give 15 and 16, the value saved.
        step(R.id.ButtonPersonalDayMinus, 14);
        assertEquals("99Days", length());
        step(R.id.ButtonPersonalDayPlus, 2);
        ((CheckBox) dialog().findViewById(R.id.CheckBoxPersonalAutoCaculate)).setChecked(true);
        // The auto box ticked above is saved as autoCycle 1 and makes the button label say
        // approximate.
        ok();
        assertEquals(16, helper.getSettings().getCycleLength());
        assertEquals(1, helper.getSettings().getAutoCycle());
        assertTrue(text(R.id.ButtonCircleLength).contains(settings.getString(R.string.string_approximate)));

        click(R.id.ButtonPeriodLength);
        // Period length steps wrap too: six plus steps come round to 2 and two minus steps land on
        // 9, the value saved and shown as fixed.
        step(R.id.ButtonPersonalDayPlus, 6);
        assertEquals("2Days", length());
        step(R.id.ButtonPersonalDayMinus, 2);
        ok();
        assertEquals(9, helper.getSettings().getPeriodLength());
        assertTrue(text(R.id.ButtonPeriodLength).contains(settings.getString(R.string.string_fixed) + "9"));

        // One click switches the BBT unit to Fahrenheit, saved as bmtType 1.
        click(R.id.ButtonBBTSettings);
        assertTrue(text(R.id.ButtonBBTSettings).contains(settings.getString(R.string.string_Fahrenheit)));
        // Settings are read after pause, when leaving the screen writes back what it holds; the
        // cycle and period lengths must survive that write.
        controller.pause();
        Settings s = helper.getSettings();
        assertEquals(1, s.getBmtType());
        assertEquals(16, s.getCycleLength());
        assertEquals(9, s.getPeriodLength());
    }

    @Test
    public void alarmSettingsAreSavedOnLeavingAndScheduled() {
        open();
        click(R.id.ButtonAlarmTime);
        // The time button opens a TimePickerDialog, not an AlertDialog, so it is taken from
        // ShadowDialog.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(21, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The button label ends with the chosen time and a closing bracket.
        assertTrue(text(R.id.ButtonAlarmTime).endsWith("21:30)"));
        click(R.id.ButtonAlarmDailyPill);
        click(R.id.ButtonAlarmOvulation);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ButtonAlarmOvulationFre).getVisibility());
        // The ovulation frequency starts at 0 days: eight clicks reach 8, the ninth wraps to 0 and
        // the tenth leaves 1, the value saved.
        for (int i = 0; i < 8; i++) {
            click(R.id.ButtonAlarmOvulationFre);
        }
        assertTrue(text(R.id.ButtonAlarmOvulationFre).endsWith("8 days before)"));
        click(R.id.ButtonAlarmOvulationFre);
        assertTrue(text(R.id.ButtonAlarmOvulationFre).endsWith("0 days before)"));
        click(R.id.ButtonAlarmOvulationFre);
        // Ovulation repeat is toggled on; period repeat is never clicked and stays 0.
        click(R.id.ButtonAlarmOvulationRepeat);
        click(R.id.ButtonAlarmPeriod);
        // Three clicks take the period reminder from 0 to 3 days before.
        for (int i = 0; i < 3; i++) {
            click(R.id.ButtonAlarmPeriodFre);
        }
        controller.pause();
        // Pausing leaves the screen finishing, and the alarm values are written by then.
        assertTrue(settings.isFinishing());
        AlarmSettings a = helper.getAlarmSettings();
        // The time is stored as hours times 100 plus minutes: 21:30 gives 2130.
        assertEquals(2130, a.getTime());
        assertEquals(1, a.getPillEnabled());
        assertEquals(1, a.getOvulationEnabled());
        assertEquals(1, a.getOvulationFrequency());
        assertEquals(1, a.getOvulationRepeat());
        assertEquals(1, a.getPeriodEnabled());
        assertEquals(3, a.getPeriodFrequency());
        assertEquals(0, a.getPeriodRepeat());
        // Each frequency resumes from its saved value: ovulation 1 becomes 2 and period 3 becomes
        // 4.
        open(); // a new visit steps on from the saved values
        click(R.id.ButtonAlarmOvulationFre);
        click(R.id.ButtonAlarmPeriodFre);
        assertTrue(text(R.id.ButtonAlarmOvulationFre).endsWith("2 days before)"));
        assertTrue(text(R.id.ButtonAlarmPeriodFre).endsWith("4 days before)"));

        // After update, the alarm manager must hold a daily alarm; each scheduled alarm is
        // described as receiver, repeat interval and trigger minute.
        PeriodHelper.getInstance(settings, helper).update();
        AlarmManager am = (AlarmManager) settings.getSystemService(Context.ALARM_SERVICE);
        String daily = ""; // receiver/interval/minute (a DST day may shift the hour)
        for (ShadowAlarmManager.ScheduledAlarm s : shadowOf(am).getScheduledAlarms()) {
            Time t = new Time();
            t.set(s.getTriggerAtMs());
            daily += shadowOf(s.operation).getSavedIntent().getComponent().getShortClassName()
                    + "/" + s.getIntervalMs() + "/" + t.format("%M") + " ";
        }
        // 86400000 ms is one day, and minute 30 matches the 21:30 time; the hour is left out of
        // the string.
        assertTrue(daily, daily.contains(".services.DailyAlarmReceiver/86400000/30"));
    }

    /**
     * ButtonDataTo starts the restore and ok confirms its prompt.
     */
    private void restore() {
        click(R.id.ButtonDataTo);
        ok();
    }

    @Test
    public void backupThenRestoreBringsTheDataBack() throws Exception {
        DayEvents day = new DayEvents(DAY);
        day.setStartPeriod(1);
        // The reading is stored as given, so the restore must bring back 3656 unchanged.
        day.setBmt(3656);
        String note = "cramps " + "\u00e9\u20ac".repeat(1000); // UTF-8 characters across read chunks
        day.setNote(note);
        day.setMood(2);
        day.setOvulation(1);
        helper.updateEventsOfDay(day);
        // 815 is 8:15 in the hours times 100 encoding.
        setAlarmTime(815);
        open();
        // ButtonDataFrom writes the backup; its JSON holds days under "daysobject", settings under
        // "settingobject" and alarms under "alarmobject".
        click(R.id.ButtonDataFrom);
        assertEquals(settings.getString(R.string.backup_success), toast());
        JSONObject json = new JSONObject(new String(Files.readAllBytes(backup().toPath())));
        assertEquals(note, json.getJSONArray("daysobject").getJSONObject(0).getString("note"));
        // 28 is the cycle length alice has when nothing has changed it.
        assertEquals(28, json.getJSONObject("settingobject").getInt("cycleLength"));
        assertEquals(815, json.getJSONObject("alarmobject").getInt("time"));
        controller.pause();

        // The day, cycle length and alarm time are overwritten after the backup, so each assertion
        // below passes only if restore brings the saved value back.
        helper.updateEventsOfDay(new DayEvents(DAY));
        Settings s = helper.getSettings();
        s.setCycleLength(40);
        helper.updateSettings(s);
        setAlarmTime(900);
        open();
        // The fresh activity loaded cycle 40 and alarm 900 before the restore replaced them.
        restore();
        assertEquals(settings.getString(R.string.backup_reload_success), toast());
        controller.pause();
        DayEvents back = helper.getDayEvents(DAY);
        assertEquals(1, back.getStartPeriod());
        assertEquals(3656, back.getBmt());
        assertEquals(note, back.getNote());
        assertEquals(2, back.getMood());
        assertEquals(1, back.getOvulation());
        // Leaving the screen must not write back the settings held from before the restore.
        assertEquals(28, helper.getSettings().getCycleLength());
        assertEquals(815, helper.getAlarmSettings().getTime());
    }

    private void setAlarmTime(int time) {
        AlarmSettings a = helper.getAlarmSettings();
        a.setTime(time);
        helper.updateAlarmSettings(a);
    }

    @Test
    public void restoreReportsAMissingOrBrokenFile() throws Exception {
        open();
        // No file exists yet, as setUp removed it, so restore reports it missing.
        restore();
        assertEquals(settings.getString(R.string.backup_reload_not_exsist), toast());
        FileWriter w = new FileWriter(backup());
        w.write("{not json");
        w.close();
        // A file that is not valid JSON is reported as broken.
        restore();
        assertEquals(settings.getString(R.string.backup_reload_broken_file), toast());
    }

    @Test
    public void sectionsOpenAndCloseAndBackClosesAnOpenSection() {
        open();
        View users = settings.findViewById(R.id.UserSettingsContainer);
        // Sections start collapsed; each click on the button toggles its container.
        assertEquals(View.GONE, users.getVisibility());
        click(R.id.ButtonUserSettings);
        assertEquals(View.VISIBLE, users.getVisibility());
        click(R.id.ButtonUserSettings);
        assertEquals(View.GONE, users.getVisibility());
        click(R.id.ButtonUserSettings);
        // Back with a section open is consumed: onKeyDown returns true, the section closes and the
        // activity keeps running.
        assertTrue(settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, users.getVisibility());
        assertFalse(settings.isFinishing());
        // After back the section can be reopened by its button.
        click(R.id.ButtonUserSettings);
        assertEquals(View.VISIBLE, users.getVisibility());
    }
}
