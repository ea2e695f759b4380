/*
 * Shows one artwork per page of a swipeable image pager, taken from a shared grid list picked by
 * the intent's "from" extra, with a sliding-up drawer whose second pager holds four tabs: info,
 * comments, favorites and likes. onCreate picks the list and page count, then SetupDetailsView
 * sizes the views, finds the start page from the clicked id and starts the first counter requests.
 * Each page selection refreshes the drawer from counters cached on the aGridImage, asks
 * SearchDataController for stub pages, and after a 500 ms timer rebuilds the tab pager so its
 * tasks reload for the new image. AsyncTasks fetch JSON over HTTPS and write results back into the
 * list and the drawer, and static fields let static helpers reach the live instance.
 */
package com.ObreVex.Pixels;

import Utils.FlowLayout;
import Utils.FontController;
import Utils.HelperFunctions;
import Utils.MyViewPager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Ixrizo.R;
import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.Adapters.CommentsListAdapter;
import com.ObreVex.Pixels.AsyncTasks.AddToFavorites;
import com.ObreVex.Pixels.AsyncTasks.AddToLikes;
import com.ObreVex.Pixels.AsyncTasks.GetFavorites;
import com.ObreVex.Pixels.AsyncTasks.GetLikes;
import com.ObreVex.Pixels.AsyncTasks.LoadViewImages;
import com.ObreVex.Pixels.AsyncTasks.PostCommentToImage;
import com.ObreVex.Pixels.Controller.DataListener;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.Controller.SearchDataController;
import com.ObreVex.Pixels.ViroCore.CustomImageViroCoreActivity;
import com.ObreVex.Pixels.model.aGridImage;
import com.ObreVex.Pixels.model.aRepliedCommentDTO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DetailsViewActivity extends BaseActivity implements DataListener {

	/**
	 * Reports the count field as its page count; onResume and onDataReceived set it on the image
	 * pager again so the pages are rebuilt.
	 */
	private ImagePagerAdapter imagePagerAdapter;
	private ImageInfoPagerAdapter imageInfoPagerAdapter;
	/**
	 * Drawer comment counter; the post button raises it by one before the post is sent and copies
	 * its text into the current list item.
	 */
	public TextView DrawerCommentsCountTextview;
	private TextView DrawerLikesCountTextview, DrawerFavsCountTextview;

	private ImageView DrawerToggleImageView, DrawerHeadshotImageView,
			CommentsImageView, FavoritesImageView, LikesImageView,
			CartImageView, DrawerCameraImageView;

	private LinearLayout DrawerCameraImageViewContainer,
			CommentsLayout, FavoritesLayout, LikesLayout, DrawerBar,
			DrawerBlankSpace, DrawerBlankSpace2, ArtistLayout,
			SlidingPanelLinearLayout;
	private RelativeLayout DrawerBarTblt;
	public LinearLayout LikesLeftWeight, FavsLeftWeight, LikesRightWeight,
			FavsRightWeight;
	View DrawerSeperator;
	public EditText CommentEditText;
	private Button PostCommentbutton;
	public MyViewPager ProductInfoPager;
	private MyViewPager ProductImagePager;

	public TextView DrawerArtNameTextview, DrawerArtistNameTextview;
	private TextView FavoritesButton, LikesButton,
			ImageInfoButton, CommentsButton;
	/**
	 * imageId is the "clicked-id" extra, used once to find the start page; FromActivity is the
	 * "from" extra after "favorite" is mapped to "profile" and is handed to the loading tasks;
	 * accessurl is the image info endpoint shared by GetImageInfo and updateCountersFromAPI.
	 */
	private String imageId, FromActivity, accessurl;
	/**
	 * Last x the tab underline was animated to; 0 means no tab animation has run yet, so the next
	 * animation starts from the underline's own x instead.
	 */
	public float newlocation = 0;

	private JSONArray ColorPalleteJsonArray;
	public GridView FavsGridView, LikesGridView;
	/**
	 * favOff and likeOff are static so SetHeadshotVisiblity can reach them; all five drawables are
	 * set only by setupDrawables, which onCreate runs on tablets, and every use of them sits in a
	 * tablet branch.
	 */
	private Drawable favOn, likeOn;
	private static Drawable favOff, likeOff, commentDrwb;
	private Typeface MuliRegFont, MuliBoldFont;
	/**
	 * Page count reported by ImagePagerAdapter, taken in onCreate from the size of the chosen
	 * list; it stays 0 when no list is found.
	 */
	private int count;
	/**
	 * Index, 0 to 3, of the open drawer tab; the timer rebuild and onConfigurationChanged use it
	 * to return to the same tab.
	 */
	private int currentInfoTabSelected = 0;
	private boolean isDrawerOpen = false;
	private boolean userLiked,loadedFavs,loadedLikes;
	private boolean userFavorited = false;
	/**
	 * The like and favorite state the toggle handlers flip and send; each page selection, and each
	 * counter reply for the current page, reloads them from the list item and copies them into
	 * userLiked and userFavorited.
	 */
	private boolean imagelikestatus, imagefavstatus = false;
	private boolean fromFavorites = false;
	private View SlidingBarView;
	/**
	 * Starts true and is cleared by LoadImageProducts as soon as one product type other than
	 * "greetingcard" is seen; the camera button reads it to decide whether the AR activity is also
	 * started.
	 */
	public boolean hasOnlyGreetingCards = true;
	public boolean isReplying = false;
	/**
	 * keyboardShowing is kept by hand, not read from the keyboard: set by touching the comment box
	 * or opening a reply, cleared by hideKeyboard, and it decides whether back hides the keyboard
	 * or closes the screen. isShowingLoginPrompt stops repeated prompts until onResume resets it.
	 */
	private boolean keyboardShowing = false, isShowingLoginPrompt = false;
	/**
	 * Index of the image on screen: first found from the clicked id, then overwritten on every
	 * page selection.
	 */
	public int startPosition;
	private int firstPosition;
	/**
	 * -1 means no page has been selected yet; after that it holds the page shown before the last
	 * selection, which gives the drag direction.
	 */
	private int lastPosition = -1;
	/**
	 * Title of the last info reply, restored as the screen title in onResume.
	 */
	public String previousTitle = "";
	public String ReplyCommentId;
	private FontController fontcontroller;
	LinearLayout drawerTabber;
	/**
	 * Replaced in onCreate by a shared list (imgALL, profileImgALL or the profile activity list),
	 * so the isLike, isFav and counter values written here land in that shared list too.
	 */
	public ArrayList<aGridImage> AGridItemArray = new ArrayList<aGridImage>();
	private ImageView CommentsHeadshotImageView;
	/**
	 * The live instance, set in onCreate and onResume; static helpers cast it to
	 * DetailsViewActivity, and onDestroy clears it only while it still points to the instance
	 * being destroyed.
	 */
	private static Activity mContext;
	/**
	 * Reply preview inside the comments tab, looked up again each time a reply opens or the back
	 * key is passed on.
	 */
	private static RelativeLayout ReplyLayout;
	private static boolean isLoggedIn;
	private SearchDataController searchDataController;
	/**
	 * Records every position the drag prefetch loop visits, negative ones included.
	 */
	private List<Integer> cachedPositions = new ArrayList<Integer>();

	/**
	 * Set in onCreate from the inherited imageLoader, or from the library's global ImageLoader set
	 * up with default settings when that is null.
	 */
	private static ImageLoader il;
	/**
	 * Empty or failing image URIs show watermark_bg; images are cached in memory and on disk,
	 * honour EXIF orientation, and decode as RGB_565 at two bytes per pixel.
	 */
	private static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.watermark_bg)
			.showImageOnFail(R.drawable.watermark_bg).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	private SlidingUpPanelLayout layout;
	/**
	 * Values parsed from the last info reply by GetImageInfo; HeadshotUrl, Title and Artist also
	 * feed fillInDetail.
	 */
	private String NumLikes, NumFavorites, NumComments, Title, Artist, Medium,
			Description, Keywords, UploadDate, HeadshotUrl;
	/**
	 * Null until an info reply arrives, and the profile links do nothing while it is null.
	 */
	private String MemberId;
	private String MemberType = "";
	private FlowLayout ColorPalleteLinearLayout;
	/**
	 * The running info request, kept so it can be cancelled when the page changes or the info tab
	 * is rebuilt.
	 */
	private GetImageInfo getImageInfo;
	/**
	 * Debounce timer, replaced on every non-stub page selection.
	 */
	MyCountdownTimer cdt;
	/**
	 * Page numbers whose stub request should be skipped; a new set is created in each onCreate,
	 * which resets it for every instance since the field is static.
	 */
	private static HashSet<Integer> detailRequested;

	/**
	 * The no-argument constructor the platform uses to create the activity.
	 */
	public DetailsViewActivity() {
		super();
	}

	/**
	 * Builds a bare, never-shown instance that only holds the pager and adapter, registered
	 * through setCurrentCallback so onDataReceived can refresh that pager.
	 */
	public DetailsViewActivity(MyViewPager productImagePager,
			ImagePagerAdapter pAdapter) {
		super();
		ProductImagePager = productImagePager;
		imagePagerAdapter = pAdapter;
	}

	/**
	 * Opens the artist profile with the member id and type from the info reply and the texts now
	 * in the drawer; nothing happens until MemberId has been filled.
	 */
	private void transferToProfile() {
		if (MemberId != null && MemberType != null && mContext != null) {
			Bundle bundle = new Bundle();
			bundle.putString("memberid", MemberId);
			bundle.putString("membertype", MemberType);
			bundle.putString("preNavText", DrawerArtNameTextview.getText()
					.toString());
			bundle.putString("userNameText", DrawerArtistNameTextview.getText()
					.toString());

			Intent profileIntent = new Intent(mContext,
					ViewProfileActivity.class);
			profileIntent.putExtras(bundle);
			mContext.startActivity(profileIntent);
		}

	}

	/**
	 * Copies the headshot, title and artist from the last info reply into the phone header views
	 * inherited from the base activity; absent views are skipped.
	 */
	private void fillInDetail() {
		if (PageDetails_Pic != null) {
			HelperFunctions.LoadImage(HeadshotUrl, PageDetails_Pic, options);
		}
		if (PageDetails_Title != null) {
			PageDetails_Title.setText(Title);
		}
		if (PageDetails_Artist != null) {
			PageDetails_Artist.setText(Artist);
		}
	}

	/**
	 * Runs after onCreate and on every return, re-pointing mContext at this instance so the static
	 * helpers reach it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		setupActionBar(1, "");
		setTitle(previousTitle);
		this.mContext = this;
		isShowingLoginPrompt = false;
		try {
			// Phones only: refill the header and make both the artist name and picture open the
			// profile.
			if (!getIsTablet()) {
				this.fillInDetail();
				if (PageDetails_Artist != null) {
					PageDetails_Artist
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									transferToProfile();
								}
							});
				}
				if (PageDetails_Pic != null) {
					PageDetails_Pic.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							transferToProfile();
						}
					});
				}
			}
			// Shows the commenter's headshot only when a user token is stored.
			if (DataStore.hasUserToken() == true) {
				isLoggedIn = true;
				if (CommentsHeadshotImageView != null) {
					CommentsHeadshotImageView.setVisibility(View.VISIBLE);
					SetHeadShot();
				}
			} else {
				isLoggedIn = false;
				if (CommentsHeadshotImageView != null) {
					CommentsHeadshotImageView.setVisibility(View.INVISIBLE);
				}
			}
			// Setting the adapter again rebuilds the image pages, then returns to startPosition,
			// the page last selected.
			ProductImagePager.setAdapter(imagePagerAdapter);
			ProductImagePager.setCurrentItem(startPosition);

			if (DataStore.hasUserToken() == true) {
				Log.d("TESTING", "HAS USER TOKEN");
			}
			// Registered again here because at the onCreate call the pager and adapter fields are
			// still null; SetupDetailsView has created them by now.
			setCurrentCallback(new DetailsViewActivity(ProductImagePager,
					imagePagerAdapter));
			searchDataController = getSearchDataControllerSingleton();
		} catch (Exception ex) {

		}

	}

	/**
	 * setCompoundDrawables draws with the bounds set here, so every icon needs them; dpToPx(24) at
	 * density 2.0 gives 48 px.
	 */
	private void setupDrawables() {
		// for comments
		commentDrwb = getResources().getDrawable(R.drawable.comment_icon_off);
		commentDrwb.setBounds(0, 0, dpToPx(24), dpToPx(18));

		// for likes count
		likeOn = getResources().getDrawable(R.drawable.like_icon_on);
		likeOn.setBounds(0, 0, dpToPx(20), dpToPx(20));
		likeOff = getResources().getDrawable(R.drawable.like_icon_off);
		likeOff.setBounds(0, 0, dpToPx(20), dpToPx(20));

		// for fav count
		favOn = getResources().getDrawable(R.drawable.fav_icon_on);
		favOn.setBounds(0, 0, dpToPx(20), dpToPx(18));
		favOff = getResources().getDrawable(R.drawable.fav_icon_off);
		favOff.setBounds(0, 0, dpToPx(20), dpToPx(18));
	}

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		// Runs the screen fullscreen, hiding the status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.details_view_layout);
		// Lifts every StrictMode check on this thread, so disk or network use on the main thread
		// is not reported or stopped by StrictMode.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		isSlidingMenuInitialized = false;
		this.mContext = this;
		// At this point ProductImagePager and imagePagerAdapter are still null; onResume registers
		// a new callback once they exist.
		setCurrentCallback(new DetailsViewActivity(ProductImagePager,
				imagePagerAdapter));
		searchDataController = getSearchDataControllerSingleton();

		detailRequested = new HashSet<Integer>();

		AGridItemArray = new ArrayList<aGridImage>();

		// Icon drawables are only needed by the tablet layout, which shows icons on the counters.
		if (getIsTablet()) {
			setupDrawables();
		}

		FromActivity = getIntent().getExtras().getString("from");
		// "favorite" is handled as "profile" from here on, with fromFavorites keeping the
		// difference.
		if (FromActivity.equals("favorite")) {
			FromActivity = "profile";
			fromFavorites = true;
		}

		// The search list is read without a null check; the profile branch falls back to a count
		// of 0, and an "activity" entry with no list keeps the empty list and count 0.
		if (FromActivity.equalsIgnoreCase("search")) {
			AGridItemArray = imgALL;
			count = imgALL.size();
		} else if (FromActivity.equals("profile")) {
			AGridItemArray = profileImgALL;
			if (profileImgALL != null) {
				count = profileImgALL.size();
			} else {
				count = 0;
			}

		} else if (FromActivity.equals("activity")) {
			if (ViewProfileActivity.currentActivityList != null) {
				AGridItemArray = ViewProfileActivity.currentActivityList;
				count = ViewProfileActivity.currentActivityList.size();
			}

		}

		imageId = getIntent().getExtras().getString("clicked-id");

		DrawerCameraImageView = (ImageView) findViewById(R.id.drawer_camera_imageview);
		DrawerCameraImageViewContainer = (LinearLayout) findViewById(R.id.drawer_camera_imageview_container);
		HelperFunctions.showWallViewIfArSupported(mContext, DrawerCameraImageViewContainer);
		DrawerFavsCountTextview = (TextView) findViewById(R.id.drawer_favorite_count_textview);
		DrawerLikesCountTextview = (TextView) findViewById(R.id.drawer_like_count_textview);
		DrawerCommentsCountTextview = (TextView) findViewById(R.id.drawer_comment_count_textview);

		DrawerHeadshotImageView = (ImageView) findViewById(R.id.drawer_headshot_imageview);
		DrawerArtNameTextview = (TextView) findViewById(R.id.drawer_artname_textview);
		DrawerArtistNameTextview = (TextView) findViewById(R.id.drawer_artistname_textview);
		CartImageView = (ImageView) findViewById(R.id.drawer_cart_imageview);
		DrawerBlankSpace = (LinearLayout) findViewById(R.id.drawer_blankspace);
		DrawerBlankSpace2 = (LinearLayout) findViewById(R.id.drawer_blankspace2);
		DrawerSeperator = findViewById(R.id.drawer_seperator);
		ArtistLayout = (LinearLayout) findViewById(R.id.artist_layout);

		// Phones have separate comment, favorite and like bars; tablets have a single
		// RelativeLayout drawer bar instead.
		if (getIsTablet() == false) {
			
			DrawerBar = (LinearLayout) findViewById(R.id.drawer_bar);
			CommentsLayout = (LinearLayout) findViewById(R.id.comments_layout);
			FavoritesLayout = (LinearLayout) findViewById(R.id.favorites_layout);
			LikesLayout = (LinearLayout) findViewById(R.id.likes_layout);
		}else{
			DrawerBarTblt = (RelativeLayout) findViewById(R.id.drawer_bar);
		}
		

		FavoritesImageView = (ImageView) findViewById(R.id.favorites_imageview);
		LikesImageView = (ImageView) findViewById(R.id.likes_imageview);

		DrawerToggleImageView = (ImageView) findViewById(R.id.drawer_toggle_button);

		accessurl = URLHelper.getPixelsBaseURL() + URLHelper.getPixelsMainImageUrl();
		if (getIsTablet()) {
			DrawerCommentsCountTextview.setCompoundDrawables(commentDrwb, null,
					null, null);
		}
		// il must be set before any page loads images with it.
		il = imageLoader;
		if (il == null) {
			il = ImageLoader.getInstance();
			il.init(ImageLoaderConfiguration.createDefault(BaseActivity.mContext));
		}

		// Needs AGridItemArray and imageId, so it runs last.
		SetupDetailsView();
	}

	/**
	 * Only horizontal travel decides: a release within 5 px of the press counts as a click, so 100
	 * to 104 is a click and 100 to 106 is not; the y values are ignored.
	 */
	private boolean isAClick(float startX, float endX, float startY, float endY) {
		float differenceX = Math.abs(startX - endX);
		if (differenceX > 5) {
			return false;
		}
		return true;
	}

	/**
	 * Starts the product and comment requests for the current page and returns false at once; the
	 * real answer arrives later in hasOnlyGreetingCards.
	 */
	private boolean onlyHasGreetingCard() {
		new LoadImageProducts(ProductImagePager.getCurrentItem())
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		new LoadNumComments(ProductImagePager.getCurrentItem())
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return false;
	}

	/**
	 * Sizes the drawer for the screen and orientation, wires the listeners, creates both pagers
	 * and finds the start page.
	 */
	private void SetupDetailsView() {

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Drawer bar width for phones in landscape: 70 % of the screen width, so 1920 px gives
		// 1344 px.
		int barWidth = (int) (size.x * 0.7);

		drawerTabber = (LinearLayout) findViewById(R.id.drawer_tabber);
		ImageInfoButton = (TextView) findViewById(R.id.drawer_info_tab);
		CommentsButton = (TextView) findViewById(R.id.drawer_comments_tab);
		FavoritesButton = (TextView) findViewById(R.id.drawer_favorites_tab);
		LikesButton = (TextView) findViewById(R.id.drawer_likes_tab);
		ProductInfoPager = (MyViewPager) findViewById(R.id.product_info_viewpager);
		ProductInfoPager.setPagingEnabled(false);

		layout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

		// The panel can rest at 80 % of its slide range; the fade over the covered content uses
		// alpha 00, so it stays fully transparent.
		layout.setAnchorPoint(0.8f);
		layout.setCoveredFadeColor(Color.parseColor("#00ffffff"));

		// Takes every touch on the tab strip and turns a short tap into a click on the tab whose
		// left and right edges hold the release x; a slide is consumed without any click.
		drawerTabber.setOnTouchListener(new View.OnTouchListener() {
			private float startX, startY;

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					startX = event.getX();
					startY = event.getY();
					break;
				}
				case MotionEvent.ACTION_UP: {
					float endX = event.getX();
					float endY = event.getY();
					if (isAClick(startX, endX, startY, endY)) {
						Log.d("testing", "it was a click");
						if (endX >= ImageInfoButton.getLeft()
								&& endX <= ImageInfoButton.getRight()) {
							ImageInfoButton.performClick();
						} else if (endX >= CommentsButton.getLeft()
								&& endX <= CommentsButton.getRight()) {
							CommentsButton.performClick();
						} else if (endX >= FavoritesButton.getLeft()
								&& endX <= FavoritesButton.getRight()) {
							FavoritesButton.performClick();
						} else if (endX >= LikesButton.getLeft()
								&& endX <= LikesButton.getRight()) {
							LikesButton.performClick();
						}
					}
					break;
				}
				}
				return true;
			}
		});

		// Tab row width follows the short side in landscape and the width in portrait, 90 % on
		// phones and 70 % on tablets, so a 1080 px landscape height gives 972 px on a phone; the
		// strip height is a raw 30 px.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (getIsTablet() == false) {
				DrawerBar.setLayoutParams(new FrameLayout.LayoutParams(barWidth,
						FrameLayout.LayoutParams.MATCH_PARENT,
						Gravity.CENTER));

				LinearLayout tabParentLayout = (LinearLayout) findViewById(R.id.tab_layout);
				tabParentLayout.setOnClickListener(new MyOnClickListener());
				LinearLayout tabLayout = (LinearLayout) findViewById(R.id.drawer_tab_layout);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						(int) (size.y * .9),
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				tabLayout.setLayoutParams(params);

				LinearLayout.LayoutParams tabberParams = new LinearLayout.LayoutParams(
						(int) (size.y * .9), 30);
				tabberParams.gravity = Gravity.CENTER;
				drawerTabber.setLayoutParams(tabberParams);
			} else {
				LinearLayout tabLayout = (LinearLayout) findViewById(R.id.drawer_tab_layout);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						(int) (size.y * .7),
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				tabLayout.setLayoutParams(params);

				LinearLayout.LayoutParams tabberParams = new LinearLayout.LayoutParams(
						(int) (size.y * .7), 30);
				tabberParams.gravity = Gravity.CENTER;
				drawerTabber.setLayoutParams(tabberParams);
			}

		} else {
			if (getIsTablet() == false) {

				DrawerBar.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT,
						Gravity.CENTER));
				LinearLayout tabParentLayout = (LinearLayout) findViewById(R.id.tab_layout);
				tabParentLayout.setOnClickListener(new MyOnClickListener());
				LinearLayout tabLayout = (LinearLayout) findViewById(R.id.drawer_tab_layout);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						(int) (size.x * .9),
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				tabLayout.setLayoutParams(params);

				LinearLayout.LayoutParams tabberParams = new LinearLayout.LayoutParams(
						(int) (size.x * .9), 30);
				tabberParams.gravity = Gravity.CENTER;
				drawerTabber.setLayoutParams(tabberParams);
			} else {
				LinearLayout tabLayout = (LinearLayout) findViewById(R.id.drawer_tab_layout);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						(int) (size.x * .7),
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				tabLayout.setLayoutParams(params);

				LinearLayout.LayoutParams tabberParams = new LinearLayout.LayoutParams(
						(int) (size.x * .7), 30);
				tabberParams.gravity = Gravity.CENTER;
				drawerTabber.setLayoutParams(tabberParams);
			}

		}
		// Get Fonts
		fontcontroller = new FontController(mContext.getApplicationContext());
		MuliRegFont = fontcontroller.getMuliRegFont();
		MuliBoldFont = fontcontroller.getMuliBoldFont();
		// Get Headshot Image
		if (DataStore.hasUserToken() == true) {
			isLoggedIn = true;
			if (CommentsHeadshotImageView != null) {
				CommentsHeadshotImageView.setVisibility(View.VISIBLE);
				SetHeadShot();
			}
		} else {
			isLoggedIn = false;
			if (CommentsHeadshotImageView != null) {
				CommentsHeadshotImageView.setVisibility(View.INVISIBLE);
			}
		}

		SlidingPanelLinearLayout = (LinearLayout) findViewById(R.id.slidingpanel_linearlayout);
		SlidingUpPanelLayout.LayoutParams params = (SlidingUpPanelLayout.LayoutParams) SlidingPanelLinearLayout
				.getLayoutParams();
		// Panel height: three quarters of the screen height on tablets, so 1920 gives 1440; on
		// phones the full height less 40 dp.
		if (getIsTablet()) {
			params.height = (3 * size.y) / 4;
		} else {
			params.height = (size.y - HelperFunctions.XdpToPx(mContext, 40));
		}

		// Each of the four tabs gets a quarter of the screen width, 270 px on a 1080 px screen.
		int tabWidth = (size.x / 4);
		ImageInfoButton.setWidth(tabWidth);
		CommentsButton.setWidth(tabWidth);
		FavoritesButton.setWidth(tabWidth);
		LikesButton.setWidth(tabWidth);

		// find the starting position of our list...
		if (AGridItemArray != null) {
			// Stub entries hold no image id and are skipped; with no match startPosition keeps its
			// earlier value.
			for (int i = 0; i < AGridItemArray.size(); i++) {
				aGridImage mItem = AGridItemArray.get(i);
				if (!mItem.isStub) {
					String mid = mItem.imageID;
					if (mid.equals(String.valueOf(imageId))) {
						startPosition = i;
						break;
					}
				}
			}
		}

		// The start page is fetched with firstLoad 1 so its reply updates the drawer. The next
		// page is fetched with 0 and only fills the list. The previous page is fetched only when
		// its index is 0 or above.
		new updateCountersFromAPI().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, startPosition, 1);
		new updateCountersFromAPI().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, startPosition + 1, 0);
		if (startPosition - 1 >= 0) {
			new updateCountersFromAPI().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, startPosition - 1, 0);
		}

		// Runs after the first layout, when the info tab has a real width, and removes itself so
		// it runs once; the underline starts 15 px in and is 30 px shorter than the tab, so a 270
		// px tab gives 240 px.
		ImageInfoButton.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {
						SlidingBarView = findViewById(R.id.sliding_bar_view);
						SlidingBarView.setX(15);
						SlidingBarView
								.setLayoutParams(new LinearLayout.LayoutParams(
										ImageInfoButton.getWidth() - 30, 2));
						// The listener removal method was renamed in API 16, so the older call
						// covers earlier devices.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							ImageInfoButton.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						} else {
							ImageInfoButton.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						}

					}
				});

		// Only expand and collapse matter here: they swap the toggle arrow between close and open.
		layout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

			@Override
			public void onPanelSlide(View panel, float slideOffset) {

			}

			@Override
			public void onPanelExpanded(View panel) {

				DrawerToggleImageView
						.setImageResource(R.drawable.drawer_arrow_close);
			}

			@Override
			public void onPanelCollapsed(View panel) {
			
				DrawerToggleImageView
						.setImageResource(R.drawable.drawer_arrow_open);
			}

			@Override
			public void onPanelAnchored(View panel) {
			}

			@Override
			public void onPanelHidden(View panel) {
			}

		});

		// One listener class serves every control and dispatches on the view id.
		CartImageView.setOnClickListener(new MyOnClickListener());
		DrawerCommentsCountTextview.setOnClickListener(new MyOnClickListener());
		DrawerFavsCountTextview.setOnClickListener(new MyOnClickListener());
		DrawerLikesCountTextview.setOnClickListener(new MyOnClickListener());

		ImageInfoButton.setOnClickListener(new MyOnClickListener());
		CommentsButton.setOnClickListener(new MyOnClickListener());
		FavoritesButton.setOnClickListener(new MyOnClickListener());
		LikesButton.setOnClickListener(new MyOnClickListener());
		DrawerHeadshotImageView.setOnClickListener(new MyOnClickListener());
		DrawerArtistNameTextview.setOnClickListener(new MyOnClickListener());
		DrawerArtNameTextview.setOnClickListener(new MyOnClickListener());
		DrawerBlankSpace.setOnClickListener(new MyOnClickListener());
		DrawerBlankSpace2.setOnClickListener(new MyOnClickListener());
		DrawerSeperator.setOnClickListener(new MyOnClickListener());
		ArtistLayout.setOnClickListener(new MyOnClickListener());

		DrawerToggleImageView.setOnClickListener(new MyOnClickListener());
		
		if (getIsTablet() == false) {
			DrawerBar.setOnClickListener(new MyOnClickListener());
			CommentsLayout.setOnClickListener(new MyOnClickListener());
			FavoritesLayout.setOnClickListener(new MyOnClickListener());
			LikesLayout.setOnClickListener(new MyOnClickListener());
		}else{
			DrawerBarTblt.setOnClickListener(new MyOnClickListener());
		}

		imageInfoPagerAdapter = new ImageInfoPagerAdapter();

		ProductImagePager = (MyViewPager) findViewById(R.id.product_image_viewpager);
		// Keeps up to five pages on each side alive, and each newly built page starts its own
		// image load.
		ProductImagePager.setOffscreenPageLimit(5);
		imagePagerAdapter = new ImagePagerAdapter(this);
		ProductImagePager.setAdapter(imagePagerAdapter);

		// The tab pager cannot be swiped, so tabs change only through the tab buttons and drawer
		// controls.
		ProductInfoPager.setAdapter(imageInfoPagerAdapter);
		ProductInfoPager.setCurrentItem(currentInfoTabSelected);
		ProductInfoPager.setOffscreenPageLimit(4);

		ProductImagePager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					public void onPageSelected(int position) {
						// lastPosition takes the previous startPosition before startPosition is
						// overwritten: going from page 4 to 5 leaves lastPosition 4 and
						// startPosition 5.
						if (lastPosition == -1) {
							firstPosition = position;
							lastPosition = firstPosition;
						} else {
							lastPosition = startPosition;
						}

						if (getImageInfo != null) {
							getImageInfo.cancel(true);
						}

						startPosition = position;

						// The index comes from the pager, so count must not exceed the list size.
						final aGridImage gridItem = AGridItemArray
								.get(position);

						// ----------------------------------------------------------
						if (getIsTablet()) {
							DrawerArtNameTextview.setText(gridItem.artworkName);
							DrawerArtistNameTextview
									.setText(gridItem.artistName);
							if (gridItem.headshotURL != null
									&& gridItem.headshotURL.length() > 0) {
								HelperFunctions.LoadImage(gridItem.headshotURL,
										DrawerHeadshotImageView, options);
							}
						} else {
							if (PageDetails_Pic != null && gridItem.headshotURL != null
									&& gridItem.headshotURL.length() > 0) {
								HelperFunctions.LoadImage(gridItem.headshotURL, PageDetails_Pic,
										options);
							}

							if (PageDetails_Title != null) {
								PageDetails_Title.setText(gridItem.artworkName);
							}
							if (PageDetails_Artist != null) {
								PageDetails_Artist.setText(gridItem.artistName);
							}
						}
						// Counters come from what updateCountersFromAPI cached on the item; a page
						// not fetched yet keeps the previous page's numbers.
						if (gridItem.numComments != null) {
							DrawerCommentsCountTextview
									.setText(gridItem.numComments);
						}
						if (gridItem.numLikes != null) {
							DrawerLikesCountTextview.setText(gridItem.numLikes);
						}
						if (gridItem.numFavorites != null) {
							DrawerFavsCountTextview
									.setText(gridItem.numFavorites);
						}

						if (gridItem.isStub == true) {
							Log.d("TESTING", "ITS A STUB!");
							// Asks for the stub's page and its neighbours: page 3 requests pages
							// 2, 3 and 4, while page 1 requests only 1 and 2 since the page before
							// must be above 0; the loading dialog stays until onDataReceived or
							// onError.
							if (!detailRequested
									.contains(AGridItemArray.get(position).pageNumber)) {
								Log.d("TESTING",
										"I GOT INSIDE THE IF STATEMENT");
								ShowLoadingDialog(mContext);
								if (currentUser != null) {
									// request page content.
									if((AGridItemArray.get(position).pageNumber-1)>0){
										searchDataController
											.getTargetPageContent(currentUser
													.getSearchData(),
													AGridItemArray.get(position).pageNumber-1,
													getCurrentCallback(), false);
									}
									searchDataController
											.getTargetPageContent(
													currentUser.getSearchData(),
													AGridItemArray
															.get(position).pageNumber,
													getCurrentCallback(), false);
									searchDataController
											.getTargetPageContent(currentUser
													.getSearchData(),
													AGridItemArray.get(position).pageNumber+1,
													getCurrentCallback(), false);
								}
							}
						} else {
							// Disabled until an info or counter reply for a page re-enables it.
							DrawerHeadshotImageView.setEnabled(false);
							setTitle(AGridItemArray.get(position).artworkName);

							if (cdt != null) {
								cdt.cancel();
							}

							// Rapid swipes keep cancelling the timer, so only a page that stays
							// selected for 500 ms rebuilds the tab pager.
							cdt = new MyCountdownTimer(500, 500, position);
							cdt.start();

						}
						
						loadedLikes = false;
						loadedFavs = false;

						// Like and favorite icons follow the cached item state; phones swap the
						// image views, tablets the counter drawables.
						userFavorited = imagefavstatus = gridItem.isFav;
						userLiked = imagelikestatus = gridItem.isLike;
						if (!getIsTablet()) {
							if (userLiked) {
								LikesImageView
										.setImageResource(R.drawable.like_icon_on);
							} else {
								LikesImageView
										.setImageResource(R.drawable.like_icon_off);
							}
							if (userFavorited) {
								FavoritesImageView
										.setImageResource(R.drawable.fav_icon_on);
							} else {
								FavoritesImageView
										.setImageResource(R.drawable.fav_icon_off);
							}
						} else {
							if (userFavorited) {
								DrawerFavsCountTextview
										.setCompoundDrawables(favOn, null,
												null, null);
							} else {
								DrawerFavsCountTextview
										.setCompoundDrawables(favOff, null,
												null, null);
							}
							if (userLiked) {
								DrawerLikesCountTextview
										.setCompoundDrawables(likeOn, null,
												null, null);
							} else {
								DrawerLikesCountTextview
										.setCompoundDrawables(likeOff, null,
												null, null);
							}
						}
					}

					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					public void onPageScrollStateChanged(int arg0) {

						// when a drag starts, prefetch counters for the next
						// few positions in the drag direction
						if (arg0 == ViewPager.SCROLL_STATE_DRAGGING) {

							// -1 when moving back through the list, 1 otherwise.
							int multiplier = (lastPosition > startPosition) ? -1
									: 1;

							Log.e("JUMP", Integer.toString(multiplier));

							// Prefetch runs only when the current index is a multiple of 3 or on
							// the first selection, and covers the four positions ahead, excluding
							// the current one: at 6 going forward it asks for 10, 9, 8 and 7; at 6
							// going back, 2, 3, 4 and 5.
							if (startPosition % 3 == 0
									|| lastPosition == startPosition) {
								Log.e("GOING FOR THE LOOP", "YEAH!");
								for (int i = startPosition + (multiplier * 4); startPosition != i; i -= (multiplier * 1)) {
									cachedPositions.add(i);
									// Negative positions are recorded but not requested; positions
									// past the end are dropped by the task's size check.
									if (i > -1) {
										new updateCountersFromAPI()
												.executeOnExecutor(
														AsyncTask.THREAD_POOL_EXECUTOR,
														i, 0);
									}
									Log.e("CACHE", Integer.toString(i));

								}
							}
						}

					}
				});

		// Set after the listener is attached, so a selection event from this call reaches it.
		ProductImagePager.setCurrentItem(startPosition);

		// ----------------------------------------------------------

		ProductInfoPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {

						// Remembered so a rebuild of the tab pager reopens the same tab.
						currentInfoTabSelected = position;
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

				});
		Log.d("TESTING", "PAGE WAS SELECTED AFTER ON RESUME");
		if (DataStore.hasUserToken() == true) {
			Log.d("TESTING", "HAS USER TOKEN");
		}
		Log.d("TESTING", "DOESNT HAVE USER TOKEN");

		// check if it has only greeting cards
		onlyHasGreetingCard();
	}

	/**
	 * Static entry for code outside this activity after a login change; it updates the commenter
	 * headshot and, when logged out, turns both like and favorite icons off. A null mContext
	 * throws inside the try and the call ends quietly.
	 */
	public static void SetHeadshotVisiblity() {

		try {
			if (DataStore.hasUserToken() == true) {
				isLoggedIn = true;
				if (((DetailsViewActivity) mContext).CommentsHeadshotImageView != null) {
					((DetailsViewActivity) mContext).CommentsHeadshotImageView
							.setVisibility(View.VISIBLE);
					SetHeadShot();
				}
			} else {
				isLoggedIn = false;
				if (((DetailsViewActivity) mContext).CommentsHeadshotImageView != null) {
					((DetailsViewActivity) mContext).CommentsHeadshotImageView
							.setVisibility(View.INVISIBLE);
				}
				if (!getIsTablet()) {
					if (((DetailsViewActivity) mContext).FavoritesImageView != null
							&& ((DetailsViewActivity) mContext).LikesImageView != null) {
						((DetailsViewActivity) mContext).FavoritesImageView
								.setImageResource(R.drawable.fav_icon_off);
						((DetailsViewActivity) mContext).LikesImageView
								.setImageResource(R.drawable.like_icon_off);
					}
				} else {
					if (((DetailsViewActivity) mContext).DrawerFavsCountTextview != null
							&& ((DetailsViewActivity) mContext).DrawerLikesCountTextview != null) {
						((DetailsViewActivity) mContext).DrawerFavsCountTextview
								.setCompoundDrawables(favOff, null, null, null);
						((DetailsViewActivity) mContext).DrawerLikesCountTextview
								.setCompoundDrawables(likeOff, null, null, null);
					}
				}

			}
		} catch (Exception ex) {

		}

	}

	/**
	 * Re-applies the sizes, grid column counts and underline position for the new orientation.
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		ProductImagePager.setLayoutParams(new SlidingUpPanelLayout.LayoutParams(
				SlidingUpPanelLayout.LayoutParams.MATCH_PARENT,
				SlidingUpPanelLayout.LayoutParams.MATCH_PARENT));

		SlidingUpPanelLayout.LayoutParams params = (SlidingUpPanelLayout.LayoutParams) SlidingPanelLinearLayout
				.getLayoutParams();
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Same panel height rule as SetupDetailsView, now for the new screen size.
		if (getIsTablet()) {
			params.height = (3 * size.y) / 4;
		} else {
			params.height = (size.y - HelperFunctions.XdpToPx(mContext, 40));
		}

		int barWidth = (int) (size.x * 0.7);

		// Favorite and like grids use 6 columns in landscape, 3 in portrait on phones and 4 in
		// portrait on tablets.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (getIsTablet() == false) {
				DrawerBar.setLayoutParams(new FrameLayout.LayoutParams(
						barWidth, FrameLayout.LayoutParams.MATCH_PARENT,
						Gravity.CENTER));
				if (FavsGridView != null) {
					FavsGridView.setNumColumns(6);
				}
				if (LikesGridView != null) {
					LikesGridView.setNumColumns(6);
				}

				// barUser and barNavigationView are inherited views; a failure here only skips
				// their weights.
				try {
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.MATCH_PARENT);
					params2.weight = (float) 0.10;
					barUser.setLayoutParams(params2);
					LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.MATCH_PARENT);
					params3.weight = (float) 0.10;
					barNavigationView.setLayoutParams(params3);
				} catch (Exception e) {

				}
			} else {

				if (FavsGridView != null) {
					FavsGridView.setNumColumns(6);
				}
				if (LikesGridView != null) {
					LikesGridView.setNumColumns(6);
				}
			}

		} else {
			if (getIsTablet() == false) {
				DrawerBar.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT,
						Gravity.CENTER));
				if (FavsGridView != null) {
					FavsGridView.setNumColumns(3);
				}
				if (LikesGridView != null) {
					LikesGridView.setNumColumns(3);
				}

				try {
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.MATCH_PARENT);
					params2.weight = (float) 0.15;
					barUser.setLayoutParams(params2);

					LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.MATCH_PARENT);
					params3.weight = (float) 0.20;
					barNavigationView.setLayoutParams(params3);
				} catch (Exception e) {

				}
			} else {
				if (FavsGridView != null) {
					FavsGridView.setNumColumns(4);
				}
				if (LikesGridView != null) {
					LikesGridView.setNumColumns(4);
				}

			}

		}
		try {
			if (ProductInfoPager != null) {
				if (FavsGridView != null) {
					HelperFunctions.CenterGridView(FavsGridView, ProductInfoPager, "fav",
							mContext, newConfig.orientation);
				}
				if (LikesGridView != null) {
					HelperFunctions.CenterGridView(LikesGridView, ProductInfoPager, "likes",
							mContext, newConfig.orientation);
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The underline is resized to the new tab width and slid to the open tab at index times
		// tab width, so tab 2 at 270 px goes to 540.
		SlidingBarView.setLayoutParams(new LinearLayout.LayoutParams(
				ImageInfoButton.getWidth() - 30, 2));

		TranslateAnimation animation;
		if (newlocation != 0) {
			animation = new TranslateAnimation(newlocation,
					currentInfoTabSelected * ImageInfoButton.getWidth(),
					SlidingBarView.getY(), SlidingBarView.getY());
		} else {
			animation = new TranslateAnimation(
					SlidingBarView.getX(),
					currentInfoTabSelected * ImageInfoButton.getWidth(),
					SlidingBarView.getY(), SlidingBarView.getY());
		}
		animation.setDuration(500);
		animation.setFillAfter(true);

		SlidingBarView.startAnimation(animation);

		newlocation = currentInfoTabSelected * ImageInfoButton.getWidth();
	}

	/**
	 * Loads the signed-in user's picture into the comment box headshot; needs mContext to be this
	 * activity and its headshot view found.
	 */
	private static void SetHeadShot() {
		HelperFunctions.LoadImage(DataStore.getUserPIC(),
				((DetailsViewActivity) mContext).CommentsHeadshotImageView,
				options);
	}

	/**
	 * Opens reply mode only for a signed-in user with the comment box bound: it stores the target
	 * comment id, forces the keyboard up and fills the reply preview.
	 */
	public void triggerReplyToComment(aRepliedCommentDTO comment) {
		if (DataStore.hasUserToken() == true) {
			if (CommentEditText != null) {
				isReplying = true;
				keyboardShowing = true;
				ReplyCommentId = comment.TargetCommentID;
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInputFromWindow(
						CommentEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);

				// The comments page is found by the "comments" tag, so it must have been built by
				// ImageInfoPagerAdapter.
				View view = ProductInfoPager.findViewWithTag("comments");
				ReplyLayout = (RelativeLayout) view
						.findViewById(R.id.reply_layout);
				ReplyLayout.setVisibility(View.VISIBLE);
				ImageView ReplyHeadshotImageView = (ImageView) view
						.findViewById(R.id.reply_headshot);
				TextView ReplyMemberName = (TextView) view
						.findViewById(R.id.reply_membername);
				TextView ReplyCommentText = (TextView) view
						.findViewById(R.id.reply_comment);

				// Populate Data...
				HelperFunctions.LoadImage(comment.TargetUserImage, ReplyHeadshotImageView,
						options);
				ReplyMemberName.setText(comment.TargetUserName);
				ReplyCommentText.setText(comment.TargetUserComment);

			}

		}
	}

	/**
	 * Same reply mode as triggerReplyToComment but with only the comment id and no preview.
	 */
	public void ShowKeyboard(String commentId) {
		if (CommentEditText != null) {
			isReplying = true;
			keyboardShowing = true;
			ReplyCommentId = commentId;
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInputFromWindow(
					CommentEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);

		}
	}

	/**
	 * Static so other classes can close the keyboard; it also clears the keyboardShowing flag.
	 */
	public static void hideKeyboard() {
		if (((DetailsViewActivity) mContext).CommentEditText != null) {
			((DetailsViewActivity) mContext).keyboardShowing = false;
			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					((DetailsViewActivity) mContext).CommentEditText
							.getWindowToken(), 0);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Log.d("TESTING", "I GOT CALLED");
	}

	/**
	 * Handles the back key from the comment box: hides the reply preview and drops focus, then
	 * hides the keyboard if the flag says it is up, otherwise closes the screen.
	 */
	public static void PassOnEditTextBackKeyPress() {

		View view = ((DetailsViewActivity) mContext).ProductInfoPager
				.findViewWithTag("comments");
		ReplyLayout = (RelativeLayout) view.findViewById(R.id.reply_layout);
		ReplyLayout.setVisibility(View.GONE);
		((DetailsViewActivity) mContext).CommentEditText.clearFocus();

		// hide the keyboard, or leave if it is already hidden

		if (((DetailsViewActivity) mContext).keyboardShowing == true) {
			hideKeyboard();
		} else {
			mContext.finish();
		}
	}

	/**
	 * Closes the keyboard whenever the screen leaves the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		hideKeyboard();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer instance may already own the statics, so they are cleared only when they still
		// point to this one.
		if (mContext == this) {
			mContext = null;
			ReplyLayout = null;
		}
	}

	/**
	 * Fetches the comments JSON for one position with the client token; the reply is only printed.
	 */
	private class LoadNumComments extends AsyncTask<Void, Void, String> {
		int position = 0;

		public LoadNumComments(int position) {
			this.position = position;
		}

		protected String doInBackground(Void... args) {
			String url = URLHelper.getPixelsBaseURL() + URLHelper.getPixelsCommentsUrl();
			// Stubs and positions outside the list make no request and give null.
			if (AGridItemArray != null
					&& AGridItemArray.size() > position
					&& AGridItemArray.get(position) != null
					&& AGridItemArray.get(position).isStub == false) {
				HttpsURLConnection commentsconnection = null;
				BufferedReader in = null;
				try {

					String completeurl = url + "?imageid="
							+ AGridItemArray.get(position).imageID;
					Log.d("testing", "the url is: " + completeurl);
					URL CommentsUrl = new URL(completeurl);
					commentsconnection = (HttpsURLConnection) CommentsUrl
							.openConnection();
					commentsconnection.setRequestProperty("Authorization",
							"Bearer " + DataStore.getClientToken());

					in = new BufferedReader(
							new InputStreamReader(
									commentsconnection.getInputStream()));
					String inputLine;
					StringBuilder rsp = new StringBuilder();
					while ((inputLine = in.readLine()) != null) {
						rsp.append(inputLine);
					}
					in.close();

					return rsp.toString();
				} catch (MalformedURLException urlex) {
					urlex.printStackTrace();
					return null;
				} catch (IOException ioex) {
					ioex.printStackTrace();
					return null;
				} catch (Exception ex) {
					return null;
				} finally {
					HelperFunctions.closeQuietly(in, commentsconnection);
				}
			}
			return null;
		}

		protected void onPostExecute(String response) {
			System.out.println("Comments: " + response);
		}
	}

	/**
	 * Loads the full info for one position into the info tab's view and the drawer.
	 */
	private class GetImageInfo extends AsyncTask<Integer, Void, String> {
		int position = 0;
		View mainView;

		public GetImageInfo(View _mainview) {
			mainView = _mainview;
		}

		/**
		 * Runs on the UI thread before the request, wiring taps on both halves of the info page.
		 */
		@Override
		protected void onPreExecute() {
			LinearLayout details_right_layout = (LinearLayout) mainView
					.findViewById(R.id.right_layout);
			ScrollView details_left_layout = (ScrollView) mainView
					.findViewById(R.id.details_left_scroll_layout);

			details_right_layout.setOnClickListener(new MyOnClickListener());
			details_left_layout.setOnClickListener(new MyOnClickListener());
		}

		protected String doInBackground(Integer... args) {
			position = args[0];
			if (AGridItemArray != null
					&& AGridItemArray.size() > position
					&& AGridItemArray.get(position) != null
					&& AGridItemArray.get(position).isStub == false) {
				HttpsURLConnection connection = null;
				BufferedReader in = null;
				try {

					String completeurl = accessurl
							+ "?imageid="
							+ AGridItemArray.get(position).imageID;
					Log.d("testging",
							"the image id is: "
									+ AGridItemArray.get(position).imageID);
					URL InfoUrl = new URL(completeurl);
					connection = (HttpsURLConnection) InfoUrl
							.openConnection();
					connection.setUseCaches(false);

					// Uses the user token when signed in so the reply can carry this user's like
					// and favorite status; otherwise the client token.
					if (DataStore.hasUserToken() == true) {
						connection.setRequestProperty("Authorization", "Bearer "
								+ DataStore.getUserToken());
					} else {
						connection.setRequestProperty("Authorization", "Bearer "
								+ DataStore.getClientToken());
					}

					in = new BufferedReader(new InputStreamReader(
							connection.getInputStream()));
					StringBuilder rsp = new StringBuilder();
					String inputLine;
					while ((inputLine = in.readLine()) != null) {
						rsp.append(inputLine);
					}
					in.close();

					return rsp.toString();
				} catch (MalformedURLException urlex) {
					Log.d("TESTING", "faILA" + urlex);
					return null;
				} catch (IOException ioex) {
					Log.d("TESTING", "faILB" + ioex);
					return null;
				} catch (Exception ex) {
					return null;
				} finally {
					HelperFunctions.closeQuietly(in, connection);
				}
			}
			return null;
		}

		/**
		 * Re-enables the headshot even when the request failed.
		 */
		protected void onPostExecute(String response) {
			DrawerHeadshotImageView.setEnabled(true);
			View view = mainView;
			TextView TitleText = (TextView) view.findViewById(R.id.title_text);
			TextView ArtistText = (TextView) view
					.findViewById(R.id.artist_text);
			TextView MediumText = (TextView) view
					.findViewById(R.id.medium_text);
			TextView DescriptionText = (TextView) view
					.findViewById(R.id.description_text);
			TextView KeywordsText = (TextView) view
					.findViewById(R.id.keywords_text);
			TextView UploadDateText = (TextView) view
					.findViewById(R.id.upload_date_text);
			TextView NumLikesText = (TextView) view
					.findViewById(R.id.num_likes);
			TextView NumFavoritesText = (TextView) view
					.findViewById(R.id.num_favorites);

			ColorPalleteLinearLayout = (FlowLayout) view
					.findViewById(R.id.color_pallet_linearlayout);

			// A missing key read with getString or getJSONArray throws and skips everything after
			// it; optString gives an empty string instead.
			if (AGridItemArray != null
					&& AGridItemArray.size() > position
					&& AGridItemArray.get(position) != null
					&& AGridItemArray.get(position).isStub == false
					&& response != null) {
				try {

					JSONObject img = (JSONObject) new JSONTokener(response)
							.nextValue();
					Title = img.optString("title");
					Artist = img.optString("artistname");
					// shareURL, inherited, becomes the title and artist joined by a space.
					shareURL = Title + " " + Artist;
					Medium = img.optString("medium");
					Description = img.optString("description");
					UploadDate = img.optString("timestampuploaded");
					NumLikes = img.optString("numlikes");
					NumFavorites = img.optString("numfavorites");
					NumComments = img.optString("numcomments");
					ColorPalleteJsonArray = img.getJSONArray("colors");
					HeadshotUrl = img.getString("headshoturl");
					MemberId = img.getString("memberid");
					MemberType = img.getString("memberidtype");

					String likestatus = img.getString("likestatus");
					String favoritestatus = img.getString("favoritestatus");

					HelperFunctions.AddColors(ColorPalleteJsonArray,
							ColorPalleteLinearLayout, mContext);

					// Keywords section

					JSONArray keywordsarray = img.getJSONArray("keywords");
					// Non-empty tags are joined with ",~ " and a final "~" is added after the last
					// entry, so ["sea", "", "sky"] gives "sea,~ sky~"; an empty array leaves an
					// empty string.
					Keywords = "";
					boolean firstTagDisplayed = false;

					for (int i = 0; i < keywordsarray.length(); i++) {
						String tag = keywordsarray.getString(i);

						if (tag.length() > 0) {

							// We dont have any keyword yet, just add the word
							// normally:
							if (firstTagDisplayed == false) {
								Keywords += tag;
								firstTagDisplayed = true;
							} else {

								// add the comma in there:
								Keywords += (",~ " + tag);

							}

						}
						if (i == keywordsarray.length() - 1) {
							Keywords += "~";
						}

					}

					// Non-empty names already on the list item take precedence over the reply's.
					if(AGridItemArray.get(position).artworkName.length()>0){
						Title = AGridItemArray.get(position).artworkName;
					}

					if(AGridItemArray.get(position).artistName.length()>0){
						Artist = AGridItemArray.get(position).artistName;
					}

					TitleText.setText(Title);
					ArtistText.setText(Artist);
					MediumText.setText(Medium);
					DescriptionText.setText(Description);
					KeywordsText
							.setMovementMethod(LinkMovementMethod
									.getInstance());
					KeywordsText.setText(HelperFunctions.tagsBuilder(Keywords, "~",
							keywordsarray.length(), mContext));

					// The upload time is seconds since 1970, added to midnight of Jan 01, 1970 in
					// the device's time zone; 86400 prints as "January 02, 1970". Text that is not
					// a number throws outside the ParseException catch and skips the rest.
					SimpleDateFormat formatter = new SimpleDateFormat(
							"MMMM dd',' yyyy", Locale.ENGLISH);
					Calendar calendar = Calendar.getInstance();

					try {
						Date date1 = formatter.parse("Jan 01, 1970");
						calendar.setTime(date1);
						calendar.add(Calendar.SECOND,
								Integer.parseInt(UploadDate));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					UploadDateText.setText(formatter.format(calendar.getTime()));

					NumLikesText.setText(NumLikes);
					NumFavoritesText.setText(NumFavorites);

					previousTitle = Title;

					// Phones show title and artist in the header, tablets in the drawer.
					if (!getIsTablet()) {
						fillInDetail();
					} else {
						// SET THE TITLE/ARTIST pic here...

						DrawerArtNameTextview.setText(Title);
						DrawerArtistNameTextview.setText(Artist);

						HelperFunctions.LoadImage(HeadshotUrl, DrawerHeadshotImageView,
								options);

					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception ex) {

				}
			}
		}
	}

	/**
	 * One page per list entry; each page starts a LoadViewImages for its position and the "from"
	 * value.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		public ImagePagerAdapter(Context c) {
		}

		/**
		 * Must not exceed the list size, as page selection indexes the list directly.
		 */
		public int getCount() {
			return count;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			View view;

			LayoutInflater inflater = (LayoutInflater) collection.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = inflater.inflate(R.layout.detailsview_image_pager_layout,
					null);
			final ImageView product_image_info_image = (ImageView) view
					.findViewById(R.id.product_image_info_image);

			// load the image for this page position
			try {
				new LoadViewImages(product_image_info_image, position,
						FromActivity).execute();
			} catch (Exception e) {
			}

			((MyViewPager) collection).addView(view, 0);
			return view;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			View view = (View) arg2;
			((MyViewPager) arg0).removeView(view);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Neither this nor getItemId overrides a PagerAdapter method.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

	}

	/**
	 * Four fixed tabs; each build reads the image pager's current item, so setting this adapter
	 * again reloads every tab for the image now shown.
	 */
	private class ImageInfoPagerAdapter extends PagerAdapter {

		public int getCount() {
			return 4;
		}

		public Object instantiateItem(View collection, int position) {
			View view = null;

			LayoutInflater inflater = (LayoutInflater) collection.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Stays 0 only for a position outside 0 to 3, which getCount rules out.
			int layout = 0;
			switch (position) {

			case 0:
				layout = R.layout.image_info_layout;
				break;
			case 1:
				layout = R.layout.comments_layout;
				break;
			case 2:
				layout = R.layout.favorites_layout;
				break;
			case 3:
				layout = R.layout.likes_layout;
				break;

			}
			view = inflater.inflate(layout, null);

			if (layout == R.layout.image_info_layout) {
				int mpos = ProductImagePager.getCurrentItem();
				// Tags let other code find each tab with findViewWithTag.
				view.setTag("info");
				try {

					// The info request is kept so it can be cancelled; the other tab tasks run to
					// the end.
					if (getImageInfo != null) {
						getImageInfo.cancel(true);
					}

					getImageInfo = new GetImageInfo(view);
					getImageInfo.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, mpos);

				} catch (Exception e) {

				}

			} else if (layout == R.layout.favorites_layout) {
				int mpos = ProductImagePager.getCurrentItem();
				view.setTag("favorites");
				
				view.setOnClickListener(new MyOnClickListener());
				new GetFavorites(view, mContext, FromActivity)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mpos);
			} else if (layout == R.layout.likes_layout) {

				int mpos = ProductImagePager.getCurrentItem();
				view.setTag("likes");
				view.setOnClickListener(new MyOnClickListener());
				new GetLikes(view, mContext, FromActivity).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, mpos);

			} else if (layout == R.layout.comments_layout) {
				int mpos = ProductImagePager.getCurrentItem();
				view.setTag("comments");
				new GetComments(view).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, mpos);
			}

			((MyViewPager) collection).addView(view, 0);
			return view;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			View view = (View) arg2;
			((MyViewPager) arg0).removeView(view);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/**
	 * Deletes one comment with the user token, then reloads the comments tab whether or not the
	 * delete worked.
	 */
	public class DeleteComment extends AsyncTask<Void, Void, String> {
		String DeleteCommentId;

		public DeleteComment(String commentId) {
			DeleteCommentId = commentId;
		}

		@Override
		protected void onPreExecute() {
			ShowLoadingDialog(mContext);
		}

		protected String doInBackground(Void... args) {
			HttpClient httpclient = new DefaultHttpClient();
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("commentid", DeleteCommentId));
			// The id goes as a form-encoded "commentid" field.
			HttpPost httppost = new HttpPost(URLHelper.getPixelsDeleteCommentUrl());
			try {
				httppost.setHeader("Authorization", "Bearer "
						+ DataStore.getUserToken());
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);

				BufferedReader in = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));
				StringBuilder rsp = new StringBuilder();
				String inputLine;
				while ((inputLine = in.readLine()) != null) {
					rsp.append(inputLine);
				}
				in.close();

				return rsp.toString();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception ex) {

			} finally {
				// Shutting down the connection manager releases the client's connections once per
				// call.
				httpclient.getConnectionManager().shutdown();
			}
			return null;
		}

		protected void onPostExecute(String response) {
			HideLoadingDialog();
			Log.d("testing", String.valueOf(response));
			View view = ProductInfoPager.findViewWithTag("comments");
			new GetComments(view).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR,
					ProductImagePager.getCurrentItem());
		}
	}

	/**
	 * Loads the comments for one position and binds the comment box, post button and reply
	 * handling on the comments page.
	 */
	public class GetComments extends
			AsyncTask<Integer, Void, ArrayList<HashMap<String, String>>> {

		TextView EmptyCommentsView;
		View mainView;
		/**
		 * The lists are fields, so onPostExecute builds the adapter from them even when the result
		 * is null.
		 */
		ArrayList<HashMap<String, String>> CommentList = new ArrayList<HashMap<String, String>>();
		ArrayList<HashMap<String, String>> ReplyList = new ArrayList<HashMap<String, String>>();
		int Position = 0;

		public GetComments(View v) {
			mainView = v;
		}

		protected void onPreExecute() {
			EmptyCommentsView = (TextView) mainView
					.findViewById(R.id.empty_comments);
			EmptyCommentsView.setOnClickListener(new MyOnClickListener());

		}

		protected ArrayList<HashMap<String, String>> doInBackground(
				Integer... args) {
			Position = args[0];
			if (AGridItemArray != null
					&& AGridItemArray.size() > Position
					&& AGridItemArray.get(Position) != null
					&& AGridItemArray.get(Position).isStub == false) {
				HttpsURLConnection commentsConnection = null;
				BufferedReader in = null;
				try {
					String url = URLHelper.getPixelsBaseURL() + URLHelper.getPixelsCommentsUrl()
							+ "?imageid=" + AGridItemArray.get(Position).imageID;

					URL commentsUrl = new URL(url);
					commentsConnection = (HttpsURLConnection) commentsUrl
							.openConnection();
					commentsConnection.setUseCaches(false);
					commentsConnection.setRequestProperty("Authorization",
							"Bearer " + DataStore.getClientToken());

					in = new BufferedReader(
							new InputStreamReader(
									commentsConnection.getInputStream()));

					StringBuilder rsp = new StringBuilder();
					String inputLine;
					while ((inputLine = in.readLine()) != null) {
						rsp.append(inputLine);
					}
					in.close();

					// create json array

					JSONObject struct = (JSONObject) new JSONTokener(rsp.toString())
							.nextValue();
					JSONArray json_array = struct.optJSONArray("comment");

					// With no "comment" array the task gives null and the list stays hidden.
					if (json_array == null) {
						// there are none..
						return null;
					} else {

						// Build Comments

						for (int i = 0; i < json_array.length(); i++) {
							JSONObject commentJson = json_array.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							HashMap<String, String> reply = new HashMap<String, String>();

							// A childof of 0 is a top-level comment and anything else a reply, so
							// childof values 0, 0 and 12 give two comments and one reply; a
							// missing or non-numeric childof throws and the task gives null.
							if (Integer.parseInt(commentJson.optString("childof")) == 0) {
								map.put("id", commentJson.optString("id"));
								map.put("membername", commentJson.optString("membername"));
								map.put("membercity", commentJson.optString("membercity"));
								map.put("memberstate", commentJson.optString("memberstate"));
								map.put("membercountry",
										commentJson.optString("membercountry"));
								map.put("comment", commentJson.optString("comment"));
								map.put("memberidtype",
										commentJson.optString("memberidtype"));
								map.put("memberid", commentJson.optString("memberid"));
								map.put("headshoturl",
										commentJson.optString("headshoturl"));
								map.put("timestamp", commentJson.optString("timestamp"));

								CommentList.add(map);
							} else {
								reply.put("id", commentJson.optString("id"));
								reply.put("membername",
										commentJson.optString("membername"));
								reply.put("membercity",
										commentJson.optString("membercity"));
								reply.put("memberstate",
										commentJson.optString("memberstate"));
								reply.put("membercountry",
										commentJson.optString("membercountry"));
								reply.put("comment", commentJson.optString("comment"));
								reply.put("memberidtype",
										commentJson.optString("memberidtype"));
								reply.put("memberid", commentJson.optString("memberid"));
								reply.put("headshoturl",
										commentJson.optString("headshoturl"));
								reply.put("timestamp",
										commentJson.optString("timestamp"));
								reply.put("childof", commentJson.optString("childof"));

								ReplyList.add(reply);

							}

						}
						return CommentList;

					}

				} catch (MalformedURLException ex) {
					ex.printStackTrace();
					return null;
				} catch (IOException ex) {
					ex.printStackTrace();
					return null;
				} catch (JSONException ex) {
					ex.printStackTrace();
					return null;
				} catch (Exception ex) {
					return null;
				} finally {
					HelperFunctions.closeQuietly(in, commentsConnection);
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {

			CommentsListAdapter mAdapter = new CommentsListAdapter(
					DetailsViewActivity.this, CommentList, ReplyList, MemberId);

			ListView commentListView = (ListView) mainView
					.findViewById(R.id.comment_listview);
			View LoadingView = mainView
					.findViewById(R.id.comments_spinner_view);
			LoadingView.setVisibility(View.GONE);
			// Null hides the list only; an empty list also shows the empty message.
			if (result == null) {
				commentListView.setVisibility(View.GONE);
			} else if (result.size() > 0) {
				EmptyCommentsView.setVisibility(View.GONE);
				commentListView.setVisibility(View.VISIBLE);

			} else {
				commentListView.setVisibility(View.GONE);
				EmptyCommentsView.setVisibility(View.VISIBLE);
			}

			commentListView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();

			// The activity-wide comment box and button are re-pointed at this page's views on each
			// reload.
			CommentEditText = (EditText) mainView
					.findViewById(R.id.comment_edittext);
			CommentEditText.setTypeface(MuliRegFont);
			CommentEditText.setText("");

			PostCommentbutton = (Button) mainView
					.findViewById(R.id.post_comment_button);

			CommentEditText
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						// Gaining or losing focus clears the text; only losing focus restores the
						// hint.
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								CommentEditText.setText("");
								CommentEditText.setHint("");

							} else {

								CommentEditText.setText("");
								CommentEditText.setHint("Write a comment...");

							}
						}
					});

			CommentEditText
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {

						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							// The keyboard's Done action posts in the same way as the button, and like
							// it only while the button shows, that is while the box holds text.
							if (actionId == EditorInfo.IME_ACTION_DONE) {

								if (PostCommentbutton != null
										&& PostCommentbutton.getVisibility() == View.VISIBLE) {

									PostCommentbutton.performClick();
								}
								return true;
							}
							return false;
						}
					});

			CommentsHeadshotImageView = (ImageView) mainView
					.findViewById(R.id.comment_headshot_imageview);

			if (DataStore.hasUserToken() == true) {

				if (CommentsHeadshotImageView != null) {
					CommentsHeadshotImageView.setVisibility(View.VISIBLE);
					SetHeadShot();
				}

			} else {

				if (CommentsHeadshotImageView != null) {
					CommentsHeadshotImageView.setVisibility(View.INVISIBLE);
				}

			}

			// Listener for enabling or disabling post comment actions
			CommentEditText.addTextChangedListener(new TextWatcher() {

				public void afterTextChanged(Editable arg0) {
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				// The post button shows only while the box holds text.
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (s.length() > 0) {
						PostCommentbutton.setVisibility(View.VISIBLE);
					} else {
						PostCommentbutton.setVisibility(View.GONE);
					}
				}
			});

			PostCommentbutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ReplyLayout != null) {
						ReplyLayout.setVisibility(View.GONE);
					}
					hideKeyboard();
					HelperFunctions.ChangeCount(DrawerCommentsCountTextview, true);
					AGridItemArray.get(Position).numComments = DrawerCommentsCountTextview
							.getText().toString();
					new PostCommentToImage(Position, mContext, FromActivity)
							.execute();
				}
			});
			CommentEditText.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					keyboardShowing = true;
					if (DataStore.hasUserToken() == false) {
						if (isShowingLoginPrompt == false) {
							isShowingLoginPrompt = true;
							ShowLoginPrompt();
						}
					} else {
						isReplying = false;
					}

					return false;
				}
			});

		}
	}

	/**
	 * Fetches the products for one image in the chosen currency and notes whether any is not a
	 * greeting card.
	 */
	private class LoadImageProducts extends AsyncTask<Void, Void, String> {
		int position = 0;

		public LoadImageProducts(int position) {
			this.position = position;
		}

		protected String doInBackground(Void... args) {
			String url = URLHelper.getPixelsImageProductsUrl();
			if (AGridItemArray != null
					&& AGridItemArray.size() > position
					&& AGridItemArray.get(position) != null
					&& AGridItemArray.get(position).isStub == false) {
				HttpsURLConnection productsConnection = null;
				BufferedReader in = null;
				try {

					// The currency id comes from the inherited currency list at the index returned
					// by DataStore.getCurrency().
					String completeurl = url + "?imageid="
							+ AGridItemArray.get(position).imageID
							+ "&currencyid="
							+ currencyList.get(DataStore.getCurrency()).currencyID;
					Log.d("testing", "the url is: " + completeurl);
					URL productsUrl = new URL(completeurl);
					productsConnection = (HttpsURLConnection) productsUrl
							.openConnection();
					productsConnection.setRequestProperty("Authorization",
							"Bearer " + DataStore.getClientToken());

					in = new BufferedReader(
							new InputStreamReader(
									productsConnection.getInputStream()));
					String inputLine;
					StringBuilder rsp = new StringBuilder();
					while ((inputLine = in.readLine()) != null) {
						rsp.append(inputLine);
					}
					in.close();

					return rsp.toString();
				} catch (MalformedURLException urlex) {
					urlex.printStackTrace();
					return null;
				} catch (IOException ioex) {
					ioex.printStackTrace();
					return null;
				} catch (Exception ex) {
					return null;
				} finally {
					HelperFunctions.closeQuietly(in, productsConnection);
				}
			}
			return null;
		}

		protected void onPostExecute(String response) {
			// A null or bad reply throws inside the try, so the camera listeners are attached only
			// after a successful products reply.
			if (AGridItemArray != null
					&& AGridItemArray.size() > position
					&& AGridItemArray.get(position) != null
					&& AGridItemArray.get(position).isStub == false) {

				try {
					JSONObject jsonResponse = new JSONObject(response);
					JSONArray products = jsonResponse.getJSONArray("products");
					for (int i = 0; i < products.length(); i++) {
						String productType = (String) products.getJSONObject(i).get(
								"producttype");
						if (productType.equals("greetingcard") == false) {
							hasOnlyGreetingCards = false;

						}
					}
					DrawerCameraImageView
							.setOnClickListener(new MyOnClickListener());
					DrawerCameraImageViewContainer
							.setOnClickListener(new MyOnClickListener());

				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Fetches one position's info and caches like, favorite and counter values on its list item;
	 * the drawer changes only for the first load or the page now shown.
	 */
	private class updateCountersFromAPI extends AsyncTask<Integer, Void, String> {
		int position = 0;
		int firstLoad = 0;

		public updateCountersFromAPI() {
			super();
		}

		/**
		 * Arguments are the position and a first-load flag, 1 for the start page and 0 for
		 * prefetches.
		 */
		protected String doInBackground(Integer... args) {
			position = args[0];
			firstLoad = args[1];

			Log.e("GET INFO FOR:", Integer.toString(position));

			if (AGridItemArray != null
					&& AGridItemArray.size() > position
					&& AGridItemArray.get(position) != null
					&& AGridItemArray.get(position).isStub == false) {
				HttpsURLConnection connection = null;
				BufferedReader in = null;
				try {

					String completeurl = accessurl
							+ "?imageid="
							+ AGridItemArray.get(position).imageID;
					URL InfoUrl = new URL(completeurl);
					connection = (HttpsURLConnection) InfoUrl
							.openConnection();
					connection.setUseCaches(false);

					if (DataStore.hasUserToken() == true) {
						connection.setRequestProperty("Authorization", "Bearer "
								+ DataStore.getUserToken());
					} else {
						connection.setRequestProperty("Authorization", "Bearer "
								+ DataStore.getClientToken());
					}

					in = new BufferedReader(new InputStreamReader(
							connection.getInputStream()));
					StringBuilder rsp = new StringBuilder();
					String inputLine;
					while ((inputLine = in.readLine()) != null) {
						rsp.append(inputLine);
					}
					in.close();

					return rsp.toString();
				} catch (MalformedURLException urlex) {
					Log.d("TESTING", "faILA" + urlex);
					return null;
				} catch (IOException ioex) {
					Log.d("TESTING", "faILB" + ioex);
					return null;
				} catch (Exception ex) {
					return null;
				} finally {
					HelperFunctions.closeQuietly(in, connection);
				}
			}
			return null;
		}

		protected void onPostExecute(String response) {
			// Re-enables the headshot even when the reply is null.
			DrawerHeadshotImageView.setEnabled(true);
			if (AGridItemArray != null
					&& AGridItemArray.size() > position
					&& AGridItemArray.get(position) != null
					&& AGridItemArray.get(position).isStub == false
					&& response != null) {
				try {

					JSONObject img = (JSONObject) new JSONTokener(response)
							.nextValue();

					String likestatus = img.getString("likestatus");

					// Status arrives as text, and only exactly "true" counts as set.
					if (likestatus.equals("true")) {
						Log.e(Integer.toString(position), "LIKED TRUE");
						AGridItemArray.get(position).isLike = true;

					} else {
						Log.e(Integer.toString(position), "LIKED FALSE");
						AGridItemArray.get(position).isLike = false;

					}

					String favoritestatus = img.getString("favoritestatus");

					if (favoritestatus.equals("true")) {
						AGridItemArray.get(position).isFav = true;
					} else {
						AGridItemArray.get(position).isFav = false;
					}

					// A reply without "title" throws here and skips the counter updates that
					// follow.
					Log.e("PICNAME", img.getString("title"));

					AGridItemArray.get(position).numComments = img
							.optString("numcomments");
					AGridItemArray.get(position).numFavorites = img
							.optString("numfavorites");
					AGridItemArray.get(position).numLikes = img
							.optString("numlikes");

					// Prefetch replies for other pages only fill the cache; the current page also
					// updates icons and counters.
					if (firstLoad == 1 || position == startPosition) {
						userFavorited = imagefavstatus = AGridItemArray.get(position).isFav;
						userLiked = imagelikestatus = AGridItemArray.get(position).isLike;
						if (!getIsTablet()) {
							if (AGridItemArray.get(position).isLike == true) {
								LikesImageView
										.setImageResource(R.drawable.like_icon_on);
							} else {
								LikesImageView
										.setImageResource(R.drawable.like_icon_off);
							}

							if (AGridItemArray.get(position).isFav == true) {
								FavoritesImageView
										.setImageResource(R.drawable.fav_icon_on);
							} else {
								FavoritesImageView
										.setImageResource(R.drawable.fav_icon_off);
							}
						} else {
							if (AGridItemArray.get(position).isFav == true) {
								DrawerFavsCountTextview
										.setCompoundDrawables(favOn, null,
												null, null);
							} else {
								DrawerFavsCountTextview
										.setCompoundDrawables(favOff, null,
												null, null);
							}

							if (AGridItemArray.get(position).isLike == true) {
								DrawerLikesCountTextview
										.setCompoundDrawables(likeOn, null,
												null, null);
							} else {
								DrawerLikesCountTextview
										.setCompoundDrawables(likeOff, null,
												null, null);
							}
						}

						if (AGridItemArray.get(position).numComments != null) {
							DrawerCommentsCountTextview
									.setText(AGridItemArray.get(position).numComments);
						}
						if (AGridItemArray.get(position).numLikes != null) {
							DrawerLikesCountTextview
									.setText(AGridItemArray.get(position).numLikes);
						}
						if (AGridItemArray.get(position).numFavorites != null) {
							DrawerFavsCountTextview
									.setText(AGridItemArray.get(position).numFavorites);
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception ex) {

				}
			}
		}
	}

	/**
	 * Asks the like-status endpoint about one position with the user token and updates only the
	 * like state and icon.
	 */
	private class GetUserLikeStatus extends
			AsyncTask<Void, Void, String> {

		int position = 0;

		public GetUserLikeStatus(int position) {
			this.position = position;
		}

		protected String doInBackground(Void... args) {
			if (AGridItemArray != null
					&& AGridItemArray.size() > position
					&& AGridItemArray.get(position) != null
					&& AGridItemArray.get(position).isStub == false) {
				HttpsURLConnection userlikestatusurlconnection = null;
				BufferedReader in = null;
				try {

					String imageQueryUrl = URLHelper.getPixelsUserLikeStatusUrl();
					String completeurl = imageQueryUrl + "?imageid="
							+ AGridItemArray.get(position).imageID;

					URL userlikestatusurl = new URL(completeurl);
					userlikestatusurlconnection = (HttpsURLConnection) userlikestatusurl
							.openConnection();
					userlikestatusurlconnection.setUseCaches(false);

					userlikestatusurlconnection.setRequestProperty(
							"Authorization",
							"Bearer " + DataStore.getUserToken());

					in = new BufferedReader(
							new InputStreamReader(
									userlikestatusurlconnection
											.getInputStream()));
					StringBuilder rsp = new StringBuilder(); // stores the
																// results
																// recieved
																// from the API
					String inputLine;
					while ((inputLine = in.readLine()) != null) {
						rsp.append(inputLine);
					}
					in.close();

					return rsp.toString();
				} catch (MalformedURLException urlex) {
					Log.d("TESTING", "faILA" + urlex);
					return null;
				} catch (IOException ioex) {
					Log.d("TESTING", "faILB" + ioex);
					return null;
				} catch (Exception ex) {
					return null;
				} finally {
					HelperFunctions.closeQuietly(in, userlikestatusurlconnection);
				}
			}
			return null;
		}

		protected void onPostExecute(String response) {

			if (response != null) {
				try {
					JSONObject jsonResponse = new JSONObject(response);
					String result = jsonResponse.getString("result");
					boolean status = jsonResponse.getBoolean("status");

					// Only a "success" result, in any letter case, changes the state; the reply
					// must also hold a boolean "status".
					if (result.equalsIgnoreCase("success")) {

						if (status == true) {// liked
							imagelikestatus = true;
							if (!getIsTablet()) {

								LikesImageView
										.setImageResource(R.drawable.like_icon_on);
							} else {
								DrawerLikesCountTextview
										.setCompoundDrawables(likeOn, null,
												null, null);
							}
						} else {// not liked

							imagelikestatus = false;
							if (!getIsTablet()) {
								LikesImageView
										.setImageResource(R.drawable.like_icon_off);
							} else {
								DrawerLikesCountTextview
										.setCompoundDrawables(likeOff, null,
												null, null);
							}

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception ex) {

				}
			}
		}
	}

	/**
	 * Same as GetUserLikeStatus, but for the favorite endpoint, state and icon.
	 */
	private class GetUserFavStatus extends
			AsyncTask<Void, Void, String> {

		int position = 0;

		public GetUserFavStatus(int position) {
			this.position = position;
		}

		protected String doInBackground(Void... args) {
			if (AGridItemArray != null
					&& AGridItemArray.size() > position
					&& AGridItemArray.get(position) != null
					&& AGridItemArray.get(position).isStub == false) {
				HttpsURLConnection userFavstatusurlconnection = null;
				BufferedReader in = null;
				try {

					String imageQueryUrl = URLHelper.getPixelsUserFavStatusUrl();
					String completeurl = imageQueryUrl + "?imageid="
							+ AGridItemArray.get(position).imageID;

					URL userFavstatusurl = new URL(completeurl);
					userFavstatusurlconnection = (HttpsURLConnection) userFavstatusurl
							.openConnection();
					userFavstatusurlconnection.setUseCaches(false);

					userFavstatusurlconnection.setRequestProperty(
							"Authorization",
							"Bearer " + DataStore.getUserToken());

					in = new BufferedReader(
							new InputStreamReader(
									userFavstatusurlconnection.getInputStream()));
					StringBuilder rsp = new StringBuilder(); // stores the
																// results
																// recieved
																// from the API
					String inputLine;
					while ((inputLine = in.readLine()) != null) {
						rsp.append(inputLine);
					}
					in.close();

					return rsp.toString();
				} catch (MalformedURLException urlex) {
					Log.d("TESTING", "faILA" + urlex);
					return null;
				} catch (IOException ioex) {
					Log.d("TESTING", "faILB" + ioex);
					return null;
				} catch (Exception ex) {
					return null;
				} finally {
					HelperFunctions.closeQuietly(in, userFavstatusurlconnection);
				}
			}
			return null;
		}

		protected void onPostExecute(String response) {

			if (response != null) {
				try {
					JSONObject jsonResponse = new JSONObject(response);
					String result = jsonResponse.getString("result");
					boolean status = jsonResponse.getBoolean("status");

					if (result.equalsIgnoreCase("success")) {
						if (status == true) {// fav
							imagefavstatus = true;
							if (!getIsTablet()) {
								FavoritesImageView
										.setImageResource(R.drawable.fav_icon_on);
							} else {
								DrawerFavsCountTextview
										.setCompoundDrawables(favOn, null,
												null, null);
							}
						} else {// not fav

							imagefavstatus = false;
							if (!getIsTablet()) {
								FavoritesImageView
										.setImageResource(R.drawable.fav_icon_off);
							} else {
								DrawerFavsCountTextview
										.setCompoundDrawables(favOff, null,
												null, null);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception ex) {

				}
			}

		}
	}

	/**
	 * Dispatches every click in the screen by view id; ids without a case do nothing.
	 */
	public class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.drawer_comment_count_textview: {
				// Tablet comment counter: expands the panel, slides the underline to the comments
				// tab and opens it.
				if (getIsTablet()) {

					layout.expandPanel();
					TranslateAnimation animation;

					if (newlocation != 0) {
						animation = new TranslateAnimation(newlocation,
								CommentsButton.getX(), SlidingBarView.getY(),
								SlidingBarView.getY());
					} else {
						animation = new TranslateAnimation(
								SlidingBarView.getX(), CommentsButton.getX(),
								SlidingBarView.getY(), SlidingBarView.getY());
					}
					animation.setDuration(500);
					animation.setFillAfter(true);

					ImageInfoButton.setTextColor(Color.parseColor("#7F7F7F"));
					CommentsButton.setTextColor(Color.parseColor("#C0C0C0"));
					FavoritesButton.setTextColor(Color.parseColor("#7F7F7F"));
					LikesButton.setTextColor(Color.parseColor("#7F7F7F"));

					SlidingBarView.startAnimation(animation);
					newlocation = CommentsButton.getX();

					ProductInfoPager.setCurrentItem(1);
				}
				break;
			}

			case R.id.drawer_like_count_textview: {
				// Tablet like toggle: opens the likes tab, flips the count and icon at once, sends
				// AddToLikes with the new state, then saves state and count on the item. The count
				// text must hold an integer, and a drop below 0 is never made.
				if (getIsTablet()) {
					if (DataStore.hasUserToken() == true) {
						LikesButton.performClick();
						Log.e("LOADED LIKES", "TRUE");

						if (imagelikestatus == true) {
							if (Integer.parseInt(DrawerLikesCountTextview
									.getText().toString()) > 0)
								HelperFunctions.ChangeCount(DrawerLikesCountTextview, false);
							DrawerLikesCountTextview.setCompoundDrawables(
									likeOff, null, null, null);
							imagelikestatus = false;
							new AddToLikes(ProductImagePager.getCurrentItem(),
									mContext, FromActivity, false)
									.execute();
						} else {
							HelperFunctions.ChangeCount(DrawerLikesCountTextview, true);
							DrawerLikesCountTextview.setCompoundDrawables(
									likeOn, null, null, null);

							imagelikestatus = true;
							new AddToLikes(ProductImagePager.getCurrentItem(),
									mContext, FromActivity, true)
									.execute();
						}

						AGridItemArray.get(ProductImagePager.getCurrentItem()).isLike = imagelikestatus;
						AGridItemArray
								.get(ProductImagePager.getCurrentItem()).numLikes = DrawerLikesCountTextview
								.getText().toString();

					} else {
						if (isShowingLoginPrompt == false) {
							isShowingLoginPrompt = true;
							ShowLoginPrompt();
						}
					}
				}
				break;
			}

			case R.id.drawer_favorite_count_textview: {
				// Tablet favorite toggle, with the same steps and rules as the like toggle.
				if (getIsTablet()) {
					if (DataStore.hasUserToken() == true) {
						FavoritesButton.performClick();

						if (imagefavstatus == true) {
							if (Integer.parseInt(DrawerFavsCountTextview
									.getText().toString()) > 0)
								HelperFunctions.ChangeCount(DrawerFavsCountTextview, false);
							DrawerFavsCountTextview.setCompoundDrawables(favOff,
									null, null, null);
							imagefavstatus = false;
							new AddToFavorites(ProductImagePager
									.getCurrentItem(), mContext, FromActivity,
									false).execute();
						} else {
							HelperFunctions.ChangeCount(DrawerFavsCountTextview, true);
							DrawerFavsCountTextview.setCompoundDrawables(favOn,
									null, null, null);
							imagefavstatus = true;
							new AddToFavorites(ProductImagePager
									.getCurrentItem(), mContext, FromActivity,
									true).execute();
						}
						AGridItemArray.get(ProductImagePager.getCurrentItem()).isFav = imagefavstatus;
						AGridItemArray
								.get(ProductImagePager.getCurrentItem()).numFavorites = DrawerFavsCountTextview
								.getText().toString();

					} else {
						if (isShowingLoginPrompt == false) {
							isShowingLoginPrompt = true;
							ShowLoginPrompt();
						}
					}
				}
				break;
			}

			// Opens ArtworkViewActivity for the current image; search takes the id from the
			// current list, profile from profileImgALL, and other sources pass no id.
			case R.id.drawer_cart_imageview: {

				Intent intent = new Intent(DetailsViewActivity.this,
						ArtworkViewActivity.class);
				intent.putExtra("totalImages",
						getIntent().getExtras().getInt("totalImages"));
				intent.putExtra("from", FromActivity);
				if (FromActivity.equalsIgnoreCase("search")) {
					intent.putExtra(
							"clicked-id",
							AGridItemArray.get(
									ProductImagePager.getCurrentItem()).imageID);
				} else if (FromActivity.equals("profile")) {
					intent.putExtra(
							"clicked-id",
							BaseActivity.profileImgALL.get(
									ProductImagePager.getCurrentItem()).imageID);
				}
				startActivity(intent);

				mContext.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);

				break;
			}

			// Both the camera icon and its container start an artwork screen, and unless the image
			// has only greeting cards the AR screen is stacked on top, so back from AR returns to
			// the artwork.
			case R.id.drawer_camera_imageview_container:
			case R.id.drawer_camera_imageview: {
				String imageid = "";
				if (AGridItemArray != null
						&& AGridItemArray.size() > ProductImagePager
								.getCurrentItem()
						&& AGridItemArray.get(ProductImagePager
								.getCurrentItem()) != null) {
					imageid = AGridItemArray.get(ProductImagePager
							.getCurrentItem()).imageID;
				}

				String profileImageId = "";
				if (profileImgALL != null
						&& profileImgALL.size() > ProductImagePager
								.getCurrentItem()
						&& profileImgALL.get(ProductImagePager
								.getCurrentItem()) != null) {
					profileImageId = profileImgALL.get(ProductImagePager
							.getCurrentItem()).imageID;
				}
				Intent artworkIntent = new Intent(DetailsViewActivity.this,
						ArtworkViewActivity.class);
				artworkIntent.putExtra("totalImages",
						getIntent().getExtras().getInt("totalImages"));
				if (FromActivity.equalsIgnoreCase("search")) {
					artworkIntent.putExtra("clicked-id", imageid);
					artworkIntent.putExtra("from", FromActivity);
				} else if (FromActivity.equals("profile")) {
					artworkIntent.putExtra("clicked-id", profileImageId);
					artworkIntent.putExtra("from", FromActivity);
				}

				Log.d("TEST-g", "s" + imageid + "<->" + profileImageId);

				Intent intent = new Intent(DetailsViewActivity.this,
						CustomImageViroCoreActivity.class);
				intent.putExtra("producttype", "framedprint");
				if (FromActivity.equalsIgnoreCase("search")) {
					intent.putExtra("imageid", imageid);
					intent.putExtra("startCamera", true);
				} else if (FromActivity.equals("profile")) {
					intent.putExtra("imageid", profileImageId);
					intent.putExtra("startCamera", true);
				}
				// In startActivities the last intent ends on top.
				if (hasOnlyGreetingCards == true) {
					Intent[] intentArray = { artworkIntent };
					mContext.startActivities(intentArray);
				} else {
					intent.putExtra("startCamera", true);
					Intent[] intentArray = { artworkIntent, intent };
					mContext.startActivities(intentArray);
				}
				break;
			}
			// Phone comment bar: the same steps as the tablet comment counter.
			case R.id.comments_layout: {
				layout.expandPanel();
				TranslateAnimation animation;

				if (newlocation != 0) {
					animation = new TranslateAnimation(newlocation,
							CommentsButton.getX(), SlidingBarView.getY(),
							SlidingBarView.getY());
				} else {
					animation = new TranslateAnimation(SlidingBarView.getX(),
							CommentsButton.getX(), SlidingBarView.getY(),
							SlidingBarView.getY());
				}
				animation.setDuration(500);
				animation.setFillAfter(true);

				ImageInfoButton.setTextColor(Color.parseColor("#7F7F7F"));
				CommentsButton.setTextColor(Color.parseColor("#C0C0C0"));
				FavoritesButton.setTextColor(Color.parseColor("#7F7F7F"));
				LikesButton.setTextColor(Color.parseColor("#7F7F7F"));

				SlidingBarView.startAnimation(animation);
				newlocation = CommentsButton.getX();

				ProductInfoPager.setCurrentItem(1);
				break;
			}
			case R.id.favorites_layout: {
				// Phone favorite toggle: the same steps and rules as the tablet one, using the
				// favorite image view for the icon.
				if (DataStore.hasUserToken() == true) {
					FavoritesButton.performClick();
					if (imagefavstatus == true) {
						if (Integer.parseInt(DrawerFavsCountTextview.getText()
								.toString()) > 0)
							HelperFunctions.ChangeCount(DrawerFavsCountTextview, false);
						FavoritesImageView
								.setImageResource(R.drawable.fav_icon_off);
						imagefavstatus = false;
						new AddToFavorites(ProductImagePager.getCurrentItem(),
								mContext, FromActivity, false)
								.execute();
					} else {
						HelperFunctions.ChangeCount(DrawerFavsCountTextview, true);
						FavoritesImageView
								.setImageResource(R.drawable.fav_icon_on);
						imagefavstatus = true;
						new AddToFavorites(ProductImagePager.getCurrentItem(),
								mContext, FromActivity, true)
								.execute();
					}
					AGridItemArray.get(ProductImagePager.getCurrentItem()).isFav = imagefavstatus;
					AGridItemArray
							.get(ProductImagePager.getCurrentItem()).numFavorites = DrawerFavsCountTextview
							.getText().toString();

				} else {
					if (isShowingLoginPrompt == false) {
						isShowingLoginPrompt = true;
						ShowLoginPrompt();
					}
				}
				break;
			}
			case R.id.likes_layout: {
				// Phone like toggle: the same steps and rules, using the like image view for the
				// icon.
				if (DataStore.hasUserToken() == true) {
					LikesButton.performClick();

					if (imagelikestatus == true) {
						if (Integer.parseInt(DrawerLikesCountTextview.getText()
								.toString()) > 0)
							HelperFunctions.ChangeCount(DrawerLikesCountTextview, false);
						LikesImageView
								.setImageResource(R.drawable.like_icon_off);
						imagelikestatus = false;
						new AddToLikes(ProductImagePager.getCurrentItem(),
								mContext, FromActivity, false)
								.execute();
					} else {
						HelperFunctions.ChangeCount(DrawerLikesCountTextview, true);
						LikesImageView.setImageResource(R.drawable.like_icon_on);
						imagelikestatus = true;
						new AddToLikes(ProductImagePager.getCurrentItem(),
								mContext, FromActivity, true)
								.execute();
					}
					AGridItemArray
							.get(ProductImagePager.getCurrentItem()).numLikes = DrawerLikesCountTextview
							.getText().toString();
					AGridItemArray.get(ProductImagePager.getCurrentItem()).isLike = imagelikestatus;
				} else {
					if (isShowingLoginPrompt == false) {
						isShowingLoginPrompt = true;
						ShowLoginPrompt();
					}
				}
				break;
			}
			// Each tab slides the underline for 500 ms from its last spot to the tab's x, keeps it
			// there, marks that tab #C0C0C0 and the rest #7F7F7F, then opens the page.
			case R.id.drawer_info_tab: {
				TranslateAnimation animation;
				if (newlocation != 0) {
					animation = new TranslateAnimation(newlocation,
							ImageInfoButton.getX(), SlidingBarView.getY(),
							SlidingBarView.getY());
				} else {
					animation = new TranslateAnimation(
							SlidingBarView.getX(), ImageInfoButton.getX(),
							SlidingBarView.getY(), SlidingBarView.getY());
				}
				animation.setDuration(500);
				animation.setFillAfter(true);
				ImageInfoButton.setTextColor(Color.parseColor("#C0C0C0"));
				CommentsButton.setTextColor(Color.parseColor("#7F7F7F"));
				FavoritesButton.setTextColor(Color.parseColor("#7F7F7F"));
				LikesButton.setTextColor(Color.parseColor("#7F7F7F"));
				SlidingBarView.startAnimation(animation);
				newlocation = ImageInfoButton.getX();
				ProductInfoPager.setCurrentItem(0);

				break;
			}
			case R.id.drawer_comments_tab: {
				TranslateAnimation animation;
				if (newlocation != 0) {
					animation = new TranslateAnimation(newlocation,
							CommentsButton.getX(), SlidingBarView.getY(),
							SlidingBarView.getY());
				} else {
					animation = new TranslateAnimation(SlidingBarView.getX(),
							CommentsButton.getX(), SlidingBarView.getY(),
							SlidingBarView.getY());
				}
				animation.setDuration(500);
				animation.setFillAfter(true);
				ImageInfoButton.setTextColor(Color.parseColor("#7F7F7F"));
				CommentsButton.setTextColor(Color.parseColor("#C0C0C0"));
				FavoritesButton.setTextColor(Color.parseColor("#7F7F7F"));
				LikesButton.setTextColor(Color.parseColor("#7F7F7F"));
				SlidingBarView.startAnimation(animation);
				newlocation = CommentsButton.getX();
				ProductInfoPager.setCurrentItem(1);
				break;
			}
			case R.id.drawer_favorites_tab: {
				TranslateAnimation animation;
				if (newlocation != 0) {
					animation = new TranslateAnimation(newlocation,
							FavoritesButton.getX(), SlidingBarView.getY(),
							SlidingBarView.getY());
				} else {
					animation = new TranslateAnimation(
							SlidingBarView.getX(), FavoritesButton.getX(),
							SlidingBarView.getY(), SlidingBarView.getY());
				}
				animation.setDuration(500);
				animation.setFillAfter(true);
				ImageInfoButton.setTextColor(Color.parseColor("#7F7F7F"));
				CommentsButton.setTextColor(Color.parseColor("#7F7F7F"));
				FavoritesButton.setTextColor(Color.parseColor("#C0C0C0"));
				LikesButton.setTextColor(Color.parseColor("#7F7F7F"));
				SlidingBarView.startAnimation(animation);
				newlocation = FavoritesButton.getX();
				ProductInfoPager.setCurrentItem(2);
				break;
			}
			case R.id.drawer_likes_tab: {
				TranslateAnimation animation;
				if (newlocation != 0) {
					animation = new TranslateAnimation(newlocation,
							LikesButton.getX(), SlidingBarView.getY(),
							SlidingBarView.getY());
				} else {
					animation = new TranslateAnimation(SlidingBarView.getX(),
							LikesButton.getX(), SlidingBarView.getY(),
							SlidingBarView.getY());
				}
				animation.setDuration(500);
				animation.setFillAfter(true);
				ImageInfoButton.setTextColor(Color.parseColor("#7F7F7F"));
				CommentsButton.setTextColor(Color.parseColor("#7F7F7F"));
				FavoritesButton.setTextColor(Color.parseColor("#7F7F7F"));
				LikesButton.setTextColor(Color.parseColor("#C0C0C0"));
				SlidingBarView.startAnimation(animation);
				newlocation = LikesButton.getX();
				ProductInfoPager.setCurrentItem(3);
				break;
			}
			// Opens the artist profile once the info reply has supplied the member id.
			case R.id.drawer_headshot_imageview: {

				if (MemberId != null && MemberType != null && mContext != null) {
					transferToProfile();
				}
				break;
			}
			// Toggles the panel between expanded and collapsed.
			case R.id.drawer_toggle_button: {
				Log.d("TESTING", "I WAS CLICKED");
				
				if (layout.isPanelExpanded()) {
					Log.d("TESTING", "I'M EXPANDED. TRYING TO COLLAPSE PANEL");
					if (layout != null) {
						layout.collapsePanel();
					} else {
						Log.d("TESTING", "FOR SOME REASON I'M NULL THOUGH...");
					}
				} else {
					Log.d("TESTING", "I'M COLLAPSED. TRYING TO EXPAND PANEL");
					if (layout != null) {
						layout.expandPanel();
					} else {
						Log.d("TESTING", "FOR SOME REASON I'M NULL THOUGH...");
					}
				}

				break;
			}
			// Only logs; having a listener makes the bar clickable, so it takes the tap itself.
			case R.id.drawer_bar: {
				
					Log.d("TESTING", "I WAS CLICKED");
				

				break;
			}
			
			}
		}
	}

	@Override
	public void onDataReceived(boolean isNewSearch) {
		HideLoadingDialog();
		ProductImagePager.setEnabled(true);

		imagePagerAdapter.notifyDataSetChanged();
		int currentPosition = ProductImagePager.getCurrentItem();
		ProductImagePager.setAdapter(imagePagerAdapter);
		ProductImagePager.setCurrentItem(currentPosition);

	}

	@Override
	public void onError(boolean isNewSearch,int pageNumber) {
		HideLoadingDialog();
	}

	/**
	 * One-shot 500 ms timer; its end rebuilds the tab pager, which starts new tasks for the
	 * current image and reopens the last tab.
	 */
	private class MyCountdownTimer extends CountDownTimer {

		int position;

		public MyCountdownTimer(long millisInFuture, long countDownInterval,
				int position) {
			super(millisInFuture, countDownInterval);
			this.position = position;

		}

		@Override
		public void onFinish() {
			DataStore.hasUserToken();

			ProductInfoPager.setAdapter(imageInfoPagerAdapter);
			ProductInfoPager.setCurrentItem(currentInfoTabSelected);
			ProductInfoPager.setPagingEnabled(false);

		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	}

	/**
	 * Uses the system display density and truncates, so 20 dp at 1.5 gives 30 px and 24 dp at
	 * 2.625 gives 63 px.
	 */
	public static int dpToPx(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}

}
