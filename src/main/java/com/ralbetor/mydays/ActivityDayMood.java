/*
 * Picks one mood for the day out of six images and keeps the choice in mSelected, which starts
 * from the shared DayEvents and is written back to it in onPause; the host activity saves it.
 * mSelected is an index into mImgSet, and -1 means no mood.
 */
package com.ralbetor.mydays;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ralbetor.mydays.Utils.DBHelper;
import com.ralbetor.mydays.data.DayEvents;

public class ActivityDayMood extends Activity implements View.OnClickListener {
	private DBHelper mHelper;
	private DayEvents mDayEvents;
	
	private Button mBtnClear;
	
	private ImageView[] mImgSet;
	private int mSelected;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daymoods);
		init();
	}

	private void init(){
		mHelper = DBHelper.getInstance(this);
		mDayEvents = ActivityDayTabHost.getDayEvent();
		
		// Array order fixes the stored mood values: each image's index is the number onClick
		// assigns for it and the number update compares against.
		mImgSet = new ImageView[6];
		mImgSet[0] = (ImageView) findViewById(R.id.ImageViewAngry);
		mImgSet[1] = (ImageView) findViewById(R.id.ImageViewCalm);
		mImgSet[2] = (ImageView) findViewById(R.id.ImageViewDepressed);
		mImgSet[3] = (ImageView) findViewById(R.id.ImageViewFlirty);
		mImgSet[4] = (ImageView) findViewById(R.id.ImageViewHappy);
		mImgSet[5] = (ImageView) findViewById(R.id.ImageViewSad);

		mSelected = mDayEvents.getMood();
		
		for(ImageView imageView : mImgSet){
			imageView.setOnClickListener(this);
		}
		
		mBtnClear = (Button) findViewById(R.id.ButtonMoodClear);
		mBtnClear.setOnClickListener(this);
		
		update();
	}
	
	@Override
	protected void onPause() {
		mDayEvents.setMood(mSelected);
		super.onPause();
	}
	
	private void update() {
		// The image at mSelected gets mood_down and all others get mood; -1, or any value outside
		// 0 to 5, leaves every image unselected.
		for(int i=0; i<mImgSet.length; i++){
			if(mSelected == i){
				mImgSet[i].setBackgroundResource(R.drawable.mood_down);
			}else{
				mImgSet[i].setBackgroundResource(R.drawable.mood);
			}
		}
	}
	
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.ImageViewAngry:
			mSelected = 0;
			break;
		case R.id.ImageViewFlirty:
			mSelected = 3;
			break;
		case R.id.ImageViewCalm:
			mSelected = 1;
			break;
		case R.id.ImageViewHappy:
			mSelected = 4;
			break;
		case R.id.ImageViewDepressed:
			mSelected = 2;
			break;
		case R.id.ImageViewSad:
			mSelected = 5;
			break;
		case R.id.ButtonMoodClear:
			// 无心情
			mSelected = -1;
			break;
		
		}
		update();
	}
}
