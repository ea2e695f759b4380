/*
 * Starts Twitter sign-in by creating a client in the shared TwitterAccess, getting a request token
 * and deriving the authorization URL from it. The URL is delivered to the callback on the UI
 * thread. The callback is called even when a step fails; the URL field then keeps whatever it held
 * before, possibly null.
 */
package com.ObreVex.Pixels.AsyncTasks;

import android.os.AsyncTask;
import android.util.Log;

import com.ObreVex.Pixels.model.TwitterAccess;

import twitter4j.TwitterException;
import twitter4j.TwitterFactory;

public class TwitterTokenGetAsyncTask extends AsyncTask<String, String, String> {

	private TwitterAccess _twitterValues;
	private CallbackInterface _callback;
	
	public TwitterTokenGetAsyncTask(TwitterAccess twitterValues, CallbackInterface action) {
		this._twitterValues = twitterValues;
		this._callback = action;
	}

	@Override
	protected String doInBackground(String... arg0) {
		Log.d("TWITTER-ACCESS-STEP->>", "SET 0: GENERATE ACCESS DETAIL");
		try {
			_twitterValues.twitter = new TwitterFactory().getInstance();
			_twitterValues.getRequestToken();

		} catch (TwitterException e) {
			Log.d("TWITTER-ACCESS-STEP->>", "SET 0!a: FAILED !-> GENERATE ACCESS DETAIL" +e);
		}catch (Exception e) {
			Log.d("TWITTER-ACCESS-STEP->>", "SET 0!b: FAILED !-> GENERATE ACCESS DETAIL" +e);
		}finally{
			try{
				_twitterValues.tw_oauth_url = _twitterValues.tw_requestToken.getAuthorizationURL();
				Log.d("TEST-AGA", _twitterValues.tw_oauth_url);
			}catch (Exception e) {
				Log.d("TWITTER-ACCESS-STEP->>", "SET 0!c: FAILED !-> GENERATE ACCESS DETAIL" +e);
			}
		}
		return _twitterValues.tw_oauth_url;
	}

	@Override
	protected void onPostExecute(String result) {
		_callback.oAuthUrl_Available(result);
	}

	/**
	 * The caller must implement this to receive the authorization URL, which may be null.
	 */
	public interface CallbackInterface {
		public void oAuthUrl_Available(String resultUrl);
	}
}
