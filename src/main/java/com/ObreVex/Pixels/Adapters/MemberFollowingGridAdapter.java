/*
 * Binds a list of followed members to grid cells, each showing a round headshot, the full name, a
 * follower count with a singular or plural unit, and four preview image slots. getView inflates
 * follow_item only when no recycled cell is offered, caches its child views in a ViewHolder kept
 * as the view's tag, and then rebinds every field from the member at that position. Images load
 * asynchronously through the process-wide image loader singleton, using one option set for the
 * headshot and another for the previews. The member list given to the constructor is kept by
 * reference and read on every call.
 */
package com.ObreVex.Pixels.Adapters;

import Utils.RoundedImageView;
import Utils.SquareImage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Ixrizo.R;
import com.ObreVex.Pixels.model.aFollowUser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class MemberFollowingGridAdapter extends BaseAdapter{

	
	/**
	 * Static, so one inflater is shared by every instance of this adapter, and each constructor
	 * replaces it with the inflater of its own Activity.
	 */
	private static LayoutInflater inflater = null;
	private ImageLoader il;
	private Activity act;
	/**
	 * Used only for the headshot: the blank drawable shows while loading, for a null or empty URL
	 * and on failure. RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving
	 * bitmap memory.
	 */
	private DisplayImageOptions optionsUser = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.blank) // resource or drawable
	.showImageForEmptyUri(R.drawable.blank) // resource or drawable
	.showImageOnFail(R.drawable.blank) // resource or drawable
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.considerExifParams(true)
	.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * Used for the four preview slots through LoadImage, so an empty slot, which gets a null URL,
	 * shows the follow watermark instead of an image.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
    .showImageOnLoading(R.drawable.watermark_bg_follow) // resource or drawable
    .showImageForEmptyUri(R.drawable.watermark_bg_follow) // resource or drawable
    .showImageOnFail(R.drawable.watermark_bg_follow) // resource or drawable
    .cacheInMemory(true)
    .cacheOnDisk(true)
    .considerExifParams(true)
    .bitmapConfig(Bitmap.Config.RGB_565)
    .build();
	


	
	/**
	 * Backing data for the grid; a null list makes getCount return 0, so no cells are requested.
	 */
	private ArrayList<aFollowUser> FollowUsersArrayList;
	
	/**
	 * The image loader must be initialised with a configuration before displayImage is called,
	 * which is why the constructor does it before any getView call can happen.
	 */
	public MemberFollowingGridAdapter(Activity act, ArrayList<aFollowUser> MemberDataSet)
	{
		this.act = act;
		inflater = (LayoutInflater)this.act.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		FollowUsersArrayList = MemberDataSet;
		il = ImageLoader.getInstance();
		il.init(ImageLoaderConfiguration.createDefault(this.act));
	}
	

	@Override
	public int getCount() {
		if (FollowUsersArrayList!=null)
			return FollowUsersArrayList.size();
		else return 0;
	}

	@Override
	public Object getItem(int arg0) {
		// Always null; callers that need the model at a position use getListItem instead.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		ViewHolder holder;
		// Inflating with the parent but attachToRoot false lets the row take layout params from
		// the grid while the grid itself attaches the view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.follow_item, parent, false);
			holder.headShot=(RoundedImageView)convertView.findViewById(R.id.member_headshot);
			holder.memberName=(TextView)convertView.findViewById(R.id.member_name_textview);
			holder.numfollowers=(TextView)convertView.findViewById(R.id.num_followers_textview);
			holder.PreviewImage1=(SquareImage)convertView.findViewById(R.id.preview_image1);
			holder.PreviewImage2=(SquareImage)convertView.findViewById(R.id.preview_image2);
			holder.PreviewImage3=(SquareImage)convertView.findViewById(R.id.preview_image3);
			holder.PreviewImage4=(SquareImage)convertView.findViewById(R.id.preview_image4);
			holder.numfollowersUnit=(TextView)convertView.findViewById(R.id.num_followers_textview_text);
			convertView.setTag(holder);

		}
		else
		{
			// A recycled cell already has its ViewHolder in the tag, so no findViewById lookups
			// are repeated.
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The headshot listeners do nothing, so the headshot has no loading indicator; its
		// placeholders come only from optionsUser.
		il.displayImage(FollowUsersArrayList.get(position).headshotUrl, holder.headShot, optionsUser, new SimpleImageLoadingListener() {
			 public void onLoadingStarted(String imageUri, View view) {

			 }
			 public void onLoadingFailed(String imageUri, View view,
			 FailReason failReason) {

			 }
			 public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

			 }
			 
			 
			 }, new ImageLoadingProgressListener() {
			 public void onProgressUpdate(String imageUri, View view, int current,
			 int total) {

			 }
			 });
		
		
		holder.memberName.setText(FollowUsersArrayList.get(position).firstName + " " +FollowUsersArrayList.get(position).lastName );
		holder.numfollowers.setText(FollowUsersArrayList.get(position).numFollowers);
		try{
			// The count is parsed only to choose the unit: "0" or "1" give "follower", "5" gives
			// "followers". If parsing fails the exception is swallowed and the unit label is left
			// as it was.
			int followerCount = Integer.parseInt(FollowUsersArrayList.get(position).numFollowers);
			if  (followerCount <= 1)
			{
				holder.numfollowersUnit.setText("follower");
			}
			else
				holder.numfollowersUnit.setText("followers");
		}
		catch(Exception ex)
		{
			
		}
		// Fills at most four preview slots, in list order. For example, two images fill slots 1
		// and 2 and show the placeholder in slots 3 and 4. memberImages must not be null.
		int imageViewsCount = FollowUsersArrayList.get(position).memberImages.size();
		// Every slot is bound on every call, even when empty, so a recycled cell cannot keep
		// preview images from the member it showed before.
		if (imageViewsCount > 0)
		{
			LoadImage(FollowUsersArrayList.get(position).memberImages.get(0),holder.PreviewImage1);
		}
		else
		{
			LoadImage(null,holder.PreviewImage1);
		}
		if (imageViewsCount > 1)
		{
			LoadImage(FollowUsersArrayList.get(position).memberImages.get(1),holder.PreviewImage2);
		}
		else
		{
			LoadImage(null,holder.PreviewImage2);
		}
		if (imageViewsCount > 2)
		{
			LoadImage(FollowUsersArrayList.get(position).memberImages.get(2),holder.PreviewImage3);
		}
		else
		{
			LoadImage(null,holder.PreviewImage3);
		}
		if (imageViewsCount > 3)
		{
			LoadImage(FollowUsersArrayList.get(position).memberImages.get(3),holder.PreviewImage4);
		}
		else
		{
			LoadImage(null,holder.PreviewImage4);
		}
		return convertView;
	}
	
	
	/**
	 * Starts an asynchronous load of one preview into the given slot with the watermark options; a
	 * null imageUrl shows the watermark straight away. All listener callbacks are empty.
	 */
	private void LoadImage(String imageUrl, SquareImage imageHolder)
	{
		
		il.displayImage(imageUrl, imageHolder, options, new SimpleImageLoadingListener() {
			 public void onLoadingStarted(String imageUri, View view) {
				 
			 }
			 public void onLoadingFailed(String imageUri, View view,
			 FailReason failReason) {

			 }
			 public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

			 }
			 
			 
			 }, new ImageLoadingProgressListener() {
			 public void onProgressUpdate(String imageUri, View view, int current,
			 int total) {
				 
			 }
			 });
	}
	

	
	/**
	 * Returns the model itself, not a copy; a position outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public aFollowUser getListItem(int position) {
		return FollowUsersArrayList.get(position);
	}
	
	/**
	 * Holds the child views of one inflated follow_item so rebinding skips the view lookups.
	 */
	static class ViewHolder {
		RoundedImageView headShot;
		TextView memberName;
		TextView numfollowers;
		SquareImage PreviewImage1;
		SquareImage PreviewImage2;
		SquareImage PreviewImage3;
		SquareImage PreviewImage4;
		TextView numfollowersUnit;	
	}

}
