/*
 * Fills a grid of found members, each with a headshot, full name and a follow button whose label
 * reflects the member's "followstatus". A button click starts a FollowFriendMemberAsyncTask that
 * is given the row position and this adapter as its callback. onPreExecute shows a loading dialog,
 * and onFollowFriendResult hides it, writes the new status into the shared list and redraws the
 * grid.
 */
package com.ObreVex.Pixels.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Ixrizo.R;
import com.ObreVex.Pixels.AsyncTasks.FollowFriendMemberAsyncTask;
import com.ObreVex.Pixels.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchFriendGridAdapter extends BaseAdapter implements FollowFriendMemberAsyncTask.CallbackInterface{
	
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	/**
	 * Without a loading placeholder, a recycled cell keeps its old picture until the new one
	 * arrives; an empty or failed URL shows the default headshot.
	 */
	private static DisplayImageOptions options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.faa_headshot) // resource or drawable
        .showImageOnFail(R.drawable.faa_headshot)      // resource or drawable
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
	
	public SearchFriendGridAdapter(Activity activity, ArrayList<HashMap<String, String>> data)
	{
		this.activity = activity;
		this.data = data;
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this.activity));
	}
	
	@Override
	public int getCount()
        {
		if(data != null)
		{
			return data.size();
		}
		else
		{
			return 0;   
		}
	}

	@Override
	public Object getItem(int position)
        {
		return position;
	}

	@Override
	public long getItemId(int position)
        {
		return position;
	}

	class ViewHolder
	{
		ImageView friendheadshot;
		TextView friendname;
		TextView friendfollow;
	}
	
	/**
	 * One holder field for the whole adapter, reassigned on every getView call, so it is only
	 * meaningful within that call.
	 */
	ViewHolder holder;

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// Cells are reused: a new view is inflated and tagged with its holder, or the recycled
		// view's holder is read back from the tag.
		if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.find_friend_item, null);
            holder.friendheadshot = (ImageView) view.findViewById(R.id.friend_headshot);
    		holder.friendname = (TextView) view.findViewById(R.id.friend_name);
    		holder.friendfollow = (TextView) view.findViewById(R.id.friend_follow);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
		HashMap<String, String> friend = new HashMap<String, String>();
		friend = data.get(position);
		holder.friendname.setText(friend.get("memberFirstname") + " " + friend.get("memberLastname"));
		// Only the exact string "false" shows Follow; null or any other value shows Following.
		if(friend.get("followstatus") != null && friend.get("followstatus").equals("false"))
		{
			holder.friendfollow.setText("Follow");
			holder.friendfollow.setBackgroundResource(R.drawable.squared_button_gradiant_bg);
		}
		else
		{
			holder.friendfollow.setText("Following");
			holder.friendfollow.setBackgroundResource(R.drawable.squared_button_following_gradiant_button);
		}
		// The listener is set again on every bind so a recycled cell acts on its current position,
		// not the one it was built for.
		holder.friendfollow.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					String MemberId = data.get(position).get("memberid");
					String MemberIdType = data.get(position).get("memberidtype");
					new FollowFriendMemberAsyncTask(position, MemberId, MemberIdType, SearchFriendGridAdapter.this, activity).execute();
				}
				
		});
		imageLoader.displayImage(data.get(position).get("headshoturl"), holder.friendheadshot, options, new SimpleImageLoadingListener() {
    		@Override
    		public void onLoadingStarted(String imageUri, View view) {
				
    		}
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				
			}
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				
			}
    	}, new ImageLoadingProgressListener() {
			@Override
			public void onProgressUpdate(String imageUri, View view,
					int current, int total) {
				
			}
		});
		return view;
	}
	
	@Override
	public void onFollowFriendResult(String Success, String followingstatus, String Error, int position) {
		BaseActivity.HideLoadingDialog();
		if(Success!= null && Success.equals("true"))
		{
			data.get(position).put("followstatus", followingstatus + "");
			notifyDataSetChanged();
		}
		else if(Error != null && !Error.equals(""))
		{
			BaseActivity.showErrorBox(activity, Error);
		}
	}
	@Override
	public void onPreExecute() {
		BaseActivity.ShowLoadingDialog(activity);
	}
}
