/*
 * Robolectric tests that seed the test user's readings and events through DBHelper and then drive
 * ActivityChartTabHost, opened either from the calendar's menu or built directly by chartTab,
 * which switches the tab host and returns the activity embedded in the chosen tab. The chart
 * checks read back what the achartengine view was handed: chartPart reflects into the single
 * GraphicalView in the chart container for its dataset or renderer, and points flattens the first
 * series. setUp assigns db before each test, and every write goes through it before any activity
 * is built, so the screens load the stored data.
 */
package com.ralbetor.mydays;

import static com.ralbetor.mydays.CalendarTest.key;
import static com.ralbetor.mydays.CalendarTest.text;
import static com.ralbetor.mydays.CalendarTest.title;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.format.Time;
import android.view.Menu;
import android.view.ViewGroup;

import java.lang.reflect.Field;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import com.ralbetor.mydays.Utils.DBHelper;
import com.ralbetor.mydays.data.DayEvents;

/**
 * The BBT chart and the statistics tabs of ActivityChartTabHost.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartTest {
    private DBHelper db;
    /**
     * Current time from CalendarTest, used to build day keys in this, the previous and the next
     * month, since the chart opens on this month.
     */
    private final Time now = CalendarTest.now();

    @Before
    public void setUp() throws Exception {
        db = TestSupport.anna();
    }

    /** The dataset or renderer the shown chart view was given. */
    private static <T> T chartPart(Activity chart, Class<T> type) throws Exception {
        // The container must hold exactly one child, so getChildAt(0) below is the chart view.
        ViewGroup container = (ViewGroup) chart.findViewById(R.id.bbtChartContainer);
        assertEquals(1, container.getChildCount());
        Field part = null;
        // Picks the declared field whose type equals the requested class exactly, the last one if
        // several match; with no match part stays null and setAccessible throws.
        for (Field f : GraphicalView.class.getDeclaredFields()) {
            part = f.getType() == type ? f : part;
        }
        part.setAccessible(true);
        return type.cast(part.get(container.getChildAt(0)));
    }

    /** The points the chart view was given, as "day=temperature" pairs. */
    private static String points(Activity chart) throws Exception {
        // Only the first series is read.
        XYSeries series = chartPart(chart, XYMultipleSeriesDataset.class).getSeriesAt(0);
        String points = "";
        for (int i = 0; i < series.getItemCount(); i++) {
            // X is cast to int so a day prints as 3 rather than 3.0, while Y keeps its double
            // form, so a stored 97700 shows as 36.5.
            points += " " + (int) series.getX(i) + "=" + series.getY(i);
        }
        // trim drops the space before the first pair; an empty series yields "".
        return points.trim();
    }

    /**
     * setup runs the host's lifecycle up to resume before the tab is switched; the tests use index
     * 0 for the BBT chart and 1 for the statistics list.
     */
    private static Activity chartTab(int index) {
        ActivityChartTabHost host = Robolectric.buildActivity(ActivityChartTabHost.class).setup().get();
        host.getTabHost().setCurrentTab(index);
        return host.getLocalActivityManager().getCurrentActivity();
    }

    /**
     * Writes a day holding only a BBT reading; the values here are Fahrenheit times 1000, so 97700
     * is 97.7F, which the chart shows as 36.5C.
     */
    private void save(int key, int bmt) {
        DayEvents day = new DayEvents(key);
        day.setBmt(bmt);
        db.updateEventsOfDay(day);
    }

    @Test
    public void bbtMenuOpensTheMonthsChartInTheUsersUnit() throws Exception {
        save(key(now.year, now.month, 3), 97700);
        save(key(now.year, now.month, 15), 98888);
        save(key(now.year, now.month, 20), 98000);
        // A reading in the previous month, seen only after the previous button, while the next
        // month has none, so that page must be empty.
        save(key(now.year, now.month - 1, 15), 98600);
        ActivityCalendar cal = CalendarTest.calendar().get();
        // Menu.FIRST + 1 is the item that must start ActivityChartTabHost.
        shadowOf(cal).clickMenuItem(Menu.FIRST + 1);
        assertEquals(ActivityChartTabHost.class.getName(),
                shadowOf(cal).getNextStartedActivity().getComponent().getClassName());

        Activity chart = chartTab(0);
        assertEquals(title(chart, now.year, now.month), text(chart, R.id.TextViewChartMonth));
        // Each reading is converted: 98888 is 98.888F, and (98.888 - 32) * 5 / 9 = 37.16; 98000
        // gives 36.67.
        assertEquals("3=36.5 15=37.16 20=36.67", points(chart));
        // The top is a whole degree above the highest reading, in the user's unit.
        XYMultipleSeriesRenderer range = chartPart(chart, XYMultipleSeriesRenderer.class);
        // The int casts truncate, so a top of 37.16 + 1 = 38.16 reads as 38.
        assertEquals("36..38", (int) range.getYAxisMin() + ".." + (int) range.getYAxisMax());

        chart.findViewById(R.id.ButtonPreChart).performClick();
        assertEquals(title(chart, now.year, now.month - 1), text(chart, R.id.TextViewChartMonth));
        // 98600 is exactly 37.0C, printed with its trailing zero as a double.
        assertEquals("15=37.0", points(chart));
        chart.findViewById(R.id.ButtonNextChart).performClick();
        // Two clicks are needed: the first returns to the current month, the second moves on to
        // the next.
        chart.findViewById(R.id.ButtonNextChart).performClick();
        assertEquals(title(chart, now.year, now.month + 1), text(chart, R.id.TextViewChartMonth));
        assertEquals("", points(chart));
    }

    @Test
    public void statisticsListEventsByCategoryAndSendTheShownText() {
        // Month numbers are zero-based as in Time, so month 2 is printed as 03 in the expected
        // lines.
        DayEvents a = new DayEvents(key(2021, 2, 4));
        a.setStartPeriod(1);
        a.setBmt(98000);
        a.setNote("cramps");
        db.updateEventsOfDay(a);
        DayEvents b = new DayEvents(key(2021, 2, 9));
        b.setEndPeriod(1);
        // This one day carries four events, so it appears in four of the filtered lists.
        b.setTakePill(1);
        b.setIntimated(1);
        b.setOvulation(1);
        db.updateEventsOfDay(b);

        Activity stats = chartTab(1);
        // lines[i] is the single line expected after buttons[i]; the two arrays must stay in the
        // same order.
        String[] lines = { "2021-03-04 Period start", "2021-03-09 Period end", "2021-03-04 BBT 36.67C",
            "2021-03-09 Intimacy", "2021-03-09 Pill", "2021-03-04 Note cramps", "2021-03-09 Ovulation" };
        int[] buttons = { R.id.ButtonStaticStart, R.id.ButtonStaticEnd, R.id.ButtonStaticBBT, R.id.ButtonStaticSex,
            R.id.ButtonStaticPill, R.id.ButtonStaticNote, R.id.ButtonStaticOvulation };
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < buttons.length; i++) {
            // all is built in button order, so the All view must list the categories in exactly
            // this order.
            all.append(lines[i]).append('\n');
            stats.findViewById(buttons[i]).performClick();
            assertEquals(lines[i] + "\n", text(stats, R.id.TextViewStaticContent));
        }
        stats.findViewById(R.id.ButtonStaticAll).performClick();
        assertEquals(all.toString(), text(stats, R.id.TextViewStaticContent));

        // The Note filter is shown before the menu item, so the shared text must be just the note
        // line, not the whole list.
        stats.findViewById(R.id.ButtonStaticNote).performClick();
        // A default RoboMenuItem with no particular id still has to make the screen start an
        // ACTION_SEND carrying the shown text.
        stats.onOptionsItemSelected(new RoboMenuItem());
        Intent send = shadowOf(stats).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(lines[5] + "\n", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
