/*
 * Supplies the three pages of a swipeable tour, each a full-size ImageView whose picture comes
 * from one of two drawable arrays, chosen by the isPortrait flag given to the constructor.
 */
package com.ObreVex.Pixels.Adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.Ixrizo.R;

public class TourAdapter extends PagerAdapter {
	
	Context context;
	boolean isPortrait;
	/**
	 * Both arrays hold three drawables, matching the fixed count, so positions 0 to 2 index them
	 * safely.
	 */
	private int[] GalImagesP = new int[] { R.drawable.pixels_tour_l_1, R.drawable.faa_tour_l_2, R.drawable.faa_tour_l_3 }; 
	private int[] GalImagesL = new int[] { R.drawable.pixels_tour_h_1, R.drawable.faa_tour_h_2, R.drawable.faa_tour_h_3};

	// constructor
	public TourAdapter(Context context,boolean isPortrait){
		this.context = context;
		this.isPortrait = isPortrait;
	}

	@Override
	public int getCount() {
		// Fixed at 3 to match the length of the two drawable arrays.
		return 3;
	}
 
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are the ImageViews themselves, so a page matches by identity.
		return view == ((ImageView) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setAdjustViewBounds(true);
        // FILL_PARENT is the older name of MATCH_PARENT; FIT_CENTER together with adjusted bounds
        // scales the whole picture to fit without cropping.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        container.destroyDrawingCache();
        if(isPortrait){
        	imageView.setImageResource(GalImagesP[position]);
        }else
        {
        	imageView.setImageResource(GalImagesL[position]);
        }
        ((ViewPager) container).addView(imageView, 0);
        // The view is added to the pager and also returned as the page key used by
        // isViewFromObject and destroyItem.
        return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((ImageView) object);
	}
}
