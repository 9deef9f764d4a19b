/*
 * Robolectric tests for ActivityDayTabHost, the day editor, opened from an intent whose "time"
 * extra is a day key and whose "Flag" extra is 0, either captured from the calendar or built by
 * editor(int). tab switches the host and returns the embedded activity: index 0 is the events tab
 * and 2 the mood tab, while an intent from the calendar's note text opens with the note tab
 * current. Edits are checked in the database after the host pauses or is destroyed, and some tests
 * then rebuild the calendar or statistics screen to see the stored data drawn or listed. KEY is a
 * day outside the current month, tenth one inside it.
 */
package com.ralbetor.mydays;

import static com.ralbetor.mydays.CalendarTest.calendar;
import static com.ralbetor.mydays.CalendarTest.text;
import static com.ralbetor.mydays.CalendarTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.format.Time;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import com.ralbetor.mydays.Utils.DBHelper;
import com.ralbetor.mydays.data.DayEvents;

/**
 * The day editor's events, note and mood tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class DayEditorTest {
    private static final int KEY = 2459000; // a fixed day far from now
    private DBHelper db;
    private final Time now = CalendarTest.now();
    /**
     * Key of the 10th of the current month, the day the calendar touches select; computed in setUp
     * from now.
     */
    private int tenth;

    @Before
    public void setUp() throws Exception {
        db = TestSupport.anna();
        tenth = CalendarTest.key(now.year, now.month, 10);
    }

    private static ActivityController<ActivityDayTabHost> editor(Intent intent) {
        return Robolectric.buildActivity(ActivityDayTabHost.class, intent).setup();
    }

    /**
     * Same extras the calendar's add menu sends, which the add-menu test checks, "Flag" 0
     * included.
     */
    private static ActivityController<ActivityDayTabHost> editor(int key) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDayTabHost.class);
        return editor(intent.putExtra("time", key).putExtra("Flag", 0));
    }

    private static Activity tab(ActivityController<ActivityDayTabHost> host, int index) {
        host.get().getTabHost().setCurrentTab(index);
        return host.get().getLocalActivityManager().getCurrentActivity();
    }

    /**
     * Returns the resource id the background drawable was built from, so a tick box can be
     * compared with R.drawable.checked or un_checked.
     */
    private static int background(Activity a, int id) {
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void longPressedDayIsEditedSavedDrawnAndListed() {
        ActivityController<ActivityCalendar> cal = calendar();
        // With true, touching day 10 must start the editor for that day's key, whereas the false
        // touch used elsewhere only selects the day.
        touch(cal.get(), 10, true);
        Intent intent = shadowOf(cal.get()).getNextStartedActivity();
        assertEquals(ActivityDayTabHost.class.getName(), intent.getComponent().getClassName());
        assertEquals(tenth, intent.getIntExtra("time", 0));

        ActivityController<ActivityDayTabHost> host = editor(intent);
        String date = now.format("%Y.%m.10");
        // The title is the user name, a dash and the day in year.month.day form.
        assertEquals("anna-" + date, text(host.get(), R.id.TextViewDayEventsTitle));
        tab(host, 0).findViewById(R.id.begineContainer).performClick();
        // Destroying the host before reading the database shows the ticked start is stored by the
        // time the editor is gone.
        host.pause().stop().destroy();
        assertEquals(1, db.getDayEvents(tenth).getStartPeriod());

        // Cycling the calendar through stop and restart makes it reload, so the new start is drawn
        // without building a new activity.
        cal.pause().stop().restart().start().resume();
        View page = CalendarTest.page(cal.get());
        String marks = CalendarTest.drawnMarks(page);
        // Only day 10 carries the period mark; day 9 before it must not.
        assertTrue(marks.contains(CalendarTest.periodMarkAt(page, 10)));
        assertFalse(marks.contains(CalendarTest.periodMarkAt(page, 9)));
        ActivityStatic statistics = Robolectric.buildActivity(ActivityStatic.class).setup().get();
        String listed = text(statistics, R.id.TextViewStaticContent);
        // Statistics lists dates with dashes, so the title's dots are replaced before matching the
        // period-start line.
        assertTrue(listed, listed.contains(date.replace('.', '-') + " " + statistics.getString(R.string.static_start)));
    }

    @Test
    public void addMenuAndNoteTextOpenTheSelectedDayAndTheNoteIsSaved() {
        ActivityCalendar cal = calendar().get();
        touch(cal, 10, false);
        shadowOf(cal).clickMenuItem(Menu.FIRST);
        Intent add = shadowOf(cal).getNextStartedActivity();
        assertEquals(tenth, add.getIntExtra("time", 0));
        assertEquals(0, add.getIntExtra("Flag", -1));

        // Seeds an old note and a pill tick for the selected day before the note text is clicked.
        DayEvents day = new DayEvents(tenth);
        day.setNote("old");
        day.setTakePill(1);
        db.updateEventsOfDay(day);
        cal.findViewById(R.id.txtNote).performClick();
        Intent note = shadowOf(cal).getNextStartedActivity();
        assertEquals(tenth, note.getIntExtra("time", 0));
        ActivityController<ActivityDayTabHost> host = editor(note);
        EditText text = (EditText) host.get().getLocalActivityManager().getCurrentActivity().findViewById(R.id.EditTextNote);
        assertEquals("old", text.getText().toString());
        text.setText("new note");
        // Pausing saves the edited note; the pill tick surviving shows the save keeps the day's
        // other fields.
        host.pause();
        assertEquals("new note", db.getDayEvents(tenth).getNote());
        assertEquals(1, db.getDayEvents(tenth).getTakePill());
    }

    @Test
    public void startAndEndLockEachOtherAndClearResets() {
        Activity events = tab(editor(KEY), 0);
        View begin = events.findViewById(R.id.begineContainer);
        View end = events.findViewById(R.id.endContainer);
        // Ticking start disables end; unticking it enables end again, and ticking end disables
        // start in turn.
        begin.performClick();
        assertFalse(end.isEnabled());
        begin.performClick();
        assertTrue(end.isEnabled());
        end.performClick();
        assertFalse(begin.isEnabled());
        events.findViewById(R.id.pillContainer).performClick();
        assertEquals(R.drawable.checked, background(events, R.id.ImageCheck3));
        // Clear unticks the pill and, as the last assertion needs, the end box too, which releases
        // the lock on start.
        events.findViewById(R.id.ButtonClear).performClick();
        assertEquals(R.drawable.un_checked, background(events, R.id.ImageCheck3));
        assertTrue("Clear unticked end, so period start must be free again", begin.isEnabled());
    }

    private static AlertDialog bbtDialog(Activity events) {
        events.findViewById(R.id.ButtonBmt).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idles the main looper after the click so the dialog's posted handlers have run before the
     * caller asserts.
     */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bbtDialogStepsKeepsAndDeletes() {
        ActivityController<ActivityDayTabHost> host = editor(KEY);
        Activity events = tab(host, 0);
        AlertDialog dialog = bbtDialog(events);
        TextView num = (TextView) dialog.findViewById(R.id.TextViewBmtNum);
        // With no stored reading the dialog opens at 36.56C.
        assertEquals("36.56C", num.getText().toString());
        dialog.findViewById(R.id.ButtonPlusFirst).performClick();
        dialog.findViewById(R.id.ButtonMinusSecond).performClick();
        // PlusFirst adds 0.1 and MinusSecond takes 0.01: 36.56 + 0.1 - 0.01 = 36.65.
        assertEquals("36.65C", num.getText().toString());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("36.65C", text(events, R.id.TextViewBmt));
        host.pause();
        // 97970 is 97.97F, and (97.97 - 32) * 5 / 9 = 36.65C.
        assertEquals(97970, db.getDayEvents(KEY).getBmt()); // stored in Fahrenheit

        host = editor(KEY);
        events = tab(host, 0);
        assertEquals("36.65C", text(events, R.id.TextViewBmt));
        // The negative button deletes the reading: the field is emptied and -1 is stored.
        press(bbtDialog(events), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", text(events, R.id.TextViewBmt));
        host.pause();
        assertEquals(-1, db.getDayEvents(KEY).getBmt());

        host = editor(KEY); // no reading: back keeps none, confirm keeps the default
        events = tab(host, 0);
        // Back leaves the dialog without storing, so the field stays empty.
        bbtDialog(events).onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(events, R.id.TextViewBmt));
        press(bbtDialog(events), DialogInterface.BUTTON_POSITIVE);
        host.pause();
        // Confirming the untouched default stores 97810, which is 97.81F or 36.56C.
        assertEquals(97810, db.getDayEvents(KEY).getBmt());
    }

    @Test
    public void saveMenuSavesAndCancelMenuDiscards() {
        // Save keeps the ticked pill; Cancel drops the untick.
        for (int item : new int[] { Menu.FIRST, Menu.FIRST + 1 }) {
            // Order matters: Save runs first and stores the tick, then the second pass's click
            // unticks it and Cancel must drop that change, leaving 1.
            ActivityController<ActivityDayTabHost> host = editor(KEY);
            tab(host, 0).findViewById(R.id.pillContainer).performClick();
            host.get().onOptionsItemSelected(new RoboMenuItem(item));
            // Both menu items finish the editor; the database is read after pause, so Cancel must
            // keep that pause from saving the untick.
            assertTrue(host.get().isFinishing());
            host.pause();
            assertEquals(1, db.getDayEvents(KEY).getTakePill());
        }
    }

    @Test
    public void moodTabChoiceIsSavedAndShownInTheNotePanel() {
        ActivityController<ActivityDayTabHost> host = editor(tenth);
        // The happy face is stored as mood 4.
        tab(host, 2).findViewById(R.id.ImageViewHappy).performClick();
        host.pause();
        assertEquals(4, db.getDayEvents(tenth).getMood());
        ActivityCalendar cal = calendar().get();
        // A plain touch selects day 10, whose note panel must end with the mood sentence.
        touch(cal, 10, false);
        String panel = text(cal, R.id.txtNote);
        assertTrue(panel, panel.endsWith(cal.getString(R.string.mood_I_feel) + cal.getString(R.string.mood_happy)));

        host = editor(tenth);
        // Clearing the mood stores -1.
        tab(host, 2).findViewById(R.id.ButtonMoodClear).performClick();
        host.pause();
        assertEquals(-1, db.getDayEvents(tenth).getMood());
    }
}
