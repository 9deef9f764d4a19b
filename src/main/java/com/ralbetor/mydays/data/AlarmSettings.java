/*
 * Per-user alarm preferences kept as ints that start at 0: a time, enabled flags for the pill,
 * period and ovulation alarms, and frequency and repeat values for the last two. It has only
 * getters and setters with no range checks, so any int is stored as given.
 */
package com.ralbetor.mydays.data;

public class AlarmSettings {
    /**
     * Set only by the constructor, with no setter, so each settings object stays bound to one user
     * name.
     */
    private String mUserName;
    private int mTime = 0;
    /**
     * Enabled flags are ints rather than booleans; a new object holds 0 in each.
     */
    private int mPillEnabled = 0;
    private int mPeriodEnabled = 0;
    private int mOvulationEnabled = 0;
    private int mPeriodFrequency = 0;
    private int mOvulationFrequency = 0;
    private int mPeriodRepeat = 0;
    private int mOvulationRepeat = 0;
    
    public AlarmSettings(String userName){
        mUserName = userName;
    }
    
    public int getPeriodRepeat() {
        return mPeriodRepeat;
    }

    public void setPeriodRepeat(int repeat) {
        this.mPeriodRepeat = repeat;
    }

    public int getOvulationRepeat() {
        return mOvulationRepeat;
    }

    public void setOvulationRepeat(int repeat) {
        this.mOvulationRepeat = repeat;
    }

    public int getTime() {
        return mTime;
    }

    public void setTime(int time) {
        this.mTime = time;
    }

    public int getPillEnabled() {
        return mPillEnabled;
    }

    public void setPillEnabled(int pillEnabled) {
        this.mPillEnabled = pillEnabled;
    }

    public int getPeriodEnabled() {
        return mPeriodEnabled;
    }

    public void setPeriodEnabled(int periodEnabled) {
        this.mPeriodEnabled = periodEnabled;
    }

    public int getOvulationEnabled() {
        return mOvulationEnabled;
    }

    public void setOvulationEnabled(int ovulationEnabled) {
        this.mOvulationEnabled = ovulationEnabled;
    }

    public int getPeriodFrequency() {
        return mPeriodFrequency;
    }

    public void setPeriodFrequency(int periodFrequency) {
        this.mPeriodFrequency = periodFrequency;
    }

    public int getOvulationFrequency() {
        return mOvulationFrequency;
    }

    public void setOvulationFrequency(int ovulationFrequency) {
        this.mOvulationFrequency = ovulationFrequency;
    }
    
    public String getUserName(){
        return mUserName;
    }
}
