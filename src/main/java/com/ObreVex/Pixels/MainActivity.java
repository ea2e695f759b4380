/*
 * Runs the image-search screen: a grid of search results, five advanced-search option views plus a
 * tag filter, and hand-off of notification launches to a profile screen. A search starts in
 * PreSearchPreperation, whose background task resets the shared search state, rebuilds SearchData
 * from the stored option positions and then asks the search controller for page 1. Replies come
 * back through onDataReceived, which either fills the grid or lists the active filters under "No
 * Matches" so each can be removed. Views, lists and adapters sit in static fields so the static
 * helpers can reach them, and onCreate and onResume reassign mContext and the controller before
 * anything uses them.
 */
package com.ObreVex.Pixels;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.Ixrizo.R;
import com.ObreVex.Pixels.Adapters.ArtistOptionAdapter;
import com.ObreVex.Pixels.Adapters.CollectionOptionAdapter;
import com.ObreVex.Pixels.Adapters.CurrencyOptionAdapter;
import com.ObreVex.Pixels.Adapters.FilterOptionAdapter;
import com.ObreVex.Pixels.Adapters.ImageAdapter;
import com.ObreVex.Pixels.Adapters.MediumOptionAdapter;
import com.ObreVex.Pixels.Adapters.SortOptionAdapter;
import com.ObreVex.Pixels.AsyncTasks.NotificationSettingsTasks;
import com.ObreVex.Pixels.Controller.AccessTokenController;
import com.ObreVex.Pixels.Controller.DataListener;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.Controller.SearchDataController;
import com.ObreVex.Pixels.model.SearchData;
import com.ObreVex.Pixels.model.aCollectionOption;
import com.ObreVex.Pixels.model.aGridImage;
import com.ObreVex.Pixels.model.aMediumOption;
import com.ObreVex.Pixels.model.aTagType;
import com.ObreVex.Pixels.model.aUser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends BaseActivity implements DataListener {
	
	/**
	 * Grid adapter shared by the static helpers. Null means the next onDataReceived builds a fresh
	 * adapter, and resetSearchData sets it to null for every new search. Non-null means later
	 * replies only refresh it.
	 */
	private static ImageAdapter adap;
	private static GridView gridview;
	private Intent gcmIntent;
	private static LinearLayout advance_searchView;

	/**
	 * Shared search controller, fetched again in both onCreate and onResume. Every page request
	 * and reset on this screen goes through it.
	 */
	private static SearchDataController searchdatacontroller_;
	/**
	 * Set to true in onCreate and onResume, and to false in onPause and onDestroy.
	 * LoggedInStatusPageControl does nothing while it is false.
	 */
	private static boolean isMainActivityRunning;
	/**
	 * Set by onNewIntent when a keyword extra arrives, and cleared again on the next onResume.
	 */
	private boolean isRedirected = false;
	private String reDirectedText = "";
	private static TextView exceptionResult;
	private static ListView noMatchTagContent;
	/**
	 * Built only when a search returns no images. Each row holds a "filter" label for display and
	 * a "type" key that the row's click handler uses to pick which option to clear.
	 */
	SimpleAdapter filterAdapter;
	ArrayList<HashMap<String, String>> filterValues;
	
	//Adv Search Controller
	private static TextView adv_search1;
	/**
	 * Views 1 to 5 open the medium, sort, collection, artist and currency popups, matching option
	 * numbers 1 to 5 in handleOptionClick.
	 */
	private static TextView adv_search2;
	private static TextView adv_search3;
	private static TextView adv_search4;
	private static TextView adv_search5;

	/**
	 * Replaced by every onCreate and onResume. The static code uses it for the loading dialog,
	 * adapters, the keyboard service and starting activities.
	 */
	public static Activity mContext;
	/**
	 * Longer side of the display in pixels, set by determinWidthHeight.
	 */
	public static int determinedHeight;    //Grid View Input Size
	public static MediumOptionAdapter mediumADP;
	public static SortOptionAdapter sortADP;
	public static CollectionOptionAdapter collectADP;
	public static ArtistOptionAdapter artistADP;
	public static CurrencyOptionAdapter currencyADP;
	public static FilterOptionAdapter filterADP;
	/**
	 * Last popup opened from option views 1 to 4. onConfigurationChanged dismisses it on rotation.
	 */
	public static AdvanceSearchPopup dw;
	public static ImageLoader il;
	
	public static boolean isADVBarShowing;
	/**
	 * Number (1 to 5) of the advanced-search view tapped most recently, set just before its
	 * adapter and popup are created.
	 */
	public static int selected = 1; 

	//Remote Load Flag
	static boolean isFirstLoad = true;
	
	//Notification Redirect
	public static boolean NotificationRedirect;
	
	/**
	 * No-argument constructor, used when the system creates the activity.
	 */
	public MainActivity() {
	}

	/**
	 * Builds an instance that only carries an intent. onCreate and onResume pass such an instance
	 * to setCurrentCallback, and ProcessFirstLoadRequest reads this gcmIntent when that instance
	 * receives data.
	 */
	public MainActivity(Intent data) {
		gcmIntent = data;
	}

	/**
	 * Handles an intent delivered to a running instance. A "Clicked_Keyword" extra starts a new
	 * search and is stored as the search text. The notification extras are then checked, and a
	 * redirect to the profile screen happens at once instead of waiting for the first data load.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();

		if(bundle != null) {
			String txt = bundle.getString("Clicked_Keyword");
			if (txt != null) {
				PreSearchPreperation(txt);
				isRedirected = true;
				reDirectedText = txt;
				DataStore.setSearch(txt);
			}
		}

		// These are the same five extras that ProcessFirstLoadRequest reads from the launch
		// intent. If the type extra is missing, redirectToActivity sends "unspecified".
		boolean isLaunchFromNotification = intent.getBooleanExtra("IS_OUTSIDE_NOTIFICATION_REDIRECT", false);
		String redirectToWhichActivity = intent.getStringExtra("isActivityDirect-TYPE");
		String targetIMGID = intent.getStringExtra("isActivityDirect-TargetIMGID");
		String targetMEMID = intent.getStringExtra("isActivityDirect-TargetMEMID");
		String targetMEMTYPE = intent.getStringExtra("isActivityDirect-TargetMEMTYPE");

		if(isLaunchFromNotification) {
			redirectToActivity(redirectToWhichActivity, targetIMGID, targetMEMID, targetMEMTYPE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isMainActivityRunning = false;
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		isMainActivityRunning = false;
	}
	
	/**
	 * Makes this screen current again. It re-registers the callback and controller, drops the
	 * "just me" artist filter when no token is stored, restores the currency label, and shows a
	 * pending notification popup. It also installs the grid's touch and click listeners again on
	 * every resume.
	 */
	@Override
	public void onResume(){
		super.onResume();
		isMainActivityRunning = true;
		mContext = this;			//Overwrite Global Context
		// A fresh callback instance is built from gcmIntent on each resume, so data replies reach
		// an object holding the current launch intent.
		this.setCurrentCallback(new MainActivity(gcmIntent));
		
		searchdatacontroller_ = getSearchDataControllerSingleton();

		// With no token stored and the artist label reading "just me" in any case, the label
		// becomes "All Artists". LoggedInStatusPageControl then stores artist position 0 and
		// reruns the search; it runs because isMainActivityRunning was set above.
		if(!DataStore.hasUserToken()){
			if(adv_search4 != null){
				if(adv_search4.getText().toString().equalsIgnoreCase("just me")){
					adv_search4.setText("All Artists");
					LoggedInStatusPageControl();
				}
			}
		}
		
		setupActionBar(0, DataStore.getSearchText());
		
		//If Phone -> Lock Screen to Portrait
		if(!getIsTablet()){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} 
		
		// The currency label is updated only when the stored position is inside the loaded list.
		// For example, a stored position of 2 with 3 currencies shows entry 2.
		if (adv_search5 != null && currencyList != null) {
			if (currencyList.size() > DataStore.getCurrency()) {
				adv_search5.setText(currencyList.get(DataStore.getCurrency()).currencyID);
			}
		}
			
		//Internal Re-direct
		if(isRedirected){
			// onNewIntent sets these two values and each resume clears them.
			isRedirected = false;
			reDirectedText = "";
		}
		
		if(NotificationRedirect){
			// The flag is cleared first so the popup opens once per request. The advanced bar is
			// hidden before the popup is anchored to the action bar's notification view.
			NotificationRedirect = false;
			if(mActionBar != null){
    			toggleAdvSearch(false);		
    			NotificationPopUp dw = new NotificationPopUp(mActionBar.getCustomView().findViewById(R.id.bar_Navigation_notification), 250);
    			dw.showLikePopDownMenuNoOffset(0, 0);
    		}
		}
		
		/** Hide Keyboard when moving the grid view */
		gridview.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A drag on the grid hides the advanced bar and the keyboard and clears the search
				// box focus. Returning false leaves the event unconsumed, so the grid still
				// scrolls.
				if(event.getAction() == MotionEvent.ACTION_MOVE){
					
					toggleAdvSearch(false);
					barSearchEditText.clearFocus();
				}
				return false;
			}
		});
		
		/** On Click, Open the selected Image for a Larger View */
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if(getIsTablet()){
					if(searchdatacontroller_ != null){
						// A tap is ignored when the position is past the end of the downloaded
						// list or falls on a stub entry, so only loaded images open
						// DetailsViewActivity.
						if(searchdatacontroller_.getDownloadedImages().size() > position){
							if(!searchdatacontroller_.getDownloadedImagesAtIndex(position).isStub){
								
								aGridImage data = searchdatacontroller_.getDownloadedImagesAtIndex(position);
								Intent i = new Intent(MainActivity.this, DetailsViewActivity.class);

								// Concatenating with an empty string makes both extras Strings
								// whatever type the fields hold; a null field becomes the text
								// "null".
								String imageFullURL = "" + data.imageURL;
								String imageID = "" + data.imageID;

								i.putExtra("clicked-url", imageFullURL);
								i.putExtra("clicked-id", imageID);
								i.putExtra("clicked-urlSmall", data.imageURLLowRES);
								i.putExtra("clicked-urlLarge", data.imageURLHighRES);

								i.putExtra("downloadedIMG", 0);
								i.putExtra("from", "search");
								startActivity(i);
								mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
						}
					}
				} else{
					if(searchdatacontroller_ != null){
						if(searchdatacontroller_.getDownloadedImages().size() > position){
							if(!searchdatacontroller_.getDownloadedImagesAtIndex(position).isStub){
								
								aGridImage data = searchdatacontroller_.getDownloadedImagesAtIndex(position);
								Intent i = new Intent(MainActivity.this, DetailsViewActivity.class);

								// The phone branch sends the same extras and animation as the
								// tablet branch.
								String imageFullURL = "" + data.imageURL;
								String imageID = "" + data.imageID;

								i.putExtra("clicked-url", imageFullURL);
								i.putExtra("clicked-id", imageID);
								i.putExtra("clicked-urlSmall", data.imageURLLowRES);
								i.putExtra("clicked-urlLarge", data.imageURLHighRES);


								i.putExtra("downloadedIMG", 0);
								i.putExtra("from", "search");
								startActivity(i);
								mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
						}
					}
				}
			}
		});
		
		// The notification settings task is started on every resume, not only the first one.
		NotificationSettingsTasks.startSetNotificationTask();
	}
	
	/**
	 * Sets up the screen in a set order: fullscreen flags and layout, display size, then shared
	 * statics, the user, and the callback built from the launch intent. After that come view
	 * binding, column count, empty option lists, the image loader, the artist list and the token
	 * task. Finally it rebinds the grid after a restore and attaches the scroll and option-click
	 * listeners.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		
		determinWidthHeight();
		isMainActivityRunning = true;
		mContext = this;
		searchdatacontroller_ = getSearchDataControllerSingleton();
		currentUser = new aUser();
		gcmIntent = getIntent();
		// The callback holding the launch intent is registered before AccessTokenController's task
		// is started further down.
		this.setCurrentCallback(new MainActivity(gcmIntent));
		
		processNotificationData();

		gridview = (GridView) findViewById(R.id.gridview);
		advance_searchView = (LinearLayout) findViewById(R.id.adv_serach_view);
		adv_search1 = (TextView) findViewById(R.id.advS_search1);
		adv_search2 = (TextView) findViewById(R.id.advS_search2);
		adv_search3 = (TextView) findViewById(R.id.advS_search3);
		adv_search4 = (TextView) findViewById(R.id.advS_search4);
		adv_search5 = (TextView) findViewById(R.id.advS_search5);
		exceptionResult = (TextView) findViewById(R.id.grid_result);
		// Only the grid starts visible. The "No Matches" text and the filter list stay hidden
		// until onDataReceived finds an empty result.
		exceptionResult.setVisibility(View.GONE);
		noMatchTagContent = (ListView) findViewById(R.id.no_match_tag_content);
		noMatchTagContent.setVisibility(View.GONE);
		gridview.setVisibility(View.VISIBLE);
		
		// Get Orientation Size and set Columns
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
        	// Landscape uses 4 columns and portrait uses 3; onConfigurationChanged uses the same
        	// counts.
        	gridview.setNumColumns(4);
        }else{
        	gridview.setNumColumns(3);
        }
		
		// Each creation replaces the shared option lists with empty ones. While a list is empty,
		// its option view opens no popup and processSearchData keeps that option's default.
		imgALL = new ArrayList<aGridImage>();
		filterList = new ArrayList<aTagType>();
		mediumList = new ArrayList<aMediumOption>();
		sortList = new ArrayList<>();
		collectionList = new ArrayList<aCollectionOption>();
		artistList = new ArrayList<>();
		currencyList = new ArrayList<>();
		imgALL = new ArrayList<aGridImage>();
		
		
		// The inherited imageLoader is reused when set. Otherwise the singleton is fetched and
		// initialized with the default configuration using BaseActivity.mContext.
		il = imageLoader;
		
		if (il == null) {
			il = ImageLoader.getInstance();
			il.init(ImageLoaderConfiguration.createDefault(BaseActivity.mContext));
		}
		setupArtistArrayList(DataStore.hasUserToken());
		
		// Reset on every creation, so the first onDataReceived afterwards runs the notification
		// redirect in ProcessFirstLoadRequest.
		isFirstLoad =true;
		AccessTokenController.startTokenTask();
		
		/** Recover Views when the System Clears the allocated space. */
		if(savedInstanceState != null){
			// After the system restores state, the grid is bound again to the images the
			// controller still holds, without a new request.
			if(searchdatacontroller_!=null){
				adap = new ImageAdapter(this, searchdatacontroller_.getDownloadedImages());
				gridview.setAdapter(adap);	
			}
		}
		
		gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
		     @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
		    	 if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
		    		 // Pages are counted in blocks of 16 items. For example, a first visible
		    		 // position of 35 gives 35/16+1 = page 3, so pages 3, 2 and 4 are requested.
		    		 // Page 1 skips the previous page. Loads run only while imgALL has more
		    		 // entries than the page number.
		    		 int currentPage = (gridview.getFirstVisiblePosition()/16)+1;
		    		 
		    		 if(imgALL != null){
		    			 if(imgALL.size() > currentPage){
		    				 searchdatacontroller_.getTargetPageContent(currentUser.getSearchData(), currentPage, getCurrentCallback(), false);
		    		    	 if(currentPage > 1){
		    		    		 searchdatacontroller_.getTargetPageContent(currentUser.getSearchData(), currentPage-1, getCurrentCallback(), false); 
		    		    	 }
		    		    	 searchdatacontroller_.getTargetPageContent(currentUser.getSearchData(), currentPage+1, getCurrentCallback(), false); 
		    			 }
		    		 }
		    	
		    	 } 
		    	 
		     }

		     @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		     }
		});
		/** OnClick Listeners for the Advance Search Operators Starts */
		adv_search1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mediumList != null && mediumList.size()>0){
					
					// The static selected flag and the medium adapter are assigned before the
					// popup is constructed. Views 2 to 4 follow the same order with their own
					// lists.
					selected = 1;
					mediumADP = new MediumOptionAdapter(mContext, mediumList);
					dw = new AdvanceSearchPopup(v);
					dw.showLikePopDownMenu(0, 0);
				}
			}

		});

		adv_search2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(sortList != null && sortList.size()>0){
					
					selected = 2;
					sortADP = new SortOptionAdapter(mContext, sortList);
					dw = new AdvanceSearchPopup(v);
					dw.showLikePopDownMenu(0, 0);

				}
			}
		});

		adv_search3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(collectionList != null && collectionList.size()>0){
						
					selected = 3;
					collectADP = new CollectionOptionAdapter(mContext, collectionList);
					dw = new AdvanceSearchPopup(v);
					dw.showLikePopDownMenu(0, 0);
					
				}
			}
			
			
		});

		adv_search4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(artistList != null && artistList.size()>0){
					selected = 4;
					artistADP = new ArtistOptionAdapter(mContext, artistList);
					dw = new AdvanceSearchPopup(v);
					dw.showLikePopDownMenu(0, 0);
				}
			}
				
		});

		adv_search5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(currencyList != null && currencyList.size() > 0){
					selected = 5;
					currencyADP = new CurrencyOptionAdapter(mContext, currencyList);
					// This popup is kept in a local variable, so the static dw still refers to the
					// earlier popup, and a rotation does not dismiss this one.
					AdvanceSearchPopup dw = new AdvanceSearchPopup(v);
					dw.showLikePopDownMenu(0, 0);
				}
			}
		});
		/** OnClick Listeners for the Advance Search Operators Ends */
	}
	
	//Handle a notification redirect on the first data load
	public void ProcessFirstLoadRequest(){
		// Runs once per isFirstLoad reset. It hides the advanced bar, then reads the redirect
		// extras from this instance's gcmIntent, which for the callback instance is the intent
		// given to its constructor.
		if(isFirstLoad){
			isFirstLoad = false;
			toggleAdvSearch(false);
			
			if(gcmIntent != null) {
				boolean isLaunchFromNotification = gcmIntent.getBooleanExtra("IS_OUTSIDE_NOTIFICATION_REDIRECT", false);
				String redirectToWhichActivity = gcmIntent.getStringExtra("isActivityDirect-TYPE");
				String targetIMGID = gcmIntent.getStringExtra("isActivityDirect-TargetIMGID");
				String targetMEMID = gcmIntent.getStringExtra("isActivityDirect-TargetMEMID");
				String targetMEMTYPE = gcmIntent.getStringExtra("isActivityDirect-TargetMEMTYPE");

				if(isLaunchFromNotification) {
					redirectToActivity(redirectToWhichActivity, targetIMGID, targetMEMID, targetMEMTYPE);
				}
			}
		}
	}
	
	//Refresh First Time Loaded Data into Grid Activity
	public static void refreshFirstTimeGrid(){		
		// imgALL is pointed at the controller's list, so the scroll listener's size check counts
		// the downloaded items.
		if(searchdatacontroller_ != null){
			imgALL = searchdatacontroller_.getDownloadedImages();
			adap = new ImageAdapter(mContext, searchdatacontroller_.getDownloadedImages());
			gridview.setAdapter(adap);
		}
	}
	
	 /**
     * Handle on changes of device orientation
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    	 // The first visible position is read before the column count changes and restored with
    	 // setSelection, so the same item stays in view. Any open option popup is dismissed.
    	 int position = gridview.getFirstVisiblePosition();
         super.onConfigurationChanged(newConfig);
         if(newConfig.orientation== Configuration.ORIENTATION_LANDSCAPE)
         {
        	 gridview.setNumColumns(4);
        	 gridview.setSelection(position);
        	 if(dw != null){
        		 dw.dismiss();
        	 }
        	
         }
         else if(newConfig.orientation== Configuration.ORIENTATION_PORTRAIT)
         {
        	 gridview.setNumColumns(3);
        	 gridview.setSelection(position);
        	 if(dw != null){
        		 dw.dismiss();
        	 }
         }
    }
    /**
     * Passing true shows the advanced bar; passing false hides it and closes the soft keyboard,
     * which needs mContext set. isADVBarShowing follows the bar's visibility, and nothing happens
     * before the bar view is bound.
     */
    @SuppressWarnings("static-access")
	public static void toggleAdvSearch(boolean action){
    	if(advance_searchView != null){
    		if(action){
    			advance_searchView.setVisibility(View.VISIBLE);
    			isADVBarShowing = true;
    		}else{
    			isADVBarShowing = false;
    			advance_searchView.setVisibility(View.GONE);
    			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    		 	imm.hideSoftInputFromWindow(advance_searchView.getWindowToken(), 0);
    		}
    	}
    }
    
    public static void PreSearchPreperation(String quesries){

		// The thread-pool executor lets this task run alongside other AsyncTasks rather than
		// waiting behind them on the default serial executor.
		new processSearchData(quesries).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
    
    /** Reset all Caches */
    public static void resetSearchData(){
    	
    	// Queued requests and controller results are cleared before adap is set to null, so the
    	// next onDataReceived builds a new adapter. The user's SearchData is then reset to page 1
    	// with sort "featured", every other option "all", and no query or tag type.
    	searchdatacontroller_.clearAllQueuedRequest();
    	searchdatacontroller_.resetSearchData();
    	
    	adap = null;
		imgALL = new ArrayList<aGridImage>();	//New Dataset! Please!
		
    	SearchData search = currentUser.getSearchData();
		search.page = 1;

		search.searchQry = null;
		search.sort = "featured";
		search.medium = "all";
		search.collection = "all";
		search.producttype = "all";
		search.tagtype = null;
		search.tagstr = null;
		search.membertype = "all";
		search.memeberid="all";
		currentUser.setSearchData(search);
    }
    
    /** Show the currency at the given position */
    public static void autoSelectCurrency(int position){
    	 // There is no range check here, so the caller must pass an index inside currencyList.
    	 adv_search5.setText(currencyList.get(position).currencyID);
    }
    
    private static void AdvSearchMediumViewSetter(int selectedPosition){
    	// The label changes only when the position is inside the list, but the position is always
    	// stored. processSearchData later falls back to index 0 through boundCheck if it is out of
    	// range. The sort, collection, currency and filter setters follow the same rule.
    	if(mediumList != null && mediumList.size() > selectedPosition){
			adv_search1.setText(mediumList.get(selectedPosition).mediumName);
		}
		DataStore.setMedium(selectedPosition);
    }
    
    private static void AdvSearchSortViewSetter(int selectedPosition){
    	if(sortList != null && sortList.size() > selectedPosition){
    		adv_search2.setText(sortList.get(selectedPosition).sortName);
		}
    	DataStore.setSort(selectedPosition);
    }
    
    private static void AdvSearchCollectionViewSetter(int selectedPosition){
    	if(collectionList!=null && collectionList.size() > selectedPosition){
    		adv_search3.setText(collectionList.get(selectedPosition).collectionName);
    	}
    	DataStore.setCollection(selectedPosition);
    }
    
    private static void AdvSearchArtistViewSetter(int selectedPosition){
    	// Position 0 writes the fixed text "All Artists" and position 1 uses that entry's
    	// displayText. Any other position leaves the label as it is but is still stored.
    	if(selectedPosition == 0){
    		adv_search4.setText("All Artists");
    	}
    	if(artistList != null && artistList.size() > selectedPosition){
    		if(artistList.get(selectedPosition) != null){
    			if(selectedPosition == 1){
    				adv_search4.setText(artistList.get(selectedPosition).displayText);
    			}
    		}
		}
    	DataStore.setArtist(selectedPosition);
    }

	private static void AdvSearchCurrencyViewSetter(int selectedPosition){
    	if(currencyList != null && currencyList.size() > selectedPosition){
    		adv_search5.setText(currencyList.get(selectedPosition).currencyID);
    	}
		DataStore.setCurrency(selectedPosition);
	    	
    }
    
    private static void AdvSearchTagTypeViewSetter(int selectedPosition){
    	if(filterList != null && filterList.size() > selectedPosition){
    		// The filter label lives in the inherited barSearchFilter, not in the advanced bar.
    		barSearchFilter.setText(filterList.get(selectedPosition).tagName);
    	}
    	
    	DataStore.setFilter(selectedPosition);
    }
    
    /**
     * Option 0 is the tag filter and 1 to 5 match the advanced views. For example,
     * handleOptionClick(2, 2) shows sortList entry 2, stores sort position 2, and reruns the
     * search with the stored text. An unknown option only reruns the search.
     */
    @SuppressWarnings("static-access")
	public static void handleOptionClick(int selectedPosition, int option){
    	if(option == 0){			//Filter
	    	AdvSearchTagTypeViewSetter(selectedPosition);
	    }else if(option == 1){
    		AdvSearchMediumViewSetter(selectedPosition);
    	}else if(option == 2){		//Sort
    		AdvSearchSortViewSetter(selectedPosition);
    	}else if(option == 3){	//Collect Opt
    		AdvSearchCollectionViewSetter(selectedPosition);
    	}else if(option == 4){		//Artist
    		AdvSearchArtistViewSetter(selectedPosition);
    	}else if(option == 5){		//Currency
    		AdvSearchCurrencyViewSetter(selectedPosition);
    	}
    	
    	PreSearchPreperation(DataStore.getSearchText());
    }
    
    /** 
     * Resets the artist option to the first entry while this screen is running
     */
    @SuppressWarnings("static-access")
	public static void LoggedInStatusPageControl(){
    	// While the screen is running, this stores artist position 0, shows "All Artists" and
    	// reruns the search.
    	if(isMainActivityRunning){
    		handleOptionClick(0, 4);
    	}
    }
    
    /**
     * Shows the loading dialog and resets the search state on the UI thread. It then fills the
     * user's SearchData from the stored positions in the background. Afterwards it hides the
     * dialog and requests page 1 through the current callback.
     */
    private static class processSearchData extends AsyncTask<Void, Void, String>{
    	
    	private String searchValue;
		SearchData data;
    	
    	public processSearchData(String value){
    		searchValue = value;
    	}
    	
    	@Override
    	protected void onPreExecute(){
    		super.onPreExecute();
    		ShowLoadingDialog(mContext);
    		// Every search starts from the defaults and then overrides them with the stored
    		// positions, so an option not set here keeps its default. The reset clears the grid's
    		// adapter, list and queues, so it runs here on the UI thread that reads them.
    		resetSearchData();
    	}
    	 
    	@Override
		protected String doInBackground(Void... params) {

                String quesries = searchValue;
                
        		// This is the SearchData that resetSearchData just set to defaults, so only
        		// options whose lists are loaded get overwritten.
        		data = currentUser.getSearchData();
        		data.page = 1;
        		
        		//Assign Quesries
        		if(filterList!=null && filterList.size()>0){
    				// boundCheck turns a stored position past the end of the list into 0. For
    				// example, a stored filter of 7 with 5 entries uses entry 0.
    				data.tagtype = filterList.get(boundCheck(filterList.size(), DataStore.getFilter())).tagType;
    			}
        		

        		if(mediumList != null && mediumList.size()>0){
    				data.medium = mediumList.get(boundCheck(mediumList.size(), DataStore.getMedium())).mediumID;
    			}
    			
    			if(collectionList != null && collectionList.size()>0){
    				data.collection = collectionList.get(boundCheck(collectionList.size(), DataStore.getCollection())).collectionID;
    			}
    			
    			if(sortList != null && sortList.size()>0){
    				data.sort = sortList.get(boundCheck(sortList.size(), DataStore.getSort())).sortID;
    			}
    			
    			if(artistList !=  null && artistList.size()>0){
    	        	//Check for User's Own Images
    	        	if(DataStore.getArtist() == 1 && DataStore.hasUserToken()){
    	        		data.membertype = DataStore.getUserMemberType();
    	        		data.memeberid = DataStore.getUserMemberId();
    	        	}else{

    	        		data.membertype =  "all";
    	        		data.memeberid = "all";
    	        	}
    	        }
    	        
    			//Peform the Search Query
    			
    	        quesries = quesries.replace(" ", "%20");
    	        
    	        // Spaces were replaced with %20 just above, so "blue sky" is stored as
    	        // "blue%20sky". An empty query becomes a null searchQry. The value must not be
    	        // null, because replace is called on it first.
    	        if(quesries == null || quesries.equals("")){
    	        	data.searchQry = null;
    	        } else{
    	        	data.searchQry = quesries;
    	        }

    	        currentUser.setSearchData(data);
    	        
    		return null;
    	}
    	
    	@Override
    	protected void onPostExecute(String result){
    		 super.onPostExecute(result);
    		 HideLoadingDialog();
    		 // Page 1 is requested with the SearchData built in the background step, and the reply
    		 // arrives in onDataReceived on the registered callback.
    		 searchdatacontroller_.getTargetPageContent(data, 1, getCurrentCallback(), true);
    	}
    }
    
    /**
     * Returns requested when it is below range, otherwise 0. For example, range 5 with requested 4
     * gives 4, and requested 5 gives 0.
     */
    private static int boundCheck(int range, int requested){
    	if(range > requested){
    		return requested;
    	}else{
    		return 0;
    	}
    }
    
    //Get the Screen Height and Width of the user's display
	private void determinWidthHeight(){
    	Display display = getWindowManager().getDefaultDisplay();
    	int length = 0;
    	
		Point size = new Point();
        display.getSize(size);
        
        // The longer side wins. For example, a 1080 by 1920 display gives 1920 in either
        // orientation.
        if(size.x >= size.y){
        	length = size.x;
        }else{
        	length = size.y;
        }
    	
        determinedHeight = length;    //Get the largest from Height and Width
    }

    /**
     *
     * @param redirectToWhichActivity - type of notification redirected
     * @param targetIMGID - target Image ID of target activity
     * @param targetMEMID - target Member ID of target activity
     * @param targetMEMTYPE - target Member Type of target activity
     */
    private static void redirectToActivity(String redirectToWhichActivity, String targetIMGID, String targetMEMID, String targetMEMTYPE) {
        // Opens ViewProfileActivity with the stored member id, type and user name plus the
        // redirect details. "commented on", "favorited", "newfollower" and "liked" map to comment,
        // favor, follow and like. Any of the three upload spellings maps to upload, and a null or
        // unknown type gives "unspecified". Target ids are added only when present.
        Bundle profileBundle = new Bundle();
        profileBundle.putBoolean("isActivityDirect", true);
        profileBundle.putString("memberid", DataStore.getUserMemberId());
        profileBundle.putString("membertype", DataStore.getUserMemberType());
        if(barTitle != null) {
            // The current action bar title goes along as preNavText when the title view exists.
            profileBundle.putString("preNavText", barTitle.getText().toString());
        }
        profileBundle.putString("userNameText", DataStore.getUserName());

        if(redirectToWhichActivity != null) {
            if(redirectToWhichActivity.equals("commented on")) {
                profileBundle.putString("isActivityDirect-TYPE", "comment");

            } else if(redirectToWhichActivity.equals("favorited")) {
                profileBundle.putString("isActivityDirect-TYPE", "favor");

            } else if(redirectToWhichActivity.equals("newfollower")) {
                profileBundle.putString("isActivityDirect-TYPE", "follow");

            } else if(redirectToWhichActivity.equals("liked")) {
                profileBundle.putString("isActivityDirect-TYPE", "like");
            } else if(redirectToWhichActivity.equals("uploaded") || redirectToWhichActivity.equals("newupload") || redirectToWhichActivity.equals("new upload")) {
                profileBundle.putString("isActivityDirect-TYPE", "upload");

            } else {
                profileBundle.putString("isActivityDirect-TYPE", "unspecified");
            }
        } else {
            profileBundle.putString("isActivityDirect-TYPE", "unspecified");
        }

        if(targetIMGID != null) {
            profileBundle.putString("isActivityDirect-TargetIMGID", targetIMGID);
        }

        if(targetMEMID != null) {
            profileBundle.putString("isActivityDirect-TargetMEMID", targetMEMID);
        }

        if(targetMEMTYPE != null) {
            profileBundle.putString("isActivityDirect-TargetMEMTYPE", targetMEMTYPE);
        }

        Intent profileIntent = new Intent(mContext, ViewProfileActivity.class);
        profileIntent.putExtras(profileBundle);
        mContext.startActivity(profileIntent);
        mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

	
	/**
	 * Called when search data arrives. It first runs the one-time notification redirect, and may
	 * request page 1 again. With no adapter bound, it builds one from the controller: an empty
	 * result hides the grid and lists the active filters, while a non-empty result shows the grid.
	 * When an adapter is already bound, it is only refreshed.
	 */
	@Override
	public void onDataReceived(boolean requestDataForRefresh) {
		Log.d("Returned Data Success", "MAIN");
		
		ProcessFirstLoadRequest();
		
		if(requestDataForRefresh){
			searchdatacontroller_.getTargetPageContent(currentUser.getSearchData(), 1, getCurrentCallback(), false);
		}
		
		if(searchdatacontroller_ != null){
			if(adap == null){
				adap = new ImageAdapter(mContext, searchdatacontroller_.getDownloadedImages());
				 
				if(adap.getCount() == 0){
					gridview.setVisibility(View.GONE);
					exceptionResult.setText("No Matches");
					exceptionResult.setVisibility(View.VISIBLE);
					
					  filterValues = new ArrayList<HashMap<String, String>>();
					  
					  // A filter row for the keyword is added only for the filter entry whose
					  // tagType matches the current tag type. A keyword longer than 15 characters
					  // is shortened to its first 5 and last 5 characters. For example,
					  // "abcdefghijklmnopqrst" shows as "abcde...pqrst".
					  if(currentUser.getSearchData().searchQry != null && currentUser.getSearchData().searchQry.length() > 0){
						  String keyword = currentUser.getSearchData().searchQry;
						  String tag = currentUser.getSearchData().tagtype;
						  for(int i = 0; i < filterList.size(); i++){
							  if(filterList.get(i).tagType.equals(tag)){
								  HashMap<String,String> temp = new HashMap<String, String>();
								  
								  if(keyword.length() > 15){
									  String newStr = keyword.substring(0,5)+"..."+keyword.substring(keyword.length()-5, keyword.length());
									  temp.put("filter", filterList.get(i).tagName + " : "+newStr);
								  }else{
									  temp.put("filter", filterList.get(i).tagName + " : "+keyword);
								  }
								  temp.put("type", "keywords");
								  filterValues.add(temp);
							  }
						  }
					  }
					  
					  if(!currentUser.getSearchData().medium.equals("all")){
						  for(int i = 0; i < mediumList.size(); i++){
							  if(mediumList.get(i).mediumID.equals(currentUser.getSearchData().medium)){
								  HashMap<String,String> temp = new HashMap<String, String>();
								  temp.put("filter", "Medium: " + mediumList.get(i).mediumName);
								  temp.put("type", "medium");
								  filterValues.add(temp);
							  }
						  }
					  }
					  
					  // Any member id other than "all" is shown as "Artist: Just Me".
					  if(!currentUser.getSearchData().memeberid.equals("all")){

							  HashMap<String,String> temp = new HashMap<String, String>();
							  temp.put("filter", "Artist: " + "Just Me");
							  temp.put("type", "artist");
							  filterValues.add(temp);
					  }
					  
					  if(!currentUser.getSearchData().collection.equals("all")){
						  for(int i = 0; i < collectionList.size(); i++){
							  if(collectionList.get(i).collectionID.equals(currentUser.getSearchData().collection)){
								  HashMap<String,String> temp = new HashMap<String, String>();
								  temp.put("filter", "Collection: " + collectionList.get(i).collectionName);
								  temp.put("type", "collection");
								  filterValues.add(temp);
							  }
						  }
					  }
					  
					  filterAdapter = new SimpleAdapter(mContext,filterValues,
			            		R.layout.nomatch_filter_item,
			                new String[] {"filter"},
			                new int[] {R.id.tag_type});

					    noMatchTagContent.setAdapter(filterAdapter);

					    noMatchTagContent.setOnItemClickListener(new AdapterView.OnItemClickListener(){

							@Override
							public void onItemClick(
									AdapterView<?> parent,
									View view,
									int position,
									long id) {
								// The row's type chooses which option to clear and reset to
								// position 0. A keyword row also empties the search box and sends
								// it a synthetic down/up touch so it takes focus.
								HashMap<String, String> temp = (HashMap<String, String>) noMatchTagContent.getItemAtPosition(position);
								if(temp.get("type").equals("keywords")){
									currentUser.getSearchData().searchQry = "";
									DataStore.setSearch("");
									EditText edit = (EditText) mActionBar.getCustomView().findViewById(R.id.search_task_input);
								 	edit.setText("");
								 	edit.requestFocus();
									edit.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
									edit.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
								}else if(temp.get("type").equals("medium")){
									adv_search1.setText("All");
									currentUser.getSearchData().medium = "all";
									DataStore.setMedium(0);
								}else if(temp.get("type").equals("artist")){
									adv_search4.setText("All Artists");
									currentUser.getSearchData().memeberid = "all";
									DataStore.setArtist(0);
								}else if(temp.get("type").equals("collection")){
									adv_search3.setText("All");
									currentUser.getSearchData().collection = "all";
									DataStore.setCollection(0);
								}
								
								// A null query is replaced by an empty string because the search
								// task calls replace on the value it is given.
								if(currentUser.getSearchData().searchQry == null){
									currentUser.getSearchData().searchQry = "";
								}
								
								// The tapped row is removed at once, and then the search runs
								// again without that filter.
								filterValues.remove(position);
								filterAdapter.notifyDataSetChanged();
								
								PreSearchPreperation(currentUser.getSearchData().searchQry);
							}
					    	
					    });
					    // The filter list is shown only when at least one filter is active;
					    // otherwise only "No Matches" appears.
					    if(!filterValues.isEmpty()){
					    	noMatchTagContent.setVisibility(View.VISIBLE);
					    }
					    
					 
				}else if(gridview != null){
					exceptionResult.setVisibility(View.GONE);
					noMatchTagContent.setVisibility(View.GONE);
					gridview.setVisibility(View.VISIBLE);
					gridview.setAdapter(adap);
				}
			}else{
				// An adapter that is already bound is told its data changed rather than being
				// replaced.
				adap.notifyDataSetChanged();
			}
			
		}
		
	}

	/**
	 * A failed request is only logged; the grid and the loading state stay as they are.
	 */
	@Override
	public void onError(boolean isNewSearch, int pageNumber) {
		Log.d("Returned Data Failed", "MAIN");
	}
}
