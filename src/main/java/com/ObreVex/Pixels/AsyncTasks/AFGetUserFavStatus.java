/*
 * Fetches the signed-in user's favorite status for one image and stores it in boolean list 1 of
 * ActivityFragment at the row's position. onPreExecute adds the row to
 * ActivityFragment.loadingItemPOS. doInBackground sends an authorized GET and returns the raw
 * body, and onPostExecute parses it and refreshes the shared adapter.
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

public class AFGetUserFavStatus extends AsyncTask<Void, Void, String> {

	String imageID = "";
	int position = 0;

	public AFGetUserFavStatus(int positionA, String imageIDA) {
		imageID = imageIDA;
		position = positionA;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		ActivityFragment.loadingItemPOS.add(position);
	}

	@Override
	protected String doInBackground(Void... params) {
		// With no token no request is made, and the null result makes onPostExecute return without
		// refreshing the adapter.
		if (!(DataStore.hasUserToken())) {
			return null;
		}
		HttpClient httpClient = new DefaultHttpClient();
		StringBuilder getRequest;
		getRequest = new StringBuilder(
				URLHelper.getPixelsUserFavStatusUrl());
		// Gives a URL such as <fav status url>?imageid=abc123, with the id appended exactly as
		// passed in.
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
			for (String line = null; (line = rd.readLine()) != null;) {
				builder.append(line);
			}
			rd.close();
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
			// Runs on every path, including the returns in the catch blocks, so the client's
			// connections are released after each request.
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
			// Both keys are read before the check, so a body missing either one throws and only
			// the finally block runs.
			boolean targetStatus = json.getBoolean("status");
			if (status.equalsIgnoreCase("success")) {
				if (status.equalsIgnoreCase("success")) {
					int targetPos = position;
					// The size check drops a result whose position is past the end of the list,
					// e.g. position 5 when the list has 3 entries.
					if (ActivityFragment.getBooleanList(1) != null
							&& ActivityFragment.getBooleanList(1).size() > targetPos) {
						if (targetStatus) {
							ActivityFragment.getBooleanList(1).set(targetPos, true);
						} else {
							ActivityFragment.getBooleanList(1).set(targetPos, false);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception ex) {

		} finally {
			if (ActivityFragment.Aadapter != null) {
				ActivityFragment.Aadapter.notifyDataSetChanged();
			}
		}
	}
}
