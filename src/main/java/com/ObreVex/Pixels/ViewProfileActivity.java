/*
 * Shows one member's profile: a header with name, follower count, join year, biography and
 * headshot, a follow or edit button, a menu of images, galleries, favorites, follow lists,
 * activity and biography, and a comment bar that activity rows open through static helpers.
 * onCreate reads the member id and type from the intent extras, binds views for the tablet or the
 * phone layout, starts background loaders and puts the first content fragment into the fragment
 * holder. Loaders receive a CountDownLatch and a list or model to fill; a paired AsyncTask waits
 * on that latch off the UI thread and then binds adapters, header text or fragments in
 * onPostExecute. Clicks go through one OnClickListener that switches on view ids and one item
 * listener that switches on list tags, and both replace the fragment in R.id.fragment_holder.
 * Static fields hold the comment bar views and the current activity tag, so they are shared by
 * every instance and the latest onCreate wins.
 */
package com.ObreVex.Pixels;

import Utils.CustomBubblePopupWindow;
import Utils.HelperFunctions;
import Utils.StyledTextViewRegular;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.Ixrizo.R;
import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.Adapters.ProfileListItemAdapter;
import com.ObreVex.Pixels.AsyncTasks.GetIncomingActivityFilters;
import com.ObreVex.Pixels.AsyncTasks.GetMemberData;
import com.ObreVex.Pixels.AsyncTasks.GetMemberGalleries;
import com.ObreVex.Pixels.AsyncTasks.GetOutgoingActivityFilters;
import com.ObreVex.Pixels.AsyncTasks.GetUserInformation;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.Fragments.ActivityFragment;
import com.ObreVex.Pixels.Fragments.MemberBiographyFragment;
import com.ObreVex.Pixels.Fragments.MemberFavoritesFragment;
import com.ObreVex.Pixels.Fragments.MemberFollowFragment;
import com.ObreVex.Pixels.Fragments.MemberGalleriesFragment;
import com.ObreVex.Pixels.Fragments.MemberGalleryImagesFragment;
import com.ObreVex.Pixels.Fragments.MemberImagesFragment;
import com.ObreVex.Pixels.model.aComment;
import com.ObreVex.Pixels.model.aGallery;
import com.ObreVex.Pixels.model.aGridImage;
import com.ObreVex.Pixels.model.aMemberData;
import com.ObreVex.Pixels.model.aProfileListItem;
import com.ObreVex.Pixels.model.aRepliedCommentDTO;
import com.ObreVex.Pixels.model.aTargetImageInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ViewProfileActivity extends BaseActivity{

	/**
	 * Starts at a count of one and is handed to GetMemberData together with AMemberData;
	 * LoadMemberData blocks on it in the background and reads AMemberData only after it opens, so
	 * the header is written after the member data task has counted it down.
	 */
	public CountDownLatch Latch;
	/**
	 * Member details shared between GetMemberData, which receives it in onCreate, LoadMemberData,
	 * which copies it into the header, and the biography tab and link, which put its biography
	 * into the fragment bundle at click time.
	 */
	private aMemberData AMemberData;
	//UI ELEMENTS AND INIT VARIABLES
	private LinearLayout ListSelectorTabLayout, ListSelectorTabLayout2, ListSelectorTabLayout3,
	ListSelectorTabLayout4, ListSelectorTabLayout5, ListSelectorTabLayout6, AboutTabLayout;
	/**
	 * On tablets these six buttons show which of the six tabs is selected; a tab press that
	 * switches tabs sets its own button and clears the other five, and that selected state is what
	 * decides between switching fragments and opening the tab's dropdown.
	 */
	private Button ProfileListSelectorButton, ProfileListSelectorButton2, ProfileListSelectorButton3,
	ProfileListSelectorButton4, ProfileListSelectorButton5, ProfileListSelectorButton6, AboutButton;
	/**
	 * On tablets these are found in the activity layout during onCreate; on phones
	 * AdvanceSearchPopup.onCreate assigns them from its inflated menu, and on tablets its activity
	 * case reassigns the two direction buttons, so which views these fields point at depends on
	 * the device and on which popup content was built last.
	 */
	private Button ImagesButton, GalleriesButton, FavoritesButton, FollowersButton, FollowingButton, 
	ActivityButton, IncomingActivityButton, OutgoingActivityButton;
	/**
	 * Sub-menus under the images, galleries and activity buttons, shown or hidden by the click
	 * handler so only the active menu's options are visible, plus the container the fragments are
	 * placed in.
	 */
	private LinearLayout ImagesListItemsLayout, GalleriesListItemsLayout, ActivityListItemsLayout, FragmentHolder;
	/**
	 * Labels naming the current sub-choice: SelectorTextView is the phone label and the tablet
	 * images label, and the numbered ones belong to tablet tabs two, three and five.
	 */
	public TextView SelectorTextView, SelectorTextView2, SelectorTextView3, SelectorTextView5;
	private ImageView ImagesNavArrowImageView, MemberHeadshotImageView;
	private View SlidingBarView;
	private LinearLayout AboutLayout, ProfileListSelectorLayout, ProfileListSelectorLayout2,
	ProfileListSelectorLayout3, ProfileListSelectorLayout5;
	public static ArrayList<aGridImage> currentActivityList;
	private ArrayList<aGridImage> MemberGalleryImages;
	private boolean ViewActivity;
	//POPUP WINDOW
	private ViewProfileActivity.AdvanceSearchPopup dw;
	//LISTVIEWS
	private ListView ImagesListView, GalleriesListView, dropDownListView, dropDownListView2;
	/**
	 * The incoming and outgoing lists are swapped by the direction buttons; their views are tagged
	 * in onCreate so MyOnItemClickListener can tell which filter set a click came from.
	 */
	private ListView IncomingActivityListView, OutgoingActivityListView;
	/**
	 * The incoming and outgoing adapters stay null until LoadIncomingActivityList and
	 * LoadOutgoingActivityList post, so code that reads them has to run after those tasks;
	 * ChooseActivityListItem waits on incomingFragmentLatch for exactly this reason.
	 */
	public ProfileListItemAdapter ImagesListAdapter, GalleriesListAdapter, FollowListAdapter, IncomingActivityListAdapter, OutgoingActivityListAdapter;
	/**
	 * Row order of the images menu; the images branch of MyOnItemClickListener switches on the row
	 * index, so index 0 reloads all images, 1 and 2 start the two picker activities, and 3 and 4
	 * reload with presetAction 1 and 2. Reordering these labels changes which action a row fires.
	 */
	private String[] DefaultImagesArray = {"View All", "Upload from Dropbox", "Upload from Camera Roll","Edit", "Delete"};
	//ARRAYLISTS
	private ArrayList<aProfileListItem> ImagesArrayList, GalleriesArrayList, FollowArrayList, IncomingActivityArrayList, OutgoingActivityArrayList;
	//GLOBAL ELEMENTS
	private int selection=0, activitySelection = 0;
	/**
	 * Tablet-only link under the biography, made visible by the layout listener in
	 * setUpAboutMoreButton when the text is cut short, and routed to the biography tab by the
	 * click handler.
	 */
	private StyledTextViewRegular aboutMore;
	private FragmentManager fragmentManager;
	/**
	 * MyProfile gates the tablet images dropdown, HaveGalleries makes the gallery fetch run once
	 * per activity instance, and ClickFromAbout lets the first list-tab press after the phone
	 * About tab skip opening the popup.
	 */
	private boolean MyProfile = false, HaveGalleries = false, isActivityDirect = false, ClickFromAbout = false;
	/**
	 * View id of the most recent menu choice, set in onCreate to images or activity and updated by
	 * the menu button handlers.
	 */
	private int prevclickedButton = 0;
	/**
	 * Each screen keeps its own follow buttons.
	 */
	private TextView LandFollowButton, PortFollowButton;
	/**
	 * Header fields written by LoadMemberData; NumFollowersTextView is also raised or lowered by
	 * one after a successful follow toggle, which parses its current text.
	 */
	public TextView UserNameTextView, NumFollowersTextView, DateJoinedTextView, BiographyTextView;
	
	//ACTIVITY VARIABLES

	private static String myActivityTag;
	/**
	 * isIncomingDirection decides which activity list, filter list and bundle flag the activity
	 * tab uses; outgoingSelected records that outgoing was picked last, so tab five on one's own
	 * profile reopens on outgoing.
	 */
	private boolean isIncomingDirection = true, outgoingSelected = false;
	/**
	 * Filter id last sent to ActivityFragment for each direction; row 0 of either filter list is
	 * sent as "all" rather than an item id.
	 */
	private String lastSelectedFilterin = "all", lastSelectedFilterout = "all";
	/**
	 * Redirect values come from the intent extras; redirectType picks the filter in
	 * ChooseActivityListItem, and its default "unspecified" maps to filter "all" there.
	 */
	private String redirectType = "unspecified", redirectTargetIMG = "", redirectTargetMEMID = "", redirectTargetMEMType = "", PrevNavText, UserNameText, MemberId, MemberType;

	/**
	 * Filled by GetMemberGalleries; menu row n+1 corresponds to galleries.get(n) because row 0 of
	 * the galleries menu is the fixed View All row.
	 */
	private ArrayList<aGallery> galleries;
	/**
	 * 0, 1 or 2, set by tablet clicks on images rows 0, 3 and 4; tab one passes it back as
	 * presetAction when it reopens the images fragment, so the last chosen images mode survives
	 * tab switches.
	 */
	public int imagesPresetAction = 0;
	/**
	 * galleryID holds the gallery picked in the tablet gallery menu or through setGallery; tab two
	 * reopens that gallery's images while it is non-null.
	 */
	public String incActivityID, outActivityID, galleryID;
	/**
	 * incomingFragmentLatch opens once the incoming adapter is bound; fragmentlatch is replaced
	 * with a fresh one-count latch for each gallery fetch and is what OpenGalleries waits on.
	 */
	private CountDownLatch incomingFragmentLatch, fragmentlatch;	
	
	//COMMENT SECTION VARIABLES
	static LinearLayout commentView;
	/**
	 * Static so the static comment helpers can reach it. It points at the input of the last
	 * created instance, and is null once that instance is destroyed.
	 */
	public static EditText CurrentCommentInput;
	/**
	 * Static comment bar views bound by the most recent onCreate and cleared by onDestroy only
	 * when the destroyed instance owns them, so the static helpers below operate on the newest
	 * screen.
	 */
	static Button CurrentCommentPost;
	/**
	 * Reply target of the last toggleCommentInput call; null stands for a top-level comment on the
	 * image.
	 */
	static aRepliedCommentDTO commentPackageDTO;
	static LinearLayout ReplyCommentView;
	static ImageView ReplyCommentIMG, CurrentCommentIMG;
	static TextView ReplyCommentName, ReplyCommentMSG,
	ReplyCommentTime;
	static RelativeLayout mainprofileview;
	
	/**
	 * Shared display options for headshots: the headshot drawable is shown while loading, for
	 * empty URIs and on failure; images are cached in memory and on disk, respect EXIF orientation
	 * and decode as RGB_565, which uses two bytes per pixel instead of four for ARGB_8888.
	 */
	private static DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.faa_headshot) // resource or drawable
	.showImageForEmptyUri(R.drawable.faa_headshot) // resource or drawable
	.showImageOnFail(R.drawable.faa_headshot) // resource or drawable
	.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
	.bitmapConfig(Bitmap.Config.RGB_565).build();
	private static ImageLoader il;
	/**
	 * Image id from the last toggleCommentInput call; the post button uses the id captured by that
	 * call's listener instead.
	 */
	static String targetimageID;
	/**
	 * Set when the comment bar opens and cleared by hideKeyboard and PassOnEditTextBackKeyPress.
	 */
	private static boolean keyboardShowing=false;
	static int dif=0;
	/**
	 * Public static flag: set true in onResume and false in onPause, so it reads true while this
	 * screen is resumed.
	 */
	public static boolean hasTotalFocus = true;
	/**
	 * X offset the sliding bar was last animated to; TranslateAnimation with fillAfter keeps the
	 * bar drawn at its end point, so each tablet tab animation starts here and then stores its own
	 * end, making the bar slide from the old tab rather than from zero.
	 */
	private float previousBarLocation = 0f; 
	/**
	 * True until a tablet direction button is pressed; on another member's profile it makes the
	 * first visit of tab five open outgoing activity.
	 */
	private boolean isFirstTime = true;
	/**
	 * Follow state from the last follow check or follow toggle.
	 */
	private static boolean isFollowing=false;
	
	/**
	 * The listener is stored from inside its own onGlobalLayout call so
	 * removeBioGlobalLayoutObserver can detach that exact object; it stays null until the first
	 * layout pass after registration.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener bioLayoutListener;
	private ViewTreeObserver bioLayoutObserver;
	
	//METHODS
	public static boolean TagValidator(String inputTag){

		// Accepts only the exact string last produced by TagGenerator; a null input or a tag from
		// any earlier call is rejected.
		return (inputTag!=null && inputTag.equals(myActivityTag));

	}
	public static String TagGenerator(){

		// Math.random() returns a double in [0, 1), so a call yields a string such as
		// 0.4183...AF-TAG-GEN-SUCCESS and overwrites the stored tag; the click handlers put a
		// fresh tag into each new ActivityFragment's required_tag, so tags handed out earlier stop
		// passing TagValidator.
		myActivityTag =  Math.random() + "AF-TAG-GEN-SUCCESS";
		return myActivityTag;

	}
	public static String getTag(){

		// Returns null until TagGenerator has run once in this process.
		return myActivityTag;

	}

	/**
	 * Runs on first start and on every return to the screen: it rebuilds the action bar, and on
	 * one's own profile replaces the biography with the one held by DataStore, overwriting what
	 * LoadMemberData wrote. Phones are locked to portrait; tablets register the biography layout
	 * listener that onPause removes again.
	 */
	@Override
	protected void onResume(){
		super.onResume();
		setupActionBar(3, "");		
		barNavigationTxt.setText("Back");
		barTitle.setVisibility(View.GONE);
		barActionShare.setVisibility(View.VISIBLE);
		
		// MemberId is set in onCreate before the first onResume, so this comparison sees the extra
		// or the signed-in user's id.
		if(MemberId.equalsIgnoreCase(DataStore.getUserMemberId())){
			
			BiographyTextView.setText(DataStore.getUserBIO());
			
		}
		
		if(!getIsTablet()){
		
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			
			// Paired with removeBioGlobalLayoutObserver in onPause, so the listener is added and
			// removed once per resume and pause cycle.
			setUpAboutMoreButton();
			
		}
		// The base activity's shared context is filled in with this activity when it is null,
		// since the static comment helpers and async tasks read it.
		if(mContext == null)
		mContext = this;
		
		hasTotalFocus = true;
		// Looked up again on each resume because onDestroy of this instance sets the static to
		// null.
		mainprofileview = (RelativeLayout) findViewById(R.id.view_profile_main);
		
	}
	
	/**
	 * Detaches the tablet biography listener registered in onResume and marks the screen as no
	 * longer in front.
	 */
	@Override
	protected void onPause(){
		super.onPause();
		if(getIsTablet()){
			removeBioGlobalLayoutObserver();
		}
		hasTotalFocus = false;
	}
	
	/**
	 * Releases the static comment views held for this instance so the statics do not keep its view
	 * tree after destruction.
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Another instance of this activity may have bound the statics in a later onCreate;
		// comparing the view's context with this instance keeps an older instance's destroy from
		// clearing views that belong to the newer one.
		if(commentView != null && commentView.getContext() == this){
			commentView = null;
			CurrentCommentInput = null;
			CurrentCommentPost = null;
			ReplyCommentView = null;
			ReplyCommentIMG = null;
			CurrentCommentIMG = null;
			ReplyCommentName = null;
			ReplyCommentMSG = null;
			ReplyCommentTime = null;
			mainprofileview = null;
		}
	}
	
	/**
	 * Builds the screen in a fixed order: read extras, create model and latches, bind views per
	 * device type, build the popup, decide own or other profile, open the redirect or default
	 * fragment, build lists, start member loading, then attach listeners. Several later steps use
	 * views bound earlier, so moving a findViewById below its first use breaks the flow.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Full screen hides the status bar for this window.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.view_profile_layout);
		
		//Initialization
		Bundle extras = getIntent().getExtras();	

		//Bundle to with the intent
		MemberId = extras.getString("memberid",DataStore.getUserMemberId());
		// With the member id line above, missing extras fall back to the signed-in user's id and
		// type from DataStore, so a launch without extras shows one's own profile.
		MemberType = extras.getString("membertype",DataStore.getUserMemberType());
		// isActivityDirect and the redirect values open the activity tab directly with a filter
		// and targets chosen by redirectType; without them the screen opens on images.
		isActivityDirect = extras.getBoolean("isActivityDirect", false);
		redirectType = extras.getString("isActivityDirect-TYPE","unspecified");
		redirectTargetIMG = extras.getString("isActivityDirect-TargetIMGID", "");
		redirectTargetMEMID = extras.getString("isActivityDirect-TargetMEMID", "");
		redirectTargetMEMType = extras.getString("isActivityDirect-TargetMEMTYPE", "");
		PrevNavText = extras.getString("preNavText", "");
		UserNameText = extras.getString("userNameText", "");
		// Direction and both filters are reset on each creation so nothing from another profile's
		// screen is carried into this one through these fields.
		isIncomingDirection = true;
		lastSelectedFilterin = "all";
		lastSelectedFilterout = "all";
		AMemberData = new aMemberData();
		// Each latch starts at one, so a single countDown from its producer releases the task
		// waiting on it.
		Latch = new CountDownLatch(1);
		incomingFragmentLatch = new CountDownLatch(1);
		// The default menu choice is images; the redirect branch below changes it to activity.
		prevclickedButton = R.id.images_button;
		// Tablet layouts contain the menu buttons and lists in the activity view; on phones these
		// fields are filled from the popup's inflated layout instead.
		if(getIsTablet()){
			ImagesButton = (Button)findViewById(R.id.images_button);
			GalleriesButton = (Button)findViewById(R.id.galleries_button);
			FavoritesButton = (Button)findViewById(R.id.favorites_button);
			FollowingButton = (Button)findViewById(R.id.following_button);
			FollowersButton = (Button)findViewById(R.id.followers_button);
			ActivityButton = (Button)findViewById(R.id.activity_button);
			IncomingActivityButton = (Button)findViewById(R.id.incoming_activity_button);
			OutgoingActivityButton = (Button)findViewById(R.id.outgoing_activity_button);
			
			ImagesListItemsLayout = (LinearLayout)findViewById(R.id.images_listitems_layout);
			GalleriesListItemsLayout = (LinearLayout)findViewById(R.id.galleries_listitems_layout);
			ActivityListItemsLayout = (LinearLayout)findViewById(R.id.activity_listitems_layout);

			ImagesListView = (ListView)findViewById(R.id.images_listview);
			GalleriesListView = (ListView)findViewById(R.id.galleries_listview);
			IncomingActivityListView = (ListView)findViewById(R.id.incoming_activity_listview);
			OutgoingActivityListView = (ListView)findViewById(R.id.outgoing_activity_listview);
			
			aboutMore = (StyledTextViewRegular)findViewById(R.id.about_more);
			
			ImagesNavArrowImageView = (ImageView)findViewById(R.id.image_nav_arrow);
		}
		SlidingBarView = findViewById(R.id.sliding_bar_view);
		AboutTabLayout = (LinearLayout)findViewById(R.id.about_tab_layout);
		AboutButton = (Button)findViewById(R.id.about_button);
		// On tablets this first lookup is replaced just below by the tablet selector layouts; on
		// phones it is the selector row under the tab.
		ProfileListSelectorLayout  = (LinearLayout)findViewById(R.id.images_profilelist_selector_layout);
		SelectorTextView = (TextView)findViewById(R.id.selector_textview);
		
		// Tablet tabs two, three and five have their own selector rows and labels.
		if(getIsTablet()){
			ProfileListSelectorLayout = (LinearLayout)findViewById(R.id.profilelist_selector_layout);
			ProfileListSelectorLayout2 = (LinearLayout)findViewById(R.id.profilelist_selector_layout2);
			ProfileListSelectorLayout3 = (LinearLayout)findViewById(R.id.profilelist_selector_layout3);
			ProfileListSelectorLayout5 = (LinearLayout)findViewById(R.id.profilelist_selector_layout5);
			SelectorTextView2 = (TextView)findViewById(R.id.selector_textview2);	
			SelectorTextView3 = (TextView)findViewById(R.id.selector_textview3);
			SelectorTextView5 = (TextView)findViewById(R.id.selector_textview5);
		}
		ListSelectorTabLayout = (LinearLayout)findViewById(R.id.listselector_tab_layout);
		ListSelectorTabLayout2 = (LinearLayout)findViewById(R.id.listselector_tab_layout2);	
		ListSelectorTabLayout3 = (LinearLayout)findViewById(R.id.listselector_tab_layout3);
		ListSelectorTabLayout4 = (LinearLayout)findViewById(R.id.listselector_tab_layout4);
		ListSelectorTabLayout5 = (LinearLayout)findViewById(R.id.listselector_tab_layout5);
		ListSelectorTabLayout6 = (LinearLayout)findViewById(R.id.listselector_tab_layout6);
		ProfileListSelectorButton = (Button)findViewById(R.id.profile_listSelector_button);
		ProfileListSelectorButton2 = (Button)findViewById(R.id.profile_listSelector_button2);
		ProfileListSelectorButton3 = (Button)findViewById(R.id.profile_listSelector_button3);
		ProfileListSelectorButton4 = (Button)findViewById(R.id.profile_listSelector_button4);
		ProfileListSelectorButton5 = (Button)findViewById(R.id.profile_listSelector_button5);
		ProfileListSelectorButton6 = (Button)findViewById(R.id.profile_listSelector_button6);
		if(getIsTablet()){
			// The tablet popup is anchored to the grandparent of the first tab button and the
			// phone popup to the tab layout, so the dropdown opens under the whole tab area in
			// each layout.
			dw = new AdvanceSearchPopup((LinearLayout)ProfileListSelectorButton.getParent().getParent());
		}else{
			dw = new AdvanceSearchPopup(ListSelectorTabLayout);
		}
		MemberHeadshotImageView = (ImageView)findViewById(R.id.member_headshot);
		UserNameTextView = (TextView)findViewById(R.id.username_textview);
		NumFollowersTextView = (TextView)findViewById(R.id.num_followers);
		DateJoinedTextView = (TextView)findViewById(R.id.date_joined);
		BiographyTextView = (TextView)findViewById(R.id.biography);
		PortFollowButton = (TextView)findViewById(R.id.port_follow_button);
		LandFollowButton = (TextView)findViewById(R.id.land_follow_button);
		// These assignments go into statics, so the comment bar of the most recently created
		// instance is the one the static helpers control.
		commentView = (LinearLayout) findViewById(R.id.Comment_Frame_View);
		ReplyCommentView = (LinearLayout) findViewById(R.id.Reply_comment_view);
		ReplyCommentIMG = (ImageView) findViewById(R.id.Reply_comment_image);
		ReplyCommentName = (TextView) findViewById(R.id.Reply_comment_name);
		ReplyCommentTime = (TextView) findViewById(R.id.Reply_comment_time);
		ReplyCommentMSG = (TextView) findViewById(R.id.Reply_comment_msg);
		CurrentCommentIMG = (ImageView) findViewById(R.id.Current_comment_image);
		// The comment input is bound here and receives its listeners right below.
		CurrentCommentInput = (EditText) findViewById(R.id.Current_comment_msg);
		CurrentCommentPost = (Button) findViewById(R.id.Current_comment_post);
		AboutLayout = (LinearLayout)findViewById(R.id.about_layout);
		FragmentHolder = (LinearLayout)findViewById(R.id.fragment_holder);		
		ProfileListSelectorButton.setSelected(true);		
		//Fragment
		fragmentManager = getFragmentManager();
		// The base activity's loader is reused when present; otherwise the singleton is taken and
		// initialised with the default configuration from the base context.
		il = BaseActivity.imageLoader;
		if(il==null)
		{
			il = ImageLoader.getInstance();
			il.init(ImageLoaderConfiguration.createDefault(BaseActivity.mContext));
		}
		
		// The keyboard's Done action posts the comment exactly as a tap on the post button would;
		// returning true consumes that action, and other actions return false and keep their
		// default handling.
		CurrentCommentInput.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if(CurrentCommentPost!=null)
						CurrentCommentPost.performClick();
					return true;
				}
				return false;
			}
		});
		
		// Gaining or losing focus clears the typed text; the hint is blank while focused and reads
		// "Write a comment..." otherwise.
		CurrentCommentInput.setOnFocusChangeListener(new OnFocusChangeListener() {          
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					CurrentCommentInput.setText("");
					CurrentCommentInput.setHint("");
				} else {
					CurrentCommentInput.setText("");
					CurrentCommentInput.setHint("Write a comment...");
				}
			}
		});
		
		
		
		//LISTVIEW TAGS
		ImagesListView.setTag("images");
		// Together with the images tag set above, these strings are read back through
		// parent.getTag() in MyOnItemClickListener, so they must match its branch names.
		GalleriesListView.setTag("galleries");
		IncomingActivityListView.setTag("incomingactivity");
		OutgoingActivityListView.setTag("outgoingactivity");
		// Own profile: the images sub-menu is shown and the follow buttons read Edit, which the
		// click handler treats as opening user information rather than toggling follow.
		if(MemberId.equalsIgnoreCase(DataStore.getUserMemberId())){
			MyProfile = true;
			if(getIsTablet()){
				ImagesNavArrowImageView.setVisibility(View.VISIBLE);
			}
			ImagesListItemsLayout.setVisibility(View.VISIBLE);
			if(getIsTablet()){
				PortFollowButton.setText("Edit");
				LandFollowButton.setText("Edit");
			}else{
				PortFollowButton.setText("Edit");
				LandFollowButton.setText("Edit");
			}
		}else{
			MyProfile = false;
			if(getIsTablet()){
				ImagesNavArrowImageView.setVisibility(View.GONE);
			}
			ImagesListItemsLayout.setVisibility(View.GONE);
			// Other members only: CheckIsFollowingMember sets the follow button text and style
			// from the server's follow status.
			new CheckIsFollowingMember(MemberId, MemberType).execute();
		}

		// Redirect launches open the activity area directly; images sub-menus stay hidden and the
		// rest depends on redirectType.
		if(isActivityDirect){
			if(!getIsTablet()){
				//this is the setup for mobile
				ProfileListSelectorButton.setText("ACTIVITY");
			}
			prevclickedButton = R.id.activity_button;
			Log.d("TE-->>","Type"+ redirectType);
			//buttonStyles
			ImagesListItemsLayout.setVisibility(View.GONE);
			// A "follow" redirect opens the followers list right away; the follower button is
			// marked so the menu matches the fragment shown.
			if(redirectType!=null && redirectType.equals("follow")){//follow follow follow	
				if(!getIsTablet()){
					//this is the setup for mobile
					ProfileListSelectorLayout.setVisibility(View.VISIBLE);
					ListSelectorTabLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					AboutTabLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					SelectorTextView.setText("Incoming - Followers");
				}
				//Setup Followers Fragment
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				ImagesButton.setSelected(false);
				GalleriesButton.setSelected(false);
				FavoritesButton.setSelected(false);
				FollowingButton.setSelected(false);
				ActivityButton.setSelected(false);
				FollowersButton.setSelected(true);
				Bundle bundle = new Bundle();
				bundle.putString("membertype", MemberType);
				bundle.putString("memberid", MemberId);
				bundle.putString("followtag", "followers");
				// Any exception while committing the followers fragment is caught and dropped,
				// leaving the holder as it was.
				try{
					FragmentTransaction FFT = fragmentManager.beginTransaction();
					MemberFollowFragment f = new MemberFollowFragment();
					// Add the fragment  
					f.setArguments(bundle);
					FFT.replace(R.id.fragment_holder, f);
					FFT.commit();
				}catch(Exception e){

				}
			}else{//normal normal normal
				if(!getIsTablet()){
					//this is the setup for mobile
					ProfileListSelectorLayout.setVisibility(View.VISIBLE);
					ListSelectorTabLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					AboutTabLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					SelectorTextView.setText("Incoming - View All");
				}else{
					// Tablets select tab five, the activity tab, and slide the bar there.
					selection = 5;
					ProfileListSelectorButton.setSelected(false);
					ProfileListSelectorButton5.setSelected(true);
					
					Display display = getWindowManager().getDefaultDisplay();
					Point size = new Point();
					display.getSize(size);
					// Each tablet tab is taken to be 0.167 of the screen width, and the bar ends
					// at width times (selection - 1); on a 1200 px wide screen width is 200 and
					// the bar moves to x 800, which is stored as the next start.
					int width = (int) (size.x * .167); 
					TranslateAnimation trans = new TranslateAnimation(this.previousBarLocation, width * (selection - 1), ProfileListSelectorButton.getY(), ProfileListSelectorButton.getY());
					previousBarLocation = width * (selection - 1);
					trans.setDuration(500);
					trans.setFillAfter(true);
					SlidingBarView.startAnimation(trans); 
					SelectorTextView5.setText("Incoming - View All");
				}
				// ChooseActivityListItem below chooses and checks the matching filter row and
				// opens the fragment once the incoming adapter is ready.
				ActivityButton.setSelected(true);
				ActivityListItemsLayout.setVisibility(View.VISIBLE);
				IncomingActivityListView.setVisibility(View.VISIBLE);		
				// The task runs on the thread pool because it blocks a worker on
				// incomingFragmentLatch until the incoming filter list is bound.
				new ChooseActivityListItem(redirectType, redirectTargetIMG, redirectTargetMEMID, redirectTargetMEMType).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
			}
		}else{
			// Default launch: phones show IMAGES with the sub-selector hidden, then the images
			// fragment is placed in the holder.
			if(!getIsTablet()){
				//this is the setup for mobile
				ProfileListSelectorButton.setText("IMAGES");
				ProfileListSelectorLayout.setVisibility(View.GONE);
				ListSelectorTabLayout.setGravity(Gravity.CENTER);
				AboutTabLayout.setGravity(Gravity.CENTER);
				SelectorTextView.setText("View All");
			}
			
			//Setup Images fragment
			ImagesButton.setSelected(true);
			// Images list is shown; whether its sub-menu is visible was decided by the own-profile
			// check above.
			ImagesListView.setVisibility(View.VISIBLE);
			Bundle bundle = new Bundle();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			bundle.putString("membertype", MemberType);
			bundle.putString("memberid", MemberId);
			MemberImagesFragment f = new MemberImagesFragment();
			// Add the fragment  
			f.setArguments(bundle);
			fragmentTransaction.replace(R.id.fragment_holder, f);
			fragmentTransaction.commit();
			
		}

		// Builds the menu lists, binds the images and galleries adapters and starts the activity
		// filter loads; MyOnItemClickListener and the tab handlers read the adapters created here.
		SetupDefaultLists();
		// Both tasks run on the thread pool: LoadMemberData blocks a worker on Latch, and on
		// AsyncTask's default serial executor a task blocked there would hold up every task queued
		// behind it.
		new GetMemberData(MemberId, MemberType, AMemberData, Latch).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
		new LoadMemberData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);	

		// Both orientations show the portrait follow button and hide the landscape one, so
		// PortFollowButton is the one users see.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			PortFollowButton.setVisibility(View.VISIBLE);	
			LandFollowButton.setVisibility(View.GONE);
		} 
		else 
		{
			PortFollowButton.setVisibility(View.VISIBLE);	
			LandFollowButton.setVisibility(View.GONE);
		}

		// Both follow buttons share one handler, which decides between Edit, follow toggle and
		// login prompt.
		PortFollowButton.setOnClickListener(new myOnClickListener());
		LandFollowButton.setOnClickListener(new myOnClickListener());

		//LISTENERS
		IncomingActivityButton.setSelected(true);					
		// Each view gets its own listener instance; they hold no state of their own and all route
		// into the same switch on view id.
		ImagesButton.setOnClickListener(new myOnClickListener());
		GalleriesButton.setOnClickListener(new myOnClickListener());
		FavoritesButton.setOnClickListener(new myOnClickListener());
		FollowingButton.setOnClickListener(new myOnClickListener());
		FollowersButton.setOnClickListener(new myOnClickListener());
		ActivityButton.setOnClickListener(new myOnClickListener());			
		IncomingActivityButton.setOnClickListener(new myOnClickListener());
		OutgoingActivityButton.setOnClickListener(new myOnClickListener());	
		ListSelectorTabLayout.setOnClickListener(new myOnClickListener());
		// Phones have an About tab; tablets instead have tabs two to six and the about-more link.
		if(!getIsTablet()){
			AboutTabLayout.setOnClickListener(new myOnClickListener());
			AboutButton.setOnClickListener(new myOnClickListener());
		}else{
			ListSelectorTabLayout2.setOnClickListener(new myOnClickListener());
			ListSelectorTabLayout3.setOnClickListener(new myOnClickListener());
			ListSelectorTabLayout4.setOnClickListener(new myOnClickListener());
			ListSelectorTabLayout5.setOnClickListener(new myOnClickListener());
			ListSelectorTabLayout6.setOnClickListener(new myOnClickListener());
			aboutMore.setOnClickListener(new myOnClickListener());
		}
		// All four lists share the item listener, which tells them apart by the tags set earlier.
		ImagesListView.setOnItemClickListener(new MyOnItemClickListener());
		GalleriesListView.setOnItemClickListener(new MyOnItemClickListener());
		IncomingActivityListView.setOnItemClickListener(new MyOnItemClickListener());
		OutgoingActivityListView.setOnItemClickListener(new MyOnItemClickListener());	

	}
	
	/**
	 * Shows aboutMore only when the biography's last displayed line is cut by ellipsis. The check
	 * reruns on every global layout pass of the view tree, so it follows later text changes such
	 * as LoadMemberData filling in the biography.
	 */
	private void setUpAboutMoreButton(){
		
		bioLayoutObserver = BiographyTextView.getViewTreeObserver();
		bioLayoutObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		    @Override
		    public void onGlobalLayout() {
		        Layout layout = BiographyTextView.getLayout();
		        // Stored so onPause can remove this listener; until the first pass runs the stored
		        // value is null.
		        bioLayoutListener = this;
		        if(layout != null){
		            int lines = layout.getLineCount();
		            if (lines > 0){
	                    // getEllipsisCount is above zero on the last shown line when the text was
	                    // truncated there, for example a ten-line biography in a view limited to
	                    // three lines; text that fits gives zero and hides the link.
	                    if (layout.getEllipsisCount(lines-1) > 0){
	                    	//Text is ellipsized.
	                    	aboutMore.setVisibility(View.VISIBLE);
	                    }
	                    else{
	                    	//Text is not ellipsized.
	                    	aboutMore.setVisibility(View.GONE);
	                    }
	                }
	            }
		    }
		});
		
	}
	
	/**
	 * Detaches the listener recorded in bioLayoutListener from the biography view's current tree
	 * observer.
	 */
	private void removeBioGlobalLayoutObserver(){
		
		BiographyTextView.getViewTreeObserver().removeOnGlobalLayoutListener(bioLayoutListener);
		
	}
	
	/**
	 * Returns the row of the incoming filter list whose lowercased name contains the tag, or 0
	 * when the tag is "follow" or nothing matches. Example: rows "View All", "Image Likes" and tag
	 * "like" give 1. The tag itself is not lowercased, so it has to be lowercase to match, and the
	 * incoming adapter must already be bound.
	 */
	private int getActivityListIndex(String tag){

		Log.d("TESTING","THE TAG I'M LOOKING FOR IS: " + tag);
		int activityPosition = 0;
		boolean found = false;

		// "follow" has no filter row; ChooseActivityListItem handles it by opening the followers
		// list, and row 0 is checked meanwhile.
		if(tag.equals("follow")){

			activityPosition = 0;

		}else{
			
			for(int i = 0;i<IncomingActivityListAdapter.getCount();i++){

				Log.d("TESTING","THE ITEM I FOUND IN THE FOR LOOP IS: " + IncomingActivityListAdapter.getListItem(i).itemName);
				// The first matching row wins; a row with a null name is skipped.
				if(IncomingActivityListAdapter.getListItem(i).itemName!=null && IncomingActivityListAdapter.getListItem(i).itemName.toLowerCase().contains(tag)){

					Log.d("TESTING","I FOUND THE ITEM WITH NAME" + IncomingActivityListAdapter.getListItem(i).itemName + "AND TAG: " + tag);
					activityPosition = i;
					found = true;
					break;

				}

			}
			
		}	

		// No match falls back to row 0, the View All row.
		if(!found){

			activityPosition = 0;

		}

		return activityPosition;

	}
		
	/**
	 * Builds the five menu lists. Images, galleries and follow rows are fixed and built here;
	 * incoming and outgoing filter rows come from background tasks, each paired with a one-count
	 * latch that its Load task waits on before binding a new adapter. The follow adapter is bound
	 * to no view here; the tablet popup uses it for tab three.
	 */
	private void SetupDefaultLists(){
		
		ImagesArrayList = new ArrayList<aProfileListItem>();
		IncomingActivityArrayList = new ArrayList<aProfileListItem>();
		OutgoingActivityArrayList = new ArrayList<aProfileListItem>();
		GalleriesArrayList = new ArrayList<aProfileListItem>();
		FollowArrayList = new ArrayList<aProfileListItem>();
		//DEFAULT IMAGES LIST

		for (int i=0;i<DefaultImagesArray.length;i++) {
			aProfileListItem temp;
			// Only row 0, View All, starts checked, so a fresh images menu shows the default mode
			// as selected.
			if(i==0){	
				temp = new aProfileListItem(true, DefaultImagesArray[i]);
			}
			else{
				temp = new aProfileListItem(false, DefaultImagesArray[i]);
			}
			ImagesArrayList.add(temp);	
		}
		ImagesListAdapter = new ProfileListItemAdapter(this, ImagesArrayList);
		ImagesListView.setAdapter(ImagesListAdapter);
		// The list height is fixed to the sum of its rows so every row is shown without the list
		// scrolling on its own.
		getTotalHeightofListView(ImagesListView);
		
		//IncomingActivityArrayList LISTS
		CountDownLatch incomingLatch = new CountDownLatch(1);
		// The Get task fills IncomingActivityArrayList and receives the latch; the Load task waits
		// on the same latch and then binds that list, so the adapter sees the filled rows.
		new GetIncomingActivityFilters(IncomingActivityArrayList,this,incomingLatch).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
		new LoadIncomingActivityList(incomingLatch).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);			
		
		//OutgoingActivityArrayList LISTS
		CountDownLatch outgoingLatch = new CountDownLatch(1);
		new GetOutgoingActivityFilters(OutgoingActivityArrayList,this,outgoingLatch).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
		new LoadOutgoingActivityList(outgoingLatch).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);			
		
		
		// The galleries menu starts with View All only; OpenGalleries appends one row per gallery
		// after the fetch.
		aProfileListItem tempItem = new aProfileListItem(true, "View All");
		GalleriesArrayList.add(tempItem);
		GalleriesListAdapter = new ProfileListItemAdapter(this, GalleriesArrayList);
		GalleriesListView.setAdapter(GalleriesListAdapter);
		getTotalHeightofListView(GalleriesListView);
		
		//FOLLOWING/FOLLOWERS LISTS
		aProfileListItem followingItem = new aProfileListItem(true, "Following");
		// Following is row 0 and Followers row 1; the follow branch of MyOnItemClickListener maps
		// positions to tags in this order.
		aProfileListItem followersItem = new aProfileListItem(false, "Followers");
		FollowArrayList.add(followingItem);
		FollowArrayList.add(followersItem);		
		FollowListAdapter = new ProfileListItemAdapter(this, FollowArrayList);		
			
		
	}

	/**
	 * Clears isChecked on every row of the adapter; callers then check one row and notify, so a
	 * menu shows a single checked row.
	 */
	public void UncheckAll(ProfileListItemAdapter adapter){
		for (int i=0;i<adapter.getCount();i++) {
			adapter.getListItem(i).isChecked = false;					
		}

	}
	/**
	 * Measures each row with unspecified size, sums the heights and writes that sum plus one
	 * divider between each pair of rows as the list's fixed height. Example: five rows of 48 px
	 * and 1 px dividers give 240 + 4 = 244 px. The returned value leaves the dividers out. The
	 * list must already have an adapter.
	 */
	private int getTotalHeightofListView(ListView listView) {

		ListAdapter mAdapter = listView.getAdapter();            

		int totalHeight = 0;

		// getView is called with no convertView, so each row is inflated fresh just for measuring.
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View mView = mAdapter.getView(i, null, listView);

			mView.measure(
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

			totalHeight += mView.getMeasuredHeight();

		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// With zero rows this is minus one divider height; a 1 px divider gives -1, which
		// LayoutParams reads as MATCH_PARENT.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (mAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();

		return totalHeight;
	} 

	/**
	 * Called with the new configuration when this activity handles the change itself. It keeps the
	 * portrait follow button shown, slides the tablet bar to the current tab using the new width,
	 * and if the popup is showing it closes it, sets its lists to one tab width and opens it again
	 * so the dropdown matches the new screen.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			PortFollowButton.setVisibility(View.VISIBLE);	
			LandFollowButton.setVisibility(View.GONE);
		} 
		else 
		{
			PortFollowButton.setVisibility(View.VISIBLE);	
			LandFollowButton.setVisibility(View.GONE);
		}
		
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Tab width is 0.167 of the screen width; rotating to 1920 px wide gives 320.64 px, so tab
		// three ends at 641.28.
		float sizeOfButton = (float) (size.x * .167);
		if(getIsTablet()){
			TranslateAnimation trans = new TranslateAnimation(this.previousBarLocation, sizeOfButton * (selection - 1), ProfileListSelectorButton.getY(), ProfileListSelectorButton.getY());
			trans.setDuration(500);
			trans.setFillAfter(true);
			SlidingBarView.startAnimation(trans); 
			// The popup is dismissed first, its stored list widths changed, then shown again so
			// the new widths take effect.
			if(dw != null && dw.isShowing()){
				dw.dismiss();
				if(dw.listview != null){
					dw.listview.getLayoutParams().width = (int) sizeOfButton;
					System.out.println("im here");
				}
				if(dw.listview2 != null){
					dw.listview2.getLayoutParams().width = (int) sizeOfButton;
				}
				if(dw.activityList != null){
					dw.activityList.getLayoutParams().width = (int) sizeOfButton;
				}
				dw.showLikePopDownMenuActivity();
			}
		}
	}
	
	
	/////////////////COMMENT SECTION/////////////////
	
	public static void toggleCommentInput(boolean ON, final String targetimageid, aRepliedCommentDTO commentPackageDTO)
	{
		// Stores the target image and reply package in statics, then opens or closes the bar of
		// the current instance; nothing changes on screen when no instance has bound the bar. With
		// ON, a null package starts a top-level comment and hides the reply preview, otherwise the
		// preview shows the replied comment and the post button sends a reply to its
		// TargetCommentID.
		targetimageID=targetimageid;
		ViewProfileActivity.commentPackageDTO=commentPackageDTO;
		if(commentView!=null)
		{ 
			Log.d("C-><",""+ON);
			if(ON)
			{
				commentView.setVisibility(View.VISIBLE);
				final String replyID;
				final boolean isReply;
				// replyID and isReply are final so the post button's click listener created below
				// can capture this call's values.
				if(commentPackageDTO==null)
				{
					ReplyCommentView.setVisibility(View.GONE);
					replyID=""; // Set as blank just in case
					isReply=false;										
				}
				else
				{
					// The reply preview shows the target's message, time and name, with fallback
					// text when a field is null.
					replyID=commentPackageDTO.TargetCommentID; 
					ReplyCommentView.setVisibility(View.VISIBLE);					
					if(commentPackageDTO.TargetUserComment!=null)
						ReplyCommentMSG.setText(commentPackageDTO.TargetUserComment);
					else
						ReplyCommentMSG.setText("");
					if(commentPackageDTO.TimeStamp!=null)
						ReplyCommentTime.setText(commentPackageDTO.TimeStamp);
					else
						ReplyCommentTime.setText("");
					if(commentPackageDTO.TargetUserName!=null)
						ReplyCommentName.setText(commentPackageDTO.TargetUserName);
					else
						ReplyCommentName.setText("John NightHawk");
					if(commentPackageDTO.TargetUserImage!=null)
					{
						// The replied member's headshot loads only when a loader exists; the empty
						// listeners just fill the displayImage overload.
						if(il !=null)
						il.displayImage(commentPackageDTO.TargetUserImage,ReplyCommentIMG, options, new SimpleImageLoadingListener() {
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
							public void onProgressUpdate(String imageUri, View view, int current,
									int total) {
							}
						});
					}
					isReply=true;	
				}
				// The bar's own picture is the signed-in user's photo taken from DataStore.
				if(il!=null)	
				il.displayImage(DataStore.getUserPIC(),CurrentCommentIMG, options, new SimpleImageLoadingListener() {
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
					public void onProgressUpdate(String imageUri, View view, int current,
							int total) {
					}
				});
				
				// Moving focus to the input triggers its focus listener, which clears the text and
				// hint.
				CurrentCommentInput.requestFocus();
				keyboardShowing=true;
				// The post button is visible only while the input holds at least one character, so
				// an empty comment cannot be submitted by tapping it.
				CurrentCommentInput.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						

					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					@Override
					public void afterTextChanged(Editable s) {
						if(s.toString().length()>0)
							CurrentCommentPost.setVisibility(View.VISIBLE);
						else
							CurrentCommentPost.setVisibility(View.INVISIBLE);
					}
				});
				 
				// Setting the click listener on each opening makes the button post with this
				// call's image id and reply id, replacing the listener from the previous opening.
				CurrentCommentPost.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The keyboard is hidden before the post starts; the input text is read
						// when the button is tapped.
						ViewProfileActivity.hideKeyboard();
						new PostCommentToImage(isReply, targetimageid, CurrentCommentInput.getText().toString(), replyID).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
					}
				});
				
			}
			else
			{
				// Closing only hides the bar; the stored image id and reply package stay until the
				// next call.
				commentView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Returns at once when no comment input is bound; otherwise hides the soft keyboard attached
	 * to that input's window, using the base activity's shared context, which must be set.
	 */
	public static void hideKeyboard()
	{
		if(CurrentCommentInput == null) return;
		
		keyboardShowing=false;
		InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(CurrentCommentInput.getWindowToken(), 0);
	}
	
	/**
	 * Reloads the comments of one image and writes them into the ActivityFragment row at
	 * TargetItemPos.
	 */
	private static void RefreshTargetComments(String imageID)
	{
		// The row position is read now, when the refresh starts, and passed to the task.
		final int position=ActivityFragment.TargetItemPos;
		new GetComments(imageID, position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Integer[])null);
	}

	/**
	 * Hides the loading dialog, then, when a shared context exists, hides the keyboard and closes
	 * the comment bar; PostCommentToImage calls it after a successful post.
	 */
	public static void PassOnEditTextBackKeyPress()
	{
		BaseActivity.HideLoadingDialog();
		if(mContext!=null)
		{
			keyboardShowing=false;
			if(CurrentCommentInput !=null ) {
				InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				
				inputManager.hideSoftInputFromWindow(CurrentCommentInput.getWindowToken(), 0);
			}
			toggleCommentInput(false, null, null);
		}
	}
	
	/**
	 * Row 0 of the galleries menu is View All, so position must be at least 1; row n maps to
	 * galleries.get(n - 1), whose id becomes galleryID for tab two.
	 */
	public void setGallery(int position)
	{
		SelectorTextView2.setText(GalleriesListAdapter.getListItem(position).itemName);
		galleryID=galleries.get(position-1).galleryid;
	}
	
	/**
	 * Dropdown built on CustomBubblePopupWindow. On phones its content is the full menu, and it
	 * reassigns the activity's menu fields to the inflated views; on tablets its content is one
	 * list for the current selection, as wide as the anchor, using the same adapters and tags that
	 * MyOnItemClickListener expects.
	 */
	private class AdvanceSearchPopup extends CustomBubblePopupWindow {   	    	

		/**
		 * Kept so onConfigurationChanged can resize the open dropdown's lists to a new tab width.
		 */
		public ListView listview, listview2;

		LinearLayout activityList;

		public AdvanceSearchPopup(View anchor) {
			super(anchor, false, 0,false,0,false);
		}

		@SuppressLint("InflateParams")
		@Override
		protected void onCreate() {
			
			// The inflater is taken from the anchor's context, which is this activity.
			LayoutInflater inflater = (LayoutInflater) anchor.getContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			if(!getIsTablet()){
				View listView = inflater.inflate(R.layout.profile_listview, null);
				setContentView(listView);
				ScrollView scrollView = (ScrollView)listView.findViewById(R.id.adv_scrollview);
				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				int width = size.x;
				// The phone menu is half the screen wide; a 1080 px screen gives a 540 px scroll
				// view.
				scrollView.setLayoutParams(new LinearLayout.LayoutParams(width/2,LinearLayout.LayoutParams.WRAP_CONTENT));

				//BUTTONS
				ImagesButton = (Button)listView.findViewById(R.id.images_button);
				GalleriesButton = (Button)listView.findViewById(R.id.galleries_button);
				FavoritesButton = (Button)listView.findViewById(R.id.favorites_button);
				FollowingButton = (Button)listView.findViewById(R.id.following_button);
				FollowersButton = (Button)listView.findViewById(R.id.followers_button);
				ActivityButton = (Button)listView.findViewById(R.id.activity_button);
				IncomingActivityButton = (Button)listView.findViewById(R.id.incoming_activity_button);
				OutgoingActivityButton = (Button)listView.findViewById(R.id.outgoing_activity_button);
				
				ImagesListItemsLayout = (LinearLayout)listView.findViewById(R.id.images_listitems_layout);
				GalleriesListItemsLayout = (LinearLayout)listView.findViewById(R.id.galleries_listitems_layout);
				ActivityListItemsLayout = (LinearLayout)listView.findViewById(R.id.activity_listitems_layout);

				ImagesListView = (ListView)listView.findViewById(R.id.images_listview);
				GalleriesListView = (ListView)listView.findViewById(R.id.galleries_listview);
				IncomingActivityListView = (ListView)listView.findViewById(R.id.incoming_activity_listview);
				OutgoingActivityListView = (ListView)listView.findViewById(R.id.outgoing_activity_listview);
			}else{
				Log.e("TESTING","SELECTION IS: " + selection);
				// selection picks the content: 1 images, 2 galleries, 3 follow, 5 activity with
				// both directions; other values inflate nothing.
				if(selection == 1){
					View listView = inflater.inflate(R.layout.profile_dropdown_list, null);
					setContentView(listView);
					dropDownListView = (ListView)listView.findViewById(R.id.profile_dropdown_listview);
					// Each dropdown list is sized to the anchor's current width, the width of the
					// tab it opens from.
					dropDownListView.getLayoutParams().width = anchor.getWidth();
					dropDownListView.setAdapter(ImagesListAdapter);		
					dropDownListView.setTag("images");
					dropDownListView.setOnItemClickListener(new MyOnItemClickListener());  	
					listview = dropDownListView;
				}else if(selection == 2){
					View listView = inflater.inflate(R.layout.profile_dropdown_list, null);
					setContentView(listView);
					dropDownListView = (ListView)listView.findViewById(R.id.profile_dropdown_listview);
					dropDownListView.getLayoutParams().width = anchor.getWidth();
					dropDownListView.setAdapter(GalleriesListAdapter);	
					dropDownListView.setTag("galleries");
					dropDownListView.setOnItemClickListener(new MyOnItemClickListener());  	
					listview = dropDownListView;
				}else if(selection == 3){
					View listView = inflater.inflate(R.layout.profile_dropdown_list, null);
					setContentView(listView);
					dropDownListView = (ListView)listView.findViewById(R.id.profile_dropdown_listview);
					dropDownListView.getLayoutParams().width = anchor.getWidth();
					dropDownListView.setAdapter(FollowListAdapter);	
					dropDownListView.setTag("follow");
					dropDownListView.setOnItemClickListener(new MyOnItemClickListener());  	
					listview = dropDownListView;
				}else if(selection == 5){
					// The activity dropdown holds both filter lists and the two direction buttons,
					// with one list visible at a time.
					View listView = inflater.inflate(R.layout.profile_dropdown_activities, null);
					setContentView(listView);
					activityList = (LinearLayout)listView.findViewById(R.id.activity_listitems_layout);
					activityList.getLayoutParams().width = anchor.getWidth();
					dropDownListView = (ListView)listView.findViewById(R.id.profile_dropdown_listview);
					dropDownListView.getLayoutParams().width = anchor.getWidth();
					dropDownListView.setAdapter(IncomingActivityListAdapter);
					dropDownListView.setTag("incomingactivity");
					dropDownListView.setOnItemClickListener(new MyOnItemClickListener());  
					listview = dropDownListView;
					dropDownListView2 = (ListView)listView.findViewById(R.id.profile_dropdown_listview2);
					dropDownListView2.getLayoutParams().width = anchor.getWidth();
					dropDownListView2.setAdapter(OutgoingActivityListAdapter);
					dropDownListView2.setTag("outgoingactivity");
					dropDownListView2.setOnItemClickListener(new MyOnItemClickListener());  
					listview2 = dropDownListView2;
					// The direction button fields now point at the popup's copies, so later state
					// reads and performClick calls on them reach these buttons.
					IncomingActivityButton = (Button)listView.findViewById(R.id.incoming_activity_button);
					OutgoingActivityButton = (Button)listView.findViewById(R.id.outgoing_activity_button);

					IncomingActivityButton.setOnClickListener(new myOnClickListener());
					OutgoingActivityButton.setOnClickListener(new myOnClickListener());
					
					Bundle bundle = new Bundle();
					// The visible list follows the stored direction; if tab five is not the
					// selected tab, performClick also runs the direction handler, which clicks row
					// 0 of that list and opens its fragment.
					if(isIncomingDirection){
						dropDownListView.setVisibility(View.VISIBLE);
						dropDownListView2.setVisibility(View.GONE);
						IncomingActivityButton.setSelected(true);
						OutgoingActivityButton.setSelected(false);
						if(!ProfileListSelectorButton5.isSelected()){
							IncomingActivityButton.performClick();
						}
						
					}else{
						dropDownListView.setVisibility(View.GONE);
						dropDownListView2.setVisibility(View.VISIBLE);
						IncomingActivityButton.setSelected(false);
						OutgoingActivityButton.setSelected(true);
						if(!ProfileListSelectorButton5.isSelected()){
							OutgoingActivityButton.performClick();
						}
					}

				}
			}
		}

	}

	/**
	 * Fetches the comments of one image with the client token and replaces the TargetImageComments
	 * of the ActivityFragment row at position. At most three comments whose childof is 0 are kept,
	 * and a failed or empty fetch leaves the row with an empty list.
	 */
	private static class GetComments extends AsyncTask<Integer, Void, ArrayList<aComment>> {

		ArrayList<aComment> comments;
		String imageID;
		int position;

		public GetComments(String imageID, int position)
		{
			this.imageID=imageID;
			this.position=position;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The list is reset before each run; the result passed to onPostExecute is what
			// replaces the row's comments.
			comments = new ArrayList<aComment>();
			if(BaseActivity.mContext!=null)
				BaseActivity.ShowLoadingDialog(BaseActivity.mContext);
		}

		@Override
		protected ArrayList<aComment> doInBackground(Integer... params) {
			// A null image id skips the request and returns null, which onPostExecute turns into
			// an empty list.
			if(imageID!=null) {
				HttpClient httpclient = new DefaultHttpClient();
				// The image id is appended as the imageid query parameter on the comments
				// endpoint.
				HttpGet httpGet = new HttpGet(URLHelper.getPixelsBaseURL() + URLHelper.getPixelsCommentsUrl() + "?imageid=" + imageID);
				httpGet.setHeader("Authorization", "Bearer "+DataStore.getClientToken());
				try {
					HttpResponse response = httpclient.execute(httpGet);

					BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

		        	StringBuilder builder = new StringBuilder();
		        	for (String line = null; (line = reader.readLine()) != null;) {
		        	    builder.append(line);
		        	}
		        	reader.close();
		        	String returnVal = builder.toString();

					// The body must be a JSON object; a missing "comment" array returns null, and
					// a body that is not an object makes the cast throw into the generic catch
					// below, which also returns null.
					JSONArray commentArray = ((JSONObject) new JSONTokener(returnVal).nextValue()).optJSONArray("comment");
					if(commentArray==null)
						return null;
					try {
						ArrayList<aComment> parsedComments = new ArrayList<aComment>();
						// Counts kept comments; the loop stops at three or at the end of the
						// array, so childof values 0, 5, 0, 0, 0 keep items 0, 2 and 3.
						int added = 0;
						//only the first three top-level comments are kept
						for(int i=0; i<commentArray.length() && added!=3; i++) {
							JSONObject commentObject = commentArray.optJSONObject(i);
							Log.d("cmt-refresh-optchk-OBJ", ""+commentObject);
							// A missing childof counts as 0, so such comments are kept as top
							// level; a non-numeric value throws and the catch returns null for the
							// whole fetch.
							if(commentObject!=null && Integer.parseInt(commentObject.optString("childof", "0"))==0) {
								String commentId = commentObject.optString("id");
								String memberName = commentObject.optString("membername");
								String commentText = commentObject.optString("comment");
								String memberIdType = commentObject.optString("memberidtype");
								String memberId = commentObject.optString("memberid");
								String headshotUrl = commentObject.optString("headshoturl");
								String timestamp = commentObject.optString("timestamp");
								parsedComments.add(new aComment(commentId, memberName, commentText, memberIdType, memberId, headshotUrl, timestamp));
								added++;
							}
						}
						return parsedComments;
					} catch (Exception e){
						comments = new ArrayList<aComment>();
						return null;
					}
				} catch (MalformedURLException e) {
					Log.d("VPA-ME->", ""+e);
				} catch (IOException e) {
					Log.d("VPA-IOE->", ""+e);
				} catch (JSONException e) {
					Log.d("VPA-JE->", ""+e);
				} catch (Exception e){

				} finally {
					// Runs on every path out of the try, closing the client's connections.
					httpclient.getConnectionManager().shutdown();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<aComment> result) {
			super.onPostExecute(result);
			try {
				// The position must still index into parsedContent; otherwise the row is left
				// untouched.
				if(ActivityFragment.parsedContent!=null && ActivityFragment.parsedContent.size()>position) {
					aTargetImageInfo targetInfo = ActivityFragment.parsedContent.get(position).targetInfo;
					if(targetInfo!=null) {
						if(result!=null)
							targetInfo.TargetImageComments = result;
						else
							targetInfo.TargetImageComments = new ArrayList<aComment>();
						if(ActivityFragment.Aadapter!=null)
							ActivityFragment.Aadapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e){

			}
		}
	}

	/**
	 * Posts a comment, or a reply when isReplying, with the user token as form fields encoded as
	 * UTF-8, and returns the raw body or null when the request fails. onPostExecute parses the
	 * body: success refreshes the image's comments and closes the bar; other outcomes show an
	 * error box.
	 */
	private static class PostCommentToImage extends AsyncTask<Void, Void, String> {

		private String error;
		private int Position = 0;
		private boolean isReplying = false;
		private String imageID;
		private String pendingMSG;
		private String replyID;

		public PostCommentToImage(boolean isReplying, String imageID, String pendingMSG, String replyID)
		{
			this.isReplying=isReplying;
			this.imageID=imageID;
			this.pendingMSG=pendingMSG;
			this.replyID=replyID;
		}

		@Override
		protected void onPreExecute() {
			BaseActivity.ShowLoadingDialog(BaseActivity.mContext);
			Log.d("POST-CMT-TIME: -1", ""+System.currentTimeMillis());
		}

		@Override
		protected String doInBackground(Void... params) {
			Log.d("POST-CMT-TIME: 0", ""+System.currentTimeMillis());
			HttpClient httpclient = new DefaultHttpClient();
			// The initial capacity of two covers imageid and comment; a reply adds a third pair.
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
			nameValuePair.add(new BasicNameValuePair("imageid", imageID));
			nameValuePair.add(new BasicNameValuePair("comment", pendingMSG));
			// childof links the reply to the comment it answers; top-level posts leave it out.
			if(isReplying)
				nameValuePair.add(new BasicNameValuePair("childof", replyID));
			HttpPost httpPost = new HttpPost(URLHelper.getPixelsPostCommentUrl());
			httpPost.setHeader("Authorization", "Bearer "+DataStore.getUserToken());
			Log.d("POST-CMT-TIME: 1", ""+System.currentTimeMillis());
			try {
				Log.d("POST-CMT-TIME: 2", ""+System.currentTimeMillis());
				// UTF-8 encoding keeps non-ASCII comment text intact in the form body.
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
				Log.d("POST-CMT-TIME: 3", ""+System.currentTimeMillis());
				HttpResponse response = httpclient.execute(httpPost);
				Log.d("POST-CMT-TIME: 4", ""+System.currentTimeMillis());
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				Log.d("POST-CMT-TIME: 5", ""+System.currentTimeMillis());
	        	StringBuilder builder = new StringBuilder();
	        	for (String line = null; (line = reader.readLine()) != null;) {
	        	    builder.append(line);
	        	}
	        	reader.close();
				Log.d("POST-CMT-TIME: 6", ""+System.currentTimeMillis());
				return builder.toString();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e){

			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d("POST-CMT-TIME: 7", ""+System.currentTimeMillis());
			// The loading dialog shown in onPreExecute is hidden before the result is examined, on
			// success and failure alike.
			BaseActivity.HideLoadingDialog();
			try {
				// A null body makes this constructor throw, and the catch below shows an error
				// box.
				JSONObject object_auth = new JSONObject(result);
				// getString throws when "result" is absent, and that case also reaches the catch
				// below.
				if(object_auth.getString("result").equalsIgnoreCase("success"))
				{
					// The refresh starts first with the posted image id; then the input is
					// cleared, the keyboard hidden, the bar closed and a confirmation shown.
					ViewProfileActivity.RefreshTargetComments(imageID);
					if(CurrentCommentInput!=null)
						CurrentCommentInput.setText("");
					ViewProfileActivity.PassOnEditTextBackKeyPress();
					BaseActivity.ShowUpdatedDialog(BaseActivity.mContext, "Comment posted.");
				}
				else if(object_auth.optString("errormessage")!=null && !object_auth.optString("errormessage").isEmpty())
				{
					// A result other than success with an empty or missing errormessage shows no
					// box at all.
					BaseActivity.showErrorBox(BaseActivity.mContext, object_auth.optString("errormessage", "Error encountered"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				BaseActivity.showErrorBox(BaseActivity.mContext, "Error encountered");
			} catch (Exception e){
				BaseActivity.showErrorBox(BaseActivity.mContext, "Error encountered");

			}
		}
	}

	/**
	 * One handler for every menu button, tab, direction button and follow button, switching on the
	 * view id. Menu buttons deselect the others and hide unrelated sub-menus, and replace the
	 * fragment only when the pressed view was not selected yet, so repeated presses keep the
	 * current fragment. Tablet tabs slide the bar from previousBarLocation, and a press on an
	 * already selected tab opens that tab's dropdown.
	 */
	private class myOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			// A transaction is begun on every click; branches that show a fragment commit this one
			// or begin their own.
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();		
			Bundle bundle = new Bundle();
			int id = v.getId();
			switch(id) {
			case R.id.images_button:
				prevclickedButton = R.id.images_button;
				if(!getIsTablet()){
					FragmentHolder.setVisibility(View.VISIBLE);
					AboutLayout.setVisibility(View.INVISIBLE);
					//this is the setup for mobile
					ProfileListSelectorButton.setText("IMAGES");
					dw.dismiss();
					// On phones the selector row under the tab stays hidden only while the images
					// menu has View All checked.
					if(!(ImagesListAdapter != null && ImagesListAdapter.getListItem(0).isChecked)){
						ProfileListSelectorLayout.setVisibility(View.VISIBLE);
						ListSelectorTabLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
						AboutTabLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					}else{
						ProfileListSelectorLayout.setVisibility(View.GONE);
						ListSelectorTabLayout.setGravity(Gravity.CENTER);
						AboutTabLayout.setGravity(Gravity.CENTER);
					}

				}
				// The images sub-menu is shown only on one's own profile.
				if(MemberId.equalsIgnoreCase(DataStore.getUserMemberId())){
					ImagesListItemsLayout.setVisibility(View.VISIBLE);
				}else{
					ImagesListItemsLayout.setVisibility(View.GONE);
				}
				
				// Only a press while unselected resets the images menu to View All and reloads the
				// images fragment with the member's id and type.
				if(!v.isSelected()){
					if(!getIsTablet()){
						SelectorTextView.setText("View All");
						ProfileListSelectorLayout.setVisibility(View.GONE);
						ListSelectorTabLayout.setGravity(Gravity.CENTER);
						AboutTabLayout.setGravity(Gravity.CENTER);
						dw.dismiss();
					}
					GalleriesButton.setSelected(false);
					FavoritesButton.setSelected(false);
					FollowingButton.setSelected(false);
					FollowersButton.setSelected(false);
					ActivityButton.setSelected(false);
					GalleriesListItemsLayout.setVisibility(View.GONE);
					ActivityListItemsLayout.setVisibility(View.GONE);
					
					UncheckAll(ImagesListAdapter);			
					ImagesListAdapter.getListItem(0).isChecked = true;		
					ImagesListAdapter.notifyDataSetChanged();
					v.setSelected(true);
					bundle.putString("membertype", MemberType);
					bundle.putString("memberid", MemberId);
					MemberImagesFragment f = new MemberImagesFragment();
					fragmentTransaction.replace(R.id.fragment_holder, f);
					// Add the fragment  
					f.setArguments(bundle);
					fragmentTransaction.commit();
				}
				break;

			// The galleries sub-menu is always shown by this button; phones also switch the tab
			// label and show the selector row.
			case R.id.galleries_button:

				ImagesButton.setSelected(false);
				FavoritesButton.setSelected(false);
				FollowingButton.setSelected(false);
				FollowersButton.setSelected(false);
				ActivityButton.setSelected(false);
				ImagesListItemsLayout.setVisibility(View.GONE);
				ActivityListItemsLayout.setVisibility(View.GONE);
				prevclickedButton = R.id.galleries_button;
				GalleriesListItemsLayout.setVisibility(View.VISIBLE);
				if(!getIsTablet()){
					FragmentHolder.setVisibility(View.VISIBLE);
					AboutLayout.setVisibility(View.INVISIBLE);
					//this is the setup for mobile
					ProfileListSelectorButton.setText("GALLERIES");
					ProfileListSelectorLayout.setVisibility(View.VISIBLE);
					ListSelectorTabLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					AboutTabLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					dw.dismiss();
				}
				
				if(!v.isSelected()){
					v.setSelected(true);
					if(!getIsTablet()){
						SelectorTextView.setText("View All");
					}
					// The first press fetches galleries with a fresh latch, and OpenGalleries
					// fills the menu and opens the overview once the fetch counts down; later
					// presses check View All and reopen the overview with the stored list.
					if(!HaveGalleries){
						galleries = new ArrayList<aGallery>();		
						fragmentlatch = new CountDownLatch(1);
						new GetMemberGalleries(MemberId, MemberType, galleries,ViewProfileActivity.this,fragmentlatch).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);				
						new OpenGalleries().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);		
						HaveGalleries = true;
					}
					else{	
						UncheckAll(GalleriesListAdapter);

						GalleriesListAdapter.getListItem(0).isChecked = true;		
						GalleriesListAdapter.notifyDataSetChanged();
						bundle.putString("membertype", MemberType);
						bundle.putString("memberid", MemberId);
						bundle.putSerializable("galleries", galleries);
						fragmentTransaction = fragmentManager.beginTransaction();
						MemberGalleriesFragment f = new MemberGalleriesFragment();
						f.setArguments(bundle);
						fragmentTransaction.replace(R.id.fragment_holder, f);
						fragmentTransaction.commit();
					}
				}			
				break;

			// Favorites has no sub-menu, so the selector row is hidden on phones and every
			// sub-menu is closed.
			case R.id.favorites_button:
				if(!getIsTablet()){
					FragmentHolder.setVisibility(View.VISIBLE);
					AboutLayout.setVisibility(View.INVISIBLE);
					//this is the setup for mobile
					ProfileListSelectorButton.setText("FAVORITES");
					ProfileListSelectorLayout.setVisibility(View.GONE);
					ListSelectorTabLayout.setGravity(Gravity.CENTER);
					AboutTabLayout.setGravity(Gravity.CENTER);
					dw.dismiss();
				}
				ImagesButton.setSelected(false);
				GalleriesButton.setSelected(false);
				FollowingButton.setSelected(false);
				FollowersButton.setSelected(false);
				ActivityButton.setSelected(false);
				ImagesListItemsLayout.setVisibility(View.GONE);
				GalleriesListItemsLayout.setVisibility(View.GONE);
				ActivityListItemsLayout.setVisibility(View.GONE);
				prevclickedButton = R.id.favorites_button;
				if(!v.isSelected()){
					v.setSelected(true);
					//Setup Favorites Fragment
					Bundle data = new Bundle();
					data.putString("membertype", MemberType);
					data.putString("memberid", MemberId);
					// presetAction 0 opens favorites in its default mode.
					data.putInt("presetAction", 0);
					FragmentTransaction FFT = fragmentManager.beginTransaction();				
					MemberFavoritesFragment f = new MemberFavoritesFragment();
					// Add the fragment  
					if(FFT!=null){
						f.setArguments(data);
						FFT.replace(R.id.fragment_holder, f);
						FFT.commit();
					}
				}			
				break;

			// Opens the follow fragment with the "following" tag; other menu buttons and sub-menus
			// are cleared first.
			case R.id.following_button:
				if(!getIsTablet()){
					FragmentHolder.setVisibility(View.VISIBLE);
					AboutLayout.setVisibility(View.INVISIBLE);
					//this is the setup for mobile
					ProfileListSelectorButton.setText("FOLLOWING");
					ProfileListSelectorLayout.setVisibility(View.GONE);
					ListSelectorTabLayout.setGravity(Gravity.CENTER);
					AboutTabLayout.setGravity(Gravity.CENTER);
					dw.dismiss();
				}
				ImagesButton.setSelected(false);
				GalleriesButton.setSelected(false);
				FavoritesButton.setSelected(false);
				FollowersButton.setSelected(false);
				ActivityButton.setSelected(false);
				ImagesListItemsLayout.setVisibility(View.GONE);
				GalleriesListItemsLayout.setVisibility(View.GONE);
				ActivityListItemsLayout.setVisibility(View.GONE);
				prevclickedButton = R.id.following_button;
				if(!v.isSelected()){
					v.setSelected(true);
					//Setup Follow Fragment
					Bundle data = new Bundle();
					data.putString("membertype", MemberType);
					data.putString("memberid", MemberId);
					data.putString("followtag", "following");
					FragmentTransaction FFT = fragmentManager.beginTransaction();				
					MemberFollowFragment f = new MemberFollowFragment();
					// Add the fragment  
					f.setArguments(data);
					FFT.replace(R.id.fragment_holder, f);
					FFT.commit();
				}				
				break;

			case R.id.followers_button:
				if(!getIsTablet()){
					FragmentHolder.setVisibility(View.VISIBLE);
					AboutLayout.setVisibility(View.INVISIBLE);
					//this is the setup for mobile
					ProfileListSelectorButton.setText("FOLLOWERS");
					ProfileListSelectorLayout.setVisibility(View.GONE);	
					ListSelectorTabLayout.setGravity(Gravity.CENTER);	
					AboutTabLayout.setGravity(Gravity.CENTER);	
					dw.dismiss();
				}
				// Unlike the other menu buttons, the followers button leaves the other buttons and
				// sub-menus alone when it is already selected.
				if(!v.isSelected()){
					ImagesButton.setSelected(false);
					GalleriesButton.setSelected(false);
					FavoritesButton.setSelected(false);
					FollowingButton.setSelected(false);
					ActivityButton.setSelected(false);
					ImagesListItemsLayout.setVisibility(View.GONE);
					GalleriesListItemsLayout.setVisibility(View.GONE);
					ActivityListItemsLayout.setVisibility(View.GONE);
					prevclickedButton = R.id.followers_button;
					v.setSelected(true);
					//Setup Follow Fragment
					Bundle data = new Bundle();
					data.putString("membertype", MemberType);
					data.putString("memberid", MemberId);
					data.putString("followtag", "followers");
					FragmentTransaction FFT = fragmentManager.beginTransaction();				
					MemberFollowFragment f = new MemberFollowFragment();
					// Add the fragment  
					f.setArguments(data);
					FFT.replace(R.id.fragment_holder, f);
					FFT.commit();
				}
				
				
				break;

			// The activity button always shows the activity sub-menu; the direction is chosen only
			// when it was not selected.
			case R.id.activity_button:
				if(!getIsTablet()){
					FragmentHolder.setVisibility(View.VISIBLE);
					AboutLayout.setVisibility(View.INVISIBLE);
					//this is the setup for mobile
					ProfileListSelectorButton.setText("ACTIVITY");
					ProfileListSelectorLayout.setVisibility(View.VISIBLE);
					ListSelectorTabLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					AboutTabLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					dw.dismiss();			
				}
				ImagesButton.setSelected(false);
				GalleriesButton.setSelected(false);
				FavoritesButton.setSelected(false);
				FollowingButton.setSelected(false);
				FollowersButton.setSelected(false);
				ImagesListItemsLayout.setVisibility(View.GONE);
				GalleriesListItemsLayout.setVisibility(View.GONE);
				prevclickedButton = R.id.activity_button;
				ActivityListItemsLayout.setVisibility(View.VISIBLE);
				

				if(!v.isSelected()){
					if(!getIsTablet()){
						SelectorTextView.setText("Incoming - View All");
					}
					v.setSelected(true);
					// One's own profile, same id and type as the signed-in user, opens incoming
					// activity, and any other profile opens outgoing; performClick then runs the
					// direction handler, which clicks row 0 and opens the fragment.
					if(MemberType != null && MemberType.equals(DataStore.getUserMemberType()) && MemberId != null && MemberId.equals(DataStore.getUserMemberId())){
						bundle.putBoolean("isIncoming", true);
						isIncomingDirection = true;
					}else{
						bundle.putBoolean("isIncoming", false);
						isIncomingDirection = false;
					}

					if(isIncomingDirection){
						IncomingActivityListView.setVisibility(View.VISIBLE);
						OutgoingActivityListView.setVisibility(View.GONE);
						IncomingActivityButton.setSelected(true);
						OutgoingActivityButton.setSelected(false);
						IncomingActivityButton.performClick();
					}else{
						IncomingActivityListView.setVisibility(View.GONE);
						OutgoingActivityListView.setVisibility(View.VISIBLE);
						IncomingActivityButton.setSelected(false);
						OutgoingActivityButton.setSelected(true);
						OutgoingActivityButton.performClick();
					}
					
				}			
				break;
				
			// With a user token, the button on one's own profile fetches user information for
			// editing, and on other profiles toggles follow; without a token the user is asked to
			// log in.
			case R.id.port_follow_button:
				if (DataStore.hasUserToken()) {
					if(DataStore.getUserMemberId() != null  && DataStore.getUserMemberId().equals(MemberId)){
						new GetUserInformation(mContext,true).execute();	
					}else{
						new FollowFriendMember(MemberId,MemberType).execute();	
					}
				} else {
					ShowLoginPrompt();
				}
				
				break;
				
			// Same rules as the portrait follow button, for the landscape copy.
			case R.id.land_follow_button:
				if (DataStore.hasUserToken()) {
					if(DataStore.getUserMemberId() != null && DataStore.getUserMemberId().equals(MemberId)){
						new GetUserInformation(mContext,true).execute();	
					}else{
						new FollowFriendMember(MemberId,MemberType).execute();	
					}
				} else {
					ShowLoginPrompt();
				}
				
				break;
			
			// Same behaviour as the list tab handler below, keyed on the selector row's id; on
			// tablets it opens the images dropdown whenever the profile is one's own.
			case R.id.images_profilelist_selector_layout:
				if(!getIsTablet()){
					// ClickFromAbout makes the first press after leaving the phone About tab skip
					// the popup.
					if(!ClickFromAbout){
						dw.showLikePopDownMenuActivity();
					}
					// When About was selected the bar slides back from the About tab to the list
					// tab.
					if(AboutButton.isSelected()){
						float currentX = AboutTabLayout.getX();
						float endX = ListSelectorTabLayout.getX();
						float currentY = ProfileListSelectorButton.getY();
						float endY = ProfileListSelectorButton.getY();
						TranslateAnimation trans = new TranslateAnimation(currentX, endX, currentY, endY);
						trans.setDuration(500);
						trans.setFillAfter(true);
						SlidingBarView.startAnimation(trans); 						
					}
					ClickFromAbout = false;
					ProfileListSelectorButton.setSelected(true);
					AboutButton.setSelected(false);
					FragmentHolder.setVisibility(View.VISIBLE);
					AboutLayout.setVisibility(View.INVISIBLE);

					// The row under the tab is hidden unless galleries or activity is active or
					// the images menu has a choice other than View All; with images selected and
					// another choice checked it is left as it is.
					if(!(ImagesButton != null && ImagesButton.isSelected())){//CASES WHERE MENU TAB IS NOT VISIBLE
						if(!(GalleriesButton.isSelected() || ActivityButton.isSelected())){
							ProfileListSelectorLayout.setVisibility(View.GONE);
							ListSelectorTabLayout.setGravity(Gravity.CENTER);
							AboutTabLayout.setGravity(Gravity.CENTER);
						}else{
							ProfileListSelectorLayout.setVisibility(View.VISIBLE);						
							ListSelectorTabLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
							AboutTabLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
						}
					}
					else if((ImagesListAdapter != null && ImagesListAdapter.getListItem(0).isChecked)){//CASES WHERE MENU TAB IS VISIBLE BUT CAN GO BACK TO DEFAULT SCREEN
						ProfileListSelectorLayout.setVisibility(View.GONE);
						ListSelectorTabLayout.setGravity(Gravity.CENTER);
						AboutTabLayout.setGravity(Gravity.CENTER);
					}
				}else{
					// Tablet tab one; the images dropdown opens here only when MyProfile is set.
					selection = 1;
					if(MyProfile){
						dw = new AdvanceSearchPopup(v);
						dw.showLikePopDownMenuActivity();
					}
					// The bar slides from its last stored position to this tab, and that tab's x
					// becomes the next start.
					float currentX = previousBarLocation;
					float endX = ListSelectorTabLayout.getX();
					float currentY = ProfileListSelectorButton.getY();
					float endY = ProfileListSelectorButton.getY();
					TranslateAnimation trans = new TranslateAnimation(currentX, endX, currentY, endY);
					previousBarLocation = ListSelectorTabLayout.getX();
					trans.setDuration(500);
					trans.setFillAfter(true);
					SlidingBarView.startAnimation(trans); 
					if(!ProfileListSelectorButton.isSelected()){
						ProfileListSelectorButton.setSelected(true);
						ProfileListSelectorButton2.setSelected(false);
						ProfileListSelectorButton3.setSelected(false);
						ProfileListSelectorButton4.setSelected(false);
						ProfileListSelectorButton5.setSelected(false);
						ProfileListSelectorButton6.setSelected(false);
						fragmentTransaction = fragmentManager.beginTransaction();
						bundle.putString("membertype", MemberType);
						bundle.putString("memberid", MemberId);
						MemberImagesFragment f = new MemberImagesFragment();
						f.setArguments(bundle);
						fragmentTransaction.replace(R.id.fragment_holder, f);
						fragmentTransaction.commit();
					}
				}			
				break;
			// Phone list tab: same rules as the selector row case above. Tablet tab one: first
			// press opens images with the stored preset, a press on the selected tab opens the
			// dropdown on one's own profile.
			case R.id.listselector_tab_layout:
				if(!getIsTablet()){
					if(!ClickFromAbout){
						dw.showLikePopDownMenuActivity();
					}
					if(AboutButton.isSelected()){
						float currentX = AboutTabLayout.getX();
						float endX = ListSelectorTabLayout.getX();
						float currentY = ProfileListSelectorButton.getY();
						float endY = ProfileListSelectorButton.getY();
						TranslateAnimation trans = new TranslateAnimation(currentX, endX, currentY, endY);
						trans.setDuration(500);
						trans.setFillAfter(true);
						SlidingBarView.startAnimation(trans); 						
					}
					ClickFromAbout = false;
					ProfileListSelectorButton.setSelected(true);
					AboutButton.setSelected(false);
					FragmentHolder.setVisibility(View.VISIBLE);
					AboutLayout.setVisibility(View.INVISIBLE);

					if(!(ImagesButton != null && ImagesButton.isSelected())){//CASES WHERE MENU TAB IS NOT VISIBLE
						if(!(GalleriesButton.isSelected() || ActivityButton.isSelected())){
							ProfileListSelectorLayout.setVisibility(View.GONE);
							ListSelectorTabLayout.setGravity(Gravity.CENTER);
							AboutTabLayout.setGravity(Gravity.CENTER);
						}else{
							ProfileListSelectorLayout.setVisibility(View.VISIBLE);						
							ListSelectorTabLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
							AboutTabLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
						}
					}
					else if((ImagesListAdapter != null && ImagesListAdapter.getListItem(0).isChecked)){//CASES WHERE MENU TAB IS VISIBLE BUT CAN GO BACK TO DEFAULT SCREEN
						ProfileListSelectorLayout.setVisibility(View.GONE);
						ListSelectorTabLayout.setGravity(Gravity.CENTER);
						AboutTabLayout.setGravity(Gravity.CENTER);
					}
				}else{
					selection = 1;
					float currentX = previousBarLocation;
					float endX = ListSelectorTabLayout.getX();
					float currentY = ProfileListSelectorButton.getY();
					float endY = ProfileListSelectorButton.getY();
					TranslateAnimation trans = new TranslateAnimation(currentX, endX, currentY, endY);
					previousBarLocation = ListSelectorTabLayout.getX();
					trans.setDuration(500);
					trans.setFillAfter(true);
					SlidingBarView.startAnimation(trans); 
					if(!ProfileListSelectorButton.isSelected()){
						ProfileListSelectorButton.setSelected(true);
						ProfileListSelectorButton2.setSelected(false);
						ProfileListSelectorButton3.setSelected(false);
						ProfileListSelectorButton4.setSelected(false);
						ProfileListSelectorButton5.setSelected(false);
						ProfileListSelectorButton6.setSelected(false);
						fragmentTransaction = fragmentManager.beginTransaction();
						bundle.putString("membertype", MemberType);
						bundle.putString("memberid", MemberId);
						// All three cases below build the same images fragment; the preset reaches
						// it through presetAction in the bundle.
						bundle.putInt("presetAction", imagesPresetAction);
						MemberImagesFragment f;
						switch(imagesPresetAction){
						case 1:
							f = new MemberImagesFragment();
							if(fragmentTransaction!=null){
								f.setArguments(bundle);
								fragmentTransaction.replace(R.id.fragment_holder, f);
								fragmentTransaction.commit();
							}
							break;
						case 2: 
							f = new MemberImagesFragment();
							if(fragmentTransaction!=null){
								f.setArguments(bundle);
								fragmentTransaction.replace(R.id.fragment_holder, f);
								fragmentTransaction.commit();
							}
							break;
						default:
							f = new MemberImagesFragment();
							if(fragmentTransaction!=null){
								f.setArguments(bundle);
								fragmentTransaction.replace(R.id.fragment_holder, f);
								fragmentTransaction.commit();	
							}
							break;
						}
					}else if(MyProfile){
						// A press on the already selected tab opens the images dropdown, on one's
						// own profile only.
						dw = new AdvanceSearchPopup(ListSelectorTabLayout);
						dw.showLikePopDownMenuActivity();
					}
				}
				break;
				
			// Phone About tab: the bar slides to About when the list tab was selected, the
			// fragment holder is hidden and the About layout shown; ClickFromAbout makes the next
			// list-tab press skip the popup.
			case R.id.about_tab_layout:
				if(!getIsTablet()){
					if(ProfileListSelectorButton.isSelected()){
						float currentX = ListSelectorTabLayout.getX();
						float endX = AboutTabLayout.getX();
						float currentY = SlidingBarView.getY();
						float endY = SlidingBarView.getY();
						TranslateAnimation trans = new TranslateAnimation(currentX, endX, currentY, endY);
						trans.setDuration(500);
						trans.setFillAfter(true);
						SlidingBarView.startAnimation(trans); 					
					}
					ClickFromAbout = true;
					ProfileListSelectorButton.setSelected(false);
					AboutButton.setSelected(true);
					FragmentHolder.setVisibility(View.INVISIBLE);
					AboutLayout.setVisibility(View.VISIBLE);
				}
				break;
				
			// Same steps as the About tab layout, for a press on its button.
			case R.id.about_button:
				if(!getIsTablet()){
					if(ProfileListSelectorButton.isSelected()){
						float currentX = ListSelectorTabLayout.getX();
						float endX = AboutTabLayout.getX();
						float currentY = SlidingBarView.getY();
						float endY = SlidingBarView.getY();
						TranslateAnimation trans = new TranslateAnimation(currentX, endX, currentY, endY);
						trans.setDuration(500);
						trans.setFillAfter(true);
						SlidingBarView.startAnimation(trans); 					
					}
					ClickFromAbout = true;
					ProfileListSelectorButton.setSelected(false);
					AboutButton.setSelected(true);
					FragmentHolder.setVisibility(View.INVISIBLE);
					AboutLayout.setVisibility(View.VISIBLE);
				}
				break;
			
			// Tablet tab two, galleries: the first switch fetches galleries; later switches reopen
			// the picked gallery while galleryID is set, else the galleries overview; a press on
			// the selected tab opens the galleries dropdown.
			case R.id.listselector_tab_layout2:
				selection = 2;
				float currentX = previousBarLocation;
				float endX = ListSelectorTabLayout2.getX();
				float currentY = ProfileListSelectorButton.getY();
				float endY = ProfileListSelectorButton.getY();
				TranslateAnimation trans = new TranslateAnimation(currentX, endX, currentY, endY);
				previousBarLocation = ListSelectorTabLayout2.getX();
				trans.setDuration(500);
				trans.setFillAfter(true);
				SlidingBarView.startAnimation(trans); 
				if(!ProfileListSelectorButton2.isSelected()){
					// matches("") is true only for empty text, so the label defaults to View All
					// once and then keeps the last pick.
					if(SelectorTextView2.getText().toString().matches("")){
						SelectorTextView2.setText("View All");
					}
					ProfileListSelectorButton.setSelected(false);
					ProfileListSelectorButton2.setSelected(true);
					ProfileListSelectorButton3.setSelected(false);
					ProfileListSelectorButton4.setSelected(false);
					ProfileListSelectorButton5.setSelected(false);
					ProfileListSelectorButton6.setSelected(false);
					if(!HaveGalleries){
						galleries = new ArrayList<aGallery>();		
						fragmentlatch = new CountDownLatch(1);
						new GetMemberGalleries(MemberId, MemberType, galleries,ViewProfileActivity.this,fragmentlatch).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);				
						new OpenGalleries().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);		
						HaveGalleries = true;
					}
					else{
						if(galleryID != null){
							Log.e("GALLERIES",galleryID);
						bundle.putString("galleryid",galleryID);
						fragmentTransaction = fragmentManager.beginTransaction();
						MemberGalleryImagesFragment f = new MemberGalleryImagesFragment();
						f.setArguments(bundle);
						fragmentTransaction.replace(R.id.fragment_holder, f);
						fragmentTransaction.commit();
						}else{
							UncheckAll(GalleriesListAdapter);
							GalleriesListAdapter.getListItem(0).isChecked = true;		
							GalleriesListAdapter.notifyDataSetChanged();
							bundle.putString("membertype", MemberType);
							bundle.putString("memberid", MemberId);
							bundle.putSerializable("galleries", galleries);
							fragmentTransaction = fragmentManager.beginTransaction();
							MemberGalleriesFragment f = new MemberGalleriesFragment();
							f.setArguments(bundle);
							fragmentTransaction.replace(R.id.fragment_holder, f);
							fragmentTransaction.commit();
						}
					}
				}else{
					// The dropdown is rebuilt for the current selection on each press of the
					// selected tab.
					dw = new AdvanceSearchPopup(v);
					dw.showLikePopDownMenuActivity();
				}
				break;
			// Tablet tab three, follow lists: switching to it opens the "following" list and
			// defaults the label; a press on the selected tab opens the follow dropdown.
			case R.id.listselector_tab_layout3:
				selection = 3;
				float currentX3 = previousBarLocation;
				float endX3 = ListSelectorTabLayout3.getX();
				float currentY3 = ProfileListSelectorButton.getY();
				float endY3 = ProfileListSelectorButton.getY();
				TranslateAnimation trans3 = new TranslateAnimation(currentX3, endX3, currentY3, endY3);
				previousBarLocation = ListSelectorTabLayout3.getX();
				trans3.setDuration(500);
				trans3.setFillAfter(true);
				SlidingBarView.startAnimation(trans3); 
				if(!ProfileListSelectorButton3.isSelected()){
					if(SelectorTextView3.getText().toString().matches("")){
						SelectorTextView3.setText("Following");
					}
					ProfileListSelectorButton.setSelected(false);
					ProfileListSelectorButton2.setSelected(false);
					ProfileListSelectorButton3.setSelected(true);
					ProfileListSelectorButton4.setSelected(false);
					ProfileListSelectorButton5.setSelected(false);
					ProfileListSelectorButton6.setSelected(false);
					Bundle data = new Bundle();
					data.putString("membertype", MemberType);
					data.putString("memberid", MemberId);
					data.putString("followtag", "following");
					FragmentTransaction FFT = fragmentManager.beginTransaction();				
					MemberFollowFragment f = new MemberFollowFragment();
					// Add the fragment  
					f.setArguments(data);
					FFT.replace(R.id.fragment_holder, f);
					FFT.commit();
				}else{
					dw = new AdvanceSearchPopup(v);
					dw.showLikePopDownMenuActivity();
				}
				break;
			// Tablet tab four, favorites, with presetAction 0; pressing it while selected only
			// slides the bar, with no dropdown.
			case R.id.listselector_tab_layout4:
				selection = 4;
				float currentX4 = previousBarLocation;
				float endX4 = ListSelectorTabLayout4.getX();
				float currentY4 = ProfileListSelectorButton.getY();
				float endY4 = ProfileListSelectorButton.getY();
				TranslateAnimation trans4 = new TranslateAnimation(currentX4, endX4, currentY4, endY4);
				previousBarLocation = ListSelectorTabLayout4.getX();
				trans4.setDuration(500);
				trans4.setFillAfter(true);
				SlidingBarView.startAnimation(trans4); 
				if(!ProfileListSelectorButton4.isSelected()){
					ProfileListSelectorButton.setSelected(false);
					ProfileListSelectorButton2.setSelected(false);
					ProfileListSelectorButton3.setSelected(false);
					ProfileListSelectorButton4.setSelected(true);
					ProfileListSelectorButton5.setSelected(false);
					ProfileListSelectorButton6.setSelected(false);
					bundle.putString("membertype", MemberType);
					bundle.putString("memberid", MemberId);
					bundle.putInt("presetAction", 0);
					fragmentTransaction = fragmentManager.beginTransaction();
					MemberFavoritesFragment f = new MemberFavoritesFragment();	
					// Add the fragment  
					f.setArguments(bundle);
					fragmentTransaction.replace(R.id.fragment_holder, f);
					fragmentTransaction.commit();
				}
				break;
			// Tab 5 shows either incoming or outgoing activity, and the rest of this branch
			// follows isIncomingDirection.
			case R.id.listselector_tab_layout5:
				// The bar animation and selection update run on every press, before the selected
				// check.
				selection = 5;
				float currentX5 = previousBarLocation;
				float endX5 = ListSelectorTabLayout5.getX();
				float currentY5 = ProfileListSelectorButton.getY();
				float endY5 = ProfileListSelectorButton.getY();
				TranslateAnimation trans5 = new TranslateAnimation(currentX5, endX5, currentY5, endY5);
				previousBarLocation = ListSelectorTabLayout5.getX();
				trans5.setDuration(500);
				trans5.setFillAfter(true);
				SlidingBarView.startAnimation(trans5); 
				if(!ProfileListSelectorButton5.isSelected()){
					ProfileListSelectorButton.setSelected(false);
					ProfileListSelectorButton2.setSelected(false);
					ProfileListSelectorButton3.setSelected(false);
					ProfileListSelectorButton4.setSelected(false);
					ProfileListSelectorButton5.setSelected(true);
					ProfileListSelectorButton6.setSelected(false);
					ProfileListSelectorLayout5.setVisibility(View.VISIBLE);
					// One's own profile opens incoming unless outgoing was picked last; other
					// profiles open outgoing on the first visit and keep the stored direction
					// afterwards.
					if(MemberType != null && MemberType.equals(DataStore.getUserMemberType()) && MemberId != null && MemberId.equals(DataStore.getUserMemberId())){
						isIncomingDirection = true;
						if(outgoingSelected){
							isIncomingDirection = false;
						}
					}else{
						if(isFirstTime){
							isIncomingDirection = false;
						}
					}
					if(!isIncomingDirection){
						// activitySelection is the row last picked in either direction's list and
						// is reused for the chosen direction, so it must be a valid row of that
						// adapter.
						SelectorTextView5.setText("Outgoing - " + OutgoingActivityListAdapter.getListItem(activitySelection).itemName);
					}else{
						SelectorTextView5.setText("Incoming - " + IncomingActivityListAdapter.getListItem(activitySelection).itemName);
					}
					// Row 0 maps to "all"; other rows use their itemId when the list is long
					// enough, else "all" is kept.
					String filterID = "all";
					if(activitySelection == 0){
						filterID = "all";
					}else if (!isIncomingDirection && OutgoingActivityArrayList != null && OutgoingActivityArrayList.size() > activitySelection){
						filterID = OutgoingActivityArrayList.get(activitySelection).itemId;
					}else if (isIncomingDirection && IncomingActivityArrayList != null && IncomingActivityArrayList.size() > activitySelection){
						filterID = IncomingActivityArrayList.get(activitySelection).itemId;
					}
					if(!isIncomingDirection){

						bundle.putBoolean("isIncoming", false);
						// UncheckAll reads the adapter back from the list view, which is the same
						// adapter object the Load task stored in the field used on the next line.
						UncheckAll((ProfileListItemAdapter) OutgoingActivityListView.getAdapter());           		
						OutgoingActivityListAdapter.getListItem(activitySelection).isChecked = true;
						OutgoingActivityListAdapter.notifyDataSetChanged();

					}else{

						bundle.putBoolean("isIncoming", true);
						UncheckAll((ProfileListItemAdapter) IncomingActivityListView.getAdapter());           		
						IncomingActivityListAdapter.getListItem(activitySelection).isChecked = true;
						IncomingActivityListAdapter.notifyDataSetChanged();

					}

					if(isIncomingDirection){
						lastSelectedFilterin = filterID;
					}else{
						lastSelectedFilterout = filterID;
					}
					// selected=false goes to the fragment with the filter, direction, member and
					// the newest tag.
					bundle.putBoolean("selected", false);
					bundle.putString("FilterID", filterID);
					bundle.putString("membertype", MemberType);
					bundle.putString("memberid", MemberId);
					bundle.putString("required_tag",TagGenerator());
					ActivityFragment f = new ActivityFragment();
					f.setArguments(bundle);
					fragmentTransaction.replace(R.id.fragment_holder, f);
					fragmentTransaction.commit();
				}else{
					dw = new AdvanceSearchPopup(v);
					dw.showLikePopDownMenuActivity();
				}
				break;
			// Tablet tab six, biography: switching to it opens the biography fragment with the
			// biography held in AMemberData at click time; pressing it while selected only slides
			// the bar.
			case R.id.listselector_tab_layout6:
				selection = 6;
				float currentX6 = previousBarLocation;
				float endX6 = ListSelectorTabLayout6.getX();
				float currentY6 = ProfileListSelectorButton.getY();
				float endY6 = ProfileListSelectorButton.getY();
				TranslateAnimation trans6 = new TranslateAnimation(currentX6, endX6, currentY6, endY6);
				previousBarLocation = ListSelectorTabLayout6.getX();
				trans6.setDuration(500);
				trans6.setFillAfter(true);
				SlidingBarView.startAnimation(trans6); 
				if(!ProfileListSelectorButton6.isSelected()){
					ProfileListSelectorButton.setSelected(false);
					ProfileListSelectorButton2.setSelected(false);
					ProfileListSelectorButton3.setSelected(false);
					ProfileListSelectorButton4.setSelected(false);
					ProfileListSelectorButton5.setSelected(false);
					ProfileListSelectorButton6.setSelected(true);
					bundle.putString("biography", AMemberData.biography);
					bundle.putString("memberid", MemberId);
					fragmentTransaction = fragmentManager.beginTransaction();
					MemberBiographyFragment f = new MemberBiographyFragment();	
					// Add the fragment  
					f.setArguments(bundle);
					fragmentTransaction.replace(R.id.fragment_holder, f);
					fragmentTransaction.commit();
				}
				break;
				//DROP DOWN
			case R.id.incoming_activity_button:
				// Phone: shows the incoming list under the activity button, marks the direction
				// incoming and clicks row 0, which opens incoming activity filtered to all.
				// Tablet: does the same with the dropdown's lists and clears isFirstTime.
				if(!getIsTablet()){
					ProfileListSelectorLayout.setVisibility(View.VISIBLE);
					ListSelectorTabLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					AboutTabLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					//this is the setup for mobile
					SelectorTextView.setText("Incoming - View All");
					dw.dismiss();		
					ActivityButton.setSelected(true);
					// Both branches leave the lists and buttons in the same state; the unselected
					// path also marks this button selected.
					if(!v.isSelected()){
						
						v.setSelected(true);
						OutgoingActivityButton.setSelected(false);
						IncomingActivityListView.setVisibility(View.VISIBLE);
						OutgoingActivityListView.setVisibility(View.GONE);
						ActivityListItemsLayout.setVisibility(View.VISIBLE);						
					}else{
						
						ActivityButton.setSelected(true);
						OutgoingActivityButton.setSelected(false);
						IncomingActivityListView.setVisibility(View.VISIBLE);
						OutgoingActivityListView.setVisibility(View.GONE);
						ActivityListItemsLayout.setVisibility(View.VISIBLE);						
					}
					isIncomingDirection = true;
					outgoingSelected = false;
					if(IncomingActivityListView != null && IncomingActivityListView.getAdapter() != null){
						// getView(0, null, null) builds a row view only to fill performItemClick's
						// arguments; MyOnItemClickListener uses the position and the list's tag.
						IncomingActivityListView.performItemClick(IncomingActivityListView.getAdapter().getView(0, null, null), 0, IncomingActivityListView.getAdapter().getItemId(0));
						IncomingActivityListAdapter.notifyDataSetChanged();
					}
				}else{
					
					ActivityButton.setSelected(true);
					
					if(!v.isSelected()){
						
						v.setSelected(true);
						OutgoingActivityButton.setSelected(false);
						dropDownListView.setVisibility(View.VISIBLE);
						dropDownListView2.setVisibility(View.GONE);
						ActivityListItemsLayout.setVisibility(View.VISIBLE);						
					}else{
						
						ActivityButton.setSelected(true);
						OutgoingActivityButton.setSelected(false);
						dropDownListView.setVisibility(View.VISIBLE);
						dropDownListView2.setVisibility(View.GONE);
						ActivityListItemsLayout.setVisibility(View.VISIBLE);						
					}
					// Clearing isFirstTime makes later tab-five visits on another profile keep the
					// stored direction.
					isFirstTime = false;
					isIncomingDirection = true;
					outgoingSelected = false;
					if(IncomingActivityListView != null && IncomingActivityListView.getAdapter() != null){
						IncomingActivityListView.performItemClick(IncomingActivityListView.getAdapter().getView(0, null, null), 0, IncomingActivityListView.getAdapter().getItemId(0));
						IncomingActivityListAdapter.notifyDataSetChanged();
					}
				}
				break;

			case R.id.outgoing_activity_button:
				// Mirror of the incoming button for the outgoing direction: shows the outgoing
				// list, sets isIncomingDirection false and outgoingSelected true, and clicks
				// outgoing row 0.
				if(!getIsTablet()){
					ProfileListSelectorLayout.setVisibility(View.VISIBLE);
					ListSelectorTabLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					AboutTabLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					//this is the setup for mobile
					SelectorTextView.setText("Outgoing - View All");
					dw.dismiss();		
					ActivityButton.setSelected(true);
					if(!v.isSelected()){
						
						v.setSelected(true);
						IncomingActivityButton.setSelected(false);
						IncomingActivityListView.setVisibility(View.GONE);
						OutgoingActivityListView.setVisibility(View.VISIBLE);
						ActivityListItemsLayout.setVisibility(View.VISIBLE);					
					}else{
						
						ActivityButton.setSelected(true);
						IncomingActivityButton.setSelected(false);
						IncomingActivityListView.setVisibility(View.GONE);
						OutgoingActivityListView.setVisibility(View.VISIBLE);
						ActivityListItemsLayout.setVisibility(View.VISIBLE);					
					}
					isIncomingDirection = false;
					outgoingSelected = true;
					if(OutgoingActivityListView != null && OutgoingActivityListView.getAdapter() != null){
						OutgoingActivityListView.performItemClick(OutgoingActivityListView.getAdapter().getView(0, null, null), 0, OutgoingActivityListView.getAdapter().getItemId(0));
						OutgoingActivityListAdapter.notifyDataSetChanged();
					}
				}else{
					
					ActivityButton.setSelected(true);
					
					if(!v.isSelected()){
						
						v.setSelected(true);
						IncomingActivityButton.setSelected(false);
						dropDownListView.setVisibility(View.GONE);
						dropDownListView2.setVisibility(View.VISIBLE);
						ActivityListItemsLayout.setVisibility(View.VISIBLE);						
					}else{
						
						ActivityButton.setSelected(true);
						IncomingActivityButton.setSelected(false);
						dropDownListView.setVisibility(View.GONE);
						dropDownListView2.setVisibility(View.VISIBLE);
						ActivityListItemsLayout.setVisibility(View.VISIBLE);						
					}
					isFirstTime = false;
					isIncomingDirection = false;
					outgoingSelected = true;
					
					if(OutgoingActivityListView != null && OutgoingActivityListView.getAdapter() != null){
						OutgoingActivityListView.performItemClick(OutgoingActivityListView.getAdapter().getView(0, null, null), 0, OutgoingActivityListView.getAdapter().getItemId(0));
						OutgoingActivityListAdapter.notifyDataSetChanged();
					}
				}
				break;
			// The about-more link follows the same steps as tab six, so it both moves the bar and
			// opens the biography.
			case R.id.about_more:
				selection = 6;
				float currentX6e = previousBarLocation;
				float endX6e = ListSelectorTabLayout6.getX();
				float currentY6e = ProfileListSelectorButton.getY();
				float endY6e = ProfileListSelectorButton.getY();
				TranslateAnimation trans6e = new TranslateAnimation(currentX6e, endX6e, currentY6e, endY6e);
				previousBarLocation = ListSelectorTabLayout6.getX();
				trans6e.setDuration(500);
				trans6e.setFillAfter(true);
				SlidingBarView.startAnimation(trans6e); 
				if(!ProfileListSelectorButton6.isSelected()){
					ProfileListSelectorButton.setSelected(false);
					ProfileListSelectorButton2.setSelected(false);
					ProfileListSelectorButton3.setSelected(false);
					ProfileListSelectorButton4.setSelected(false);
					ProfileListSelectorButton5.setSelected(false);
					ProfileListSelectorButton6.setSelected(true);
					bundle.putString("biography", AMemberData.biography);
					bundle.putString("memberid", MemberId);
					fragmentTransaction = fragmentManager.beginTransaction();
					MemberBiographyFragment f = new MemberBiographyFragment();	
					// Add the fragment  
					f.setArguments(bundle);
					fragmentTransaction.replace(R.id.fragment_holder, f);
					fragmentTransaction.commit();
				}
				break;
			}
		}
	}

	/**
	 * Handles row clicks from every menu list and tells them apart by the list's tag. It clears
	 * the clicked adapter's checks, closes the popup, checks the clicked row and opens the
	 * matching fragment or activity. Each tag matches at most one branch below.
	 */
	private class MyOnItemClickListener implements AdapterView.OnItemClickListener 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			FragmentTransaction fragmentTransaction;			
			// Every list that uses this listener gets a tag in onCreate or AdvanceSearchPopup; the
			// tag is cast to String and compared, so an untagged list would fail here.
			String aTag = (String) parent.getTag();
			// The parent's adapter is the same object as the field named for its tag, so clearing
			// here and checking below act on one list.
			UncheckAll((ProfileListItemAdapter) parent.getAdapter());
			dw.dismiss();
			//IMAGES CLICK
			if (aTag.equalsIgnoreCase("images")) {
				ImagesListAdapter.getListItem(position).isChecked = true;		
				ImagesListAdapter.notifyDataSetChanged();
				Bundle bundle = new Bundle();
				fragmentTransaction = fragmentManager.beginTransaction();	

				//If selected View All
				Bundle bundlex;
				// Rows follow DefaultImagesArray: 0 default images, 1 and 2 launch picker
				// activities, 3 and 4 reload images with presetAction 1 and 2.
				switch (position) {
				case 0:	
					if(!getIsTablet()){
						ProfileListSelectorLayout.setVisibility(View.GONE);	
						ListSelectorTabLayout.setGravity(Gravity.CENTER);
						AboutTabLayout.setGravity(Gravity.CENTER);
						SelectorTextView.setText(ImagesListAdapter.getListItem(position).itemName);
					}else{
						ProfileListSelectorLayout.setVisibility(View.VISIBLE);	
						SelectorTextView.setText(ImagesListAdapter.getListItem(position).itemName);
						imagesPresetAction = 0;
					}
					bundlex = new Bundle();
					bundlex.putString("membertype", MemberType);
					bundlex.putString("memberid", MemberId);
					bundlex.putInt("presetAction", 0);
					fragmentTransaction = fragmentManager.beginTransaction();
					MemberImagesFragment FF = new MemberImagesFragment();
					if(fragmentTransaction!=null){
						FF.setArguments(bundlex);
						fragmentTransaction.replace(R.id.fragment_holder, FF);
						fragmentTransaction.commit();	
					}
					break;
				// Rows 1 and 2 start a picker activity and leave the fragment unchanged.
				case 1:	
					Intent intent = new Intent(mContext, DropboxPickerActivity.class);
					mContext.startActivity(intent);
					break;
				case 2:	
					Intent intent2 = new Intent(mContext, ImagePickerActivity.class);
					mContext.startActivity(intent2);
					break;
				// On tablets imagesPresetAction records 1 so tab one reopens in this mode; phones
				// only change the label.
				case 3:
					if(!getIsTablet()){
						ProfileListSelectorLayout.setVisibility(View.VISIBLE);	
						ListSelectorTabLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
						AboutTabLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
						SelectorTextView.setText(ImagesListAdapter.getListItem(position).itemName);
					}else{
						ProfileListSelectorLayout.setVisibility(View.VISIBLE);	
						SelectorTextView.setText(ImagesListAdapter.getListItem(position).itemName);
						imagesPresetAction = 1;
					}
					bundlex = new Bundle();
					bundlex.putString("membertype", MemberType);
					bundlex.putString("memberid", MemberId);
					bundlex.putInt("presetAction", 1);
					fragmentTransaction = fragmentManager.beginTransaction();
					FF = new MemberImagesFragment();
					if(fragmentTransaction!=null){
						FF.setArguments(bundlex);
						fragmentTransaction.replace(R.id.fragment_holder, FF);
						fragmentTransaction.commit();	
					}
					break;
				// Same as row 3 with presetAction 2.
				case 4:
					if(!getIsTablet()){
						ProfileListSelectorLayout.setVisibility(View.VISIBLE);	
						ListSelectorTabLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
						AboutTabLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
						SelectorTextView.setText(ImagesListAdapter.getListItem(position).itemName);
					}else{
						ProfileListSelectorLayout.setVisibility(View.VISIBLE);	
						SelectorTextView.setText(ImagesListAdapter.getListItem(position).itemName);
						imagesPresetAction = 2;
					}
					bundlex = new Bundle();
					bundlex.putString("membertype", MemberType);
					bundlex.putString("memberid", MemberId);
					bundlex.putInt("presetAction", 2);
					fragmentTransaction = fragmentManager.beginTransaction();
					FF = new MemberImagesFragment();
					if(fragmentTransaction!=null){
						FF.setArguments(bundlex);
						fragmentTransaction.replace(R.id.fragment_holder, FF);
						fragmentTransaction.commit();	
					}
					break;
				}
			}

			//GALLERIES CLICK
			if (aTag.equalsIgnoreCase("galleries")) {
				// Galleries menu: row 0 opens the overview and row n opens the images of
				// galleries.get(n - 1).
				GalleriesListAdapter.getListItem(position).isChecked = true;
				GalleriesListAdapter.notifyDataSetChanged();
				if(!getIsTablet()){
					ProfileListSelectorLayout.setVisibility(View.VISIBLE);	
					ListSelectorTabLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					AboutTabLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					SelectorTextView.setText(GalleriesListAdapter.getListItem(position).itemName);

				}else{
					ProfileListSelectorLayout2.setVisibility(View.VISIBLE);	
					SelectorTextView2.setText(GalleriesListAdapter.getListItem(position).itemName);
					// Example: row 2 stores galleries.get(1).galleryid, which tab two reopens
					// later.
					if(position > 0){
					galleryID = galleries.get(position-1).galleryid;
					Log.e("GALLERIES",galleryID);
					}
				}
				if(position==0){
					Bundle bundlex = new Bundle();
					bundlex.putString("membertype", MemberType);
					bundlex.putString("memberid", MemberId);
					bundlex.putSerializable("galleries", galleries);
					fragmentTransaction = fragmentManager.beginTransaction();
					MemberGalleriesFragment FF = new MemberGalleriesFragment();
					FF.setArguments(bundlex);
					fragmentTransaction.replace(R.id.fragment_holder, FF);
					fragmentTransaction.commit();
				}
				else{
					// Phones store no galleryID; the id goes straight into the gallery images
					// fragment.
					String Galleryid = galleries.get(position-1).galleryid;
					Bundle bundlex2 = new Bundle();
					bundlex2.putString("galleryid",Galleryid);
					fragmentTransaction = fragmentManager.beginTransaction();
					MemberGalleryImagesFragment FF = new MemberGalleryImagesFragment();
					FF.setArguments(bundlex2);
					fragmentTransaction.replace(R.id.fragment_holder, FF);
					fragmentTransaction.commit();
				}
			}

			//FOLLOW CLICK
			if (aTag.equalsIgnoreCase("follow")) {
				// Follow menu: row 0 opens "following", any other row "followers".
				FollowListAdapter.getListItem(position).isChecked = true;
				FollowListAdapter.notifyDataSetChanged();
				if(getIsTablet()){
					ProfileListSelectorLayout3.setVisibility(View.VISIBLE);	
					SelectorTextView3.setText(FollowListAdapter.getListItem(position).itemName);
				}
				
				Bundle data = new Bundle();
				data.putString("membertype", MemberType);
				data.putString("memberid", MemberId);
				if(position==0){
					data.putString("followtag", "following");
				}
				else{
					data.putString("followtag", "followers");
				}
				fragmentTransaction = fragmentManager.beginTransaction();
				MemberFollowFragment FF = new MemberFollowFragment();
				FF.setArguments(data);
				fragmentTransaction.replace(R.id.fragment_holder, FF);
				fragmentTransaction.commit();
			}

			//INCOMING ACTIVITY CLICK
			if (aTag.equalsIgnoreCase("incomingactivity")) {	
				// The row is remembered so tab five can restore the same filter when it is
				// reopened.
				activitySelection = position;
				IncomingActivityListAdapter.getListItem(position).isChecked = true;
				IncomingActivityListAdapter.notifyDataSetChanged();
				String FilterID = "all";
				if(!getIsTablet()){
					ProfileListSelectorLayout.setVisibility(View.VISIBLE);
					ListSelectorTabLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					AboutTabLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					SelectorTextView.setText("Incoming - " + IncomingActivityListAdapter.getListItem(position).itemName); 
				}else{
					ProfileListSelectorLayout5.setVisibility(View.VISIBLE);
					SelectorTextView5.setText("Incoming - " + IncomingActivityListAdapter.getListItem(position).itemName);
				}
				// Row 0 sends "all"; later rows send their itemId when the list holds that row,
				// else "all".
				if(position == 0){
					FilterID = "all";
				}else if (IncomingActivityArrayList != null && IncomingActivityArrayList.size() > position){
					FilterID = IncomingActivityArrayList.get(position).itemId;
				}
				// The chosen filter is stored as the incoming one and the direction set to
				// incoming before the fragment is built.
				lastSelectedFilterin = FilterID;
				isIncomingDirection = true;
				Bundle bundle = new Bundle();
				bundle.putBoolean("isIncoming", true);	
				bundle.putString("FilterID", FilterID);
				bundle.putString("membertype", MemberType);
				bundle.putString("memberid", MemberId);
				bundle.putString("required_tag",TagGenerator());
				fragmentTransaction = fragmentManager.beginTransaction();				
				ActivityFragment f = new ActivityFragment();
				f.setArguments(bundle);
				fragmentTransaction.replace(R.id.fragment_holder, f);
				fragmentTransaction.commit();
			}

			//OUTGOING ACTIVITY CLICK
			if (aTag.equalsIgnoreCase("outgoingactivity")) {
				// Like the incoming branch, but the selection marks the outgoing direction by
				// setting isIncomingDirection to false.
				activitySelection = position;
				// The outgoing adapter's clicked row is checked and redrawn.
				OutgoingActivityListAdapter.getListItem(position).isChecked = true;
				OutgoingActivityListAdapter.notifyDataSetChanged();
				if(!getIsTablet()){
					ProfileListSelectorLayout.setVisibility(View.VISIBLE);
					ListSelectorTabLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					AboutTabLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					SelectorTextView.setText("Outgoing - " + OutgoingActivityListAdapter.getListItem(position).itemName); 
				}else{
					ProfileListSelectorLayout5.setVisibility(View.VISIBLE);
					SelectorTextView5.setText("Outgoing - " + OutgoingActivityListAdapter.getListItem(position).itemName);
				}
				String FilterID = "all";
				if(position == 0){
					FilterID = "all";
				}else if (OutgoingActivityArrayList != null && OutgoingActivityArrayList.size() > position){
					FilterID = OutgoingActivityArrayList.get(position).itemId;
				}
				// The chosen filter is stored as the outgoing one.
				lastSelectedFilterout = FilterID;
				isIncomingDirection = false;
				Bundle bundle = new Bundle();
				bundle.putBoolean("isIncoming", false);	
				bundle.putString("FilterID", FilterID);
				bundle.putString("membertype", MemberType);
				bundle.putString("memberid", MemberId);
				bundle.putString("required_tag",TagGenerator());
				fragmentTransaction = fragmentManager.beginTransaction();				
				ActivityFragment f = new ActivityFragment();
				f.setArguments(bundle);
				fragmentTransaction.replace(R.id.fragment_holder, f);
				fragmentTransaction.commit();
			}			
		}
	}
	
	/**
	 * Toggles whether the user follows the shown member. doInBackground returns "true" only when
	 * the response's result is success, storing newstatus; any exception or other result returns
	 * "false" and may store errormessage. onPostExecute restyles both follow buttons and moves the
	 * follower count by one in the new status's direction.
	 */
	private class FollowFriendMember extends AsyncTask<Void, Void, String> {
		
		private String friendMemID = "";
		private String friendMemType = "";
		String errorMsg = "";
		String newStatus="false";
		
		public FollowFriendMember(String memID, String memType)
		{
			this.friendMemID=memID;
			this.friendMemType=memType;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			BaseActivity.ShowLoadingDialog(BaseActivity.mContext);
		}
		
		@Override
		protected String doInBackground(Void... params) {

			String serverURI = URLHelper.getPixelsFollowFriendURL();
			// An empty user token skips the request and returns "false" with no message, so
			// nothing is shown afterwards.
			if(!DataStore.getUserToken().equals("")) {				
				HttpClient httpclient = new DefaultHttpClient();
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
				HttpPost httpPost = new HttpPost(serverURI);		
				httpPost.setHeader("Authorization", "Bearer "+DataStore.getUserToken());
				nameValuePair.add(new BasicNameValuePair("memberidtype", friendMemType));					
				nameValuePair.add(new BasicNameValuePair("memberid", friendMemID));
				Boolean result=true;
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));

					HttpResponse response = httpclient.execute(httpPost);

					BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

		        	StringBuilder builder = new StringBuilder();
		        	for (String line = null; (line = reader.readLine()) != null;) {
		        	    builder.append(line);
		        	}
		        	reader.close();
		        	String returnVal = builder.toString();

					JSONObject object_auth = new JSONObject(returnVal);
					// A body without "result" counts as failure with no message.
					if(object_auth.has("result"))
					{
						String followResult = object_auth.getString("result");
						if (followResult.equalsIgnoreCase("success"))
						{
							// A success without newstatus leaves it "false", which onPostExecute
							// treats as no longer following.
							if(object_auth.has("newstatus"))
								newStatus=object_auth.getString("newstatus");
						}
						else
						{
							result = false;
							if(object_auth.has("errormessage"))
								errorMsg=object_auth.getString("errormessage");
						}
					}
					else
						result=false;			
				} catch (UnsupportedEncodingException e) {
					result=false;
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					result=false;
					e.printStackTrace();
				} catch (IOException e) {
					result=false;
					e.printStackTrace();
				} catch (JSONException e) {
					result=false;
					e.printStackTrace();
				} catch (Exception e){
	                result = false;
	            } finally {
	                httpclient.getConnectionManager().shutdown();
	            }
				return result+"";
	
			} 
			return "false";
		}
			
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			BaseActivity.HideLoadingDialog();
			// Only "true" from doInBackground counts as success; null or "false" goes to the error
			// branch.
			if(result!=null && result.equals("true"))
			{
				if(newStatus.equals("true"))
				{					
					PortFollowButton.setText("Following");
					LandFollowButton.setText("Following");

					PortFollowButton.setBackgroundResource(R.drawable.squared_button_following_gradiant_button);
					LandFollowButton.setBackgroundResource(R.drawable.squared_button_following_gradiant_button);
					isFollowing = true;
					
					try
					{
						// The count is parsed from the displayed text, so "12" becomes 13 after a
						// follow; non-numeric text is left as it is.
						int temp=Integer.parseInt(NumFollowersTextView.getText().toString());
						temp++;
						NumFollowersTextView.setText(String.valueOf(temp));
					}
					catch(NumberFormatException e)
					{e.printStackTrace();}
				}				
				else
				{
					PortFollowButton.setText("Follow");
					LandFollowButton.setText("Follow");
					PortFollowButton.setBackgroundResource(R.drawable.squared_button_gradiant_bg);
					LandFollowButton.setBackgroundResource(R.drawable.squared_button_gradiant_bg);
					isFollowing = false;
					
					try
					{
						// After an unfollow the displayed count drops by one, for example 13 to
						// 12.
						int temp=Integer.parseInt(NumFollowersTextView.getText().toString());
						temp--;
						NumFollowersTextView.setText(String.valueOf(temp));
					}
					catch(NumberFormatException e)
					{e.printStackTrace();}
				}
			}
			else
			{
				// A failure without an error message shows nothing.
				if(errorMsg!=null && !errorMsg.equals(""))
					BaseActivity.showErrorBox(BaseActivity.mContext,errorMsg);
			}
		}
	}
		
	/**
	 * Asks the server whether the user follows the member, reading "status" from a success
	 * response with the same request and error handling as FollowFriendMember. onPostExecute sets
	 * both buttons' text and background and the portrait button's height to 40 dp, and leaves the
	 * follower count alone.
	 */
	private class CheckIsFollowingMember extends AsyncTask<Void, Void, String> {
		
		private String friendMemID = "";
		private String friendMemType = "";
		String errorMsg = "";
		String newStatus="false";
		
		public CheckIsFollowingMember(String memID, String memType)
		{
			this.friendMemID=memID;
			this.friendMemType=memType;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Void... params) {

			String serverURI = URLHelper.getCheckIsFollowingURL();
			// Without a user token no request is made and "false" is returned, leaving the buttons
			// as laid out.
			if(!DataStore.getUserToken().equals("")) {				
				HttpClient httpclient = new DefaultHttpClient();
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
				HttpPost httpPost = new HttpPost(serverURI);		
				httpPost.setHeader("Authorization", "Bearer "+DataStore.getUserToken());
				nameValuePair.add(new BasicNameValuePair("memberidtype", friendMemType));					
				nameValuePair.add(new BasicNameValuePair("memberid", friendMemID));
				Boolean result=true;
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));

					HttpResponse response = httpclient.execute(httpPost);

					BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

		        	StringBuilder builder = new StringBuilder();
		        	for (String line = null; (line = reader.readLine()) != null;) {
		        	    builder.append(line);
		        	}
		        	reader.close();
		        	String returnVal = builder.toString();

					JSONObject object_auth = new JSONObject(returnVal);
					if(object_auth.has("result"))
					{
						String followResult = object_auth.getString("result");
						if (followResult.equalsIgnoreCase("success"))
						{
							// A success without status leaves newStatus "false", shown as Follow.
							if(object_auth.has("status"))
								newStatus=object_auth.getString("status");
						}
						else
						{
							result = false;
							if(object_auth.has("errormessage"))
								errorMsg=object_auth.getString("errormessage");
						}
					}
					else
						result=false;			
				} catch (UnsupportedEncodingException e) {
					result=false;
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					result=false;
					e.printStackTrace();
				} catch (IOException e) {
					result=false;
					e.printStackTrace();
				} catch (JSONException e) {
					result=false;
					e.printStackTrace();
				} catch (Exception e){
	                result = false;
	            } finally {
	                httpclient.getConnectionManager().shutdown();
	            }
				return result+"";
	
			} else {
				return "false";
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			BaseActivity.HideLoadingDialog();
			if(result!=null && result.equals("true"))
			{
				if(newStatus.equals("true"))
				{
					PortFollowButton.setText("Following");
					LandFollowButton.setText("Following");

					PortFollowButton.setBackgroundResource(R.drawable.squared_button_following_gradiant_button);
					LandFollowButton.setBackgroundResource(R.drawable.squared_button_following_gradiant_button);
					
					// The height is reset in both outcomes so the button keeps a fixed 40 dp size
					// whichever background it gets.
					PortFollowButton.getLayoutParams().height = HelperFunctions.XdpToPx(BaseActivity.mContext, 40);
					isFollowing = true;
				}
				else
				{
					PortFollowButton.setText("Follow");
					LandFollowButton.setText("Follow");
					PortFollowButton.setBackgroundResource(R.drawable.squared_button_gradiant_bg);
					LandFollowButton.setBackgroundResource(R.drawable.squared_button_gradiant_bg);
					
					PortFollowButton.getLayoutParams().height = HelperFunctions.XdpToPx(BaseActivity.mContext, 40);
					isFollowing = false;
				}				
			}
			else
			{
				if(errorMsg!=null && !errorMsg.equals(""))
					BaseActivity.showErrorBox(BaseActivity.mContext,errorMsg);
			}
		}
	}
	
	/**
	 * Waits on fragmentlatch in the background, then appends one menu row per gallery title after
	 * View All, resizes the galleries list and opens the galleries overview. It runs on the thread
	 * pool because the wait blocks its worker.
	 */
	private class OpenGalleries extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try{
				Log.d("TESTING", "GOT HERE");
				// An interrupt is logged and the post step still runs with whatever galleries
				// holds then.
				fragmentlatch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (Exception e){
                
            }
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {			
			Log.d("TESTING", "size is: " + galleries.size());
			if(galleries.size()>0){
				// Rows are appended in gallery order, which keeps menu row n+1 aligned with
				// galleries.get(n) for the item listener and setGallery.
				for(int j=0;j<galleries.size();j++){
					String g  = galleries.get(j).title;
					aProfileListItem temp = new aProfileListItem(false,g);						
					GalleriesArrayList.add(temp);
					
				}
			}
			// Notified even with no galleries, so the menu then shows View All alone.
			GalleriesListAdapter.notifyDataSetChanged();
			getTotalHeightofListView(GalleriesListView);
			Bundle bundlex = new Bundle();
			bundlex.putString("membertype", MemberType);
			bundlex.putString("memberid", MemberId);
			bundlex.putSerializable("galleries", galleries);
			FragmentTransaction fragmentTransaction;
			fragmentTransaction = fragmentManager.beginTransaction();
			MemberGalleriesFragment FF = new MemberGalleriesFragment();
			FF.setArguments(bundlex);
			fragmentTransaction.replace(R.id.fragment_holder, FF);
			fragmentTransaction.commit();
			
		}
	}	

	/**
	 * Used for redirect launches: waits until the incoming adapter exists, checks the filter row
	 * matching the redirect type, then either presses the followers button or opens an
	 * ActivityFragment with the filter, the target image and member, and a fresh tag.
	 */
	private class ChooseActivityListItem extends AsyncTask<Void, Void, Void> {

		private String IncomingActivityTag;
		private String TargetIMGid;
		private String TargetMEMid;
		private String TargetMEMtype;

		public ChooseActivityListItem(String activityTag, String targetImageId, String targetMemberId, String targetMemberType)
		{
			IncomingActivityTag=activityTag;
			TargetIMGid=targetImageId;
			TargetMEMid=targetMemberId;
			TargetMEMtype=targetMemberType;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try{
				// LoadIncomingActivityList opens this latch after binding the incoming adapter, so
				// the lookup below sees the loaded rows.
				incomingFragmentLatch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (Exception e){

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			UncheckAll(IncomingActivityListAdapter);
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			Bundle bundle = new Bundle();
			// Unknown types and "follow" resolve to row 0.
			int index = getActivityListIndex(IncomingActivityTag);
			IncomingActivityListAdapter.getListItem(index).isChecked = true;
			IncomingActivityListAdapter.notifyDataSetChanged();
			// The followers button handler opens the followers list and marks its button.
			if(IncomingActivityTag.equals("follow")){
				Log.d("TEST", "REACHED");
				if(FollowersButton!=null)
					FollowersButton.performClick();
			}else{
				// Redirect type to filter id; a type not listed here puts no FilterID into the
				// bundle.
				if(IncomingActivityTag.equals("unspecified")){
					bundle.putString("FilterID", "all");
				}else if(IncomingActivityTag.equals("comment")){
					bundle.putString("FilterID", "imagecomments");
				}else if(IncomingActivityTag.equals("favor")){
					bundle.putString("FilterID", "imagefavorites");
				}else if(IncomingActivityTag.equals("like")){
					bundle.putString("FilterID", "imagelikes");
				}else if(IncomingActivityTag.equals("upload")){
					bundle.putString("FilterID", "imageuploads");
				}
				bundle.putBoolean("isIncoming", true);
				bundle.putString("membertype", MemberType);
				bundle.putString("memberid", MemberId);
				bundle.putString("target_imageid", TargetIMGid);
				bundle.putString("target_memid", TargetMEMid);
				bundle.putString("target_memtype", TargetMEMtype);
				bundle.putString("required_tag", TagGenerator());
				// Any exception while committing the fragment is caught and dropped.
				try{
					ActivityFragment f = new ActivityFragment();
					f.setArguments(bundle);
					fragmentTransaction.replace(R.id.fragment_holder, f);
					fragmentTransaction.commit();
				}catch(Exception e){

				}
			}
		}
	}

	/**
	 * Waits for the outgoing filter list to be filled, then wraps it in a new adapter, binds it to
	 * the outgoing list view and sizes the list; it opens no latch afterwards.
	 */
	private class LoadOutgoingActivityList extends AsyncTask<Void, Void, Void> {

		/**
		 * Holds the latch passed in; it shadows the activity's own Latch field inside this class.
		 */
		CountDownLatch Latch;

		public LoadOutgoingActivityList(CountDownLatch latch)
		{
			Latch = latch;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try{
				Latch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (Exception e){

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A new adapter replaces the field, so code reading OutgoingActivityListAdapter sees
			// it from here on.
			OutgoingActivityListAdapter = new ProfileListItemAdapter(ViewProfileActivity.this, OutgoingActivityArrayList);
			OutgoingActivityListView.setAdapter(OutgoingActivityListAdapter);
			getTotalHeightofListView(OutgoingActivityListView);
		}
	}

	/**
	 * Like the outgoing loader, and after binding it opens incomingFragmentLatch.
	 */
	private class LoadIncomingActivityList extends AsyncTask<Void, Void, Void> {

		CountDownLatch Latch;

		public LoadIncomingActivityList(CountDownLatch latch)
		{
			Latch = latch;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try{
				Latch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (Exception e){

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			IncomingActivityListAdapter = new ProfileListItemAdapter(ViewProfileActivity.this, IncomingActivityArrayList);
			IncomingActivityListView.setAdapter(IncomingActivityListAdapter);
			getTotalHeightofListView(IncomingActivityListView);
			// Opening this latch releases ChooseActivityListItem on redirect launches.
			incomingFragmentLatch.countDown();
		}
	}
	
	/**
	 * Waits on the activity's Latch, then writes name, follower count, join year, biography and
	 * headshot from AMemberData into the header.
	 */
	private class LoadMemberData extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try{
				// An interrupt is logged and the header is still written from whatever AMemberData
				// holds.
				Latch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (Exception e){
                
            }
			return null;
		}  
		
		@Override
		protected void onPostExecute( Void result) {

	        	//RELOAD INFORMATION
		        UserNameTextView.setText(AMemberData.memberName);  
		        NumFollowersTextView.setText(AMemberData.numfollowers);
		        // Only the last four characters of the timestamp are shown, so a 12-character
		        // timestamp shows characters 8 to 11; a timestamp of four characters or fewer
		        // leaves the default text.
		        if(AMemberData.timestamp.length() > 4){
		        	DateJoinedTextView.setText(AMemberData.timestamp.substring(AMemberData.timestamp.length() -4));
		        }
		        BiographyTextView.setText(AMemberData.biography);
		        
		        // A failed or empty headshot URL shows the headshot drawable set in the shared
		        // options.
		        il.displayImage(AMemberData.headshoturl, MemberHeadshotImageView, options, new SimpleImageLoadingListener() {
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
					public void onProgressUpdate(String imageUri, View view, int current,
							int total) {
					}
				});
	    }
		
		
		
	}



}
