package com.ObreVex.Pixels.AsyncTasks;

import Utils.HelperFunctions;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Ixrizo.R;
import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.Adapters.FavLikesGridAdapter;
import com.ObreVex.Pixels.BaseActivity;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.DetailsViewActivity;
import com.ObreVex.Pixels.ViewProfileActivity;
import com.ObreVex.Pixels.model.aGridImage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Asynchronous task to get ArrayList of favorites (likes) from the Database for a given image
 * Runs in background and does not interfere with main UI Thread
 */
public class GetFavorites extends AsyncTask<Integer, Void, ArrayList<HashMap<String, String>>> {

    ArrayList<HashMap<String, String>> FavoritesList = new ArrayList<HashMap<String, String>>();
    DetailsViewActivity mContext;
    View mainView;
    GridView FavsGridView;
    TextView EmptyFavsView;
    ArrayList<aGridImage> AGridItemArray;
    TextView DrawerFavsCountTextview;
    TextView DrawerArtNameTextview;
    int count;
    int position;

    /**
     * Construct new AsyncTask to instantiate UI elements, set Images array and find number of
     * images in the list the details view was opened from
     * @param mv the view holding the favorites layout
     * @param o the DetailsViewActivity hosting the view
     * @param from where the details view was opened from ("search", "profile" or "activity")
     */
    public GetFavorites(View mv, Activity o, String from) {

        // Kept so the background task can find the favorites layout views and so onPreExecute and
        // onPostExecute can reach them.
        mainView = mv;
        // The caller must pass a DetailsViewActivity; any other Activity throws ClassCastException
        // here.
        mContext = (DetailsViewActivity)o;
        AGridItemArray = new ArrayList<aGridImage>();
        // The drawer views are looked up on the activity, not on mainView, because they live in
        // the activity layout rather than the favorites page.
        DrawerFavsCountTextview = (TextView)mContext.findViewById(R.id.drawer_favorite_count_textview);
        DrawerArtNameTextview = (TextView)mContext.findViewById(R.id.drawer_artname_textview);

        //check where current details view activity started from (search, profile, or activitymodule)
        if (from.equalsIgnoreCase("search")) {
            // "search" is matched ignoring case, while "profile" and "activity" must match
            // exactly; any other value leaves an empty list and count 0, so doInBackground returns
            // null.
            AGridItemArray = BaseActivity.imgALL;
            count = BaseActivity.imgALL.size();
        } else if (from.equals("profile")) {
            AGridItemArray = BaseActivity.profileImgALL;
            // profileImgALL may be null; AGridItemArray is then null too and doInBackground
            // returns null.
            if (BaseActivity.profileImgALL != null) {
                count = BaseActivity.profileImgALL.size();
            } else {
                count = 0;
            }
        } else if (from.equals("activity")) {
            if (ViewProfileActivity.currentActivityList != null) {
                // The activity list is copied into the new list rather than shared, so later
                // changes to currentActivityList do not shift positions here.
                AGridItemArray.addAll(ViewProfileActivity.currentActivityList);
                // If currentActivityList is null, count keeps its default of 0.
                count = ViewProfileActivity.currentActivityList.size();
            }
        }
    }

    /**
     * Runs on the UI thread before doInBackground, so the side areas are wired up while the
     * request is still in flight.
     */
    @Override
    protected void onPreExecute() {

        //instantiate left and right pager to allow scroll through images
        LinearLayout mLeftWeight = (LinearLayout) mainView.findViewById(R.id.favs_left_weight);
        LinearLayout mRightWeight = (LinearLayout) mainView.findViewById(R.id.favs_right_weight);

        //get reference to empty favs view TextView
        EmptyFavsView = (TextView) mainView.findViewById(R.id.empty_favs);

        // Stored on the activity so its click listener and later layout code can reach the same
        // views.
        mContext.FavsLeftWeight = mLeftWeight;
        mContext.FavsRightWeight = mRightWeight;
        int orientation = mContext.getResources().getConfiguration().orientation;

        //check orientation and screen size -- mLeftWeight and mRightWeight are only shown
        //on non-tablet devices in portrait
        if (!BaseActivity.getIsTablet()) {
            //portrait layout made for smaller (non-tablet) devices
            if (orientation ==  Configuration.ORIENTATION_PORTRAIT) {
                // On tablets neither branch runs, so the side areas keep the visibility set in the
                // layout.
                mLeftWeight.setVisibility(View.VISIBLE);
                mRightWeight.setVisibility(View.VISIBLE);
            } else {
                mLeftWeight.setVisibility(View.GONE);
                mRightWeight.setVisibility(View.GONE);
            }
        }

        //set click listeners on the side areas and the empty view
        mLeftWeight.setOnClickListener(mContext.new MyOnClickListener());
        mRightWeight.setOnClickListener(mContext.new MyOnClickListener());
        EmptyFavsView.setOnClickListener(mContext.new MyOnClickListener());
    }

    /**
     * Execute the AsyncTask by getting Favorites from the DB for the current image & store in memory
     * @param params position of the current image in the images array
     * @return FavoritesList - ArrayList of maps containing information from JSON (API) response.
     * Data type of this Arraylist allows easy translation to Layout via ArrayAdapter
     */
    @Override
    protected ArrayList<HashMap<String, String>> doInBackground(Integer... params) {

        // Needs at least one non-null Integer; a missing or null argument throws before any
        // request is made.
        position = params[0];

        //check if valid image, return if not
        if (AGridItemArray != null && AGridItemArray.size() > position &&
                AGridItemArray.get(position) != null && !AGridItemArray.get(position).isStub) {

            //build favorites URL for the image
            HttpsURLConnection urlConnection = null;
            BufferedReader reader = null;
            try {
                // The image ID is appended as the only query parameter, e.g. base + favorites path
                // + "?imageid=42".
                URL url = new URL(URLHelper.getPixelsBaseURL() +
                        URLHelper.getPixelsFavoritesUrl() + "?imageid=" +
                        AGridItemArray.get(position).imageID);

                // Create connection
                urlConnection = (HttpsURLConnection) url.openConnection();
                // Caches are off so a like added moments ago shows up instead of an earlier cached
                // list.
                urlConnection.setUseCaches(false);
                urlConnection.setRequestProperty("Authorization", "Bearer " +
                        DataStore.getClientToken());

                // Get Response
                reader = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                // Lines are joined without separators; JSON allows no raw newlines inside strings,
                // so the parsed result is the same.
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();

                String jsonString = sb.toString();
                JSONObject json;

                if (jsonString != null) {

                    //convert String of JSON to JSON object
                    json = (JSONObject) new JSONTokener(jsonString).nextValue();

                    // A response without "favorite", or with a non-array value for it, yields an
                    // empty list rather than null, so the empty-favorites view is shown.
                    if (json != null && json.has("favorite")) {

                        JSONArray favoritesJsonArray = json.optJSONArray("favorite");

                        //check if we have any favorites
                        if (favoritesJsonArray != null) {

                            //iterate through all results
                            for (int i = 0; i < favoritesJsonArray.length(); i++) {

                                JSONObject imageObject = favoritesJsonArray.getJSONObject(i);

                                //create HashMap for each favorite (from JSONArray results returned from DB)
                                HashMap<String, String> favorite = new HashMap<String, String>();

                                //get proper values from returned JSON Object, put into HashMap (key/value relationship)
                                favorite.put("memberidtype", imageObject.optString("memberidtype"));
                                favorite.put("memberid", imageObject.optString("memberid"));
                                favorite.put("membername", imageObject.optString("membername"));
                                favorite.put("headshoturl", imageObject.optString("headshoturl"));

                                //add HashMap to the Favorites ArrayList
                                FavoritesList.add(favorite);
                            }
                        }
                    }
                }
            }
            catch (MalformedURLException e) {
                // Every failure returns null, so onPostExecute changes nothing and the spinner is
                // never hidden.
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                return null;
            } finally {
                HelperFunctions.closeQuietly(reader, urlConnection);
            }
        } else {
            return null;
        }

        // Returns the field itself, so in onPostExecute result and FavoritesList are the same
        // list.
        return FavoritesList;
    }

    /**
     * Inflate and fill the favorites view with the collected information from the JSON response
     * @param result list of favorites, or null on failure
     */
    @Override
    protected void onPostExecute(final ArrayList<HashMap<String, String>> result) {

        //check if valid result
        if (result != null) {

            //get reference to tagged favorites container view - CRITICAL
            View favoritesPage = mContext.ProductInfoPager.findViewWithTag("favorites");
            // Without a page tagged "favorites" in the pager nothing is filled, and the spinner
            // also stays visible.
            if (favoritesPage == null) {

                //no view tagged "favorites" -- nothing to fill
                return;
            }

            // creating GridView Adapter to hold the data
            FavLikesGridAdapter FavGridAdapter = new FavLikesGridAdapter(mContext, result);

            // Set the FavsGridView and adapter to the one in the DetailsViewActivity, then set adapters
            FavsGridView = (GridView) mainView.findViewById(R.id.fav_gridview);
            // Shared with the activity so it can reach the grid after this task has finished.
            mContext.FavsGridView = FavsGridView;
            LinearLayout spinnerView = (LinearLayout)mainView.findViewById(R.id.favorites_spinner_view);

            // Exactly one of the grid and the empty view is visible afterwards: grid when there is
            // at least one favorite.
            if (result.size() > 0) {
                EmptyFavsView.setVisibility(View.GONE);
                FavsGridView.setVisibility(View.VISIBLE);
            } else {
                FavsGridView.setVisibility(View.GONE);
                EmptyFavsView.setVisibility(View.VISIBLE);
            }

            // The spinner is hidden only on this non-null path.
            spinnerView.setVisibility(View.GONE);
            FavsGridView.setAdapter(FavGridAdapter);

            //check orientation and screen size for setting number of columns and positioning of GridView
            int orientation = mContext.getResources().getConfiguration().orientation;
            // Landscape always gets 6 columns; in portrait phones get 3 and tablets 4.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (BaseActivity.getIsTablet()) {
                    FavsGridView.setNumColumns(6);
                } else {
                    FavsGridView.setNumColumns(6);
                }
            } else { //portrait


                if (!BaseActivity.getIsTablet()) {
                    FavsGridView.setNumColumns(3);

                } else {
                    FavsGridView.setNumColumns(4);
                }
            }

            // The grid is passed with the pager, the "fav" key and the orientation read above.
            HelperFunctions.CenterGridView(FavsGridView, mContext.ProductInfoPager, "fav", mContext, orientation);

            // Create a GridView item click listener that opens the member's profile
            FavsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Setting up profile activity extras using Bundle
                    Bundle args = new Bundle();
                    args.putBoolean("isActivityDirect", false);
                    // FavoritesList and result are the same list, so indexing either by the
                    // clicked position gives the same member.
                    args.putString("memberid", FavoritesList.get(position).get("memberid"));
                    args.putString("membertype", FavoritesList.get(position).get("memberidtype"));
                    // The art name from the drawer is passed on as the text of the way back.
                    args.putString("preNavText", DrawerArtNameTextview.getText().toString());

                    args.putString("userNameText", result.get(position).get("membername"));

                    Intent intent = new Intent(mContext, ViewProfileActivity.class);
                    intent.putExtras(args);
                    mContext.startActivity(intent);
                    // The transition is set right after startActivity so it applies to this
                    // launch.
                    mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);                }
            });
        }
    }
}
