/*
 * Shows a BBT chart built by ViewBBTChart, with previous and next buttons that move it one month
 * at a time using ActivityCalendar's direction codes, and a title that names the chart's month.
 * After each move the chart view in the container is rebuilt first, and then the title is read
 * from the builder's time.
 */
package com.ralbetor.mydays;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbetor.mydays.Utils.DateUtil;
import com.ralbetor.mydays.Views.ViewBBTChart;

public class ActivityBBTChart extends Activity implements View.OnClickListener{

	private LinearLayout mChartContainer;
	private Button mBtnPre;
	private Button mBtnNext;
	private TextView mTxtTitle;
	
	private ViewBBTChart mChartBuilder;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbt_chart);
		init();
	}

	private void init()
	{
		mChartContainer = (LinearLayout) findViewById(R.id.bbtChartContainer);
		mBtnPre = (Button) findViewById(R.id.ButtonPreChart);
		mBtnNext = (Button) findViewById(R.id.ButtonNextChart);
		mTxtTitle = (TextView) findViewById(R.id.TextViewChartMonth);

		mChartBuilder = new ViewBBTChart(this);
		
		mBtnPre.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);

		makeView();
		update();
	}
	
	private void update() {
		
		Time t = mChartBuilder.getTime();
		String string = DateUtil.getTimeString(t, this);
		
		mTxtTitle.setText(string);
	}

	public void makeView()
	{
		// The old chart is removed first, so the container holds exactly one chart after each
		// move.
		mChartContainer.removeAllViews();
		View chart = mChartBuilder.getChartView();
		mChartContainer.addView(chart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.ButtonPreChart:
			mChartBuilder.goTo(ActivityCalendar.GO_TO_PRE_MONTH);
			break;
		case R.id.ButtonNextChart:
			mChartBuilder.goTo(ActivityCalendar.GO_TO_NEXT_MONTH);
			break;
		}
		// This runs after every click, so the chart is rebuilt and the title is updated from the
		// builder's new time.
		makeView();
		update();
	}
}
