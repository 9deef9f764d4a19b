/*
 * Backs up the current user's settings, alarm settings and day records as one JSON object in a
 * file named from the user name and app name, and restores them from that file into the database.
 * backUp runs buildBackup and writes the resulting text. reload reads the file, and parseJSON
 * rebuilds Settings, AlarmSettings and DayEvents objects before saveDataToDB hands them to
 * DBHelper. Both public methods return an int result code, and both derive the file name the same
 * way, so a reload reads the file that backUp wrote for the same user.
 */
package com.ralbetor.mydays.Utils;

import android.content.Context;

import com.ralbetor.mydays.Interface.DbColumns;
import com.ralbetor.mydays.R;
import com.ralbetor.mydays.data.AlarmSettings;
import com.ralbetor.mydays.data.DayEvents;
import com.ralbetor.mydays.data.Settings;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackUpHelper implements DbColumns{

    /**
     * backUp and reload append "<userName>_<app name>" to this prefix, so a user "u1" with app
     * name "App" gives /sdcard/u1_App.
     */
    private static final String SD_CARD = "/sdcard/";

    private Context mContext;
    private DBHelper mHelper;

    /**
     * Codes returned by backUp (FAILED, SUCCESS) and by reload (the LOAD_* codes); the values are
     * distinct, so one switch can tell them all apart.
     */
    public static final int RESULT_LOAD_FILE_NOT_FOUND = 0;
    public static final int RESULT_BACKUP_FAILED = 1;
    public static final int RESULT_BACKUP_SUCCESS = 2;
    public static final int RESULT_LOAD_READ_FIALED = 4;
    public static final int RESULT_LOAD_SUCCESS = 5;
    public static final int RESULT_LOAD_BROKEN_FILE = 6;

    /**
     * Current backup support current user's
     * Settings, daily events and alarm settings
     */
    public static final String DAYS_OBJECT = "daysobject";
    public static final String DAY_OBJECT = "dayobject";
    public static final String SETTINGS_OBJECT = "settingobject";
    public static final String ALARM_OBJECT = "alarmobject";

    public BackUpHelper(Context context, DBHelper helper) {
        mContext = context;
        mHelper = helper;
    }

    /**
     * use the user information in DBHelper,
     * to build the JSON object of this user.
     */
    private JSONObject buildBackup() {
        // Settings and alarmSettings are dereferenced below without a null check, so mHelper must
        // return both.
        Settings settings = mHelper.getSettings();
        List<DayEvents> dayEvList = mHelper.getDayEventsByWhereClause(null, null);
        AlarmSettings alarmSettings = mHelper.getAlarmSettings();

        // Root holds the day array under DAYS_OBJECT and two flat objects under SETTINGS_OBJECT
        // and ALARM_OBJECT; the inner keys are the DbColumns column names, which parseJSON reads
        // back.
        JSONObject root = new JSONObject();
        JSONArray daysObject = new JSONArray();
        JSONObject settingsObject = new JSONObject();
        JSONObject alarmObject = new JSONObject();

        // A day object joins the array only after all nine fields are put. Any JSONException
        // abandons the whole backup with null, which backUp reports as RESULT_BACKUP_FAILED.
        for (DayEvents dayEvents : dayEvList) {
            JSONObject dayObject = new JSONObject();
            try {
                dayObject.put(COLUMN_SINGLE_DATE, dayEvents.getTime());
                dayObject.put(COLUMN_SINGLE_IS_START_PERIOD, dayEvents.getStartPeriod());
                dayObject.put(COLUMN_SINGLE_IS_END_PERIOD, dayEvents.getEndPeriod());
                dayObject.put(COLUMN_SINGLE_IS_INTIMATED, dayEvents.getIntimated());
                dayObject.put(COLUMN_SINGLE_IS_TAKEN_PILL, dayEvents.getTakePill());
                dayObject.put(COLUMN_SINGLE_IS_OVULATION, dayEvents.getOvulation());
                dayObject.put(COLUMN_SINGLE_BMT, dayEvents.getBmt());
                dayObject.put(COLUMN_SINGLE_MOOD, dayEvents.getMood());
                dayObject.put(COLUMN_SINGLE_NOTE, dayEvents.getNote());
                daysObject.put(dayObject);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        try {
            settingsObject.put(COLUMN_SETTINGS_NAME, settings.getUserName());
            settingsObject.put(COLUMN_SETTINGS_APROC_CYCLE_LENGTH, settings.getAprocCycleLength());
            settingsObject.put(COLUMN_SETTINGS_APROC_PERIOD_LENGTH, settings.getAprocPeriodLength());
            settingsObject.put(COLUMN_SETTINGS_AUTO_COUNT_CYCLE, settings.getAutoCycle());
            settingsObject.put(COLUMN_SETTINGS_AUTO_COUNT_PERIOD, settings.getAutoPeriod());
            settingsObject.put(COLUMN_SETTINGS_BMT, settings.getBmtType());
            settingsObject.put(COLUMN_SETTINGS_FIXED_CYCLE_LENGTH, settings.getCycleLength());
            settingsObject.put(COLUMN_SETTINGS_FIXED_PERIOD_LENGTH, settings.getPeriodLength());

            alarmObject.put(COLUMN_ALARM_SETTINGS_NAME, alarmSettings.getUserName());
            alarmObject.put(COLUMN_ALARM_SETTINGS_OVULATION_ALARM_ENABLED, alarmSettings.getOvulationEnabled());
            alarmObject.put(COLUMN_ALARM_SETTINGS_OVULATION_ALARM_FREQUENCY, alarmSettings.getOvulationFrequency());
            alarmObject.put(COLUMN_ALARM_SETTINGS_OVULATION_ALARM_REPEAT, alarmSettings.getOvulationRepeat());
            alarmObject.put(COLUMN_ALARM_SETTINGS_PERIOD_ALARM_ENABLED, alarmSettings.getPeriodEnabled());
            alarmObject.put(COLUMN_ALARM_SETTINGS_PERIOD_ALARM_FREQUENCY, alarmSettings.getPeriodFrequency());
            alarmObject.put(COLUMN_ALARM_SETTINGS_PERIOD_ALARM_REPEAT, alarmSettings.getPeriodRepeat());
            alarmObject.put(COLUMN_ALARM_SETTINGS_PILL_ALARM_ENABLED, alarmSettings.getPillEnabled());
            alarmObject.put(COLUMN_ALARM_SETTINGS_TIME, alarmSettings.getTime());

            root.put(DAYS_OBJECT, daysObject);
            root.put(SETTINGS_OBJECT, settingsObject);
            root.put(ALARM_OBJECT, alarmObject);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return root;
    }

    /**
     * Restores the user's data from a JSON backup string.
     */
    private boolean parseJSON(String backup) {
        // Every field is read with getInt or getString, which throw JSONException on a missing key
        // or an unconvertible value. All parsing finishes before saveDataToDB runs, so a broken
        // file returns false without writing anything to the database.
        try {
            List<DayEvents> dayEvList = new ArrayList<DayEvents>();
            JSONObject root = new JSONObject(backup);
            JSONArray daysObject = root.getJSONArray(DAYS_OBJECT);
            JSONObject settingsObject = root.getJSONObject(SETTINGS_OBJECT);
            JSONObject alarmObject = root.getJSONObject(ALARM_OBJECT);

            int length = daysObject.length();
            for (int i = 0; i < length; i++) {
                JSONObject dayObject = daysObject.getJSONObject(i);
                int date = dayObject.getInt(COLUMN_SINGLE_DATE);
                int isStart = dayObject.getInt(COLUMN_SINGLE_IS_START_PERIOD);
                int end = dayObject.getInt(COLUMN_SINGLE_IS_END_PERIOD);
                int intimate = dayObject.getInt(COLUMN_SINGLE_IS_INTIMATED);
                int takePill = dayObject.getInt(COLUMN_SINGLE_IS_TAKEN_PILL);
                int bmt = dayObject.getInt(COLUMN_SINGLE_BMT);
                int mood = dayObject.getInt(COLUMN_SINGLE_MOOD);
                String note = dayObject.getString(COLUMN_SINGLE_NOTE);
                DayEvents dayEvent = new DayEvents(date);
                dayEvent.setBmt(bmt);
                dayEvent.setEndPeriod(end);
                dayEvent.setIntimated(intimate);
                dayEvent.setMood(mood);
                dayEvent.setNote(note);
                dayEvent.setStartPeriod(isStart);
                dayEvent.setTakePill(takePill);
                dayEvent.setOvulation(dayObject.getInt(COLUMN_SINGLE_IS_OVULATION));
                dayEvList.add(dayEvent);
            }

            String userName = settingsObject.getString(COLUMN_SETTINGS_NAME);
            int aprC = settingsObject.getInt(COLUMN_SETTINGS_APROC_CYCLE_LENGTH);
            int aprP = settingsObject.getInt(COLUMN_SETTINGS_APROC_PERIOD_LENGTH);
            int autoC = settingsObject.getInt(COLUMN_SETTINGS_AUTO_COUNT_CYCLE);
            int autoP = settingsObject.getInt(COLUMN_SETTINGS_AUTO_COUNT_PERIOD);
            int bmt = settingsObject.getInt(COLUMN_SETTINGS_BMT);
            int fixC = settingsObject.getInt(COLUMN_SETTINGS_FIXED_CYCLE_LENGTH);
            int fixP = settingsObject.getInt(COLUMN_SETTINGS_FIXED_PERIOD_LENGTH);

            // Both settings objects take the user name stored in the backup rather than the
            // current DBHelper user.
            Settings settings = new Settings(userName);
            settings.setAprocCycleLength(aprC);
            settings.setAprocPeriodLength(aprP);
            settings.setAutoCycle(autoC);
            settings.setAutoPeriod(autoP);
            settings.setBmtType(bmt);
            settings.setCycleLength(fixC);
            settings.setPeriodLength(fixP);

            AlarmSettings alarmSettings = new AlarmSettings(alarmObject.getString(COLUMN_ALARM_SETTINGS_NAME));
            alarmSettings.setOvulationEnabled(alarmObject
                    .getInt(COLUMN_ALARM_SETTINGS_OVULATION_ALARM_ENABLED));
            alarmSettings.setOvulationFrequency(alarmObject
                    .getInt(COLUMN_ALARM_SETTINGS_OVULATION_ALARM_FREQUENCY));
            alarmSettings.setOvulationRepeat(alarmObject
                    .getInt(COLUMN_ALARM_SETTINGS_OVULATION_ALARM_REPEAT));
            alarmSettings.setPeriodEnabled(alarmObject.getInt(
                    COLUMN_ALARM_SETTINGS_PERIOD_ALARM_ENABLED));
            alarmSettings.setPeriodFrequency(alarmObject
                    .getInt(COLUMN_ALARM_SETTINGS_PERIOD_ALARM_FREQUENCY));
            alarmSettings.setPeriodRepeat(alarmObject
                    .getInt(COLUMN_ALARM_SETTINGS_PERIOD_ALARM_REPEAT));
            alarmSettings.setPillEnabled(alarmObject
                    .getInt(COLUMN_ALARM_SETTINGS_PILL_ALARM_ENABLED));
            alarmSettings.setTime(alarmObject
                    .getInt(COLUMN_ALARM_SETTINGS_TIME));

            // Only JSONException is caught here, so an exception thrown while writing to the
            // database propagates to reload's caller.
            saveDataToDB(dayEvList, settings, alarmSettings);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Writes settings, then alarm settings, then each day in list order, with one
     * updateEventsOfDay call per day; an empty day array still updates both settings.
     */
    private void saveDataToDB(List<DayEvents> dayEvList,
            Settings settings, AlarmSettings alarmSettings) {
        mHelper.updateSettings(settings);
        mHelper.updateAlarmSettings(alarmSettings);
        for (DayEvents dayEvents : dayEvList) {
            mHelper.updateEventsOfDay(dayEvents);
        }
    }

    /**
     * Returns RESULT_BACKUP_SUCCESS only after the whole JSON text is written and flushed. A null
     * backup, or any IOException from opening, writing or closing, gives RESULT_BACKUP_FAILED, so
     * the -1 start value is never returned.
     */
    public int backUp() {
        JSONObject root = buildBackup();
        int result = -1;
        if (root == null) {
            result = RESULT_BACKUP_FAILED;
        } else {
            String fileName = SD_CARD + mHelper.getUserName() + "_" + mContext.getString(R.string.app_name);
            try {
                FileWriter fw = new FileWriter(fileName);
                // The finally closes the writer even when write or flush throws, before the
                // IOException reaches the outer catch.
                try {
                    fw.write(root.toString());
                    fw.flush();
                } finally {
                    fw.close();
                }
                result = RESULT_BACKUP_SUCCESS;
            } catch (IOException e) {
                e.printStackTrace();
                result = RESULT_BACKUP_FAILED;
            }
        }
        return result;
    }

    /**
     * Reads the whole file as text, then parses and stores it, mapping each failing stage to a
     * code: missing file, read error, or content that parseJSON rejects.
     */
    public int reload() {
        String fileName = SD_CARD + mHelper.getUserName() + "_" + mContext.getString(R.string.app_name);

        StringBuilder builder = new StringBuilder();
        String result = null;
        try {
            FileReader fr = new FileReader(fileName);
            // Reads in 1024-char chunks until read returns -1, appending only the count actually
            // read each time.
            char[] buffer = new char[1024];
            int count;
            while ((count = fr.read(buffer, 0, buffer.length)) != -1) {
                builder.append(buffer, 0, count);
            }
            fr.close();
            // Text is cut at the first NUL character and anything after it is ignored; with no
            // NUL, the whole content is parsed.
            int index = builder.indexOf("\0");
            result = index >= 0 ? builder.substring(0, index) : builder.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return RESULT_LOAD_FILE_NOT_FOUND;
        } catch (IOException e) {
            e.printStackTrace();
            return RESULT_LOAD_READ_FIALED;
        }
        if (!parseJSON(result)) {
        //error occurs
            return RESULT_LOAD_BROKEN_FILE;
        } else {
            return RESULT_LOAD_SUCCESS; 
        }
    }
}
