/*
 * Hosts the chart screens as two tabs, with the BBT chart activity first and the statistics
 * activity second. Above them is a title made from the chart title string and the user name read
 * from the database helper, and below them a banner ad. Both tabs use empty tags and indicators,
 * so their look comes only from the selector drawables set on the tab widget's children.
 */
package com.ralbetor.mydays;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.ralbetor.mydays.Utils.DBHelper;

public class ActivityChartTabHost extends TabActivity{
	private TextView mTxtTitle;
	private DBHelper mHelper;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chart_static_tabhost);

        mHelper = DBHelper.getInstance(this);
        
        mTxtTitle = (TextView) findViewById(R.id.TextViewChartTabTitle);
        
        String title = this.getString(R.string.chart_title) + " - " + mHelper.getUserName();
        
        mTxtTitle.setText(title);
        
        TabHost tabHost = getTabHost();

        tabHost.addTab(tabHost.newTabSpec("")
                .setIndicator("")
                .setContent(new Intent(this, ActivityBBTChart.class)));
        
        tabHost.addTab(tabHost.newTabSpec("")
                .setIndicator("")
                .setContent(new Intent(this, ActivityStatic.class)));
       
        // Finds the tab widget by position: the TabHost's first child must be a LinearLayout whose
        // second child is the TabWidget, so a change to the chart_static_tabhost layout can break
        // these casts.
        LinearLayout f = (LinearLayout) tabHost.getChildAt(0);
        TabWidget tw = (TabWidget) f.getChildAt(1);
        
        // The widget holds one child per added tab, so both addTab calls must come first; index 0
        // is the BBT chart tab and index 1 the statistics tab.
        RelativeLayout rl1 = (RelativeLayout) tw.getChildAt(0);
        RelativeLayout rl2 = (RelativeLayout) tw.getChildAt(1);
  
        rl1.setBackgroundResource(R.drawable.selector_bbt_chart_tab);
        rl2.setBackgroundResource(R.drawable.selector_statistics_tab);
        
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
}
