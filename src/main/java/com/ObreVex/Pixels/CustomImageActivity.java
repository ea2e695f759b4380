/*
 * Shows the product customization screen for one image through CustomImageFragment, and can
 * overlay that image on camera frame markers as an AR preview. onCreate reads the image id and
 * product type from a VIEW deep link's query or from intent extras, then passes them to the
 * fragment. GetProductConfigs starts five lookups that share one CountDownLatch and one aProduct.
 * When startCamera is called, a PixelsAppSession drives the PixelsAppControl callbacks: trackers
 * are initialized and loaded (which also downloads the texture), and onInitARDone builds the GL
 * view and renderer and starts the camera. The GL view, renderer, textures, session and drag
 * offsets are public static fields; touch drags feed xFin/yFin, and the lifecycle methods pause,
 * resume and stop the session.
 */
package com.ObreVex.Pixels;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.Ixrizo.R;
import com.ObreVex.Pixels.AR.FrameMarkerRenderer;
import com.ObreVex.Pixels.AR.MyObject;
import com.ObreVex.Pixels.AR.PixelsAppControl;
import com.ObreVex.Pixels.AR.PixelsAppException;
import com.ObreVex.Pixels.AR.PixelsAppGLView;
import com.ObreVex.Pixels.AR.PixelsAppSession;
import com.ObreVex.Pixels.AR.Texture;
import com.ObreVex.Pixels.AsyncTasks.GetImageProductFrames;
import com.ObreVex.Pixels.AsyncTasks.GetImageProductMatWidths;
import com.ObreVex.Pixels.AsyncTasks.GetImageProductMats;
import com.ObreVex.Pixels.AsyncTasks.GetImageProductSizes;
import com.ObreVex.Pixels.AsyncTasks.GetImageProducts;
import com.ObreVex.Pixels.Fragments.CustomImageFragment;
import com.ObreVex.Pixels.model.aProduct;
import com.qualcomm.vuforia.CameraDevice;
import com.qualcomm.vuforia.Marker;
import com.qualcomm.vuforia.MarkerTracker;
import com.qualcomm.vuforia.State;
import com.qualcomm.vuforia.Tracker;
import com.qualcomm.vuforia.TrackerManager;
import com.qualcomm.vuforia.Vec2F;
import com.qualcomm.vuforia.Vuforia;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * The Class CustomImageActivity.
 */
public class CustomImageActivity extends BaseActivity implements PixelsAppControl
{
    private static final String LOGTAG = "FrameMarkers";
    /**
     * Guards GetProductConfigs so its lookups start at most once for this activity instance.
     */
    private boolean Hasconfigs = false;
    // Fragment Manager.
    public static FragmentManager fragmentManager;
    /**
     * Set in onCreate and, if still null, again in onResume.
     */
    public static Activity mContext;
    private float den = 0;
    public CountDownLatch latch;
    public aProduct AProduct;
    /**
     * True from startCamera until AR init fails; reloadTexture only pauses and resumes the GL view
     * while this is set.
     */
    public static boolean CameraActivated = false;
    /**
     * URL handed to startCamera and downloaded later in doLoadTrackersData; static, so the latest
     * call wins.
     */
    static String imageurl;
    /**
     * Passed unchanged to the FrameMarkerRenderer built in initApplicationAR, together with
     * sizing.
     */
    float mratio;
    float sizing = 1.0F;
    // Our OpenGL view:
    public static PixelsAppGLView mGlView;
    // Our renderer:
    public static FrameMarkerRenderer mRenderer;
    // The textures we will use for rendering:
    public static Vector<Texture> mTextures;
    // Frame markers:
    private Marker[] dataSet;
    // The view to be displayed before the camera is started:
    public static RelativeLayout mUILayout;
    public static ImageView NonGLImageView;
    /**
     * Public flag that nothing in this class reads or writes; only other code could use it.
     */
    public static boolean showNonGLImage = true;
    public static PixelsAppSession vuforiaAppSession;
    private boolean mContAutofocus = false;
    private boolean mIsFrontCameraActive = false;
    boolean mIsDroidDevice = false;
    public static boolean deepLink;
    private String imageId;
    private String productType;
    private String imagewidthDL;
    private String imageheightDL;
    private String frameidDL;
    private String matidDL;
    private String matwidthDL;
    public static MyObject myObject = new MyObject();
    /**
     * Accumulated drag offset, built up by the GL view's touch listener and zeroed by
     * resetMovedPosition.
     */
    public static float xFin = 0;
    public static float yFin = 0;
    /**
     * Cumulative drag distance seen at the previous move event. Subtracting it turns the running
     * total into a per-event step.
     */
    float xLast = 0;
    float yLast = 0;

    private CustomImageFragment customImageFragmentInstance;

    @Override
    protected void onResume()
    {
        super.onResume();

        if(getIsTablet()){
            setupActionBar(1,"");
            barTitle.setText("");
            barNavigationTxt.setText("Back");
        }else{
            setupActionBar(2,"");
            barTitle.setText("");
            barNavigationTxt.setText("Back");
        }

        if (mContext == null)
            mContext = this;
        // resumeAR runs only when the camera is on, because vuforiaAppSession is assigned only in
        // startCamera.
        if (CustomImageFragment.isCameraOn)
        {
            try
            {
                vuforiaAppSession.resumeAR();

                ReloadARViews();
            }
            catch (PixelsAppException e)
            {
                Log.d("AR", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>7" + e);
            }catch(Exception e)
            {
                Log.d("AR", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>7.02" + e);
            }
        }

        // Phones are held in portrait; tablets keep whatever orientation the system gives them.
        if(!getIsTablet()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window flags and features must be set before setContentView; requestWindowFeature throws
        // once content has been added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        setContentView(R.layout.product_choice_layout);

        mContext = this;
        den = mContext.getResources().getDisplayMetrics().density;
        CameraActivated = false;
        Intent intent = getIntent(); // gets the previously created intent
        String action = intent.getAction();
        String data = intent.getDataString();

        // A VIEW intent that carries a URL is a deep link. Everything else is treated as an in-app
        // launch with extras.
        if (Intent.ACTION_VIEW.equals(action) && data != null)
        {
            deepLink = true;
            // Permits every operation on the main thread, network access included, from here on
            // for this thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
            Log.e("DEEP LINK", data);
            try
            {

                URL url = new URL(data);
                Map<String, String> params = splitQuery(url);

                // Parse the request. A value the link leaves out, such as the mat of a product
                // without mats, stays null.

                imageId = params.get("imageId");
                productType = params.get("productType");

                imagewidthDL = params.get("imageWidth");
                imageheightDL = params.get("imageHeight");
                frameidDL = params.get("frameId");
                matidDL = params.get("matId");
                matwidthDL = params.get("matWidth");

            }
            catch (MalformedURLException e1)
            {
                e1.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            // A link that can't be read, or names no image or product, has nothing to show.
            if (imageId == null || productType == null)
            {
                // Returning right after finish means no fragment is created;
                // customImageFragmentInstance then stays null.
                finish();
                return;
            }

        }
        else
        {
            deepLink = false;
            // This path assumes the launching intent carries extras; getExtras() returning null
            // would throw here.
            imageId = getIntent().getExtras().getString("imageid");
            productType = getIntent().getExtras().getString("producttype");

        }
        Log.d("TEST", "I" + imageId + " " + productType);

        // start listening for when all
        // the data has been loaded for
        // product customizing.
        latch = new CountDownLatch(5);
        // Initialize Fragment Manager.
        fragmentManager = getFragmentManager();
        // Initialize A Product.
        AProduct = new aProduct();
        // Initialize Bundle and Fragment Transaction for Product
        // Customization Fragment.
        Bundle b = new Bundle();
        b.putString("imageId", imageId);
        if (deepLink == false)
        {
            // In-app launches decide whether the camera starts, defaulting to false. Deep links
            // always start it.
            b.putBoolean("startCamera", getIntent().getExtras().getBoolean("startCamera", false));
        }
        else
        {
            b.putBoolean("startCamera", true);
        }
        // Initialize Fragment Transaction for Product
        // Customization Fragment.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        b.putString("producttype", productType);
        customImageFragmentInstance = new CustomImageFragment();
        customImageFragmentInstance.setArguments(b);

        // latchcount is added after setArguments, but the fragment holds this same Bundle object,
        // so it still sees the value. A product type not listed here gets no latchcount entry at
        // all.
        if (productType.equalsIgnoreCase("CanvasPrint"))
            b.putInt("latchcount", 4);
        if (productType.equalsIgnoreCase("FramedPrint"))
            b.putInt("latchcount", 6);
        if (productType.equalsIgnoreCase("AcrylicPrint"))
            b.putInt("latchcount", 3);
        if (productType.equalsIgnoreCase("ArtPrint"))
            b.putInt("latchcount", 6);
        if (productType.equalsIgnoreCase("GreetingCard"))
            b.putInt("latchcount", 3);
        // Pass deeplinking data to product
        // customizing.
        b.putBoolean("deeplink", deepLink);
        // Deep link values are forwarded as the raw query strings, and any that were missing from
        // the link are passed as null.
        if (deepLink == true)
        {
            b.putString("imagewidth", imagewidthDL);
            b.putString("imageheight", imageheightDL);
            b.putString("frameid", frameidDL);
            b.putString("matid", matidDL);
            b.putString("matwidth", matwidthDL);
        }

        // replace puts the fragment into the product_choice_layout container under tag
        // "CIFragment", removing any fragment already there.
        fragmentTransaction.replace(R.id.product_choice_layout, customImageFragmentInstance, "CIFragment");

        fragmentTransaction.commit();
    }
    /**
     * Starts the five configuration lookups in parallel. Each gets the shared latch and aProduct,
     * so a waiter on the latch knows when all of them have been fed.
     */
    public void GetProductConfigs()
    {
        if (!Hasconfigs)
        {
            Hasconfigs = true;

            // Retrieve Image
            // Products.
            GetImageProducts getImageProducts = new GetImageProducts(imageId,
                    latch, AProduct);
            // executeOnExecutor with THREAD_POOL_EXECUTOR runs the tasks side by side instead of
            // one after another on AsyncTask's default serial executor.
            getImageProducts.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // Retrieve Image
            // Product
            // Sizes.
            GetImageProductSizes getImageProductSizes = new GetImageProductSizes(
                    imageId, productType, latch, AProduct);
            getImageProductSizes
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // Retrieve Image
            // Product Frames
            GetImageProductFrames getImageProductFrames = new GetImageProductFrames(
                    productType, latch, AProduct);
            getImageProductFrames
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // Retrieve Image
            // Product MAts
            GetImageProductMats getImageProductMats = new GetImageProductMats(
                    productType, latch, AProduct);
            getImageProductMats
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            GetImageProductMatWidths getImageProductMatWidths = new GetImageProductMatWidths(
                    productType, latch, AProduct);
            getImageProductMatWidths
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }
    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
        Log.d("testing","I DETECTED A CHANGE IN ORIENTATION");
        // Both orientations take the same action: the session is told about the change only if a
        // camera session exists. Any other orientation value is ignored.
        if (configuration.orientation== Configuration.ORIENTATION_LANDSCAPE)
        {
            if (vuforiaAppSession != null) {
                vuforiaAppSession.onConfigurationChanged();
            }
        }
        else if (configuration.orientation==Configuration.ORIENTATION_PORTRAIT)
        {
            if (vuforiaAppSession != null) {
                vuforiaAppSession.onConfigurationChanged();
            }
        }
    }

    /**
     * Entry point that starts the AR preview for the image at url. It creates a fresh session,
     * shows the layout as a black loading screen, and stores url, ratio and sizing for the later
     * callbacks. initAR then drives the PixelsAppControl methods below and finishes in
     * onInitARDone.
     */
    @SuppressLint("NewApi")
    public void startCamera(RelativeLayout _UILayout, String url,
                            float ratio, float sizing)
    {
        CameraActivated = true;
        vuforiaAppSession = new PixelsAppSession(this);
        mUILayout = _UILayout;
        startLoadingAnimation();

        imageurl = url;
        mratio = ratio;
        this.sizing = sizing;

        vuforiaAppSession.initAR(this, ActivityInfo.SCREEN_ORIENTATION_USER);

        // The texture is loaded in doLoadTrackersData, off the UI thread and before AR init
        // completes, so that initApplicationAR can hand mTextures to the renderer.
        mTextures = new Vector<Texture>();
        // Compares against a lower-cased device model, so "Droid..." and "DROID..." both count.
        mIsDroidDevice = android.os.Build.MODEL.toLowerCase().startsWith(
                "droid");
    }
    // Load required textures:
    public static Vector<Texture> loadTextures(String url)
    {
        mTextures = new Vector<Texture>();
        mTextures.add(Texture.loadTextureFromOnline(url));

        return mTextures;
    }
    // Shows initial loading animation on top of the UILayout:
    private void startLoadingAnimation()
    {

        // Starts fully opaque black; onInitARDone makes the background transparent once the GL
        // view has been added.
        mUILayout.setVisibility(View.VISIBLE);
        mUILayout.setBackgroundColor(0xFF000000);
    }
    // Initializes AR application components.
    private void initApplicationAR()
    {
        // Create OpenGL ES view:

        final boolean translucent = Vuforia.requiresAlpha();
        mGlView = new PixelsAppGLView(this);
        mGlView.init(translucent, 16, 0);
        mRenderer = new FrameMarkerRenderer(this, vuforiaAppSession,
                mratio, sizing);
        // Zeroes the drag offsets so a newly built renderer starts without the previous session's
        // movement.
        resetMovedPosition();
        // Textures go to the renderer before setRenderer, so the GL thread has them from its first
        // frame.
        mRenderer.setTextures(mTextures);

        mGlView.setRenderer(mRenderer);
    }
    public boolean doInitTrackers()
    {
        // Indicate if the trackers were initialized correctly
        boolean result = true;
        // Initialize the marker tracker:
        TrackerManager trackerManager = TrackerManager.getInstance();
        // initTracker returns null when the marker tracker cannot be created, for example when it
        // is already initialized. The log text gives the likely causes.
        Tracker tracker = trackerManager.initTracker(MarkerTracker
                .getClassType());
        if (tracker == null)
        {
            Log.d(LOGTAG, "Tracker not initialized. Tracker already "
                    + "initialized or the camera is already started");
            result = false;
        }
        else
        {
            Log.i(LOGTAG, "Tracker successfully initialized");
        }
        return result;
    }
    /**
     * Downloads the texture first, then creates four frame markers with ids 0 to 3, each 50 by 50.
     * The first failure returns false at once, leaving earlier markers in dataSet and later slots
     * null.
     */
    public boolean doLoadTrackersData()
    {
        // The image is downloaded here, on the session's background thread.
        loadTextures(imageurl);
        // Indicate if the trackers were loaded correctly
        boolean result = true;
        // Get the marker tracker:
        TrackerManager trackerManager = TrackerManager.getInstance();
        MarkerTracker markerTracker = (MarkerTracker) trackerManager.getTracker(MarkerTracker
                .getClassType());
        // Returns null if doInitTrackers has not created the marker tracker.
        if (markerTracker == null)
            return false;
        // Create the markers:
        dataSet = new Marker[4];
        dataSet[0] = markerTracker.createFrameMarker(0, "MarkerQ",
                new Vec2F(50, 50));

        if (dataSet[0] == null)
        {
            Log.d(LOGTAG, "Failed to create frame marker Q.");
            return false;
        }

        dataSet[1] = markerTracker.createFrameMarker(1, "MarkerC",
                new Vec2F(50, 50));

        if (dataSet[1] == null)
        {
            Log.d(LOGTAG, "Failed to create frame marker C.");
            return false;
        }

        dataSet[2] = markerTracker.createFrameMarker(2, "MarkerA",
                new Vec2F(50, 50));

        if (dataSet[2] == null)
        {
            Log.d(LOGTAG, "Failed to create frame marker A.");
            return false;
        }

        dataSet[3] = markerTracker.createFrameMarker(3, "MarkerR",
                new Vec2F(50, 50));

        if (dataSet[3] == null)
        {
            Log.d(LOGTAG, "Failed to create frame marker R.");
            return false;
        }

        Log.i(LOGTAG, "Successfully initialized MarkerTracker.");
        return result;
    }
    /**
     * Reports success even when no marker tracker exists, in which case nothing is started.
     */
    public boolean doStartTrackers()
    {
        // Indicate if the trackers were started correctly
        boolean result = true;
        TrackerManager trackerManager = TrackerManager.getInstance();
        Tracker markerTracker = trackerManager.getTracker(MarkerTracker
                .getClassType());
        if (markerTracker != null)
            markerTracker.start();
        return result;
    }
    /**
     * Like doStartTrackers, stops the tracker only if one exists and always returns true.
     */
    public boolean doStopTrackers()
    {
        // Indicate if the trackers were stopped correctly
        boolean result = true;
        TrackerManager trackerManager = TrackerManager.getInstance();
        Tracker tracker = trackerManager.getTracker(MarkerTracker.getClassType());
        if (tracker != null)
            tracker.stop();
        return result;
    }
    public boolean doUnloadTrackersData()
    {
        // Nothing to unload; always reports success
        return true;
    }
    /**
     * Always returns true, whatever deinitTracker reports.
     */
    public boolean doDeinitTrackers()
    {
        // Indicate if the trackers were deinitialized correctly
        boolean result = true;
        TrackerManager trackerManager = TrackerManager.getInstance();
        trackerManager.deinitTracker(MarkerTracker.getClassType());
        return result;
    }

    @Override
    public void onInitARDone(PixelsAppException e)
    {
        if (e == null)
        {

            initApplicationAR();

            // The renderer is marked active before the view is attached and the camera starts.
            mRenderer.mIsActive = true;

            mUILayout.addView(mGlView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));

            mGlView.setOnTouchListener(new View.OnTouchListener() {
                private float aPosX = 0;
                private float aPosY = 0;
                private float aLastTouchX = 0;
                private float aLastTouchY = 0;
                private static final int INVALID_POINTER_ID = -1;

                @Override
                public boolean onTouch(View view, MotionEvent event)
                {
                    // ACTION_MASK strips the pointer index bits, so multi-touch events compare
                    // against the plain action constants.
                    final int action = event.getAction() & MotionEvent.ACTION_MASK;
                    try
                    {

                        switch (action)
                        {
                            // aLastTouchX/Y store where the finger went down and are not updated
                            // during moves, so dx and dy in ACTION_MOVE measure from this point.
                            case MotionEvent.ACTION_DOWN:
                            {
                                final int pointerId = event.getPointerId(0);
                                final float x = event.getX(pointerId);
                                final float y = event.getY(pointerId);
                                // Remember where we started (for dragging)
                                aLastTouchX = x;
                                aLastTouchY = y;
                                // Remember the view position
                                if (aPosX == 0)
                                    aPosX = view.getX();
                                if (aPosY == 0)
                                    aPosY = view.getY();

                                break;
                            }
                            // Only the id of the pointer that lifted is examined; the drag offsets
                            // and last-touch values stay as they were.
                            case MotionEvent.ACTION_POINTER_UP:
                            {
                                final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                                final int pointerId = event.getPointerId(pointerIndex);
                                if (pointerId == 0)
                                {
                                    // The first pointer went up; look up the other one.
                                    final int newPointerIndex = pointerIndex == 0 ? 1
                                            : 0;
                                    event.getPointerId(newPointerIndex);
                                }
                                break;
                            }
                            case MotionEvent.ACTION_MOVE:
                            {
                                // Find the index of the first pointer and fetch its position
                                final int pointerIndex = event
                                        .findPointerIndex(0);
                                final float x = event.getX(pointerIndex);
                                final float y = event.getY(pointerIndex);
                                // Calculate the distance moved
                                final float dx = x - aLastTouchX;
                                final float dy = y - aLastTouchY;
                                // Only the step since the last move is scaled down and added.
                                // Example on a tablet: down at x=100, a move to 112 gives dx=12
                                // and xLast=0, so xFin grows by 2; a move to 118 gives dx=18, so
                                // xFin grows by (18-12)/6=1. Phones divide by 6.5.
                                if (getIsTablet())
                                {
                                    xFin += (dx - xLast) / 6.0F;
                                    yFin += (dy - yLast) / 6.0F;
                                }
                                else
                                {
                                    xFin = (float) (xFin + (dx - xLast) / 6.5);
                                    yFin = (float) (yFin + (dy - yLast) / 6.5);
                                }

                                xLast = dx;
                                yLast = dy;
                                break;
                            }
                            // Clearing xLast/yLast makes the next drag start its step count from
                            // zero, while xFin/yFin keep the offset built up so far.
                            case MotionEvent.ACTION_UP:
                            {
                                xLast = 0;
                                yLast = 0;
                                break;
                            }
                        }
                    }
                    catch (Exception ex)
                    {

                    }
                    return true;
                }
                // Clears the listener's own position fields only; the activity's xFin/yFin are
                // left alone.
                private void reset()
                {
                    // Reset translation
                    aPosX = 0;
                    aPosY = 0;
                    aLastTouchX = 0;
                    aLastTouchY = 0;
                }
            });
            // Sets the bringToFront() attribute for the LinearLayout
            // that matches the frames_pager_layout ID from the Layout.xml
            LinearLayout aFramesPager = (LinearLayout) findViewById(R.id.frames_pager_layout);
            // The GL view was just added to mUILayout, so the frames pager is raised to stay
            // visible above it.
            aFramesPager.bringToFront();
            mUILayout.setBackgroundColor(Color.TRANSPARENT);
            try
            {

                vuforiaAppSession.startAR(CameraDevice.CAMERA.CAMERA_DEFAULT);
            }
            catch (PixelsAppException ex)
            {
                Log.d(LOGTAG, ex.getString());
            }catch(Exception ex)
            {

            }
            // Autofocus is requested even if startAR threw, because the catches above only log or
            // swallow the error.
            boolean result = CameraDevice.getInstance().setFocusMode(
                    CameraDevice.FOCUS_MODE.FOCUS_MODE_CONTINUOUSAUTO);
            if (result)
                mContAutofocus = true;
            else
                Log.d(LOGTAG, "Unable to enable continuous autofocus");
        }
        else
        {
            // e is known to be non-null in this branch, so its message can be logged directly.
            CameraActivated = false;
            Log.d(LOGTAG, e.getString());
            finish();
        }
    }
    boolean isFrontCameraActive()
    {
        return mIsFrontCameraActive;
    }
    @Override
    public void onQCARUpdate(State state)
    {
    }
    @Override
    protected void onPause()
    {

        // Pauses the GL view before hiding it, then pauses the session if one was ever created.
        Log.d(LOGTAG, "onPause");
        super.onPause();

        DestroyARViews();
        if (mGlView != null)
        {
            mGlView.setVisibility(View.INVISIBLE);
        }
        try
        {
            if (vuforiaAppSession != null) {
                vuforiaAppSession.pauseAR();
            }
        }
        catch (PixelsAppException e)
        {
            Log.d(LOGTAG, e.getString());
        }catch(Exception e)
        {

        }
    }

    @Override
    protected void onDestroy()
    {
        Log.d(LOGTAG, "onDestroy");
        // Stops the session, then drops the texture vector. mTextures is static, so this also
        // empties it for any other holder of the static field.
        super.onDestroy();
        try
        {
            if (vuforiaAppSession != null) {
                vuforiaAppSession.stopAR();
            }
        }
        catch (PixelsAppException e)
        {
            Log.d(LOGTAG, e.getString());
        }catch(Exception e)
        {

        }
        // Unload texture:
        if (mTextures != null)
        {
            mTextures.clear();
            mTextures = null;
        }

        System.gc();
    }
    @Override
    public void onBackPressed()
    {
    }
    /**
     * Static so reloadTexture and the lifecycle methods can pause the GL view without needing an
     * instance. Does nothing before the view exists.
     */
    public static void DestroyARViews()
    {
        if (mGlView != null)
        {
            mGlView.onPause();
        }
    }
    /**
     * Counterpart of DestroyARViews: makes the view visible again and resumes its rendering.
     */
    public static void ReloadARViews()
    {
        if (mGlView != null)
        {
            mGlView.setVisibility(View.VISIBLE);
            mGlView.onResume();
        }
    }
    /**
     * Clears both the per-drag step memory and the accumulated offset.
     */
    public void resetMovedPosition()
    {
        xLast = 0;
        yLast = 0;
        xFin = 0;
        yFin = 0;
    }
    /**
     * Swaps the AR texture for the image at a new URL. While the camera is active, the GL view is
     * paused and a loading dialog is shown, the image is downloaded off the UI thread and handed
     * to the renderer, and then the dialog is hidden and the view resumed.
     */
    public class reloadTexture extends AsyncTask<Void, Void, String>
    {
        String targeturl = "";

        public reloadTexture(String URL)
        {
            targeturl = URL;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            if (CameraActivated && vuforiaAppSession != null)
            {
                try
                {
                    DestroyARViews();
                }
                catch (Exception ex)
                {

                }
            }
            ShowLoadingDialog(CustomImageActivity.this);


        }

        @Override
        protected String doInBackground(Void... params)
        {
            // Without a renderer nothing is downloaded, and the stored URL goes unused.
            if (mRenderer != null)
            {
                mRenderer.mIsActive = true;
                // loadTextures also replaces the static mTextures, so onDestroy clears this new
                // vector.
                mRenderer.setTextures(loadTextures(targeturl));
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            HideLoadingDialog();
            if (CameraActivated && vuforiaAppSession != null)
            {
                try
                {
                    ReloadARViews();
                }
                catch (Exception ex)
                {

                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is the one used when the camera permission is requested. Only the first
        // result is checked.
        if (requestCode == CustomImageFragment.CAMERA_PERMISSION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The fragment instance is null only when onCreate finished early on an unusable deep
            // link.
            if (customImageFragmentInstance != null) {
                customImageFragmentInstance.cameraPermissionGranted();
            }
        }
    }

}
