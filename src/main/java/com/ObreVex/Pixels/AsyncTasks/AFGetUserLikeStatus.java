/*
 * Fetches whether the signed-in user likes one image and stores the answer in boolean list 2 of
 * ActivityFragment at the given row. The row is added to ActivityFragment.loadingItemPOS before
 * the request. The GET carries the image id and bearer token, and the parsed reply is applied on
 * the UI thread before the shared adapter is redrawn.
 */
package com.ObreVex.Pixels.AsyncTasks;

import android.os.AsyncTask;
import android.util.Log;

import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.Fragments.ActivityFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class AFGetUserLikeStatus extends AsyncTask<Void, Void, String> {

	String imageID = "";
	int position = 0;

	public AFGetUserLikeStatus(int positionA, String imageIDA) {
		imageID = imageIDA;
		position = positionA;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Runs on the UI thread before doInBackground, so the row is listed as loading before any
		// result is written.
		ActivityFragment.loadingItemPOS.add(position);
	}

	@Override
	protected String doInBackground(Void... params) {
		if (!(DataStore.hasUserToken())) {
			return null;
		}
		HttpClient httpClient = new DefaultHttpClient();
		StringBuilder getRequest;
		getRequest = new StringBuilder(
				URLHelper.getPixelsUserLikeStatusUrl());
		getRequest.append("?imageid=");
		getRequest.append(imageID);
		HttpGet httpGet = new HttpGet(getRequest.toString());
		httpGet.setHeader("Authorization",
				"Bearer " + DataStore.getUserToken());
		HttpResponse response;
		try {
			response = httpClient.execute(httpGet);
			BufferedReader rd = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			StringBuilder builder = new StringBuilder();
			try {
				for (String line = null; (line = rd.readLine()) != null;) {
					builder.append(line);
				}
			} finally {
				rd.close();
			}
			return builder.toString();
		} catch (MalformedURLException e) {
			Log.d("TESTING", "faILA" + e);
			return null;
		} catch (IOException e) {
			Log.d("TESTING", "faILB" + e);
			return null;
		} catch (Exception e) {
			return null;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			return;
		}
		try {
			JSONObject json = new JSONObject(result);
			String status = json.getString("result");
			boolean targetStatus = json.getBoolean("status");
			if (status.equalsIgnoreCase("success")) {
				// Only a "success" result is applied; any other value leaves the stored status
				// unchanged but still refreshes the adapter.
				int targetPos = position;
				// A position at or past the end of the list is ignored, e.g. position 3 when the
				// list has 3 entries.
				if (ActivityFragment.getBooleanList(2) != null
						&& ActivityFragment.getBooleanList(2).size() > targetPos) {
					if (targetStatus) {
						ActivityFragment.getBooleanList(2).set(targetPos, true);
					} else {
						ActivityFragment.getBooleanList(2).set(targetPos, false);
					}
				}
			}
		} catch (JSONException e) {

		} catch (Exception ex) {

		} finally {
			// Runs after parse errors too, so the row is redrawn once the request has finished.
			if (ActivityFragment.Aadapter != null) {
				ActivityFragment.Aadapter.notifyDataSetChanged();
			}
		}
	}
}
