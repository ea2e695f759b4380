/*
 * Shows a swipeable onboarding tour in a MyViewPager with a circle page indicator, and closes when
 * the skip image is tapped. Phones are held in portrait, set both on creation and on each resume.
 * The pager's background and the flag passed to TourAdapter depend on orientation and device type.
 */
package com.ObreVex.Pixels;

import Utils.MyViewPager;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.Ixrizo.R;
import com.ObreVex.Pixels.Adapters.TourAdapter;
import com.viewpagerindicator.CirclePageIndicator;

public class TourActivity extends Activity
{

    ImageView skiptour;
    CirclePageIndicator pageindicator;
   @Override
    public void onResume()
    {
        super.onResume();
        // Reapplied on every resume, not only in onCreate.
        if(!BaseActivity.getIsTablet()) this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.tour_page);
      if(!BaseActivity.getIsTablet()) this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      pageindicator =  (CirclePageIndicator)findViewById(R.id.tour_pager_indicator);
      skiptour = (ImageView) findViewById(R.id.tour_skip);

        MyViewPager mViewPager = (MyViewPager) findViewById(R.id.view_pager_tour);
        // Phones and portrait tablets take this branch with tour_bk_l and the true flag; only a
        // landscape tablet gets tour_bk and false.
        if(!(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && BaseActivity.getIsTablet()))
        {mViewPager.removeAllViews();
            mViewPager.setBackgroundResource(R.drawable.tour_bk_l);
            mViewPager.setAdapter(new TourAdapter(TourActivity.this, true));
        }
        else
        {mViewPager.removeAllViews();
            mViewPager.setBackgroundResource(R.drawable.tour_bk);
            mViewPager.setAdapter(new TourAdapter(this, false));
        }
        // Must follow setAdapter, because the indicator reads the pager's adapter when it is
        // attached.
        pageindicator.setViewPager(mViewPager);

     skiptour.setOnClickListener(new View.OnClickListener() {

         public void onClick(View view) {
             // Ends the tour by finishing this activity; no other screen is started here.
             TourActivity.this.finish();

         }
     });

    }
}
