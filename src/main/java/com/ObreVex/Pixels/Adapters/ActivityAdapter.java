/*
 * Builds the rows of a scrolling list of activity entries. Each row shows who acted on an image,
 * the image itself, how long ago the action happened and up to three of the image's comments. The
 * list view asks getCount for the row total and getView for each row; getView inflates or recycles
 * a row, caches its child views in a ViewHolder, then binds one anActivityItem to it. Images load
 * asynchronously through the shared ImageLoader with one set of display options, and the favorite
 * and like icons start from two Boolean lists indexed by row position. Every click is forwarded,
 * with the row position, to a static method on ActivityFragment, which does the navigating,
 * toggling and deleting.
 */
package com.ObreVex.Pixels.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Ixrizo.R;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.Fragments.ActivityFragment;
import com.ObreVex.Pixels.model.aComment;
import com.ObreVex.Pixels.model.anActivityItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter holds no per-row state of its own. Clicks on the favorite and like icons change only
 * the row's views and do not write back to favs_ or likes_, so rebinding a row resets its icons
 * from those lists.
 */
public class ActivityAdapter extends BaseAdapter
{
	/**
	 * Rows to display, indexed by list position. Null is allowed and makes the adapter report zero
	 * rows. The constructor stores the caller's list object itself, so getView reads whatever that
	 * list holds at bind time.
	 */
	private List<anActivityItem> formattedcontent;
	/**
	 * Used only to get the layout inflater and to build the image loader's default configuration.
	 */
	private Activity aContext;
	private LayoutInflater inflater;
	/**
	 * Holder of the row most recently bound. Each getView call overwrites it, so code that runs
	 * later, such as a click handler, must not read this field to find its own row.
	 */
	ViewHolder holder;
	/**
	 * Process-wide ImageLoader singleton, shared with any other code that calls getInstance.
	 */
	private ImageLoader imageLoader;
	/**
	 * Read only when isTab is true, where it picks between the portrait and landscape row layouts.
	 */
	private boolean isPortrait = true;
	/**
	 * Options for every image in a row: watermark_bg while loading, and faa_headshot when the URI
	 * is null or empty or the load fails. Results are cached in memory and on disk, and EXIF
	 * orientation is honoured. RGB_565 decodes at two bytes per pixel with no alpha, half the
	 * memory of ARGB_8888.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.watermark_bg)
	.showImageForEmptyUri(R.drawable.faa_headshot)
	.showImageOnFail(R.drawable.faa_headshot)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.considerExifParams(true) 
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
	/**
	 * When false, the portrait row layout is used whatever isPortrait says.
	 */
	private boolean isTab = true;
	/**
	 * Starting favorite state for each row, indexed by the same position as formattedcontent. When
	 * this list is non-null it needs an entry for every row, or get throws
	 * IndexOutOfBoundsException, and a null element fails when it is unboxed.
	 */
	private ArrayList<Boolean> favs_;
	/**
	 * Starting like state for each row, with the same indexing and size rule as favs_.
	 */
	private ArrayList<Boolean> likes_;
	/**Constructor requires that an android Activity is passed in. The formatedcontent variable
	 * holds the newly created feeds that contain an anActivityItem.
	 * @param a
	 * @param formattedresults
	 */
	public ActivityAdapter(Activity a, ArrayList<anActivityItem> formattedresults, boolean portrait, ArrayList<Boolean> fav_tag, ArrayList<Boolean> like_tag, boolean istab_)
	{
		// Both Boolean lists are stored as passed and read only in getView. When a list is null,
		// the matching icon is not set, so the drawable from the layout or from the recycled row
		// stays.
		favs_ = fav_tag;
		likes_ = like_tag;
		isPortrait = portrait;
		aContext = a;
		formattedcontent = formattedresults;
		isTab = istab_;
		// Inflater from the activity, reused for every row inflation.
		inflater = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		// Gives the singleton a default configuration built from the activity each time an adapter
		// is constructed. The loader must be initialised before getView calls displayImage.
		imageLoader.init(ImageLoaderConfiguration.createDefault(aContext));

	}
	/**
	 * Row total reported to the list view. It returns 0 for a null list, which matches getView
	 * skipping all binding when the list is null.
	 */
	public int getCount() 
	{
		if (formattedcontent == null)
		{
			return 0;
		}
		else
		{
			return formattedcontent.size();
		}
	}

	/**
	 * Returns null for every position, so row data is reachable only through formattedcontent
	 * inside getView, not through the adapter's item API.
	 */
	public Object getItem(int position) 
	{
		return null; 
	}

	/**
	 * Every row reports id 0, so row ids carry no identity.
	 */
	public long getItemId(int position) 
	{ 
		return 0; 
	}
	/**
	 * Returns the row view for position, recycling convertView when the list supplies one.
	 * Inflation and view lookup happen only for a new view, but binding runs on every call. Each
	 * branch must therefore set or hide every view it touches, or a recycled row keeps values from
	 * an earlier item.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		View vi = convertView;
		
		if(convertView == null)
		{
			holder = new ViewHolder();
			// When isTab is true and isPortrait is false, the row uses activity_item_land. Every
			// other combination uses activity_item.
			if (isTab)
			{
				if (isPortrait)
				{vi = inflater.inflate(R.layout.activity_item, parent, false);}
				else
				{vi = inflater.inflate(R.layout.activity_item_land, parent, false);}
			}
			else
			{vi = inflater.inflate(R.layout.activity_item, parent, false);}
			// findViewById returns null when the inflated layout has no view with that id, which
			// is why each holder view is null-checked below before use.
			holder.mainIMG = (ImageView)vi.findViewById(R.id.activty_image);
			holder.enlarge = (ImageView)vi.findViewById(R.id.activity_enlarge);
			holder.comment = (ImageView)vi.findViewById(R.id.activity_comments);
			holder.favorite = (ImageView)vi.findViewById(R.id.activity_favorite);
			holder.like = (ImageView)vi.findViewById(R.id.activity_like);
			holder.userIMG = (ImageView)vi.findViewById(R.id.activty_userIMG);
			holder.actionMainView =(LinearLayout)vi.findViewById(R.id.Activity_action_main_view);
		
			holder.userName = (TextView)vi.findViewById(R.id.activity_username);
			holder.imageTitle = (TextView)vi.findViewById(R.id.activty_image_title);
			holder.imageAction = (ImageView)vi.findViewById(R.id.activty_action_icon);
			holder.actionTime = (TextView)vi.findViewById(R.id.activty_time);
			holder.commentNumbers = (TextView)vi.findViewById(R.id.comments_number);
			holder.comments = (LinearLayout)vi.findViewById(R.id.activity_display_comments);
			holder.comment1 = (RelativeLayout)vi.findViewById(R.id.activity_comment1);
			holder.comment2 = (RelativeLayout)vi.findViewById(R.id.activity_comment2);
			holder.comment3 = (RelativeLayout)vi.findViewById(R.id.activity_comment3);	
			holder.comment1img = (ImageView)vi.findViewById(R.id.activity_comment1_img);
			holder.comment2img = (ImageView)vi.findViewById(R.id.activity_comment2_img);
			holder.comment3img = (ImageView)vi.findViewById(R.id.activity_comment3_img);	
			holder.comment1name = (TextView)vi.findViewById(R.id.activity_comment1_name);
			holder.comment2name = (TextView)vi.findViewById(R.id.activity_comment2_name);
			holder.comment3name = (TextView)vi.findViewById(R.id.activity_comment3_name);	
			holder.comment1time = (TextView)vi.findViewById(R.id.activity_comment1_date);
			holder.comment2time = (TextView)vi.findViewById(R.id.activity_comment2_date);
			holder.comment3time = (TextView)vi.findViewById(R.id.activity_comment3_date);
			holder.comment1msg = (TextView)vi.findViewById(R.id.activity_comment1_msg);
			holder.comment2msg = (TextView)vi.findViewById(R.id.activity_comment2_msg);
			holder.comment3msg = (TextView)vi.findViewById(R.id.activity_comment3_msg);
			holder.comment1delete = (LinearLayout)vi.findViewById(R.id.activity_comment1_delete_button);
			holder.comment2delete = (LinearLayout)vi.findViewById(R.id.activity_comment2_delete_button);
			holder.comment3delete = (LinearLayout)vi.findViewById(R.id.activity_comment3_delete_button);	
			holder.writecomments = (TextView)vi.findViewById(R.id.activity_write_comments);
			// Storing the holder as the view's tag lets a recycled convertView hand back its
			// cached lookups in the else branch.
			vi.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		if (formattedcontent != null)
		{			
			final anActivityItem item =  formattedcontent.get(position);
			// A null item, or one whose isValid is false, gets no binding, so a recycled row keeps
			// whatever the previous item left in it.
			if (item != null && item.isValid)
			{
				// the holder of this row, for click handlers that run after other rows were bound
				final ViewHolder rowHolder = holder;
				
				// The header area, main image and enlarge icon all open the same window with false
				// as the last argument; the comment icon and the comment count open it with true.
				if (holder.actionMainView != null)
				{
					holder.actionMainView.setOnClickListener(new OnClickListener() 
					{
						public void onClick(View arg0) 
						{
							ActivityFragment.TriggerAdvanceWindow(position, item.SourceMemberIMG, item.SourceMemberID, item.targetInfo, false);
						}
					});
				}
				if (holder.mainIMG != null)
				{
					holder.mainIMG.setOnClickListener(new OnClickListener() 
					{
						public void onClick(View arg0) 
						{
							ActivityFragment.TriggerAdvanceWindow(position, item.SourceMemberIMG, item.SourceMemberID, item.targetInfo, false);

						}
					});
				}
				if (holder.enlarge != null)
				{
					holder.enlarge.setOnClickListener(new OnClickListener() 
					{
						public void onClick(View arg0) 
						{
							ActivityFragment.TriggerAdvanceWindow(position, item.SourceMemberIMG, item.SourceMemberID, item.targetInfo, false);
						}
					});
				}
				if (holder.comment != null)
				{
					holder.comment.setOnClickListener(new OnClickListener() 
					{
						public void onClick(View arg0) 
						{
						
							ActivityFragment.TriggerAdvanceWindow(position, item.SourceMemberIMG, item.SourceMemberID, item.targetInfo, true);
						}
					});
				}
				if (holder.favorite != null)
				{
					if (favs_ != null)
					{
						// Sets both the drawable and a tag holding the drawable's resource id. The
						// click handler reads the tag to learn the current state, because an
						// ImageView has no getter for the resource it shows.
						if (favs_.get(position))
						{holder.favorite.setImageResource(R.drawable.fav_icon_on);holder.favorite.setTag(R.drawable.fav_icon_on);}
						else
						{holder.favorite.setImageResource(R.drawable.fav_icon_off);holder.favorite.setTag(R.drawable.fav_icon_off);}
					}
					holder.favorite.setOnClickListener(new OnClickListener() 
					{
						public void onClick(View arg0) 
						{
							
							// Toggles by the tag: an on tag becomes off, and any other tag, or no
							// tag when favs_ was null, becomes on. The tag is a boxed Integer, so
							// equals compares values. The fragment is then told the row and target
							// image id; favs_ itself is not changed.
							if (rowHolder.favorite != null && rowHolder.favorite.getTag() != null && rowHolder.favorite.getTag().equals(R.drawable.fav_icon_on))
							{
								rowHolder.favorite.setImageResource(R.drawable.fav_icon_off);
								rowHolder.favorite.setTag(R.drawable.fav_icon_off);
							}
							else
							{
								rowHolder.favorite.setImageResource(R.drawable.fav_icon_on);
								rowHolder.favorite.setTag(R.drawable.fav_icon_on);
							}
							ActivityFragment.TriggerFavorite(position, item.targetInfo.TargetImgID);

						}
					});
				}
				if (holder.like != null)
				{
					if (likes_ != null)
					{
						// Same drawable-plus-tag pattern as the favorite icon, read back by the
						// like click handler.
						if (likes_.get(position))
						{holder.like.setImageResource(R.drawable.like_icon_on);holder.like.setTag(R.drawable.like_icon_on);}
						else
						{holder.like.setImageResource(R.drawable.like_icon_off);holder.like.setTag(R.drawable.like_icon_off);}
					}
					holder.like.setOnClickListener(new OnClickListener() 
					{
						public void onClick(View arg0) 
						{
							// Same toggle as the favorite icon: a like_icon_on tag turns off, any
							// other tag or no tag turns on, and then the fragment gets the row and
							// target image id.
							if (rowHolder.like != null && rowHolder.like.getTag() != null && rowHolder.like.getTag().equals(R.drawable.like_icon_on))
							{
								rowHolder.like.setImageResource(R.drawable.like_icon_off);
								rowHolder.like.setTag(R.drawable.like_icon_off);
							}
							else
							{
								rowHolder.like.setImageResource(R.drawable.like_icon_on);
								rowHolder.like.setTag(R.drawable.like_icon_on);
							}
							ActivityFragment.TriggerLike(position ,item.targetInfo.TargetImgID);
						}
					});
				}
				if (holder.writecomments != null)
				{
					holder.writecomments.setOnClickListener(new OnClickListener() 
					{
						public void onClick(View arg0) 
						{
							// Opens the comment view for the target image. The argument order is
							// image id first, then position, the reverse of TriggerFavorite and
							// TriggerLike.
							ActivityFragment.TriggerCommentView(item.targetInfo.TargetImgID, position);
						}
					});
				}
				if (holder.userIMG != null)
				{
					holder.userIMG.setOnClickListener(new OnClickListener() 
					{
						public void onClick(View arg0) 
						{
							// The poster's avatar opens that member's profile, using the id, type
							// and name carried on the item.
							ActivityFragment.TriggerProfileRedirect(item.SourceMemberID, item.SourceMemberType, item.SourceMemberName);

						}
					});
				}
				if (holder.comment1img != null)
				{
					// Comment avatar and name listeners are attached whatever the comment count.
					// They look the comment up when clicked, so slot n needs at least n+1 comments
					// at that moment. The comment section below hides slots beyond the count.
					holder.comment1img.setOnClickListener(new OnClickListener() 
					{
						public void onClick(View arg0) 
						{
							ActivityFragment.TriggerProfileRedirect(item.targetInfo.TargetImageComments.get(0).CommentMemberID, item.targetInfo.TargetImageComments.get(0).CommentMemberType, item.targetInfo.TargetImageComments.get(0).CommentMemberName);

						}
					});
				}
				if (holder.comment2img != null)
				{
					holder.comment2img.setOnClickListener(new OnClickListener() 
					{

						public void onClick(View arg0) 
						{
							ActivityFragment.TriggerProfileRedirect(item.targetInfo.TargetImageComments.get(1).CommentMemberID, item.targetInfo.TargetImageComments.get(1).CommentMemberType, item.targetInfo.TargetImageComments.get(1).CommentMemberName);

						}
					});
				}
				if (holder.comment3img != null)
				{
					holder.comment3img.setOnClickListener(new OnClickListener() 
					{
						public void onClick(View arg0) 
						{
							ActivityFragment.TriggerProfileRedirect(item.targetInfo.TargetImageComments.get(2).CommentMemberID, item.targetInfo.TargetImageComments.get(2).CommentMemberType, item.targetInfo.TargetImageComments.get(2).CommentMemberName);

						}
					});
				}
				
				if (holder.comment1name != null)
				{
					holder.comment1name.setOnClickListener(new OnClickListener() 
					{
						public void onClick(View arg0) 
						{
							ActivityFragment.TriggerProfileRedirect(item.targetInfo.TargetImageComments.get(0).CommentMemberID, item.targetInfo.TargetImageComments.get(0).CommentMemberType, item.targetInfo.TargetImageComments.get(0).CommentMemberName);

						}
					});
				}
				if (holder.comment2name != null)
				{
					holder.comment2name.setOnClickListener(new OnClickListener() 
					{

						public void onClick(View arg0) 
						{
							ActivityFragment.TriggerProfileRedirect(item.targetInfo.TargetImageComments.get(1).CommentMemberID, item.targetInfo.TargetImageComments.get(1).CommentMemberType, item.targetInfo.TargetImageComments.get(1).CommentMemberName);

						}
					});
				}
				if (holder.comment3name != null)
				{
					holder.comment3name.setOnClickListener(new OnClickListener() 
					{
						public void onClick(View arg0) 
						{
							ActivityFragment.TriggerProfileRedirect(item.targetInfo.TargetImageComments.get(2).CommentMemberID, item.targetInfo.TargetImageComments.get(2).CommentMemberType, item.targetInfo.TargetImageComments.get(2).CommentMemberName);

						}
					});
				}
				// =============================Images=====================
				if (item.targetInfo.TargetImageLargeURL != null && holder.mainIMG != null)
				{
					// Loads the large image into the main view asynchronously. The listener
					// callbacks are empty, so the loading and error images come only from options.
					// A null URL skips the call, leaving the recycled row's previous bitmap.
					// targetInfo is dereferenced without a null check, so a valid item needs a
					// non-null targetInfo.
					imageLoader.displayImage(item.targetInfo.TargetImageLargeURL, holder.mainIMG, options, new SimpleImageLoadingListener() 
					{
						@Override
						public void onLoadingStarted(String imageUri, View view) 
						{
						}
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) 
						{
						}
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
						{
						}
					}, new ImageLoadingProgressListener() 
					{
						public void onProgressUpdate(String imageUri, View view, int current, int total) 
						{
						}
					});
				}	
				if (item.SourceMemberIMG != null && holder.userIMG != null)
				{
					// The poster's avatar uses the same options, so a failed or empty URI shows
					// the faa_headshot drawable.
					imageLoader.displayImage(item.SourceMemberIMG, holder.userIMG, options, new SimpleImageLoadingListener() 
					{
						@Override
						public void onLoadingStarted(String imageUri, View view) 
						{
						}
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) 
						{
						}
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
						{
						}
					}, new ImageLoadingProgressListener() 
					{
						public void onProgressUpdate(String imageUri, View view, int current, int total) 
						{
						}
					});
				}	
				if (item.SourceMemberName != null && holder.userName != null)
				{
					holder.userName.setText(item.SourceMemberName);
				}
				// The caption is the action word, two spaces, then the bold title and a full stop.
				// Only the four known action strings are copied; any other value, or none, gives
				// an empty action. The title is HTML-escaped first so characters like & or < show
				// as text: action liked with title A&B gives the source liked  <b>A&amp;B</b>. and
				// shows A&B in bold.
				if (item.targetInfo.TargetImageTitle != null && holder.imageTitle != null)
				{
					String action = "";
					if (item.ActionDescription != null)
					{
						if (item.ActionDescription.equals("favorited"))
						{action = "favorited";}
						else if (item.ActionDescription.equals("commented on"))
						{action = "commented on";}
						else if (item.ActionDescription.equals("liked"))
						{action = "liked";}
						else if (item.ActionDescription.equals("uploaded"))
						{action = "uploaded";}

					}
					holder.imageTitle.setText(Html.fromHtml(action+"  "+"<b>"+TextUtils.htmlEncode(item.targetInfo.TargetImageTitle)+"</b>."));
				}
				// Picks the action icon from the same four strings, using the off-state drawables
				// for favorited and liked. An unrecognised action sets nothing, so the view keeps
				// its previous drawable.
				if (item.ActionDescription != null && holder.imageAction != null)
				{
					if (item.ActionDescription.equals("favorited"))
					{holder.imageAction.setImageResource(R.drawable.fav_icon_off);}
					else if (item.ActionDescription.equals("commented on"))
					{holder.imageAction.setImageResource(R.drawable.comment_icon_off);}
					else if (item.ActionDescription.equals("liked"))
					{holder.imageAction.setImageResource(R.drawable.like_icon_off);}
					else if (item.ActionDescription.equals("uploaded"))
					{holder.imageAction.setImageResource(R.drawable.upload_ic);}
				}
				// TargetImageTime must be a decimal count of epoch seconds that fits in an int, or
				// Integer.parseInt throws NumberFormatException and the row fails to bind.
				if (item.targetInfo.TargetImageTime != null && holder.actionTime != null)
				{
					// time
					int timestamp = Integer.parseInt(item.targetInfo.TargetImageTime);
					// Current time in epoch seconds: milliseconds times 0.001, truncated by the
					// int cast.
					int currenttime = (int)(System.currentTimeMillis() * .001);
					// Elapsed seconds. A timestamp ahead of the device clock gives a negative
					// value, which falls into the first branch and shows "a moment ago".
					int timeSince = currenttime - timestamp;
					
					//seconds 
					//(1sec to 59 sec)
					if (timeSince < 60)
					{holder.actionTime.setText("a moment ago");}
					//minutes
					//(1min to 59 min)
					else if (timeSince >= 60 && timeSince < 3600)
					{
						// Whole minutes by integer division, with the singular word only for
						// exactly 1: 150 seconds gives 150 / 60 = 2, shown as "2 minutes ago".
						int value = timeSince / 60;
						if (value == 1)
						{
							holder.actionTime.setText(value+" minute ago");
						}
						else
						{
							holder.actionTime.setText(value+" minutes ago");
						}
					}
					//hours
					//(1hr to 23 hr)
					else if (timeSince >= 3600 && timeSince < 86400)
					{
						// Whole hours: 7500 seconds gives 7500 / 3600 = 2, shown as "2 hours ago",
						// while 3600 to 7199 seconds show "1 hour ago".
						int value = timeSince / 3600;
						if (value == 1)
						{
							holder.actionTime.setText(value+" hour ago");
						}
						else
						{
							holder.actionTime.setText(value+" hours ago");
						}
					}
					//days
					else
					{
						// Anything from 86400 seconds up is counted in whole days: 200000 / 86400
						// = 2, shown as "2 days ago".
						int value = timeSince / 86400;
						if (value == 1)
						{
							holder.actionTime.setText(value+" day ago");
						}
						else
						{
							holder.actionTime.setText(value+" days ago");
						}
					}
				}
				
				// The comment section binds only when the item has a comment list and the layout
				// has the comments container. If either is missing, the three slots keep their
				// previous visibility and content.
				if (item.targetInfo.TargetImageComments != null && holder.comments != null)
				{
					final List<aComment> allComments = item.targetInfo.TargetImageComments;
					// The header shows the full count even though at most three slots are filled:
					// 5 comments give "Comments (5)", with slots for list entries 0, 1 and 2.
					int total_comments = allComments.size();
					holder.commentNumbers.setText("Comments (" + total_comments+ ")");

					if (holder.commentNumbers != null)
					{
						holder.commentNumbers.setOnClickListener(new OnClickListener() 
						{
							public void onClick(View arg0) 
							{
								ActivityFragment.TriggerAdvanceWindow(position, item.SourceMemberIMG, item.SourceMemberID, item.targetInfo,true);

							}
						});
					}
					// Read once, so every visible comment time in the row is measured against the
					// same instant.
					int currenttime = (int)(System.currentTimeMillis() * .001);

					// Each count case sets all three slot visibilities, because a recycled row may
					// have shown a different number. A count of 0 hides all three, 1 and 2 show
					// that many, and anything above 2 shows all three.
					if (total_comments == 0)
					{
						holder.comment1.setVisibility(View.GONE);
						holder.comment2.setVisibility(View.GONE);
						holder.comment3.setVisibility(View.GONE);
					}
					else if (total_comments == 1)
					{
						holder.comment1.setVisibility(View.VISIBLE);
						holder.comment2.setVisibility(View.GONE);
						holder.comment3.setVisibility(View.GONE);

						// The delete button appears only when the comment's member id equals
						// DataStore.getUserMemberId(). equals is called on CommentMemberID, so
						// that field must be non-null. Visibility is set in both directions
						// because the row may be recycled.
						if (allComments.get(0).CommentMemberID.equals(DataStore.getUserMemberId()))
						{
							if (holder.comment1delete != null)
							{
								holder.comment1delete.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							if (holder.comment1delete != null)
							{
								holder.comment1delete.setVisibility(View.GONE);
							}
						}
						
						//commment 1 image and name
						if (allComments.get(0).CommentMemberIMG != null && holder.comment1img != null)
						{
							// Comment avatars use the same options, so a failed load shows the
							// fail image in the slot.
							imageLoader.displayImage(allComments.get(0).CommentMemberIMG, holder.comment1img, options, new SimpleImageLoadingListener() 
							{
								@Override
								public void onLoadingStarted(String imageUri, View view) 
								{
								}
								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) 
								{
								}
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
								{
								}
							}, new ImageLoadingProgressListener() 
							{
								public void onProgressUpdate(String imageUri, View view, int current, int total) 
								{
								}
							});
						}
						if (allComments.get(0).CommentMemberName != null && holder.comment1name != null)
						{
							holder.comment1name.setText(allComments.get(0).CommentMemberName);
						}
						if (allComments.get(0).CommentContent != null && holder.comment1msg != null)
						{
							holder.comment1msg.setText(allComments.get(0).CommentContent);
						}
						//commment 1
						if (allComments.get(0).CommentTimeStamp != null && holder.comment1time != null)
						{
							// Same thresholds as the action time, but the unit is plural for every
							// value: 300 seconds gives 300 / 60 = 5, shown as "5 minutes ago". A
							// non-numeric timestamp throws here as well.
							int timestamp = Integer.parseInt(allComments.get(0).CommentTimeStamp);
							int timeSince_ = currenttime - timestamp;
							
							if (timeSince_ < 60)
							{holder.comment1time.setText("a moment ago");}

							else if (timeSince_ >= 60 && timeSince_ < 3600)
							{
								int value = timeSince_ / 60;
								holder.comment1time.setText(value+" minutes ago");
							}

							else if (timeSince_ >= 3600 && timeSince_ < 86400)
							{
								int value = timeSince_ / 3600;
								holder.comment1time.setText(value+" hours ago");
							}
							else
							{
								int value = timeSince_ / 86400;
								holder.comment1time.setText(value+" days ago");
							}
						}
						// The id is copied into a final local so the delete listener captures this
						// comment's id at bind time instead of reading the list later. The third
						// TriggerDelete argument is the slot index.
						final String commentID1 = allComments.get(0).CommentID;
						if (holder.comment1delete != null)
						{
							holder.comment1delete.setOnClickListener(new OnClickListener() 
							{
								public void onClick(View arg0) 
								{
									ActivityFragment.TriggerDelete(commentID1, position, 0);
								}
							});
						}

					}
					else if (total_comments == 2)
					{
						// With two comments, each slot is filled with the same steps as the
						// single-comment case, and the third slot is hidden.
						holder.comment1.setVisibility(View.VISIBLE);
						holder.comment2.setVisibility(View.VISIBLE);
						holder.comment3.setVisibility(View.GONE);
						//commment 1 image and name

						if (allComments.get(0).CommentMemberID.equals(DataStore.getUserMemberId()))
						{
							if (holder.comment1delete != null)
							{
								holder.comment1delete.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							if (holder.comment1delete != null)
							{
								holder.comment1delete.setVisibility(View.GONE);
							}
						}
						
						if (allComments.get(0).CommentMemberIMG != null && holder.comment1img != null)
						{
							imageLoader.displayImage(allComments.get(0).CommentMemberIMG, holder.comment1img, options, new SimpleImageLoadingListener() 
							{
								@Override
								public void onLoadingStarted(String imageUri, View view) 
								{
								}
								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) 
								{
								}
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
								{
								}
							}, new ImageLoadingProgressListener() 
							{
								public void onProgressUpdate(String imageUri, View view, int current, int total) 
								{
								}
							});
						}
						if (allComments.get(0).CommentMemberName != null && holder.comment1name != null)
						{
							holder.comment1name.setText(allComments.get(0).CommentMemberName);
						}
						if (allComments.get(0).CommentContent != null && holder.comment1msg != null)
						{
							holder.comment1msg.setText(allComments.get(0).CommentContent);
						}
						//commment 1
						if (allComments.get(0).CommentTimeStamp != null && holder.comment1time != null)
						{
							int commentTimestamp = Integer.parseInt(allComments.get(0).CommentTimeStamp);
							int timeSince_ = currenttime - commentTimestamp;
							
							if (timeSince_ < 60)
							{holder.comment1time.setText("a moment ago");}

							else if (timeSince_ >= 60 && timeSince_ < 3600)
							{
								int value = timeSince_ / 60;
								holder.comment1time.setText(value+" minutes ago");
							}

							else if (timeSince_ >= 3600 && timeSince_ < 86400)
							{
								int value = timeSince_ / 3600;
								holder.comment1time.setText(value+" hours ago");
							}
							else
							{
								int value = timeSince_ / 86400;
								holder.comment1time.setText(value+" days ago");
							}
						}
						//commment 2

						if (allComments.get(1).CommentMemberID.equals(DataStore.getUserMemberId()))
						{
							if (holder.comment2delete != null)
							{
								holder.comment2delete.setVisibility(View.VISIBLE);

							}
						}
						else
						{
							if (holder.comment2delete != null)
							{
								holder.comment2delete.setVisibility(View.GONE);
							}
						}
						
						if (allComments.get(1).CommentMemberIMG != null && holder.comment2img != null)
						{
							imageLoader.displayImage(allComments.get(1).CommentMemberIMG, holder.comment2img, options, new SimpleImageLoadingListener() 
							{
								@Override
								public void onLoadingStarted(String imageUri, View view) 
								{
								}
								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) 
								{
								}
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
								{
								}
							}, new ImageLoadingProgressListener() 
							{
								public void onProgressUpdate(String imageUri, View view, int current, int total) 
								{
								}
							});
						}
						if (allComments.get(1).CommentMemberName != null && holder.comment2name != null)
						{
							holder.comment2name.setText(allComments.get(1).CommentMemberName);
						}
						if (allComments.get(1).CommentContent != null && holder.comment2msg != null)
						{
							holder.comment2msg.setText(allComments.get(1).CommentContent);
						}
						if (allComments.get(1).CommentTimeStamp != null && holder.comment2time != null)
						{
							// The second comment's time is measured against the shared currenttime
							// read before the count branches.
							int commentTimestamp = Integer.parseInt(allComments.get(1).CommentTimeStamp);
							int timeSince_ = currenttime - commentTimestamp;
							
							if (timeSince_ < 60)
							{holder.comment2time.setText("a moment ago");}

							else if (timeSince_ >= 60 && timeSince_ < 3600)
							{
								int value = timeSince_ / 60;
								holder.comment2time.setText(value+" minutes ago");
							}

							else if (timeSince_ >= 3600 && timeSince_ < 86400)
							{
								int value = timeSince_ / 3600;
								holder.comment2time.setText(value+" hours ago");
							}
							else
							{
								int value = timeSince_ / 86400;
								holder.comment2time.setText(value+" days ago");
							}
						}
						// Both ids are captured before either listener is set. TriggerDelete
						// receives slot indices 0 and 1, matching each comment's index in the
						// list.
						final String commentID1 = allComments.get(0).CommentID;
						final String commentID2 = allComments.get(1).CommentID;
						if (holder.comment1delete != null)
						{
							holder.comment1delete.setOnClickListener(new OnClickListener() 
							{
								public void onClick(View arg0) 
								{
									ActivityFragment.TriggerDelete(commentID1, position, 0);
								}
							});
						}
						if (holder.comment2delete != null)
						{
							holder.comment2delete.setOnClickListener(new OnClickListener() 
							{
								public void onClick(View arg0) 
								{
									ActivityFragment.TriggerDelete(commentID2, position, 1);
								}
							});
						}
					}
					//more than 2 comments
					else if (total_comments > 2)
					{
						// With three or more comments, only list entries 0, 1 and 2 are shown, in
						// list order.
						holder.comment1.setVisibility(View.VISIBLE);
						holder.comment2.setVisibility(View.VISIBLE);
						holder.comment3.setVisibility(View.VISIBLE);

						//commment 1 image and name
						if (allComments.get(0).CommentMemberID.equals(DataStore.getUserMemberId()))
						{
							if (holder.comment1delete != null)
							{
								holder.comment1delete.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							if (holder.comment1delete != null)
							{
								holder.comment1delete.setVisibility(View.GONE);
							}
						}
						if (allComments.get(0).CommentMemberIMG != null && holder.comment1img != null)
						{
							imageLoader.displayImage(allComments.get(0).CommentMemberIMG, holder.comment1img, options, new SimpleImageLoadingListener() 
							{
								@Override
								public void onLoadingStarted(String imageUri, View view) 
								{
								}
								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) 
								{
								}
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
								{
								}
							}, new ImageLoadingProgressListener() 
							{
								public void onProgressUpdate(String imageUri, View view, int current, int total) 
								{
								}
							});
						}
						if (allComments.get(0).CommentMemberName != null && holder.comment1name != null)
						{
							holder.comment1name.setText(allComments.get(0).CommentMemberName);
						}
						if (allComments.get(0).CommentContent != null && holder.comment1msg != null)
						{
							holder.comment1msg.setText(allComments.get(0).CommentContent);
						}
						//commment 1
						if (allComments.get(0).CommentTimeStamp != null && holder.comment1time != null)
						{
							int commentTimestamp = Integer.parseInt(allComments.get(0).CommentTimeStamp);
							int timeSince_ = currenttime - commentTimestamp;
							
							if (timeSince_ < 60)
							{holder.comment1time.setText("a moment ago");}

							else if (timeSince_ >= 60 && timeSince_ < 3600)
							{
								int value = timeSince_ / 60;
								holder.comment1time.setText(value+" minutes ago");
							}

							else if (timeSince_ >= 3600 && timeSince_ < 86400)
							{
								int value = timeSince_ / 3600;
								holder.comment1time.setText(value+" hours ago");
							}
							else
							{
								int value = timeSince_ / 86400;
								holder.comment1time.setText(value+" days ago");
							}
						}
						//commment 2

						if (allComments.get(1).CommentMemberID.equals(DataStore.getUserMemberId()))
						{
							// In this branch the second delete button also needs the commenter's
							// name to equal DataStore.getUserName(), ignoring case; a matching id
							// with a different name hides it. When the ids match,
							// CommentMemberName must be non-null here.
							if (holder.comment2delete != null && allComments.get(1).CommentMemberName.equalsIgnoreCase(DataStore.getUserName()))
							{
								holder.comment2delete.setVisibility(View.VISIBLE);

							}
							else
							{
								if (holder.comment2delete != null)
								{
									holder.comment2delete.setVisibility(View.GONE);
								}
							}
						}
						else
						{
							if (holder.comment2delete != null)
							{
								holder.comment2delete.setVisibility(View.GONE);
							}
						}	

						if (allComments.get(1).CommentMemberIMG != null && holder.comment2img != null)
						{
							imageLoader.displayImage(allComments.get(1).CommentMemberIMG, holder.comment2img, options, new SimpleImageLoadingListener() 
							{
								@Override
								public void onLoadingStarted(String imageUri, View view) 
								{
								}
								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) 
								{
								}
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
								{
								}
							}, new ImageLoadingProgressListener() 
							{
								public void onProgressUpdate(String imageUri, View view, int current, int total) 
								{
								}
							});
						}
						if (allComments.get(1).CommentMemberName != null && holder.comment2name != null)
						{
							holder.comment2name.setText(allComments.get(1).CommentMemberName);
						}
						if (allComments.get(1).CommentContent != null && holder.comment2msg != null)
						{
							holder.comment2msg.setText(allComments.get(1).CommentContent);
						}
						if (allComments.get(1).CommentTimeStamp != null && holder.comment2time != null)
						{
							// Same relative-time rule: 7200 seconds since gives 7200 / 3600 = 2,
							// shown as "2 hours ago".
							int commentTimestamp = Integer.parseInt(allComments.get(1).CommentTimeStamp);
							int timeSince_ = currenttime - commentTimestamp;
							if (timeSince_ < 60)
							{holder.comment2time.setText("a moment ago");}

							else if (timeSince_ >= 60 && timeSince_ < 3600)
							{
								int value = timeSince_ / 60;
								holder.comment2time.setText(value+" minutes ago");
							}

							else if (timeSince_ >= 3600 && timeSince_ < 86400)
							{
								int value = timeSince_ / 3600;
								holder.comment2time.setText(value+" hours ago");
							}
							else
							{
								int value = timeSince_ / 86400;
								holder.comment2time.setText(value+" days ago");
							}
						}
						//comment 3
						if (allComments.get(2).CommentMemberID.equals(DataStore.getUserMemberId()))
						{
							if (holder.comment3delete != null)
							{
								holder.comment3delete.setVisibility(View.VISIBLE);

							}
						}
						else
						{
							if (holder.comment3delete != null)
							{
								holder.comment3delete.setVisibility(View.GONE);
							}
						}
						// The third comment repeats the single-comment steps with index 2 and the
						// comment3 views.
						if (allComments.get(2).CommentMemberIMG != null && holder.comment3img != null)
						{
							imageLoader.displayImage(allComments.get(2).CommentMemberIMG, holder.comment3img, options, new SimpleImageLoadingListener() 
							{
								@Override
								public void onLoadingStarted(String imageUri, View view) 
								{
								}
								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) 
								{
								}
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
								{
								}
							}, new ImageLoadingProgressListener() 
							{
								public void onProgressUpdate(String imageUri, View view, int current, int total) 
								{
								}
							});
						}
						if (allComments.get(2).CommentMemberName != null && holder.comment3name != null)
						{
							holder.comment3name.setText(allComments.get(2).CommentMemberName);
						}
						if (allComments.get(2).CommentContent != null && holder.comment3msg != null)
						{
							holder.comment3msg.setText(allComments.get(2).CommentContent);
						}
						if (allComments.get(2).CommentTimeStamp != null && holder.comment3time != null)
						{
							int commentTimestamp = Integer.parseInt(allComments.get(2).CommentTimeStamp);
							int timeSince_ = currenttime - commentTimestamp;
							
							if (timeSince_ < 60)
							{holder.comment3time.setText("a moment ago");}

							else if (timeSince_ >= 60 && timeSince_ < 3600)
							{
								int value = timeSince_ / 60;
								holder.comment3time.setText(value+" minutes ago");
							}
							else if (timeSince_ >= 3600 && timeSince_ < 86400)
							{
								int value = timeSince_ / 3600;
								holder.comment3time.setText(value+" hours ago");
							}

							else
							{
								int value = timeSince_ / 86400;
								holder.comment3time.setText(value+" days ago");
							}
						}
						// All three ids are captured as finals. The third delete passes slot index
						// 2, matching its index in TargetImageComments.
						final String commentID1 = allComments.get(0).CommentID;
						final String commentID2 = allComments.get(1).CommentID;
						final String commentID3 = allComments.get(2).CommentID;
						if (holder.comment1delete != null)
						{
							holder.comment1delete.setOnClickListener(new OnClickListener() 
							{
								public void onClick(View arg0) 
								{
									ActivityFragment.TriggerDelete(commentID1, position, 0);
								}
							});
						}
						if (holder.comment2delete != null)
						{
							holder.comment2delete.setOnClickListener(new OnClickListener() 
							{
								public void onClick(View arg0) 
								{
									ActivityFragment.TriggerDelete(commentID2, position, 1);
								}
							});
						}
						if (holder.comment3delete != null)
						{
							holder.comment3delete.setOnClickListener(new OnClickListener() 
							{
								public void onClick(View arg0) 
								{
									ActivityFragment.TriggerDelete(commentID3, position, 2);
								}
							});
						}
					}
				}

			}
		}
		// Returns the inflated or recycled view whether or not any binding happened.
		return vi;
	}
	/**
	 * Per-row cache of child views, found once at inflation and stored as the row's tag. Any field
	 * can be null when the inflated layout lacks that id.
	 */
	class ViewHolder
	{
		ImageView mainIMG;
		ImageView enlarge;
		ImageView comment;
		ImageView favorite;
		ImageView like;
		ImageView userIMG;
		TextView userName;
		LinearLayout actionMainView;
		TextView imageTitle;
		ImageView imageAction;
		TextView actionTime;
		TextView commentNumbers;
		LinearLayout comments;
		TextView nocomment;
		/**
		 * The three comment slot containers, shown or hidden by the comment count. The img, name,
		 * time, msg and delete fields below belong to slot 1, 2 or 3 by their digit.
		 */
		RelativeLayout comment1;
		RelativeLayout comment2;
		RelativeLayout comment3;
		ImageView comment1img;
		ImageView comment2img;
		ImageView comment3img;
		TextView comment1name;
		TextView comment2name;
		TextView comment3name;
		TextView comment1time;
		TextView comment2time;
		TextView comment3time;
		TextView comment1msg;
		TextView comment2msg;
		TextView comment3msg;
		/**
		 * Delete buttons are LinearLayouts used as click targets, shown only for comments whose
		 * member id matches DataStore's member id.
		 */
		LinearLayout comment1delete;
		LinearLayout comment2delete;
		LinearLayout comment3delete;
		/**
		 * Tapping this text opens the comment view through TriggerCommentView rather than the
		 * window the comment icon opens.
		 */
		TextView writecomments;
	}
}
