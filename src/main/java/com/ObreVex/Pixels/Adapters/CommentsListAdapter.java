/*
 * Builds one row per comment for the details screen, showing the author's headshot, name, text and
 * age, and appends beneath it every reply whose childof equals the comment's id. Delete and reply
 * controls appear according to the member signed in through DataStore and whether that member owns
 * the image being viewed. Taps call back into the host DetailsViewActivity: a reply passes an
 * aRepliedCommentDTO to triggerReplyToComment, a delete runs its DeleteComment task on the thread
 * pool, and a headshot tap opens ViewProfileActivity. Comments and replies are string maps keyed
 * by names such as id, memberid, membername, comment, timestamp and headshoturl.
 */
package com.ObreVex.Pixels.Adapters;

import Utils.HelperFunctions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Ixrizo.R;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.DetailsViewActivity;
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

public class CommentsListAdapter extends BaseAdapter {

	
	private static LayoutInflater inflater = null;

	/**
	 * Replies are a flat list, not nested under comments; each comment row scans all of them to
	 * find its own.
	 */
	private ArrayList<HashMap<String, String>> comments, replies;
	/**
	 * Reassigned on each call and on each loop pass, which is why the click listeners capture
	 * position or a final copy instead of reading these fields later.
	 */
	private HashMap<String, String> Commentdata;
	private HashMap<String, String> Replydata;
	
	public ImageLoader imageLoader;

	private DetailsViewActivity activity;
	/**
	 * Member id of the image's owner; when it matches the signed-in member, that member may delete
	 * any comment.
	 */
	private String ImageMemberId;

	/**
	 * Shared across instances: a placeholder for empty URLs, an error image on failure, memory and
	 * disk caching, and RGB_565 bitmaps at two bytes per pixel.
	 */
	private static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	
	class ViewHolder {

	  	ImageView CommentHeadshot;
		TextView CommentMemberName,CommentDateTextView, Comment;
		
		boolean added=false;
	}
	
	private ViewHolder holder;
	
	public CommentsListAdapter(Activity a,
			ArrayList<HashMap<String, String>> comment,
			ArrayList<HashMap<String, String>> reply, String memberId) {
		// The host must be a DetailsViewActivity; any other activity makes this cast throw
		// ClassCastException.
		activity = (DetailsViewActivity) a;
		comments = comment;
		replies = reply;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Uses the library's singleton loader, initialised with a default configuration built from
		// this activity.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
		ImageMemberId = memberId;
	}

	@Override
	public int getCount() {
		if(comments != null){
			return comments.size();
		}
		return 0;
		
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the comment map.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
	        	// A fresh row is inflated on every call and convertView is never reused, so reply
	        	// views appended below cannot pile up on a recycled row.
	        	View vi = inflater.inflate(R.layout.comments_item, parent, false);
	        
	        final ImageView CommentHeadshot;
			final TextView CommentMemberName,CommentDateTextView, Comment;
			final LinearLayout DeleteButton, ReplyButton;
			
			
			CommentHeadshot = (ImageView) vi.findViewById(R.id.comment_headshot);
			CommentMemberName = (TextView) vi.findViewById(R.id.comment_membername);
			Comment = (TextView) vi.findViewById(R.id.comment);
			CommentDateTextView = (TextView)vi.findViewById(R.id.comment_date_textview);
			DeleteButton = (LinearLayout) vi.findViewById(R.id.delete_button);
			ReplyButton = (LinearLayout)vi.findViewById(R.id.reply_button);
			
	        Commentdata = new HashMap<String, String>();
	        Replydata = new HashMap<String, String>();
	        // Commentdata now refers to the map stored in the list at this position.
	        Commentdata = comments.get(position);
	
			
			
			// For the image's owner, Delete shows on every comment and Reply only on comments by
			// others; the empty branch leaves Reply hidden on the owner's own comments.
			if (DataStore.hasUserToken() &&ImageMemberId!=null &&ImageMemberId.equalsIgnoreCase(DataStore.getUserMemberId()))
					{
			
				DeleteButton.setVisibility(View.VISIBLE);
				
				if(Commentdata.get("memberid").equalsIgnoreCase(DataStore.getUserMemberId())){
				
					
				}
				else{
					ReplyButton.setVisibility(View.VISIBLE);		
				}
			
			}
			
			// The headshot's tag is set only when both member id and member type are non-empty;
			// the headshot click handler reads its data from this tag.
			if (Commentdata.get("memberid")!=null && Commentdata.get("memberid").length()>0 
					&& Commentdata.get("memberidtype")!=null && Commentdata.get("memberidtype").length()>0) {
				HashMap<String,String> tagdata= new HashMap<String,String>();
				tagdata.put("memberid", Commentdata.get("memberid"));
				tagdata.put("memberidtype", Commentdata.get("memberidtype"));
				tagdata.put("position", String.valueOf(position));
				CommentHeadshot.setTag(tagdata);
			}
			
			// Whether or not they own the image, signed-in members can delete comments they wrote
			// themselves.
			if(DataStore.hasUserToken() &&Commentdata.get("memberid").equalsIgnoreCase(DataStore.getUserMemberId())){
   			 	DeleteButton.setVisibility(View.VISIBLE);
			}
			
			CommentMemberName.setText(Commentdata.get("membername"));
			Comment.setText(Commentdata.get("comment"));
			String dateText = Commentdata.get("timestamp");
			// Timestamps are in seconds; the current time is milliseconds times 0.001, truncated
			// to int. For example, a difference of 7,500 seconds is below 86,400 and shows
			// 7500/3600 = 2 hours ago.
			int commentTimeStamp = Integer.parseInt(dateText);
			int currentTimeStamp = (int)(System.currentTimeMillis()*.001);
			int calculatedTimeStamp = currentTimeStamp - commentTimeStamp;
			if(calculatedTimeStamp < 60){
				CommentDateTextView.setText("a moment ago");
			}else if(calculatedTimeStamp < 3600){
				CommentDateTextView.setText((calculatedTimeStamp/60) +" minutes ago");
			}else if(calculatedTimeStamp < 86400){
				CommentDateTextView.setText((calculatedTimeStamp/3600) +" hours ago");
			} else if(calculatedTimeStamp < 432000){
				// Covers 86,400 to 431,999 seconds, that is one to four whole days; 100,000
				// seconds gives 1 days ago.
				CommentDateTextView.setText((calculatedTimeStamp/(24*3600)) +" days ago");
			} else {
				// Older than five days: show the full date, counted in seconds from the epoch
				SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd',' yyyy");
				Calendar newTime = Calendar.getInstance();
	
				try {
					// The calendar is set to the start of 1970 in the device's time zone and the
					// comment's seconds are added to it; if parsing throws, newTime keeps the
					// current time.
					newTime.setTime(new SimpleDateFormat("MMMM dd',' yyyy", Locale.ENGLISH).parse("Jan 01, 1970"));
					newTime.add(Calendar.SECOND, Integer.parseInt(dateText));
				} catch (ParseException e) {
					e.printStackTrace();
				}catch (Exception e) {
					
				}
	
				// The formatter uses the device's default locale, giving the full month name, a
				// two-digit day and a four-digit year.
				CommentDateTextView.setText(formatter.format(newTime.getTime()));
			}
	
			final String imageUrl = Commentdata.get("headshoturl");
			// Loads the headshot asynchronously; the listener callbacks are empty, so placeholder
			// and error images come from the display options alone.
			imageLoader.displayImage(imageUrl, CommentHeadshot, options,
					new SimpleImageLoadingListener() {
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
			
			
			for(int i = 0;i<replies.size();i++){	
				Replydata = replies.get(i);
	
				// Ids are compared as parsed integers, so a non-numeric id or childof throws
				// NumberFormatException here.
				if(Integer.parseInt(Commentdata.get("id")) == Integer.parseInt(Replydata.get("childof"))){
					
					// Each matching reply gets its own comments_item view, inflated without a
					// parent and appended to this row, so the row's root must be a ViewGroup.
					View RepliedView = activity.getLayoutInflater().inflate(
							R.layout.comments_item, null);
					
					RepliedView.setTag(Replydata.get("id"));
										
					ImageView RepliedCommentHeadshot = (ImageView) RepliedView.findViewById(R.id.comment_headshot);		
					// INVISIBLE rather than GONE keeps the headshot's space in the reply's layout.
					RepliedCommentHeadshot.setVisibility(View.INVISIBLE);		
					((TextView) RepliedView.findViewById(R.id.comment_membername)).setText(Replydata.get("membername"));
					((TextView) RepliedView.findViewById(R.id.comment_date_textview)).setText("replied:");
					((TextView) RepliedView.findViewById(R.id.comment)).setText(Replydata.get("comment"));
					
					final LinearLayout RepliedDeleteButton = (LinearLayout) RepliedView.findViewById(R.id.delete_button);
					final LinearLayout RepliedReplyButton = (LinearLayout)RepliedView.findViewById(R.id.reply_button);
							
						// On reply rows, both buttons appear only for the reply's own author.
						if (DataStore.hasUserToken() && Replydata.get("memberid").equalsIgnoreCase(DataStore.getUserMemberId()))
						{
					
							RepliedDeleteButton.setVisibility(View.VISIBLE);	
							RepliedReplyButton.setVisibility(View.VISIBLE);	
												
						}
						// The reply's id is kept on its delete button and read back when that
						// button is tapped.
						RepliedDeleteButton.setTag(Replydata.get("id"));				
						
							// Final copy of the current reply map; Replydata moves on with the
							// loop, so the listener has to capture this reference.
							final HashMap<String, String> replyItem = Replydata;
							RepliedReplyButton.setOnClickListener(new View.OnClickListener() {
								 
								@Override
								public void onClick(View v) {
													aRepliedCommentDTO reply = new aRepliedCommentDTO(replyItem.get("id"), replyItem.get("membername"), replyItem.get("headshoturl"), "", replyItem.get("comment"));
													activity.CommentEditText.requestFocus();
													activity.triggerReplyToComment(reply);
								}
							});	
																	
								RepliedDeleteButton.setOnClickListener(new View.OnClickListener() {								 
								@Override
								public void onClick(View v) {
									
									activity.new DeleteComment((String)RepliedDeleteButton.getTag()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
								}
							});					
										
							((ViewGroup) vi).addView(RepliedView);
			
			
				}
			}
			
			ReplyButton.setOnClickListener(new View.OnClickListener() {								 
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
						
							// Reads the comment again from the list by the captured position at
							// the moment of the tap.
							aRepliedCommentDTO reply = new aRepliedCommentDTO(comments.get(position).get("id"), comments.get(position).get("membername"), comments.get(position).get("headshoturl"), "", comments.get(position).get("comment"));
							
							activity.CommentEditText.requestFocus();
							activity.triggerReplyToComment(reply); 
							
				}
			});
			
				
				DeleteButton.setOnClickListener(new View.OnClickListener() {								 
					@Override
					public void onClick(View v) {
					
						// The drawer's comment count is updated with ChangeCount(false) before the
						// delete request starts, and its new text is copied into numComments of
						// the grid item at startPosition.
						HelperFunctions.ChangeCount(activity.DrawerCommentsCountTextview, false);
						activity.AGridItemArray.get(activity.startPosition).numComments = activity.DrawerCommentsCountTextview.getText().toString();
						
						
						activity.new DeleteComment(comments.get(position).get("id")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				}
			});
				
				CommentHeadshot.setOnClickListener(new View.OnClickListener() {				

					@Override
					public void onClick(View view) {

						try {	

							// If the tag was never set, this is null and the next access throws;
							// the catch below prints the trace and no profile opens.
							HashMap<String,String> tagData = (HashMap<String,String>) CommentHeadshot.getTag();
							
							Bundle bundle = new Bundle();
							bundle.putBoolean("isActivityDirect", false);
							bundle.putString("memberid", tagData.get("memberid"));
							bundle.putString("membertype", tagData.get("memberidtype"));
							bundle.putString("preNavText", activity.DrawerArtNameTextview.getText().toString());
							
							// The position saved in the tag picks the comment again so its member
							// name can be passed on.
							int commentPosition = Integer.valueOf(tagData.get("position"));
							bundle.putString("userNameText", comments.get(commentPosition).get("membername"));
							
							Intent i = new Intent(activity,ViewProfileActivity.class);
							i.putExtras(bundle);
							activity.startActivity(i);
							activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							
						} catch (Exception e) {
							e.printStackTrace();
						}		
					}
					
				});	
        
		return vi;
	}

	
}
