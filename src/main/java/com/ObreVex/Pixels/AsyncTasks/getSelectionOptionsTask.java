/*
 * Fetches one list of selection options from a server endpoint and appends the parsed entries to
 * one of BaseActivity's shared static lists, picked by contentType: 0 tag types, 1 mediums, 2
 * collections, 3 sorts, 4 currencies. doInBackground sends the request, reads the JSON reply and
 * fills that list on the background thread. onPostExecute does more work only for currencies,
 * where it auto-selects the stored currency once the list is long enough. AccessTokenController
 * runs five instances in parallel, one per content type, so each instance writes a different list.
 */
package com.ObreVex.Pixels.AsyncTasks;

import Utils.Constants;
import Utils.HelperFunctions;

import android.os.AsyncTask;
import android.util.Log;

import com.ObreVex.Pixels.BaseActivity;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.MainActivity;
import com.ObreVex.Pixels.SSLTrustManager;
import com.ObreVex.Pixels.model.aCollectionOption;
import com.ObreVex.Pixels.model.aCurrency;
import com.ObreVex.Pixels.model.aMediumOption;
import com.ObreVex.Pixels.model.aSortOption;
import com.ObreVex.Pixels.model.aTagType;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retrieves one list of selection options (tag types, mediums, collections, sorts or currencies)
 * */
public class getSelectionOptionsTask extends AsyncTask<Void, Void, String> {


	String targetURL;
	/**
	 * Selects both the JSON array key and the target list. A value outside 0-4 still downloads and
	 * parses the reply but adds nothing.
	 */
	int contentType = 0;
	/**
	 * Holds the server's error message when the reply reports a failure. It stays empty otherwise.
	 */
	String error;

	public getSelectionOptionsTask(String url, int contenttype)
	{
		contentType = contenttype;
		targetURL = url;
		error = "";
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();		
	}

	@Override
	protected String doInBackground(Void... arg0) {


		HttpsURLConnection urlConnection = null;

		try {		

			// The client token travels as a query parameter, while the user's access token goes in
			// the Authorization header below.
			URL url = new URL(targetURL + "?accesstoken=" + DataStore.getClientToken());

			// This replaces the default socket factory for the whole process, so every later
			// HttpsURLConnection uses it too, not just this request.
			HttpsURLConnection.setDefaultSSLSocketFactory(new SSLTrustManager().GetSocketFactory());

			urlConnection = (HttpsURLConnection) url.openConnection();
			urlConnection.setRequestProperty("Authorization", "Bearer " + BaseActivity.currentUser.getAccessToken());
			urlConnection.setDoOutput(true);
			InputStream in = urlConnection.getInputStream();
			String result = Constants.getStringFromInputStream(in);
			JSONObject job = new JSONObject(result);
			JSONArray array;
			// The reply is accepted when result is "success" or when it carries no errormessage. A
			// non-success reply without an errormessage is therefore still parsed. A reply with no
			// "result" key throws JSONException and ends in the catch below.
			if(job.getString("result").equalsIgnoreCase("success") ||
					!job.has("errormessage"))
			{
				switch(contentType)
				{
				case 0:
					array = job.getJSONArray("tagtype");
					// Entries that are not JSON objects are skipped. Missing fields become empty
					// strings through optString. The shared list is appended to and never cleared,
					// so running the same task twice duplicates its entries.
					for(int i = 0; i < array.length(); i++)
					{
						JSONObject jsonobj;
						try {
							jsonobj = array.getJSONObject(i);
						} catch (JSONException e) {
							e.printStackTrace();
							continue;
						}

						aTagType newTagType = new aTagType(jsonobj.optString("tagtype"), jsonobj.optString("tagtypename"));
						BaseActivity.filterList.add(newTagType);
					}
					break;
				case 1:
					array = job.getJSONArray("medium");
					for(int i =0; i < array.length(); i++)
					{
						JSONObject jsonobj;
						try {
							jsonobj = array.getJSONObject(i);
						} catch (JSONException e) {
							e.printStackTrace();
							continue;
						}

						aMediumOption newMediumOption = new aMediumOption(jsonobj.optString("mediumid"), jsonobj.optString("mediumname"));
						BaseActivity.mediumList.add(newMediumOption);
					}
					break;
				case 2:
					array = job.getJSONArray("collection");
					for(int i = 0; i < array.length(); i++)
					{
						JSONObject jsonobj;
						try {
							jsonobj = array.getJSONObject(i);
						} catch (JSONException e) {
							e.printStackTrace();
							continue;
						}

						aCollectionOption newCollectionOption = new aCollectionOption(jsonobj.optString("collectionid"), jsonobj.optString("collectionname"));
						BaseActivity.collectionList.add(newCollectionOption);
					}
					break;
				case 3:
					array = job.getJSONArray("sort");
					for(int i=0; i < array.length(); i++)
					{
						JSONObject jsonobj;
						try {
							jsonobj = array.getJSONObject(i);
						} catch (JSONException e) {
							e.printStackTrace();
							continue;
						}

						aSortOption newSortOption = new aSortOption(jsonobj.optString("sortid"), jsonobj.optString("sortname"));
						BaseActivity.sortList.add(newSortOption);
					}
					break;
				case 4:
					array = job.getJSONArray("currency");
					for(int i =0; i < array.length(); i++)
					{
						JSONObject jsonobj;
						try {
							jsonobj = array.getJSONObject(i);
						} catch (JSONException e) {
							e.printStackTrace();
							continue;
						}

						aCurrency newCurrency = new aCurrency(jsonobj.optString("currencyid"), jsonobj.optString("currencyname"), jsonobj.optString("currencysymbol"));
						BaseActivity.currencyList.add(newCurrency);
					}
					break;

				}
			}
			else
			{
				// This branch is reached only when the reply has an errormessage, so getString
				// here cannot fail for a missing key.
				error = job.getString("errormessage");
				return "failed";
			}

			// Null marks success here, but it is also returned after any caught exception. Only
			// "failed" signals a server-reported error.
			return null;
		} catch (MalformedURLException mue) {
			Log.d("MAIN-getOP-MUE", "" + mue);
		} catch (IOException ioe) {
			Log.d("MAIN-getOP-IOE", "" + ioe);
		} catch (JSONException jse) {
			Log.d("MAIN-getOP-JE", "" + jse);
		} 
		catch(Exception e)
		{
			Log.d("MAIN-getOP-E", "" + e);
		}
		finally {
			// Releases the connection on every path, including after exceptions.
			HelperFunctions.closeQuietly(null, urlConnection);
		}

		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		// Runs on the UI thread after doInBackground has filled the list. The stored index must
		// fall inside the list; for example, stored currency 2 needs at least 3 entries before
		// autoSelectCurrency is called.
		if(contentType == 4)
		{
			int currency = DataStore.getCurrency();
			if(BaseActivity.currencyList != null)
			{
				if(BaseActivity.currencyList.size() > currency)
				{
					MainActivity.autoSelectCurrency(currency);
				}
			}
		}
		
	}

}
