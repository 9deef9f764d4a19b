/*
 * Custom ViewGroup that lays its children out as equal-width tabs in one row and tracks which one
 * is selected. onFinishInflate tags each child with its position and gives all of them one shared
 * click listener. A click, or a call to setSelectedIndex, clears the selected state of the
 * previous child, sets it on the new one, then reports both indexes to the registered
 * OnTabChangeListener. onMeasure sizes the row from the first child, and onLayout splits the inner
 * width evenly.
 */
package com.ralbetor.mydays.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Custom View: Tab Controller
 */
public class TabController extends ViewGroup {
    /**
     * -1 means no tab is selected yet; getChildAt returns null for it, so the first selection has
     * no old child to clear.
     */
    private int mSelectedIndex = -1;
    private OnTabChangeListener mTabChangeListener;

    public interface OnTabChangeListener {
        void onSelectedTabIndexChanged(int newTabIndex, int oldTabIndex);
    }

    public TabController(Context context) {
        super(context);
    }

    public TabController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTabChangeListener(OnTabChangeListener tabChangeListener) {
        mTabChangeListener = tabChangeListener;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * Notifies the listener even when the index is unchanged; an out-of-range index selects no
     * child, because getChildAt returns null.
     */
    public void setSelectedIndex(int selectedIndex) {
        int oldIndex = mSelectedIndex;
        mSelectedIndex = selectedIndex;

        View oldView = getChildAt(oldIndex);
        if(oldView!=null){
            oldView.setSelected(false);
        }
        View newView = getChildAt(selectedIndex);
        if(newView!=null){
            newView.setSelected(true);
        }

        if (mTabChangeListener != null) {
            mTabChangeListener.onSelectedTabIndexChanged(selectedIndex, oldIndex);
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Compute cell size
        int rowCnt = getChildCount();
        int cellHeight = getHeight()-getPaddingTop()-getPaddingBottom();
        // Integer division: 100 px of inner width and 3 tabs give 33 px cells, so the last pixel
        // on the right stays unused.
        int cellWidth = (getWidth()-getPaddingLeft()-getPaddingRight())/rowCnt;

        int x=getPaddingLeft();
        for(int col=0; col<rowCnt; col++){
            View child = getChildAt(col);
            child.layout(x, getPaddingTop(), x+cellWidth, getPaddingTop()+cellHeight);
            x+=cellWidth;
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are laid out side by side in a single row
        int width = getPaddingLeft() + getPaddingRight();
        int height = getPaddingTop() + getPaddingBottom();

        View child = getChildAt(0);
        // A spec of 0 is UNSPECIFIED, so each child reports its natural size.
        child.measure(0, 0);
        int childWidth = child.getMeasuredWidth();
        int childHeight = child.getMeasuredHeight();

        for(int i=1; i<getChildCount(); i++){
            View child_tmp = getChildAt(i);
            child_tmp.measure(0, 0);
        }

        // Only the first child's size counts: three tabs whose first measures 40x20 with no
        // padding ask for 120x20 before resolveSize fits that to the parent's spec.
        width += getChildCount() * childWidth;
        height += childHeight;

        // Resolve final size of the custom view
        width = resolveSize(width, widthMeasureSpec);
        height = resolveSize(height, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Tag each child with its index and register click listeners
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // The index is boxed into an Integer tag; tabClicked casts it back, so clickable
            // children must keep this tag.
            child.setTag(i);
            child.setOnClickListener(tabClicked);
        }
    }

    /**
     * Set while the view is constructed, which is before onFinishInflate runs, so it is ready when
     * it is attached to the children.
     */
    private View.OnClickListener tabClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            int oldIndex = mSelectedIndex;
            View oldView = getChildAt(oldIndex);
            if(oldView!=null){
                oldView.setSelected(false);
            }
            View newView = getChildAt(index);
            if(newView!=null){
                newView.setSelected(true);
            }
            mSelectedIndex = index;
            if (mTabChangeListener != null) {
                mTabChangeListener.onSelectedTabIndexChanged(index, oldIndex);
            }
        }
    };

    public View getTabItemAtIndex(int index){
        return getChildAt(index);
    }
}
