package com.ObreVex.Pixels.AsyncTasks;

import android.os.AsyncTask;

import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.ViewProfileActivity;
import com.ObreVex.Pixels.model.aProfileListItem;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fills the incoming activity filter list of a profile: one row per filter the server offers, with
 * the filter id as itemId; the first row (all activity) starts checked. The latch is released once
 * the list is filled, whether or not the request succeeded.
 */
public class GetIncomingActivityFilters extends AsyncTask<Void, Void, String>{

	ArrayList<aProfileListItem> FilterList;
	CountDownLatch mLatch;

	public GetIncomingActivityFilters(ArrayList<aProfileListItem> filterList, ViewProfileActivity context, CountDownLatch latch){
		this.FilterList = filterList;
		this.mLatch = latch;
	}

	protected String getFilterUrl(){
		return URLHelper.getPixelsIncomingActivityFilterUrl();
	}

	@Override
	protected String doInBackground(Void... params) {
		return URLHelper.getJSONDataFromUrl(getFilterUrl());
	}

	@Override
	protected void onPostExecute(String JsonData){
		try{
			// A null reply makes this constructor throw, and the list stays empty.
			JSONArray filters = new JSONObject(JsonData).getJSONArray("activityfilter");
			for(int i = 0; i < filters.length(); i++)
			{
				JSONObject filter = filters.getJSONObject(i);
				aProfileListItem item = new aProfileListItem(i == 0, filter.getString("activityfiltername"));
				item.itemId = filter.getString("activityfilterid");
				FilterList.add(item);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Released even after a failure, so the profile still builds its lists.
			this.mLatch.countDown();
		}
	}

}
