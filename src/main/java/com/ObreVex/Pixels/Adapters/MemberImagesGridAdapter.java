/*
 * Binds a list of member images to square grid cells, each with an image, a loading animation, and
 * edit and delete overlays. The action passed to the constructor fixes a single mode for the whole
 * grid, deciding whether every cell shows the edit overlay, the delete overlay or neither. getView
 * inflates member_images_item for new cells, caches their views in a ViewHolder stored as the tag,
 * applies the overlay mode, and starts an asynchronous image load. The load listener toggles the
 * loading indicator.
 */
package com.ObreVex.Pixels.Adapters;

import Utils.SquareImage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.Ixrizo.R;
import com.ObreVex.Pixels.model.aGridImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class MemberImagesGridAdapter extends BaseAdapter{

	
	/**
	 * Static and shared by all instances; each constructor overwrites it with the inflater of its
	 * own Activity.
	 */
	private static LayoutInflater inflater = null;
	private ImageLoader il;
	private Activity act;
	/**
	 * The blank drawable shows while loading; a null URL or a failed load shows faa_headshot.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.blank) // resource or drawable
	.showImageForEmptyUri(R.drawable.faa_headshot) // resource or drawable
	.showImageOnFail(R.drawable.faa_headshot) // resource or drawable
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.considerExifParams(true)
	.bitmapConfig(Bitmap.Config.RGB_565).build();
	/**
	 * Overlay mode: 0 hides both overlays, 1 shows only edit, 2 shows only delete. Any other value
	 * leaves the overlays as the layout or a recycled cell left them.
	 */
	private int presetAction = 0;
	
	private ArrayList<aGridImage> MemberImageArrayList;
	
	/**
	 * Holds only the holder of the last bound cell, because it is overwritten on each getView
	 * call.
	 */
	private ViewHolder holder;
	
	/**
	 * The action is stored once and applies to every cell this adapter binds.
	 */
	public MemberImagesGridAdapter(Activity act, ArrayList<aGridImage> MemberImageDataSet, int action)
	{
		this.act = act;
		inflater = (LayoutInflater)this.act.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		MemberImageArrayList = MemberImageDataSet;
		this.presetAction = action;
		il = ImageLoader.getInstance();
		il.init(ImageLoaderConfiguration.createDefault(this.act));
	}
	

	@Override
	public int getCount() {
		if (MemberImageArrayList!=null)
			return MemberImageArrayList.size();
		else return 0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		// A new cell is inflated and its views looked up once; later binds reuse the holder from
		// the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.member_images_item, parent, false);
			holder.squareImage=(SquareImage)convertView.findViewById(R.id.image);
			holder.deleteOverlay = (LinearLayout)convertView.findViewById(R.id.delete_overlay);
			holder.editOverlay = (LinearLayout)convertView.findViewById(R.id.edit_overlay);
			holder.loadingAnim = (ImageView) convertView.findViewById(R.id.loading_progress);
			// The background cast requires the indicator's background to be an AnimationDrawable;
			// if loading_progress is absent, loading stays null.
			if (holder.loadingAnim !=null)
				holder.loading = (AnimationDrawable) holder.loadingAnim.getBackground();
			convertView.setTag(holder);

		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Both overlays are set on each bind so every cell matches presetAction whatever the
		// layout's default visibility; for example, action 2 shows delete and hides edit.
		if (presetAction == 0)
		{
			holder.deleteOverlay.setVisibility(View.GONE);
			holder.editOverlay.setVisibility(View.GONE);
		}
		else if (presetAction == 1)
		{
			holder.deleteOverlay.setVisibility(View.GONE);
			holder.editOverlay.setVisibility(View.VISIBLE);
		}
		else if (presetAction == 2)
		{
			holder.deleteOverlay.setVisibility(View.VISIBLE);
			holder.editOverlay.setVisibility(View.GONE);
		}
		
		// the listener may run after getView has moved on to another item
		final ViewHolder itemHolder = holder;
		// The indicator is shown on start, and hidden and stopped on failure or completion.
		il.displayImage(MemberImageArrayList.get(position).imageURL, itemHolder.squareImage, options, new SimpleImageLoadingListener() {
			 public void onLoadingStarted(String imageUri, View view) {
				 itemHolder.loadingAnim.setVisibility(View.VISIBLE);
				 if (itemHolder.loading != null)
					 itemHolder.loading.start();
			 }
			 public void onLoadingFailed(String imageUri, View view,
			 FailReason failReason) {
				 itemHolder.loadingAnim.setVisibility(View.GONE);
				 if (itemHolder.loading != null)
					 itemHolder.loading.stop();
			 }
			 public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				 itemHolder.loadingAnim.setVisibility(View.GONE);
				 if (itemHolder.loading != null)
					 itemHolder.loading.stop();
			 }
			 
			 
			 }, new ImageLoadingProgressListener() {
			 public void onProgressUpdate(String imageUri, View view, int current,
			 int total) {

			 }
			 });
		
		return convertView;
	}
	
	/**
	 * Returns the image model at the position, so a caller can tell which item an edit or delete
	 * tap refers to; an out-of-range position throws IndexOutOfBoundsException.
	 */
	public aGridImage getListItem(int position) {
		return MemberImageArrayList.get(position);
	}
	
	/**
	 * Caches the views of one member_images_item.
	 */
	static class ViewHolder {
		SquareImage squareImage;
		LinearLayout editOverlay;
		LinearLayout deleteOverlay;
		ImageView loadingAnim;
		AnimationDrawable loading;
	}
}
