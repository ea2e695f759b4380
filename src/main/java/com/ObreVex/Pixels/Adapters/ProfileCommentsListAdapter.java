/*
 * Renders each comment in a list as a row of author name, relative age, text and headshot, with
 * that comment's replies stacked underneath it inside the same row. Each comment is a string map,
 * and replies are picked out of a separate flat list by matching their "childof" value to the
 * comment's "id". The delete and reply buttons are shown depending on whether the signed-in member
 * owns the profile or wrote the entry. Clicks are sent to AdvanceActivityWindow's static post and
 * delete triggers. A headshot click opens ViewProfileActivity for that comment's author.
 */
package com.ObreVex.Pixels.Adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Ixrizo.R;
import com.ObreVex.Pixels.AdvanceActivityWindow;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.ViewProfileActivity;
import com.ObreVex.Pixels.model.aRepliedCommentDTO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class ProfileCommentsListAdapter extends BaseAdapter{
	
	private Activity activity;
	private ArrayList<HashMap<String, String>> comments;
	private ArrayList<HashMap<String, String>> replies;
	private HashMap<String, String> Commentdata;
	private HashMap<String, String> Replydata;
	/**
	 * Static, so all instances share one inflater, and each constructor replaces it with one from
	 * its own activity.
	 */
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	private String profileMemberId = null;
	/**
	 * Shared by every row: a watermark while loading, fixed drawables for an empty URL or a failed
	 * load, and caching in memory and on disk; RGB_565 uses 2 bytes per pixel instead of 4.
	 */
	private static DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.watermark_bg)          // resource or drawable
        .showImageForEmptyUri(R.drawable.ic_empty) // resource or drawable
        .showImageOnFail(R.drawable.ic_error)      // resource or drawable
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
	
	/**
	 * The lists are kept by reference, not copied; memberid is the profile owner and is compared
	 * with the signed-in member to decide which buttons to show.
	 */
	public ProfileCommentsListAdapter(Activity activity, ArrayList<HashMap<String, String>> comments,ArrayList<HashMap<String, String>> replies, String memberid)
	{
		this.activity = activity;
		this.comments = comments;
		this.replies = replies;
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton, so this init applies to every adapter that
		// calls getInstance.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this.activity));
		this.profileMemberId = memberid;
	}
	
	@Override
	public int getCount()
        {
		if(comments != null)
		{
			return comments.size();
		}
		else
		{
			return 0;   
		}
	}

	@Override
	public Object getItem(int position)
        {
		// Returns the position itself rather than the comment map; callers read the data from
		// their own list.
		return position;
	}

	@Override
	public long getItemId(int position)
        {
		return position;
	}
	
	class ViewHolder
	{
		public TextView Comment;
		public TextView CommentDateTextView;
		public ImageView CommentHeadshot;
		boolean added = false;
		public TextView CommentMemberName;
	}

	public View getView(final int position, View convertView, ViewGroup parent){
		// A fresh row is inflated on every call and convertView is ignored, so the button
		// visibility and appended reply views set below never carry over from another position.
		View vi = inflater.inflate(R.layout.comments_item, parent, false);
		//Find my custom view components
        final ImageView CommentHeadshot = (ImageView) vi.findViewById(R.id.comment_headshot);
        TextView memberName = (TextView) vi.findViewById(R.id.comment_membername);
        TextView comment = (TextView) vi.findViewById(R.id.comment);
        TextView commentDateTextView = (TextView) vi.findViewById(R.id.comment_date_textview);
        LinearLayout deleteButton = (LinearLayout) vi.findViewById(R.id.delete_button);
        LinearLayout replyButton = (LinearLayout) vi.findViewById(R.id.reply_button);
        if (DataStore.hasUserToken())
		{
			// The owner of the profile can both reply to and delete any top-level comment on it.
			if ((profileMemberId != null) && (profileMemberId.equalsIgnoreCase(DataStore.getUserMemberId())))
			{
				deleteButton.setVisibility(View.VISIBLE);
				replyButton.setVisibility(View.VISIBLE);
			}
        }
        Commentdata = new HashMap<String, String>();
        Replydata = new HashMap<String, String>();
        Commentdata = comments.get(position);
        // The tag is set only when both the member id and id type are non-empty; the headshot
        // click handler below depends on it.
        if((Commentdata.get("memberid") != null) && (Commentdata.get("memberid").length() > 0) && (Commentdata.get("memberidtype") != null) && (Commentdata.get("memberidtype").length() > 0))
        {
	        HashMap<String, String> HeadshotTag = new HashMap<String, String>();
	    	HeadshotTag.put("memberid", Commentdata.get("memberid"));
	    	HeadshotTag.put("memberidtype", Commentdata.get("memberidtype"));
	    	HeadshotTag.put("position", String.valueOf(position));
	    	CommentHeadshot.setTag(HeadshotTag);
        }
        // The comment's author may delete it even on someone else's profile, but only the profile
        // owner gets the reply button; the comment map must hold "memberid" here.
        if (DataStore.hasUserToken())
		{
			if (Commentdata.get("memberid").equalsIgnoreCase(DataStore.getUserMemberId()))
				deleteButton.setVisibility(View.VISIBLE);
        }
        memberName.setText(Commentdata.get("membername"));
        comment.setText(Commentdata.get("comment"));
        String CommentDate = Commentdata.get("timestamp");
        // The timestamp is whole seconds since the epoch; for example, 7300 seconds old gives
        // 7300/3600 = "2 hours ago", and 200000 gives 200000/86400 = "2 days ago".
        int commentTimeStamp = Integer.parseInt(CommentDate);
        int now = (int) (System.currentTimeMillis()*.001);
        int seconds = now - commentTimeStamp;
        if (seconds < 60) {
        	commentDateTextView.setText("a moment ago");
        } else if (seconds < 3600) {
        	int minutes = seconds/60;
        	commentDateTextView.setText(minutes + " minutes ago");
        } else if (seconds < 86400) {
        	int hours = seconds/3600;
        	commentDateTextView.setText(hours + " hours ago");
        } else if (seconds < 432000) {
        	int days = seconds/86400;
        	commentDateTextView.setText(days + " days ago");
        } else {
        	// Builds the date by parsing the start of the epoch and adding the stored seconds; if
        	// a parse throws, the calendar keeps whatever time it had reached and that is what
        	// gets formatted.
        	SimpleDateFormat postDay = new SimpleDateFormat ("MMMM dd',' yyyy", Locale.ENGLISH);
        	Calendar calendar = Calendar.getInstance();
    		try {
				calendar.setTime(postDay.parse("Jan 01, 1970"));
				calendar.add(Calendar.SECOND, Integer.parseInt(CommentDate));
			} catch (ParseException e) {
				e.printStackTrace();
			}
    		catch(Exception ex)
    		{
    			
    		}
    		commentDateTextView.setText(postDay.format(calendar.getTime()));
        }
        String headshoturl = Commentdata.get("headshoturl");
        // The listeners are empty, so the display options alone decide what the headshot shows
        // while loading and on failure.
        imageLoader.displayImage(headshoturl, CommentHeadshot, options, new SimpleImageLoadingListener() {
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
		// Every reply is checked for every row; "id" and "childof" are compared as integers, so
		// "07" matches "7". Each match is appended to the root of the row layout in list order,
		// which requires that root to be a ViewGroup.
		for(int i = 0; i < replies.size(); i++){
			Replydata = replies.get(i);
			if(Integer.parseInt(Commentdata.get("id")) == Integer.parseInt(Replydata.get("childof"))) {
				// keep this reply for its own button; the field moves on to later replies
				final HashMap<String, String> reply = Replydata;
				final View replyView = activity.getLayoutInflater().inflate(R.layout.comments_item, null);
				replyView.setTag(Replydata.get("id"));
				ImageView CommentHeadshot2 = (ImageView) replyView.findViewById(R.id.comment_headshot);
				// INVISIBLE keeps the headshot's space in the layout, so reply text sits in the
				// same column as the comment text.
				CommentHeadshot2.setVisibility(View.INVISIBLE);
				TextView memberName2 = (TextView) replyView.findViewById(R.id.comment_membername);
				memberName2.setText(Replydata.get("membername"));
				TextView commentDateTextView2 = (TextView) replyView.findViewById(R.id.comment_date_textview);
		        commentDateTextView2.setText("replied:");
		        TextView comment2 = (TextView) replyView.findViewById(R.id.comment);
		        comment2.setText(Replydata.get("comment"));
		        final LinearLayout RepliedDeleteButton = (LinearLayout) replyView.findViewById(R.id.delete_button);
		        final LinearLayout replyItemButton = (LinearLayout) replyView.findViewById(R.id.reply_button);
		        // Only the reply's own author sees its delete and reply buttons.
		        if (DataStore.hasUserToken())
				{
					if (Replydata.get("memberid").equalsIgnoreCase(DataStore.getUserMemberId()))
					{
						RepliedDeleteButton.setVisibility(View.VISIBLE);
						replyItemButton.setVisibility(View.VISIBLE);
					}
		        }
		        // The delete handler reads the reply id back from this tag when clicked.
		        RepliedDeleteButton.setTag(Replydata.get("id"));
				replyItemButton.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// A reply to a reply carries no headshot URL or date.
						AdvanceActivityWindow.triggerPostComment(new aRepliedCommentDTO(reply.get("id"), reply.get("membername"), null, null, reply.get("comment")));
					}
				});
				RepliedDeleteButton.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						AdvanceActivityWindow.triggerDeleteComment((String) RepliedDeleteButton.getTag());
					}
				});
				((ViewGroup) vi).addView (replyView);
			}
		}
		replyButton.setOnClickListener(new OnClickListener(){
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// The comment is read from the list at click time, and its date is always given in
				// the full-date form, whatever its age.
				HashMap<String, String> commentHolder = comments.get(position);
				final String CommentDate = commentHolder.get("timestamp");
				SimpleDateFormat postDay = new SimpleDateFormat ("MMMM dd',' yyyy", Locale.ENGLISH);
		        Calendar calendar = Calendar.getInstance();
				try {
					calendar.setTime(postDay.parse("Jan 01, 1970"));
					calendar.add(Calendar.SECOND, Integer.parseInt(CommentDate));
				} catch (ParseException e) {
					e.printStackTrace();
				}
	    		catch(Exception ex)
	    		{
	    			
	    		}
	    		String timestamp = postDay.format(calendar.getTime());
				AdvanceActivityWindow.triggerPostComment(new aRepliedCommentDTO(commentHolder.get("id"), commentHolder.get("membername"), commentHolder.get("headshoturl"), timestamp, commentHolder.get("comment")));
			}
		});
		deleteButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
					// Deletes by the id found at this position when clicked, not when the row was
					// built.
					AdvanceActivityWindow.triggerDeleteComment(comments.get(position).get("id"));
			}
		});
		
		// If no tag was set, reading it throws, and the catch only prints the stack trace, so no
		// profile opens.
		CommentHeadshot.setOnClickListener(new OnClickListener(){
	    	@Override
	    	public void onClick(View v) {
                try
                {
                    HashMap<String,String> HeadshotTag = (HashMap<String,String>) CommentHeadshot.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isActivityDirect", false);
                    bundle.putString("memberid", HeadshotTag.get("memberid"));
                    bundle.putString("membertype", HeadshotTag.get("memberidtype"));
                    bundle.putString("preNavText", "");
                    // The display name is looked up in the comments list at the position stored in
                    // the tag.
                    bundle.putString("userNameText", comments.get(Integer.valueOf(HeadshotTag.get("position"))).get("membername"));
                    Intent intent = new Intent(activity, ViewProfileActivity.class);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out); 
                }
                catch(Exception cvex)
                {
                        cvex.printStackTrace();
                }

	        }
	    });
		return vi;
	}
}
