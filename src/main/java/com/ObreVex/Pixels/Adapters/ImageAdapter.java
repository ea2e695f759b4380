/*
 * Fills a grid with one cell per entry of the image list, drawing remote images through the shared
 * Universal Image Loader instance. getView reuses recycled cells through a ViewHolder kept as the
 * view tag. Null or stub entries show a looping loading animation. Other entries pass their URL to
 * the loader, whose callbacks show or hide that same animation as loading starts, fails or
 * completes. All cells share one static set of display options.
 */
package com.ObreVex.Pixels.Adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.Ixrizo.R;
import com.ObreVex.Pixels.MainActivity;
import com.ObreVex.Pixels.model.aGridImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {

	/**
	 * Caches the cell's child views and the spinner's animation, so recycled cells skip
	 * findViewById; loading stays null when the spinner view is absent.
	 */
	class ViewHolder{
		ImageView imageView;
		ImageView loadingAnim;
		AnimationDrawable loading;

	}
	
	// Class Members
	//-------------------------------------------------------------
	Activity mContext;
	private ImageLoader il;
	ArrayList<aGridImage> imageALL = new ArrayList<aGridImage>();
	ArrayList<String> ImageIdsFromSearch;
	
	public ImageAdapter(Activity c, ArrayList<aGridImage> imgAll) {
        mContext = c;
        // Read once here, so MainActivity.il must already be set when the adapter is built.
        il = MainActivity.il ;
        imageALL = imgAll;
	}

	public int getCount() {
			 // Null and stub entries are counted too, so each of them still gets a cell showing
			 // the loading animation.
			 return imageALL.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	// create a new grid item view for each item referenced by the Adapter
    
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null)
		{	
			convertView = mContext.getLayoutInflater().inflate(R.layout.grid_item, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView)convertView.findViewById(R.id.image);
			holder.loadingAnim = (ImageView)convertView.findViewById(R.id.loading_progress);
			// The spinner's background must be an AnimationDrawable, or this cast throws
			// ClassCastException.
			if(holder.loadingAnim != null)
				holder.loading = (AnimationDrawable)holder.loadingAnim.getBackground();


			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		


		if (imageALL.get(position) == null){
			Log.d("isNull?", position + "****************" + String.valueOf(imageALL.get(position)));
		}
		if(imageALL.get(position) == null || imageALL.get(position).isStub){

			// stub;
			holder.imageView.setVisibility(View.INVISIBLE);
			holder.loadingAnim.setVisibility(View.VISIBLE);
			if(holder.loading != null)
				holder.loading.start();
		} else {
          
			// Set back to visible because a recycled cell may have been hidden while it last
			// showed a stub.
			holder.imageView.setVisibility(View.VISIBLE);

			final ViewHolder finalHolder = holder;
			il.displayImage(imageALL.get(position).imageURL, holder.imageView, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							
							finalHolder.loadingAnim.setVisibility(View.VISIBLE);
							if(finalHolder.loading != null)
								finalHolder.loading.start();
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							// A failed load leaves the spinner showing rather than hiding it, so
							// the cell keeps its loading look.
							finalHolder.loadingAnim.setVisibility(View.VISIBLE);
							
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							
							finalHolder.loadingAnim.setVisibility(View.GONE);
							if(finalHolder.loading != null)
								finalHolder.loading.stop();
							}
					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri, View view,
								int current, int total) {
						}
					});
			// The id must be a decimal integer string; anything else makes Integer.parseInt throw
			// NumberFormatException.
			if(imageALL.get(position).imageID != null)
				convertView.setId(Integer.parseInt(imageALL.get(position).imageID));

		}

		
        

		return convertView;
	}
	
	/**
	 * Shared by every adapter: a blank placeholder while loading, the launcher icon for an empty
	 * URI, memory and disk caching, EXIF orientation applied, and RGB_565 bitmaps, which take two
	 * bytes per pixel instead of four.
	 */
	private static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.blank) // resource or drawable
			.showImageForEmptyUri(R.drawable.ic_launcher) // resource or drawable
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

}
