/*
 * Fills a grid with favorite members, showing each member's name and headshot and playing a frame
 * animation while the headshot loads. New cells are inflated from favorites_item; recycled cells
 * first get a placeholder image and are then bound with the same steps. Each cell's view id is set
 * to the member id. The image loader's callbacks show and start the loading indicator when loading
 * begins and hide and stop it once loading completes or fails.
 */
package com.ObreVex.Pixels.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Ixrizo.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

public class FavLikesGridAdapter extends BaseAdapter {

	
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Static, so each constructor call replaces the inflater that every instance of this adapter
	 * uses.
	 */
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	
	/**
	 * Blank while loading, the headshot placeholder for empty or failed URLs, memory and disk
	 * caching, and RGB_565 bitmaps.
	 */
	private static DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.blank)
		.showImageForEmptyUri(R.drawable.faa_headshot)
		.showImageOnFail(R.drawable.faa_headshot)
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	
	/**
	 * Both fields are overwritten on every getView; each cell's load callbacks use copies taken
	 * when that cell is bound.
	 */
	AnimationDrawable loading;
	ImageView loadingAnim;	
		
	public FavLikesGridAdapter(Activity a, ArrayList<HashMap<String, String>> favorites) {
		activity = a;
        data = favorites;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
	}

	@Override
	public int getCount() {
		// There is no null check here, so the list given to the constructor must not be null.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public  View getView(final int position, View convertView, ViewGroup parent) {
		
		View vi = convertView;
		
	    if (vi == null) {
	
	    	// Inflated without a parent, so the layout parameters of the item's root are not
	    	// resolved against the grid.
	    	vi = inflater.inflate(R.layout.favorites_item, null);
	    	
			TextView imageNameTextview = (TextView) vi.findViewById(R.id.member_name);
			ImageView MemberImageview = (ImageView) vi.findViewById(R.id.member_headshot);
		
			
			loadingAnim = (ImageView) vi.findViewById(R.id.loading_progress);
	        
	        if(loadingAnim != null){
	        	// The indicator's background must be an AnimationDrawable, or this cast throws
	        	// ClassCastException.
	        	loading = (AnimationDrawable) loadingAnim.getBackground();
	        }
			
			
			HashMap<String, String> gridItem;
			gridItem = new HashMap<String, String>();
	
			gridItem = data.get(position); 
			
			imageNameTextview.setText(gridItem.get("membername"));
			
			if(gridItem.get("memberid")!= null && gridItem.get("memberid").length()>0){
				// The member id becomes the cell's view id and must parse as an int; a null or
				// empty id leaves the view's id unchanged.
				vi.setId(Integer.parseInt((gridItem.get("memberid"))));
			}
			final ImageView loadingAnim = this.loadingAnim;
			final AnimationDrawable loading = this.loading;
			
			final String imageUrl = gridItem.get("headshoturl");
		
			imageLoader.displayImage(imageUrl, MemberImageview,
					options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
			    			
							loadingAnim.setVisibility(View.VISIBLE);
			    			if(loading != null)
			    			{
			    				loading.start();
			    			}
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							// On failure the indicator is hidden and its animation stopped.
							loadingAnim.setVisibility(View.GONE);
							if(loading != null){
								loading.stop();
							}
						}

						@Override
						public void onLoadingComplete(String arg0,
								View arg1, Bitmap arg2) {
							// Same outcome as a failure: the indicator is hidden and its animation
							// stopped.
							loadingAnim.setVisibility(View.GONE);
							if(loading !=null){
			    				loading.stop();
			    			}

						}
					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String arg0, View arg1,
								int current, int total) {
						}
					});
		    
	    
	    } else {
	    	
	    	ImageView MemberImageview = (ImageView) vi.findViewById(R.id.member_headshot);
			// A placeholder is set first so a recycled cell does not show the previous member's
			// headshot while the new one loads.
			MemberImageview.setImageResource(R.drawable.ic_launcher);
				
	    	TextView imageNameTextview = (TextView) vi.findViewById(R.id.member_name);
	    	loadingAnim = (ImageView) vi.findViewById(R.id.loading_progress);
	        
	        if(loadingAnim != null){
	        	loading = (AnimationDrawable) loadingAnim.getBackground();
	        }
	        
			HashMap<String, String> gridItem;
			gridItem = new HashMap<String, String>();
	
			// From here the binding matches the new-cell branch.
			gridItem = data.get(position); 
			
			imageNameTextview.setText(gridItem.get("membername"));
			
			final String imageUrl = gridItem.get("headshoturl");
			
			if(gridItem.get("memberid")!= null && gridItem.get("memberid").length()>0){
				vi.setId(Integer.parseInt((gridItem.get("memberid"))));
			}
			final ImageView loadingAnim = this.loadingAnim;
			final AnimationDrawable loading = this.loading;
		
			imageLoader.displayImage(imageUrl, MemberImageview,
					options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
			    			
							loadingAnim.setVisibility(View.VISIBLE);
			    			if(loading != null)
			    			{
			    				loading.start();
			    			}
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							loadingAnim.setVisibility(View.GONE);
							if(loading != null){
								loading.stop();
							}
						}

						@Override
						public void onLoadingComplete(String arg0,
								View arg1, Bitmap arg2) {
							loadingAnim.setVisibility(View.GONE);
							if(loading !=null){
			    				loading.stop();
			    			}
						}
					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String arg0, View arg1,
								int current, int total) {
						}
					});
		 }

		return vi;
	}
	
}
