/*
 * Works out average cycle and period lengths from the recorded start, end and ovulation days,
 * answers per-day calendar questions with them, and sets or cancels the pill, ovulation and period
 * reminders. update() reloads the lists and settings, writes the averages into the settings and
 * saves them, picks the current lengths, then resets the alarms; the prediction queries read the
 * fields it fills. Each day list is taken as sorted by ascending day, which the scans and the
 * "last day" getters rely on. The flag getters read the day last loaded by isStartPeriod, so that
 * call must come first for the same date.
 */
package com.ralbetor.mydays.Utils;

import android.content.Context;
import android.text.format.Time;
import android.util.Log;

import com.ralbetor.mydays.data.Alarm;
import com.ralbetor.mydays.data.AlarmSettings;
import com.ralbetor.mydays.data.DayEvents;
import com.ralbetor.mydays.data.Settings;

import java.util.List;

/**
 * Keeps the start, end and ovulation day lists of the database and answers calendar questions
 * about them. Days are day keys, Julian days minus 1, and -1 means no such day.
 */
public class PeriodHelper {

	private static final String TAG = "PeriodHelper";
	/**
	 * Kept from the first getInstance call and used for every alarm set or cancel.
	 */
	private static Context M_CONTEXT;

	private DayEvents mDayEvents;
	/**
	 * Fewest days allowed between the last recorded ovulation day and a predicted one; closer
	 * predictions are dropped or pushed a cycle later.
	 */
	private static final int MIN_OVULATION_CYCLE = 20;

	/** 最近历史周期长度 */
	private int mAprocCircleLength;
	/** 最近历史经期长度 */
	private int mAprocPeriodLength;
	public int getAprocCycleLength() {return mAprocCircleLength;}
	public int getAprocPeriodLength() {return mAprocPeriodLength;}

	/** 当前周期长度 */
	private int mCurrentCircleLength;
	/** 当前经期长度 */
	private int mCurrentPeriodLength;

	/** 最后一个起始日 */
	private int mLastStart;
	/** 最后一个结束日 */
	private int mLastEnd;
	/** 最后一个排卵日 */
	private int mLastOvulation;
	private DBHelper mHelper;
	private List<DayEvents> mStartDayList;
	private List<DayEvents> mEndDayList;
	private List<DayEvents> mOvulationList;
	private Settings mSettings;

	private static PeriodHelper HELPER;

	private PeriodHelper(DBHelper helper, Context context) {
		mHelper = helper;
		M_CONTEXT = context;
		update();
	}

	/**
	 * Only the first call's arguments are used, and that call runs update() once; later calls
	 * return the same instance unchanged.
	 */
	public static PeriodHelper getInstance(Context context, DBHelper helper) {
		if(HELPER == null) {
			HELPER = new PeriodHelper(helper, context);
		}
		return HELPER;
	}

	/**
	 * Order matters: the settings must be loaded before the averages, because the averages fall
	 * back to them; the averages must be computed before getCurrentLength, which may copy them;
	 * and the alarms need the current cycle length.
	 */
	public void update() {
		getPeriodLists();
		getLastStart();
		getLastOvulation();
		getLastEnd();
		getSettings();
		countCircleLength();
		countPeriodLength();
		mHelper.updateSettings(mSettings);
		getCurrentLength();
		updateAlarm();
	}

	private void updateAlarm() {
		int id = mHelper.getUserId();
		String name = mHelper.getUserName();
		
		AlarmSettings asettings = mHelper.getAlarmSettings();
		int time = asettings.getTime();
		// The time is stored as hour times 100 plus minute, so 2130 gives 21:30.
		int hour = time / 100;
		int minute = time % 100;
		
		Time current = new Time();
		current.set(System.currentTimeMillis());
		current.hour = hour;
		current.minute = minute;
		current.second = 0;
		
		Alarm alarm = new Alarm();
		alarm.userId = id;
		alarm.user = name;
		alarm.alarmTime = current.toMillis(true);
		if (asettings.getPillEnabled() == 1) {
			AlarmHelper.setDailyAlarm(M_CONTEXT, alarm);
		} else {
			AlarmHelper.cancelDailyAlarm(M_CONTEXT);
		}
		// With no recorded start there is no base day, so only the daily pill alarm is handled.
		if(mLastStart != -1) {
			int freq = asettings.getOvulationFrequency();
			// The predicted day is half a cycle after the last start, moved on whole cycles until
			// it lies at least 20 days past the last recorded ovulation: start 100, cycle 28, last
			// ovulation 100 gives 114, which is too close, then 142.
			int ovulationDay = mLastStart + mCurrentCircleLength / 2;
			while(ovulationDay - mLastOvulation < MIN_OVULATION_CYCLE) {
				ovulationDay = ovulationDay + mCurrentCircleLength;
			}
			// Days are keys, Julian days minus 1: this fires freq days before the predicted day.
			current.setJulianDay(ovulationDay - freq + 1);
			current.hour = hour;
			current.minute = minute;
			current.normalize(true);
			alarm.alarmTime = current.toMillis(true);
			alarm.daysToGo = freq;
			alarm.repeat = asettings.getOvulationRepeat() == 1 ? true : false;
			if (asettings.getOvulationEnabled() == 1) {
				AlarmHelper.setOvulationAlarm(M_CONTEXT, alarm, mCurrentCircleLength);
			} else {
				AlarmHelper.cancelOvulationAlarm(M_CONTEXT, alarm, mCurrentCircleLength);
			}
			int freq2 = asettings.getPeriodFrequency();
			// Next expected start is mLastStart + cycle length, again freq2 days ahead.
			current.setJulianDay(mLastStart + mCurrentCircleLength - freq2 + 1);
			current.hour = hour;
			current.minute = minute;
			current.normalize(true);
			alarm.alarmTime = current.toMillis(true);
			alarm.daysToGo = freq2;
			alarm.repeat = asettings.getPeriodRepeat() == 1 ? true : false;
			if(asettings.getPeriodEnabled() == 1) {
				AlarmHelper.setPeriodAlarm(M_CONTEXT, alarm, mCurrentCircleLength);
			} else {
				AlarmHelper.cancelPeriodAlarm(M_CONTEXT, alarm, mCurrentCircleLength);
			}
		}
	}

	/**
	 * The date argument is not read; the answer is for the day last loaded by isStartPeriod.
	 */
	public boolean isIntimated(int date) {
		return mDayEvents.getIntimated() == 0 ? false : true;
	}

	public boolean isBBT(int date) {
		return mDayEvents.getBmt() == -1 ? false : true;
	}

	public boolean isTakenPill(int date) {
		return mDayEvents.getTakePill() == 0 ? false : true;
	}

	/**
	 * 判断日期是不是月经起始日
	 */
	public boolean isStartPeriod(int date) {
		mDayEvents = mHelper.getDayEvents(date);
		return mDayEvents.getStartPeriod() == 0 ? false : true;
	}

	/**
	 * 判断当前是不是月经期
	 */
	public boolean isInAPeriod(int date) {
		// Both lookups are strict: the start is the latest start before date, and the end is the
		// first end after date. With starts [100] and ends [104], date 102 finds 100 and 104, and
		// 104 is the first end after 100 with no start in between, so it counts as in a period.
		int start = getNearestStart(date);
		int end = getNearestEnd(date);
		Time s = new Time();
		Time e = new Time();
		Time d = new Time();
		s.setJulianDay(start);
		e.setJulianDay(end);
		d.setJulianDay(date);
		if(start == -1) {
			return false;
		}
		// An open period is only assumed while date is within the current period length of its
		// start.
		if(end == -1) {
			if(date - start >= mCurrentPeriodLength) {
				return false;
			}
			if(getNearestEnd(start) == -1) {
				return true;
			}
			Log.i(TAG, d.format("%m-%d is not in a period"));
			return false;
		}
		//如果离当前t最近的start日和end日准确-既end后面紧挨着start
		if(getNearestEnd(start) == end) {
			if(getNearestStart(end) == start) {
				return true;
			}
			if(date - start < mCurrentPeriodLength) {
				return true;
			}
		}
		Log.i(TAG, d.format("%m-%d is not in a period"));
		return false;
	}

	/**
	 * Scans from the latest start backwards and returns the first one earlier than t, or -1.
	 */
	private int getNearestStart(int t) {
		if(mStartDayList != null) {
			List<DayEvents> startList = mStartDayList;
			for(int i=startList.size()-1;i>=0;i--) {
				DayEvents de = startList.get(i);
				if(de.getTime() < t) {
					return de.getTime();
				}
			}
		}
		return -1;
	}

	/**
	 * Finds the first end after t and the first start after t; if that start comes at or before
	 * the end, the end belongs to a later period and -1 is returned.
	 */
	private int getNearestEnd(int t) {
		if(mEndDayList != null) {
			List<DayEvents> endList = mEndDayList;
			int size2 = endList.size();
			int size = mStartDayList.size();
			int i;
			int end = -1;
			int realEnd = -1;
			for (i = 0; i < size2; i++) {
				DayEvents de = endList.get(i);
				if (de.getTime() > t) {
					end = de.getTime();
					break;
				}
			}
			for (i = 0; i < size; i++) {
				DayEvents de = mStartDayList.get(i);
				if (de.getTime() > t) {
					realEnd = de.getTime();
					break;
				}
			}
			if(realEnd == -1) {
				return end;
			}
			// a new start before the end means the period has no end
			if(realEnd <= end) {
				return -1;
			}
			return end;
		}
		return -1;
	}

	/***
	 * 判断日期是不是要排卵期里面
	 */
	private boolean isNearOvulation(int date) {
		if(mOvulationList != null) {
			List<DayEvents> ovulationList = mOvulationList;
			int size = ovulationList.size();
			for(int i=0;i<size;i++) {
				DayEvents de = ovulationList.get(i);
				int delta = de.getTime() - date;
				// delta is the ovulation day minus date, so the window runs from 5 days before to
				// 4 days after each recorded ovulation day, leaving out the day itself.
				if(delta <= 5 && delta >= -4 && delta != 0) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isEndPeriod(int date) {
		return mDayEvents.getEndPeriod() == 0 ? false : true;
	}

	/**
	 * 判断当前日是不是周期起始日
	 */
	public boolean isCircleStartExpected(int date) {
		if(mLastStart == -1 || date <= mLastStart) {
			return false;
		}
		// For example, last start 100 and cycle 28 give expected starts on 128, 156 and so on.
		return (date - mLastStart) % mCurrentCircleLength == 0;
	}
	
	/**
	 * 判断当前日期是不是要周期经期期
	 */
	public boolean isInPeriodExpected(int date) {
		if(mLastStart == -1 || date <= mLastStart) {
			return false;
		}
		// During the first period after the last start, a recorded end on or before date stops the
		// prediction.
		if(date - mLastStart < mCurrentPeriodLength) {
			int realEnd = getNearestEnd(mLastStart);
			if(realEnd <= date && realEnd != -1) {
				return false;
			}
		}
		// Offset 0 is the start day itself, so with cycle 28 and period 5, offsets 1 to 4 of each
		// cycle count: date = last start + 30 gives 2, which is true.
		int temp = (date - mLastStart) % mCurrentCircleLength;
		if(temp < mCurrentPeriodLength && temp != 0) {
			return true;
		}
		return false;
	}

	/**
	 * 判断当前排卵期开始
	 */
	public boolean isOvulationStartExpected(int date) {
		// Reads the day loaded by isStartPeriod; a recorded ovulation day always counts.
		if(mDayEvents.getOvulation() == 1) {
			return true;
		}
		if(mLastStart == -1 || date <= mLastStart) {
			return false;
		}
		if(mLastOvulation == -1) {
			if((date - mLastStart) % mCurrentCircleLength == mCurrentCircleLength / 2) {
				return true;
			}
		} else {
			if((date - mLastOvulation >= MIN_OVULATION_CYCLE)) {
				int temp = (date - mLastStart) % mCurrentCircleLength;
				return temp == mCurrentCircleLength / 2;
			}
		}
		return false;
	}
	
	/***
	 * 判断日期是不是排卵期内
	 */
	public boolean isInOvulationExpected(int date) {
		// Days up to 5 after the last recorded ovulation are judged only against the recorded
		// ovulation days.
		if(date <= mLastOvulation + 5) {
			return isNearOvulation(date);
		}
		if(mLastStart == -1 || date <= mLastStart) {
			return false;
		}
		if(mLastOvulation != -1) {
			if((date - mLastOvulation < MIN_OVULATION_CYCLE)) {
				return false;
			}
		}
		int temp = (date - mLastStart) % mCurrentCircleLength;
		int realDate = (mCurrentCircleLength / 2);
		// For cycle 28 the centre is 14, and offsets 9 to 18 of each cycle match, except 14,
		// matching the window used for recorded days.
		if((realDate - 6) < temp && (realDate + 5) > temp && realDate != temp) {
			return true;
		}
		return false;
	}

	private void getCurrentLength() {
		// A value of 1 in the auto flags chooses the average from the records over the fixed
		// length in the settings.
		if(mSettings.getAutoCycle() == 1) {
			mCurrentCircleLength = mAprocCircleLength;
		} else {
			mCurrentCircleLength = mSettings.getCycleLength();
		}
		if(mSettings.getAutoPeriod() == 1) {
			mCurrentPeriodLength = mAprocPeriodLength;
		} else {
			mCurrentPeriodLength = mSettings.getPeriodLength();
		}
	}

	private void countCircleLength() {
		mAprocCircleLength = 0;
		int count = 0;
		int total = 0;
		for(int i=0;i<mStartDayList.size() - 1;i++) {
			DayEvents de1 = mStartDayList.get(i);
			DayEvents de2 = mStartDayList.get(i+1);
			int delta = de2.getTime() - de1.getTime();
			// A cycle runs from one start to the next: starts 100 and 128 give 28. Integer
			// division truncates the average.
			total = total + delta;
			count++;
		}
		// With fewer than two starts, or an average of 0, the cycle length from the settings is
		// used.
		if(count != 0) {
			mAprocCircleLength = total / count;
		}
		if(mAprocCircleLength == 0) {
			mAprocCircleLength = mSettings.getCycleLength();
		}
		mSettings.setAprocCycleLength(mAprocCircleLength);
	}

	/**
	 * Averages inclusive period lengths: each start is paired with the first end after it, so
	 * start 100 and end 104 give 5 days; the average is truncated, and the settings value is used
	 * when nothing pairs.
	 */
	private void countPeriodLength() {
		mAprocPeriodLength = 0;
		int count = 0;
		int days = 0;
		List<DayEvents> startDayList = mStartDayList;
		List<DayEvents> endDayList = mEndDayList;
		int startSize = startDayList.size();
		int endSize = endDayList.size();
		for(int i=0;i<startSize;i++) {
			DayEvents start = startDayList.get(i);
			DayEvents end = null;
			for(int j=0;j<endSize;j++) {
				DayEvents de = endDayList.get(j);
				if(de.getTime() > start.getTime()) {
					end = de;
					break;
				}
			}
			if(end != null) {
				if((i + 1) < startSize) {
					/**如果下一个start在end之前就不用算了**/
					DayEvents next = startDayList.get(i + 1);
					// A later start before this end means the end belongs to that later period, so
					// this start is not counted.
					if(next.getTime() < end.getTime()) {
						continue;
					}
				}
				int delta = end.getTime() - start.getTime();
				days = days + (delta + 1);
				count++;
			}
		}
		if(count != 0){
			mAprocPeriodLength = days / count;
		}
		if(mAprocPeriodLength == 0){
			mAprocPeriodLength = mSettings.getPeriodLength();
		}
		mSettings.setAprocPeriodLength(mAprocPeriodLength);
	}

	private void getPeriodLists() {
		// The where clauses pick the flagged rows; the queries and predictions below expect each
		// list sorted by ascending day.
		mStartDayList = mHelper.getDayEventsByWhereClause("isStart=1", null);
		mEndDayList = mHelper.getDayEventsByWhereClause("isEnd=1", null);
	}

	private void getLastOvulation() {
		mOvulationList = mHelper.getDayEventsByWhereClause("ovulation=1", null);
		List<DayEvents> ovulationList = mOvulationList;
		int numOfStart = ovulationList.size();
		if(numOfStart > 0) {
			DayEvents de = ovulationList.get(numOfStart - 1);
			mLastOvulation = de.getTime();
		} else {
			mLastOvulation = -1;
		}
	}

	private void getLastStart() {
		if(mStartDayList.size() > 0) {
			DayEvents de = mStartDayList.get(mStartDayList.size() - 1);
			mLastStart = de.getTime();
		} else {
			mLastStart = -1;
		}
	}

	private void getLastEnd() {
		if(mEndDayList.size() > 0) {
			DayEvents de = mEndDayList.get(mEndDayList.size() - 1);
			mLastEnd = de.getTime();
		} else {
			mLastEnd = -1;
		}
	}

	private void getSettings() {
		mSettings = mHelper.getSettings();
	}

}
