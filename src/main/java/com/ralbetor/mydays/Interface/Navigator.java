/*
 * Contract for moving a view to a given time or to today, and reading back its selection.
 */
package com.ralbetor.mydays.Interface;

import android.text.format.Time;

public interface Navigator {
    public void goTo(Time goToTime, int viewType);
    public long getSelectedTime();
    public boolean getAllDay();
    public void goToToday();
}
