package com.ralbetor.mydays.Interface;

public interface DbColumns
{
    String TABLE_USERS = "users";
    String COLUMN_USERS_NAME = "userName";
    String COLUMN_USERS_PASSWORD = "password";
    String COLUMN_USERS_ID = "_id";

    String TABLE_USERS_LAST_LOGIN = "lastLogin";

    String TABLE_DEFAULT_USER = "DefaultUser";

    // Settings for each user
    String TABLE_SETTINGS = "settings";

    String COLUMN_SETTINGS_NAME = "userName";
    String COLUMN_SETTINGS_AUTO_COUNT_CYCLE = "autoCountCycle";
    String COLUMN_SETTINGS_FIXED_CYCLE_LENGTH = "cycleLength";
    String COLUMN_SETTINGS_AUTO_COUNT_PERIOD = "autoCountPeriod";
    String COLUMN_SETTINGS_FIXED_PERIOD_LENGTH = "periodLength";
    String COLUMN_SETTINGS_APROC_CYCLE_LENGTH = "aprocCycleLength";
    String COLUMN_SETTINGS_APROC_PERIOD_LENGTH = "aprocPeriodLength";
    String COLUMN_SETTINGS_BMT = "bmtType";
    
    // Alarm settings for particular user.
    String TABLE_ALARM_SETTINGS = "alarmSettings";
    // Refers to userName
    String COLUMN_ALARM_SETTINGS_NAME = "userName";
    
    String COLUMN_ALARM_SETTINGS_PERIOD_ALARM_ENABLED = "periodEnabled";
    String COLUMN_ALARM_SETTINGS_PERIOD_ALARM_REPEAT = "periodRepeat";
    String COLUMN_ALARM_SETTINGS_PERIOD_ALARM_FREQUENCY = "periodFrequency";
    
    String COLUMN_ALARM_SETTINGS_OVULATION_ALARM_ENABLED = "ovulationEnabled";
    String COLUMN_ALARM_SETTINGS_OVULATION_ALARM_REPEAT = "ovulationRepeat";
    String COLUMN_ALARM_SETTINGS_OVULATION_ALARM_FREQUENCY = "ovulationFrequency";
    
    String COLUMN_ALARM_SETTINGS_PILL_ALARM_ENABLED = "pillEnabled";
    
    String COLUMN_ALARM_SETTINGS_TIME = "time";
    
    // for each day record
    String COLUMN_SINGLE_DATE = "date";
    String COLUMN_SINGLE_IS_START_PERIOD = "isStart";   // flag of stating first day of the period
    String COLUMN_SINGLE_IS_END_PERIOD = "isEnd";   // flag of ending last day of the period
    String COLUMN_SINGLE_IS_INTIMATED = "intimate"; // if intimated in this day
    String COLUMN_SINGLE_IS_TAKEN_PILL = "takePill";    // if take pill on this day
    String COLUMN_SINGLE_BMT = "bmt";   // BMT of this day
    String COLUMN_SINGLE_MOOD = "mood"; // mood on this day
    String COLUMN_SINGLE_NOTE = "note"; // note of this day
    String COLUMN_SINGLE_IS_OVULATION = "ovulation";    
}
