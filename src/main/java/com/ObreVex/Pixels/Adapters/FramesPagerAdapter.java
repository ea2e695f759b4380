package com.ObreVex.Pixels.Adapters;

import Utils.HelperFunctions;
import Utils.RoundedImageView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.Ixrizo.R;
import com.ObreVex.Pixels.BaseActivity;
import com.ObreVex.Pixels.model.aCustomImage;
import com.ObreVex.Pixels.model.aProduct;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Adapter for the ViewPager that shows the different options for the Product's frames
 * 
 */
public class FramesPagerAdapter extends PagerAdapter{

	private aProduct mProduct;
	
	private Context mContext;
	private Display mDisplay;
	private LayoutInflater mLayoutInflater;
	private aCustomImage mCustomImage;
	private ImageLoader mImageLoader;
	private ImageView mClickedView;
	private OnClickListener mOnClickListener;
	
	// Constructor
	public FramesPagerAdapter(aProduct product, Context context, Display display, LayoutInflater layoutInflater, aCustomImage image, ImageLoader imageLoader, ImageView clickedView, OnClickListener onClickListener){
		mProduct = product;
		mContext = context;
		mDisplay = display;
		mLayoutInflater = layoutInflater;
		mCustomImage = image;
		mImageLoader = imageLoader;
		mClickedView = clickedView;
		mOnClickListener = onClickListener;
	}
	
	/**
	 * The page count is the number of frames divided by how many items fit on one page. With no
	 * context, no product or no frame list there are no pages.
	 */
	@Override
	public int getCount() {
		if( mContext != null && mProduct != null && mProduct.getFrames() != null){
			// Round up to the next integer to avoid partial pages
			return (int) Math.ceil(mProduct.getFrames().size() / HelperFunctions.getNumberOfItemsThatFit(mContext, mDisplay)); 
		}else{
			return 0;
		}
	}
	
	/**
	 * Removes the page that instantiateItem returned, since the pager passes that same view back
	 * as the key object.
	 */
	@Override
	public void destroyItem (View container, int position, Object object){
		View view = (View) object;
		((ViewPager) container).removeView(view);
	}
	

	/**
	 * Builds one page of getNumberOfItemsThatFit square slots. Slot i on page p shows frame p *
	 * perPage + i, so with 4 per page, page 2 covers frames 8 to 11.
	 */
	@Override
	public Object instantiateItem (View container, int position){
		LayoutInflater inflater = (LayoutInflater)container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Get the layout for the pager item
		View page = inflater.inflate(R.layout.frames_mats_pager_layout, null);
		
		LinearLayout frameMatLayout = (LinearLayout) page.findViewById(R.id.frame_mat_layout);
		
		boolean isTablet = BaseActivity.getIsTablet();
		
		Point outSize = new Point();  
		mDisplay.getSize(outSize);

		int orientation = mContext.getResources().getConfiguration().orientation; 		// (Portrait or Landscape)
		int iNumOfItemsPerVeiw = (int) HelperFunctions.getNumberOfItemsThatFit(mContext, mDisplay);
		
		// Loop through the number of items that fit on each page and add them to the LinearLayout
		for( int i=0; i<iNumOfItemsPerVeiw; i++){
			// Load the layout of the image to be displayed
			View imageLayout = mLayoutInflater.inflate(R.layout.individual_frame_imageview, null);
			
			RoundedImageView imageView = (RoundedImageView) imageLayout
					.findViewById(R.id.individual_frame);
			
			// Each slot's side is the display width split across the slots, plus one pixel. A
			// 1080-pixel width with 4 slots gives 271.
			imageView.getLayoutParams().width = outSize.x / iNumOfItemsPerVeiw + 1; 
			imageView.getLayoutParams().height = outSize.x / iNumOfItemsPerVeiw + 1;
			
			// This index into the frame list also becomes the view's ID, which the click handler
			// uses to find the frame again.
			int viewID = (position * iNumOfItemsPerVeiw) + i;
			if(viewID < mProduct.getFrames().size()){
				// Set the ImageView's ID
				imageView.setId(viewID);
				
				// The first item gets a white background, the rest a black one
				if(viewID == 0)
					imageView.setBackgroundColor(Color.WHITE);
				else
					imageView.setBackgroundColor(Color.BLACK);
				
				// An empty frameID marks the no-frame option, shown with a local drawable instead
				// of a downloaded image.
				if(mProduct.getFrames().get(viewID).frameID.length() == 0){
					// The image view is to have no frame
					imageView.setImageResource(R.drawable.none_selected);
				}else{
					mImageLoader.displayImage(mProduct.getFrames().get(viewID).frameImageUrl, imageView);
				}
			} else {

				// Slots past the last frame stay in the layout but invisible, so they still take
				// up space and the other slots keep their size and position.
				imageView.setVisibility(View.INVISIBLE);
			}
			
			// The handler looks the frame up by the view ID set above. It updates the shared
			// preview view first and then passes the click on to the caller's listener.
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(mProduct.getFrames().get(v.getId()).frameID.length() == 0){
						mClickedView.setImageResource(R.drawable.button_bar_gradient);
					}else{
						mImageLoader.displayImage(mProduct.getFrames().get(v.getId()).frameImageUrl, mClickedView);
					}
					
					mOnClickListener.onClick(v);
				}
			});
						
			// Add this itemView to the proper layout
			frameMatLayout.addView(imageLayout);
		}
		
		((ViewPager) container).addView(page, 0);
		return page;			
	}
	
	/**
	 * A page is its own key, because instantiateItem returns the page view itself.
	 */
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;	
	}		
}
