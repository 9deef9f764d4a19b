package com.ralbetor.mydays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.format.Time;

import com.ralbetor.mydays.Utils.DBHelper;
import com.ralbetor.mydays.Utils.PeriodHelper;
import com.ralbetor.mydays.data.DayEvents;
import com.ralbetor.mydays.data.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * PeriodHelper's cycle predictions. L is the last recorded start; the fixed lengths are a
 * 30 day cycle and a 4 day period unless a test says otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class PredictionTest {

    private static final int L = 2460000;
    private Application app;
    private DBHelper db;

    @Before
    public void setUp() throws Exception {
        db = TestSupport.anna();
        app = RuntimeEnvironment.getApplication();
        lengths(30, 4, 0);
    }

    private void day(int key, int start, int end, int ovulation) {
        DayEvents d = new DayEvents(key);
        d.setStartPeriod(start);
        d.setEndPeriod(end);
        d.setOvulation(ovulation);
        db.updateEventsOfDay(d);
    }

    private void lengths(int cycle, int period, int auto) {
        Settings s = db.getSettings();
        s.setCycleLength(cycle);
        s.setPeriodLength(period);
        s.setAutoCycle(auto);
        s.setAutoPeriod(auto);
        db.updateSettings(s);
    }

    /** isStartPeriod loads the record isOvulationStartExpected reads, as onDrawingEvents calls them. */
    private static boolean ovulationDay(PeriodHelper ph, int key) {
        ph.isStartPeriod(key);
        return ph.isOvulationStartExpected(key);
    }

    @Test
    public void averagesFromRecordsReplaceTheFixedLengthsWhenAuto() {
        // Cycles of 30 and 26 days; periods of 6 and 7 days. The first start has no end of its
        // own (the next end follows a later start), so it adds no period length.
        day(L - 56, 1, 0, 0);
        day(L - 26, 1, 0, 0);
        day(L - 21, 0, 1, 0);
        day(L, 1, 0, 0);
        day(L + 6, 0, 1, 0);
        PeriodHelper ph = PeriodHelper.getInstance(app, db);
        assertEquals(28, ph.getAprocCycleLength());
        assertEquals(6, ph.getAprocPeriodLength());
        // Fixed lengths: next start L+30, expected days up to offset 3 of each cycle.
        assertTrue(ph.isCircleStartExpected(L + 30));
        assertFalse(ph.isCircleStartExpected(L + 28));
        assertTrue(ph.isInPeriodExpected(L + 33));
        assertFalse(ph.isInPeriodExpected(L + 34));

        lengths(30, 4, 1);
        ph.update();
        assertTrue(ph.isCircleStartExpected(L + 28));
        assertFalse(ph.isCircleStartExpected(L + 30));
        assertTrue(ph.isInPeriodExpected(L + 28 + 5));
        assertFalse(ph.isInPeriodExpected(L + 28 + 6));
    }

    @Test
    public void withFewerThanTwoStartsAndNoEndTheAveragesAreTheFixedLengths() {
        day(L, 1, 0, 0);
        PeriodHelper ph = PeriodHelper.getInstance(app, db);
        assertEquals(30, ph.getAprocCycleLength());
        assertEquals(4, ph.getAprocPeriodLength());
    }

    @Test
    public void recordedPeriodRunsToItsEndOrForThePeriodLength() {
        day(L - 30, 1, 0, 0);
        day(L - 23, 0, 1, 0);
        day(L, 1, 0, 0);
        PeriodHelper ph = PeriodHelper.getInstance(app, db);
        // With an end: every day up to it, past the 4 day length.
        assertTrue(ph.isInAPeriod(L - 24));
        assertFalse(ph.isInAPeriod(L - 22));
        // Without an end: the period length from the start.
        assertTrue(ph.isInAPeriod(L + 3));
        assertFalse(ph.isInAPeriod(L + 4));
    }

    @Test
    public void expectedPeriodDaysFollowEachExpectedStart() {
        day(L, 1, 0, 0);
        PeriodHelper ph = PeriodHelper.getInstance(app, db);
        assertFalse(ph.isCircleStartExpected(L));
        // The start day itself carries the start marker, not the expected-day one.
        assertFalse(ph.isInPeriodExpected(L + 30));
        assertTrue(ph.isInPeriodExpected(L + 31));
        assertFalse(ph.isInPeriodExpected(L + 64));

        // A recorded end cuts the current period short.
        day(L + 2, 0, 1, 0);
        ph.update();
        assertTrue(ph.isInPeriodExpected(L + 1));
        assertFalse(ph.isInPeriodExpected(L + 3));
        assertTrue(ph.isInPeriodExpected(L + 33));
    }

    @Test
    public void fertileWindowSurroundsTheMidCycleOvulationDay() {
        day(L, 1, 0, 0);
        PeriodHelper ph = PeriodHelper.getInstance(app, db);
        // Cycle 30: ovulation on offset 15, fertile from 5 days before to 4 days after.
        assertTrue(ovulationDay(ph, L + 15));
        assertFalse(ph.isInOvulationExpected(L + 9));
        assertTrue(ph.isInOvulationExpected(L + 10));
        assertFalse(ph.isInOvulationExpected(L + 15));
        assertTrue(ph.isInOvulationExpected(L + 19));
        assertFalse(ph.isInOvulationExpected(L + 20));
    }

    @Test
    public void recordedOvulationMovesTheFertileWindowAndSkipsTheNearPrediction() {
        day(L, 1, 0, 0);
        day(L + 11, 0, 0, 1);
        PeriodHelper ph = PeriodHelper.getInstance(app, db);
        assertTrue(ovulationDay(ph, L + 11));
        assertFalse(ovulationDay(ph, L + 15));
        assertTrue(ph.isInOvulationExpected(L + 6));
        assertTrue(ph.isInOvulationExpected(L + 15));
        assertFalse(ph.isInOvulationExpected(L + 16));
        assertFalse(ph.isInOvulationExpected(L + 19));
        // The next prediction is at least 20 days after the recorded ovulation.
        assertTrue(ovulationDay(ph, L + 45));
        assertTrue(ph.isInOvulationExpected(L + 40));
    }

    /** Whether drawing the day's cell draws the given marker. */
    private boolean marked(ActivityCalendar calendar, int key, int drawable) {
        final Bitmap marker = BitmapFactory.decodeResource(app.getResources(), drawable);
        final boolean[] drawn = { false };
        Time date = new Time();
        date.setJulianDay(key + 1);
        calendar.onDrawingEvents(new Rect(0, 0, 60, 60), date, new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn[0] |= bitmap.sameAs(marker);
            }
        }, new Paint());
        return drawn[0];
    }

    @Test
    public void calendarMarksTheNextStartOneAverageCycleAfterTheLast() {
        Time now = new Time();
        now.set(System.currentTimeMillis());
        int last = Time.getJulianDay(now.toMillis(true), now.gmtoff) - 1 - 3;
        for (int start : new int[] { last - 56, last - 28, last }) {
            day(start, 1, 0, 0);
            day(start + 4, 0, 1, 0);
        }
        lengths(30, 4, 1);
        Intent intent = new Intent(app, ActivityCalendar.class).putExtra("name", "anna");
        ActivityCalendar calendar = Robolectric.buildActivity(ActivityCalendar.class, intent).setup().get();
        assertTrue(marked(calendar, last, R.drawable.small_p));
        assertFalse(marked(calendar, last + 27, R.drawable.small_ep));
        assertTrue(marked(calendar, last + 28, R.drawable.small_ep));
    }
}
