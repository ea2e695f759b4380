/*
 * Base activity for the app's screens. It builds and wires the custom action bar and the list of
 * signed-in user options, which is a right-side sliding menu on phones and a bubble dropdown on
 * tablets, plus the search, share, notification and login controls in the bar. Most state is
 * static, and mContext is reset in onCreate and onResume, so static helpers, popups and background
 * tasks act on whichever screen was last created or resumed. onResume starts Cloud Messaging
 * registration when no ID is stored. handleNotificationReceive parses pushed JSON, saves matching
 * entries to the local history table and shows live ones as a ten-second dropdown under the bar.
 * Subclasses call setupActionBar to pick one of four bar layouts, and they share the loading,
 * update and error dialogs defined here.
 */
package com.ObreVex.Pixels;

import Utils.CustomBubblePopupWindow;
import Utils.FontController;
import Utils.HelperFunctions;
import Utils.NotificationExternalReadWrite;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Ixrizo.R;
import com.ObreVex.Pixels.Adapters.FilterOptionAdapter;
import com.ObreVex.Pixels.Adapters.LoggedInUserAdapter;
import com.ObreVex.Pixels.Adapters.NotificationAdapter;
import com.ObreVex.Pixels.AsyncTasks.GetUserInformation;
import com.ObreVex.Pixels.AsyncTasks.NotificationSettingsTasks;
import com.ObreVex.Pixels.Controller.AccessTokenController;
import com.ObreVex.Pixels.Controller.BaseController;
import com.ObreVex.Pixels.Controller.DataListener;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.Controller.SearchDataController;
import com.ObreVex.Pixels.DataBase.PixelsDbHelper;
import com.ObreVex.Pixels.model.aArtistOption;
import com.ObreVex.Pixels.model.aCollectionOption;
import com.ObreVex.Pixels.model.aCurrency;
import com.ObreVex.Pixels.model.aGridImage;
import com.ObreVex.Pixels.model.aMediumOption;
import com.ObreVex.Pixels.model.aNotification;
import com.ObreVex.Pixels.model.aSortOption;
import com.ObreVex.Pixels.model.aTagType;
import com.ObreVex.Pixels.model.aUser;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	
	/**
	 * The mActionBar for the App screen. App uses a custom action bar to allow for custom modifications
	 */
	public static Activity mContext;
	/**
	 * Refreshed in onResume and setupActionBar. refreshActionBar, ShowNotificationDropDown and
	 * ShowUserContentDropDown do nothing when it is null. refreshActionBar reads the custom view
	 * set on it, so setupActionBar must have run on that screen first.
	 */
	protected static ActionBar mActionBar;
	
	/**
	 * This is the isMainPage conditional for adjusting whether or not the back button in the main
	 * page corner should be able to return the user to a previous black activity or should redirect
	 * the user back to the main page
	 */
	private static boolean isMainpage = true;
	
	/**
	 * Sub-Container for the part of the Action Bar that handles back navigation to previous activities or back to the main feed. 
	 */
	LinearLayout barNavigationView;
	
	/**
	 * Container for the logged in user's picture and name; opens the user menu or the login prompt
	 */
	LinearLayout barUser;
	
	/**
	 * Root container of the custom action bar; the notification dropdown is anchored to it
	 */
	static LinearLayout barGeneralView;
	
	/**
	 * Button that opens the notifications on the main page
	 */
	static LinearLayout barNotification;
	
	/**
	 * Layout Container for handling all the elements dealing with the general text label that indicates the previous page
	 */
	static LinearLayout barNavigation;
	
	/**
	 * Text label of the back navigation button
	 */
	static TextView barNavigationTxt;
	
	/**
	 * Layout Container for handling all of the layout elements that displays the Home page 
	 */
	LinearLayout barMainView;
	
	
	/**
	 * Main Search Container for handling the elements related to the search function
	 */
	LinearLayout barSearch;
	
	/**
	 * Text input of the search box
	 */
	static EditText barSearchEditText;
	
	/**
	 * Text control that opens the dropdown menu to pick the search filter
	 */
	static TextView barSearchFilter;
	
	/**
	 * Container for the ImageView that controls the clearing of the text field after text has entered into it. 
	 * This only activates when there is text in the content area
	 */
	ImageView barSearchClear;
	
	/**
	 * Container for the title text of the action bar
	 */
	LinearLayout barTitleView;
	
	/**
	 * Main Title Text for saying views such as "search" "Image Title View" or other similar text lables
	 */
	public static TextView barTitle;
	
	/**
	 * Container to handle multiple action intents launched in the actionbar
	 * includes share intent and search intent
	 */
	LinearLayout barActionView;
	
	/**
	 * handles sharing of image
	 */
	ImageView barActionShare;
	
	/**
	 * The word under the share button, shown and hidden with it
	 */
	View barActionShareWord;
	
	/**
	 * View that controls the button to redirect the user back to the main search box when in a lower level view
	 */
	ImageView barActionSearch;
	
	/**
	 * TextView that displays the username
	 */
	TextView barUserName;
	
	/**
	 * Image handler for the user's head shot image
	 */
	ImageView barUserPic;
	
	/**
	 * Arrow button lying adjacent to a TextView to make it easier to see the username of the logged in 
	 * user is actually clickable
	 */
	ImageView barUserDown;
	
	/**
	 * Separator between the logo text and the details view.
	 */
	ImageView separator;
	
	/**
	 * Parent Container for Details View
	 */
	RelativeLayout PageDetails;
	
	/**
	 * The image view for profile pic in the details
	 */
	ImageView PageDetails_Pic;
	
	/**
	 * Title for artname image view in the details
	 */
	TextView PageDetails_Title;
	
	/**
	 * Name for artist text view in the details
	 */
	TextView PageDetails_Artist;
	
	/**
	 * Image loader for action bar
	 */
	public static ImageLoader imageLoader;
	
	/**
	 * Shared display options for the signed-in user's headshot. The same headshot drawable is
	 * shown while loading, for an empty URI and on failure, so the bar never shows a blank image.
	 * Images are cached in memory and on disk and decoded as RGB_565, which uses two bytes per
	 * pixel instead of four.
	 */
	private static DisplayImageOptions options = new DisplayImageOptions.Builder() 
    .showImageOnLoading(R.drawable.faa_headshot) 
	.showImageForEmptyUri(R.drawable.faa_headshot) 
	.showImageOnFail(R.drawable.faa_headshot) 
	.cacheInMemory(true) 
	.cacheOnDisk(true) 
	.considerExifParams(true) 
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
	
	/**
	 * Created lazily by getSearchDataControllerSingleton and kept for the process, so every screen
	 * shares one controller.
	 */
	private static SearchDataController searchDataControlCenter;
	/**
     * GCM sender ID.
     */
    static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    
    /**
     * Option lists shared by all screens through static fields. setupActionBar reads filterList at
     * the index returned by DataStore.getFilter(), so that index must stay inside the list.
     * setupArtistArrayList replaces artistList whenever sign-in state changes.
     */
    public static ArrayList<aSortOption> sortList;
    
    public static ArrayList<aCurrency> currencyList;
    
    public static ArrayList<aMediumOption> mediumList;
    
    public static ArrayList<aTagType> filterList;
    
    public static ArrayList<aCollectionOption> collectionList;
    
    public static ArrayList<aArtistOption> artistList;
    
    public static ArrayList<aGridImage> imgALL;//ArrayList containing the List of aGridImages
    
    public static ArrayList<aGridImage> profileImgALL;//ArrayList containing the List of aGridImages for profile page
    
    public static aUser currentUser;
    
    public static PixelsDbHelper dbHelper;
    
    /**
     * Text used to build the shared link. onClick sends nothing while this is null or empty.
     * Otherwise it is lowercased and its spaces are turned into hyphens before it goes into the
     * link.
     */
    public static String shareURL = "";
    
    /**
     * Cached result of getIsTablet. The cache is written there and in setupActionBar, and the same
     * flag is persisted through DataStore.setResolutionState.
     */
    public static boolean isTablet = false;
	
	/**
	 * Sliding menu with the logged in user options, used on phones
	 */
	public SlidingMenu mSlidingMenu = null;
	
	AtomicInteger msgId = new AtomicInteger();
	/**
	 * Request code passed to the Play Services error dialog, so the result of the user's fix can
	 * be matched when it returns to the activity.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	/**
	 * Whether the sliding menu has been set up
	 */
	public static boolean isSlidingMenuInitialized = false;

    /**
     * Messaging client obtained from the current context. registerinBG fetches one itself if this
     * is still null when it runs.
     */
    static GoogleCloudMessaging gcm;
    /**
     * One callback for the whole app. Because the field is static, the last setCurrentCallback
     * call from any screen replaces it for every screen.
     */
    static DataListener myCallBack_;
    
    /**
     * Holds the dialog most recently created by showErrorBox. Each call overwrites it, so it says
     * nothing about dialogs created earlier.
     */
    static Dialog alert;
    
    /**
     * Registration ID last read from DataStore or returned by the messaging service. An empty
     * string means registration is still needed.
     */
    static String regid;
    
    @SuppressWarnings("unused")
	public static DataListener getCurrentCallback() {
    	return myCallBack_;
    }
    
    /**
     * An instance method that writes the static field, so a call on any screen changes what
     * getCurrentCallback returns everywhere.
     */
    public void setCurrentCallback(DataListener cHandler) {
    	myCallBack_ = cHandler;
    }
    
    /**
     * Runs on every return to a screen. It refreshes the static context and action bar, tries
     * messaging registration, warns when offline and, on phones, makes sure the sliding menu
     * exists and shows the current user name.
     */
    @Override
	protected void onResume() {
    	super.onResume();
    	boolean hasPlayServices = checkPlayServices();
	    mActionBar = getActionBar();
	    mContext = this;
	    
	    // Registration is attempted only when Play Services is usable and DataStore holds no ID.
	    // getRegistrationId also returns an empty ID when the stored one was recorded under
	    // another app version code.
	    if (hasPlayServices && DataStore.getUserGCMRegisterationID().isEmpty()) {
	        gcm = GoogleCloudMessaging.getInstance(mContext);
	        regid = getRegistrationId(mContext.getApplicationContext());
	
	        // An empty ID starts the background task, which registers, starts the notification
	        // settings task and stores the new ID together with the current version code.
	        if (regid.isEmpty()) {
	            new registerinBG().execute(); 
	        }
	    } else {
	        Log.i("GCM-ERROR", "No valid Google Play Services APK found.");
	    }
	    
	    // Checked on each resume. The error dialog is attached to this screen through mContext.
	    if(!HelperFunctions.isConnectingToInternet(mContext)){
	    	showErrorBox( mContext , "No internet Connection \n The Canvasly app requires an internet connection. Please check your network connection and try again.");
	    }
	    
	    // Phone only. The menu is built at most once per activity instance because mSlidingMenu
	    // must still be null. It is also skipped while the static flag is set, which onCreate
	    // clears for each new screen.
	    if (!getIsTablet()) {
	    	if(!isSlidingMenuInitialized && mSlidingMenu == null){
	    		initializeSlidingMenu();
	    	}
		    
		    // Row 0 holds the user name, which is empty when the list is built before sign-in.
		    // Once DataStore has a name, it is written in here and the adapter is told to redraw.
		    if(listofchoice!=null && listofchoice.size()>0){
		    	if(listofchoice.get(0)==null || listofchoice.get(0).isEmpty()){
		    		listofchoice.set(0,DataStore.getUserName()); 
		    	}
		    	 
		    	if(loginAdapter!=null){
		    		loginAdapter.notifyDataSetChanged();
		    	}
		    }
	    }
	}
    /**
     * On phones, closes an open sliding menu when the user taps the strip of content left of the
     * menu. That tap is consumed instead of reaching the views underneath.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
        	if(!getIsTablet()){
        	float x=ev.getRawX();
        	Display display = getWindowManager().getDefaultDisplay(); 
        	Point size = new Point();
        	display.getSize(size);
        	    int width = size.x;
            	
        	int orientation = mContext.getResources().getConfiguration().orientation;
			// The strip matches the menu's behind offset: 35% of the width in portrait and 65% in
			// landscape. For example, on a 1080-pixel-wide portrait screen any tap with raw x
			// below 378 closes the menu.
			if( ( x<0.35*width && orientation ==
	                Configuration.ORIENTATION_PORTRAIT ) ||
	                ( x< ( 0.65)*width &&
	                orientation == Configuration.ORIENTATION_LANDSCAPE ) ) {
	            // Close the menu.
				if (mSlidingMenu != null && mSlidingMenu.isMenuShowing()){
					// Returning true after the toggle stops the tap from also clicking whatever
					// sits under it in the visible content.
					mSlidingMenu.toggle();
					return true;
	            }
	        }
        	}
			// Every other touch is dispatched normally. If anything above throws, the catch
			// returns true and the event is dropped.
			return super.dispatchTouchEvent( ev );
        }catch(Exception e)
        { return true;}
    }
	
	@Override
	protected void onPause() {
		super.onPause(); 
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Sets the application context used by BaseController, replaces the shared database helper
	 * with one bound to this activity and marks the activity as current. The menu flag is cleared
	 * so this screen's onResume builds its own sliding menu.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseController.appContext = getApplicationContext();
		dbHelper = new PixelsDbHelper(this);	
		mContext = this;
		isSlidingMenuInitialized = false;
	}
	
	/**
	 * Builds the phone menu on the right. Sliding by gesture is turned off, so only toggle calls
	 * in onClick and in the row handler open or close it. The flag is set first so onResume does
	 * not build it twice.
	 */
	private void initializeSlidingMenu(){
		isSlidingMenuInitialized = true;
	  	mSlidingMenu=new SlidingMenu(mContext);
	  	mSlidingMenu.setMode(SlidingMenu.RIGHT);
	  	mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	  	mSlidingMenu.requestFocus();
	  	mSlidingMenu.setSlidingEnabled(false);
	  	mSlidingMenu.setFadeDegree(0.35f);
	  	mSlidingMenu.setMenu(R.layout.logged_in_user_content);
	  	mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
    	Display display = getWindowManager().getDefaultDisplay(); 
    	Point size = new Point();
    	display.getSize(size);
    	    int width = size.x;
      	// The behind offset is the width of content left visible beside the open menu. For
      	// example, 1080 pixels times 0.35 is 378, so the menu covers the remaining 702 pixels.
      	// onConfigurationChanged recomputes this value on rotation.
      	mSlidingMenu.setBehindOffset((int)(width*0.35));
      	
    	mSlidingMenu.setBackgroundResource(R.color.action_bar_black);
        
		// Must come after setMenu, because the list view is looked up inside the menu layout.
		SetupLoggedInUserList();
	  	
	}
	/**
	 * Rows shown in the phone menu. onResume rewrites row 0 with the user name, and the adapter
	 * below is kept so it can be refreshed.
	 */
	ArrayList<String> listofchoice;
	LoggedInUserAdapter loginAdapter;
	/**
	 * Row positions must stay in step with the switch below, and row 0 is the user name. An empty
	 * name clears the initialized flag, and onResume fills in row 0 once a name is known.
	 */
	public void SetupLoggedInUserList(){
		listofchoice = new ArrayList<String>();
		if(DataStore.getUserName().isEmpty()){
			isSlidingMenuInitialized = false;
		}
		listofchoice.add(DataStore.getUserName());
		listofchoice.add("View New Activity");
		listofchoice.add("View My Profile");
		listofchoice.add("Edit Profile");
		listofchoice.add("Upload Image"); 
		listofchoice.add("Find Friends");
		listofchoice.add("View Notifications");
		listofchoice.add("Edit Notification Settings");
		listofchoice.add("About");
		listofchoice.add("Tour");
		listofchoice.add("Log out");
		loginAdapter = new LoggedInUserAdapter(mContext , listofchoice);
		ListView loginList = (ListView)mSlidingMenu.findViewById(R.id.logged_inlistView);
		loginList.setAdapter(loginAdapter);
		loginList.setOnItemClickListener( new ListView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


	    	// The menu is closed before any row runs, so the next screen or the dialog opens with
	    	// the menu already hidden.
	    	if(mSlidingMenu !=null) { 
	    		mSlidingMenu.toggle();
	    	}

	        switch(position){
	        // Rows 0 and 2 both open the user's own profile with isActivityDirect false, and row 1
	        // opens it with isActivityDirect true. preNavText is read from barTitle, so
	        // setupActionBar must have run on the current screen or this throws.
	        case 0:
	        	{
		        	Bundle bundle= new Bundle();
		        	bundle.putBoolean("isActivityDirect", false);
		        	bundle.putString("memberid", DataStore.getUserMemberId());
					bundle.putString("membertype", DataStore.getUserMemberType());
		        	bundle.putString("preNavText", BaseActivity.barTitle.getText().toString());
		        	bundle.putString("userNameText", DataStore.getUserName());
		        	
	        	Intent gotopage = new Intent( BaseActivity.mContext , ViewProfileActivity.class);
        		   gotopage.putExtras(bundle);
	        	BaseActivity.mContext.startActivity(gotopage);
				BaseActivity.mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	        	}
	        	break;
	        case 1:
	        	{
	        	Bundle bundle= new Bundle();
	        	bundle.putBoolean("isActivityDirect", true);
	        	bundle.putString("memberid", DataStore.getUserMemberId());
				bundle.putString("membertype", DataStore.getUserMemberType());
	        	bundle.putString("preNavText", BaseActivity.barTitle.getText().toString());
	        	bundle.putString("userNameText", DataStore.getUserName());
	        	
	        	Intent gotopage = new Intent( BaseActivity.mContext , ViewProfileActivity.class);
         			   gotopage.putExtras(bundle);
	        	mContext.startActivity(gotopage);
				mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	        	}	
	        	break;
	        case 2:
	        {
	        	Bundle bundle= new Bundle();
	        	bundle.putBoolean("isActivityDirect", false);
	        	bundle.putString("memberid", DataStore.getUserMemberId());
				bundle.putString("membertype", DataStore.getUserMemberType());
	        	bundle.putString("preNavText", BaseActivity.barTitle.getText().toString());
	        	bundle.putString("userNameText", DataStore.getUserName());
	        	
	        	Intent gotopage = new Intent( BaseActivity.mContext , ViewProfileActivity.class);
         			   gotopage.putExtras(bundle);
	        	mContext.startActivity(gotopage);
				mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	        }
	        break;
	        case 3:
	    		// Edit Profile runs GetUserInformation on the thread pool, so it does not wait
	    		// behind other serial AsyncTasks.
	    		new GetUserInformation(mContext,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        	break;
	        case 4:
	        	// Upload Image shows a prompt with two picker choices and Cancel. Each picker
	        	// choice starts its activity and then dismisses the prompt, so the prompt is gone
	        	// when the user comes back.
	        	LayoutInflater inflater = (LayoutInflater) BaseActivity.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				 View promptView = inflater.inflate(R.layout.upload_image_prompt, null);
				 final Dialog dlg = new Dialog(BaseActivity.mContext, R.style.CustomTransparentDialog);
	 			 dlg.setContentView(promptView,new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
				 Window window = dlg.getWindow();
				 WindowManager.LayoutParams wlp = window.getAttributes();
				 
				 // The phone prompt blurs what is behind it. The window attributes are read and
				 // written back without changes.
				 window.addFlags (WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
				 window.setAttributes(wlp);
				 TextView upload_dropbox,upload_camera,upload_cancel;
				 upload_dropbox=(TextView) promptView.findViewById(R.id.upload_dropbox);
				 upload_camera=(TextView) promptView.findViewById(R.id.upload_camera);
				 upload_cancel=(TextView) promptView.findViewById(R.id.upload_cancel);
				 //Dropbox picker click
				 upload_dropbox.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent gotopage = new Intent( BaseActivity.mContext , DropboxPickerActivity.class);
		         		BaseActivity.mContext.startActivity(gotopage);
		         		if (dlg!=null && dlg.isShowing())
           			 	{
		         			dlg.dismiss();
		         		}
					}
				});
				 
				 //take a picture click
				 upload_camera.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent gotopage = new Intent( BaseActivity.mContext , ImagePickerActivity.class);
		         		BaseActivity.mContext.startActivity(gotopage);
		         		if (dlg!=null && dlg.isShowing())
           			 	{
		         			dlg.dismiss();
		         		}
					}
				});
				 
				 //on cancel click
				upload_cancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 if ((dlg!=null) && dlg.isShowing())
	           			 {
							 dlg.dismiss();
						 }
					}
				});
				 
				 dlg.show();
	        	break;
	        case 5:
	        	mContext.startActivity(new Intent(mContext, FindFriendsActivity.class));
	        	break;
	        case 6:
	        	mContext.startActivity(new Intent(mContext, NotficationPageActivity.class));
	        	break;
	        case 7:
	        	mContext.startActivity(new Intent(mContext, NotificationSettings.class));
	        	break;
	        case 8:
	        	mContext.startActivity(new Intent(mContext, AboutActivity.class));
	        	break;
	        case 9:
	        	mContext.startActivity(new Intent(mContext, TourActivity.class));
	        	break;
	        case 10:
	        	// Log out starts the token deletion task on the thread pool. No screen change
	        	// happens here.
	        	AccessTokenController.DeleteUserToken tokenDeletion = new AccessTokenController.DeleteUserToken(); 
	        	tokenDeletion.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        	break;
	        
	        
	        }

	    }

	  });
	}
	
	/**
	 * Inflates the custom action bar. actionbarStyle selects the layout (0 is the main page),
	 * defaultSearchFilter is the initial text of the search box.
	 */
	@SuppressLint("InflateParams")
	public void setupActionBar(  int actionbarStyle  , String defaultSearchFilter ){
      
      FontController mFont = new FontController(mContext.getApplicationContext());
		
		// Nothing runs when the activity has no action bar, so all bar fields stay as they were.
		mActionBar = getActionBar();
		if (mActionBar!=null){
			isTablet = getIsTablet();
			
			// The shared image loader is created and initialised only once per process, and later
			// screens reuse it.
			if(imageLoader == null||!imageLoader.isInited()) {
				imageLoader = ImageLoader.getInstance(); 
				imageLoader.init(ImageLoaderConfiguration.createDefault(this));
			}
			// Static, so it holds the style of whichever screen last set up its bar. The back and
			// search buttons in onClick depend on it.
			isMainpage = actionbarStyle == 0;
		    ActionBar actionBar = getActionBar(); 
		    actionBar.setDisplayShowHomeEnabled(false);
		    actionBar.setDisplayShowTitleEnabled(false);
		    LayoutInflater inflater = LayoutInflater.from(this); 
		    // Inflated without a parent, so the match-parent layout params are set by hand before
		    // the view is handed to the action bar.
		    View customNav = inflater.inflate(R.layout.mod_custom_actionbar, null);
		    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		    customNav.setLayoutParams(params);
		    actionBar.setCustomView(customNav);
		    actionBar.setDisplayShowCustomEnabled(true);
		    
		    barGeneralView = (LinearLayout)customNav.findViewById(R.id.bar_General);
		    barNavigationView = (LinearLayout)customNav.findViewById(R.id.bar_Navigation);
		    barNotification = (LinearLayout)customNav.findViewById(R.id.bar_Navigation_notification);
		    
		    barNavigation = (LinearLayout)customNav.findViewById(R.id.bar_Navigation_navigation);
		    barNavigationTxt = (TextView)customNav.findViewById(R.id.bar_Navigation_navigation_txt);
			
		    barMainView = (LinearLayout)customNav.findViewById(R.id.bar_MainView);
		    barSearch = (LinearLayout)customNav.findViewById(R.id.bar_Content);
		    barSearchFilter = (TextView)customNav.findViewById(R.id.search_task_fileter);
		    barSearchEditText = (EditText)customNav.findViewById(R.id.search_task_input);
		    barSearchClear = (ImageView)customNav.findViewById(R.id.search_task_input_clear);
		        
		    barTitleView =  (LinearLayout)customNav.findViewById(R.id.bar_MainView_TitleView);
		    barTitle = (TextView)customNav.findViewById(R.id.bar_MainView_Title);
		        
		    barActionView = (LinearLayout)customNav.findViewById(R.id.bar_Action);
		    barActionShare = (ImageView)customNav.findViewById(R.id.bar_Action_share);
		    barActionShareWord = customNav.findViewById(R.id.bar_Action_share_word);
		    barActionSearch = (ImageView)customNav.findViewById(R.id.bar_Action_search);
		    
		    barUser =   (LinearLayout)customNav.findViewById(R.id.bar_User);
		    barUserPic =  (ImageView)customNav.findViewById(R.id.bar_User_ProPic);
		    barUserName =  (TextView)customNav.findViewById(R.id.bar_User_Name);
		    barUserDown =   (ImageView)customNav.findViewById(R.id.bar_User_Down);
			// These detail views are looked up only on phones. On tablets they stay null, which is
			// why the style branches below test PageDetails before touching them.
			if (!isTablet){
			    separator =   (ImageView)customNav.findViewById(R.id.Navigation_separator);
			    PageDetails=(RelativeLayout)customNav.findViewById(R.id.bar_MainView_DetailsView);
			    PageDetails_Pic  = (ImageView)customNav.findViewById(R.id.bar_MainView_Det_ProPic);
			    PageDetails_Title= (TextView)customNav.findViewById(R.id.bar_MainView_Det_artname_textview);
			    PageDetails_Artist= (TextView)customNav.findViewById(R.id.bar_MainView_Det_artistname_textview);
			}
		    
			barSearchEditText.setTypeface(mFont.getMuliRegFont());
		    
		    // Signed in: tablets show the name and the down arrow, phones hide both and keep only
		    // the picture. The picture falls back to the headshot drawable when the URL is null or
		    // empty or the loader is missing.
		    if(DataStore.hasUserToken()){
		    	if (isTablet){
		    		barUserDown.setVisibility(View.VISIBLE);
		    		barUserName.setText(DataStore.getUserName());
		    	} else {
		    		barUserName.setVisibility(View.GONE);
		    		barUserDown.setVisibility(View.GONE);
		    	}
		    	 
		    	if(DataStore.getUserPIC()== null||DataStore.getUserPIC().equals("") ||BaseActivity.imageLoader == null||barUserPic == null){
		    		barUserPic.setImageResource(R.drawable.faa_headshot);   
		    	}else{
		    	BaseActivity.imageLoader.displayImage(DataStore.getUserPIC(),barUserPic, options,
		    			new SimpleImageLoadingListener() {
	                 @Override
	                 public void onLoadingStarted(String imageUri, View view) {
		    				}
	    				@Override

	                    public void onLoadingFailed(String imageUri, View view, 
	                            FailReason failReason) {
	                     
	                 }

	                 @Override
	                 public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	                 }
	                 
	                 
	             } , new ImageLoadingProgressListener() {
	                 @Override
	                 public void onProgressUpdate(String imageUri, View view, int current,
	                        int total) {
	                 }   	
	         });
		    	}
		    } else {
		    	// Signed out: tablets show the sign-up label with an invisible arrow that still
		    	// takes up its space, and phones hide both. The picture becomes the profile
		    	// placeholder.
		    	if (isTablet){
		    		barUserName.setText("Sign up/Log in");
		    		barUserDown.setVisibility(View.INVISIBLE);
		    	} else {
		    		barUserName.setVisibility(View.GONE);
		    		barUserDown.setVisibility(View.GONE);
		    	}
    			barUserPic.setImageResource(R.drawable.nav_profile);   
		    }  
		    
		    
		    // Style 0 is the main feed. It shows notifications and search, hides the back control,
		    // title and details, and fills the search box with defaultSearchFilter. The clear
		    // button is shown only when that text is non-empty.
		    if(actionbarStyle == 0) // This is the MAIN VIEW with the no back button and the search bar being modified
			{
				barNotification.setVisibility(View.VISIBLE);
				barNavigation.setVisibility(View.GONE); 
				barMainView.setVisibility(View.VISIBLE);
				barSearch.setVisibility(View.VISIBLE);
				barTitleView.setVisibility(View.GONE);
				if (!isTablet && PageDetails != null){
					PageDetails.setVisibility(View.GONE);
					separator.setVisibility(View.GONE);
				}
				barActionShare.setVisibility(View.INVISIBLE);
				barSearchEditText.setText(defaultSearchFilter);
			    // The filter label is taken from filterList at the stored filter index. It is
			    // skipped while the list is missing or empty.
			    if(filterList != null && filterList.size() > 0){
			    	barSearchFilter.setText(filterList.get(DataStore.getFilter()).tagName);
			    }
			    if(defaultSearchFilter!= null && defaultSearchFilter.length() > 0){
			    	barSearchClear.setVisibility(View.VISIBLE);
			    }
			}
			else if(actionbarStyle == 1) // this is the view with the track back label with the search bar being removed
			{
				if (!isTablet && PageDetails != null){
					PageDetails.setVisibility(View.VISIBLE);
					separator.setVisibility(View.VISIBLE);
					barTitleView.setVisibility(View.GONE);
					barNavigationTxt.setVisibility(View.GONE);
				} else {
					barTitleView.setVisibility(View.VISIBLE);
					barNavigationTxt.setVisibility(View.VISIBLE);
					barNavigationTxt.setText("Search");
				}
				barNotification.setVisibility(View.GONE);
				barNavigation.setVisibility(View.VISIBLE);
				barMainView.setVisibility(View.VISIBLE);
				barSearch.setVisibility(View.GONE);
				barActionShare.setVisibility(View.VISIBLE);
			}
			else if(actionbarStyle == 2) // This is the View for the image title view 
			{
				if (!isTablet && PageDetails != null){
					barTitleView.setVisibility(View.VISIBLE);
					PageDetails.setVisibility(View.GONE);
					separator.setVisibility(View.GONE);
					barNavigationTxt.setVisibility(View.VISIBLE);
					barMainView.setVisibility(View.VISIBLE);
				} else {
					barNavigationTxt.setVisibility(View.VISIBLE);
					barNavigationTxt.setText("Image Title");
					barMainView.setVisibility(View.GONE);
				}
				barNotification.setVisibility(View.GONE);
				barNavigation.setVisibility(View.VISIBLE);
				barSearch.setVisibility(View.GONE);
				if( DataStore.hasUserToken()){
					barActionShare.setVisibility(View.VISIBLE);
				} else {
					barActionShare.setVisibility(View.INVISIBLE);
				}
			} else if(actionbarStyle == 3)
			{
				if (!isTablet && PageDetails != null){
					PageDetails.setVisibility(View.VISIBLE);
					separator.setVisibility(View.GONE);
					barTitle.setVisibility(View.GONE);
				} 
				
				barNotification.setVisibility(View.GONE);
				barNavigation.setVisibility(View.VISIBLE);
				barNavigationTxt.setText("Search");
				barMainView.setVisibility(View.VISIBLE);
				barSearch.setVisibility(View.GONE);
				barTitleView.setVisibility(View.VISIBLE);
				barActionShare.setVisibility(View.VISIBLE);
			}
			// The label under the share button copies its visibility, so the label follows every
			// style branch above.
			barActionShareWord.setVisibility(barActionShare.getVisibility());

			
		    	// Focusing the search box, or touching the search container, opens the advanced
		    	// search bar in MainActivity.
		    	barSearchEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus == true) {
							MainActivity.toggleAdvSearch(true);
						}
					}
				});
		    	
		    	barNavigation.setOnClickListener(this);
		    	barNotification.setOnClickListener(this);
		    	
			    barSearchEditText.clearFocus();
			    // The touch handler returns true for every event, so the container consumes all
			    // touches. It reacts only to ACTION_DOWN.
			    barSearch.setOnTouchListener(new OnTouchListener() {
					
					@SuppressLint("ClickableViewAccessibility")
					@Override
					public boolean onTouch(View v, MotionEvent event) {
					    if(event.getAction() == MotionEvent.ACTION_DOWN){
					    	MainActivity.toggleAdvSearch(true);
					    }
					    
						return true;
					}
				});
			    barSearchFilter.setOnClickListener(this);
			    // The clear button appears while the box has text and disappears when it is empty.
			    // Clearing from onClick therefore hides it as well.
			    barSearchEditText.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						if(s.toString().length()>0){	
							barSearchClear.setVisibility(View.VISIBLE);
						}else{
							barSearchClear.setVisibility(View.GONE);
						}
					}
				});
			    
			    // Only the keyboard's search action is handled. It passes the text to
			    // MainActivity, stores it in DataStore and hides the keyboard. Returning false for
			    // other actions leaves them to the default handling.
			    barSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
							
							if (actionId == EditorInfo.IME_ACTION_SEARCH)
					         {
								MainActivity.PreSearchPreperation(barSearchEditText.getText().toString());
						    	DataStore.setSearch(barSearchEditText.getText().toString());
								
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				    		    imm.hideSoftInputFromWindow(barSearchEditText.getWindowToken(), 0);
				    		    

					            return true;
					        } else {
					            return false;
					        }
					    }
				});
			    barSearchClear.setOnClickListener(this);
			    barActionSearch.setOnClickListener(this);
			    barActionShare.setOnClickListener(this);
			    barUser.setOnClickListener(this);
			    
			    //Calculate ActionBar height
			    int actionBarHeight = 0;
			    TypedValue tv = new TypedValue();
			    if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
			    {
			        actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
			    }
			    // The stored height is overwritten only while it still equals 75 and a positive
			    // height was resolved. After that first write, later screens leave it alone.
			    if(DataStore.getACBarHeight()==75 && actionBarHeight>0){
			    	DataStore.setACBarHeight(actionBarHeight);
			    }
		}
	}
	

	
	/**
	 * Handles clicks for every bar control that was given this activity as its listener. Each id
	 * decides the action from the current page style and sign-in state.
	 */
	@Override 
	public void onClick(View v) { 

		switch(v.getId()){
		// Clearing empties the box and immediately runs an empty search, so the feed resets as
		// well.
		case R.id.search_task_input_clear:
			if(barSearchEditText!=null) {
				barSearchEditText.setText("");
				MainActivity.PreSearchPreperation("");
		    	DataStore.setSearch("");
		    }
			break;
		// Back finishes the current screen only when it is not the main page, with a right-to-left
		// slide. On the main page it does nothing.
		case R.id.bar_Navigation_navigation:
			if (!isMainpage){
				mContext.finish();
				mContext.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			break;
		// Signed-in users get the tablet dropdown or the phone sliding menu. Everyone else gets
		// the login screen.
		case R.id.bar_User:
			if(DataStore.hasUserToken()) {
				if (getIsTablet()){
					ShowUserContentDropDown(v);
				} else {
					if (mSlidingMenu != null){
						mSlidingMenu.toggle(true);
					}
				}
				
			}else{
				ShowLoginPrompt(); 
			}
			break;
		// The link is built from shareURL and sent as plain text through the system share chooser.
		// For example, "Blue Sky" becomes "blue-sky" before it is wrapped in the link.
		case R.id.bar_Action_share: // This is the Share Button optional onclick method
			if(shareURL != null&& !shareURL.equals(""))  {
				
				Log.d("shareURL",shareURL );
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT,"http://canvasly.example/featured/"+shareURL.toLowerCase().replace(" ", "-")+".html");
				sendIntent.setType("text/plain");
				startActivity(sendIntent);
			}
			break;
		// Off the main page, the search button brings MainActivity back and closes this screen. On
		// the main page it runs a search when there is text and the advanced bar is open, and
		// otherwise toggles the advanced bar.
		case R.id.bar_Action_search: // this is the search action optional onclick method
			if (!isMainpage){
				redirectToMain();
				BaseActivity.mContext.finish();
				BaseActivity.mContext.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else {
				if(barSearchEditText.getText().toString().length()>0&&MainActivity.isADVBarShowing) {
					MainActivity.PreSearchPreperation(barSearchEditText.getText().toString());
					DataStore.setSearch(barSearchEditText.getText().toString());
				} else {
					MainActivity.toggleAdvSearch(!MainActivity.isADVBarShowing);
				}
			}
			break;
		// Works only on the main page. It needs a token, or the login screen opens, and a stored
		// device ID, or an error box appears. Tablets then get the dropdown and phones get the
		// notification page.
		case R.id.bar_Navigation_notification:
			if(isMainpage){
				if(DataStore.hasUserToken()){
					if(DataStore.getUserGCMRegisterationID() == null||DataStore.getUserGCMRegisterationID().isEmpty()){
						showErrorBox(mContext,"Missing Device Id"); 
					}else{
						if(getIsTablet()){
							ShowNotificationDropDown(v);
						}
						else{
							if (mContext != null)
							{
								Intent gotopage = new Intent( mContext , NotficationPageActivity.class);
								mContext.startActivity(gotopage);
							}
						}
						
					}
				}else{
					ShowLoginPrompt();
				}
			}
			
			break;
	
		// The selection index and the adapter are set before the popup is built, because
		// AdvanceSearchPopup.onCreate reads both to pick its list. The popup is then shown 75
		// pixels to the left.
		case R.id.search_task_fileter: 
			MainActivity.selected = 0;
            MainActivity.filterADP = new FilterOptionAdapter(BaseActivity.mContext,filterList);
            MainActivity.dw = new AdvanceSearchPopup(v);
            MainActivity.dw.showLikePopDownMenu( -75, 0);
			
			break;
		default: 
			break;
		}
	}

	
	/**
	 * Measures once and then returns the state persisted in DataStore. The screen counts as a
	 * tablet when its width in dp (height in dp when not in portrait) is at least 600. For
	 * example, 1080 pixels at density 3 gives 360 dp, which is a phone.
	 */
	public static boolean getIsTablet()
    {
		try{
			if (!DataStore.getResolutionInitialization())
	        {
	            Display display =  mContext.getWindowManager().getDefaultDisplay();  
                DisplayMetrics outMetrics = new DisplayMetrics ();
               
                display.getMetrics(outMetrics);

                float density  = mContext.getResources().getDisplayMetrics().density;
                float dpWidth  = outMetrics.widthPixels / density;
                float dpHeight = outMetrics.heightPixels / density;
                int orientation = mContext.getResources().getConfiguration().orientation;
                float dp = 0f;
                switch(orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        dp = dpWidth;
                        break;
                    default:
                        dp = dpHeight;
                        break;
                }
                if (dp >= 600)
                {
                    isTablet = true;
                }
                else
                {
                    isTablet = false;
                }
                DataStore.setResolutionState(isTablet);
                return isTablet;
	        }
	        else
	        {
	            return DataStore.getResolutionState();
	        }
		}catch(Exception e){ return true;}
    }
	
	/**
	 * Closes the advanced search bar first so the two popups never show together, then shows the
	 * notification list anchored to the clicked view.
	 */
	private void ShowNotificationDropDown(View view){
		if(mActionBar!=null){
	    	MainActivity.toggleAdvSearch(false);
	    	NotificationPopUp dw = new NotificationPopUp(view,250);
	    	dw.showLikePopDownMenuNoOffset( 0, 0);
	    }
	}
	/**
	 * The dropdown is as wide as the bar's user block, so it lines up under the name.
	 */
	private void ShowUserContentDropDown(View view){
		if(mActionBar!=null){
			MainActivity.toggleAdvSearch(false); 
			View activityView = mActionBar.getCustomView().findViewById(R.id.bar_User);
			int menuwidth = activityView.getWidth();
			UserContentDropDown dw = new UserContentDropDown(view,menuwidth);
	    	dw.showLikeDropDownMenu( 0, 0);
		}
	}
	

	/**
	 * Skipped while the login screen reports itself as showing. CLEAR_TOP with SINGLE_TOP reuses
	 * an existing login activity instead of stacking a new one, and any exception is ignored.
	 */
	public void ShowLoginPrompt(){ 
		try {
			if(!PixelsLoginActivity.isLoginShowing){
				 Intent i = new Intent(this, PixelsLoginActivity.class);  
				 i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				 startActivity(i);  
			 }
		}catch (Exception e) { }
	}

	/**
	 * barTitle is set by setupActionBar, so calling this first throws. This is an overload of
	 * Activity.setTitle, so a call with a CharSequence argument goes to the framework method
	 * instead.
	 */
	public void setTitle(String title)
	{
		barTitle.setText(title);
	}
	
	/**
	 * This is the default errorMessage that should appear at the top of a activity. This will also be used in 
	 * conjuction with a common error box dropdown that is simple in nature.
	 * 
	 * @param mActivity the activity that shows the dialog
	 * @param message is the text that you are replacing the default with 
	 */
	public static void showErrorBox(Activity mActivity,String message){
		// The dialog is kept in the static alert field. The OK button dismisses the dialog it
		// belongs to.
		try {
			// shownAlert captures the dialog built by this call, so its OK button dismisses that
			// same dialog even after a later call has replaced the static field. The dialog cannot
			// be cancelled, so OK is the only way to close it.
			alert = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar);
			final Dialog shownAlert = alert;
			alert.setCancelable(false);
			alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
			alert.setContentView(R.layout.error_msg_alert);
			alert.getWindow().setLayout(ActionBar.LayoutParams.WRAP_CONTENT,ActionBar.LayoutParams.WRAP_CONTENT);
			TextView content = (TextView) alert.findViewById(R.id.alert_content);
			TextView ok_button = (TextView) alert.findViewById(R.id.alert_ok);
			
			content.setText(message);
			ok_button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 if ((shownAlert!=null) && shownAlert.isShowing())
        			 {
						 shownAlert.dismiss();
					 }
				}
			});
			alert.show();
		} catch (Exception e) { }
	}
	

		
	
	/**
	 * Retries messaging registration, then redraws the user part of the current bar for the new
	 * sign-in state. Signing in also starts the notification settings task, and both states
	 * rebuild the artist list.
	 */
	public static void refreshActionBar(){// Called when logging in or out to change the appearance of the action bar
		if (checkPlayServices()) {
	        gcm = GoogleCloudMessaging.getInstance(mContext);
	        regid = getRegistrationId(mContext.getApplicationContext());
	
	        if (regid.isEmpty()) {
	            new registerinBG().execute(); 
	        }
	    } else {
	        Log.i("GCM-ERROR", "No valid Google Play Services APK found.");
	    }
		
		if (mActionBar != null){
			View theactionBar =  mActionBar.getCustomView();
			ImageView proPic = (ImageView)theactionBar.findViewById(R.id.bar_User_ProPic);
			TextView userName = (TextView)theactionBar.findViewById(R.id.bar_User_Name);
			ImageView userDown = (ImageView)theactionBar.findViewById(R.id.bar_User_Down);
			DetailsViewActivity.SetHeadshotVisiblity();
			if (DataStore.hasUserToken() ){
				NotificationSettingsTasks.startGetNotificationTask();
				setupArtistArrayList(true);
				if (getIsTablet()){
					userDown.setVisibility(View.VISIBLE);
					userName.setText(DataStore.getUserName());
				} else {
					userName.setVisibility(View.GONE);
					userDown.setVisibility(View.GONE);
				}
				// Only an empty string falls back to the headshot here. A null picture URL is not
				// checked in this branch, unlike in setupActionBar.
				if(DataStore.getUserPIC().equals("")){
					proPic.setImageResource(R.drawable.faa_headshot);   
				}else{
					imageLoader.displayImage(DataStore.getUserPIC(),proPic, options,
				 	new SimpleImageLoadingListener() {
					                @Override
					                public void onLoadingStarted(String imageUri, View view) {
				}
								@SuppressWarnings("unused")
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		                       }
		                   }

					                    , new ImageLoadingProgressListener() {  
		                @Override
		                public void onProgressUpdate(String imageUri, View view, int current,
		                        int total) {
		                }   	
					});		
			    }
			}else{
				setupArtistArrayList(false);
				if (getIsTablet()){
				userName.setText("Sign up/Log in");
				userDown.setVisibility(View.INVISIBLE);
				} else {
					userName.setVisibility(View.GONE);
					userDown.setVisibility(View.GONE);
				}
				proPic.setImageResource(R.drawable.nav_profile);   
			}
		}
	}
	
	private static Dialog LoadingDialog;
	/**
	 * Only one loading dialog is kept. A new one is built only when none is showing and the
	 * activity is not finishing. The parameter shadows the static context. Its size is a square a
	 * quarter of the screen width, or of the height in landscape, for example 270 by 270 on a
	 * 1080-pixel-wide screen.
	 */
	public static void ShowLoadingDialog(Activity mContext){
		if(LoadingDialog==null||!LoadingDialog.isShowing())
		{
			if(!mContext.isFinishing()){
			 LoadingDialog = new Dialog(mContext,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			 LoadingDialog.setCancelable(false);
			 LoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			 LoadingDialog.setContentView(R.layout.loading_hud);
			 Window window = LoadingDialog.getWindow();
			 	Display mDisplay = mContext.getWindowManager().getDefaultDisplay();
		    	Point size = new Point();
		    	mDisplay.getSize(size);
			 	int dim=(int)(size.x*.25);
			 	if (mContext.getResources().getConfiguration().orientation == 
		                Configuration.ORIENTATION_LANDSCAPE) {
			 		dim=(int)(size.y*.25);
			     } 
			 	window.setLayout(dim, dim);
			 	ProgressBar mBar = (ProgressBar)LoadingDialog.findViewById(R.id.base_ProgressDialog);
			 	LoadingDialog.show();
			}		 
        }
	}
	
	/**
	 * Safe to call when nothing is showing, since it only dismisses a dialog that is visible.
	 */
	public static void HideLoadingDialog(){ 
		if(LoadingDialog!=null&&LoadingDialog.isShowing())
		{
		LoadingDialog.dismiss();
		}
	}
	
	//Shows the message dialog for one second once the work is done
	public static void ShowUpdatedDialog(final Activity mContext,String Message){
		if(LoadingDialog!=null&& LoadingDialog.isShowing()){
			LoadingDialog.dismiss(); 
			if(!mContext.isFinishing()){
				LoadingDialog = new Dialog(mContext,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				 LoadingDialog.setCancelable(false);
				 LoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				 LoadingDialog.setContentView(R.layout.profile_updated);
				 TextView editTxt = (TextView)LoadingDialog.findViewById(R.id.msgger);
				 editTxt.setText(Message);
				 Window window = LoadingDialog.getWindow();
				 	Display mDisplay = mContext.getWindowManager().getDefaultDisplay();
			    	Point size = new Point();
			    	mDisplay.getSize(size);
				 	int dim=(int)(size.x*.4);
				 	if (mContext.getResources().getConfiguration().orientation == 
			                Configuration.ORIENTATION_LANDSCAPE) {
				 		dim=(int)(size.y*.4);
				     } 
				 	window.setLayout(dim, ActionBar.LayoutParams.WRAP_CONTENT);
				 // The one-second wait runs on a plain thread so the UI thread is not blocked.
				 // Showing and dismissing go through the static BaseActivity.mContext, because the
				 // parameter with the same name shadows it in this method.
				 Thread timerThread =  new Thread( new Runnable() {  
		   		  @Override  
		   		  public void run() { 
		   			BaseActivity.mContext.runOnUiThread(new Runnable() { 
		   		        public void run() { 
		   		        LoadingDialog.show();
		   		        }
		   		        });
		   		  try {Thread.sleep(1000);} catch (Exception e) { }  
		   		 
		   		  BaseActivity.mContext.runOnUiThread(new Runnable() { 
		   		        public void run() { 
		   		        	if ((LoadingDialog!=null)&&LoadingDialog.isShowing())
		   		        	{
   		        				LoadingDialog.dismiss();
		   		        	}
		   		        	
		   		        }
		   		        }); 
		 
		   		  }	  
		   		  });	  
		   		 timerThread.start();
			}
		}else{ 
			if(!mContext.isFinishing()){
				LoadingDialog = new Dialog(mContext,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				 LoadingDialog.setCancelable(false);
				 LoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				 LoadingDialog.setContentView(R.layout.profile_updated);
				 TextView editTxt = (TextView)LoadingDialog.findViewById(R.id.msgger);
				 editTxt.setText(Message);
				 Window window = LoadingDialog.getWindow();
				 	Display mDisplay = mContext.getWindowManager().getDefaultDisplay();
			    	Point size = new Point();
			    	mDisplay.getSize(size);
				 	int dim=(int)(size.x*.4);
				 	if (mContext.getResources().getConfiguration().orientation == 
			                Configuration.ORIENTATION_LANDSCAPE) {
				 		dim=(int)(size.y*.4);
				     } 
				 	window.setLayout(dim, ActionBar.LayoutParams.WRAP_CONTENT);
   		      Thread timerThread =  new Thread( new Runnable() {  
   		  @Override  
   		  public void run() { 
   			BaseActivity.mContext.runOnUiThread(new Runnable() { 
   		        public void run() { 
   		        LoadingDialog.show();
   		        }
   		        });
   		  try {Thread.sleep(1000);} catch (Exception e) { }  
   		 
   		  BaseActivity.mContext.runOnUiThread(new Runnable() { 
   		        public void run() { 
   		        	if ((LoadingDialog!=null)&&LoadingDialog.isShowing())
	        			 {
   		        		try { 
	   		        		LoadingDialog.dismiss();
	   		        		// This branch also clears the static field after dismissal, so the
	   		        		// next ShowLoadingDialog builds a fresh dialog.
	   		        		LoadingDialog=null;
   		        		} catch(Exception e) {}
   		        	}
   		        }
   		        }); 
 
   		  }  
   		  });  
   		 timerThread.start();
   		 }
		}
	}
	

	
	/**
	 * CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front and drops the screens
	 * above it, instead of starting a second copy.
	 */
	private static void redirectToMain() 
	{
    	Intent i = new Intent(mContext, MainActivity.class);
    	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	 
	   	mContext.startActivity(i);
	}

	private void showEditNotificationSettings() 
	{
		Intent i = new Intent(this, NotificationSettings.class);
		startActivity(i);
	}
	
	/**
	 * The controller is created on the first call, and every later call returns that same
	 * instance.
	 */
	public static SearchDataController getSearchDataControllerSingleton()
	{
		if (searchDataControlCenter == null)
		{
			searchDataControlCenter = new SearchDataController();
		}
		
		return searchDataControlCenter;
	}
	
	/**
	 * Private Class to handle the asynchronous task involving the GCM registrations
	 */
	private static class registerinBG extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String msg = "";
            try {
                // Fetches the client when onResume or refreshActionBar did not set it, as long as
                // a context exists.
                if (gcm == null && mContext!=null) {
                    gcm = GoogleCloudMessaging.getInstance(mContext);
                }
                regid = gcm.register("YOUR_GCM_SENDER_ID");
                msg = "Device registered, registration ID=" + regid;

                Log.d("GCM REACHED->", "7 -> Device registered");

                sendRegistrationIdToBackend();

                // Saved only after a successful register call, so a failure leaves DataStore empty
                // and the next resume tries again.
                storeRegistrationId(mContext, regid);
            } catch (IOException ex) {
                // I/O failures become the returned message. Any other exception is swallowed and
                // an empty message is returned.
                msg = "Error :" + ex.getMessage();
            }catch( Exception e){
            	
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String msg) {
        	super.onPostExecute(msg);
        }
     }
	
    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    private static String getRegistrationId(Context context) {
        String registrationId = DataStore.getUserGCMRegisterationID();
        if (registrationId.isEmpty()) {
            Log.i("GCM-WARNING: EMPTY","Registration not found.");
            return "";
        }
        // If the app was updated, the stored ID is treated as missing.
        int registeredVersion = DataStore.getUserGCMRecordAppVersion();
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i("GCM-WARNING: VERSION","App version changed.");
            return "";
        }
        return registrationId;
    }
	
    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
	
    
    /**
     * Starts the notification settings task after a new registration.
     */
    private static void sendRegistrationIdToBackend() {
    	NotificationSettingsTasks.startGetNotificationTask();
    }

    /**
     * Stores the registration ID and the app versionCode in the {@code DataStore}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
	private static void storeRegistrationId(Context context, String regId) {
        int appVersion = getAppVersion(context);  
        DataStore.setUserGCMRecordAppVersion(appVersion);
        DataStore.setUserGCMRegisterationID(regId);
    }

	
    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private static boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, mContext,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("NOTIFICATION-CONTROL", "This device is not supported.");
            }
            return false;
        }
        return true;
    }
    
    
	/**
	 * Parses one pushed notification in JSON. When the member ID matches the signed-in user, the
	 * entry is saved to the local history table. isStored false also shows the dropdown on the UI
	 * thread, which is how processNotificationData replays saved entries without popups. Nothing
	 * happens without a context, and parse errors are only logged.
	 */
	public static void handleNotificationReceive(String s,boolean isStored) {
       if(mContext!=null)
       {
        	Log.d("NOTE","STEP: 1 "+s);
        	try {
        	final PixelsDbHelper helper = new PixelsDbHelper(mContext);
        	if(s !=null && !s.isEmpty()){
        	try {
				JSONObject obj = new JSONObject(s);
					JSONObject aps = obj.optJSONObject("aps");
					JSONObject api = obj.optJSONObject("api");
					int timestamp = -1;
					// The timestamp key is read exactly as spelled here. -1 marks a missing value,
					// which is replaced below by the current time.
					if (obj.has("timestampe"))	
					{
						timestamp = obj.optInt("timestampe", -1);
					}
					
					String alert = null;
					String memberId = null;
					String type = null;
					String imgId = null;
					String pageName = null;
					String pageType = null;

					// optString returns an empty string, not null, for a missing key. So alert is
					// non-null whenever aps exists, and the api fields are non-null whenever api
					// exists.
					if (aps != null)
					{
						alert = aps.optString("alert");
					}
					if (api != null)
					{
						type = api.optString("activitytype");
						pageName = api.optString("target");
						imgId = api.optString("imageid");
						pageType = api.optString("memberidtype");
						memberId = api.optString("memberid");
					}
					// Because of that, this check passes whenever both aps and api objects are
					// present, even if some fields inside them are empty.
					if (alert != null 
							&& type != null 
							&& pageName != null 
							&& imgId != null 
							&& pageType != null) {
						// Only notifications addressed to the signed-in member ID are kept,
						// compared without regard to case. A missing memberid reads as empty and
						// matches only an empty stored ID.
						if (DataStore.getUserMemberId().equalsIgnoreCase(memberId)){
							// The table is created before the insert so the first notification on
							// a new install has somewhere to go.
							helper.createNotificationTable(helper.getWritableDatabase());
							// Current time in whole seconds. For example, 1,700,000,000,123
							// milliseconds becomes 1,700,000,000.
							int sec = (int) (System.currentTimeMillis() * 0.001);
							
							if(timestamp == -1){timestamp = sec;}	
							helper.updateHistoryTable(new aNotification(alert,""+timestamp,type,pageName,imgId,pageType,memberId),helper.getWritableDatabase()); 
							if(!isStored){
								final String finalAlert = alert;
								final String finalType = type;
								final String finalImgId = imgId;
								final String finalPageType = pageType;
								final String finalmemberId =memberId;
								// The incoming notification may be handled on a non-UI thread, so
								// the popup is posted to the UI thread of the current screen.
								mContext.runOnUiThread(new Runnable(){ 
			   		        		public void run() { 
			   		        			showDropDownAlert(finalAlert,finalType,finalImgId,finalPageType,finalmemberId);
			   		        		} 
			   		        	});
							}
						}
					}
				
			} catch (Exception e) {
				Log.d("NOTE","STEP: 8"+e);
			}
        	}
        	// The helper opened for this notification is closed once the entry has been processed,
        	// whether or not it was stored.
        	helper.close();
        	} catch (Exception e) {
        		Log.d("NOTE","STEP: 9");
        	}
       }
	}

	private static PopupWindow SystemWidePopup;
	private static CountDownTimer notification_dropdown_timer;
	/**
	 * Shows one notification banner under the bar, and only while signed in. An older banner is
	 * dismissed first, so only one is ever visible. Tapping the banner opens the user's profile
	 * screen with the notification's target and a type code.
	 */
	private static void showDropDownAlert(String s,final String type,final String targetImageId,final String targetMemberType,final String targetMemberId ) {
		if(mContext!=null && DataStore.hasUserToken())
		{
			if(SystemWidePopup!=null&&SystemWidePopup.isShowing())
			{
				SystemWidePopup.dismiss();
			}
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View customNav = inflater.inflate(R.layout.dropdown_notification, null); 
			ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
		    customNav.setLayoutParams(params);
			
			TextView notifiction_title = (TextView)customNav.findViewById(R.id.notification_dp_content);
			TextView notifiction_cancel = (TextView)customNav.findViewById(R.id.notification_dp_cancel);
			LinearLayout notifiction_content = (LinearLayout)customNav.findViewById(R.id.notification_dp_contentVIEW);
			
 
		 
		        notifiction_title.setText(s);
		        notifiction_content.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!(SystemWidePopup==null||(!SystemWidePopup.isShowing())))
						{
							SystemWidePopup.dismiss();
						}
						// Type strings map to codes: commented on becomes comment, favorited
						// becomes favor, newfollower becomes follow, liked becomes like, and the
						// three upload spellings become upload. Anything else is sent as
						// unspecified. NotificationPopUp uses the same mapping.
						if(type.equals("commented on"))
		        		{
							Bundle bundle= new Bundle();
				        	bundle.putBoolean("isActivityDirect", true);
				        	bundle.putString("isActivityDirect-TYPE","comment");
				        	bundle.putString("memberid", DataStore.getUserMemberId());
							bundle.putString("membertype", DataStore.getUserMemberType());
				        	bundle.putString("isActivityDirect-TargetIMGID",targetImageId);
				        	bundle.putString("isActivityDirect-TargetMEMID",targetMemberId);
				        	bundle.putString("isActivityDirect-TargetMEMTYPE",targetMemberType); 
				        	Intent gotopage = new Intent( mContext , ViewProfileActivity.class);
	        			   gotopage.putExtras(bundle);
				        	mContext.startActivity(gotopage);
	    					mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		        		}else if (type.equals("favorited"))
				        {
				        		Bundle bundle= new Bundle();
					        	bundle.putBoolean("isActivityDirect", true);
					        	bundle.putString("isActivityDirect-TYPE","favor");
					        	bundle.putString("memberid", DataStore.getUserMemberId());
								bundle.putString("membertype", DataStore.getUserMemberType());
					        	bundle.putString("isActivityDirect-TargetIMGID",targetImageId);
					        	bundle.putString("isActivityDirect-TargetMEMID",targetMemberId);
					        	bundle.putString("isActivityDirect-TargetMEMTYPE",targetMemberType); 
					        	Intent gotopage = new Intent( mContext , ViewProfileActivity.class);
		         			   gotopage.putExtras(bundle);
					        	mContext.startActivity(gotopage);
		    					mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				        	
				        	
				        }else if (type.equals("newfollower"))
				        {
				        	Bundle bundle= new Bundle();
				        	bundle.putBoolean("isActivityDirect", true);
				        	bundle.putString("isActivityDirect-TYPE","follow");
				        	bundle.putString("memberid", DataStore.getUserMemberId());
							bundle.putString("membertype", DataStore.getUserMemberType());
				        	bundle.putString("isActivityDirect-TargetIMGID",targetImageId);
				        	bundle.putString("isActivityDirect-TargetMEMID",targetMemberId);
				        	bundle.putString("isActivityDirect-TargetMEMTYPE",targetMemberType); 
				        	Intent gotopage = new Intent( mContext , ViewProfileActivity.class);
	         			   gotopage.putExtras(bundle);
				        	mContext.startActivity(gotopage);
		    					mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				        	
				        	
				        }else if (type.equals("liked"))
				        {
				        	Bundle bundle= new Bundle();
				        	bundle.putBoolean("isActivityDirect", true);
				        	bundle.putString("isActivityDirect-TYPE","like");
				        	bundle.putString("memberid", DataStore.getUserMemberId());
							bundle.putString("membertype", DataStore.getUserMemberType());
				        	bundle.putString("isActivityDirect-TargetIMGID",targetImageId);
				        	bundle.putString("isActivityDirect-TargetMEMID",targetMemberId);
				        	bundle.putString("isActivityDirect-TargetMEMTYPE",targetMemberType); 
				        	Intent gotopage = new Intent( mContext , ViewProfileActivity.class);
	         			   gotopage.putExtras(bundle);
				        	mContext.startActivity(gotopage);
		    					mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				        }else if (type.equals("uploaded")||type.equals("newupload")||type.equals("new upload"))
				        {
							Bundle bundle= new Bundle();
				        	bundle.putBoolean("isActivityDirect", true);
				        	bundle.putString("isActivityDirect-TYPE","upload");
				        	bundle.putString("memberid", DataStore.getUserMemberId());
							bundle.putString("membertype", DataStore.getUserMemberType());
				        	bundle.putString("isActivityDirect-TargetIMGID",targetImageId);
				        	bundle.putString("isActivityDirect-TargetMEMID",targetMemberId);
				        	bundle.putString("isActivityDirect-TargetMEMTYPE",targetMemberType); 
				        	Intent gotopage = new Intent( mContext , ViewProfileActivity.class);
	         			   gotopage.putExtras(bundle);
				        	mContext.startActivity(gotopage);
		    					mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				        }else
				        {
				        	Bundle bundle= new Bundle();
				        	bundle.putBoolean("isActivityDirect", true);
				        	bundle.putString("isActivityDirect-TYPE","unspecified");
				        	bundle.putString("memberid", DataStore.getUserMemberId());
							bundle.putString("membertype", DataStore.getUserMemberType());
				        	bundle.putString("isActivityDirect-TargetIMGID",targetImageId);
				        	bundle.putString("isActivityDirect-TargetMEMID",targetMemberId);
				        	bundle.putString("isActivityDirect-TargetMEMTYPE",targetMemberType); 
				        	Intent gotopage = new Intent( mContext , ViewProfileActivity.class);
	         			   gotopage.putExtras(bundle);
				        	mContext.startActivity(gotopage);
		    					mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				        	
				        }
					}
				});
			    
		        notifiction_cancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						if(!(SystemWidePopup==null||(!SystemWidePopup.isShowing())))
						{
							
							SystemWidePopup.dismiss();
						}
					}
				});
		     
		       
		        // Closes the dropdown after ten seconds
		        if (notification_dropdown_timer != null) {
		        	notification_dropdown_timer.cancel();
		        }
		        // Runs for ten seconds with one-second ticks that do nothing. onFinish dismisses
		        // the banner if it is still showing.
		        notification_dropdown_timer = new CountDownTimer(10000, 1000) {
			   		 
			     public void onTick(long millisUntilFinished) 
			     { 
			   
			     }
		
			     public void onFinish() { 
			    	 try{
			    		 if(!(SystemWidePopup==null||(!SystemWidePopup.isShowing())))
							{
			    			 	SystemWidePopup.dismiss();
							}
			    	 }catch(Exception e){ Log.e("ERROR-DISS",""+e); }
			     }
	  };
		    SystemWidePopup = new PopupWindow(customNav,ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.WRAP_CONTENT);
		   	Handler mHandler = new Handler();
	  	  	// The banner is shown 100 ms later, anchored to the bar's root view, and the countdown
	  	  	// starts only then. barGeneralView must have been set by setupActionBar.
	  	  	mHandler.postDelayed(new Runnable() {
	  	  		

	    	  @Override
	    	  public void run() { 
	    		  
	    		  SystemWidePopup.showAsDropDown(barGeneralView, 0, 0);
	    		notification_dropdown_timer.start();
	    	  }
	    	  }, 100);
		}
	}
	
	/**
	 * Signed-in users get two artist options and guests get one. A guest's stored artist index is
	 * reset to 0 because 0 is the only valid index left.
	 */
	public static void setupArtistArrayList(boolean isLoggedIn){
		artistList = new ArrayList<aArtistOption>();
		
		if(isLoggedIn)
		{
			artistList.add(new aArtistOption("All Artists","View All Artists"));
			artistList.add(new aArtistOption("Just Me","View Just Me"));
		} else {
			artistList.add(new aArtistOption("All Artists","View All Artists"));
			DataStore.setArtist(0);
		}
     
	}
	
	/**
	 * Replays notifications saved outside the app through handleNotificationReceive with isStored
	 * true, so they reach the history table without banners. One failure stops the rest of the
	 * loop.
	 */
	public void processNotificationData()
	{
		JSONArray storedNotifications = NotificationExternalReadWrite.handleEntryRead();
		
		if(storedNotifications != null)
		{
			try{
			for(int i =0; i<storedNotifications.length(); i++)
			{
				handleNotificationReceive(storedNotifications.getString(i),true);
			}
			}catch(Exception e){Log.e("GCM","REACHED 0! "+e);}
		}
	}

	/**
	 * Keeps the menu's visible content strip in step with dispatchTouchEvent after rotation. The
	 * strip is 35% of the width in portrait and 65% in landscape, for example 0.65 times 1920
	 * pixels gives 1248.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Checks the orientation of the screen
	    if (mSlidingMenu != null) {
	    	Display mDisplay = getWindowManager().getDefaultDisplay();
	    	Point size = new Point();
	    	mDisplay.getSize(size);
	    	int behindOffset =(int)( size.x*.35);
	    	if (newConfig.orientation == 
	                Configuration.ORIENTATION_LANDSCAPE) {
	    		behindOffset =(int)( size.x*.65);
	        } 
	    	mSlidingMenu.setBehindOffset(behindOffset);

	    }
	}
	/**
	 * Splits the query of a URL into decoded key/value pairs
	 * @param url
	 * @return the decoded query parameters in their original order
	 */
	public static Map<String, String> splitQuery(URL url) throws UnsupportedEncodingException {
	    Map<String, String> query_pairs = new LinkedHashMap<String, String>();
	    String query = url.getQuery();
	    // The URL must have a query, or the split throws on null. Every pair must contain an
	    // equals sign, or the substring call throws. An empty value such as k= decodes to an empty
	    // string.
	    String[] pairs = query.split("&");
	    for (String pair : pairs) {
	        int idx = pair.indexOf("=");
	        query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
	    }
	    return query_pairs;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
	/**
	 * Dropdown with the logged in user options, used on tablets
	 */
	public static class UserContentDropDown extends CustomBubblePopupWindow{

		 ListView loginView;
		 ArrayList<String> listofchoice;
		  
		/**
		 * Modal bubble popup whose width is passed in by ShowUserContentDropDown.
		 */
		public UserContentDropDown(View anchor, int width) {
			super(anchor, true, width, false, 0 , true);
		}

		@SuppressLint("InflateParams")
		@Override
		protected void onCreate() {
			LayoutInflater inflater = (LayoutInflater) anchor.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			 
			View layout = inflater.inflate(
					R.layout.logged_in_user_content, null);
			
			setContentView(layout);
			// This list has no name row, so the indices are one lower than in the phone menu: 0 is
			// New Activity and 9 is Log out.
			listofchoice = new ArrayList<String>();
			listofchoice.add("View New Activity");
			listofchoice.add("View My Profile");
			listofchoice.add("Edit Profile");
			listofchoice.add("Upload Image"); 
			listofchoice.add("Find Friends");
			listofchoice.add("View Notifications");
			listofchoice.add("Edit Notification Settings");
			listofchoice.add("About");
			listofchoice.add("Tour");
			listofchoice.add("Log out");
			
			LoggedInUserAdapter loginAdapter = new LoggedInUserAdapter(BaseActivity.mContext,listofchoice);
			loginView = (ListView) layout.findViewById(R.id.logged_inlistView);
			loginView.setAdapter(loginAdapter);
			loginView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		        @Override
		        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		        switch(position){
		        case 0:
		        	{
		        	Bundle bundle= new Bundle();
		        	bundle.putBoolean("isActivityDirect", true);
		        	bundle.putString("memberid", DataStore.getUserMemberId());
					bundle.putString("membertype", DataStore.getUserMemberType());
		        	bundle.putString("preNavText", BaseActivity.barTitle.getText().toString());
		        	bundle.putString("userNameText", DataStore.getUserName());
		        	
		        	Intent gotopage = new Intent( BaseActivity.mContext , ViewProfileActivity.class);
	         			   gotopage.putExtras(bundle);
		        	BaseActivity.mContext.startActivity(gotopage);
					BaseActivity.mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		        	}
		        	break;
		        case 1:
		        {
		        	Bundle bundle= new Bundle();
		        	bundle.putBoolean("isActivityDirect", false);
		        	bundle.putString("memberid", DataStore.getUserMemberId());
					bundle.putString("membertype", DataStore.getUserMemberType());
		        	bundle.putString("preNavText", BaseActivity.barTitle.getText().toString());
		        	bundle.putString("userNameText", DataStore.getUserName());
		        	
		        	Intent gotopage = new Intent( BaseActivity.mContext , ViewProfileActivity.class);
		        			   gotopage.putExtras(bundle);
		        	BaseActivity.mContext.startActivity(gotopage);
					BaseActivity.mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		        }
		        break;
		        case 2:
		            new GetUserInformation(BaseActivity.mContext,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		        	break;
		        case 3:
		        	LayoutInflater inflater = (LayoutInflater) BaseActivity.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					 View promptView = inflater.inflate(R.layout.upload_image_prompt, null);
					 final Dialog dlg = new Dialog(BaseActivity.mContext, R.style.CustomTransparentDialog);
		 			 dlg.setContentView(promptView,new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
					 Window window = dlg.getWindow();
					 WindowManager.LayoutParams wlp = window.getAttributes();
					 
					 window.addFlags (WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					 window.setAttributes(wlp);
					 TextView upload_dropbox,upload_camera,upload_cancel;
					 upload_dropbox=(TextView) promptView.findViewById(R.id.upload_dropbox);
					 upload_camera=(TextView) promptView.findViewById(R.id.upload_camera);
					 upload_cancel=(TextView) promptView.findViewById(R.id.upload_cancel);
					 //Dropbox picker click
					 upload_dropbox.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent gotopage = new Intent( BaseActivity.mContext , DropboxPickerActivity.class);
			         		BaseActivity.mContext.startActivity(gotopage);
			         		if (dlg!=null && dlg.isShowing())
	           			 	{
			         			dlg.dismiss();
			         		}
						}
					});
					 
					 //take a picture click
					 upload_camera.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent gotopage = new Intent( BaseActivity.mContext , ImagePickerActivity.class);
			         		BaseActivity.mContext.startActivity(gotopage);
			         		if (dlg!=null && dlg.isShowing())
	           			 	{
			         			dlg.dismiss();
			         		}
						}
					});
					 
					 //on cancel click
					upload_cancel.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							 if ((dlg!=null) && dlg.isShowing())
		           			 {
								 dlg.dismiss();
							 }
						}
					});
					 
					 dlg.show();
		        	break;
		        case 4:
		        	BaseActivity.mContext.startActivity(new Intent(BaseActivity.mContext, FindFriendsActivity.class));
		        	
		        	break;
		        case 5:
		        	// Here View Notifications does not open the notification page. It sets a flag
		        	// on MainActivity and brings MainActivity back with redirectToMain.
		        	MainActivity.NotificationRedirect = true;  
		        	redirectToMain(); 
		        	break;
		        case 6:
		        	BaseActivity.mContext.startActivity(new Intent(BaseActivity.mContext, NotificationSettings.class));
		        	break;
		        case 7:
		        	BaseActivity.mContext.startActivity(new Intent(BaseActivity.mContext, AboutActivity.class));
		        	break;
		        case 8:
		        	BaseActivity.mContext.startActivity(new Intent(BaseActivity.mContext, TourActivity.class));
		        	break;
		        case 9:
		        	AccessTokenController.DeleteUserToken tokenDeletion = new AccessTokenController.DeleteUserToken(); 
		        	tokenDeletion.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        	break;
		        
		        
		        }
		        // The dropdown closes after any row, including rows that open dialogs.
		        dismiss();

		        }

			  });

		}// end of on create

}

	/**
	 * Notification list popup shown from the action bar on tablets
	 */
	public static class NotificationPopUp extends CustomBubblePopupWindow{
		
		PullToRefreshListView notificationLV;
		ListView actualListView;
		private ArrayList<aNotification> notes;
		private RelativeLayout actionView;
		private LinearLayout noNoteView;
		private getNotificationTask getNoteTask;
		private TextView settingsButton;
		private TextView clearNote;
		private NotificationAdapter nAdapter;
		/**
		 * The width is 300 dp converted to pixels. The height is half of
		 * MainActivity.determinedHeight, for example 800 when it is 1600.
		 */
		public NotificationPopUp(View anchor,int notificationFeedHeight) {
			super(anchor, true, HelperFunctions.XdpToPx(BaseActivity.mContext, 300), true , (int) ((MainActivity.determinedHeight*0.5)),false);
		}

		@SuppressLint("InflateParams")
		@Override
		protected void onCreate() {
			LayoutInflater inflater = (LayoutInflater) anchor.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			
			View layout = inflater.inflate(
					R.layout.notifiction_main, null);
			setContentView(layout);
			
			actionView = (RelativeLayout) layout.findViewById(R.id.action);
			noNoteView = (LinearLayout) layout.findViewById(R.id.no_notification_txt);
			settingsButton = (TextView) layout.findViewById(R.id.Notification_Settings);
			clearNote = (TextView) layout.findViewById(R.id.Notification_Clear);
			notificationLV = (PullToRefreshListView) layout.findViewById(R.id.Notification_ListView);
			notes = new ArrayList<aNotification>();
			// Any earlier load is cancelled before a new one starts, so only one task can fill the
			// list.
			if(getNoteTask !=null)
			{
				getNoteTask.cancel(true);
			}
			getNoteTask = new getNotificationTask();
			
			getNoteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        
			// A pull to refresh cancels the running load and starts a new one with plain execute,
			// which is serial, while the first load uses the thread pool.
			notificationLV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			 
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// Do work to refresh the list here.
					
					if(getNoteTask !=null)
					{
						getNoteTask.cancel(true);
					}
					getNoteTask = new getNotificationTask(); 
					getNoteTask.execute();
				}
			});
			
			clearNote.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// Clearing deletes the history table and shows a list holding one null entry,
					// which the adapter receives in place of real rows. The action row is hidden
					// as well.
					notes = new ArrayList<aNotification>();
					notes.add(null);
					dbHelper.deleteHistoryTable(dbHelper.getWritableDatabase());
					nAdapter =new NotificationAdapter(BaseActivity.mContext , notes);
        	 		notificationLV.setAdapter(nAdapter);
        	 		actionView.setVisibility(View.GONE);
		 			actualListView =  notificationLV.getRefreshableView();			 		
			 		BaseActivity.mContext.registerForContextMenu(actualListView);
					
				}
			});
			
			// The popup is dismissed first. The settings screen opens only when a device ID is
			// stored, and an error box appears otherwise.
			settingsButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					
					dismiss();
					String registrationId = DataStore.getUserGCMRegisterationID();
					if(registrationId == null || registrationId.isEmpty()){
						showErrorBox(BaseActivity.mContext, "Missing Device Id");
					}else {
						Intent i = new Intent(BaseActivity.mContext, NotificationSettings.class);
						BaseActivity.mContext.startActivity(i);
					}
				}
			});
		}// end of on create
		    /**
		     * Stops the animation, indicating that the data has been refreshed.
		     */
		    private void finishRefresh() {
		    	notificationLV.onRefreshComplete();
		    }
		    
			/**
			 * Loads the stored notifications from the database off the main thread
			 */
			private class getNotificationTask extends AsyncTask<Void, Void , String> {
				private ArrayList<aNotification> loadedNotes;
				protected void onPreExecute() { 
					super.onPreExecute();
					actionView.setVisibility(View.GONE);
				}
				
				protected String doInBackground( Void...voids ) {
			    	loadedNotes = new ArrayList<aNotification>();
					if(dbHelper != null)
					{
						 Cursor mCursor = dbHelper.getReadableDatabase().rawQuery("SELECT * FROM notification_log "
		            			+"", null); 
						if(mCursor!=null){ try {
	            	
	            	if(mCursor.getCount()>0) {
	            		// Moving before the first row lets the loop visit every row with
	            		// moveToNext.
	            		mCursor.moveToPosition(-1); 
	                 while( mCursor.moveToNext() )
	                 {
	                	 // A cancelled task stops at the next row and returns null, so
	                	 // onPostExecute leaves the list as it was.
	                	 if(isCancelled()){ return null; }
	                	 String message = mCursor.getString(mCursor.getColumnIndex("msg"));
	                	 String timestamp = mCursor.getString(mCursor.getColumnIndex("time"));
	                	 String type = mCursor.getString(mCursor.getColumnIndex("type"));
	                	 String targetImgID = mCursor.getString(mCursor.getColumnIndex("target_img"));
	                	 String targetPage = mCursor.getString(mCursor.getColumnIndex("target_page"));
	                	 String targetMemID = mCursor.getString(mCursor.getColumnIndex("target_memid"));
	                	 String targetMemType = mCursor.getString(mCursor.getColumnIndex("target_memtype"));
	                	 loadedNotes.add(new aNotification(message, timestamp, type, targetPage, targetImgID, targetMemType, targetMemID));
	         			
	                 }
	                 try{
	                	 Collections.reverse(loadedNotes); // newest first
	                 }catch(Exception e){
	                 }
	                 	return "OK";
	            	}else if (mCursor.getCount()==0)
	                {	return "EMPTY";
	                }
	            	} finally { mCursor.close(); }
	            	} 
						
					}
					return null;
				}
				
				/**
				 * The loaded rows are swapped into notes on the UI thread only. OK fills the list
				 * and wires clicks, EMPTY shows the single null row, and null changes nothing
				 * except ending the refresh.
				 */
				protected void onPostExecute( String result ) {
					super.onPostExecute(result);
					
					if(result != null){ 
						notes = loadedNotes;
						if(result.equals("OK")){
						 	noNoteView.setVisibility(View.GONE);
                			actionView.setVisibility(View.VISIBLE);
			 		       	nAdapter =new NotificationAdapter(BaseActivity.mContext , notes);
	        	 			notificationLV.setAdapter(nAdapter);
	        	 			notificationLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	        			        @Override
	        			        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	        				        // the pull to refresh header takes the first position
	        				        position = position - 1;
	        				        // The index must be inside notes and the entry and its type
	        				        // must be non-null. The null row used for an empty list does
	        				        // nothing when tapped.
	        				        if ( notes !=null && notes.size() > position && position != -1 ) 
	        				        {
	        				            final aNotification AN = notes.get(position);
	        				            if(AN != null)
	        				            {
	        				            final String type  =  AN.type;
	        				            final String targetImgID = AN.targetImgID;
	        				            final String targetMemID = AN.targetMemID;
	        				            final String targetMemType = AN.targetMemType;
	        			        
	        				            if (AN.type != null)
	        				            {
	        				            	Log.d("TES",""+position+" "+type);

	        				            	if(type.equals("commented on"))
	        				            	{
	        				            		Bundle bundle= new Bundle();
	        				            		bundle.putBoolean("isActivityDirect", true);
	        				            		bundle.putString("isActivityDirect-TYPE","comment");
	        				            		bundle.putString("memberid", DataStore.getUserMemberId());
		        					        	bundle.putString("membertype", DataStore.getUserMemberType());
	        				            		bundle.putString("isActivityDirect-TargetIMGID",targetImgID);
	        				            		bundle.putString("isActivityDirect-TargetMEMID",targetMemID);
	        				            		bundle.putString("isActivityDirect-TargetMEMTYPE",targetMemType); 
	        				            		Intent gotopage = new Intent( BaseActivity.mContext , ViewProfileActivity.class);
			                     			   gotopage.putExtras(bundle);
	        				            		BaseActivity.mContext.startActivity(gotopage);
	        				    				BaseActivity.mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	        				            	}
	        				            	else if (type.equals("favorited"))
	        				            	{
	        				            		Bundle bundle= new Bundle();
	        				            		bundle.putBoolean("isActivityDirect", true);
	        				            		bundle.putString("isActivityDirect-TYPE","favor");
	        				            		bundle.putString("memberid", DataStore.getUserMemberId());
		        					        	bundle.putString("membertype", DataStore.getUserMemberType());
	        				            		bundle.putString("isActivityDirect-TargetIMGID",targetImgID);
	        				            		bundle.putString("isActivityDirect-TargetMEMID",targetMemID);
	        				            		bundle.putString("isActivityDirect-TargetMEMTYPE",targetMemType); 
	        				            		Intent gotopage = new Intent( BaseActivity.mContext , ViewProfileActivity.class);
			                     			   gotopage.putExtras(bundle);
	        				            		BaseActivity.mContext.startActivity(gotopage);
	        				    				BaseActivity.mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	        				            	
	        				            	
	        				            	}else if (type.equals("newfollower"))
	        				            	{
	        				            		Bundle bundle= new Bundle();
	        				            		bundle.putBoolean("isActivityDirect", true);
	        				            		bundle.putString("isActivityDirect-TYPE","follow");
	        				            		bundle.putString("memberid", DataStore.getUserMemberId());
		        					        	bundle.putString("membertype", DataStore.getUserMemberType());
	        				            		bundle.putString("isActivityDirect-TargetIMGID",targetImgID);
	        				            		bundle.putString("isActivityDirect-TargetMEMID",targetMemID);
	        				            		bundle.putString("isActivityDirect-TargetMEMTYPE",targetMemType); 
	        				            		Intent gotopage = new Intent( BaseActivity.mContext , ViewProfileActivity.class);
			                     			   gotopage.putExtras(bundle);
	        				            		BaseActivity.mContext.startActivity(gotopage);
	        				    				BaseActivity.mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	        				            	
	        				            	
	        				            	}else if (type.equals("liked"))
	        				            	{
	        				            		Bundle bundle= new Bundle();
	        				            		bundle.putBoolean("isActivityDirect", true);
	        				            		bundle.putString("isActivityDirect-TYPE","like");
	        				            		bundle.putString("memberid", DataStore.getUserMemberId());
		        					        	bundle.putString("membertype", DataStore.getUserMemberType());
	        				            		bundle.putString("isActivityDirect-TargetIMGID",targetImgID);
	        				            		bundle.putString("isActivityDirect-TargetMEMID",targetMemID);
	        				            		bundle.putString("isActivityDirect-TargetMEMTYPE",targetMemType); 
	        				            		Intent gotopage = new Intent( BaseActivity.mContext , ViewProfileActivity.class);
			                     			   gotopage.putExtras(bundle);
	        				            		BaseActivity.mContext.startActivity(gotopage);
	        				    				BaseActivity.mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	        				            	}else if (type.equals("uploaded")||type.equals("newupload")||type.equals("new upload"))
	        				            	{
	        				            		Bundle bundle= new Bundle();
	        				            		bundle.putBoolean("isActivityDirect", true);
	        				            		bundle.putString("isActivityDirect-TYPE","upload");
	        				            		bundle.putString("memberid", DataStore.getUserMemberId());
		        					        	bundle.putString("membertype", DataStore.getUserMemberType());
	        				            		bundle.putString("isActivityDirect-TargetIMGID",targetImgID);
	        				            		bundle.putString("isActivityDirect-TargetMEMID",targetMemID);
	        				            		bundle.putString("isActivityDirect-TargetMEMTYPE",targetMemType); 
	        				            		Intent gotopage = new Intent( BaseActivity.mContext , ViewProfileActivity.class);
			                     			   gotopage.putExtras(bundle);
	        				            		BaseActivity.mContext.startActivity(gotopage);
	        				    				BaseActivity.mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	        				            	}else
	        				            	{
	        				            		Bundle bundle= new Bundle();
	        				            		bundle.putBoolean("isActivityDirect", true);
	        				            		bundle.putString("isActivityDirect-TYPE","unspecified");
	        				            		bundle.putString("memberid", DataStore.getUserMemberId());
		        					        	bundle.putString("membertype", DataStore.getUserMemberType());
	        				            		bundle.putString("isActivityDirect-TargetIMGID",targetImgID);
	        				            		bundle.putString("isActivityDirect-TargetMEMID",targetMemID);
	        				            		bundle.putString("isActivityDirect-TargetMEMTYPE",targetMemType); 
	        				            		Intent gotopage = new Intent( BaseActivity.mContext , ViewProfileActivity.class);
			                     			   gotopage.putExtras(bundle);
	        				            		BaseActivity.mContext.startActivity(gotopage);
	        				    				BaseActivity.mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	        				            		
	        				            	}
	        				        
	        				            	
	        				            }
	        				            
	        				        }

	        			        }

	        			        }

	        			    });// End OF ONITEM CLICK
	        	 			// Context menus are registered on the inner list, not on the
	        	 			// pull-to-refresh wrapper.
	        	 			actualListView =  notificationLV.getRefreshableView();			 		
	        		 		BaseActivity.mContext.registerForContextMenu(actualListView);
		 		       
						}else if (result.equals("EMPTY")){
							actionView.setVisibility(View.GONE);
						 	notes.add(null);
						 	nAdapter =new NotificationAdapter(BaseActivity.mContext , notes);
	        	 			notificationLV.setAdapter(nAdapter);
						}
					}  
					
					// Runs for every result, so the refresh animation always stops.
					finishRefresh();
					
				}
				}
	}

	
	/**
	 * Non-modal list popup for advanced search options. Which list it shows depends on
	 * MainActivity.selected when the popup is built.
	 */
	public static class AdvanceSearchPopup extends CustomBubblePopupWindow{
		private int selectionType = 1;
		private ListView currentLV;
		public AdvanceSearchPopup(View anchor) {
			super(anchor, false, 0 , false , 0,false);
		}

		@SuppressLint("InflateParams")
		@Override
		protected void onCreate() {
			LayoutInflater inflater = (LayoutInflater) anchor.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			 
			View layout = inflater.inflate(
					R.layout.size_popdown_layout, null);
			
			setContentView(layout);
			selectionType = MainActivity.selected;
			currentLV = (ListView) layout.findViewById(R.id.size_listview);
       		// Selection 0 shows filters, 1 mediums, 2 sort, 3 collections, 4 artists and 5
       		// currencies. Any other value leaves the list without an adapter.
       		if(selectionType == 0) 
    		{
       			currentLV.setAdapter(MainActivity.filterADP);
    		} else
    		if(selectionType == 1)
    		{
    			currentLV.setAdapter(MainActivity.mediumADP);
    		} else if( selectionType == 2)
    		{	
    			currentLV.setAdapter(MainActivity.sortADP);

    		} else if( selectionType == 3)
    		{	
    			currentLV.setAdapter(MainActivity.collectADP);

    		} else if( selectionType == 4)
    		{	
    			currentLV.setAdapter(MainActivity.artistADP);

    		} else if( selectionType == 5)
    		{	
    			currentLV.setAdapter(MainActivity.currencyADP);

    		}
            
			currentLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
	           @Override
	           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	
	        	   // The option handler in MainActivity receives the tapped position and the
	        	   // current selection type, and the popup then closes.
	        	   MainActivity.handleOptionClick(position,MainActivity.selected);
		           dismiss();
	        }
	
		  });
		}
	}
	
}// end of base activity
