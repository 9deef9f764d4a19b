/*
 * Per-user cycle and temperature settings with defaults of a 28-day cycle, a 5-day period and unit
 * type 0, which is the value ViewBBTChart treats as Celsius (TYPE_C). The fixed and Aproc lengths
 * are kept in separate fields.
 */
package com.ralbetor.mydays.data;

public class Settings {
    private String mUserName;
    private int mFixCycleLength = 28;
    private int mFixPeriodLength = 5;
    /**
     * Read by ViewBBTChart.init and compared with TYPE_C; any value other than 0 is drawn on the
     * Fahrenheit scale there.
     */
    private int mBmtType = 0;
    private int mAutoCycle = 0;
    private int mAutoPeriod = 0;
    private int mAprocCycleLength = 0;
    private int mAprocPeriodLength = 0;
    
    public Settings(String userName){
        mUserName = userName;
    }

    public int getAprocCycleLength() {
        return mAprocCycleLength;
    }

    public void setAprocCycleLength(int cycleLength) {
        this.mAprocCycleLength = cycleLength;
    }

    public int getAprocPeriodLength() {
        return mAprocPeriodLength;
    }

    public void setAprocPeriodLength(int periodLength) {
        this.mAprocPeriodLength = periodLength;
    }

    public int getAutoCycle() {
        return mAutoCycle;
    }

    public void setAutoCycle(int autoCycle) {
        this.mAutoCycle = autoCycle;
    }

    public int getAutoPeriod() {
        return mAutoPeriod;
    }

    public void setAutoPeriod(int autoPeriod) {
        this.mAutoPeriod = autoPeriod;
    }

    /**
     * Returns the fixed length field, not mAprocCycleLength.
     */
    public int getCycleLength() {
        return mFixCycleLength;
    }

    public void setCycleLength(int cycleLength) {
        this.mFixCycleLength = cycleLength;
    }

    public int getPeriodLength() {
        return mFixPeriodLength;
    }

    public void setPeriodLength(int periodLength) {
        this.mFixPeriodLength = periodLength;
    }

    public int getBmtType() {
        return mBmtType;
    }

    public void setBmtType(int bmtType) {
        this.mBmtType = bmtType;
    }
    
    public String getUserName(){
        return mUserName;
    }
}
