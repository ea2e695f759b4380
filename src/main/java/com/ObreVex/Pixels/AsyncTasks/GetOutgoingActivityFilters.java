package com.ObreVex.Pixels.AsyncTasks;

import android.os.AsyncTask;

import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.ViewProfileActivity;
import com.ObreVex.Pixels.model.aProfileListItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the outgoing activity filter list of a profile: a checked "View All" row first, then one
 * row per filter the server offers, with the filter id as itemId. The latch is released once the
 * list is filled, whether or not the request succeeded.
 */
public class GetOutgoingActivityFilters extends AsyncTask<Void, Void, String>{

	ArrayList<aProfileListItem> FilterList;
	ViewProfileActivity mContext;
	CountDownLatch mLatch;

	public GetOutgoingActivityFilters(ArrayList<aProfileListItem> filterList, ViewProfileActivity context, CountDownLatch latch){
		this.FilterList = filterList;
		this.mContext = context;
		this.mLatch = latch;
	}

	@Override
	protected String doInBackground(Void... params) {

		HttpsURLConnection urlConnection = null;

		try{

			URL url = new URL(URLHelper.getPixelsOutoingActivityFilterUrl());
			urlConnection = (HttpsURLConnection) url.openConnection();
			urlConnection.setRequestProperty("Authorization", "Bearer " + DataStore.getClientToken());

			BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection .getInputStream()));
			StringBuilder sb = new StringBuilder();

			String line =null;
			while((line =reader.readLine()) != null)
			{
				sb.append(line);
			}

			reader.close();
			return sb.toString();

		}catch(MalformedURLException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}catch(Exception e){

		}

		return null;
	}

	@Override
	protected void onPostExecute(String JsonData){

		// Row 0 always stands for the "all" filter, as ViewProfileActivity reads it.
		aProfileListItem viewAll = new aProfileListItem(true, "View All");
		viewAll.itemId = "all";
		FilterList.add(viewAll);

		try{

			// A null reply makes this constructor throw, and only "View All" is listed.
			JSONObject json = new JSONObject(JsonData);
			JSONArray filters = json.getJSONArray("filter");

			for(int i = 0; i < filters.length(); i++)
			{
				JSONObject filter = filters.getJSONObject(i);
				aProfileListItem item = new aProfileListItem(false, filter.getString("name"));
				item.itemId = filter.getString("id");
				FilterList.add(item);
			}

		}catch (JSONException e){
			e.printStackTrace();
		}catch(Exception e){

		}finally{
			// Released even after a failure, so the profile still builds its list from "View All".
			this.mLatch.countDown();
		}
	}

}
