/*
 * Shows an image as a configurable print product and lets the user choose the product type, frame,
 * mat, mat width, size and currency. It displays a preview image, whose URL a request returns,
 * together with a price, and it offers a camera "wall view" in which the preview can be dragged.
 * Setup is a chain of AsyncTasks joined by two CountDownLatch objects: the loaders started by
 * GetProductConfigs fill AProduct, setupDefaultCustomImage waits on latch and copies defaults or
 * deep-link choices into CustomImage, then SetupCustomButtons, GetCustomImage and
 * GetCustomImagePrice each count down cameralatch, which WaitToStartCamera waits on. Later choices
 * in the popups and pagers update CustomImage and the selected sizes, then refetch preview and
 * price without a latch. The preview's on-screen size comes from the chosen print size, mat width,
 * screen density and the camera focal length.
 */
package com.ObreVex.Pixels.Fragments;

import Utils.CustomBubblePopupWindow;
import Utils.HelperFunctions;
import Utils.RoundedImageView;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Ixrizo.R;
import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.Adapters.CurrencyOptionAdapter;
import com.ObreVex.Pixels.Adapters.ImageSizeAdapter;
import com.ObreVex.Pixels.Adapters.MatWidthAdapter;
import com.ObreVex.Pixels.Adapters.ProductsAdapter;
import com.ObreVex.Pixels.ArtworkViewActivity;
import com.ObreVex.Pixels.AsyncTasks.GetImageCurrency;
import com.ObreVex.Pixels.AsyncTasks.GetImageProductFrames;
import com.ObreVex.Pixels.AsyncTasks.GetImageProductMatWidths;
import com.ObreVex.Pixels.AsyncTasks.GetImageProductMats;
import com.ObreVex.Pixels.AsyncTasks.GetImageProductSizes;
import com.ObreVex.Pixels.AsyncTasks.GetImageProducts;
import com.ObreVex.Pixels.AsyncTasks.RequestForTargetEmailTask;
import com.ObreVex.Pixels.BaseActivity;
import com.ObreVex.Pixels.BuyOnlineActivity;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.GoogleCloudPrint;
import com.ObreVex.Pixels.model.aCustomImage;
import com.ObreVex.Pixels.model.aFrame;
import com.ObreVex.Pixels.model.aMat;
import com.ObreVex.Pixels.model.aProduct;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the platform android.app.Fragment, so getActivity and getFragmentManager here are the
 * platform versions. Its state lives in instance fields that the inner tasks and listeners read
 * and write; the UI steps of those tasks all run on the main thread, while their background steps
 * only wait on latches or do network reads.
 */
public class CustomImageFragment extends Fragment
{

    /**
     * Request code given to ActivityCompat.requestPermissions in checkAndRequestPermissions.
     * Because an Activity is passed there, the permission answer is delivered to that activity's
     * onRequestPermissionsResult with this code, and cameraPermissionGranted is the public entry
     * point for finishing the camera read afterwards.
     */
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 1001;
    /**
     * Hosting activity, assigned in onActivityCreated and again in onResume. Every view lookup,
     * inflater, display size and window in this class goes through it, so views must be part of
     * the activity's hierarchy rather than only this fragment's root.
     */
    private Activity mContext;
    /**
     * Options filled by the config loaders (products, sizes, currencies, frames, mats, mat widths
     * and the defaults). A product switch replaces it with a fresh object, so code reading its
     * lists checks each for null until the new loaders have finished.
     */
    private aProduct AProduct;
    /**
     * The current choice that every preview, price and order request is built from. It is created
     * in onActivityCreated and on each product switch, filled by setupDefaultCustomImage, and then
     * changed by the popup, pager and mat handlers.
     */
    private aCustomImage CustomImage;
    /**
     * Feeds touch events on the static preview, and on the movable one while wall view is off, to
     * MyGestureDetector. It is built in onActivityCreated before any GetCustomImage run attaches
     * the listeners that use it.
     */
    private GestureDetector gestureDetector;
    private View.OnTouchListener gestureListener;
    /**
     * Static, so all instances share one reference and other classes can read it. It is reassigned
     * from the activity on every GetCustomImage.onPostExecute and is shown whenever wall view is
     * off.
     */
    public static ImageView StaticCustomImageView;
    /**
     * The preview that can be dragged in wall view. It is looked up only in
     * GetCustomImage.onPostExecute, so it stays null until the first preview response has been
     * handled, and LoadImage resizes it only when it is already set.
     */
    private ImageView CustomImageView;
    /**
     * Looked up only in GetCustomImagePrice.onPostExecute, so it is null until the first price
     * response has been handled; the wall-view toggles show and hide it.
     */
    private TextView CustomPriceTextView;
    private ViewPager FramesViewPager;
    private CirclePageIndicator FramesPagerIndicator;
    /**
     * Deep-link frame ID, read from the "frameid" argument only when "deeplink" is true, and
     * matched case-insensitively against the loaded frames in setupDefaultCustomImage.
     */
    private String frameidDL;
    private ImageView FrameButton;

    //SIZE
    private ImageSizeAdapter imageSizeADP;

    LinearLayout CifLeftWeight;
    private LinearLayout PrinterLayout;
    private LinearLayout TutorialLayout;
    private TextView PrinterButton;
    private TextView TutorialButton;
    private LinearLayout CameraOnOffLayout;
    LinearLayout test;
    public TextView GlStateMessageTextView;
    private Dialog TutorialDialog;
    /**
     * True while the option panel is visible. The hide-options button flips it, starting wall view
     * clears it, and ending wall view sets it again.
     */
    private boolean isOptionsShowing = true;
    private MatWidthAdapter matWidthADP;
    //PRODCUTS
    private ProductsAdapter productsADP;
    private LinearLayout FramesMatsLayout;
    private LinearLayout CustomImageLayout;
    private ViewPager MatsViewPager;
    private CirclePageIndicator MatsPagerIndicator;
    private LinearLayout FramesPagerLayout;
    private LinearLayout MatPagerLayout;
    //Relative Layout
    private RelativeLayout CurrencyButtonLayout;
    private String imageId;
    private String CustomImageurl;
    private Button ProductsButton;
    private TextView  HideOptionsButton;
    private  View  ActionbarMarginView;
    private RelativeLayout ProductsButtonLayout;
    private RelativeLayout FramesButtonLayout;
    private RelativeLayout MatButtonLayout;
    private RelativeLayout MatWidthButtonLayout;
    private RelativeLayout ImageSizebuttonLayout;
    //Buttons
    private Button MatWidthButton;
    private Button ImageSizesButton;
    private Button CurrencyButton;
    private ImageView MatButton;
    /**
     * Cells per row in the frame and mat pagers when the screen is in portrait, measured along the
     * screen's short edge. getnumitemsthatfit sets it once for both orientations.
     */
    private double numFramesPort;
    /**
     * Position of the movable preview, recorded at the moment wall view starts;
     * PositionCorrection(false) moves the view back to these coordinates when wall view ends.
     */
    private float CustomImageOriginalX;
    private float CustomImageOriginalY;
    /**
     * Product default height and width, set when setupDefaultCustomImage matches a size entry;
     * both start at 1 so nothing divides by zero before that.
     */
    private float originalH = 1;
    private float originalW = 1;
    /**
     * Focal length read from the camera parameters. It stays 0 until openCamera or
     * cameraPermissionGranted reads it, and LoadImage resizes the preview only when it is above 0.
     */
    private float focalLength;
    /**
     * Selected print height and width, in the units of the size list (labels show them with an
     * inch mark). Together with selectedMat they set the preview size in LoadImage and
     * cameraPermissionGranted.
     */
    private float selectedH = 1;
    private float selectedW = 1;
    /**
     * Mat border added on each side of the print, so it counts twice in each preview dimension; it
     * is 0 while the blank mat is chosen.
     */
    private float selectedMat = 0;
    /**
     * Screen density from DisplayMetrics, for example 2.0 on a 320 dpi screen; it turns the print
     * size into pixels for the preview.
     */
    private float den;
    /**
     * Product type string; ShowAvailableButtons and the product switch match it case-insensitively
     * against canvasprint, framedprint, artprint, acrylicprint and greetingcard, and it is sent as
     * the producttype query value.
     */
    private String productType;
    private ImageLoader imageLoader;
    private TextView BuyOnlineButton;
    private MatsPagerAdapter matsPagerAdapter;
    private FramesPagerAdapter framesPagerAdapter;
    /**
     * Static, so the wall-view state outlives this instance; onActivityCreated does not reset it.
     * ShowAvailableButtons, both touch handlers, the gesture detector and the wall-view toggles
     * read it.
     */
    public static boolean isCameraOn;
    /**
     * Last diagonal ratio used to size the preview; LoadImage compares the new ratio with it and
     * skips the resize when the diagonal has not changed. It starts at 1.
     */
    private float scaleFactor = 1;
    private LinearLayout OptionsLayout;
    /**
     * Set after the blank mat is chosen in the mats pager. While it is set, a width picked in the
     * mat-width popup is only remembered and the width sent in requests stays 0.
     */
    private boolean isEmptyMatSelected = false;
    /**
     * Width restored into selectedMat and CustomImage when a real mat replaces the blank one.
     */
    private double lastSelectedMat = 0;
    /**
     * Chooses which list the shared popup shows and how a tap in it is applied: 1 products, 2 mat
     * widths, 3 image sizes, 4 currencies. The click handler sets it just before ShowPopup runs.
     */
    private int selectionType = 1;
    /**
     * The most recently opened selection popup; it is dismissed after an item tap and on a
     * configuration change.
     */
    private CustomImageFragment.AdvanceSearchPopup dw;
    /**
     * Number of config loaders to wait for, taken from the arguments; GetProductConfigs starts
     * loaders only for 3, 4 or 6, and a missing argument gives 0.
     */
    private int latchcount = 0;
    /**
     * List inside the newest popup. AdvanceSearchPopup.onCreate assigns it and ShowPopup sizes it
     * with getTotalHeightofListView.
     */
    private ListView currentLV;
    /**
     * Layers that are hidden in wall view so the preview can be dragged across the whole screen;
     * toggleImageMoveFullScreen switches them.
     */
    private LinearLayout stub_side;
    private LinearLayout stub_bottom;
    //Camera
    private TextView StartCameraButton;
    private LinearLayout StartCameraLayout;
    private LinearLayout CameraOffPhone;
    /**
     * Which of the frame and mat pagers is open. Opening one clears the other, and ShowPopup and
     * any pager tap clear both.
     */
    private boolean framesopen;
    private boolean matsopen;
    /**
     * Image loader settings: the error drawable for an empty URI or a failed load, memory and disk
     * caching, EXIF orientation applied, and RGB_565 bitmaps at two bytes per pixel.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.ic_error)
            .showImageOnFail(R.drawable.ic_error)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    private CurrencyOptionAdapter currencyADP;
    /**
     * Counted down once each by the SetupCustomButtons, GetCustomImage and GetCustomImagePrice
     * runs started from setupDefaultCustomImage; WaitToStartCamera waits for all three. A
     * CountDownLatch cannot be reset, so later countdowns on it do nothing.
     */
    private CountDownLatch cameralatch;
    private RelativeLayout mUILayout;
    private RelativeLayout mainView;
    private LinearLayout stub_actual;
    /**
     * Passed to each loader started in GetProductConfigs. Its initial count selects which loaders
     * start, and setupDefaultCustomImage and SetupCustomButtons block until it reaches zero.
     */
    private CountDownLatch latch;
    /**
     * From the "startCamera" argument. WaitToStartCamera opens wall view once setup has finished
     * and then clears it, so a second waiter does nothing.
     */
    private boolean directCameraAccesss = false;
    /**
     * Fling limits used by MyGestureDetector: more than 120 px of horizontal travel, more than 200
     * px/s of horizontal speed, and at most 250 px of vertical drift.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    /**
     * Static, so its value carries over between instances. It is set from the "deeplink" argument
     * only when arguments exist; while it is true, setupDefaultCustomImage matches the deep-link
     * values instead of the product defaults.
     */
    public static boolean deepLink = false;
    /**
     * Deep-link size, mat ID and mat width strings, read only when "deeplink" is true and parsed
     * or matched in setupDefaultCustomImage.
     */
    private String imagewidthDL;
    private String imageheightDL;
    private String matidDL;
    private String matwidthDL;
    /**
     * Cells per row for landscape, measured along the screen's long edge.
     */
    private double numFramesLand = 0;

    /**
     * Inflates the root without attaching it, because the framework adds it to the container. When
     * there is no container the fragment has no place in a layout and returns no view. Child views
     * are found later through the activity, not through this root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        if (container == null)
        {

            return null;
        }

        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.custom_image_fragment, container, false);

        return rootView;
    }


    /**
     * Phones are locked to portrait every time the fragment resumes; tablets may rotate, and
     * onConfigurationChanged rebuilds the orientation-dependent parts.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        mContext = getActivity();

        if (!BaseActivity.getIsTablet()) // Phone
        {
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


    }

    /**
     * Reads the arguments, finds every view through the activity, starts the config loaders and
     * the setup chain, then reads the camera focal length. The order matters: latch must exist
     * before GetProductConfigs reads its count, getnumitemsthatfit must run before any pager
     * adapter counts pages, and CustomImage and gestureDetector must exist before the setup tasks
     * use them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {

        super.onActivityCreated(savedInstanceState);

        mContext = getActivity();

        Bundle args = this.getArguments();


        if(args != null)
        {
            // imageId may be null. producttype is required, because ShowAvailableButtons calls
            // equalsIgnoreCase on it. latchcount falls back to 0, and a latch of 0 lets the setup
            // continue at once without any loader.
            imageId = args.getString("imageId", null);
            productType = args.getString("producttype");
            latchcount = args.getInt("latchcount");
            directCameraAccesss = args.getBoolean("startCamera", false);
            Log.e("testing", "the boolean is: " + directCameraAccesss);
            deepLink = args.getBoolean("deeplink");

            // The deep-link values stay as strings here; setupDefaultCustomImage parses the sizes,
            // and a missing or non-numeric value there ends that setup in its catch.
            if(deepLink)
            {
                imagewidthDL = args.getString("imagewidth");
                imageheightDL = args.getString("imageheight");
                frameidDL = args.getString("frameid");
                matidDL = args.getString("matid");
                matwidthDL = args.getString("matwidth");
            }
        }

        // Three counts, one each from SetupCustomButtons, GetCustomImage and GetCustomImagePrice
        // as started from setupDefaultCustomImage.onPostExecute.
        cameralatch = new CountDownLatch(3);
        AProduct = new aProduct();
        // Created before GetProductConfigs, which selects its loaders from this count.
        latch = new CountDownLatch(latchcount);

        // For example 2.0 on a 320 dpi screen; LoadImage multiplies the print size by it.
        den = mContext.getResources().getDisplayMetrics().density;

        // Uses the loader shared through BaseActivity. If that is null, the library singleton is
        // initialised with its default configuration using BaseActivity's context.
        imageLoader = BaseActivity.imageLoader;

        if (imageLoader == null)
        {
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(BaseActivity.mContext));
        }

        // All of these views come from the activity's layout. An ID that is missing there leaves
        // the field null, and the handlers below use most of these fields without checks.
        mUILayout = (RelativeLayout) mContext.findViewById(R.id.camera_overlay_layout);
        ProductsButton = (Button) mContext.findViewById(R.id.product_button);
        ImageSizesButton = (Button) mContext.findViewById(R.id.image_size_button);
        MatWidthButton = (Button) mContext.findViewById(R.id.mat_width_button);
        CurrencyButton = (Button) mContext.findViewById(R.id.currency_button);
        FrameButton = (ImageView) mContext.findViewById(R.id.frame_button);
        MatButton = (ImageView) mContext.findViewById(R.id.mat_button);
        BuyOnlineButton = (TextView) mContext.findViewById(R.id.buy_online_button);
        FramesViewPager = (ViewPager) mContext.findViewById(R.id.frames_view_pager);
        MatsViewPager = (ViewPager) mContext.findViewById(R.id.mats_view_pager);
        //Camera
        StartCameraButton = (TextView) mContext.findViewById(R.id.wallview_button);
        StartCameraLayout = (LinearLayout) mContext.findViewById(R.id.wallview_layout);
        //FRAMES AND MATS
        FramesMatsLayout = (LinearLayout) mContext.findViewById(R.id.frames_mats_layout);
        FramesPagerLayout = (LinearLayout) mContext.findViewById(R.id.frames_pager_layout);
        MatPagerLayout = (LinearLayout) mContext.findViewById(R.id.mats_pager_layout);
        stub_actual = (LinearLayout) mContext.findViewById(R.id.custom_image_layout);
        stub_side = (LinearLayout) mContext.findViewById(R.id.stub_side_layer);
        stub_bottom = (LinearLayout) mContext.findViewById(R.id.stub_bottom_layer);
        OptionsLayout = (LinearLayout) mContext.findViewById(R.id.Options_layout);
        CameraOnOffLayout = (LinearLayout) mContext.findViewById(R.id.camera_on_off_layout);
        PrinterLayout = (LinearLayout) mContext.findViewById(R.id.print_layout);
        TutorialLayout = (LinearLayout) mContext.findViewById(R.id.tutorial_layout);
        HideOptionsButton = (TextView) mContext.findViewById(R.id.hide_options_button);
        GlStateMessageTextView = (TextView) mContext.findViewById(R.id.glstate_message_textview);

        // Only tablets look this up, so CifLeftWeight is null on phones. The greeting-card switch
        // checks it for null, while the tablet branches of the wall-view toggle use it directly.
        if (BaseActivity.getIsTablet())
        {
            CifLeftWeight =  (LinearLayout) mContext.findViewById(R.id.cif_left_weight);
        }

        //Relative Layout
        ProductsButtonLayout = (RelativeLayout) mContext.findViewById(R.id.products_relative_layout);
        FramesButtonLayout = (RelativeLayout) mContext.findViewById(R.id.frames_relative_layout);
        MatButtonLayout = (RelativeLayout) mContext.findViewById(R.id.mat_relative_layout);
        MatWidthButtonLayout = (RelativeLayout) mContext.findViewById(R.id.matwidth_relative_layout);
        ImageSizebuttonLayout = (RelativeLayout) mContext.findViewById(R.id.imagesize_relative_layout);
        CurrencyButtonLayout = (RelativeLayout) mContext.findViewById(R.id.currency_relative_layout);
        FramesPagerIndicator = (CirclePageIndicator) mContext.findViewById(R.id.frames_pager_indicator);
        MatsPagerIndicator = (CirclePageIndicator) mContext.findViewById(R.id.mats_pager_indicator);
        ActionbarMarginView = mContext.findViewById(R.id.actionbar_margin_view);
        mainView = (RelativeLayout) mContext.findViewById(R.id.main_view_cif);

        // On phones the camera control panel starts hidden. Its close control forwards to
        // StartCameraButton, whose wallview_button handler turns wall view off while it is on.
        if(!BaseActivity.getIsTablet())
        {
            CameraOffPhone = (LinearLayout) mContext.findViewById(R.id.wallview_button_close);
            this.CameraOnOffLayout.setVisibility(View.GONE);

            if (CameraOffPhone != null)
            {
                CameraOffPhone.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        if(StartCameraButton != null)
                        {
                            StartCameraButton.performClick();
                        }


                    }
                });
            }

        }


        // Computed once for both orientations; onConfigurationChanged reuses these values and only
        // picks the other one.
        getnumitemsthatfit();

        CustomImage = new aCustomImage();

        // Needed before GetCustomImage attaches touch listeners that call it.
        gestureDetector = new GestureDetector(mContext, new CustomImageFragment.MyGestureDetector());

        // Loaders run in parallel on the thread pool and fill AProduct while the rest of this
        // method continues.
        GetProductConfigs(productType);

        // Shows only the option buttons the product uses, before any data has arrived.
        ShowAvailableButtons(productType);

        Log.e("DEEP LINK", "SETUP DEFAULT CUSTOM IMAGE");
       // This run waits on latch in the background. openCamera below starts a second run when the
       // permission is held and a camera opens; both runs start the same follow-up tasks, and the
       // second round of countdowns on cameralatch has no effect once it is at zero.
       new setupDefaultCustomImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        FrameLayout frameLayout = (FrameLayout) mContext.findViewById(R.id.main_framelayout);

        // While wall view is on, a touch-down anywhere on the main frame clicks HideOptionsButton,
        // which toggles the option panel. The listener always returns false, so the frame's own
        // touch handling still runs.
        frameLayout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {

                if (isCameraOn && event.getAction() != MotionEvent.ACTION_MOVE)
                {
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        if (HideOptionsButton != null && isCameraOn)
                        {
                            HideOptionsButton.performClick();
                        }
                    }

                    return false;

                }

                return false;
            }
        });

        // Reads the focal length now if the permission is already held; otherwise this only
        // requests the permission.
        openCamera();


    }

    /**
     * Sets the pager cell counts for both orientations from the current display size. Portrait
     * uses the short edge and landscape the long edge, whatever the current orientation is.
     * Tablets divide by 70 px with integer division: an 800 x 1280 portrait screen gives 800 / 70
     * = 11 and 1280 / 70 = 18, and the same screen rotated to 1280 x 800 takes the landscape
     * branch, which swaps the axes and gives the same 11 and 18.
     */
    private void getnumitemsthatfit()
    {
        Display display = mContext.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);


        int orientation = mContext.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            if (BaseActivity.getIsTablet())
            {
                numFramesPort = size.x / 70;
                numFramesLand = size.y / 70;
            }
            else
            {
                // Phones size a cell as 50 dp converted to pixels by HelperFunctions.XdpToPx, so
                // the counts follow physical size rather than raw pixels.
                numFramesPort = size.x / HelperFunctions.XdpToPx(mContext, 50);
                numFramesLand =  size.y / HelperFunctions.XdpToPx(mContext, 50);
            }
        }
        else //LAndscape
        {
            if (BaseActivity.getIsTablet())
            {
                numFramesPort = size.y / 70;
                numFramesLand = size.x / 70;
            }
            else
            {
                numFramesPort = size.y / HelperFunctions.XdpToPx(mContext, 50);
                numFramesLand =  size.x / HelperFunctions.XdpToPx(mContext, 50);
            }
        }
    }

    /**
     * Starts the config loaders selected by latch's current count; each one gets latch and
     * AProduct and runs on the thread pool in parallel with the others. 3 loads products, sizes
     * and currencies; 4 adds frames; 6 adds frames, mats and mat widths. Any other count starts no
     * loader. type is passed to the size, frame, mat and mat-width loaders but not to the product
     * or currency loaders.
     */
    private void GetProductConfigs(String type)
    {
        //GET PRODCUT Configs
        if (latch.getCount() == 3) //ACRYLIC PRINTS AND GREETING CARDS
        {
            Log.e("DEEP LINK", "LATCH: 3");
            new GetImageProducts(imageId, latch, AProduct).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new GetImageProductSizes(imageId, type, latch, AProduct).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new GetImageCurrency(latch, AProduct).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else if (latch.getCount() == 4) //CANVAS PRINTS
        {
            Log.e("DEEP LINK", "LATCH: 4");
            new GetImageProducts(imageId, latch, AProduct).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new GetImageProductSizes(imageId, type, latch, AProduct).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new GetImageCurrency(latch, AProduct).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new GetImageProductFrames(type, latch, AProduct).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else if (latch.getCount() == 6) //FRAMED AND ART PRINTS
        {
            Log.e("DEEP LINK", "LATCH: 6");
            new GetImageProducts(imageId, latch, AProduct).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new GetImageProductSizes(imageId, type, latch, AProduct).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new GetImageCurrency(latch, AProduct).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new GetImageProductFrames(type, latch, AProduct).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new GetImageProductMats(type, latch, AProduct).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new GetImageProductMatWidths(type, latch, AProduct).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Hides the side and bottom layers while the preview may be dragged (allowtomove true) and
     * shows them again otherwise; PositionCorrection.onPreExecute calls it.
     */
    private void toggleImageMoveFullScreen(boolean allowtomove)
    {
        if (allowtomove)
        {
            stub_side.setVisibility(View.GONE);
            stub_bottom.setVisibility(View.GONE);
        }
        else
        {
            stub_side.setVisibility(View.VISIBLE);
            stub_bottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides all six option layouts first, so switching products clears the previous set, then
     * shows those the type uses. canvasprint shows products, frames, size and currency;
     * framedprint and artprint show all six; acrylicprint shows products, size and currency;
     * greetingcard shows the same three and hides the wall-view controls. An unmatched type leaves
     * only the buy button, which is shown whenever wall view is off; a null type throws.
     */
    private void ShowAvailableButtons(String producttype)
    {
        //turn all off first
        ProductsButtonLayout.setVisibility(View.GONE);
        FramesButtonLayout.setVisibility(View.GONE);
        MatButtonLayout.setVisibility(View.GONE);
        MatWidthButtonLayout.setVisibility(View.GONE);
        ImageSizebuttonLayout.setVisibility(View.GONE);
        CurrencyButtonLayout.setVisibility(View.GONE);

        if (!isCameraOn)
        {
           BuyOnlineButton.setVisibility(View.VISIBLE);
        }

        // Matching ignores case, so for example "CanvasPrint" also takes this branch.
        if (producttype.equalsIgnoreCase("canvasprint"))
        {
            ProductsButton.setText("Canvas Print");

            ProductsButtonLayout.setVisibility(View.VISIBLE);
            FramesButtonLayout.setVisibility(View.VISIBLE);
            ImageSizebuttonLayout.setVisibility(View.VISIBLE);
            CurrencyButtonLayout.setVisibility(View.VISIBLE);
        }
        else if (producttype.equalsIgnoreCase("framedprint") || producttype.equalsIgnoreCase("artprint"))
        {
            if(producttype.equalsIgnoreCase("framedprint"))
            {
                ProductsButton.setText("Framed Print");
            }
            else
            {
                ProductsButton.setText("Art Print");
            }

            ProductsButtonLayout.setVisibility(View.VISIBLE);
            FramesButtonLayout.setVisibility(View.VISIBLE);
            MatButtonLayout.setVisibility(View.VISIBLE);
            MatWidthButtonLayout.setVisibility(View.VISIBLE);
            ImageSizebuttonLayout.setVisibility(View.VISIBLE);
            CurrencyButtonLayout.setVisibility(View.VISIBLE);
        }
        else if (producttype.equalsIgnoreCase("acrylicprint"))
        {
            ProductsButton.setText("Acrylic Print");

            ProductsButtonLayout.setVisibility(View.VISIBLE);
            ImageSizebuttonLayout.setVisibility(View.VISIBLE);
            CurrencyButtonLayout.setVisibility(View.VISIBLE);
        }
        else if (producttype.equalsIgnoreCase("greetingcard"))
        {
            ProductsButton.setText("Greeting Card");
            ProductsButtonLayout.setVisibility(View.VISIBLE);
            ImageSizebuttonLayout.setVisibility(View.VISIBLE);
            CurrencyButtonLayout.setVisibility(View.VISIBLE);
            // Greeting cards have no wall view. The product switch shows these controls again when
            // another type is chosen.
            CameraOnOffLayout.setVisibility(View.GONE);
            StartCameraButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Debug logging of the current mat width and print size after each change.
     */
    private void logSelectedSize()
    {
        Log.d("S-M", selectedMat + " ? " + selectedH);
        Log.d("HEIGHT", "IMAGE: " + selectedH);
        Log.d("WIDHT", "IMAGE: " + selectedW);
    }

    /**
     * Hides the action bar on a later pass of the calling thread's looper, so it must be called on
     * a thread with a Looper, here the main thread. The try covers only creating and posting the
     * Handler, not the later run() call.
     */
    private void hideSystemUI()
    {

        try
        {
            new Handler().post(new Runnable()
            {
                @Override
                public void run()
                {

                    mContext.getActionBar().hide();


                }
            });

        }
        catch (Exception e)
        {
            //Do nothing.
        }


    }

    /**
     * Counterpart of hideSystemUI; shows the action bar again when wall view ends, posted the same
     * way.
     */
    private void showSystemUI()
    {
        try
        {
            new Handler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    mContext.getActionBar().show();
                }
            });

        }
        catch (Exception e)
        {
            //Do nothing.
        }

    }

    // Sizes the list to its content, capped to the display height; returns the popup height
    private int getTotalHeightofListView(ListView listView, Button anchor)
    {
        // The list's adapter must already be set, which AdvanceSearchPopup.onCreate does.
        ListAdapter mAdapter = listView.getAdapter();

        int totalHeight = 0;

        // Each row is built by the adapter and measured with no size limit, so the sum is the
        // list's natural height; for example five rows of 96 px give 480.
        for (int i = 0; i < mAdapter.getCount(); i++)
        {
            View mView = mAdapter.getView(i, null, listView);

            mView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            totalHeight += mView.getMeasuredHeight();

        }

        Display display = mContext.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        Log.d("testing", "the y location of the button is: " + anchor.getY());
        Log.d("testing", "the hieght of display is: " + size.y);

        // The cap is the display height minus 200 px on both device types. On a 1280 px tall
        // display the cap is 1080, so 480 stays 480 while 1500 becomes 1080.
        int maxheight = 0;
        if (BaseActivity.getIsTablet())
        {
            maxheight = size.y - 200;
        }
        else
        {
            maxheight = size.y - 200;
        }

        Log.d("TESTING", "THE TOTAL HEIGHT IS: " + totalHeight + " AND THE MAX HEIGHT IS: " + maxheight);

        if(totalHeight > maxheight )
        {
            totalHeight = maxheight;
            Log.d("TESTING", "TOTAL IS BIGGER THAN MAX!");
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers add (count - 1) times their height; five rows with 2 px dividers get 480 + 8 =
        // 488. The count is at least 1 here, because the click handler opens the popup only for a
        // non-empty list.
        params.height =  totalHeight + (listView.getDividerHeight() * (mAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();

        // The returned popup height is the capped row sum plus 50 px, without the dividers, for
        // example 530 for the rows above.
        totalHeight = totalHeight + 50;
        return totalHeight;
    }

    /**
     * Loads URL into target with the shared options; a failed load shows the error drawable, and
     * the started and failed callbacks do nothing. Only when the target is the movable preview
     * does the completion handler resize it to the selected print size.
     */
    private void LoadImage(String URL, ImageView target)
    {
        imageLoader.displayImage(URL, target, options, new SimpleImageLoadingListener()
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

                Log.i("LoadImage", "onLoadingComplete" );

                if (CustomImageView != null)
                {
                    //check what view is it
                    switch (view.getId())
                    {
                        // Other targets, such as frame and mat thumbnails, the frame and mat
                        // buttons and the static preview, match no case and stay as they are.
                        case R.id.custom_imageview:

                            // Ratio of the print's diagonal, mat included on both sides, to the
                            // diagonal of an 8 x 8 square (sqrt(128) = 11.31). For example 16 x 20
                            // with a mat of 2 gives 20 x 24, a diagonal of sqrt(976) = 31.24 and a
                            // factor of 2.76.
                            float newlySelected = (float) (Math.sqrt(Math.pow(selectedW + selectedMat * 2.0f, 2) + Math.pow(selectedH + selectedMat * 2.0f, 2)));

                            float referenceDiagonal = (float) Math.sqrt(128);

                            float newScaleFactor = newlySelected / referenceDiagonal;

                            Display display = mContext.getWindowManager().getDefaultDisplay();
                            Point size = new Point();
                            display.getSize(size);
                            int width = size.x;
                            int height = size.y;

                            // The pixel size is the print size with mat, times density, times 28
                            // over the focal length. A height of 24 at density 2 with focal length
                            // 4.0 gives 24 * 2 * 7 = 336 px, and a width of 20 gives 280 px.
                            double maxHeight = (selectedH + (selectedMat * 2.0f)) * den * (28 / focalLength);
                            double maxWidth = (selectedW + (selectedMat * 2.0f)) * den * (28 / focalLength);

                            // The layout is replaced only when a focal length is known and the
                            // diagonal changed, so reloading the same selection leaves it alone.
                            if (focalLength > 0 && scaleFactor != newScaleFactor)
                            {
                                scaleFactor = newScaleFactor; //this is the factor that scale the original image
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) maxWidth, (int) maxHeight);
                                CustomImageView.setLayoutParams(lp);
                            }

                            break;
                    }

                }
            }
        }, new ImageLoadingProgressListener()
        {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total)
            {

            }
        });
    }

    /**
     * Closes any open popup, whose height was measured for the old display, and rebuilds both
     * pager adapters, because their page and cell counts depend on orientation. The per-row counts
     * were computed for both orientations in onActivityCreated, so only which one is used changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        try
        {
            if (dw != null)
            {
                dw.dismiss();
            }
        }
        catch (Exception e)
        {
            //do nothing.
        }

        // A new adapter is set rather than only notifying the old one, so the ViewPager drops
        // pages that were laid out for the old orientation.
        if (AProduct.getFrames() != null)
        {
            framesPagerAdapter = new FramesPagerAdapter();
            FramesViewPager.setAdapter(framesPagerAdapter);
            FramesPagerIndicator.setViewPager(FramesViewPager);
            framesPagerAdapter.notifyDataSetChanged();
        }

        if (AProduct.getMats() != null)
        {
            matsPagerAdapter = new MatsPagerAdapter();
            MatsViewPager.setAdapter(matsPagerAdapter);
            matsPagerAdapter.notifyDataSetChanged();
            MatsPagerIndicator.setViewPager(MatsViewPager);
        }

        // An open tutorial dialog is closed and shown again at 70% x 70% of the display in
        // portrait or 40% x 90% in landscape, for example 560 x 896 on an 800 x 1280 screen. This
        // path uses those proportions on phones as well as tablets.
        if (TutorialDialog != null && TutorialDialog.isShowing())
        {
            TutorialDialog.dismiss();

            Display display = mContext.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(TutorialDialog.getWindow().getAttributes());

            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                lp.width = (int) (size.x * 0.7);
                lp.height = (int) (size.y * 0.7);
            }
            else
            {
                lp.width = (int) (size.x * 0.4);
                lp.height = (int) (size.y * 0.9);
            }

            // The new size is applied after show(), in the same order the tutorial handlers use.
            TutorialDialog.show();
            TutorialDialog.getWindow().setAttributes(lp);
        }
    }

    /**
     * Reads the focal length and then reruns setupDefaultCustomImage. Without the permission it
     * only asks for it and returns. Without camera hardware, or when no camera opens, focalLength
     * stays 0 and LoadImage leaves the preview at its layout size.
     */
    private void openCamera()
    {
        if (!checkAndRequestPermissions()) {
            return;
        }

        boolean hasCamera = checkCameraHardware(mContext);

        if (!hasCamera)
        {
            return;
        }

        Camera cameraOpen = getCameraInstance();
        if (cameraOpen == null)
        {
            return;
        }

        Camera.Parameters param = cameraOpen.getParameters();
        focalLength = param.getFocalLength();
        // Released at once, because the camera is opened only to read its parameters and an open
        // Camera blocks other users of it.
        cameraOpen.release();

      new setupDefaultCustomImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns true when the permission is already granted. Otherwise it asks for CAMERA with
     * CAMERA_PERMISSION_REQUEST_CODE and returns false, because the answer arrives later and
     * asynchronously.
     */
    private boolean checkAndRequestPermissions() {
        if (checkCameraPermission()) {
            return true;
        }
        ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
        return false;
    }

    private boolean checkCameraPermission() {
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Camera.open() opens the first back-facing camera and returns null on a device without one;
     * an exception (camera in use or absent) also gives null here. The caller must release any
     * camera it receives.
     */
    public static Camera getCameraInstance()
    {
        Camera c = null;
        try
        {
            c = Camera.open(); // attempt to get a Camera instance
        }
        catch (Exception e)
        {
            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }

    /**
     * True when the package manager reports FEATURE_CAMERA, which means a camera facing away from
     * the screen.
     */
    private boolean checkCameraHardware(Context context)
    {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Reads the focal length as openCamera does, then resizes the movable preview at once with the
     * same formula as LoadImage, but without LoadImage's checks for a positive focal length or a
     * changed diagonal. It does not rerun setupDefaultCustomImage, and before the first preview
     * response it stores only focalLength.
     */
    public void cameraPermissionGranted() {
        // Called once camera permission has been granted
        Camera cameraOpen = getCameraInstance();
        if (cameraOpen == null) {
            return;
        }
        Camera.Parameters param = cameraOpen.getParameters();
        focalLength = param.getFocalLength();
        cameraOpen.release();
        if(CustomImageView != null) {
            float newlySelected = (float) (Math.sqrt(Math.pow(selectedW + selectedMat * 2.0f, 2) + Math.pow(selectedH + selectedMat * 2.0f, 2)));
            float referenceDiagonal = (float) Math.sqrt(128);
            float newScaleFactor = newlySelected / referenceDiagonal;
            Display display = mContext.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            double maxHeight = (selectedH + (selectedMat * 2.0f)) * den * (28 / focalLength);
            double maxWidth = (selectedW + (selectedMat * 2.0f)) * den * (28 / focalLength);

            scaleFactor = newScaleFactor; //this is the factor that scale the original image
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) maxWidth, (int) maxHeight);
            CustomImageView.setLayoutParams(lp);

        }
    }

    /**
     * Turns horizontal flings into navigation back to ArtworkViewActivity while wall view is off.
     * It always returns false, so the detector never reports an event as handled and the touch
     * listeners keep consuming.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener
    {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            Log.d("TESTING", "I GOT HERE");

            // Flings navigate only while wall view is off; while it is on, the drag listener
            // consumes touches on the movable preview.
            if (!isCameraOn)
            {
                try
                {
                    // A fling that drifts more than 250 px vertically is not counted as a
                    // horizontal swipe.
                    if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    {
                        Log.d("TESTING3", "I GOT HERE");

                        return false;
                    }

                    // Leftward fling: start x minus end x is more than 120 px at more than 200
                    // px/s. For example a fling from 500 to 300 at -900 px/s opens
                    // ArtworkViewActivity with direction goRight and finishes this activity. Any
                    // exception, including a null start event, is swallowed by the catch.
                    if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
                    {
                        Intent i = new Intent(mContext, ArtworkViewActivity.class);
                        // CLEAR_TOP together with SINGLE_TOP reuses an ArtworkViewActivity already
                        // on the back stack and removes what lies above it, instead of stacking a
                        // new one.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        i.putExtra("direction", "goRight");
                        startActivity(i);
                        mContext.finish();
                        // The transition override has to follow startActivity or finish directly
                        // to apply to this switch.
                        mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                    }
                    else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
                    {
                        // Rightward fling with the same limits opens it with goLeft and the
                        // opposite slide.
                        Intent i = new Intent(mContext, ArtworkViewActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        i.putExtra("direction", "goLeft");
                        startActivity(i);
                        mContext.finish();
                        mContext.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    }
                }
                catch (Exception e)
                {
                    // nothing
                }
            }

            return false;
        }




    }

    /**
     * Calls toggleImageMoveFullScreen at once in onPreExecute and defers the rest to
     * onPostExecute, which the AsyncTask posts back to the main thread after its empty background
     * step. With allowtomove false it moves the movable preview back to the position saved when
     * wall view started. execute() queues it on the serial executor.
     */
    private class PositionCorrection extends AsyncTask<Void, Void, Void>
    {

        private boolean allowtomove = false;

        public PositionCorrection(boolean allowtomove)
        {
            this.allowtomove = allowtomove;
        }

        protected void onPreExecute()
        {
            super.onPreExecute();

            toggleImageMoveFullScreen(allowtomove);
        }

        @Override
        protected void onPostExecute(Void result)
        {

            super.onPostExecute(result);

            if (!allowtomove)
            {
                Log.d("testing", "x is: " + CustomImageOriginalX + " and y is: " + CustomImageOriginalY);

                CustomImageView.setX(CustomImageOriginalX);
                CustomImageView.setY(CustomImageOriginalY);
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            return null;
        }
    }

    /**
     * Waits for the config loaders, then fills the option buttons from CustomImage, builds the
     * frame and mat pagers and attaches the click handlers. The background step waits on the field
     * latch, not on mLatch; mLatch is cameralatch and is counted down only after the wiring. An
     * interrupt is logged, and the UI step still runs.
     */
    private class SetupCustomButtons extends AsyncTask<Void, Void, Void>
    {
        private CountDownLatch mLatch;

        public SetupCustomButtons(CountDownLatch latch)
        {
            mLatch = latch;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                latch.await();
            }
            catch (InterruptedException e)
            {
                Log.d("Xco-s", "1" + e);
            }
            catch (Exception e)
            {
                // Null exception
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {


            // Set up user selection layout once all settings or set up
            Log.d("TESTING", "THE ID IS: " + CustomImage.getAFrame().frameID);
            // setupDefaultCustomImage puts in blank placeholders when nothing matched; a blank ID
            // shows the gradient instead of a thumbnail.
            if (CustomImage.getAFrame().frameID.length() == 0)
            {
                FrameButton.setImageResource(R.drawable.button_bar_gradient);
            }
            else
            {
                LoadImage(CustomImage.getAFrame().frameImageUrl, FrameButton);
            }

            if (CustomImage.getAMat().matID.length() == 0)
            {
                MatButton.setImageResource(R.drawable.button_bar_gradient);
            }
            else
            {
                LoadImage(CustomImage.getAMat().matImageUrl, MatButton);
            }

            // Three-line size label: width 16 and height 20 give 16.0", x and 20.0" on separate
            // lines. String.format uses the default locale, so some locales show 16,0.
            String sizeValue = String.format("%.1f", CustomImage.getAImageSize().width) + "\"\n x \n" + String.format("%.1f", CustomImage.getAImageSize().height) + "\"";
            ImageSizesButton.setText(sizeValue);
            String matWidthValue = String.format("%.1f", CustomImage.getMatWidth()) + "\"";
            MatWidthButton.setText(matWidthValue);
            // The currency button shows the currency ID of the chosen entry.
            CurrencyButton.setText(CustomImage.getACurrency().currencyID);

            // Pagers are built only when the product has frames or mats; an adapter's page count
            // reads AProduct each time it is asked.
            if (AProduct.getFrames() != null)
            {
                framesPagerAdapter = new FramesPagerAdapter();
                FramesViewPager.setAdapter(framesPagerAdapter);
                FramesPagerIndicator.setViewPager(FramesViewPager);
            }

            if (AProduct.getMats() != null)
            {
                matsPagerAdapter = new MatsPagerAdapter();
                MatsViewPager.setAdapter(matsPagerAdapter);
               MatsPagerIndicator.setViewPager(MatsViewPager);
            }

            // Each run attaches fresh listeners that replace any earlier ones, so the rerun after
            // a product switch rewires the same views.
            ProductsButton.setOnClickListener(new MyOnClickListener());
            FrameButton.setOnClickListener(new MyOnClickListener());
            MatButton.setOnClickListener(new MyOnClickListener());
            ImageSizesButton.setOnClickListener(new MyOnClickListener());
            MatWidthButton.setOnClickListener(new MyOnClickListener());
            CurrencyButton.setOnClickListener(new MyOnClickListener());
            BuyOnlineButton.setOnClickListener(new MyOnClickListener());
            HideOptionsButton.setOnClickListener(new MyOnClickListener());
            PrinterLayout.setOnClickListener(new MyOnClickListener());
            TutorialLayout.setOnClickListener(new MyOnClickListener());

            // Tablets toggle wall view from StartCameraLayout, which is handled as
            // wallview_layout. Phones use StartCameraButton, handled as wallview_button, which
            // also checks the permission.
            if (BaseActivity.getIsTablet())
            {
                StartCameraLayout.setOnClickListener(new MyOnClickListener());
            }
            else
            {
                StartCameraButton.setOnClickListener(new MyOnClickListener());
            }

            // Counted only after the UI is wired, so WaitToStartCamera cannot click the wall-view
            // control before it has a listener.
            if (mLatch != null)
            {
                mLatch.countDown();
            }


        }
    }

    /**
     * Waits for the config loaders, then copies the initial frame, mat, mat width, size and
     * currency into CustomImage: the deep-link values when deepLink is set, otherwise the product
     * defaults. IDs are compared ignoring case, and the first match wins. onPostExecute then
     * starts the button setup, the preview and price requests, all counting cameralatch, and the
     * camera waiter.
     */
    private class setupDefaultCustomImage extends AsyncTask<Void , Void, String>
    {
        protected String doInBackground(Void... args)
        {

            try
            {
                //frames
                latch.await();

                // Products without a frame loader leave the frame list null, and this section is
                // skipped.
                if(AProduct.getFrames() != null)
                {
                    if (AProduct.getFrames().size() > 6)
                    {
									Log.d("FRAMES","FRAME ID: " + AProduct.getFrames().get(6).frameID );
                    }

                    // A deep-link frame ID with no match leaves the frame unset; the placeholder
                    // step below then fills in a blank one.
                    if(deepLink)
                    {
                        for(int x = 0; x < AProduct.getFrames().size(); x ++)
                        {
                            if(AProduct.getFrames().get(x).frameID.equalsIgnoreCase(frameidDL))
                            {
                                CustomImage.setAFrame(AProduct.getFrames().get(x));
                                break;
                            }
                        }
                    }
                    else
                    {
                        for(int x = 0; x < AProduct.getFrames().size(); x ++)
                        {
                            // The default ID is the receiver of equalsIgnoreCase, so a null
                            // default throws and ends the setup in the catch.
                            if(AProduct.getDefaultFrameId().equalsIgnoreCase(AProduct.getFrames().get(x).frameID))
                            {
                                CustomImage.setAFrame(AProduct.getFrames().get(x));
                                break;
                            }
                        }

                    }
                }

                //mats
                if(AProduct.getMats() != null)
                {
                    if (AProduct.getMats().size() > 6)
                    {
									Log.d("MAT","MAT ID: " + AProduct.getMats().get(6).matID);
                    }

                    if(deepLink)
                    {
                        for(int x = 0; x < AProduct.getMats().size(); x ++)
                        {
                            if(AProduct.getMats().get(x).matID.equalsIgnoreCase(matidDL))
                            {
                                CustomImage.setAMat(AProduct.getMats().get(x));
                                break;
                            }
                        }

                    }
                    else
                    {
                        for(int x = 0; x < AProduct.getMats().size(); x ++)
                        {
                            if(AProduct.getDefaultMatId().equalsIgnoreCase(AProduct.getMats().get(x).matID))
                            {
                                CustomImage.setAMat(AProduct.getMats().get(x));
                                break;
                            }
                        }
                    }
                }

                //mat width
                if(AProduct.getMatWidths() != null)
                {
                    if (AProduct.getMatWidths().size() > 6)
                    {
									Log.d("MAT","WIDTH: " + AProduct.getMatWidths().get(6));
                    }

                    if(deepLink)
                    {
                        for(int x = 0; x < AProduct.getMatWidths().size(); x ++)
                        {
                            // The parsed primitive double on the left makes Java unbox the list
                            // element, so this compares values, not Double references. A missing
                            // matwidth argument matches no width; a non-numeric one throws here
                            // and ends the setup in the catch.
                            if(matwidthDL != null && (Double.parseDouble(matwidthDL) == (AProduct.getMatWidths().get(x))))
                            {
                                // A deep-link width also sets selectedMat here, because the
                                // default assignment further down is skipped for deep links.
                                selectedMat = AProduct.getMatWidths().get(x).floatValue();
															Log.d("MAT","FOUND'EM!");
                                CustomImage.setMatWidth(AProduct.getMatWidths().get(x));
                                break;
                            }
                        }
                    }
                    else
                    {
                        // In the default path selectedMat is set later from getDefaultMatWidth,
                        // whether or not an entry matched here.
                        for(int x = 0; x < AProduct.getMatWidths().size(); x ++)
                        {
                            if((AProduct.getDefaultMatWidth() == (AProduct.getMatWidths().get(x))))
                            {
                                CustomImage.setMatWidth(AProduct.getMatWidths().get(x));
                                break;
                            }
                        }
                    }

                }

                if(AProduct.getImageSizes() != null)
                {
                    // The deep-link size is used as given even when no entry matches. selectedH
                    // and selectedW drive the preview size, while CustomImage's size, which the
                    // requests send, is set only on an exact match.
                    if(deepLink)
                    {
                        // Double.parseDouble throws on a null or non-numeric string, which ends
                        // the setup in the catch below.
                        selectedH = (float) Double.parseDouble(imageheightDL);
                        selectedW = (float) Double.parseDouble(imagewidthDL);

                        for(int x = 0; x < AProduct.getImageSizes().size(); x ++)
                        {
                            if(selectedH == AProduct.getImageSizes().get(x).height && selectedW == AProduct.getImageSizes().get(x).width)
                            {
                                CustomImage.setAImageSize(AProduct.getImageSizes().get(x));
                                // In this branch originalH and originalW take the product
                                // defaults, not the deep-link size.
                                originalH = (float)AProduct.getDefaultHeight();
                                originalW = (float)AProduct.getDefaultWidth();
                                break;
                            }
                        }

                    }
                    else
                    {
                        for(int x = 0; x < AProduct.getImageSizes().size(); x ++)
                        {
                            // Both sides must be equal: the entry equal to the product's default
                            // size becomes the selection, so a 16 x 20 default picks the 16 x 20
                            // entry.
                            if((AProduct.getDefaultHeight() == AProduct.getImageSizes().get(x).height) && (AProduct.getDefaultWidth() == AProduct.getImageSizes().get(x).width))
                            {
                                CustomImage.setAImageSize(AProduct.getImageSizes().get(x));
                                originalH = (float)AProduct.getDefaultHeight();
                                originalW = (float)AProduct.getDefaultWidth();
                                selectedH = (float)AProduct.getDefaultHeight();
                                selectedW = (float)AProduct.getDefaultWidth();
                                break;
                            }
                        }
                    }
                }

                // Any frame or mat not matched above is replaced by a placeholder with blank
                // fields. Later code treats a blank frameID or matID as "none" and reads these
                // objects without null checks. An exception earlier in this block jumps straight
                // to the catch, which sets the same placeholders but skips the mat width and the
                // currency.
                if(CustomImage.getAFrame() == null)
                {
                    aFrame theframe = new aFrame("","","","");
                    CustomImage.setAFrame(theframe);
                }
                if(CustomImage.getAMat() == null)
                {
                    aMat theMat = new aMat("","","","");
                    CustomImage.setAMat(theMat);
                }

                // Deep links keep the selectedMat set from the matched width, or 0 if none
                // matched; otherwise the product default is used.
                if (!deepLink)
                {
                    selectedMat = (float) AProduct.getDefaultMatWidth();
                }

                // Stored on CustomImage next to the choices.
                CustomImage.setProductType(productType);

                //currency
                CustomImage.setACurrency(AProduct.getCurrency().get(DataStore.getCurrency()));


            }

            catch (InterruptedException e)
            {
                // An interrupt is only logged; none of the choices after the wait are made.
                Log.d("Xco-s", "0" + e);
            }
            catch (Exception e)
            {
                // Null exception
                if (CustomImage.getAFrame() == null)
                {
                    CustomImage.setAFrame(new aFrame("","","",""));
                }
                if (CustomImage.getAMat() == null)
                {
                    CustomImage.setAMat(new aMat("","","",""));
                }
            }

            return null;
        }

        /**
         * Runs on the main thread after the choices are set, so the tasks below read a filled
         * CustomImage. All four go to the thread pool and run in parallel; WaitToStartCamera
         * blocks on cameralatch until the other three have counted down.
         */
        protected void onPostExecute(String string)
        {
            Log.e("DEEP LINK", "POST EXECUTE");
            new SetupCustomButtons(cameralatch).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new GetCustomImage(cameralatch).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new GetCustomImagePrice(cameralatch).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new WaitToStartCamera().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    /**
     * Requests the preview image URL for the current choice and loads it into both preview views.
     * With a latch, as in the first setup, it counts the latch down once on success or failure;
     * selection changes pass null.
     */
    private class GetCustomImage extends AsyncTask<Void, Void, String>
    {

        private CountDownLatch mLatch;

        public GetCustomImage(CountDownLatch aLatch)
        {
            mLatch = aLatch;
        }

        @Override
        protected String doInBackground(Void... Args)
        {
            String result = null;

            HttpsURLConnection connections = null;
            BufferedReader reader = null;
            try
            {
                // Each query value is appended in its Java string form, so a double width of 2
                // appears as 2.0.
                String url = URLHelper.getPixelsCustomImageUrl() + "?imageid=" + imageId
                        + "&producttype=" + productType
                        + "&matid=" + CustomImage.getAMat().matID
                        + "&matwidth=" + CustomImage.getMatWidth()
                        + "&imagewidth=" + CustomImage.getAImageSize().width
                        + "&imageheight=" + CustomImage.getAImageSize().height
                        + "&frameid=" + CustomImage.getAFrame().frameID;

                URL requestURL = new URL(url);
                connections = (HttpsURLConnection) requestURL.openConnection();
                // Each request carries the client token from DataStore as a Bearer Authorization
                // header.
                connections.setRequestProperty("Authorization", "Bearer " + DataStore.getClientToken());

                reader = new BufferedReader(new InputStreamReader(connections.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String line;

                // readLine drops the line breaks, so the body is joined into one string; the JSON
                // parser accepts that.
                while ((line = reader.readLine()) != null)
                {
                    stringBuilder.append(line);
                }

                reader.close();
                result = stringBuilder.toString();

            }
            catch (MalformedURLException e)
            {
                Log.d("TESTING", "faILA" + e);
            }
            catch (IOException e)
            {
                Log.d("TESTING", "faILB" + e);
            }
            catch (Exception e)
            {
                //nullpointer?
            }
            finally
            {
                // Runs on every path, with null for whichever of the two was never created.
                HelperFunctions.closeQuietly(reader, connections);
            }

            // The result is null on any failure. onPostExecute then throws inside the parse, so it
            // loads no image, and its catch counts down mLatch.
            return result;
        }

        /**
         * Nothing is counted down while mContext is null, so a latch waiter would keep waiting in
         * that case.
         */
        protected void onPostExecute(String result)
        {

            if (mContext != null)
            {
                // Looked up from the activity on every response, so the fields point at the
                // current layout's views.
                CustomImageView = (ImageView) mContext.findViewById(R.id.custom_imageview);
                StaticCustomImageView = (ImageView) mContext.findViewById(R.id.static_custom_imageview);
                CustomImageLayout = (LinearLayout) mContext.findViewById(R.id.custom_image_layout);

                if (StaticCustomImageView != null)
                {
                    // Returning the opposite of the detector's result consumes the touch-down,
                    // which the detector reports as unhandled, so the view keeps receiving the
                    // rest of the gesture and flings can be detected.
                    StaticCustomImageView.setOnTouchListener(new View.OnTouchListener()
                    {
                        @Override
                        public boolean onTouch(View v, MotionEvent event)
                        {
                            return !gestureDetector.onTouchEvent(event);
                        }
                    });
                }

                try
                {
                    JSONObject response = new JSONObject(result);
                    CustomImageurl = response.getString("imageurl");


                    // Both previews load the same URL; only the movable one is resized when the
                    // load completes.
                    LoadImage(CustomImageurl, CustomImageView);

                    LoadImage(CustomImageurl, StaticCustomImageView);

                    // A new drag listener is attached on each response and starts with a stored
                    // position of 0, so the next touch-down reads the view's current place.
                    CustomImageView.setOnTouchListener(new MyMoveOnTouch());

                    // A response with an "imageurl" field counts down the camera latch, as does a failure. With
                    // a null mLatch, as in the refreshes after a selection, nothing is counted.
                    if(mLatch != null)
                        mLatch.countDown();


                }

                catch (JSONException e)
                {
                    e.printStackTrace();
                    if(mLatch != null)
                        mLatch.countDown();
                }
                catch (Exception e)
                {
                    //none?
                    Log.d("TESTING", "faILC" + e);
                    if(mLatch != null)
                        mLatch.countDown();
                }
            }

        }
    }

    /**
     * Drags the movable preview while wall view is on and consumes those events; with wall view
     * off it forwards them to the gesture detector, as the static preview does. aPosX and aPosY
     * hold the view's position, read from the view on a touch-down while they are 0.
     */
    @SuppressLint("ClickableViewAccessibility")
    private class MyMoveOnTouch implements View.OnTouchListener
    {
        private float aPosX;
        private float aPosY;
        private float aLastTouchX;
        private float aLastTouchY;

        private static final int INVALID_POINTER_ID = -1;

        private int mActivePointerId = INVALID_POINTER_ID;

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if (isCameraOn)
            {
                // Masking removes the pointer index bits, so multi-touch actions compare equal to
                // the plain action constants.
                switch (event.getAction() & MotionEvent.ACTION_MASK)
                {
                    case MotionEvent.ACTION_DOWN:
                    {

                        try
                        {

                            final int pointerIndex = 0;
                            mActivePointerId = event.getPointerId(pointerIndex); //pointer meaning the finger
                            final float x = event.getX(mActivePointerId);
                            final float y = event.getY(mActivePointerId);

                            // Remember where we started
                            aLastTouchX = x;
                            aLastTouchY = y;

                            //initiatize new x and y
                            if (aPosX == 0)
                            {
                                // 0 stands for "not read yet", so a view that sits at exactly 0 is
                                // read again on every touch-down.
                                aPosX = v.getX();
                            }
                            if (aPosY == 0)
                            {
                                aPosY = v.getY();
                            }
                        }
                        catch (Exception e)
                        {
                            //null exception
                        }

                        break;
                    }
                    case MotionEvent.ACTION_MOVE:
                    {
                        try
                        {


                            // Find the index of the active pointer and fetch its position
                            final int pointerIndex = event.findPointerIndex(mActivePointerId);
                            final float x = event.getX(pointerIndex);
                            final float y = event.getY(pointerIndex);

                            // Calculate the distance moved
                            final float dx = x - aLastTouchX;
                            final float dy = y - aLastTouchY;

                            // aLastTouchX and aLastTouchY are set only on touch-down, so each move
                            // adds the offset from the touch-down point to the stored position and
                            // places the view there.
                            aPosX += dx;
                            aPosY += dy;

                            v.setX(aPosX);
                            v.setY(aPosY);
                        }
                        catch (Exception e)
                        {

                        }

                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    {
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    {
                        mActivePointerId = INVALID_POINTER_ID;
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_UP:
                    {
                        try
                        {
                            final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                            final int pointerId = event.getPointerId(pointerIndex);

                            // When the tracked finger lifts, tracking moves to another finger:
                            // index 1 if the lifted one was index 0, otherwise index 0.
                            if (pointerId == mActivePointerId)
                            {
                                // This was our active pointer going up. Choose a new
                                // active pointer and adjust accordingly.
                                final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                                mActivePointerId = event.getPointerId(newPointerIndex);
                            }
                        }
                        catch (Exception e)
                        {
                            //nullpointer
                        }

                        break;
                    }
                }

                // Consumed so the view keeps receiving move events for the drag.
                return true;
            }

            else

            {
                //view not the camera open
                return !gestureDetector.onTouchEvent(event);
            }

        }


        /**
         * Clears the stored position and touch point so the next touch-down reads the view's place
         * again.
         */
        private void reset()
        {
            aPosX = 0;
            aPosY = 0;
            aLastTouchX = 0;
            aLastTouchY = 0;

        }
    }

    /**
     * Bubble popup anchored to the tapped option button, holding one list whose adapter depends on
     * selectionType; ShowPopup builds that adapter before creating the popup.
     */
    private class AdvanceSearchPopup extends CustomBubblePopupWindow
    {
        public AdvanceSearchPopup(View anchor)
        {
            super(anchor, false, 0, false, 0, false);
        }

        @SuppressLint("InflateParams")
        @Override
        protected void onCreate()
        {
            // inflate layout
            LayoutInflater inflater = (LayoutInflater) this.anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated without a parent, so the layout parameters declared on the root in XML are
            // not applied.
            View root = inflater.inflate(R.layout.size_popup_layout, null);
            setContentView(root);

            // Kept in a field so ShowPopup can size this list after the popup has been
            // constructed.
            currentLV = (ListView) root.findViewById(R.id.size_listview);

            // The adapters come from ShowPopup.onPostExecute; a selectionType outside 1 to 4
            // leaves the list without an adapter.
            if (selectionType == 1)
            {
                currentLV.setAdapter(productsADP);
            }
            else if (selectionType == 2)
            {
                currentLV.setAdapter(matWidthADP);
            }
            else if (selectionType == 3)
            {
                currentLV.setAdapter(imageSizeADP);
            }
            else if (selectionType == 4)
            {
                currentLV.setAdapter(currencyADP);
            }


            currentLV.setOnItemClickListener(new MyOnItemClickListener());
        }
    }

    /**
     * Applies a tap in the popup according to selectionType, refetches preview and price without a
     * latch when the choice changes, and then closes the popup.
     */
    private class MyOnItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            String footprintText = null;

            switch (selectionType)
            {
                case 1:

                    Bundle args = new Bundle();
                    args.putString("imageId", imageId);

                    // The row's tag is read as the product type string; a row without a tag throws
                    // at the first comparison below.
                    String newproduct = (String) view.getTag();

                    FragmentTransaction transaction = getFragmentManager().beginTransaction();

                    if (newproduct.equalsIgnoreCase("canvasprint"))
                    {
                        ProductsButton.setText("Canvas Print");
                        // Each switch replaces latch with the loader count for the new type (4 for
                        // canvas, 6 for framed and art, 3 for acrylic and greeting cards) before
                        // GetProductConfigs reads it. CustomImage and AProduct are replaced too,
                        // so no choice from the old product is kept, while loaders still running
                        // for the old product keep their own old objects.
                        latch = new CountDownLatch(4);
                        CustomImage = new aCustomImage();
                        AProduct = new aProduct();
                        productType = "canvasprint";
                        GetProductConfigs(productType);
                        ShowAvailableButtons(productType);
                        // On a phone in wall view the start button stays hidden, and wall view is
                        // turned off through the camera panel's close control. Otherwise the
                        // camera controls are shown again, undoing what a greeting card hid.
                        if(!BaseActivity.getIsTablet() && isCameraOn)
                        {
                            StartCameraButton.setVisibility(View.INVISIBLE);

                        }
                        else
                        {
                            CameraOnOffLayout.setVisibility(View.VISIBLE);
                            StartCameraButton.setVisibility(View.VISIBLE);
                        }
                        new setupDefaultCustomImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    else if (newproduct.equalsIgnoreCase("framedprint"))
                    {

                        ProductsButton.setText("Framed Print");
                        latch = new CountDownLatch(6);
                        CustomImage = new aCustomImage();
                        AProduct = new aProduct();
                        productType = "framedprint";
                        GetProductConfigs(productType);
                        ShowAvailableButtons(productType);

                        if(!BaseActivity.getIsTablet() && isCameraOn)
                        {
                            StartCameraButton.setVisibility(View.INVISIBLE);

                        }
                        else
                        {
                            CameraOnOffLayout.setVisibility(View.VISIBLE);
                            StartCameraButton.setVisibility(View.VISIBLE);
                        }
                        new setupDefaultCustomImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    else if (newproduct.equalsIgnoreCase("acrylicprint"))
                    {

                        ProductsButton.setText("Acrylic Print");
                        latch = new CountDownLatch(3);
                        CustomImage = new aCustomImage();
                        AProduct = new aProduct();
                        productType = "acrylicprint";
                        GetProductConfigs(productType);
                        ShowAvailableButtons(productType);
                        if(!BaseActivity.getIsTablet() && isCameraOn)
                        {
                            StartCameraButton.setVisibility(View.INVISIBLE);

                        }
                        else
                        {
                            CameraOnOffLayout.setVisibility(View.VISIBLE);
                            StartCameraButton.setVisibility(View.VISIBLE);
                        }
                        new setupDefaultCustomImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    else if (newproduct.equalsIgnoreCase("artprint"))
                    {

                        ProductsButton.setText("Art Print");
                        latch = new CountDownLatch(6);
                        CustomImage = new aCustomImage();
                        AProduct = new aProduct();
                        productType = "artprint";
                        GetProductConfigs(productType);
                        ShowAvailableButtons(productType);
                        if(!BaseActivity.getIsTablet() && isCameraOn)
                        {
                            StartCameraButton.setVisibility(View.INVISIBLE);

                        }
                        else
                        {
                            CameraOnOffLayout.setVisibility(View.VISIBLE);
                            StartCameraButton.setVisibility(View.VISIBLE);
                        }

                        new setupDefaultCustomImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    else if (newproduct.equalsIgnoreCase("greetingcard"))
                    {

                        ProductsButton.setText("Greeting Card");
                        latch = new CountDownLatch(3);
                        CustomImage = new aCustomImage();
                        AProduct = new aProduct();
                        productType = "greetingcard";
                        GetProductConfigs(productType);
                        ShowAvailableButtons(productType);
                        // greeting cards have no wall view, so leave the camera view if it is on
                        if (isCameraOn)
                        {
                            // These steps follow the wall-view-off branch of the wallview_button
                            // handler, without the permission check or the orientation reset.
                            isCameraOn = false;
                            StartCameraButton.setText("Wall View");
                            StartCameraButton.setVisibility(View.GONE);
                            if (CifLeftWeight != null)
                            {
                                CifLeftWeight.setVisibility(View.VISIBLE);
                            }
                            isOptionsShowing = true;
                            CustomPriceTextView.setVisibility(View.VISIBLE);
                            BuyOnlineButton.setVisibility(View.VISIBLE);


                            if (BaseActivity.getIsTablet())
                            {
                                LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                                linearLayoutParam.weight = 0.25f;

                                if (test != null)
                                    test.setLayoutParams(linearLayoutParam);

                                if (BaseActivity.getIsTablet())
                                {
                                    PrinterLayout.setVisibility(View.GONE);
                                    TutorialLayout.setVisibility(View.GONE);
                                }
                                else
                                {
                                    PrinterButton.setVisibility(View.GONE);
                                    TutorialButton.setVisibility(View.GONE);
                                }

                                HideOptionsButton.setVisibility(View.GONE);
                                if (test != null)
                                    test.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                            }
                            else
                            {
                                if (test != null)
                                {
                                    test.setVisibility(View.VISIBLE);
                                }
                                CameraOnOffLayout.setVisibility(View.GONE);
                                StartCameraButton.setVisibility(View.INVISIBLE);
                            }

                            OptionsLayout.setVisibility(View.VISIBLE);
                            GlStateMessageTextView.setVisibility(View.INVISIBLE);
                            CustomImageView.setVisibility(View.INVISIBLE);
                            StaticCustomImageView.setVisibility(View.VISIBLE);
                            new PositionCorrection(false).execute();
                            showSystemUI();

                        }
                        new setupDefaultCustomImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                    transaction.commit();

                    break;

                // While the blank mat is chosen, the tapped width only goes into lastSelectedMat
                // and the width sent stays 0, although the button shows the tapped value. For
                // example: blank mat, tap 2.0, the button reads 2.0" and requests send 0.0;
                // choosing a real mat afterwards restores 2.0.
                case 2:

                    footprintText = String.format("%.1f", AProduct.getMatWidths().get(position)) + "\"";

                    if (!isEmptyMatSelected)
                    {
                        Log.e("NO MATE SELECTED", "FALSE");
                        selectedMat = AProduct.getMatWidths().get(position).floatValue();
                        CustomImage.setMatWidth(AProduct.getMatWidths().get(position));
                    }

                    else
                    {
                        Log.e("NO MATE SELECTED", "TRUE");
                        selectedMat = 0f;
                        CustomImage.setMatWidth(0.0);
                    }

                    lastSelectedMat = AProduct.getMatWidths().get(position).floatValue();

                    MatWidthButton.setText(footprintText);

                    logSelectedSize();

                    new GetCustomImage(null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    new GetCustomImagePrice(null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;

                // Updates both the size that requests send and selectedH and selectedW, which the
                // next preview load uses for its size.
                case 3:

                    footprintText = String.format("%.1f", AProduct.getImageSizes().get(position).width) + "\"\n x \n" + String.format("%.1f", AProduct.getImageSizes().get(position).height) + "\"";

                    CustomImage.setAImageSize(AProduct.getImageSizes().get(position));
                    selectedH = (float) AProduct.getImageSizes().get(position).height;
                    selectedW = (float) AProduct.getImageSizes().get(position).width;

                    logSelectedSize();

                    ImageSizesButton.setText(footprintText);

                    new GetCustomImage(null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    new GetCustomImagePrice(null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;

                // The chosen index is stored in DataStore, so later setups, including product
                // switches, take the same position from their own currency list.
                case 4:

                    CurrencyButton.setText(AProduct.getCurrency().get(position).currencyID);
                    CustomImage.setACurrency((AProduct.getCurrency().get(position)));

                    DataStore.setCurrency(position);

                    new GetCustomImage(null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    new GetCustomImagePrice(null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;

                default:
                    break;
            }

            // Closes the popup after every selection type, once the handling above is done.
            dw.dismiss();
        }
    }

    /**
     * One handler for all option controls, dispatching on the view ID. The list buttons open the
     * shared popup only when their list is loaded and not empty.
     */
    private class MyOnClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.product_button:
                    // selectionType is set before ShowPopup runs, because both the adapter choice
                    // and the item handler read it.
                    if (AProduct.getProducts() != null)
                    {
                        if (AProduct.getProducts().size() > 0)
                        {
                            selectionType = 1;
                            new ShowPopup(view).execute();
                        }
                    }
                    break;
                case R.id.frame_button:

                    // Opening one pager closes the other; tapping the same button again closes it.
                    if(!framesopen)
                    {
                        framesopen = true;
                        matsopen = false;
                        FramesPagerLayout.setVisibility(View.VISIBLE);
                        MatPagerLayout.setVisibility(View.GONE);

                    }
                    else
                    {
                        framesopen = false;
                        FramesPagerLayout.setVisibility(View.GONE);

                    }

                    break;

                case R.id.mat_button:

                    if(!matsopen)
                    {
                        matsopen = true;
                        framesopen = false;
                        MatPagerLayout.setVisibility(View.VISIBLE);
                        FramesPagerLayout.setVisibility(View.GONE);
                    }
                    else
                    {
                        matsopen = false;
                        MatPagerLayout.setVisibility(View.GONE);
                    }
                    break;
                case R.id.image_size_button:
                    if (AProduct.getImageSizes() != null)
                    {
                        if (AProduct.getImageSizes().size() > 0)
                        {
                            selectionType = 3;
                            new ShowPopup(view).execute();
                        }
                    }
                    break;

                case R.id.mat_width_button:
                    if (AProduct.getMatWidths() != null)
                    {
                        if (AProduct.getMatWidths().size() > 0)
                        {
                            selectionType = 2;
                            new ShowPopup(view).execute();
                        }
                    }
                    break;

                case R.id.currency_button:
                    if (AProduct.getCurrency() != null)
                    {
                        if (AProduct.getCurrency().size() > 0)
                        {
                            selectionType = 4;
                            new ShowPopup(view).execute();
                        }
                    }
                    break;



                // Shows the wall-target dialog with three choices: open the GoogleCloudPrint
                // activity when a connection is available, send the target by email, or cancel.
                // The print choice closes the dialog even when there is no connection.
                case R.id.print_button:

                    LayoutInflater inflaterPrint = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    View printView = inflaterPrint.inflate(R.layout.print_wall_prompt, null);

                    final Dialog dlg1 = new Dialog(mContext, R.style.CustomTransparentDialog);
                    dlg1.setContentView(printView, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
                    Window window = dlg1.getWindow();
                    WindowManager.LayoutParams wlp = window.getAttributes();

                    // Dims the screen behind the dialog.
                    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    window.setAttributes(wlp);

                    TextView CloudPrint = (TextView) printView.findViewById(R.id.print_cloud_print);
                    TextView Email = (TextView) printView.findViewById(R.id.print_email);
                    TextView Cancel = (TextView) printView.findViewById(R.id.print_cancel);

                    CloudPrint.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {

                            if (mContext != null && HelperFunctions.isConnectingToInternet(mContext))
                            {
                                Intent i = new Intent(mContext, GoogleCloudPrint.class);
                                i.putExtra("title", "Pixels Wall Target");
                                startActivity(i);
                            }

                            if (dlg1 != null)
                            {
                                if (dlg1.isShowing())
                                {
                                    dlg1.dismiss();
                                }
                            }

                        }
                    });

                    Email.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            //Email Pixels Wall Target
                            LayoutInflater inflaterEmailPrompt = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                            View EmailPromptView = inflaterEmailPrompt.inflate(R.layout.email_target_prompt, null);

                            final Dialog dlgEM = new Dialog(mContext, R.style.CustomTransparentDialog);
                            dlgEM.setContentView(EmailPromptView, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
                            Window windowEM = dlgEM.getWindow();
                            WindowManager.LayoutParams EmailPromptlp = windowEM.getAttributes();

                            windowEM.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
                            windowEM.setAttributes(EmailPromptlp);

                            final EditText EMinput = (EditText) EmailPromptView.findViewById(R.id.EmailTarget_input);
                            TextView EMyesView = (TextView) EmailPromptView.findViewById(R.id.EmailTarget_yes);
                            TextView EMnoView = (TextView) EmailPromptView.findViewById(R.id.EmailTarget_no);

                            // Filled in with the stored user email; whatever the field holds when
                            // the user confirms is passed on without checks here.
                            EMinput.setText(DataStore.getUserEmail());

                            EMnoView.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    if (dlgEM != null)
                                    {
                                        if (dlgEM.isShowing())
                                        {
                                            dlgEM.dismiss();
                                        }
                                    }
                                }
                            });

                            EMyesView.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // Runs on the serial executor through execute(); the prompt
                                    // closes straight away without waiting for the result.
                                    new RequestForTargetEmailTask(mContext, EMinput.getText().toString()).execute();

                                    if (dlgEM != null)
                                    {
                                        if (dlgEM.isShowing())
                                        {
                                            dlgEM.dismiss();
                                        }
                                    }
                                }
                            });

                            // The first dialog closes before the email prompt opens, so only one
                            // of them is on screen.
                            if (dlg1 != null)
                            {
                                if (dlg1.isShowing())
                                {
                                    dlg1.dismiss();
                                }
                            }

                            dlgEM.show();
                        }
                    });

                    Cancel.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (dlg1 != null)
                            {
                                if (dlg1.isShowing())
                                {
                                    dlg1.dismiss();
                                }
                            }
                        }
                    });

                    dlg1.show();
                    break;

                // Same dialog and handlers as print_button, reached from PrinterLayout, the view
                // SetupCustomButtons wires.
                case R.id.print_layout:

                    LayoutInflater inflaterPrintPhone = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    View printViewPhone = inflaterPrintPhone.inflate(R.layout.print_wall_prompt, null);

                    final Dialog dlg = new Dialog(mContext, R.style.CustomTransparentDialog);
                    dlg.setContentView(printViewPhone, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
                    Window windowPhone = dlg.getWindow();
                    WindowManager.LayoutParams wlpPhone = windowPhone.getAttributes();

                    windowPhone.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    windowPhone.setAttributes(wlpPhone);

                    TextView CloudPrintPhone = (TextView) printViewPhone.findViewById(R.id.print_cloud_print);
                    TextView EmailPhone = (TextView) printViewPhone.findViewById(R.id.print_email);
                    TextView CancelPhone = (TextView) printViewPhone.findViewById(R.id.print_cancel);

                    CloudPrintPhone.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (mContext != null && HelperFunctions.isConnectingToInternet(mContext))
                            {
                                Intent i = new Intent(mContext, GoogleCloudPrint.class);
                                i.putExtra("title", "Pixels Wall Target");
                                startActivity(i);
                            }

                            if (dlg != null)
                            {
                                if (dlg.isShowing())
                                {
                                    dlg.dismiss();
                                }
                            }

                        }
                    });

                    EmailPhone.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            LayoutInflater inflaterEmailPrompt = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                            View EmailPromptView = inflaterEmailPrompt.inflate(R.layout.email_target_prompt, null);

                            final Dialog dlgEM = new Dialog(mContext, R.style.CustomTransparentDialog);
                            dlgEM.setContentView(EmailPromptView, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
                            Window windowEM = dlgEM.getWindow();
                            WindowManager.LayoutParams EmailPromptlp = windowEM.getAttributes();

                            windowEM.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
                            windowEM.setAttributes(EmailPromptlp);

                            final EditText EMinput = (EditText) EmailPromptView.findViewById(R.id.EmailTarget_input);
                            TextView EMyesView = (TextView) EmailPromptView.findViewById(R.id.EmailTarget_yes);
                            TextView EMnoView = (TextView) EmailPromptView.findViewById(R.id.EmailTarget_no);

                            EMinput.setText(DataStore.getUserEmail());

                            EMnoView.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    if (dlgEM != null)
                                    {
                                        if (dlgEM.isShowing())
                                        {
                                            dlgEM.dismiss();
                                        }
                                    }
                                }
                            });

                            EMyesView.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    new RequestForTargetEmailTask(mContext, EMinput.getText().toString()).execute();

                                    if (dlgEM != null)
                                    {
                                        if (dlgEM.isShowing())
                                        {
                                            dlgEM.dismiss();
                                        }
                                    }
                                }
                            });

                            if (dlg != null)
                            {
                                if (dlg.isShowing())
                                {
                                    dlg.dismiss();
                                }
                            }

                            dlgEM.show();
                        }
                    });

                    CancelPhone.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (dlg != null)
                            {
                                if (dlg.isShowing())
                                {
                                    dlg.dismiss();
                                }
                            }
                        }
                    });

                    dlg.show();
                    break;

                // Opens the tutorial full-screen and without a title: 70% x 70% of the display on
                // a portrait tablet, 40% x 90% on a landscape tablet, and the whole display on a
                // phone. For example a 1280 x 800 landscape tablet gets 512 x 720.
                case R.id.tutorial_button:

                    TutorialDialog = new Dialog(mContext, R.style.Theme_Transparent);
                    TutorialDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    // requestWindowFeature has to come before setContentView, which is the order
                    // used here.
                    TutorialDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    TutorialDialog.setContentView(R.layout.ar_tutorial_page);

                    TutorialDialog.setCanceledOnTouchOutside(true);


                    Display display = mContext.getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);


                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(TutorialDialog.getWindow().getAttributes());

                    // The tablet test is made when the dialog opens; onConfigurationChanged later
                    // resizes an open dialog using the new orientation.
                    if (BaseActivity.getIsTablet())
                    {
                        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                        {
                            lp.width = (int) (size.x * 0.7);
                            lp.height = (int) (size.y * 0.7);
                        }
                        else
                        {
                            lp.width = (int) (size.x * 0.4);
                            lp.height = (int) (size.y * 0.9);
                        }
                    }
                    else
                    {
                        lp.width = size.x;
                        lp.height = size.y;
                    }



                    // The size is applied after show(), so it is set on the window that is
                    // actually displayed.
                    TutorialDialog.show();
                    TutorialDialog.getWindow().setAttributes(lp);

                    TextView CancelButton = (TextView) TutorialDialog.findViewById(R.id.tutorial_cancel);
                    CancelButton.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            // TutorialDialog is a field, so this closes the most recently created
                            // tutorial dialog.
                            TutorialDialog.dismiss();
                        }
                    });


                    break;

                // Same dialog and sizing as tutorial_button, reached from TutorialLayout, the view
                // SetupCustomButtons wires.
                case R.id.tutorial_layout:

                    TutorialDialog = new Dialog(mContext, R.style.Theme_Transparent);
                    TutorialDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    TutorialDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    TutorialDialog.setContentView(R.layout.ar_tutorial_page);

                    TutorialDialog.setCanceledOnTouchOutside(true);


                    Display displayPhone = mContext.getWindowManager().getDefaultDisplay();
                    Point sizePhone = new Point();
                    displayPhone.getSize(sizePhone);


                    WindowManager.LayoutParams lpPhone = new WindowManager.LayoutParams();
                    lpPhone.copyFrom(TutorialDialog.getWindow().getAttributes());

                    if (BaseActivity.getIsTablet())
                    {
                        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                        {
                            lpPhone.width = (int) (sizePhone.x * 0.7);
                            lpPhone.height = (int) (sizePhone.y * 0.7);
                        }
                        else
                        {
                            lpPhone.width = (int) (sizePhone.x * 0.4);
                            lpPhone.height = (int) (sizePhone.y * 0.9);
                        }
                    }
                    else
                    {
                        lpPhone.width = sizePhone.x;
                        lpPhone.height = sizePhone.y;
                    }



                    TutorialDialog.show();
                    TutorialDialog.getWindow().setAttributes(lpPhone);

                    TextView CancelButtonPhone = (TextView) TutorialDialog.findViewById(R.id.tutorial_cancel);
                    CancelButtonPhone.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            TutorialDialog.dismiss();
                        }
                    });
                    break;

                // Toggles the option panel in wall view; the status message takes the panel's
                // place while the panel is hidden.
                case R.id.hide_options_button:

                    if (!isOptionsShowing)
                    {
                        HideOptionsButton.setText("Hide Product Options");
                        isOptionsShowing = true;
                        OptionsLayout.setVisibility(View.VISIBLE);
                        GlStateMessageTextView.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        HideOptionsButton.setText("View Product Options");
                        isOptionsShowing = false;
                        OptionsLayout.setVisibility(View.INVISIBLE);
                        GlStateMessageTextView.setVisibility(View.VISIBLE);

                    }
                    break;

                // Toggles wall view from the phone's start button. Without the camera permission
                // it only asks for it and leaves the state unchanged, so the user taps again after
                // granting.
                case R.id.wallview_button:

                    if (!checkCameraPermission())
                    {
                        openCamera();
                        return;
                    }

                    // Slides up by the buy button's current Y over 500 ms; only the tablet branch
                    // starts it.
                    TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, -BuyOnlineButton.getY());
                    anim.setDuration(500);

                    // Turning off restores the price, the buy button and the options, shows the
                    // static preview instead of the movable one, and queues
                    // PositionCorrection(false) to move the movable view back.
                    if (isCameraOn)
                    {
                        StartCameraButton.setText("Wall View");
                        isCameraOn = false;
                        isOptionsShowing = true;
                        CustomPriceTextView.setVisibility(View.VISIBLE);
                        BuyOnlineButton.setVisibility(View.VISIBLE);

                        if (BaseActivity.getIsTablet())
                        {
                            LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                            linearLayoutParam.weight = 0.25f;

                            if (test != null)
                                test.setLayoutParams(linearLayoutParam);
                            if (test != null)
                                test.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                            CifLeftWeight.setVisibility(View.VISIBLE);

                            if (BaseActivity.getIsTablet())
                            {
                                PrinterLayout.setVisibility(View.GONE);
                                TutorialLayout.setVisibility(View.GONE);
                            }
                            else
                            {
                                PrinterButton.setVisibility(View.GONE);
                                TutorialButton.setVisibility(View.GONE);
                            }

                            HideOptionsButton.setVisibility(View.GONE);
                            ActionbarMarginView.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            // Phones return to portrait when wall view ends.
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            if (test != null)
                            {
                                test.setVisibility(View.VISIBLE);
                            }
                            CameraOnOffLayout.setVisibility(View.GONE);
                            StartCameraButton.setVisibility(View.VISIBLE);
                            CustomImageView.setVisibility(View.GONE);
                        }

                        OptionsLayout.setVisibility(View.VISIBLE);
                        GlStateMessageTextView.setVisibility(View.INVISIBLE);
                        CustomImageView.setVisibility(View.INVISIBLE);
                        StaticCustomImageView.setVisibility(View.VISIBLE);
                        new PositionCorrection(false).execute();
                        showSystemUI();
                    }
                    else
                    {
                        // Turning on: the movable preview's position is recorded before anything
                        // moves, so it can be restored later; then price, buy button and options
                        // are hidden and the movable preview replaces the static one.
                        hideSystemUI();
                        StartCameraButton.setText("Turn Off Camera");
                        isCameraOn = true;
                        isOptionsShowing = false;
                        CustomImageOriginalX = CustomImageView.getX();
                        CustomImageOriginalY = CustomImageView.getY();
                        CustomPriceTextView.setVisibility(View.GONE);
                        BuyOnlineButton.setVisibility(View.GONE);
                        OptionsLayout.setVisibility(View.INVISIBLE);
                        GlStateMessageTextView.setVisibility(View.VISIBLE);
                        CustomImageView.setVisibility(View.VISIBLE);
                        StaticCustomImageView.setVisibility(View.INVISIBLE);


                        if (BaseActivity.getIsTablet())
                        {
                            LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                            linearLayoutParam.weight = 0.25f;

                            if (test != null)
                                test.setLayoutParams(linearLayoutParam);


                            // On tablets the camera panel slides; the print, tutorial and
                            // hide-options controls appear, and dragging is enabled, only when the
                            // slide ends. The listener is set on the main thread before the next
                            // frame starts the animation, so its end is still delivered.
                            CameraOnOffLayout.startAnimation(anim);

                            CifLeftWeight.setVisibility(View.GONE);

                            anim.setAnimationListener(new Animation.AnimationListener()
                            {
                                @Override
                                public void onAnimationStart(Animation animation)
                                {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation)
                                {
                                    if (BaseActivity.getIsTablet())
                                    {
                                        PrinterLayout.setVisibility(View.VISIBLE);
                                        TutorialLayout.setVisibility(View.VISIBLE);
                                    }
                                    else
                                    {
                                        PrinterButton.setVisibility(View.VISIBLE);
                                        TutorialButton.setVisibility(View.VISIBLE);
                                    }

                                    HideOptionsButton.setVisibility(View.VISIBLE);
                                    ActionbarMarginView.setVisibility(View.GONE);
                                    if (test != null)
                                        test.setGravity(Gravity.TOP);
                                    new PositionCorrection(true).execute();
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation)
                                {

                                }
                            });

                        }
                        else
                        {
                            // Phones show the camera panel at once and enable dragging without
                            // waiting for an animation.
                            StartCameraButton.setVisibility(View.INVISIBLE);
                            CameraOnOffLayout.setVisibility(View.VISIBLE);
                            new PositionCorrection(true).execute();
                        }
                    }
                    break;

                // The tablet version of the toggle: like wallview_button, but without the
                // permission check, the orientation reset, or hiding and showing CifLeftWeight.
                case R.id.wallview_layout:

                    float originalheightLayout = CustomImageView.getHeight();

                    TranslateAnimation animLayout = new TranslateAnimation(0.0f, 0.0f, 0.0f, -BuyOnlineButton.getY());
                    animLayout.setDuration(500);

                    if (isCameraOn)
                    {
                        StartCameraButton.setText("Wall View");
                        isCameraOn = false;
                        isOptionsShowing = true;
                        CustomPriceTextView.setVisibility(View.VISIBLE);
                        BuyOnlineButton.setVisibility(View.VISIBLE);

                        if (BaseActivity.getIsTablet())
                        {
                            LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                            linearLayoutParam.weight = 0.25f;

                            if (test != null)
                                test.setLayoutParams(linearLayoutParam);
                            if (test != null)
                                test.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                            if (BaseActivity.getIsTablet())
                            {
                                PrinterLayout.setVisibility(View.GONE);
                                TutorialLayout.setVisibility(View.GONE);
                            }
                            else
                            {
                                PrinterButton.setVisibility(View.GONE);
                                TutorialButton.setVisibility(View.GONE);
                            }

                            HideOptionsButton.setVisibility(View.GONE);
                            ActionbarMarginView.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            if (test != null)
                                test.setVisibility(View.VISIBLE);
                            CameraOnOffLayout.setVisibility(View.GONE);
                            StartCameraButton.setVisibility(View.VISIBLE);
                        }

                        OptionsLayout.setVisibility(View.VISIBLE);
                        GlStateMessageTextView.setVisibility(View.INVISIBLE);
                        CustomImageView.setVisibility(View.INVISIBLE);
                        StaticCustomImageView.setVisibility(View.VISIBLE);
                        new PositionCorrection(false).execute();
                        showSystemUI();
                    }
                    else
                    {
                        hideSystemUI();
                        StartCameraButton.setText("Turn Off Camera");
                        isCameraOn = true;
                        isOptionsShowing = false;
                        CustomImageOriginalX = CustomImageView.getX();
                        CustomImageOriginalY = CustomImageView.getY();
                        CustomPriceTextView.setVisibility(View.GONE);
                        BuyOnlineButton.setVisibility(View.GONE);
                        OptionsLayout.setVisibility(View.INVISIBLE);
                        GlStateMessageTextView.setVisibility(View.VISIBLE);
                        CustomImageView.setVisibility(View.VISIBLE);
                        StaticCustomImageView.setVisibility(View.INVISIBLE);


                        if (BaseActivity.getIsTablet())
                        {
                            LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                            linearLayoutParam.weight = 0.25f;

                            if (test != null)
                                test.setLayoutParams(linearLayoutParam);


                            CameraOnOffLayout.startAnimation(animLayout);


                            animLayout.setAnimationListener(new Animation.AnimationListener()
                            {
                                @Override
                                public void onAnimationStart(Animation animation)
                                {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation)
                                {
                                    if (BaseActivity.getIsTablet())
                                    {
                                        PrinterLayout.setVisibility(View.VISIBLE);
                                        TutorialLayout.setVisibility(View.VISIBLE);
                                    }
                                    else
                                    {
                                        PrinterButton.setVisibility(View.VISIBLE);
                                        TutorialButton.setVisibility(View.VISIBLE);
                                    }

                                    HideOptionsButton.setVisibility(View.VISIBLE);
                                    ActionbarMarginView.setVisibility(View.GONE);
                                    if (test != null)
                                        test.setGravity(Gravity.TOP);
                                    new PositionCorrection(true).execute();
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation)
                                {

                                }
                            });

                        }
                        else
                        {
                            StartCameraButton.setVisibility(View.INVISIBLE);
                            CameraOnOffLayout.setVisibility(View.VISIBLE);
                            new PositionCorrection(true).execute();
                        }
                    }
                    break;

                // Builds the order page URL from the whole choice, the currency and the client
                // token, and opens it in BuyOnlineActivity with the left slide.
                case R.id.buy_online_button:

                    String orderUrl = URLHelper.getPixelsCustomImageOrderPageUrl() + "?imageid=" + imageId
                            + "&producttype=" + productType
                            + "&matid=" + CustomImage.getAMat().matID
                            + "&matwidth=" + CustomImage.getMatWidth()
                            + "&imagewidth=" + CustomImage.getAImageSize().width
                            + "&imageheight=" + CustomImage.getAImageSize().height
                            + "&frameid=" + CustomImage.getAFrame().frameID
                            + "&currencyid=" + CustomImage.getACurrency().currencyID
                            + "&accesstoken=" + DataStore.getClientToken();

                    Intent intent = new Intent(mContext, BuyOnlineActivity.class);
                    intent.putExtra("url", orderUrl);
                    startActivity(intent);
                    mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * An AsyncTask with an empty background step, used to close the pagers at once and build the
     * popup on a later main-thread pass. onPostExecute builds a fresh adapter from AProduct for
     * selectionType, then creates the popup and sizes it to its list.
     */
    private class ShowPopup extends AsyncTask<Void, Void, Void>
    {

        View v;

        public ShowPopup(View v)
        {
            this.v = v;
        }

        /**
         * Runs at once on the calling main thread, so any open pager is closed before the popup
         * appears.
         */
        protected void onPreExecute()
        {
            framesopen = false;
            matsopen = false;
            FramesPagerLayout.setVisibility(View.GONE);
            MatPagerLayout.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(Void result)
        {

            switch (selectionType)
            {
                case 1:

                    productsADP = new ProductsAdapter(mContext, AProduct.getProducts());

                    break;

                case 2:

                    matWidthADP = new MatWidthAdapter(mContext, AProduct.getMatWidths());

                    break;

                case 3:

                    imageSizeADP = new ImageSizeAdapter(mContext, AProduct.getImageSizes());

                    break;

                case 4:

                    currencyADP = new CurrencyOptionAdapter(mContext, AProduct.getCurrency());

                    break;
            }

            dw = new CustomImageFragment.AdvanceSearchPopup(v);
            // Relies on currentLV already holding this popup's list, which
            // AdvanceSearchPopup.onCreate assigns.
            int currentHeight = getTotalHeightofListView(currentLV, ProductsButton);
            dw.showLikeQuickAction(0, 0, currentHeight);
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            return null;
        }
    }


    /**
     * Pages of frame thumbnails, numFramesPort or numFramesLand per page depending on the current
     * orientation; tapping a thumbnail selects that frame and refetches preview and price.
     */
    private class FramesPagerAdapter extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            if (mContext != null)
            {
                if (AProduct != null)
                {
                    if (AProduct.getFrames() != null)
                    {
                        int orientation = mContext.getResources().getConfiguration().orientation;

                        if (orientation == Configuration.ORIENTATION_PORTRAIT)
                        {
                            // Pages round up, so 25 frames at 11 per row give ceil(2.27) = 3
                            // pages. Without a context, a product or a frame list it reports 0
                            // pages.
                            return (int) Math.ceil(AProduct.getFrames().size() / numFramesPort);
                        }
                        else
                        {
                            return (int) Math.ceil(AProduct.getFrames().size() / numFramesLand);
                        }

                    }
                }
            }

            return 0;
        }


        /**
         * Pairs with instantiateItem, which adds the page to the pager and returns the page view
         * itself as its key.
         */
        @Override
        public void destroyItem(View collection, int position, Object view)
        {
            ((ViewPager) collection).removeView((View) view);
        }

        /**
         * Builds one page of cells: cell x on page p shows list entry p * perRow + x, so page 1,
         * cell 3 with 11 per row shows entry 14. Cells past the end of the list are hidden.
         */
        @Override
        public Object instantiateItem(View collection, final int position)
        {

            LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.frames_mats_pager_layout, null);
            LinearLayout frameLayout = (LinearLayout) view.findViewById(R.id.frame_mat_layout);

            boolean isTab = BaseActivity.getIsTablet();

            Display display = mContext.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            int orientation = mContext.getResources().getConfiguration().orientation;

            int numAcross;
            if(orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                numAcross = (int) numFramesPort;
            }
            else
            {
                numAcross = (int) numFramesLand;
            }

            for (int x = 0; x < numAcross; x++)
            {
                View v = mContext.getLayoutInflater().inflate(R.layout.individual_frame_imageview,
                        null);

                RoundedImageView frameimageview = (RoundedImageView) v
                        .findViewById(R.id.individual_frame);

                if(orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    // Square cells one pixel wider than the screen width divided by the row count,
                    // for example 800 / 11 + 1 = 73 px.
                    frameimageview.getLayoutParams().width = (int) (size.x / numFramesPort + 1);
                    frameimageview.getLayoutParams().height = (int) (size.x / numFramesPort + 1);
                }
                else
                {
                    frameimageview.getLayoutParams().width = (int) (size.x / numFramesLand + 1);
                    frameimageview.getLayoutParams().height = (int) (size.x / numFramesLand + 1);
                }


                if(orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    int index = (int) numFramesPort * position + x;

                    if (index < AProduct.getFrames().size())
                    {
                        // The view ID is set to the list index so that the click handler below
                        // finds the frame through v.getId().
                        frameimageview.setId((int) numFramesPort * position + x);

                        // The first entry in the whole list gets a white background, every other
                        // one black.
                        if (((int) numFramesPort * position + x) == 0)
                        {
                            frameimageview.setBackgroundColor(Color.WHITE);
                        }
                        else
                        {
                            frameimageview.setBackgroundColor(Color.BLACK);
                        }

                        // A blank frame ID marks the no-frame entry, which shows the none_selected
                        // drawable.
                        if (AProduct.getFrames().get((int) numFramesPort * position + x).frameID.length() == 0)
                        {
                            frameimageview.setImageResource(R.drawable.none_selected);
                        }
                        else
                        {
                            LoadImage(AProduct.getFrames().get((int) numFramesPort * position + x).frameImageUrl, frameimageview);
                        }
                    }
                    else
                    {
                        frameimageview.setVisibility(View.INVISIBLE);
                    }
                }
                else
                {

                    int index = (int) numFramesLand * position + x;

                    if (index < AProduct.getFrames().size())
                    {
                        frameimageview.setId((int) numFramesLand * position + x);

                        if (((int) numFramesLand * position + x) == 0)
                        {
                            frameimageview.setBackgroundColor(Color.WHITE);
                        }
                        else
                        {
                            frameimageview.setBackgroundColor(Color.BLACK);
                        }

                        if (AProduct.getFrames().get((int) numFramesLand * position + x).frameID.length() == 0)
                        {
                            frameimageview.setImageResource(R.drawable.none_selected);
                        }
                        else
                        {
                            LoadImage(AProduct.getFrames().get((int) numFramesLand * position + x).frameImageUrl, frameimageview);
                        }
                    }
                    else
                    {
                        frameimageview.setVisibility(View.INVISIBLE);
                    }

                }

                frameimageview.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Selects the frame, updates the frame button, closes both pagers, and
                        // refetches preview and price without a latch.
                        CustomImage.setAFrame(AProduct.getFrames().get(v.getId()));

                        if (AProduct.getFrames().get(v.getId()).frameID.length() == 0)
                        {
                            FrameButton.setImageResource(R.drawable.button_bar_gradient);
                        }
                        else
                        {
                            LoadImage(AProduct.getFrames().get(v.getId()).frameImageUrl, FrameButton);
                        }

                        framesopen = false;
                        matsopen = false;
                        FramesPagerLayout.setVisibility(View.GONE);
                        MatPagerLayout.setVisibility(View.GONE);

                        new GetCustomImage(null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        new GetCustomImagePrice(null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });

                frameLayout.addView(v);
            }

            ((ViewPager) collection).addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            // Page keys are the page views themselves.
            return arg0 == (View) arg1;
        }
    }

    /**
     * Same paging and cell layout as FramesPagerAdapter, over the mats list. Tapping a thumbnail
     * also switches between the blank mat and a real one, saving or restoring the mat width.
     */
    private class MatsPagerAdapter extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            if (mContext != null)
            {
                if (AProduct != null)
                {
                    if (AProduct.getMats() != null)
                    {
                        int orientation = mContext.getResources().getConfiguration().orientation;

                        if (orientation == Configuration.ORIENTATION_PORTRAIT)
                        {
                            return (int) Math.ceil(AProduct.getMats().size() / numFramesPort);
                        }
                        else
                        {
                            return (int) Math.ceil(AProduct.getMats().size() / numFramesLand);
                        }
                    }
                }
            }

            return 0;
        }


        @Override
        public void destroyItem(View collection, int position, Object view)
        {
            ((ViewPager) collection).removeView((View) view);
        }

        @Override
        public Object instantiateItem(View collection, final int position)
        {
            LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.frames_mats_pager_layout, null);
            LinearLayout frameLayout = (LinearLayout) view.findViewById(R.id.frame_mat_layout);

            boolean isTab = BaseActivity.getIsTablet();

            Display display = mContext.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            int orientation = mContext.getResources().getConfiguration().orientation;

            int numAcross;
            if(orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                numAcross = (int) numFramesPort;
            }
            else
            {
                numAcross = (int) numFramesLand;
            }

            for (int y = 0; y < numAcross; y++)
            {
                View v = mContext.getLayoutInflater().inflate(R.layout.individual_frame_imageview,
                        null);

                RoundedImageView frameimageview = (RoundedImageView) v
                        .findViewById(R.id.individual_frame);

                if(orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    frameimageview.getLayoutParams().width = (int) (size.x / numFramesPort + 1);
                    frameimageview.getLayoutParams().height = (int) (size.x / numFramesPort + 1);
                }
                else
                {
                    frameimageview.getLayoutParams().width = (int) (size.x / numFramesLand + 1);
                    frameimageview.getLayoutParams().height = (int) (size.x / numFramesLand + 1);
                }


                if(orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    int index = (int) numFramesPort * position + y;

                    if (index < AProduct.getMats().size())
                    {
                        frameimageview.setId((int) numFramesPort * position + y);

                        if (((int) numFramesPort * position + y) == 0)
                        {
                            frameimageview.setBackgroundColor(Color.WHITE);
                        }
                        else
                        {
                            frameimageview.setBackgroundColor(Color.BLACK);
                        }

                        // Mat images are stretched to fill the square cell.
                        frameimageview.setScaleType(ImageView.ScaleType.FIT_XY);

                        if (AProduct.getMats().get((int) numFramesPort * position + y).matID.length() == 0)
                        {
                            frameimageview.setImageResource(R.drawable.none_selected);
                        }
                        else
                        {
                            LoadImage(AProduct.getMats().get((int) numFramesPort * position + y).matImageUrl, frameimageview);
                        }
                    }
                    else
                    {
                        frameimageview.setVisibility(View.INVISIBLE);
                    }
                }
                else
                {

                    int index = (int) numFramesLand * position + y;

                    if (index < AProduct.getMats().size())
                    {
                        frameimageview.setId((int) numFramesLand * position + y);

                        if (((int) numFramesLand * position + y) == 0)
                        {
                            frameimageview.setBackgroundColor(Color.WHITE);
                        }
                        else
                        {
                            frameimageview.setBackgroundColor(Color.BLACK);
                        }

                        frameimageview.setScaleType(ImageView.ScaleType.FIT_XY);

                        if (AProduct.getMats().get((int) numFramesLand * position + y).matID.length() == 0)
                        {
                            frameimageview.setImageResource(R.drawable.none_selected);
                        }
                        else
                        {
                            LoadImage(AProduct.getMats().get((int) numFramesLand * position + y).matImageUrl, frameimageview);
                        }
                    }
                    else
                    {
                        frameimageview.setVisibility(View.INVISIBLE);
                    }

                }

                frameimageview.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Choosing the blank mat the first time saves the current width in
                        // lastSelectedMat and sets the width to 0; choosing a real mat afterwards
                        // restores it. For example width 2.0, then the blank mat: the button shows
                        // 0" and requests send 0.0; then a real mat brings back 2.0. Repeated taps
                        // on the blank mat keep the first saved width.
                        CustomImage.setAMat(AProduct.getMats().get(v.getId()));

                        if (AProduct.getMats().get(v.getId()).matID.length() == 0)
                        {
                            MatButton.setImageResource(R.drawable.button_bar_gradient);

                            if (!isEmptyMatSelected)
                            {
                                isEmptyMatSelected = true;

                                lastSelectedMat = selectedMat;

                                selectedMat = 0;
                                CustomImage.setMatWidth(0.0);

                                String matWidth = "0" + "\"";

                                MatWidthButton.setText(matWidth);
                            }
                        }

                        else
                        {
                            LoadImage(AProduct.getMats().get(v.getId()).matImageUrl, MatButton);

                            if (isEmptyMatSelected)
                            {
                                isEmptyMatSelected = false;

                                selectedMat = (float) lastSelectedMat;
                                CustomImage.setMatWidth(lastSelectedMat);

                                String matwidth = String.format("%.1f",lastSelectedMat) + "\"";

                                MatWidthButton.setText(matwidth);
                            }
                        }

                        logSelectedSize();

                        framesopen = false;
                        matsopen = false;
                        FramesPagerLayout.setVisibility(View.GONE);

                        MatPagerLayout.setVisibility(View.GONE);

                        new GetCustomImage(null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        new GetCustomImagePrice(null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });

                frameLayout.addView(v);
            }

            ((ViewPager) collection).addView(view, 0);

            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            return arg0 == (View) arg1;
        }
    }

    /**
     * Requests the price for the current choice, currency included, and shows it as HTML in the
     * price view. With a latch it counts it down once whatever the response, as long as mContext
     * is set when the response is handled.
     */
    private class GetCustomImagePrice extends AsyncTask<Void, Void, String>
    {
        private CountDownLatch mLatch;

        public GetCustomImagePrice(CountDownLatch aLatch)
        {
            mLatch = aLatch;
        }

        @Override
        protected String doInBackground(Void... Args)
        {
            String result = null;

            HttpsURLConnection connections = null;
            BufferedReader reader = null;
            try
            {
                // Same query as GetCustomImage plus currencyid, so the price follows the chosen
                // currency.
                String url = URLHelper.getPixelsCustomImagePriceUrl() + "?imageid=" + imageId
                        + "&producttype=" + productType
                        + "&matid=" + CustomImage.getAMat().matID
                        + "&matwidth=" + CustomImage.getMatWidth()
                        + "&imagewidth=" + CustomImage.getAImageSize().width
                        + "&imageheight=" + CustomImage.getAImageSize().height
                        + "&frameid=" + CustomImage.getAFrame().frameID
                        + "&currencyid=" + CustomImage.getACurrency().currencyID;

                URL requestURL = new URL(url);
                connections = (HttpsURLConnection) requestURL.openConnection();
                connections.setRequestProperty("Authorization", "Bearer " + DataStore.getClientToken());

                reader = new BufferedReader(new InputStreamReader(connections.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null)
                {
                    stringBuilder.append(line);
                }

                reader.close();
                result = stringBuilder.toString();

            }
            catch (MalformedURLException e)
            {
                Log.d("TESTING", "faILA" + e);
            }
            catch (IOException e)
            {
                Log.d("TESTING", "faILB" + e);
            }
            catch (Exception e)
            {
                //null exception
            }
            finally
            {
                HelperFunctions.closeQuietly(reader, connections);
            }

            return result;
        }

        protected void onPostExecute(String result)
        {
            if (mContext != null)
            {
                CustomPriceTextView = (TextView) mContext.findViewById(R.id.custom_price_textview);

                try
                {
                    JSONObject response = new JSONObject(result);
                    String priceHtml = response.optString("price", null);

                    if (priceHtml != null)
                    {
                        if (CustomPriceTextView != null)
                        {
                            // Html.fromHtml turns the returned markup into styled text.
                            CustomPriceTextView.setText(Html.fromHtml(priceHtml));
                        }
                    }

                    // Counts down even without a "price" field, as the catches do for a failure. A
                    // missing price leaves the previous text in place.
                    if(mLatch != null)
                        mLatch.countDown();


                }

                catch (JSONException e)
                {
                    e.printStackTrace();
                    if(mLatch != null)
                        mLatch.countDown();
                }

                catch (Exception e)
                {
                    //none?
                    if(mLatch != null)
                        mLatch.countDown();
                }
            }
        }
    }

    /**
     * Waits in the background until cameralatch reaches zero, that is, until the button setup,
     * preview and price tasks have each counted it down. It then opens wall view if the
     * startCamera argument asked for it.
     */
    private class WaitToStartCamera extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected Void doInBackground(Void... voids)
        {

            try
            {
                Log.e("DEEP LINK", "WAITING TO ACTIVATE CAMERA");
                cameralatch.await();
                logSelectedSize();

            }

            catch(Exception e)
            {
                //null
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);

            // Opens wall view by simulating a tap on the device's start control, so the same
            // handler runs as for a user tap.
            if(directCameraAccesss)
            {
                if(!BaseActivity.getIsTablet())
                {
                    StartCameraButton.performClick();
                }
                else
                {
                    StartCameraLayout.performClick();
                }

                ProductsButton.setText("Framed Print");



                // Cleared so that another WaitToStartCamera, such as the one from the second setup
                // run started in openCamera, does not toggle wall view off again.
                directCameraAccesss = false;
            }
        }
    }

}
