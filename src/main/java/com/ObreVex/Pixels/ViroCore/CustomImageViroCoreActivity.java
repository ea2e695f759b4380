/*
 * Shows a preview of a custom product made from a selected image, with product options, a price, a
 * buy button and a wall-view button that opens the camera activity. Selection state lives in the
 * shared SelectedImageDataSingleton, which is filled from intent extras or from a hierarchical
 * deep-link URI. When base product info is missing, fetchBaseInfo waits on a latch in the
 * background and then calls updateCustomImage. updateCustomImage refreshes the options widget and
 * starts parallel image and price requests; the image result is loaded into the preview. Deep
 * links and the startCamera extra skip the preview and open the camera view, and a horizontal
 * fling returns to ArtworkViewActivity through MyGestureDetector.
 */
package com.ObreVex.Pixels.ViroCore;

import Utils.HelperFunctions;
import Utils.PermissionHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.SizeF;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Ixrizo.R;
import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.BaseActivity;
import com.ObreVex.Pixels.BuyOnlineActivity;
import com.ObreVex.Pixels.widgets.ProductOptionsWidget;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomImageViroCoreActivity extends BaseActivity {

    private GestureDetector myGestureDetector;
    private LinearLayout mCameraOnActionsContainer;
    private ImageView mPreviewCustomImageView;
    private LinearLayout mProductInfoAndActionsContainer;
    private ProductOptionsWidget mProductOptionsWidget;
    private TextView mWallViewTextView;

    private ListView currentLV;
    private Activity activity = this;
    private static final String TAG = "CustomImageViroCoreActivity";

    private ImageLoader imageLoader;
    private String fullCustomImageUrl;
    private Context context = this;
    /**
     * Set by an incoming deep link or by the "deeplink" extra, and forwarded to the camera
     * activity and to setBaseInfoForCustomImage.
     */
    public boolean deepLink = false;
    /**
     * The *DL strings hold raw size, frame and mat values from the deep link or the extras, and
     * are passed on without being parsed.
     */
    private String imagewidthDL;
    private String imageheightDL;
    public String frameidDL;
    public String matidDL;
    public String matwidthDL;
    public String currencyDL;

    /**
     * Shared selection state: the options widget, the background tasks and this activity all read
     * and write the same instance.
     */
    private SelectedImageDataSingleton mSelectedImage = SelectedImageDataSingleton.getInstance();

    /**
     * True while this activity only forwards to the camera view; onResume then skips the preview
     * refresh, and onPause clears the flag.
     */
    private boolean mStraightToAR = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Bundle data is read on a fresh start, or when the singleton has lost its product type
        // after a restore, so a live selection is not overwritten on rotation.
        if (savedInstanceState == null || mSelectedImage.getProductType() == null) {
            getBundleData();
        }
        setupImageLoader();
        setupLayoutForBaseView();
        hideWallViewIfGreetingCard();
        // Must run after getBundleData, which sets startCamera for deep links, so a deep-link
        // launch goes straight to the wall view.
        mStraightToAR = (getIntent().getBooleanExtra("startCamera",false)&& savedInstanceState==null);
        if(mStraightToAR){
            navigateToWallViewIfGranted();
        }
    }


    private void setupImageLoader(){
        myGestureDetector=new GestureDetector(mContext,new MyGestureDetector(mContext));
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
    }

    private void fetchBaseInfo(){
        if(mSelectedImage.getProductType()==null){
            return;
        }
        // The background task blocks until this latch reaches zero; its count comes from the
        // singleton, which also receives the latch for its image-data work.
        CountDownLatch countDownLatch = new CountDownLatch(mSelectedImage.getLatchCount());
        mSelectedImage.getImageData(countDownLatch);
        new setupDefaultCustomImage(countDownLatch).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    private void getBundleData() {

        Intent i = getIntent();
        if (i != null) {
            final Uri data = i.getData();
            // A hierarchical URI is treated as a deep link. Clearing the data stops onResume's
            // deepLinkWhenAlreadyOnScreen from handling the same link a second time.
            if (data!=null && data.isHierarchical()) {
                assignDeepLinkData(data);
                i.setData(null);
                getIntent().putExtra("startCamera", true);
            }
            else {
                String imageId = i.getStringExtra("imageid");

                String productType = i.getStringExtra("producttype");
                // The selection is only replaced when both the id and the type are present, so a
                // partial intent keeps the earlier selection.
                if (imageId != null && productType != null) {
                    mSelectedImage.setForProduct(imageId, productType);
                }
                deepLink = i.getBooleanExtra("deeplink", false);
                if (deepLink) {
                    imagewidthDL = i.getStringExtra("imagewidth");
                    imageheightDL = i.getStringExtra("imageheight");
                    frameidDL = i.getStringExtra("frameid");
                    matidDL = i.getStringExtra("matid");
                    matwidthDL = i.getStringExtra("matwidth");
                }
            }
        }
    }



    private void goStraightToCameraView(){
        Intent intent = new Intent(mContext, CustomImageViroCoreCameraActivity.class);
        intent.putExtra("producttype", "framedprint");
        intent.putExtra("imageid",mSelectedImage.getImageId());

        activity.startActivity(intent);

        activity.overridePendingTransition(0,0);

    }

    private void setupLayoutForBaseView(){
        LayoutInflater anInflater = getLayoutInflater();
        View view = anInflater.inflate(R.layout.view_custom_image_viro_core, null);
        setContentView(view);
        setupLayout();
        // Touches on the root view go to the gesture detector, so a horizontal fling anywhere on
        // the screen navigates back.
        view.setOnTouchListener(new MyMoveOnTouch());

        mProductInfoAndActionsContainer.setVisibility(View.VISIBLE);

    }

    private void setupLayout() {
        findAllViewsById();
        setupActions();

        // Needs findAllViewsById to have run first, because mProductOptionsWidget is assigned
        // there.
        mProductOptionsWidget.setDefaultValues(mSelectedImage.getCustomImage(),imageLoader);



    }
    private void findAllViewsById(){
        mProductOptionsWidget = (ProductOptionsWidget) findViewById(R.id.product_options_widget);
        mProductOptionsWidget.ShowAvailableButtons(mSelectedImage.getProductType());
        mProductOptionsWidget.setProductDetailsChangedInterface(mSelectedImage,mContext,imageLoader,mProductDetailsChangedInterface);
        mProductOptionsWidget.setBackgroundColor(getColor(R.color.totally_black));
        mPreviewCustomImageView = (ImageView) findViewById(R.id.preview_custom_image);
        mProductInfoAndActionsContainer = (LinearLayout) findViewById(R.id.product_info_and_actions_container);
        mWallViewTextView = (TextView) findViewById(R.id.wallview_button);
        HelperFunctions.showWallViewIfArSupported(mContext,mWallViewTextView);
    }

    private void setupActions(){
        mWallViewTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                navigateToWallViewIfGranted();
            }
        });
        TextView BuyHTML = (TextView) findViewById(R.id.buy_online_button);
        BuyHTML.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Builds the order URL from the current image id, product type and chosen
                // custom-image options, so it reflects whatever the widget last changed.
                String myUrl = URLHelper.getProductURL(
                        URLHelper.getPixelsCustomImageOrderPageUrl(),
                        mSelectedImage.getImageId(),
                        mSelectedImage.getProductType(),
                        mSelectedImage.getCustomImage());

                Intent intent = new Intent(mContext, BuyOnlineActivity.class);
                intent.putExtra("url", myUrl);
                startActivity(intent);
                mContext.overridePendingTransition(com.Ixrizo.R.anim.push_left_in, com.Ixrizo.R.anim.push_left_out);
            }
        });
    }

    private void navigateToWallView(){
            Intent intent = new Intent(mContext, CustomImageViroCoreCameraActivity.class);
            intent.putExtra("producttype", mSelectedImage.getProductType());
            intent.putExtra("imageid",mSelectedImage.getImageId());
            // Deep-link values are forwarded as they stand. They are null when the activity was
            // not opened by a deep link.
            intent.putExtra("deeplink", deepLink);
            intent.putExtra("imagewidth", imagewidthDL);
            intent.putExtra("imageheight", imageheightDL);
            intent.putExtra("frameid", frameidDL);
            intent.putExtra("matid", matidDL);
            intent.putExtra("matwidth", matwidthDL);

            activity.startActivity(intent);

            // Zero animation resources make the switch to the camera view instant.
            activity.overridePendingTransition(0,0);
    }

    private void navigateToWallViewIfGranted(){

        navigateToWallView();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // This runs before the mStraightToAR check. A new deep link found here sets the flag, so
        // the rest of the refresh is skipped.
        deepLinkWhenAlreadyOnScreen();
        if(mStraightToAR){
            return;
        }
        mContext = this;
        setupActionBar(2, "");
        barTitle.setText("");
        if(mSelectedImage.getBitmap()!=null){
            setImageBitmapToPreviewImageViewAndScaleView();
        }
        // A custom image with no product type still needs base info; that path ends in
        // updateCustomImage after the latch. A null custom image goes straight to
        // updateCustomImage.
        if(mSelectedImage.getCustomImage()!=null && mSelectedImage.getCustomImage().getProductType() == null){
            fetchBaseInfo();
        }
        else{
            updateCustomImage();
        }

    }

    private void assignDeepLinkData(Uri data){
        // The query keys carry an "api" prefix, so a link like ?apiimageid=..&apiproducttype=..
        // fills the selection. Sizes and SKUs are kept as strings.
        Log.i("MyApp", "Deep link clicked " + getIntent().getDataString());
        deepLink = true;
        String imageId = data.getQueryParameter("apiimageid");
        String productType = data.getQueryParameter("apiproducttype");
        imagewidthDL = data.getQueryParameter("apiimagewidth");
        imageheightDL = data.getQueryParameter("apiimageheight");
        frameidDL = data.getQueryParameter("apiframesku");
        matidDL = data.getQueryParameter("apimatsku");
        matwidthDL = data.getQueryParameter("apimatwidth");
        currencyDL = data.getQueryParameter("currencyid");
        if (imageId != null && productType != null) {

            mSelectedImage.setForProduct(imageId, productType);
        }
    }

    private void deepLinkWhenAlreadyOnScreen(){
        if(mStraightToAR){
            return;
        }
        Intent i = getIntent();
        if (i != null) {
            final Uri data = i.getData();
            if (data!=null && data.isHierarchical()) {
                assignDeepLinkData(data);
                i.setData(null);
                mStraightToAR = true;
                navigateToWallViewIfGranted();
            }
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Cleared here so that coming back from the camera activity runs the full preview refresh
        // in onResume.
        mStraightToAR = false;
    }

    private void loadImageFromUrl(){
        imageLoader.loadImage(fullCustomImageUrl,new ImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // The bitmap is stored in the singleton first, so a later onResume can show it
                // again without downloading it.
                mSelectedImage.setBitmap(bitmap);
                setImageBitmapToPreviewImageViewAndScaleView();

                // The preview is shown only while the info container is visible.
                // handleProductSelected hides the preview until the new image arrives.
                if(mProductInfoAndActionsContainer.getVisibility()==View.VISIBLE){
                    mPreviewCustomImageView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }
        });
    }

    private void setImageBitmapToPreviewImageViewAndScaleView() {
        mPreviewCustomImageView.setImageBitmap(mSelectedImage.getBitmap());

        // Falls back to the custom image's own size only when no size is stored yet.
        // GetCustomImage later overwrites it with the server's total size. This expects
        // getCustomImage() to be non-null here.
        if(mSelectedImage.getmImageSize()==null && mSelectedImage.getCustomImage().getAImageSize()!=null) {
            float x = (float) mSelectedImage.getCustomImage().getAImageSize().width;
            float y = (float) mSelectedImage.getCustomImage().getAImageSize().height;
            SizeF imageSize = new SizeF(x, y);
            mSelectedImage.setmImageSize(imageSize);
        }

    }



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

    //when new product selected
    private void handleProductSelected(){
        // Hides the old product's preview so it is not shown while the new product's info and
        // image load.
        mPreviewCustomImageView.setVisibility(View.GONE);
        HelperFunctions.showWallViewIfArSupported(mContext,mWallViewTextView);
        hideWallViewIfGreetingCard();
        mProductOptionsWidget.ShowAvailableButtons(mSelectedImage.getProductType());
        fetchBaseInfo();

    }


    private void hideWallViewIfGreetingCard(){

        HelperFunctions.showWallViewIfArSupported(mContext,mWallViewTextView);
        if(mSelectedImage.getProductType()==null){
            return;
        }
            // The match ignores case, so "GreetingCard" also hides the wall-view button. It runs
            // after the AR check, which may have just shown the button.
            if(mSelectedImage.getProductType().equalsIgnoreCase("greetingcard")){
                mWallViewTextView.setVisibility(View.GONE);
            }
    }

    private void updateCustomImage(){
        mProductOptionsWidget.setDefaultValues(mSelectedImage.getCustomImage(),imageLoader);
        mProductOptionsWidget.setProductDetailsChangedInterface(mSelectedImage,mContext,imageLoader,mProductDetailsChangedInterface);
        mProductOptionsWidget.ShowAvailableButtons(mSelectedImage.getProductType());

        // Both requests run in parallel on the thread pool. The null latch means neither one
        // counts down anything.
        new GetCustomImage(null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new GetCustomImagePrice(null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    private class GetCustomImagePrice extends AsyncTask<Void, Void, String> {

        public GetCustomImagePrice(CountDownLatch countDownLatch){
            mLatch=countDownLatch;
        }

        private CountDownLatch mLatch;

        @Override
        protected String doInBackground(Void... voids) {
            String myurl = URLHelper.getProductURL(
                    URLHelper.getPixelsCustomImagePriceUrl(),
                    mSelectedImage.getImageId(),
                    mSelectedImage.getProductType(),
                    mSelectedImage.getCustomImage());
            return URLHelper.getJSONDataFromUrl(myurl);
        }

        @Override
        protected void onPostExecute(String result)
        {
            if (mContext!=null) {

                TextView priceView = (TextView) mContext.findViewById(R.id.custom_price_textview);

                try {

                    JSONObject json = new JSONObject(result);

                    // A missing "price" yields null and leaves the text unchanged. The value is
                    // rendered as HTML, so markup in it is shown formatted.
                    String price = json.optString("price", null);
                    if (price != null && priceView != null) {

                        priceView.setText(Html.fromHtml(price));

                    }
                    // The latch counts down only after the JSON parses; a parse failure leaves it
                    // untouched.
                    if(mLatch!=null){
                        mLatch.countDown();
                    }
                }
                catch(JSONException e){
                    e.printStackTrace();
                }
                catch (Exception e) {
                    Log.e(TAG, "Could not read custom image price", e);
                }
            }

        }
    }
    private class GetCustomImage extends AsyncTask<Void, Void, String> {

        private CountDownLatch mLatch;

        public GetCustomImage(CountDownLatch countDownLatch){
            mLatch=countDownLatch;
        }


        @Override
        protected String doInBackground(Void... voids) {
            String myurl = URLHelper.getProductURL(
                    URLHelper.getPixelsCustomImageUrl(),
                    mSelectedImage.getImageId(),
                    mSelectedImage.getProductType(),
                    mSelectedImage.getCustomImage());
            return URLHelper.getJSONDataFromUrl(myurl);
        }



        @Override
        protected void onPostExecute(String result)
        {
            if (mContext!=null) {

                try {

                    JSONObject json = new JSONObject(result);

                    // getString throws on a missing key, and the exception is caught below, so the
                    // image is not loaded. The URL must be stored before loadImageFromUrl reads
                    // the field.
                    String imageurl = json.getString("imageurl");
                    fullCustomImageUrl = imageurl;
                    String imagewidth = json.getString("totalwidth");
                    String imageheight = json.getString("totalheight");
                    if (imagewidth != null && imageheight != null) {

                        // For example, totalwidth "24" and totalheight "36" give SizeF(24.0,
                        // 36.0). A non-numeric value throws NumberFormatException and is caught by
                        // the general handler.
                        float x = Float.parseFloat(imagewidth);
                        float y = Float.parseFloat(imageheight);
                        SizeF imageSize = new SizeF(x, y);
                        mSelectedImage.setmImageSize(imageSize);

                    }

                   loadImageFromUrl();

                }
                catch(JSONException e){
                    e.printStackTrace();
                }
                catch (Exception e) {
                    Log.e(TAG, "Could not read custom image data", e);
                }
            }

        }
    }

    private class setupDefaultCustomImage extends AsyncTask<Void, Void, String> {


        private CountDownLatch mProductCountdownLatch;
        public setupDefaultCustomImage(CountDownLatch countDownLatch){
            this.mProductCountdownLatch=countDownLatch;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // Waits on a pool thread, not the UI thread, until the product and image data
                // requests have all counted down.
                mProductCountdownLatch.await();
                HelperFunctions.setBaseInfoForCustomImage(mSelectedImage.getCustomImage(),mSelectedImage.getProduct(),mSelectedImage.getProductType(),deepLink,frameidDL, matidDL, matwidthDL, imageheightDL, imagewidthDL);
            }
            catch(InterruptedException e){
                Log.d("Xco-s", 0 + e.toString());
            }
            catch(Exception ex){
                Log.e(TAG, "Could not set base info for custom image", ex);
                // Any failure other than an interrupt is returned as text, and onPostExecute then
                // skips the refresh. An interrupt returns null and still refreshes.
                return ex.toString();
            }
            return null;
        }



        @Override
        protected void onPostExecute(String result)
        {
          Log.e("DEEP LINK","POST EXECUTE");
          if (result != null) {
              return;
          }
          updateCustomImage();

        }
    }


    @Override
    public boolean onTouch(View arg0, MotionEvent event) {
        // Inverts the detector's result, so an event the detector consumes is reported as
        // unhandled.
        return !myGestureDetector.onTouchEvent(event);
    }

    private class MyMoveOnTouch implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return !myGestureDetector.onTouchEvent(event);
        }

    }
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String permissions[],
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PermissionHelper.CAMERA_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (PermissionHelper.isGranted(grantResults)) {
                    // The camera request leads to the wall view only when permission is granted.
                    navigateToWallView();
                }
            }
        }
    }


}
