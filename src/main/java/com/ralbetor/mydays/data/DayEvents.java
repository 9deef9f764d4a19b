/*
 * Mutable record of what was logged on one day, keyed by an int day value fixed at construction.
 * ViewBBTChart queries these records by date and plots mBmt, treating -1 as no reading.
 */
package com.ralbetor.mydays.data;

/**
 * Day Events and relevant information
 */
public class DayEvents {
    /**
     * Has no setter; ViewBBTChart treats it as a Julian day minus one.
     */
    private int mTime;
    private int mStartPeriod = 0;
    private int mEndPeriod = 0;
    private int mTakePill = 0;
    private int mIntimated = 0;
    private int mOvulation = 0;
    /**
     * -1 marks a day without a temperature; ViewBBTChart filters such days out.
     */
    private int mBmt = -1;
    private String mNote = "";
    private int mMood = -1;

    public DayEvents(int time) {
        mTime = time;
    }

    /**
     * Clears the period, pill, intimated and temperature values but leaves the note, mood and
     * ovulation fields as they were.
     */
    public void setDefaultExcptNoteAndMood() {
        mStartPeriod = 0;
        mEndPeriod = 0;
        mTakePill = 0;
        mIntimated = 0;
        mBmt = -1;
    }

    public String getNote() {
        return mNote;
    }

    public void setNote(String note) {
        this.mNote = note;
    }

    public int getStartPeriod() {
        return mStartPeriod;
    }

    public void setStartPeriod(int startPeriod) {
        this.mStartPeriod = startPeriod;
    }

    public int getEndPeriod() {
        return mEndPeriod;
    }

    public void setEndPeriod(int endPeriod) {
        this.mEndPeriod = endPeriod;
    }

    public int getTakePill() {
        return mTakePill;
    }

    public void setTakePill(int takePill) {
        this.mTakePill = takePill;
    }

    public int getIntimated() {
        return mIntimated;
    }

    public void setIntimated(int intimated) {
        this.mIntimated = intimated;
    }

    public int getBmt() {
        return mBmt;
    }

    public void setBmt(int bmt) {
        this.mBmt = bmt;
    }

    public int getMood() {
        return mMood;
    }

    public void setMood(int mood) {
        this.mMood = mood;
    }

    public int getTime() {
        return mTime;
    }

    public int getOvulation() {
        return mOvulation;
    }

    public void setOvulation(int ovulation) {
        this.mOvulation = ovulation;
    }
}
