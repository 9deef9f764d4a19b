/*
 * Shows a month calendar for one user, using the two ViewCalendar pages of a ViewSwitcher so that
 * each month change slides in the spare page. The user name comes from the launching intent's
 * "name" extra and is handed to the database helper before the period helper is obtained; with no
 * extras the activity finishes at once. Each day cell is decorated through onDrawingEvents, which
 * asks PeriodHelper about recorded and expected events by day key and overlays small bitmaps. The
 * note text under the calendar is rebuilt from the selected day's stored note, temperature and
 * mood whenever the selection, the month or the restart path changes it.
 */
package com.ralbetor.mydays;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.ralbetor.mydays.Interface.Navigator;
import com.ralbetor.mydays.Utils.DBHelper;
import com.ralbetor.mydays.Utils.DateUtil;
import com.ralbetor.mydays.Utils.PeriodHelper;
import com.ralbetor.mydays.Utils.TemperatureUtil;
import com.ralbetor.mydays.Views.ViewCalendar;
import com.ralbetor.mydays.data.DayEvents;
import com.ralbetor.mydays.data.Settings;

public class ActivityCalendar extends Activity implements ViewSwitcher.ViewFactory,
        Navigator, ViewCalendar.OnDrawEvents {

    /**
     * Request codes for startActivityForResult; onActivityResult only passes results to the
     * superclass, and the screen is refreshed in onRestart instead.
     */
    public final static int REQUEST_DAY_EVENTS = 0;
    public final static int REQUEST_DAY_NOTE = 1;
    public final static int REQUEST_SETTINGS = 2;
    //mood
    public final static int[] MOODS_STRINGS = { R.string.mood_angry,
            R.string.mood_calm, R.string.mood_depressed, R.string.mood_flirty,
            R.string.mood_happy, R.string.mood_sad };
    // Constants
    public static final int GO_TO_PRE_MONTH = 1;
    /**
     * Direction codes for goTo, which tests only for GO_TO_PRE_MONTH, so any other value, this one
     * included, moves forward one month. ActivityBBTChart passes the same codes to its chart.
     */
    public static final int GO_TO_NEXT_MONTH = -1;
    /**
     * Options menu item ids, consecutive from Menu.FIRST; onMenuItemSelected switches on them.
     */
    private static final int MENU_ADD = Menu.FIRST;
    private static final int MENU_BBT = Menu.FIRST + 1;
    private static final int MENU_SETTINGS = Menu.FIRST + 2;
    private static final int MENU_HELP = Menu.FIRST + 3;
    // Views
    private ViewSwitcher mSwitcher;
    private TextView mTxtTitle;
    private TextView mTxtUser;
    private TextView mTxtNote;
    private Button mBtnPre;
    private Button mBtnNext;
    private ImageView mImageView;
    private LinearLayout mNoteContainer;
    /**
     * True while tip_back is the tips image background; each click on the image swaps to the other
     * drawable and flips this flag.
     */
    private boolean mBlFirstTipImg;
    // For the view flipping animation
    private Animation mInAnimationPast;
    private Animation mOutAnimationPast;
    private Animation mInAnimationFuture;
    private Animation mOutAnimationFuture;
    /**
     * The month currently shown; goTo changes it in place, and makeView reads it to set the
     * selected date of each page.
     */
    private Time mTime;
    private PeriodHelper mPHelper;
    private DBHelper mDbHelper;
    /**
     * Day-cell markers, all decoded together in getBmp and recycled in onDestroy.
     */
    private Bitmap mBmpPeriod;
    private Bitmap mBmpEPeriod;
    private Bitmap mBmpOvulation;
    private Bitmap mBmpFertile;
    private Bitmap mBmpPill;
    private Bitmap mBmpEnd;
    private Bitmap mBmpIntimated;
    private Bitmap mBmpBBT;
    private String mUserName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar);

        init();
        // init finishes the activity when no user name was handed in.
        if (isFinishing()) {
            return;
        }
        update();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rtn = false;

        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            // Direction-pad keys go to the visible calendar page so it can move its selection; its
            // return value decides whether the key is consumed.
            ViewCalendar view = (ViewCalendar) mSwitcher.getCurrentView();
            rtn = view.onKeyDown(keyCode, event);
            break;
        // Back does not leave directly: it asks for confirmation and returns true, so the default
        // handling that would finish the activity does not run.
        case KeyEvent.KEYCODE_BACK:
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setMessage (R.string.alert_exit);
    		builder.setPositiveButton(R.string.alert_button_yes, onQuitBtnClickListener);
    		builder.setNegativeButton(R.string.alert_button_no, onQuitBtnClickListener);
    		builder.show();
    		rtn = true;	//consume the event
        	break;
        default:
            rtn = super.onKeyDown(keyCode, event);
            break;
        }

        return rtn;
    }

    private void init() {
        // Set up event listeners
        mSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcherCalender);

        mTxtUser = (TextView) findViewById(R.id.appName);
        mTxtTitle = (TextView) findViewById(R.id.textTitle);
        mTxtNote = (TextView) findViewById(R.id.txtNote);
        mBtnPre = (Button) findViewById(R.id.btnPre);
        mBtnNext = (Button) findViewById(R.id.btnNext);
        mImageView = (ImageView) findViewById(R.id.imgTips);

        mNoteContainer = (LinearLayout) findViewById(R.id.LinearLayoutNoteContainer);
        
        mBlFirstTipImg = true;

        mTime = new Time();
        // Starts at the current moment; normalize(true) fills the derived fields, such as the
        // weekday, while ignoring the DST flag.
        mTime.set(System.currentTimeMillis());
        mTime.normalize(true);

        // setFactory makes the ViewSwitcher call makeView for its pages right away, so mTime must
        // already be set at this point.
        mSwitcher.setFactory(this);

        mSwitcher.getCurrentView().requestFocus();

        mNoteContainer.setOnClickListener(onClickListener);
        mBtnPre.setOnClickListener(onClickListener);
        mBtnNext.setOnClickListener(onClickListener);
        mTxtNote.setOnClickListener(onClickListener);
        mImageView.setOnClickListener(onClickListener);
        
        // The helper is opened before the intent check, so onDestroy has an open helper to close
        // even when init ends early.
        mDbHelper = DBHelper.getInstance(this);
		mDbHelper.open();
		Bundle bundle = this.getIntent().getExtras();
		// Without extras there is no user to show; the return after finish skips everything below,
		// which leaves the bitmaps null.
		if(bundle==null){finish();return;}
		mUserName = bundle.getString("name");
		// The name is stored in the helper before PeriodHelper is obtained with it and before
		// refreshData reads the name back for the header.
		mDbHelper.SetUserName(mUserName);
        mPHelper = PeriodHelper.getInstance(this, mDbHelper);

        mInAnimationPast = AnimationUtils.loadAnimation(this,
                R.anim.slide_left_in);
        mOutAnimationPast = AnimationUtils.loadAnimation(this,
                R.anim.slide_left_out);
        mInAnimationFuture = AnimationUtils.loadAnimation(this,
                R.anim.slide_right_in);
        mOutAnimationFuture = AnimationUtils.loadAnimation(this,
                R.anim.slide_right_out);
    
        // Needs mPHelper and the switcher pages set up above: it recomputes the period data and
        // redraws the visible page.
        refreshData();
        getBmp();
        ads_admob();
    }
    
    private void ads_admob(){
        LinearLayout layout = (LinearLayout)findViewById(R.id.ad_container);  
        AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");  
        layout.addView(adView);
        AdRequest request = new AdRequest();  
        request.setTesting(false);  
        adView.loadAd(request);        
    }
    
    private void getBmp()
    {
    	Resources resources = this.getResources();
    	mBmpBBT = BitmapFactory.decodeResource(resources, R.drawable.small_bbt);
    	mBmpEnd = BitmapFactory.decodeResource(resources, R.drawable.small_end);
    	mBmpEPeriod = BitmapFactory.decodeResource(resources, R.drawable.small_ep);
    	mBmpFertile = BitmapFactory.decodeResource(resources, R.drawable.small_fertile);
    	mBmpIntimated = BitmapFactory.decodeResource(resources, R.drawable.small_inti);
    	mBmpOvulation = BitmapFactory.decodeResource(resources, R.drawable.small_eo);
    	mBmpPeriod = BitmapFactory.decodeResource(resources, R.drawable.small_p);
    	mBmpPill = BitmapFactory.decodeResource(resources, R.drawable.small_pill);
    }
    
    /**
     * The title comes from mTime and the note from the visible page's selected day; goTo calls
     * this after showNext, so the new page is the one read.
     */
    private void update() {
    	mTxtTitle.setText(DateUtil.getTimeString(mTime, this));
    	
    	//update note info
    	ViewCalendar view = (ViewCalendar) mSwitcher.getCurrentView();
    	
    	mTxtNote.setText(getNote(view.getSelectedTime()));
    }
    
    /**
     * Builds the note text: the stored note or a no-note string, a blank line, then a BBT line and
     * a mood phrase when each is set, with -1 marking a missing value. Example: note "Headache",
     * no temperature and mood 4 give "Headache", two line breaks, then the mood_I_feel string
     * followed by the mood_happy string.
     */
    private String getNote(int selectedTime)
    {
    	DayEvents dayEvents = mDbHelper.getDayEvents(selectedTime);
    	Settings settings = mDbHelper.getSettings();
    	String strNote, strBmt, strMood;
    	
    	if(dayEvents.getNote().equals(""))
    	{
    		strNote = this.getString(R.string.string_no_note);
    	}else
    	{
    		strNote = dayEvents.getNote();
    	}
    	
    	strBmt = new String();
    	if(dayEvents.getBmt() != -1)
    	{
    		int bbtnum = dayEvents.getBmt();
    		int type = settings.getBmtType();
    		// The stored number is converted for the temperature type chosen in the settings
    		// before it is formatted.
    		int t = TemperatureUtil.getBmtData(bbtnum, type);
    		String tString = TemperatureUtil.getBmtString(t, type);
    		strBmt = "BBT:" + tString + "\n";
    	}
    	
    	strMood = new String();
    	if(dayEvents.getMood() != -1)
    	{
    		// The stored mood is an index into MOODS_STRINGS, so the array's order fixes what each
    		// stored value means.
    		strMood = this.getString(R.string.mood_I_feel) + this.getString(MOODS_STRINGS[dayEvents.getMood()]);
    	}
    	
    	return strNote + "\n\n" + strBmt + strMood;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        Resources res = this.getResources();
        String add = res.getString(R.string.menu_text_add);
        String bmt = res.getString(R.string.menu_text_bbt);
        String settings = res.getString(R.string.menu_text_settings);
        String help = res.getString(R.string.menu_text_help);
        // The fourth argument of add is the display order, which runs from 0 to 3 across the four
        // items.
        menu.add(0, MENU_ADD, 0, add).setIcon(R.drawable.menu_add);
        menu.add(0, MENU_BBT, 1, bmt).setIcon(R.drawable.menu_bbt_chart);
        menu.add(0, MENU_SETTINGS, 2, settings).setIcon(R.drawable.menu_setting);
        menu.add(0, MENU_HELP, 3, help).setIcon(R.drawable.menu_help);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
        case MENU_SETTINGS:
            Intent intentSettings = new Intent(this, ActivitySettings.class);
            startActivityForResult(intentSettings, REQUEST_SETTINGS);
            break;
        
        case MENU_HELP:
        	Intent intentHelp = new Intent(this, ActivityHelp.class);
        	startActivity(intentHelp);
            break;
            
        case MENU_BBT:
        	Intent intentBBT = new Intent(this,ActivityChartTabHost.class);
        	startActivity(intentBBT);
        	break;
        // Add opens the day editor for the visible page's selected time with Flag 0; tapping the
        // note text opens the same editor with Flag 1.
        case MENU_ADD:
        	ViewCalendar v = (ViewCalendar) mSwitcher.getCurrentView();
            int time = v.getSelectedTime();
        	Intent intent = new Intent(this, ActivityDayTabHost.class);
        	intent.putExtra("time", time);
        	intent.putExtra("Flag",0);
        	startActivity(intent);
        	break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * Factory method the ViewSwitcher calls for each page; every page reports clicks, context
     * menus, selection changes and cell drawing back to this activity, and starts with mTime
     * selected.
     */
    public View makeView() {
        ViewCalendar view = new ViewCalendar(this);
        view.setOnSingleDayClickListener(onSingleDayClickListener);
        view.setOnSingleDayCreatContextMenuListener(onSingleDayCreatContextMenuListener);
        view.setOnSelectedDateChangedListener(onSelectedDateChangedListener);
        view.setOnDrawEventsListener(this);
        view.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setSelectedTime(mTime);
        return view;
    }

    @Override
    public boolean getAllDay() {
        return false;
    }

    @Override
    public long getSelectedTime() {
        return 0;
    }

    @Override
    public void goTo(Time date, int direction) {
		// The month is changed from its 1st, so a 29th to 31st never rolls over into the month
		// after the target; the day of the month is put back below, at most the target's last day.
		int monthDay = date.monthDay;
		date.monthDay = 1;
		if (direction == GO_TO_PRE_MONTH) {
			date.month -= 1;
			mSwitcher.setInAnimation(mInAnimationFuture);
			mSwitcher.setOutAnimation(mOutAnimationFuture);
		} else {
			date.month += 1;
			mSwitcher.setInAnimation(mInAnimationPast);
			mSwitcher.setOutAnimation(mOutAnimationPast);
		}

		// normalize(true) carries a month of -1 or 12 into the neighbouring year; for example,
		// January minus one becomes December of the year before.
		date.normalize(true);
		// Example: moving forward from 31 January, the date becomes 1 February, is normalized, and
		// then takes min(31, 28) = 28 in a non-leap year, giving 28 February.
		date.monthDay = Math.min(monthDay, date.getActualMaximum(Time.MONTH_DAY));
		date.normalize(true);
       	
		// The hidden page receives the old page's selection mode and the new date before showNext
		// brings it in, so the swap shows the finished month.
		ViewCalendar oldCalendarView = (ViewCalendar) mSwitcher.getCurrentView();
		ViewCalendar newCalendarView = (ViewCalendar) mSwitcher.getNextView();
		newCalendarView.setSelectionMode(oldCalendarView.getSelectionMode());
	    newCalendarView.setSelectedTime(date);

		mSwitcher.showNext();
		newCalendarView.requestFocus();
        // Callers in this class pass mTime itself, already changed in place; the assignment also
        // covers a caller that passes a different Time.
        mTime = date;
        update();
    }

    @Override
    public void goToToday() {

    }

    /**
     * Called by a calendar page for each day cell to overlay event markers; later drawings cover
     * earlier ones in the same spot. The top-left holds period start, then recorded or expected
     * period, then period end; the bottom-right holds fertile days, then ovulation start; the pill
     * sits bottom-left, intimacy in the centre and BBT top-right.
     */
    public void onDrawingEvents(Rect rect, Time date, Canvas canvas, Paint paint) {

        Paint tempPaint = new Paint();
        tempPaint.setAntiAlias(true);
        tempPaint.setStyle(Paint.Style.FILL);
        tempPaint.setColor(Color.BLACK);
        tempPaint.setTextAlign(Paint.Align.LEFT);
        tempPaint.setTextSize(10f);

        PeriodHelper helper = mPHelper;
        // PeriodHelper is queried by day key, the Julian day minus 1.
        int julianDay = Time.getJulianDay(date.toMillis(true), date.gmtoff) - 1;
        if (helper.isStartPeriod(julianDay)) {
            canvas.drawBitmap(mBmpPeriod, rect.left, rect.top, tempPaint);
        }

        if (helper.isTakenPill(julianDay)) {
            canvas.drawBitmap(mBmpPill, rect.left, rect.bottom - mBmpPill.getHeight(), tempPaint);
        }
        
        if (helper.isIntimated(julianDay)) {
        	// Centring example: a 20-pixel-wide bitmap in a cell whose centre x is 50 is drawn
        	// from x 40.
        	int x = mBmpIntimated.getWidth() / 2;
        	int y = mBmpIntimated.getHeight() / 2;
        	x = rect.centerX() - x;
        	y = rect.centerY() - y;
            canvas.drawBitmap(mBmpIntimated, x, y, tempPaint);
        }
        
        if (helper.isBBT(julianDay)) {
        	int x = mBmpBBT.getWidth();
            x = rect.right - x;
            canvas.drawBitmap(mBmpBBT, x, rect.top, tempPaint);
        }

        // A recorded period takes precedence over the expected markers
        if (helper.isInAPeriod(julianDay)) {
        	canvas.drawBitmap(mBmpPeriod, rect.left, rect.top, tempPaint);
        } else {
            if (helper.isCircleStartExpected(julianDay)) {
            	canvas.drawBitmap(mBmpEPeriod, rect.left, rect.top, tempPaint);
            }
            if (helper.isInOvulationExpected(julianDay)) {
                int w = this.mBmpFertile.getWidth();
                int h = this.mBmpFertile.getHeight();
                canvas.drawBitmap(mBmpFertile, rect.right - w, rect.bottom - h, tempPaint);
            }
            if (helper.isOvulationStartExpected(julianDay)) {
            	int w = this.mBmpOvulation.getWidth();
                int h = this.mBmpOvulation.getHeight();
                // Drawn after the fertile marker in the same corner, so on an ovulation-start day
                // this marker is on top.
                canvas.drawBitmap(mBmpOvulation, rect.right - w, rect.bottom - h, tempPaint);
            }
            if (helper.isInPeriodExpected(julianDay)) {
            	canvas.drawBitmap(mBmpEPeriod, rect.left, rect.top, tempPaint);
            }
        }

        // Drawn last, so the end marker covers any period marker at the top-left.
        if (helper.isEndPeriod(julianDay)) {
            canvas.drawBitmap(mBmpEnd, rect.left, rect.top, tempPaint);
        }
    }
    /**
     * A change of selected day only refreshes the note, using the time value the page passes in.
     */
    private final ViewCalendar.OnSelectedDateChangedListener onSelectedDateChangedListener = new ViewCalendar.OnSelectedDateChangedListener() {
        @Override
        public void OnSelectedDateChanged(int newSelectedTime) {
        	mTxtNote.setText(getNote(newSelectedTime));
        }
    };
    /**
     * Shared click handler: the month buttons move mTime, the note text opens the day editor with
     * Flag 1, and the tips image switches between its two backgrounds.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	switch(v.getId())
        	{
        	case R.id.btnPre:
        		goTo(mTime, GO_TO_PRE_MONTH);
        		break;
        	case R.id.btnNext:
        		goTo(mTime, GO_TO_NEXT_MONTH);
        		break;
        	case R.id.txtNote:
        		ViewCalendar view = (ViewCalendar) mSwitcher.getCurrentView();
                int time = view.getSelectedTime();
                //run tab host
    			Intent intentNotes = new Intent(ActivityCalendar.this, ActivityDayTabHost.class);
    			intentNotes.putExtra("time",time);
    			intentNotes.putExtra("Flag", 1);
    			startActivity(intentNotes);
        		break;
        	case R.id.imgTips:
        		if(mBlFirstTipImg)
        		{
        			mImageView.setBackgroundResource(R.drawable.tip_back_2);
        			mBlFirstTipImg = false;
        		}else
        		{
        			mImageView.setBackgroundResource(R.drawable.tip_back);
        			mBlFirstTipImg = true;
        		}
        	}
        }

    };
    private final ViewCalendar.OnSingleDayClickListener onSingleDayClickListener = new ViewCalendar.OnSingleDayClickListener() {

        @Override
        public void onClick(Time time) {

        }
    };

    private final ViewCalendar.onSingleDayCreatContextMenuListener onSingleDayCreatContextMenuListener = new ViewCalendar.onSingleDayCreatContextMenuListener() {

        @Override
        public void onSingleDayCreatContextMenu(ContextMenu menu, View v,
                ContextMenu.ContextMenuInfo menuInfo, Time time) {

            Intent intent = new Intent(ActivityCalendar.this, ActivityDayTabHost.class);
            // The day editor receives the day key, the Julian day minus 1, in the "time" extra.
            int timeJulianday = Time.getJulianDay(time.toMillis(true),time.gmtoff) - 1;
            intent.putExtra("time", timeJulianday);
            intent.putExtra("Flag",0);
            intent.setFlags(0);
            // Started for a result with REQUEST_DAY_EVENTS, but onActivityResult does not read
            // what comes back.
            startActivityForResult(intent, REQUEST_DAY_EVENTS);
        }

        @Override
        public void onMenuItemSelected() {

        }

    };
    
    //alert dialog
    private final DialogInterface.OnClickListener onQuitBtnClickListener = new DialogInterface.OnClickListener()
    {
    	@Override
    	public void onClick(DialogInterface dialog, int which) {
    		switch(which)
    		{
    		// BUTTON1 is the positive "yes" button and BUTTON2 the negative "no" button set up in
    		// onKeyDown.
    		case DialogInterface.BUTTON1:
    			ActivityCalendar.this.finish();
    			break;
    		case DialogInterface.BUTTON2:
    			dialog.dismiss();
    			break;
    		}	
    	}
    	
    };
    
    /**
     * Reloads the user name into the header, recomputes the period data and has the visible page
     * redraw, so its markers match the stored data.
     */
    private void refreshData() {
    	mUserName = this.mDbHelper.getUserName();
        mTxtUser.setText(getString(R.string.app_name) + " - " + mUserName);
        mPHelper.update();
        ViewCalendar calendar = (ViewCalendar) mSwitcher.getCurrentView();
        calendar.validateView();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Coming back from another activity reloads whatever may have changed there, then
        // refreshes the title and the note.
        refreshData();
        update();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// The bitmaps are not loaded when init finished early.
    	if (mBmpBBT != null) {
    		mBmpBBT.recycle();
    		mBmpEnd.recycle();
    		mBmpEPeriod.recycle();
    		mBmpFertile.recycle();
    		mBmpIntimated.recycle();
    		mBmpOvulation.recycle();
    		mBmpPeriod.recycle();
    		mBmpPill.recycle();
    	}
    	//close database
		mDbHelper.close();
    	Log.e("main", "db closed");
    }

}
