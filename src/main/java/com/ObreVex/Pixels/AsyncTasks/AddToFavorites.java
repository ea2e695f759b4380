/*
 * Asks the server to set or clear a favorite on one image from the details screen, then reloads
 * the favorites page. The constructor looks up the drawer views and copies the image list chosen
 * by FromActivity ("search", "profile" or "activity"). doInBackground posts the image id at
 * Position and the wanted status as JSON with the user's bearer token, and returns the reply text.
 * When the reply's result is "success", onPostExecute starts GetFavorites on the page tagged
 * "favorites" and recolors the drawer tabs.
 */
package com.ObreVex.Pixels.AsyncTasks;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Ixrizo.R;
import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.BaseActivity;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.DetailsViewActivity;
import com.ObreVex.Pixels.ViewProfileActivity;
import com.ObreVex.Pixels.model.aGridImage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class AddToFavorites extends AsyncTask<Void, Void, String> {

	DetailsViewActivity mContext;
	int Position = 0;
	/**
	 * Filled in the constructor with a copy of the source list, so Position indexes this copy
	 * rather than the live list.
	 */
	ArrayList<aGridImage> AGridItemArray;
	Boolean TargetStatus;
	String FromActivity;
	private TextView ImageInfoButton, CommentsButton, FavoritesButton,
			LikesButton;
	private View SlidingBarView;
	TextView DrawerFavsCountTextview;
	ImageView FavoritesImageView;

	public AddToFavorites(int PositionA, Activity contextA, String FromActivityA,
			boolean TargetStatusA) {
		Position = PositionA;
		mContext = (DetailsViewActivity) contextA;
		AGridItemArray = new ArrayList<aGridImage>();
		if (!BaseActivity.getIsTablet()) {
			FavoritesImageView = (ImageView) mContext
					.findViewById(R.id.favorites_imageview);
		} else {
			DrawerFavsCountTextview = (TextView) mContext
					.findViewById(R.id.drawer_favorite_count_textview);
		}
		ImageInfoButton = (TextView) mContext
				.findViewById(R.id.drawer_info_tab);
		CommentsButton = (TextView) mContext
				.findViewById(R.id.drawer_comments_tab);
		FavoritesButton = (TextView) mContext
				.findViewById(R.id.drawer_favorites_tab);
		LikesButton = (TextView) mContext.findViewById(R.id.drawer_likes_tab);
		SlidingBarView = mContext.findViewById(R.id.sliding_bar_view);
		TargetStatus = TargetStatusA;
		FromActivity = FromActivityA;
		// Only "search" ignores case. An unmatched value, or a null activity list, leaves
		// AGridItemArray empty, so the get in doInBackground throws and the task returns null.
		if (FromActivity.equalsIgnoreCase("search")) {
			AGridItemArray.addAll(BaseActivity.imgALL);
			int imgCount = BaseActivity.imgALL.size();
		} else if (FromActivity.equals("profile")) {
			AGridItemArray.addAll(BaseActivity.profileImgALL);
			int imgCount = BaseActivity.profileImgALL.size();
		} else if (FromActivity.equals("activity")) {
			if (ViewProfileActivity.currentActivityList != null) {
				AGridItemArray.addAll(ViewProfileActivity.currentActivityList);
				int imgCount = ViewProfileActivity.currentActivityList.size();
			}
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpPost httppost = new HttpPost(
					URLHelper.getPixelsAddToFavoritesUrl());
			JSONObject json = new JSONObject();
			// On this fresh object accumulate just sets each key, producing a body such as
			// {"imageid":"abc","targetstatus":true}.
			json.accumulate("imageid", AGridItemArray.get(Position).imageID);
			json.accumulate("targetstatus", TargetStatus);
			String jsonString = json.toString();
			// wrap the JSON string as the request body
			StringEntity se = new StringEntity(jsonString);
			httppost.setEntity(se);
			// tell the server the request and response are JSON
			httppost.setHeader("Accept", "application/json");
			httppost.setHeader("Content-type", "application/json");
			httppost.setHeader("Authorization",
					"Bearer " + DataStore.getUserToken());
			// execute POST request to the given URL
			HttpResponse httpResponse = httpclient.execute(httppost);
			// receive response as inputStream
			InputStream inputStream = httpResponse.getEntity().getContent();
			// convert inputstream to string
			if (inputStream != null)
				return convertInputStreamToString(inputStream);
			else
				return "Did not work!";
		} catch (Exception e) {
			// Any failure, including a Position outside AGridItemArray, is logged and falls
			// through to return null.
			Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			return;
		}
		try {
			JSONObject json = new JSONObject(result);
			String status = json.getString("result");
			if (status.equalsIgnoreCase("success")) {
				// A success reply without a boolean newstatus throws here, which skips the reload
				// and the tab colors.
				boolean newStatus = json.getBoolean("newstatus");
				// The favorites page is found by its tag inside the pager; if no view carries that
				// tag, no reload is started.
				View myView = mContext.ProductInfoPager
						.findViewWithTag("favorites");
				if (myView != null) {
					// Runs on the thread pool rather than the default serial executor, so it does
					// not wait behind other tasks, and receives Position as its argument.
					new GetFavorites(myView, mContext, FromActivity)
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
									Position);
				}
				ImageInfoButton.setTextColor(Color.parseColor("#7F7F7F"));
				CommentsButton.setTextColor(Color.parseColor("#7F7F7F"));
				// The favorites tab gets a different color from the other three tabs, which marks
				// it as the selected one.
				FavoritesButton.setTextColor(Color.parseColor("#C0C0C0"));
				LikesButton.setTextColor(Color.parseColor("#7F7F7F"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception ex) {

		}
	}

	/**
	 * Joins all lines without separators and closes the stream even if a read fails.
	 */
	private static String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		try {
			while ((line = bufferedReader.readLine()) != null)
				result += line;
		} finally {
			inputStream.close();
		}
		return result;
	}
}
