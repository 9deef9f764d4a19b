/*
 * Runs the storage layer against a real SQLite file under Robolectric. setUp calls
 * TestSupport.anna(), which resets the singletons, opens a fresh database and makes "anna" the
 * current user, so no rows carry over between tests. The temperature tests call TemperatureUtil's
 * static conversions with a unit argument, where 0 gives the C suffix and 1 gives F. The other
 * tests write through DBHelper and read the data back. They compare several fields joined into one
 * string, and one test opens the database file directly to count rows a deleted user leaves
 * behind.
 */
package com.ralbetor.mydays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.Time;

import com.ralbetor.mydays.Utils.DBHelper;
import com.ralbetor.mydays.Utils.TemperatureUtil;
import com.ralbetor.mydays.data.AlarmSettings;
import com.ralbetor.mydays.data.DayEvents;
import com.ralbetor.mydays.data.Settings;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Temperatures (stored in thousandths of a degree Fahrenheit) and the DBHelper records every screen
 * reads and writes.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /**
     * This is only used to find the database file on disk for the direct row counts.
     */
    private Application app;
    /**
     * The helper is already opened with anna set as current user, so getSettings and
     * getAlarmSettings act on her rows.
     */
    private DBHelper db;

    @Before
    public void setUp() throws Exception {
        db = TestSupport.anna();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void celsiusIsStoredAsFahrenheitAndReadBackRounded() {
        // 36.56 C is 97.808 F, rounded to 97.81; back it is 36.561.
        assertEquals(97810, TemperatureUtil.getBmtF(36560, 0));
        assertEquals(36561, TemperatureUtil.getBmtData(97810, 0));
        // 36.5 times 9/5 plus 32 is exactly 97.7, so this pair round-trips with nothing lost to
        // rounding.
        assertEquals(97700, TemperatureUtil.getBmtF(36500, 0));
        assertEquals(36500, TemperatureUtil.getBmtData(97700, 0));
        // 98 F gives 66 × 5/9 = 36.666… C, and the test pins the stored value to 36670.
        assertEquals(36670, TemperatureUtil.getBmtData(98000, 0));
        // Fahrenheit and "no reading" pass through.
        assertEquals(97800, TemperatureUtil.getBmtF(97800, 1));
        assertEquals(97800, TemperatureUtil.getBmtData(97800, 1));
        // The -1 "no reading" marker must survive both directions for Celsius too, or an empty day
        // would turn into a bogus temperature.
        assertEquals(-1, TemperatureUtil.getBmtF(-1, 0));
        assertEquals(-1, TemperatureUtil.getBmtData(-1, 0));
    }

    @Test
    public void temperatureTextShowsTwoDecimalsAndTheUnit() {
        assertEquals("37.05C", TemperatureUtil.getBmtString(37050, 0));
        // The trailing zero is kept, so the text always has two decimals.
        assertEquals("36.50C", TemperatureUtil.getBmtString(36500, 0));
        // The zero in the tenths place is kept, so 36050 does not print as 36.5C.
        assertEquals("36.05C", TemperatureUtil.getBmtString(36050, 0));
        // The thousandths digit is not shown, so 36.561 prints as 36.56.
        assertEquals("36.56C", TemperatureUtil.getBmtString(36561, 0));
        assertEquals("97.80F", TemperatureUtil.getBmtString(97800, 1));
    }

    @Test
    public void usersArePasswordProtectedAndDeletedWithAllTheirData() {
        // anna was already created with password "pw" in setUp, so a second create with the same
        // name is refused whatever the password.
        assertEquals(DBHelper.ERROR_USER_EXSISTS, db.userCreater("anna", "other"));
        assertTrue(db.validatePassword("anna", "pw"));
        assertFalse(db.validatePassword("anna", "other"));
        assertFalse(db.validatePassword("nobody", "pw"));
        db.userCreater("bob", "secret");
        // A wrong password must leave the user untouched, which the next line confirms by logging
        // in as bob.
        assertEquals(DBHelper.DELETE_FAILED, db.deleteUser("bob", "pw"));
        assertTrue(db.validatePassword("bob", "secret"));

        assertEquals(DBHelper.DELETE_SUCCEED, db.deleteUser("bob", "secret"));
        assertFalse(db.userExists("bob"));
        assertTrue(db.userExists("anna"));
        // This opens the file read-only, outside DBHelper, so the counts see exactly what
        // deleteUser left on disk.
        SQLiteDatabase file = SQLiteDatabase.openDatabase(app.getDatabasePath(DBHelper.DATABASE_NAME).getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(0, DatabaseUtils.queryNumEntries(file, "settings", "userName='bob'"));
        assertEquals(0, DatabaseUtils.queryNumEntries(file, "alarmSettings", "userName='bob'"));
        // Anna's alarm row must still exist, which shows the delete removed only bob's rows.
        assertEquals(1, DatabaseUtils.queryNumEntries(file, "alarmSettings", "userName='anna'"));
        // sqlite_master lists every table, index and other schema object, so zero here means
        // nothing named after the user remains.
        assertEquals(0, DatabaseUtils.queryNumEntries(file, "sqlite_master", "name='bob'"));
        file.close();
    }

    /**
     * Joins the eight DayEvents fields with single spaces in a fixed order, so a whole record
     * compares as one string. An empty note shows as two adjacent spaces, as in the "-1  -1"
     * below.
     */
    private static String fields(DayEvents d) {
        return d.getStartPeriod() + " " + d.getEndPeriod() + " " + d.getTakePill() + " " + d.getIntimated()
                + " " + d.getOvulation() + " " + d.getBmt() + " " + d.getNote() + " " + d.getMood();
    }

    @Test
    public void dayRecordIsWrittenReadAndUpdated() {
        DayEvents d = new DayEvents(2460000);
        d.setStartPeriod(1);
        d.setTakePill(1);
        d.setIntimated(1);
        d.setOvulation(1);
        d.setBmt(97810);
        d.setNote("it's a note");
        d.setMood(4);
        // The first write for this key creates the row. endPeriod was never set and reads back as
        // 0.
        db.updateEventsOfDay(d);
        DayEvents back = db.getDayEvents(2460000);
        assertEquals("1 0 1 1 1 97810 it's a note 4", fields(back));

        back.setStartPeriod(0);
        back.setEndPeriod(1);
        back.setBmt(-1);
        back.setNote("changed");
        back.setMood(0);
        db.updateEventsOfDay(back);
        // After a second write for the same date there is still one row, so updateEventsOfDay
        // replaces the day rather than adding another.
        assertEquals(1, db.getDayEventsByWhereClause("date=2460000", null).size());
        assertEquals("0 1 1 1 1 -1 changed 0", fields(db.getDayEvents(2460000)));
        // A day without a record reads as empty.
        assertEquals("0 0 0 0 0 -1  -1", fields(db.getDayEvents(2460001)));
    }

    @Test
    public void whereClauseListsMatchingDaysInDateOrder() {
        // Keys are written out of date order, so the sorted result below must come from the query
        // itself.
        for (int key : new int[] { 2460030, 2460000, 2460010, 2460020 }) {
            DayEvents d = new DayEvents(key);
            // 2460010 is stored with isStart 0, which drops it from the isStart=1 list but keeps a
            // row for the range query.
            d.setStartPeriod(key == 2460010 ? 0 : 1);
            db.updateEventsOfDay(d);
        }
        List<DayEvents> starts = db.getDayEventsByWhereClause("isStart=1", null);
        assertEquals(3, starts.size());
        assertEquals(2460000, starts.get(0).getTime());
        assertEquals(2460020, starts.get(1).getTime());
        assertEquals(2460030, starts.get(2).getTime());

        Time from = new Time();
        from.setJulianDay(2460010 + 1); // a day key is the Julian day minus 1
        Time to = new Time();
        to.setJulianDay(2460020 + 1);
        // Both ends are included: keys 2460010 and 2460020 come back, while 2460000 and 2460030
        // fall outside. The sum check below passes in either order.
        List<DayEvents> range = db.getAllEvents(from, to);
        assertEquals(2, range.size());
        assertEquals(2460010 + 2460020, range.get(0).getTime() + range.get(1).getTime());
    }

    @Test
    public void settingsAndAlarmSettingsRoundTrip() {
        Settings s = db.getSettings();
        // A newly created user starts with a cycle length of 28 and a period length of 5.
        assertEquals(28, s.getCycleLength());
        assertEquals(5, s.getPeriodLength());
        s.setCycleLength(31);
        s.setPeriodLength(6);
        s.setAprocCycleLength(29);
        s.setAprocPeriodLength(4);
        s.setBmtType(1);
        s.setAutoCycle(0);
        s.setAutoPeriod(1);
        db.updateSettings(s);
        s = db.getSettings();
        // All seven fields are changed and compared as one string, so a column missed by
        // updateSettings shows up as a mismatch.
        assertEquals("31 6 29 4 1 0 1", s.getCycleLength() + " " + s.getPeriodLength() + " "
                + s.getAprocCycleLength() + " " + s.getAprocPeriodLength() + " " + s.getBmtType() + " "
                + s.getAutoCycle() + " " + s.getAutoPeriod());

        AlarmSettings a = db.getAlarmSettings();
        a.setTime(2130);
        a.setPillEnabled(1);
        a.setPeriodEnabled(0);
        a.setOvulationEnabled(1);
        a.setPeriodFrequency(8);
        a.setOvulationFrequency(3);
        a.setOvulationRepeat(1);
        a.setPeriodRepeat(0);
        db.updateAlarmSettings(a);
        a = db.getAlarmSettings();
        // All eight alarm fields are compared together in the order the setters ran above.
        assertEquals("2130 1 0 1 8 3 1 0", a.getTime() + " " + a.getPillEnabled() + " " + a.getPeriodEnabled()
                + " " + a.getOvulationEnabled() + " " + a.getPeriodFrequency() + " " + a.getOvulationFrequency()
                + " " + a.getOvulationRepeat() + " " + a.getPeriodRepeat());
    }
}
