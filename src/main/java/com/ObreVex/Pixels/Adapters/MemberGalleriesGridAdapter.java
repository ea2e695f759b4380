/*
 * Binds a list of galleries to grid cells, each showing a title and a cover image, with a frame
 * animation running while the cover loads. getView inflates gallery_item for new cells, caches the
 * child views in a ViewHolder stored as the view's tag, sets the title, and starts an asynchronous
 * load through the shared image loader. The load listener shows and starts the indicator when
 * loading begins and hides and stops it when loading ends. The image loader is initialised in the
 * constructor, before any getView call.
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
import android.widget.TextView;

import com.Ixrizo.R;
import com.ObreVex.Pixels.model.aGallery;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class MemberGalleriesGridAdapter extends BaseAdapter{

	
	/**
	 * Static, so every instance shares it and each constructor replaces it.
	 */
	private static LayoutInflater inflater = null;
	private ImageLoader il;
	private Activity act;
	/**
	 * The blank drawable shows while loading; a missing URL or a failed load shows the
	 * faa_headshot drawable instead.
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
	 * Backing data; a null list gives a count of 0.
	 */
	private ArrayList<aGallery> MemberGalleriesArrayList;
	
	/**
	 * Reassigned on every getView call, so it only ever refers to the holder of the most recently
	 * bound cell.
	 */
	private ViewHolder holder;
	
	public MemberGalleriesGridAdapter(Activity act, ArrayList<aGallery> MemberGalleryDataSet)
	{
		this.act = act;
		inflater = (LayoutInflater)this.act.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		MemberGalleriesArrayList = MemberGalleryDataSet;
		il = ImageLoader.getInstance();
		il.init(ImageLoaderConfiguration.createDefault(this.act));
	}
	

	@Override
	public int getCount() {
		if (MemberGalleriesArrayList!=null)
			return MemberGalleriesArrayList.size();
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


		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.gallery_item, parent, false);
			holder.squareImage=(SquareImage)convertView.findViewById(R.id.gallery_image);
			holder.galleryTitle=(TextView)convertView.findViewById(R.id.gallery_title);
			holder.loadingAnim = (ImageView) convertView.findViewById(R.id.loading_progress);
			// The animation is read from the indicator's background only when the view exists, and
			// the cast requires that background to be an AnimationDrawable.
			if (holder.loadingAnim !=null)
				holder.loading = (AnimationDrawable) holder.loadingAnim.getBackground();
			convertView.setTag(holder);

		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The title is set on every bind so a recycled cell shows the gallery at its new position.
		holder.galleryTitle.setText(MemberGalleriesArrayList.get(position).title);
		
		// the listener may run after getView has moved on to another item
		final ViewHolder itemHolder = holder;
		il.displayImage(MemberGalleriesArrayList.get(position).imageurl, itemHolder.squareImage, options, new SimpleImageLoadingListener() {
			 public void onLoadingStarted(String imageUri, View view) {
				 itemHolder.loadingAnim.setVisibility(View.VISIBLE);
				 if (itemHolder.loading != null)
					 itemHolder.loading.start();
			 }
			 public void onLoadingFailed(String imageUri, View view,
			 FailReason failReason) {
				 // On failure the indicator is hidden and its animation stopped.
				 itemHolder.loadingAnim.setVisibility(View.GONE);
				 if (itemHolder.loading != null)
					 itemHolder.loading.stop();
			 }
			 // Completion hides and stops the indicator exactly as failure does, so it never stays
			 // visible after a load ends.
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
	 * Returns the gallery model at the position; an out-of-range position throws
	 * IndexOutOfBoundsException.
	 */
	public aGallery getListItem(int position) {
		return MemberGalleriesArrayList.get(position);
	}
	
	/**
	 * Caches the views of one gallery_item; loading stays null when the layout has no
	 * loading_progress view.
	 */
	static class ViewHolder {
		SquareImage squareImage;
		TextView galleryTitle;
		ImageView loadingAnim;
		AnimationDrawable loading;		
	}
}
