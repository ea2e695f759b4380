/*
 * Shows a full-screen, swipeable viewer over the image list that an earlier screen left in
 * BaseActivity, either search results or profile images, and opens on the item whose id came in
 * the intent. For each page, the pager adapter inflates a view and starts two background tasks.
 * One shows the low-res image and then a higher-res one. The other downloads the products offered
 * for that image and lays them out as tappable tiles that open the product viewer. Swiping onto a
 * stub item asks the search controller for that result page and its neighbours, and onDataReceived
 * rebinds the adapter when they arrive. startPosition tracks the visible page and is used to
 * restore it after every rebind.
 */
package com.ObreVex.Pixels;

import Utils.HelperFunctions;
import Utils.StyledTextViewBold;
import Utils.StyledTextViewRegular;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Ixrizo.R;
import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.Controller.DataListener;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.Controller.SearchDataController;
import com.ObreVex.Pixels.ViroCore.CustomImageViroCoreActivity;
import com.ObreVex.Pixels.model.aGridImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressWarnings("deprecation")
public class ArtworkViewActivity extends BaseActivity implements DataListener {


    /**
     * Taken from BaseActivity's shared loader, or from the library singleton initialised with the
     * default configuration when that is null.
     */
    private ImageLoader imageLoader;

    private ViewPager myPager;
    private LinearLayout ArtworkImageInfoLayout;
    private LinearLayout optionsPart1;
    private LinearLayout optionsPart2;
    private ImageView imageView;
    private TextView ProductNameTextView;
    private TextView ProductArtistTextview;
    private LinearLayout ImageProductsOptionsLinearLayout;
    /**
     * Image detail endpoint, queried with ?imageid= by both GetImageInfo and LoadViewImages.
     */
    private String accessurl;

    private String imageId;
    private String FromActivity;
    /**
     * Index of the page on screen: set from the clicked id, updated in onPageSelected, and
     * reapplied after each setAdapter call, because rebinding resets the pager.
     */
    private int startPosition;
    /**
     * Assigned the same list object held in BaseActivity rather than a copy, so stub items
     * replaced there show up here after a rebind.
     */
    private ArrayList<aGridImage> AGridItemArray = new ArrayList<aGridImage>();
    /**
     * Fixed at the list size when onCreate runs and returned unchanged by getCount; if "from" is
     * neither search nor profile it stays 0 and the pager is empty.
     */
    private int count = 0;
    /**
     * Currency index the product prices were loaded with; onResume compares it with DataStore to
     * decide whether pages must be rebuilt.
     */
    private int CurrentCurrency = 0;
    private SearchDataController searchDataController;

    public static final int CANVASTAG = 1;
    public static final int FRAMEDTAG = 2;
    public static final int ACRYLICTAG = 3;
    public static final int ARTTAG = 4;
    public static final int GREETINGTAG = 5;


    /**
     * Shared by all image loads: a placeholder for an empty URI, an error drawable on failure,
     * memory and disk caching, and RGB_565, which uses two bytes per pixel instead of four.
     */
    private static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.watermark_bg_artwork)
            .showImageOnFail(R.drawable.ic_error)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();


    private MyPagerAdapter imagePagerAdapter;

    /**
     * Result page numbers already requested for stubs, so swiping back onto a stub does not fetch
     * the same pages again; onCreate resets it.
     */
    private static HashSet<Integer> detailRequested;

    public ArtworkViewActivity() {

    }

    /**
     * Builds the object registered as the search data callback; it is never started as a screen,
     * so its onDataReceived works only through the pager and adapter passed in here.
     */
    public ArtworkViewActivity(ViewPager viewPager, MyPagerAdapter imagePagerAdapter) {

        this.myPager = viewPager;
        this.imagePagerAdapter = imagePagerAdapter;

    }

    @SuppressWarnings("unused")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.artwork_view_layout);
        // Lifts the thread policy so that disk or network use on the main thread is not flagged by
        // StrictMode.
        StrictMode.ThreadPolicy policy =
                new StrictMode.ThreadPolicy.Builder()
                        .permitAll()
                        .build();
        StrictMode.setThreadPolicy(policy);
        detailRequested = new HashSet<Integer>();

        AGridItemArray = new ArrayList<aGridImage>();

        // At this point myPager and imagePagerAdapter are still unassigned, so the callback holds
        // nulls; onResume registers a new one after both are set.
        setCurrentCallback(new ArtworkViewActivity(myPager, imagePagerAdapter));

        searchDataController = getSearchDataControllerSingleton();

        // getExtras must be non-null. "search" is matched ignoring case but "profile" only
        // exactly; any other value leaves the freshly created empty list.
        FromActivity = getIntent().getExtras().getString("from", "search");
        if (FromActivity.equalsIgnoreCase("search")) {
            Log.d("TGESTING", "I GOT TO SEARCH");
            AGridItemArray = BaseActivity.imgALL;
            count = BaseActivity.imgALL.size();
        } else if (FromActivity.equals("profile")) {
            Log.d("TGESTING", "I GOT TO PROFILE");
            AGridItemArray = BaseActivity.profileImgALL;
            count = BaseActivity.profileImgALL.size();
        }
        imageId = getIntent().getExtras().getString("clicked-id");
        imageLoader = BaseActivity.imageLoader;
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
        }
        // Picks the first item whose imageID equals the clicked id. With no match, startPosition
        // stays 0.
        accessurl = URLHelper.getPixelsBaseURL() + URLHelper.getPixelsMainImageUrl();
        // Picks the first item whose imageID equals the clicked id. With no match, startPosition
        // stays 0.
        for (int i = 0; i < AGridItemArray.size(); i++) {
            if (AGridItemArray.get(i).imageID.equals(String.valueOf(imageId))) {
                startPosition = i;
                break;
            }
        }

        // Remembered so that onResume can detect a currency switch made on another screen.
        CurrentCurrency = DataStore.getCurrency();
        imagePagerAdapter = new MyPagerAdapter(ArtworkViewActivity.this);

        myPager = (ViewPager) findViewById(R.id.artwork_view_viewpager);
        myPager.setAdapter(imagePagerAdapter);
        // The page listener is attached only after this call, so opening directly on a stub item
        // does not trigger the stub page fetch below.
        myPager.setCurrentItem(startPosition);
        // Keeps up to five pages alive on each side, so up to eleven pages, each with its own two
        // network tasks, can be instantiated at once.
        myPager.setOffscreenPageLimit(5);
        myPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                startPosition = position;
                barNavigationTxt.setText("Back");

                // Default share text for the newly selected page; GetImageInfo may replace it with
                // the server title.
                shareURL = (AGridItemArray.get(position).artworkName + " " + AGridItemArray.get(position).artistName);
                if (AGridItemArray.get(position).isStub) {
                    // Stays disabled until onDataReceived enables it again; onError does not
                    // re-enable it.
                    myPager.setEnabled(false);
                    // Load the stub's result page and its neighbours once
                    if (!detailRequested.contains(AGridItemArray.get(position).pageNumber)) {
                        ShowLoadingDialog(mContext);
                        detailRequested.add(AGridItemArray.get(position).pageNumber);
                        detailRequested.add(AGridItemArray.get(position).pageNumber + 1);
                        if (AGridItemArray.get(position).pageNumber - 1 > 0) {
                            searchDataController.getTargetPageContent(
                                    BaseActivity.currentUser.getSearchData(),
                                    AGridItemArray.get(position).pageNumber - 1,
                                    getCurrentCallback(), false);
                        }
                        searchDataController.getTargetPageContent(
                                BaseActivity.currentUser.getSearchData(),
                                AGridItemArray.get(position).pageNumber,
                                getCurrentCallback(), false);
                        searchDataController.getTargetPageContent(
                                BaseActivity.currentUser.getSearchData(),
                                AGridItemArray.get(position).pageNumber + 1,
                                getCurrentCallback(), false);
                    }
                }
            }


        });


    }

    /**
     * Builds one product tile from productJSON and appends it to MainLayout. The tile width is a
     * share of the screen, 90% of the width, or of the height in landscape (70% on a tablet in
     * landscape), minus a gap per product, then divided by five. Example: a phone in portrait 1080
     * px wide with numproducts 5 gives (972 - 65) / 5 = 181 px. Any exception is printed and the
     * tile is simply not added.
     */
    public void CreateProductview(JSONObject productSetResponse, LinearLayout MainLayout, JSONObject productJSON, int productcount, int totalProducts) {
        try {

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            // All four keys are required; a missing one throws JSONException, and the tile is
            // skipped.
            String ImgUrl = productJSON.getString("productimageurl");
            String productName = productJSON.getString("productname");
            String ImgPrice = productJSON.getString("productprice");
            String ImgProdType = productJSON.getString("producttype");
            int LayoutWidth = 0;
            int numProducts = productSetResponse.getInt("numproducts");
            if (getIsTablet()) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Example: a portrait tablet 1600 px wide with 4 products gives (1440 - 52) /
                    // 5 = 277 px per tile.
                    LayoutWidth = (int) (size.x * 0.9) - (numProducts * 13);
                    LayoutWidth = (LayoutWidth / 5);
                } else {
                    LayoutWidth = (int) (size.y * 0.7) - (numProducts * 10);
                    LayoutWidth = (LayoutWidth / 5);
                }

            } else {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    LayoutWidth = (int) (size.x * 0.9) - (numProducts * 13);
                    LayoutWidth = (LayoutWidth / 5);
                } else {
                    LayoutWidth = (int) (size.y * 0.9) - (numProducts * 13);
                    LayoutWidth = (LayoutWidth / 5);
                }

            }


            LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.product_item_layout, null, false);
            LinearLayout.LayoutParams lp = new
                    LinearLayout.LayoutParams(LayoutWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            int extramargin = 0;
            // One eighth of the screen width, for example 135 px on a 1080 px phone, used as the
            // right-hand gap after chosen tiles in the phone layouts.
            extramargin = (size.x / 8);

            if (getIsTablet()) {
                lp.setMargins(10, 0, 10, 0);
            } else {
                // productcount is 1-based here. A phone total other than 5, 4 or 1 keeps the
                // LayoutParams default of zero margins.
                if (totalProducts == 5) {
                    //-----For 5 product
                    if (productcount == 1) {
                        lp.setMargins(10, 0, extramargin, 0);
                    } else if (productcount == 2) {
                        lp.setMargins(10, 0, extramargin, 0);
                    } else if (productcount == 3) {
                        lp.setMargins(10, 0, 10, 0);
                    } else if (productcount == 4) {
                        lp.setMargins(10, 0, extramargin, 0);
                    } else if (productcount == 5) {
                        lp.setMargins(10, 0, 10, 0);
                    }
                } else if (totalProducts == 4) {
                    //-----For 4 Product
                    if (productcount == 1) {
                        lp.setMargins(10, 0, extramargin, 0);
                    } else if (productcount == 2) {
                        lp.setMargins(0, 0, 10, 0);
                    } else if (productcount == 3) {
                        lp.setMargins(10, 0, extramargin, 0);
                    } else if (productcount == 4) {
                        lp.setMargins(0, 0, 10, 0);
                    }
                } else if (totalProducts == 1) {
                    //-----For 1 Product
                    if (productcount == 1) {
                        lp.setMargins(10, 0, 10, 0);
                    }
                }
            }

            ll.setLayoutParams(lp);
            // The product type is stored as the view tag, so MyOnClickListner can tell which
            // product was tapped.
            ll.setTag(ImgProdType);
            StyledTextViewBold ImgName = (StyledTextViewBold) ll.findViewById(R.id.product_name_textview);
            ImgName.setText(productName);
            StyledTextViewRegular priceTextView = (StyledTextViewRegular) ll.findViewById(R.id.product_price_textview);
            // The price string is parsed as HTML, so entities or markup in it render as formatted
            // text.
            priceTextView.setText(Html.fromHtml(ImgPrice));
            ImageView ProductImage = (ImageView) ll.findViewById(R.id.product_imageview);
            imageLoader.displayImage(ImgUrl, ProductImage, options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        }
                    }, new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        }
                    }
            );


            // Each tile gets its own listener instance, which reads the type back from the tapped
            // view.
            ll.setOnClickListener(new MyOnClickListner());
            MainLayout.addView(ll);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the product viewer with the tapped tile's product type and the imageID of the pager's
     * current item.
     */
    public class MyOnClickListner implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String prodtype = (String) v.getTag();
            Intent intent = new Intent(ArtworkViewActivity.this, CustomImageViroCoreActivity.class);
            intent.putExtra("producttype", prodtype);
            intent.putExtra("imageid", AGridItemArray.get(myPager.getCurrentItem()).imageID);
            startActivity(intent);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The bar is set up again on every resume, because the shared bar fields are rebound for
        // this screen.
        setupActionBar(2, "");
        mContext = this;

        barNavigationTxt.setText("Back");
        barTitle.setText("");

        // Refreshes the share text for the visible page each time the screen returns.
        imageInfoTask = new GetImageInfo(startPosition);
        imageInfoTask.execute();

        // Phones are locked to portrait; tablets may rotate, which goes through
        // onConfigurationChanged.
        if (!getIsTablet()) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setCurrentCallback(new ArtworkViewActivity(myPager, imagePagerAdapter));
        searchDataController = getSearchDataControllerSingleton();
        // setAdapter forces every page to be re-instantiated, so LoadImageProducts reruns with the
        // new currency id; the visible page is then restored.
        if (myPager != null && imagePagerAdapter != null && CurrentCurrency != DataStore.getCurrency()) {
            CurrentCurrency = DataStore.getCurrency();
            myPager.setAdapter(imagePagerAdapter);
            myPager.setCurrentItem(startPosition);
        }
    }

    GetImageInfo imageInfoTask;

    /**
     * Fetches the detail JSON for one position, but only for a non-stub item within range; any
     * failure yields null.
     */
    private class GetImageInfo extends AsyncTask<Void, Void, String> {

        int position = 0;

        public GetImageInfo(int position) {
            this.position = position;
        }

        @Override
        protected String doInBackground(Void... params) {
            if (AGridItemArray != null && AGridItemArray.size() > position && AGridItemArray.get(position) != null && !AGridItemArray.get(position).isStub) {
                BufferedReader reader = null;
                HttpsURLConnection conn = null;
                try {
                    String url = accessurl + "?imageid=" + AGridItemArray.get(position).imageID;

                    URL obj = new URL(url);
                    conn = (HttpsURLConnection) obj.openConnection();
                    // Each request carries the client token from DataStore as a bearer credential.
                    conn.setRequestProperty("Authorization", "Bearer " + DataStore.getClientToken());
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // readLine drops line breaks, which does not affect the JSON parsed later.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();
                    return (sb.toString());
                } catch (MalformedURLException e1) {
                    Log.d("TESTING", "faILA" + e1);
                } catch (IOException e) {
                    Log.d("TESTING", "faILB" + e);
                } catch (Exception ex) {
                } finally {
                    HelperFunctions.closeQuietly(reader, conn);
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(String result) {

            // The list is checked again on the UI thread, since it may have changed while the
            // request ran.
            if (AGridItemArray != null && AGridItemArray.size() > position && AGridItemArray.get(position) != null && !AGridItemArray.get(position).isStub && result != null) {

                try {
                    JSONObject JSON_OBJ = (JSONObject) (new JSONTokener(result)).nextValue();
                    String title = JSON_OBJ.optString("title");
                    String artistName = JSON_OBJ.optString("artistname");

                    // The title is applied only if the page this task was started for is still the
                    // visible one, so a swipe made in the meantime keeps its own share text.
                    if (title != null && position == startPosition) {

                        shareURL = (title + " " + artistName);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {

                }
            }

        }
    }

    /**
     * Downloads the product list for one page's image in the current currency and builds the tiles
     * in that page's view.
     */
    private class LoadImageProducts extends AsyncTask<Void, Void, String> {

        View mainView;
        int position;

        public LoadImageProducts(View mainView, int position) {
            this.mainView = mainView;
            this.position = position;
        }

        @Override
        protected String doInBackground(Void... params) {
            String productsUrl = URLHelper.getPixelsImageProductsUrl();

            if (AGridItemArray != null && AGridItemArray.size() > position && AGridItemArray.get(position) != null && !AGridItemArray.get(position).isStub) {
                BufferedReader reader = null;
                HttpsURLConnection conn = null;
                try {
                    // The currency id comes from currencyList at DataStore's currency index, the
                    // same index tracked by CurrentCurrency.
                    String url = productsUrl + "?imageid=" + AGridItemArray.get(position).imageID + "&currencyid=" + BaseActivity.currencyList.get(DataStore.getCurrency()).currencyID;
                    Log.d("testing", "the url is: " + url);
                    URL obj = new URL(url);
                    conn = (HttpsURLConnection) obj.openConnection();
                    conn.setRequestProperty("Authorization", "Bearer " + DataStore.getClientToken());
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();
                    return (sb.toString());
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    HelperFunctions.closeQuietly(reader, conn);
                }

            }
            return null;

        }


        @Override
        protected void onPostExecute(String result) {

            ImageProductsOptionsLinearLayout = (LinearLayout) mainView.findViewById(R.id.image_product_options_linearlayout);


            if (AGridItemArray != null && AGridItemArray.size() > position && AGridItemArray.get(position) != null && !AGridItemArray.get(position).isStub) {

                try {
                    // A malformed or missing body throws here and is caught below, so the page
                    // just shows no product tiles.
                    JSONObject JSON_OBJ = new JSONObject(result);
                    JSONArray jArrProducts = JSON_OBJ.getJSONArray("products");

                    if (!getIsTablet()) {
                        optionsPart1 = (LinearLayout) mainView.findViewById(R.id.image_product_options_linearlayout_part1);
                        optionsPart2 = (LinearLayout) mainView.findViewById(R.id.image_product_options_linearlayout_part2);

                        // On phones the tiles are split into two rows. Example: 5 products gives a
                        // half of 2, and since i <= 2 the indices 0, 1 and 2 go to part 1 and 3
                        // and 4 to part 2. Exactly 4 uses i < 2, giving two tiles per row. 3
                        // products put indices 0 and 1 in part 1 and 2 in part 2.
                        int Half1stElement = jArrProducts.length() / 2;
                        int totalcount = jArrProducts.length();

                        for (int i = 0; i < jArrProducts.length(); i++) {
                            JSONObject productJSON = jArrProducts.getJSONObject(i);
                            if (totalcount != 4) {
                                if (i <= Half1stElement) {
                                    CreateProductview(JSON_OBJ, optionsPart1, productJSON, i + 1, totalcount);
                                } else {
                                    CreateProductview(JSON_OBJ, optionsPart2, productJSON, i + 1, totalcount);
                                }
                            } else {
                                if (i < Half1stElement) {
                                    CreateProductview(JSON_OBJ, optionsPart1, productJSON, i + 1, totalcount);
                                } else {
                                    CreateProductview(JSON_OBJ, optionsPart2, productJSON, i + 1, totalcount);
                                }
                            }
                        }
                    } else {

                        for (int i = 0; i < jArrProducts.length(); i++) {
                            JSONObject productJSON = jArrProducts.getJSONObject(i);
                            // Tablets use a single row; the zero counts do not matter, because the
                            // tablet branch of CreateProductview always sets 10 px side margins.
                            CreateProductview(JSON_OBJ, ImageProductsOptionsLinearLayout, productJSON, 0, 0);
                        }
                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }


    /**
     * Shows the low-res image at once on the UI thread, then upgrades it. When the high-res URL is
     * empty, the background step fetches the detail JSON so the medium URL can be used; otherwise
     * the high-res URL is loaded with a border.
     */
    private class LoadViewImages extends AsyncTask<Void, Void, String> {

        ImageView mainImageView;
        int position;
        View mainView;

        @Override
        protected void onPreExecute() {

            // onPreExecute runs after the constructor has set position, so the low-res lookup uses
            // the right item.
            Log.d("testing", "loading low res in page position: " + position);
            Log.d("TESTING", "the low res is: " + AGridItemArray.get(position).imageURLLowRES);
            imageLoader.displayImage(AGridItemArray.get(position).imageURLLowRES,
                    mainImageView, options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        }
                    }, new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        }
                    }
            );
        }

        public LoadViewImages(View mainView, ImageView mainImageView, int pagerPosition) {
            this.mainImageView = mainImageView;
            this.position = pagerPosition;
            this.mainView = mainView;

        }

        @Override
        protected String doInBackground(Void... params) {

            // An empty high-res URL means the medium image URL has to be fetched first
            if (AGridItemArray.get(position).imageURLHighRES != null && AGridItemArray.get(position).imageURLHighRES.length() == 0) {

                BufferedReader reader = null;
                HttpsURLConnection conn = null;
                try {
                    String url = accessurl + "?imageid=" + AGridItemArray.get(position).imageID;
                    URL obj = new URL(url);
                    conn = (HttpsURLConnection) obj.openConnection();
                    conn.setRequestProperty("Authorization", "Bearer " + DataStore.getClientToken());
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();
                    return (sb.toString());
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                } finally {
                    HelperFunctions.closeQuietly(reader, conn);
                }

            }
            return null;

        }


        @Override
        protected void onPostExecute(String result) {
            try {
                // These fields are shared by all pages and end up pointing at the last page that
                // finished; the texts are set on this task's own view.
                ProductNameTextView = (TextView) mainView.findViewById(R.id.product_image_name);
                ProductArtistTextview = (TextView) mainView.findViewById(R.id.product_artist_name);

                ProductNameTextView.setText(AGridItemArray.get(position).artworkName);
                ProductArtistTextview.setText(AGridItemArray.get(position).artistName);


                // Same test as in doInBackground, so a result is only expected in this branch.
                if (AGridItemArray.get(position).imageURLHighRES != null && AGridItemArray.get(position).imageURLHighRES.length() == 0) {
                    if (result != null) {
                        JSONObject JSON_OBJ = new JSONObject(result);
                        // optString returns an empty string when the key is missing, which the
                        // loader treats as an empty URI and shows the placeholder.
                        String MedURL = JSON_OBJ.optString("imagemediumurl");

                        imageLoader.displayImage(MedURL,
                                mainImageView, options, new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    }
                                }, new ImageLoadingProgressListener() {
                                    @Override
                                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                                    }
                                }
                        );
                    }
                } else {
                    imageLoader.displayImage(AGridItemArray.get(position).imageURLHighRES,
                            mainImageView, options, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                    // Draw a 1px gray border around the loaded image
                                    Bitmap myBitmap = Bitmap.createBitmap(bitmap.getWidth() + 2, bitmap.getHeight() + 2, bitmap.getConfig());
                                    Canvas canvas = new Canvas(myBitmap);
                                    canvas.drawColor(Color.GRAY);
                                    canvas.drawBitmap(bitmap, 1, 1, null);
                                    ((ImageView) view).setImageBitmap(myBitmap);
                                }
                            }, new ImageLoadingProgressListener() {
                                @Override
                                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                                }
                            }
                    );
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }

    }

    /**
     * The "direction" extra must be present: "goLeft" moves back one page, and any other value
     * moves forward one. ViewPager clamps a target outside 0..count-1.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (myPager != null) {
            int toSet = -1;
            if (intent.getExtras().getString("direction").equalsIgnoreCase("goLeft")) {
                toSet = myPager.getCurrentItem() - 1;
            } else {
                toSet = myPager.getCurrentItem() + 1;
            }
            myPager.setCurrentItem(toSet);
        }

    }

    /**
     * Runs on the callback instance. notifyDataSetChanged alone does not rebuild existing pages,
     * so the adapter is set again, and the index is restored because setAdapter resets it.
     */
    @Override
    public void onDataReceived(boolean isNewSearch) {
        HideLoadingDialog();
        myPager.setEnabled(true);
        imagePagerAdapter.notifyDataSetChanged();
        int curIndex = myPager.getCurrentItem();
        myPager.setAdapter(imagePagerAdapter);
        myPager.setCurrentItem(curIndex);
    }

    /**
     * Only closes the dialog; the pager stays disabled, and the page numbers stay in
     * detailRequested, so those pages are not requested again.
     */
    @Override
    public void onError(boolean isNewSearch, int pageNumber) {
        HideLoadingDialog();
    }

    /**
     * Each page is a fresh view, and getCount is the count captured in onCreate.
     */
    private class MyPagerAdapter extends PagerAdapter {

        public MyPagerAdapter(Context context) {
        }

        /**
         * Both tasks run on the thread pool, so image and product requests for neighbouring pages
         * run in parallel instead of in series.
         */
        @Override
        public Object instantiateItem(View collection, int position) {
            LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = inflater.inflate(R.layout.artwork_viewpager_layout, null);

            // The field is overwritten by every page; each task keeps its own reference through
            // its constructor.
            imageView = (ImageView) view.findViewById(R.id.product_image);

            new LoadViewImages(view, imageView, position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new LoadImageProducts(view, position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            ((ViewPager) collection).addView(view, 0);


            return view;
        }

        @Override
        public void destroyItem(View collection, int position, Object view) {
            View vi = (View) view;
            ((ViewPager) collection).removeView(vi);
        }


        @Override
        public int getCount() {
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the view itself, because instantiateItem returns the inflated
            // view.
            return view.equals(object);
        }


    }

    /**
     * Rebinding rebuilds the pages, so the tile widths are worked out again for the new
     * orientation, and the saved page is then restored.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        myPager.setAdapter(imagePagerAdapter);
        myPager.setCurrentItem(startPosition);
    }
}
