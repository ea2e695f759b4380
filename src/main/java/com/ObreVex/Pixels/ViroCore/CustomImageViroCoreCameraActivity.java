/*
 * Runs an AR camera screen where the user finds a floor, marks a baseline, and then places a
 * selected image as artwork over the live camera view while adjusting product options. onCreate
 * loads intent extras into the shared selected-image singleton and builds a ViroCore ARCore view
 * with the overlay layout inflated onto it. It then either requests the custom image directly or
 * first loads product defaults behind a CountDownLatch. A Phase field drives the flow. Startup
 * success sets FindFloor, the scene listener's first anchor leads to TargetFound and then
 * SetBaseLine, and the marker button advances through PlacePainting to FinishedSetup.
 * configureScreen maps each phase to overlay visibility and hint text, while background tasks
 * update the image bitmap, size and price.
 */
package com.ObreVex.Pixels.ViroCore;

import Utils.HelperFunctions;
import Utils.PermissionHelper;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.util.Log;
import android.util.SizeF;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Ixrizo.R;
import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.BaseActivity;
import com.ObreVex.Pixels.widgets.ProductOptionsWidget;
import com.google.ar.core.Session;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.viro.core.ARAnchor;
import com.viro.core.ARNode;
import com.viro.core.ARScene;
import com.viro.core.CameraListener;
import com.viro.core.Vector;
import com.viro.core.ViroMediaRecorder;
import com.viro.core.ViroView;
import com.viro.core.ViroViewARCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used to display the camera view for Viro.
 * Allows user to create, tweak, and place artwork on target.
 */
public class CustomImageViroCoreCameraActivity extends Activity {

    /**
     * Log tag for this activity's messages.
     */
    private static final String TAG = CustomImageViroCoreCameraActivity.class.getSimpleName();

    /**
     * Aliases of this activity, so the anonymous listeners and inner tasks below can reach it
     * without qualified this.
     */
    private Activity activity = this;
    private Context mContext = this;
    /**
     * Shared scene helper that owns the scene, baseline and artwork nodes which this activity
     * moves through the phases.
     */
    private ViroCoreSingleton viroCoreSingleton = ViroCoreSingleton.getInstance();

    /*
      Steps of the AR set-up flow
     */

    private enum Phase {WaitingToSetup, FindFloor, TargetFound, SetBaseLine, PlacePainting, PaintingPlaced, FinishedSetup}

    /**
     * Stays at WaitingToSetup until the ViroView startup listener succeeds. Every later change is
     * followed by configureScreen so the overlay matches the phase.
     */
    private Phase mCurrentPhase = Phase.WaitingToSetup;

    /**
     * Read from the "deeplink" extra. When true, the DL fields below carry frame, mat and size
     * values into setBaseInfoForCustomImage.
     */
    public boolean deepLink = false;
    /**
     * Process-wide selection state, shared with the options widget and the background tasks below.
     */
    private SelectedImageDataSingleton mSelectedImage = SelectedImageDataSingleton.getInstance();

    /**
     * The image loader.
     */
    private ImageLoader imageLoader;

    /**
     * The {@link ViroView} that is rendering this scene.
     */
    private ViroView mViroView;

    /*
  Information for adjusting wall art in the Camera view
   */
    private static final float MIN_DISTANCE = 0.2f;
    private static final float MAX_DISTANCE = 10f;

    private TextView mARInfoTextView;
    private Button mSetMarkerButton;
    /**
     * Initial marker button label, kept so undo can restore it after placePhotoOnWall relabels the
     * button.
     */
    private CharSequence mSetMarkerLabel;
    private ImageView mUndoImageView;

    private ListView currentLV;
    private ProductOptionsWidget mProductOptionsWidget;
    private LinearLayout mCameraOnActionsContainer;
    private ImageView mScanImageView;
    /**
     * Shared by the scan and baseline animations. Each stop method cancels whichever animation was
     * started last.
     */
    private ObjectAnimator mAnimation;
    /**
     * Pending auto-hide for the info text, kept so a newer message can cancel an older timer.
     */
    private Handler mHideARInfoHandler;
    private Runnable mHideARInfoRunnable;
    private Session session;
    private ImageView mExitBeforeSetup;
    private RelativeLayout mExpandCollapseContainer;
    private TextView mDebugTextView;
    private RelativeLayout mPointToBaseLineContainer;

    /**
     * Set from the "imageurl" field of the custom image response and read by loadImageFromUrl.
     */
    private String fullCustomImageUrl;

    /**
     * Millisecond delays passed to showARTextAndMaybeHideAfter.
     */
    private final int EIGHT_SECONDS = 8000;
    private final int THREE_SECONDS = 3000;

    /*
    Deeplink Details
     */
    private String imagewidthDL;
    /**
     * These deep link values stay null unless the "deeplink" extra was true.
     */
    private String imageheightDL;
    public String frameidDL;
    public String matidDL;
    public String matwidthDL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setupLayoutForWallView, because findAllViewsById reads the product type
        // that getBundleData stores in the singleton.
        getBundleData();

        setupImageLoader();
        // The ViroView has to exist before setupLayoutForWallView makes it the content view and
        // inflates the overlay into it.
        createViroView();
        setupLayoutForWallView();
        // If the custom image already has a product type, its rendered image is requested at once.
        // Otherwise fetchBaseInfo loads product defaults first, and that path ends in the same
        // request through updateCustomImage.
        if (mSelectedImage.getCustomImage().getProductType() != null) {
            new GetCustomImage(null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            fetchBaseInfo();
        }

    }

    /**
     * Copies the image id and product type extras into the singleton. Missing extras pass null to
     * setForProduct.
     */
    private void getBundleData() {
        Intent newIntent = getIntent();
        if (newIntent != null) {
            String imageid = newIntent.getStringExtra("imageid");
            String producttype = newIntent.getStringExtra("producttype");
            mSelectedImage.setForProduct(imageid, producttype);
            deepLink = newIntent.getBooleanExtra("deeplink", false);

            if (deepLink) {
                imagewidthDL = newIntent.getStringExtra("imagewidth");
                imageheightDL = newIntent.getStringExtra("imageheight");
                frameidDL = newIntent.getStringExtra("frameid");
                matidDL = newIntent.getStringExtra("matid");
                matwidthDL = newIntent.getStringExtra("matwidth");
            }
        }
    }

    /*Setup Image Loader
     */
    private void setupImageLoader() {
        // Process-wide loader, initialised with BaseActivity's context and the library's default
        // configuration.
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(BaseActivity.mContext));
    }


    /*
    Complete AR set-up
     */

    private void createViroView() {
        // ARCore startup is asynchronous, so the scene is attached and the phase advanced only
        // inside onSuccess.
        mViroView = new ViroViewARCore(mContext, new ViroViewARCore.StartupListener() {
            @Override
            public void onSuccess() {
                // The camera listener is attached before the scene is set and before the phase
                // moves to FindFloor.
                viroViewCreated();
                viroCoreSingleton.setSceneOnViroView(mViroView, new ARSceneListener(activity, mViroView));
                mCurrentPhase = Phase.FindFloor;
                configureScreen();
            }

            @Override
            public void onFailure(ViroViewARCore.StartupError error, String errorMessage) {
                Log.e(TAG, "Error initializing AR [" + errorMessage + "]");
                // If AR cannot start, the activity closes and no phase beyond WaitingToSetup is
                // reached.
                finish();
            }
        });
    }

    private void viroViewCreated() {

        // Called on each camera transform. The current phase decides whether the baseline, the
        // artwork or nothing follows the camera.
        mViroView.setCameraListener(new CameraListener() {
            @Override
            public void onTransformUpdate(Vector position, Vector rotation, Vector forward) {
                // This debug view is hidden in findAllViewsById, so the text only shows if its
                // visibility is changed.
                mDebugTextView.setText("CAMERA DEBUG: ROTATION: \nX: " + rotation.x + "\nY: " + rotation.y + "\nZ: " + rotation.z);
                forward.cross(new Vector(0, 1, 0));

                // During SetBaseLine the baseline tracks the camera pose. During PlacePainting the
                // artwork does instead.
                if (mCurrentPhase == Phase.SetBaseLine) {
                    viroCoreSingleton.updateBaselinePosition(position, rotation, forward, mDebugTextView);
                    Log.i("getRenderer", "fieldOfView: " + mViroView.getRenderer().getFieldOfView());
                }
                if (mCurrentPhase == Phase.PlacePainting) {
                    viroCoreSingleton.updateArtworkPosition(position, rotation, forward);
                }
            }
        });

    }

    /**
     * Receives scene events and holds the activity only through a WeakReference, so the scene does
     * not keep it reachable. The constructor casts its argument, so it needs this activity type.
     */
    public static class ARSceneListener implements ARScene.Listener {
        /**
         * First anchor accepted during FindFloor. Its presence makes every later anchor be
         * detached.
         */
        private ARAnchor floorAnchor;
        private WeakReference<CustomImageViroCoreCameraActivity> mCurrentActivityWeak;
        private boolean mInitialized;

        public ARSceneListener(Activity currentActivity, View imageSource) {
            mCurrentActivityWeak = new WeakReference<CustomImageViroCoreCameraActivity>((CustomImageViroCoreCameraActivity) currentActivity);
            mInitialized = false;
        }

        @Override
        public void onTrackingUpdated(ARScene.TrackingState state, ARScene.TrackingStateReason reason) {
            if (!mInitialized && state == ARScene.TrackingState.NORMAL) {
                CustomImageViroCoreCameraActivity activity = mCurrentActivityWeak.get();
                if (activity == null) {
                    return;
                }
            }
        }

        @Override
        public void onTrackingInitialized() {

        }

        @Override
        public void onAnchorFound(ARAnchor anchor, ARNode node) {
            // Only the first anchor found while in FindFloor is kept and handed to placeObject.
            // Any other anchor's node is detached from the scene.
            if (mCurrentActivityWeak.get().mCurrentPhase == Phase.FindFloor && floorAnchor == null) {
                floorAnchor = anchor;
                mCurrentActivityWeak.get().placeObject(floorAnchor, node);
            } else {
                // clear unplaced anchor node
                node.detach();
            }
        }

        @Override
        public void onAnchorUpdated(ARAnchor anchor, ARNode node) {
            if (anchor == floorAnchor) {

            }
        }

        @Override
        public void onAnchorRemoved(ARAnchor anchor, ARNode node) {

        }

        @Override
        public void onAmbientLightUpdate(float lightIntensity, Vector colorCorrection) {

        }
    }

    /**
     * Fetch and setup default options/information for a product
     */
    private void fetchBaseInfo() {
        // The latch is sized by getLatchCount and handed to getImageData. setupDefaultCustomImage
        // waits on it, so the defaults are applied only after every counted fetch of the product
        // data has finished.
        CountDownLatch latch = new CountDownLatch(mSelectedImage.getLatchCount());
        mSelectedImage.getImageData(latch);
        // Runs on the thread pool, so the latch wait blocks a worker thread instead of the UI
        // thread.
        new setupDefaultCustomImage(latch).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setupLayoutForWallView() {
        // The ViroView is the root view and the overlay is inflated into it, so the findViewById
        // calls below find overlay views.
        setContentView(mViroView);

        View.inflate(mContext, R.layout.view_custom_image_camera_viro_core, mViroView);
        // Must follow setContentView, since setupLayout looks up views that exist only after the
        // inflate.
        setupLayout();

    }

    private void setupLayout() {
        // Views are looked up first because setupActions and configureScreen use the fields it
        // fills.
        findAllViewsById();
        setupActions();
        // The phase is still WaitingToSetup here, so this hides the whole overlay until AR starts.
        configureScreen();
        mProductOptionsWidget.setDefaultValues(mSelectedImage.getCustomImage(), imageLoader);
    }

    private void findAllViewsById() {
        mARInfoTextView = findViewById(R.id.ar_info_text_view);

        mSetMarkerButton = findViewById(R.id.ar_set_marker_button);
        // Saves the label defined in the layout before any phase change replaces it.
        mSetMarkerLabel = mSetMarkerButton.getText();
        mProductOptionsWidget = findViewById(R.id.product_options_widget);
        mProductOptionsWidget.setVisibility(View.GONE);
        mProductOptionsWidget.ShowAvailableButtons(mSelectedImage.getProductType());
        // Option changes in the widget call back into mProductDetailsChangedInterface, which
        // refetches the image or reloads product defaults.
        mProductOptionsWidget.setProductDetailsChangedInterface(mSelectedImage,
                activity, imageLoader, mProductDetailsChangedInterface);
        mCameraOnActionsContainer = findViewById(R.id.camera_on_actions_container);
        mCameraOnActionsContainer.setVisibility(View.GONE);

        mScanImageView = findViewById(R.id.scan_image);
        mDebugTextView = findViewById(R.id.virocore_debug_text_view);
        mDebugTextView.setVisibility(View.GONE);

        /*
        Baseline UI Elements
         */
        mPointToBaseLineContainer = findViewById(R.id.baseline_animation_container);

        mExpandCollapseContainer = findViewById(R.id.expand_collapse_container);
        mExpandCollapseContainer.setVisibility(View.GONE);
        final ImageView mExpandCollapseImageView = findViewById(R.id.expand_collapse_image_view);

        // Toggles the options widget and swaps the arrow icon to match its new visibility.
        mExpandCollapseContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mProductOptionsWidget.getVisibility() == View.GONE) {
                    mExpandCollapseImageView.setImageDrawable(getDrawable(R.drawable.collapse));
                    mProductOptionsWidget.setVisibility(View.VISIBLE);
                } else {
                    mExpandCollapseImageView.setImageDrawable(getDrawable(R.drawable.expand));
                    mProductOptionsWidget.setVisibility(View.GONE);
                }
            }
        });

        mUndoImageView = findViewById(R.id.undo_next_step);
        mUndoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undo returns from PlacePainting to SetBaseLine, resets the baseline, and
                // restores the label that placePhotoOnWall replaced.
                viroCoreSingleton.resetBaseline(mViroView);
                mCurrentPhase = Phase.SetBaseLine;
                configureScreen();
                mSetMarkerButton.setText(mSetMarkerLabel);
            }
        });

        mExitBeforeSetup = findViewById(R.id.close_before_setup);
        mExitBeforeSetup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupActions() {
        TextView screenshotButton = findViewById(R.id.screenshot_button);
        screenshotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If storage permission is already held, the capture runs now. Otherwise
                // onRequestPermissionsResult starts it after the user grants access.
                if (PermissionHelper.checkAndRequestPermissionsForStorage(activity)) {
                    captureImageButtonClicked();
                }

            }
        });

        TextView resetButton = findViewById(R.id.reset_button);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCameraOnActionsContainer.setVisibility(View.GONE);
                mProductOptionsWidget.setVisibility(View.GONE);
                mExpandCollapseContainer.setVisibility(View.GONE);
                // recreate rebuilds the activity, which restarts the flow from WaitingToSetup. The
                // panels are hidden first so they do not linger until then.
                recreate();
            }
        });

        TextView closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Each case sets only the views it lists. Others keep their previous state; TargetFound, for
     * example, leaves the marker button hidden as FindFloor set it.
     */
    private void configureScreen() {
        switch (mCurrentPhase) {
            case WaitingToSetup: {
                mExitBeforeSetup.setVisibility(View.GONE);
                mUndoImageView.setVisibility(View.GONE);
                mCameraOnActionsContainer.setVisibility(View.GONE);
                mARInfoTextView.setVisibility(View.GONE);
                mProductOptionsWidget.setVisibility(View.GONE);
                mSetMarkerButton.setVisibility(View.GONE);
                mScanImageView.setVisibility(View.GONE);
                mPointToBaseLineContainer.setVisibility(View.GONE);
                break;
            }
            case FindFloor: {
                mExitBeforeSetup.setVisibility(View.VISIBLE);
                mSetMarkerButton.setVisibility(View.GONE);
                mCameraOnActionsContainer.setVisibility(View.GONE);
                mProductOptionsWidget.setVisibility(View.GONE);
                // The hint hides after 8 s while the scan bar sweeps until an anchor is found.
                showARTextAndMaybeHideAfter(R.string.ar_look_around, EIGHT_SECONDS);
                startScanAnimation();
                break;
            }
            case TargetFound: {
                stopScanAnimation();
                // A delay of 0 keeps the text visible until the next phase replaces it.
                showARTextAndMaybeHideAfter(R.string.ar_target_found, 0);
                break;
            }
            case SetBaseLine: {
                // Replaces mAnimation with the bobbing baseline arrow, which PlacePainting later
                // cancels.
                startPointToBaselineAnimation();
                mUndoImageView.setVisibility(View.GONE);
                showARTextAndMaybeHideAfter(R.string.ar_position_the_marker, EIGHT_SECONDS);
                mSetMarkerButton.setVisibility(View.VISIBLE);
                break;
            }
            case PlacePainting: {
                // At this point mAnimation is the baseline animation started in SetBaseLine.
                stopPointToBaselineAnimation();
                mUndoImageView.setVisibility(View.VISIBLE);
                showARTextAndMaybeHideAfter(R.string.ar_position_the_artwork, EIGHT_SECONDS);
                mSetMarkerButton.setVisibility(View.VISIBLE);
                break;
            }
            case PaintingPlaced: {
                mUndoImageView.setVisibility(View.GONE);
                showARTextAndMaybeHideAfter(R.string.ar_drag_artwork, 0);
                mSetMarkerButton.setVisibility(View.GONE);
                break;
            }
            case FinishedSetup: {
                mUndoImageView.setVisibility(View.GONE);
                mExitBeforeSetup.setVisibility(View.GONE);
                // The final screen shows the action bar, options widget and expand toggle, and
                // hides all setup hints.
                mCameraOnActionsContainer.setVisibility(View.VISIBLE);
                mARInfoTextView.setVisibility(View.GONE);
                mProductOptionsWidget.setVisibility(View.VISIBLE);
                mExpandCollapseContainer.setVisibility(View.VISIBLE);
                mSetMarkerButton.setVisibility(View.GONE);
                break;
            }
        }
    }

    private void startScanAnimation() {
        // After moving to x = -200, the view animates translationX between -180 and 180 over 2000
        // ms, reversing forever. One full left-right-left sweep therefore takes 4 s.
        mScanImageView.setX(-200);
        mAnimation = ObjectAnimator.ofFloat(mScanImageView, "translationX", -180f, 180f);
        mAnimation.setDuration(2000);
        mAnimation.setupStartValues();
        mAnimation.setRepeatCount(ObjectAnimator.INFINITE);
        mAnimation.setRepeatMode(ObjectAnimator.REVERSE);
        mAnimation.start();
        mScanImageView.setVisibility(View.VISIBLE);
    }

    private void stopScanAnimation() {
        mAnimation.cancel();
        mScanImageView.setVisibility(View.GONE);
    }

    private void startPointToBaselineAnimation() {
        // Bobs the baseline prompt 50 px up and down, with 500 ms per half cycle.
        mAnimation = ObjectAnimator.ofFloat(mPointToBaseLineContainer, "translationY", -50f, 50f);
        mAnimation.setDuration(500);
        mAnimation.setupStartValues();
        mAnimation.setRepeatCount(ObjectAnimator.INFINITE);
        mAnimation.setRepeatMode(ObjectAnimator.REVERSE);
        mAnimation.start();
        mPointToBaseLineContainer.setVisibility(View.VISIBLE);
    }

    private void stopPointToBaselineAnimation() {
        mAnimation.cancel();
        mPointToBaseLineContainer.setVisibility(View.GONE);
    }

    /**
     * Shows a hint and cancels any pending hide first. For example, if FindFloor posts an 8000 ms
     * hide and TargetFound arrives 3 s later, that hide is removed and the new text stays. A milli
     * of 0 or less never hides.
     */
    private void showARTextAndMaybeHideAfter(int stringResId, int milli) {
        mARInfoTextView.setText(stringResId);
        mARInfoTextView.setVisibility(View.VISIBLE);
        if (mHideARInfoHandler != null && mHideARInfoRunnable != null) {
            mHideARInfoHandler.removeCallbacks(mHideARInfoRunnable);
        }

        if (milli > 0) {
            // new Handler binds to the calling thread's Looper. The screenshot callback therefore
            // posts to the UI thread before calling this.
            mHideARInfoHandler = new Handler();
            mHideARInfoRunnable = new Runnable() {
                @Override
                public void run() {
                    mARInfoTextView.setVisibility(View.GONE);
                }
            };
            mHideARInfoHandler.postDelayed(mHideARInfoRunnable, milli);
        }
    }

    /**
     * Called by the scene listener for the first floor anchor. It shows the TargetFound hint, then
     * after 1000 ms puts the baseline at the anchor and moves to SetBaseLine.
     */
    public void placeObject(final ARAnchor anchor, final ARNode node) {
        ViroViewARCore arView = (ViroViewARCore) mViroView;
        mCurrentPhase = Phase.TargetFound;
        configureScreen();

        // Automatically move to baseline drawing after a few moments
        Handler autoBaselineDelayHandler = new Handler();
        autoBaselineDelayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The anchor position is read when this runnable runs, one second after detection.
                viroCoreSingleton.setInitialPositionForBaseline(anchor.getPosition(), node, anchor, mViroView);

                mCurrentPhase = Phase.SetBaseLine;
                configureScreen();
            }
        }, 1000);

    }

    /*
    Sequental workflow for getting user through AR set-up process
     */
    public void placePhotoOnWall(View view) {
        // This is a two-step button. In SetBaseLine it creates the artwork and relabels the
        // button; in PlacePainting it hides the baseline and finishes. Presses in any other phase
        // do nothing.
        if (mCurrentPhase == Phase.SetBaseLine) {
            mCurrentPhase = Phase.PlacePainting;
            configureScreen();

            // Once the phase is PlacePainting, the camera listener moves this new artwork with
            // each transform update.
            viroCoreSingleton.createAndSetArtworkObject(mViroView, mSelectedImage.getCustomImage());

            mSetMarkerButton.setText(getText(R.string.ar_place_artwork));
        } else if (mCurrentPhase == Phase.PlacePainting) {
            viroCoreSingleton.hideBaseline();

            mCurrentPhase = Phase.FinishedSetup;
            // Dragging is enabled as the phase leaves PlacePainting, so the camera listener stops
            // repositioning the artwork.
            viroCoreSingleton.setArtworkAsDraggable();
            configureScreen();
        }
    }

    /**
     * Used to create the default frame and size of the image
     */
    private class setupDefaultCustomImage extends AsyncTask<Void, Void, String> {
        /**
         * Counted down by the product data fetches that getImageData starts.
         */
        private CountDownLatch mProductCountdownLatch;

        public setupDefaultCustomImage(CountDownLatch countDownLatchIn) {
            mProductCountdownLatch = countDownLatchIn;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // Blocks this worker thread until the latch reaches zero.
                mProductCountdownLatch.await();

                HelperFunctions.setBaseInfoForCustomImage(mSelectedImage.getCustomImage(), mSelectedImage.getProduct(), mSelectedImage.getProductType(), deepLink, frameidDL, matidDL, matwidthDL, imageheightDL, imagewidthDL);

            } catch (InterruptedException e) {
                // After an interrupt the method falls through to return null, so onPostExecute
                // still calls updateCustomImage.
                Log.d("Xco-s", "0" + e);
            } catch (Exception e) {
                Log.e(TAG, "Error setting base info for custom image", e);
                // Any other failure returns its message, and the non-null result makes
                // onPostExecute skip updateCustomImage.
                return e.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            Log.e("DEEP LINK", "POST EXECUTE");
            if (s != null) {
                return;
            }
            // Refreshes the widget and requests the rendered image and price with the defaults
            // just applied.
            updateCustomImage();
        }
    }

    /*-----------------------------------------------
    Follow all activity lifecycle events to handle closing, stopping, etc.
     */

    @Override
    protected void onStart() {
        super.onStart();
        // Forwarded only once the view exists, and it is built in onCreate before onStart runs.
        if (mViroView != null) {
            mViroView.onActivityStarted(this);
        }
    }

    private void updateView() {
        mViroView.onActivityResumed(this);
    }

    /**
     * Set in onStop. The next onResume then recreates the activity instead of resuming the stopped
     * AR view.
     */
    private boolean mHasBeenStopped = false;

    @Override
    protected void onResume() {
        super.onResume();

        if (mViroView != null) {
            if (mHasBeenStopped) {
                recreate();
            } else {
                mViroView.onActivityResumed(this);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only the singleton is paused here. The ViroView itself is paused and stopped together in
        // onStop.
        viroCoreSingleton.onPause();
        Log.i("mViroView", "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.i("mViroView", "onStop");
        if (mViroView != null) {
            mViroView.onActivityPaused(this);
            mViroView.onActivityStopped(this);
        }
        this.mHasBeenStopped = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mViroView != null) {
            mViroView.onActivityDestroyed(this);
        }
    }

    public void captureImageButtonClicked() {
        Log.i(TAG, "captureImageButtonClicked");
        // Uses the recorder that belongs to the current AR view.
        screenshotSaveToCamera(mViroView.getRecorder());
    }

    /**
     * Takes a screenshot of the viro view and saves it in the camera
     */
    private void screenshotSaveToCamera(ViroMediaRecorder recorder) {

        // Date and time down to fractions of a second, so repeated captures get distinct names.
        String timeStamp = new Timestamp(
                (new Date()).getTime()).toString();
        // Passing "true" to takeScreenShot or takeVideoScreenShot will save the screen shot
        // to your Android Gallery. Otherwise, you can access the image yourself via
        // ScreenShotFinishListener#onSuccess().
        recorder.takeScreenShotAsync("Pixels_" + timeStamp, true,
                new ViroMediaRecorder.ScreenshotFinishListener() {
                    @Override
                    public void onSuccess(Bitmap bitmap, String url) {
                        Log.i(TAG, "testImage: " + url);

                        // Posted to the UI thread because showARTextAndMaybeHideAfter
                        // touches views and creates a Handler.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showARTextAndMaybeHideAfter(R.string.ar_screen_capture, THREE_SECONDS);
                            }
                        });

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });

                    }

                    @Override
                    public void onError(ViroMediaRecorder.Error error) {
                        // Reports failure with a long toast, and the info text is left unchanged.
                        Toast toast = Toast.makeText(mContext,
                                "There was an error saving your image",
                                Toast.LENGTH_LONG);
                        toast.show();
                    }
                });
    }

    /**
     * Writes the bitmap as PNG into the app-specific external pictures folder under a
     * millisecond-stamped name and returns a FileProvider content URI. PNG is lossless, so the
     * quality of 90 has no effect. An IOException yields null.
     */
    public Uri getBitmapFromDrawable(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            // Store image in the app's external pictures directory
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    "share_image_" + System.currentTimeMillis() + ".png");

            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = FileProvider.getUriForFile(mContext, "com.Ixrizo.fileprovider", file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**
     * Requests the rendered custom image in the background and parses its URL and total size on
     * the UI thread.
     */
    private class GetCustomImage extends AsyncTask<Void, Void, String> {
        private CountDownLatch mLatch;

        public GetCustomImage(CountDownLatch latch) {
            mLatch = latch;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // The URL combines the image id, product type and current custom image options, so
            // each option change yields a new request.
            return URLHelper.getJSONDataFromUrl(URLHelper.getProductURL(URLHelper.getPixelsCustomImageUrl(), mSelectedImage.getImageId(), mSelectedImage.getProductType(), mSelectedImage.getCustomImage()));
        }

        @Override
        protected void onPostExecute(String json) {
            if (mContext != null) {
                JSONObject jsonObject = null;
                try {
                    // A body that does not parse, or lacks a field, throws and is caught, leaving
                    // the stored size and bitmap as they were.
                    jsonObject = new JSONObject(json);
                    fullCustomImageUrl = jsonObject.getString("imageurl");
                    String strWidth = jsonObject.getString("totalwidth");
                    String strHeight = jsonObject.getString("totalheight");
                    if (strWidth != null && strHeight != null) {
                        // Example: a totalwidth of "24" and a totalheight of "36" give SizeF(24,
                        // 36). This is stored before the load so onLoadingComplete reads the new
                        // size.
                        float w = Float.parseFloat(strWidth);
                        float h = Float.parseFloat(strHeight);

                        SizeF size = new SizeF(w, h);
                        mSelectedImage.setmImageSize(size);
                    }
                    // Starts only after the size is stored, since the quad is built from it when
                    // the bitmap arrives.
                    loadImageFromUrl();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    Log.e(TAG, "Error reading custom image response", e);
                }
            }
        }
    }

    private void loadImageFromUrl() {
        // Loads asynchronously, and only completion changes state. Failures and cancellations
        // leave the previous artwork in place.
        imageLoader.loadImage(fullCustomImageUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mSelectedImage.setBitmap(loadedImage);
                // The size is read at completion, so it is the one set by the GetCustomImage
                // response that started this load.
                SizeF mSize = mSelectedImage.getmImageSize();
                //Set viro frame to the updated image
                viroCoreSingleton.createQuadAndAssignToPhotoObject(mSize, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Widget callbacks: option edits refetch the image and price, while a new product reloads
     * defaults.
     */
    private ProductDetailsChangedInterface mProductDetailsChangedInterface = new ProductDetailsChangedInterface() {
        @Override
        public void updateProduct() {
            updateCustomImage();
        }

        @Override
        public void newProductSelected() {
            handleProductSelected();
        }
    };

    private void handleProductSelected() {
        // Choosing a greeting card closes this screen. Any other product refreshes the buttons and
        // reloads defaults, which ends in updateCustomImage.
        if (!mSelectedImage.getProductType().equals("greetingcard")) {
            mProductOptionsWidget.ShowAvailableButtons(mSelectedImage.getProductType());
            fetchBaseInfo();
        } else {
            finish();
        }
    }

    /**
     * Rebinds the widget to the current selection, then starts the image and price requests in
     * parallel. They can finish in either order.
     */
    private void updateCustomImage() {
        mProductOptionsWidget.setDefaultValues(mSelectedImage.getCustomImage(), imageLoader);
        mProductOptionsWidget.setProductDetailsChangedInterface(mSelectedImage,
                activity, imageLoader, mProductDetailsChangedInterface);
        mProductOptionsWidget.ShowAvailableButtons(mSelectedImage.getProductType());
        // A null latch is passed, so the image request signals nobody when it ends.
        new GetCustomImage(null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new GetCustomImagePrice(null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class GetCustomImagePrice extends AsyncTask<Void, Void, String> {
        private CountDownLatch mLatch;

        public GetCustomImagePrice(CountDownLatch latch) {
            mLatch = latch;
        }

        @Override
        protected String doInBackground(Void... voids) {
            return URLHelper.getJSONDataFromUrl(URLHelper.getProductURL(URLHelper.getPixelsCustomImagePriceUrl(), mSelectedImage.getImageId(), mSelectedImage.getProductType(), mSelectedImage.getCustomImage()));
        }

        @Override
        protected void onPostExecute(String json) {
            if (mContext != null) {
                TextView mCustomPriceTextView = activity.findViewById(R.id.custom_price_textview);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(json);
                    // A missing price gives null and leaves the label unchanged. Html.fromHtml
                    // renders any markup in the price string.
                    String price = jsonObject.optString("price", null);
                    if (price != null && mCustomPriceTextView != null) {
                        mCustomPriceTextView.setText(Html.fromHtml(price));
                    }
                    // Both shown callers pass null, so this countdown runs only for a caller that
                    // supplies a latch.
                    if (mLatch != null) {
                        mLatch.countDown();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {

                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Retries the screenshot once the storage request made by the screenshot button has been
        // granted.
        if (requestCode == PermissionHelper.STORAGE_REQUEST_CODE && PermissionHelper.isGranted(grantResults)) {
            captureImageButtonClicked();
        }

    }
}
