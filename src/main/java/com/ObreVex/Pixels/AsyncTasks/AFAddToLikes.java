package com.ObreVex.Pixels.AsyncTasks;

import Utils.HelperFunctions;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.Fragments.ActivityFragment;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a like or unlike for the image of one activity row (a favorite or unfavorite for
 * AFAddToFavorites). The target state is the opposite of the row's flag (list 2 of ActivityFragment
 * for likes, list 1 for favorites). On success the flag is stored for this row and for every other
 * row showing the same image.
 */
public class AFAddToLikes extends AsyncTask<Void, Void, String> {

	Activity mContext;
	int Position = 0;
	String TargetImageId;
	boolean TargetStatus = true;
	boolean IsLike;

	public AFAddToLikes(Activity contextA, int PositionA, String TargetImageIdA) {
		this(contextA, PositionA, TargetImageIdA, true);
	}

	protected AFAddToLikes(Activity contextA, int PositionA, String TargetImageIdA, boolean isLike) {
		mContext = contextA;
		Position = PositionA;
		TargetImageId = TargetImageIdA;
		IsLike = isLike;
		// A row without a flag yet counts as not liked (not a favorite), so the tap adds it.
		int list = isLike ? 2 : 1;
		if (ActivityFragment.getBooleanList(list).size() > Position) {
			TargetStatus = !ActivityFragment.getBooleanList(list).get(Position);
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpPost httppost = new HttpPost(IsLike ? URLHelper.getPixelsAddToLikesUrl()
					: URLHelper.getPixelsAddToFavoritesUrl());
			JSONObject json = new JSONObject();
			json.accumulate("imageid", TargetImageId);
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
				return HelperFunctions.convertInputStreamToString(inputStream);
			else
				return "Did not work!";
		} catch (Exception e) {
			Log.d("InputStream", "" + e);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			JSONObject json = new JSONObject(result);
			String status = json.getString("result");
			if (status.equalsIgnoreCase("success")) {
				if (IsLike)
					ActivityFragment.alterLikeStatus(Position, TargetStatus);
				else
					ActivityFragment.alterFavStatus(Position, TargetStatus);
				// Redraws the list once every row of this image has the new flag.
				new AFProcessSameImageStatus(mContext, IsLike, TargetImageId, TargetStatus)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception ex) {

		}
		// A failed request redraws the list, so the icon the row flipped on tap goes back to the
		// stored flag.
		if (ActivityFragment.Aadapter != null) {
			ActivityFragment.Aadapter.notifyDataSetChanged();
		}
	}
}
