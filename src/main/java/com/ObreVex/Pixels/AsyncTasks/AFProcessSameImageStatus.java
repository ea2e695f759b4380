/*
 * Copies a new like or favorite status onto every feed row that shows the same image.
 * doInBackground only returns the marker "A_OKAY". The scan of ActivityFragment.parsedContent and
 * the writes into list 2 for likes or list 1 for favorites run in onPostExecute on the UI thread,
 * followed by an adapter refresh.
 */
package com.ObreVex.Pixels.AsyncTasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.ObreVex.Pixels.Fragments.ActivityFragment;
import com.ObreVex.Pixels.model.aTargetImageInfo;
import com.ObreVex.Pixels.model.anActivityItem;

public class AFProcessSameImageStatus extends AsyncTask<Void, Void, String> {
	
	private Activity mContext;
	boolean isLike = true;
	boolean targetStatus = false;
	/**
	 * Compared with equals, so a row matches only when its id is identical, case included.
	 */
	String targetImageID;

	public AFProcessSameImageStatus(Activity contextA, boolean isLikeA, String targetImageIdA, boolean targetStatusA) {
		isLike = isLikeA;
		targetImageID = targetImageIdA;
		targetStatus = targetStatusA;
		mContext = contextA;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... params) {
		// The shared lists are only read and written on the UI thread, from onPostExecute.
		return "A_OKAY";
	}

	/**
	 * Skips rows that are null, invalid or lack a target image id. Returns null if the feed is
	 * null or any step throws, e.g. when a boolean list is shorter than the feed.
	 */
	private String updateSameImageRows() {
		try {
			if (ActivityFragment.parsedContent == null) {
				return null;
			}
			for (int i = 0; i < ActivityFragment.parsedContent.size(); i++) {
				anActivityItem myAnActivityItem = ActivityFragment.parsedContent.get(i);
				if (myAnActivityItem == null) {
					continue;
				}
				if (!myAnActivityItem.isValid) {
					continue;
				}
				aTargetImageInfo myaTargetImageInfo = myAnActivityItem.targetInfo;
				if (myaTargetImageInfo == null) {
					continue;
				}
				String rowImageId = myaTargetImageInfo.TargetImgID;
				if (rowImageId == null) {
					continue;
				}
				if (isLike) {
					if (targetImageID.equals(rowImageId)) {
						ActivityFragment.getBooleanList(2).set(i, targetStatus);
					}
				} else {
					if (targetImageID.equals(rowImageId)) {
						ActivityFragment.getBooleanList(1).set(i, targetStatus);
					}					
				}
			}
			return "A_OKAY";
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			return;
		}
		if (!result.equals("A_OKAY")) {
			return;
		}
		// A null from the update skips the adapter refresh.
		if (updateSameImageRows() == null) {
			return;
		}
		if (ActivityFragment.Aadapter != null) {
			ActivityFragment.Aadapter.notifyDataSetChanged();
		}
	}
}
