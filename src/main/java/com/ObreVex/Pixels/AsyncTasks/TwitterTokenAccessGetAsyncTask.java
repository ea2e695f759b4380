/*
 * Completes the Twitter sign-in and then collects the IDs of the accounts the user follows. It
 * runs after the request token and the OAuth verifier are set in the shared TwitterAccess. In the
 * background it exchanges them for an access token and stores the token, secret and screen name in
 * DataStore. It also saves the user's profile image URL and pages through the followed IDs. On the
 * UI thread a non-empty ID list is handed to FindFriendsCrossReferenceTask for matching.
 */
package com.ObreVex.Pixels.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.ObreVex.Pixels.BaseActivity;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.model.TwitterAccess;
import com.ObreVex.Pixels.model.aPersonFriendList;

import java.util.ArrayList;
import java.util.List;

import twitter4j.IDs;
import twitter4j.TwitterException;
import twitter4j.User;

public class TwitterTokenAccessGetAsyncTask extends AsyncTask<String, String, Boolean> {

	private TwitterAccess _twitterValues;
	
	private Context activityContext;
	List<Long> listofFriends;
	public TwitterTokenAccessGetAsyncTask(TwitterAccess twitterValues, Context con) {
		this._twitterValues = twitterValues;
		this.activityContext = con;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		Log.d("TWITTER-ACCESS-STEP->>", "SET 2: LOGIN SUCCESS ACCESS GRANNTED");
		// Starts empty, so an early failure leaves onPostExecute an empty list rather than null.
		listofFriends = new ArrayList<Long>();
	}
	
	@Override
	protected Boolean doInBackground(String... arg0) {
		Log.d("TWITTER-ACCESS-STEP->>", "SET 3: STORING USER DETAIL");
		boolean accessGranted = false;
		try {
			_twitterValues.tw_accessToken = _twitterValues.twitter.getOAuthAccessToken(_twitterValues.tw_requestToken, _twitterValues.tw_oauth_verifier);
			DataStore.setTwitterAccessToken(_twitterValues.tw_accessToken.getToken());
			DataStore.setTwitterAccessTokenSecret(_twitterValues.tw_accessToken.getTokenSecret());
			String screenName = "" + _twitterValues.tw_accessToken.getScreenName();
			DataStore.setTwitterUserSN(screenName);
			accessGranted = true;
			// Runs after accessGranted is set, so a failure from here on still reports success.
			User user = _twitterValues.twitter.showUser(_twitterValues.tw_accessToken.getUserId());
			_twitterValues.tw_profile_url = user.getOriginalProfileImageURL();
			Log.d("TWITTER-ACCESS-STEP->>", "SET 4: START QUERY FOR FRIEND LIST");
			
			listofFriends = GetFriendsIDs(_twitterValues.tw_accessToken.getScreenName());
		
		} catch (TwitterException e) {
			Log.d("TWITTER-ACCESS-STEP->>", "SET 3!a: FAILED !-> STORING USER DETAIL");
		}catch (Exception e) {
			Log.d("TWITTER-ACCESS-STEP->>", "SET 3!b: FAILED !-> STORING USER DETAIL");
		}
	
		// Returns false only when the access token could not be obtained and stored. Later
		// failures are only logged, and the outcome shows up as an empty friend list.
		return accessGranted;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		BaseActivity.HideLoadingDialog();
		// Success with an empty list only closes the dialog; no matching task starts.
		if(result)
		{
			if(listofFriends!=null && listofFriends.size()>0)
			{
				aPersonFriendList friendIds = new aPersonFriendList(false, listofFriends);
				// The context must implement FindFriendsCrossReferenceTask.CallbackInterface,
				// otherwise this cast throws a ClassCastException.
				FindFriendsCrossReferenceTask matchTask = new FindFriendsCrossReferenceTask(activityContext, friendIds, (FindFriendsCrossReferenceTask.CallbackInterface) activityContext);
				matchTask.execute();
			}
		}
		else
		{
			Toast.makeText(activityContext, "Twitter login failed", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Pages with Twitter cursors, starting at -1 and requesting again until the next cursor is 0.
	 * For example, two pages of IDs take two calls, the second returning cursor 0. An empty screen
	 * name asks for the authenticated user's own list. On an error the IDs from pages already
	 * fetched are returned.
	 */
	private List<Long> GetFriendsIDs(String twitterId)
	{
		List<Long> listofFriendsIDs = new ArrayList<Long>();
		long cursor = -1;
		  try
	        {
	            Log.d("listing","Listing following ids.");
	            IDs ids;
	            do
	            {
	            	 if (twitterId != null && twitterId.length() > 0)
	                 {
	                     ids = _twitterValues.twitter.getFriendsIDs(twitterId, cursor);
	                 }
	                 else
	                 {
	                     ids = _twitterValues.twitter.getFriendsIDs(cursor);
	                 }
	                String idsText = "";
	                // idsText is built only for the log line below.
	                for (long id : ids.getIDs())
	                {	
	                	idsText = idsText +id +", ";
	                	listofFriendsIDs.add(id);

	                }
	                Log.d("TW-DATA", ""+idsText);
	                cursor = ids.getNextCursor();
	            } while (cursor != 0);

	        }
	        catch (TwitterException te)
	        {
	            Log.d("listing","Failed to get friends' ids: " + te.getMessage());

	        }catch (Exception e) { }
		return listofFriendsIDs;
	}
}
