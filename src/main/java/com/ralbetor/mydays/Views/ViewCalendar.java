package com.ralbetor.mydays.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.format.Time;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.ralbetor.mydays.R;

/**
 * Custom View: one month as six weeks of seven days, Sunday first like the calendar layout's
 * day0..day6 header. Day keys handed to the listeners are Julian days minus 1, as the day editor,
 * the statistics and the BBT chart read them.
 */
public class ViewCalendar extends View {
    private static final int WEEKS = 6;
    private static final int DAYS = 7;
    /**
     * The selected day is only framed until the user picks a day; then it is also filled.
     */
    private static final int SELECTION_HIDDEN = 0;
    private static final int SELECTION_SELECTED = 1;

    private final Time mSelected = new Time();
    private int mSelectionMode = SELECTION_HIDDEN;
    private final Paint mPaint = new Paint();
    private final Rect mRect = new Rect();
    private final GestureDetector mGestureDetector;

    private OnDrawEvents mOnDrawEvents;
    private OnSingleDayClickListener mOnSingleDayClickListener;
    private onSingleDayCreatContextMenuListener mContextMenuListener;
    private OnSelectedDateChangedListener mOnSelectedDateChangedListener;

    public interface OnDrawEvents {
        void onDrawingEvents(Rect rect, Time date, Canvas canvas, Paint paint);
    }

    public interface OnSingleDayClickListener {
        void onClick(Time time);
    }

    public interface onSingleDayCreatContextMenuListener {
        void onSingleDayCreatContextMenu(ContextMenu menu, View v,
                ContextMenu.ContextMenuInfo menuInfo, Time time);

        void onMenuItemSelected();
    }

    public interface OnSelectedDateChangedListener {
        void OnSelectedDateChanged(int newSelectedTime);
    }

    public ViewCalendar(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        mPaint.setAntiAlias(true);
        mSelected.set(System.currentTimeMillis());
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Time day = getDayAt(e.getX(), e.getY());
                if (day != null) {
                    select(day);
                    if (mOnSingleDayClickListener != null) {
                        mOnSingleDayClickListener.onClick(new Time(mSelected));
                    }
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Time day = getDayAt(e.getX(), e.getY());
                if (day != null) {
                    select(day);
                    performLongClick();
                }
            }
        });
    }

    public void setOnDrawEventsListener(OnDrawEvents listener) {
        mOnDrawEvents = listener;
    }

    public void setOnSingleDayClickListener(OnSingleDayClickListener listener) {
        mOnSingleDayClickListener = listener;
    }

    public void setOnSingleDayCreatContextMenuListener(onSingleDayCreatContextMenuListener listener) {
        mContextMenuListener = listener;
    }

    public void setOnSelectedDateChangedListener(OnSelectedDateChangedListener listener) {
        mOnSelectedDateChangedListener = listener;
    }

    /**
     * Shows the month of time with that day selected. No listener is called.
     */
    public void setSelectedTime(Time time) {
        mSelected.set(time);
        mSelected.normalize(true);
        invalidate();
    }

    /**
     * The selected day's key: its Julian day minus 1.
     */
    public int getSelectedTime() {
        return Time.getJulianDay(mSelected.toMillis(true), mSelected.gmtoff) - 1;
    }

    public int getSelectionMode() {
        return mSelectionMode;
    }

    public void setSelectionMode(int selectionMode) {
        mSelectionMode = selectionMode;
    }

    public void validateView() {
        invalidate();
    }

    private void select(Time day) {
        mSelected.set(day);
        mSelectionMode = SELECTION_SELECTED;
        invalidate();
        if (mOnSelectedDateChangedListener != null) {
            mOnSelectedDateChangedListener.OnSelectedDateChanged(getSelectedTime());
        }
    }

    /**
     * The day of cell (row, col) of the shown month's grid, normalized to midnight.
     */
    private Time getDayOfCell(int row, int col) {
        Time first = new Time(mSelected);
        first.monthDay = 1;
        first.hour = 0;
        first.minute = 0;
        first.second = 0;
        first.normalize(true);
        first.monthDay = 1 - first.weekDay + row * DAYS + col;
        first.normalize(true);
        return first;
    }

    /**
     * The day under (x, y), or null when it lies outside the grid or the shown month. Cells are
     * as wide and high as onDraw draws them.
     */
    private Time getDayAt(float x, float y) {
        int col = (int) (x / Math.max(getWidth() / DAYS, 1));
        int row = (int) (y / Math.max(getHeight() / WEEKS, 1));
        if (col < 0 || col >= DAYS || row < 0 || row >= WEEKS) {
            return null;
        }
        Time day = getDayOfCell(row, col);
        return day.month == mSelected.month ? day : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = width * WEEKS / DAYS;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int cellWidth = getWidth() / DAYS;
        int cellHeight = getHeight() / WEEKS;
        Time today = new Time();
        today.set(System.currentTimeMillis());
        Paint paint = mPaint;
        paint.setTextSize(Math.min(cellWidth, cellHeight) / 3f);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int row = 0; row < WEEKS; row++) {
            for (int col = 0; col < DAYS; col++) {
                Time day = getDayOfCell(row, col);
                mRect.set(col * cellWidth, row * cellHeight, (col + 1) * cellWidth, (row + 1) * cellHeight);
                boolean thisMonth = day.month == mSelected.month;
                boolean isToday = day.year == today.year && day.yearDay == today.yearDay;
                boolean isSelected = thisMonth && day.monthDay == mSelected.monthDay;

                paint.setStyle(Paint.Style.FILL);
                if (!thisMonth) {
                    paint.setColor(getResources().getColor(R.color.month_other_month));
                    canvas.drawRect(mRect, paint);
                } else if (isSelected && mSelectionMode != SELECTION_HIDDEN) {
                    paint.setColor(getResources().getColor(R.color.month_week_banner));
                    canvas.drawRect(mRect, paint);
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(isSelected ? 3 : 1);
                paint.setColor(getResources().getColor(isSelected
                        ? R.color.month_today_number : R.color.month_other_month_banner));
                canvas.drawRect(mRect, paint);

                paint.setStyle(Paint.Style.FILL);
                paint.setFakeBoldText(isToday);
                int color = R.color.month_day_number;
                if (!thisMonth) {
                    color = R.color.month_other_month_day_number;
                } else if (isToday) {
                    color = R.color.month_today_number;
                }
                paint.setColor(getResources().getColor(color));
                // The number sits at the top between the two corner markers, above the centred one.
                canvas.drawText(String.valueOf(day.monthDay), mRect.centerX(),
                        mRect.top + paint.getTextSize(), paint);
                paint.setFakeBoldText(false);

                if (mOnDrawEvents != null) {
                    mOnDrawEvents.onDrawingEvents(new Rect(mRect), day, canvas, paint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int delta;
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
            delta = -1;
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            delta = 1;
            break;
        case KeyEvent.KEYCODE_DPAD_UP:
            delta = -DAYS;
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            delta = DAYS;
            break;
        case KeyEvent.KEYCODE_DPAD_CENTER:
            mSelectionMode = SELECTION_SELECTED;
            invalidate();
            performLongClick();
            return true;
        default:
            return super.onKeyDown(keyCode, event);
        }
        // The selection stays within the shown month.
        Time day = new Time(mSelected);
        day.monthDay += delta;
        day.normalize(true);
        if (day.month == mSelected.month) {
            select(day);
        }
        return true;
    }

    /**
     * A long press or the centre key opens the context menu for the selected day.
     */
    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);
        if (mContextMenuListener != null) {
            mContextMenuListener.onSingleDayCreatContextMenu(menu, this, null, new Time(mSelected));
        }
    }
}
