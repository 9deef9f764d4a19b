/*
 * Builds an AChartEngine line chart of the temperature readings recorded in one calendar month.
 * The constructor reads the temperature unit from the stored settings, points mTime at the current
 * month and loads that month's DayEvents from DBHelper. goTo moves mTime by one month and reloads.
 * getChartView keeps only the days that have a reading, derives axis ranges from them with getX
 * and getY, and returns a new chart view, so callers must call it again after goTo to see the new
 * month.
 */
package com.ralbetor.mydays.Views;

import android.content.Context;
import android.text.format.Time;
import android.view.View;

import com.ralbetor.mydays.R;
import com.ralbetor.mydays.Utils.DBHelper;
import com.ralbetor.mydays.Utils.TemperatureUtil;
import com.ralbetor.mydays.data.DayEvents;
import com.ralbetor.mydays.data.Settings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ViewBBTChart {
    private Context mContext;
    private DBHelper mHelper;
    /**
     * Compared with TYPE_C and TYPE_F. It is read once in init, so a later change to the settings
     * needs a new instance.
     */
    private int mType;
    private int mMonthLength;
    /**
     * The month being shown; getData leaves it on the first day of that month.
     */
    private Time mTime;
    
    private List<DayEvents> mDayEventsList;
    public static final int TYPE_C = 0;
    public static final int TYPE_F = 1;
    /**
     * MAX and MIN choose which bound getX and getY compute.
     */
    public static final int MAX = 2;
    public static final int MIN = 3;

    public ViewBBTChart(Context context) {
        mContext = context;
        init();
    }

    private void init(){
        mHelper = DBHelper.getInstance(mContext);
        mTime = new Time();
        mTime.set(System.currentTimeMillis());
        Settings settings = mHelper.getSettings();
        mType = settings.getBmtType();
        getData();
    }
    
    private void getData(){
        // 获取当前月的数据
        switch (mTime.month) {
        case Calendar.FEBRUARY:
            // Leap rule: a year divisible by 400 gets 29 days, one divisible by 4 but not by 100
            // gets 29, and all others get 28.
            if (mTime.year % 400 == 0) {
                mMonthLength = 29;
                break;
            }
            if (mTime.year % 4 == 0) {
                if (mTime.year % 100 == 0) {
                    mMonthLength = 28;
                    break;
                }
                mMonthLength = 29;
            } else {
                mMonthLength = 28;
            }
            break;
        case Calendar.APRIL:
        case Calendar.JUNE:
        case Calendar.SEPTEMBER:
        case Calendar.NOVEMBER:
            mMonthLength = 30;
            break;
        default:
            mMonthLength = 31;
            break;
        }
        // Setting the day to the month length and normalising gives the last day. The stored date
        // column holds the Julian day minus one, hence the subtraction.
        mTime.monthDay = mMonthLength;
        mTime.normalize(true);
        int day2 = Time.getJulianDay(mTime.toMillis(true), mTime.gmtoff) - 1;
        mTime.monthDay = 1;
        mTime.normalize(true);
        int day1 = Time.getJulianDay(mTime.toMillis(true), mTime.gmtoff) - 1;

        // An inclusive range that covers every day of the month in the stored date form.
        String str = "date<=" + day2 + " AND date>=" + day1;
        mDayEventsList = mHelper.getDayEventsByWhereClause(str, null);
    }

    private double getDefault() {
        return mType == TYPE_C ? 36.56 : 97.8;
    }

    private List<DayEvents> getBBTList(List<DayEvents> list) {
        List<DayEvents> dayList = new ArrayList<DayEvents>();
        for (int i = 0; i < list.size(); i++) {
            // -1 is the no-reading value that DayEvents starts with.
            if (list.get(i).getBmt() != -1) {
                dayList.add(list.get(i));
            }
        }
        return dayList;
    }

    /**
     * Returns whole units after integer division by 1000, or -1 when there are no readings. For
     * MAX, one whole degree of the user's unit is added after conversion, so the top of the axis
     * lies above the highest reading.
     */
    private int getY(int type, List<DayEvents> dayList) {
        int size = dayList.size();
        if (size == 0) {
            return -1;
        }
        // Both bounds start from the first entry, so a single reading gives the same raw value for
        // MAX and MIN.
        int max = dayList.get(0).getBmt();
        int min = dayList.get(0).getBmt();
        int result = max;
        for (int i = 0; i < size; i++) {
            int bbt = dayList.get(i).getBmt();
            switch (type) {
            case MAX:
                if (max < bbt) {
                    max = bbt;
                }
                result = max;
                break;
            case MIN:
                if (min > bbt) {
                    min = bbt;
                }
                result = min;
            }
        }
        // chartBuilder divides the same converted value by 1000 to get degrees, so 36560 gives 36
        // for MIN and (36560 + 1000) / 1000 = 37 for MAX.
        result = TemperatureUtil.getBmtData(result, mType);
        if (type == MAX) {
            result += 1000;
        }
        return result / 1000;
    }

    private int getX(int type, List<DayEvents> dayList) {
        int size = dayList.size();
        int result;
        Time time = new Time();
        if (size == 0) {
            return -1;
        }
        // Treats the first entry as the earliest and the last as the latest, so dayList must be in
        // ascending date order.
        int max = dayList.get(size - 1).getTime();
        int min = dayList.get(0).getTime();
        if (type == MAX) {
            result = max;
        } else {
            result = min;
        }
        // Adding one turns the stored date back into a Julian day.
        result += 1;
        time.setJulianDay(result);
        time.normalize(true);

        if (type == MAX) {
            // Pads the range by one day on each side: readings on the 3rd and the 20th give an x
            // range from 2 to 21.
            result = time.monthDay + 1;
        } else {
            result = time.monthDay - 1;
        }

        return result;
    }

    private View chartBuilder() {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        XYSeriesRenderer r = new XYSeriesRenderer();
        r.setColor(mContext.getResources().getColor(R.color.chart_line_color));
        r.setPointStyle(PointStyle.CIRCLE);
        r.setFillPoints(true);
        renderer.addSeriesRenderer(r);

        renderer.setChartTitle("");
        renderer.setXTitle("");
        renderer.setYTitle("");
        renderer.setDisplayChartValues(true);
        renderer.setShowGrid(true);

        // 1.确定X坐标和Y坐标的区间范围
        List<DayEvents> dayList = getBBTList(mDayEventsList);
        int yMax;
        int yMin;
        int xMax;
        int xMin;

        yMax = getY(MAX, dayList);
        yMin = getY(MIN, dayList);
        xMax = getX(MAX, dayList);
        xMin = getX(MIN, dayList);

        // getX returns -1 only for an empty list, so this branch covers a month with no readings
        // and sets a fixed default scale.
        if (xMax == -1) {
            xMax = 2;
            xMin = 1;
            if (mType == TYPE_C) {
                yMin = 35;
            } else {
                yMin = 95;
            }

            if (mType == TYPE_C) {
                yMax = 42;
            } else {
                yMax = 107;
            }
        }

        renderer.setXAxisMin(xMin);
        renderer.setXAxisMax(xMax);
        renderer.setYAxisMax(yMax);
        renderer.setYAxisMin(yMin);
        renderer.setYLabels(10); //  number of Y labels
        renderer.setLabelsColor(mContext.getResources().getColor(R.color.chart_lable_color));
        renderer.setAxesColor(mContext.getResources().getColor(R.color.chart_axis_color));
        // One label per day in the range.
        renderer.setXLabels(xMax - xMin);

        // 2.添加数据
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        String temper;
        if (mType == TYPE_C) {
            temper = mContext.getString(R.string.string_celsius);
        } else {
            temper = mContext.getString(R.string.string_Fahrenheit);
        }
        XYSeries series = new XYSeries(temper);

        // 遍历日期区间，将日期匹配的dayEvents体温加入序列
        int len = xMax - xMin;
        int counter = 0;
        int size = dayList.size();
        int firstDay;
        if (size != 0) {
            firstDay = dayList.get(0).getTime() - 1;
        } else {
            firstDay = -1;
        }
        int type = mType;
        Time time = new Time();
        
        for (int i = 0; i < len; i++) {
            double temper2 = getDefault();
            if (counter < size) {
                DayEvents dayEvents = dayList.get(counter);
                if (firstDay + i == dayEvents.getTime()) {
                    // Integer division by 10, then floating division by 100.0: a converted value
                    // of 36560 plots as 36.56.
                    temper2 = TemperatureUtil.getBmtData(dayEvents.getBmt(), type) / 10 / 100.0;
                    int julianDay = dayEvents.getTime() + 1;
                    time.setJulianDay(julianDay);
                    time.normalize(true);
                    series.add(time.monthDay, temper2);
                    counter++;
                }
            }
        }

        dataset.addSeries(series);

        return ChartFactory.getLineChartView(mContext, dataset, renderer);
    }
    
    /**
     * -1 moves to the following month, 1 to the previous one, and any other value reloads the
     * current month. normalize carries month overflow into the year, so one month past December
     * becomes January of the next year.
     */
    public void goTo(int direction) {
        switch (direction) {
        case -1:
            mTime.month = mTime.month + 1;
            break;
        case 1:
            mTime.month = mTime.month - 1;
            break;
        default:
            break;
        }
        mTime.normalize(true);
        getData();
    }
    
    public View getChartView(){
        // Builds a new chart view on each call from the data loaded by the latest getData.
        return chartBuilder();
    }
    
    public Time getTime(){
        return mTime;
    }
}
