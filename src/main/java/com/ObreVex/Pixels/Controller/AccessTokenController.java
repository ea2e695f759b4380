/*
 * Obtains access tokens from the server, stores them in DataStore and on BaseActivity.currentUser,
 * then starts loading the first page of content and the option lists. setUserCredentials picks
 * user or client credentials and starts GetTokenTask. When that task finishes, it passes its
 * result to handleReturnedToken with request type 0, which saves the token and launches the grid
 * load plus five parallel getSelectionOptionsTask instances. GetFBTokenTask exchanges a stored
 * Facebook token for a user token and reports with request type 1. DeleteUserToken logs out of
 * Facebook and the server. The static isRunning and isFBRunning flags stop a second task of the
 * same kind from starting while one is flagged as running.
 */
package com.ObreVex.Pixels.Controller;

import Utils.HelperFunctions;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.AsyncTasks.GetUserInformation;
import com.ObreVex.Pixels.AsyncTasks.NotificationSettingsTasks;
import com.ObreVex.Pixels.AsyncTasks.PostLoginGetMemberInfo;
import com.ObreVex.Pixels.AsyncTasks.getSelectionOptionsTask;
import com.ObreVex.Pixels.BaseActivity;
import com.ObreVex.Pixels.MainActivity;
import com.ObreVex.Pixels.model.aGridImage;
import com.ObreVex.Pixels.model.aMemberData;
import com.facebook.Session;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenController extends BaseController {

	/**
	 * Client credentials are used for client-token requests. They are also sent first when a user
	 * logs in before any client token is known.
	 */
	private static final String CLIENT_USERNAME = "YOUR_CLIENT_ID";
	private static final String CLIENT_PASSWORD = "YOUR_CLIENT_SECRET";

	/**
	 * Both flags are set when a task starts and cleared when its result is handled, or, for
	 * isRunning, by cancel.
	 */
	private static boolean isRunning = false, isFBRunning = false;
	/**
	 * Read by GetTokenTask on its background thread to choose the endpoint, the grant type and the
	 * credentials sent.
	 */
	private static boolean isUser_;
	private static String Username_, Password_;
	private static GetTokenTask gettokentask_;
	/**
	 * When this is null and a user login is requested, GetTokenTask fetches a client token instead
	 * of the user token.
	 */
	private static String clientAccessToken_;

	public AccessTokenController()
	{
		super();
	}

	//////////////////////////////////////////////////
	// USER CREDENTIALS FOR GRABBING THE TOKEN
	//////////////////////////////////////////////////
	public static void setUserCredentials(boolean isUser, String username, String password) {
		// A non-user call replaces any stored username and password with the client credentials.
		if (isUser) {
			Username_ = username;
			Password_ = password;
			isUser_ = true;
		} else {
			Username_ = CLIENT_USERNAME;
			Password_ = CLIENT_PASSWORD;
			isUser_ = false;
		}
		// If a token task is already running, no new one starts, and these credentials are used
		// only by a later start.
		startTokenTask();
	}

	/**
	 * An instance method that writes a static field, so the value is shared by every instance and
	 * by GetTokenTask.
	 */
	public void setClientAccessToken(String accessToken)
	{
		clientAccessToken_ = accessToken;
	}

	//////////////////////////////////////////////////
	// GETTING THE RESULTS
	//////////////////////////////////////////////////
	public static void handleReturnedToken(aMemberData theData, String resultvalue, int requesttype) {

		Log.d("TIME-CHECK-MAIN 3", "" + System.currentTimeMillis());
		// GetTokenTask already cleared this flag; clearing it again also covers calls from
		// GetFBTokenTask.
		isRunning = false;

		//setting up user profile retrieval
		new GetUserInformation(null, false).execute();

		// Request type 0 comes from GetTokenTask and request type 1 from GetFBTokenTask.
		if(requesttype == 0)
		{
			// "already_exist" means a stored token was found, so nothing is saved and content
			// loading starts at once.
			if (resultvalue.equalsIgnoreCase("already_exist")) {
				//already have an existing token, do nothing and start the task
				//get the data for the first grid - index not important
				BaseActivity.getSearchDataControllerSingleton().
				getTargetPageContent(BaseActivity.currentUser.getSearchData(), 1, BaseActivity.getCurrentCallback(), false);

				//get the filters and tags
				String tagtypeURL = URLHelper.getPixelsTagTypeUrl();
				String mediumOptionURL = URLHelper.getPixelsMediumOptionsUrl();
				String collectionOptionURL = URLHelper.getPixelsCollectionOptionsUrl();
				String sortOptionURL = URLHelper.getPixelsSortOptionsUrl();
				String currencyURL = URLHelper.getPixelsCurrencyOptionsUrl();

				// One task per content type 0-4, each filling its own BaseActivity list.
				getSelectionOptionsTask tagsTask = new getSelectionOptionsTask(tagtypeURL, 0);
				getSelectionOptionsTask mediumTask = new getSelectionOptionsTask(mediumOptionURL, 1);
				getSelectionOptionsTask collectionTask = new getSelectionOptionsTask(collectionOptionURL, 2);
				getSelectionOptionsTask sortTask = new getSelectionOptionsTask(sortOptionURL, 3);
				getSelectionOptionsTask currencyTask = new getSelectionOptionsTask(currencyURL, 4);

				// These run on the thread pool so the five lists load concurrently instead of
				// queuing behind one another.
				StartAsyncTaskInParallel(tagsTask);
				StartAsyncTaskInParallel(mediumTask);
				StartAsyncTaskInParallel(collectionTask);
				StartAsyncTaskInParallel(sortTask);
				StartAsyncTaskInParallel(currencyTask);

				// Resets the stored selections to index 0 and clears the search term. These resets
				// happen as soon as the option tasks are started, not after the lists arrive.
				DataStore.setMedium(0);
				DataStore.setCollection(0);
				DataStore.setFilter(0);
				DataStore.setSort(0);
				DataStore.setArtist(0);
				DataStore.setSearch("");

			} else if (theData != null && Boolean.parseBoolean(resultvalue)) {
				// When isUser_ is true but isForUser is false, GetTokenTask fetched only the
				// client token because none was known. That token is saved as the client token,
				// and any user info is cleared.
				if (isUser_){
					//save to member
					if(!theData.isForUser)
					{
						//handle Default Client Accesstoken
						//save member token
						BaseActivity.currentUser.setClientToken(theData.ClientAccessToken);
						//delete the old user token, if it exists
						DataStore.resetUserInfo();
						//save the data locally
						DataStore.setClientToken(theData.ClientAccessToken);
					}
					else
					{
						//handle user Accesstoken
						BaseActivity.currentUser.setUserToken(theData.ClientAccessToken);
						BaseActivity.currentUser.setMemberInfo(theData.memberName, theData.memberType, theData.memberId);

						//save the data locally
						DataStore.sethasUserToken(true);
						// Persisting the user token makes the next GetTokenTask run return
						// "already_exist" without a network request.
						DataStore.setUserToken(theData.ClientAccessToken);
						DataStore.setUserMemberType(theData.memberType);
						DataStore.setUserMemberId(theData.memberId);
						DataStore.setUserName(theData.memberName);

						// Notification settings are fetched only after a user token has been
						// saved.
						NotificationSettingsTasks.startGetNotificationTask();
					}

				} else {
					//save member token
					BaseActivity.currentUser.setClientToken(theData.ClientAccessToken);
					//delete the old user token, if it exists
					DataStore.resetUserInfo();
					//save the data locally
					DataStore.setClientToken(theData.ClientAccessToken);

				}

				//get the data for the first grid - index not important
				BaseActivity.getSearchDataControllerSingleton().
				getTargetPageContent(BaseActivity.currentUser.getSearchData(), 1, BaseActivity.getCurrentCallback(), false);

				//get the filters and tags
				String tagtypeURL = URLHelper.getPixelsTagTypeUrl();
				String mediumOptionURL = URLHelper.getPixelsMediumOptionsUrl();
				String collectionOptionURL = URLHelper.getPixelsCollectionOptionsUrl();
				String sortOptionURL = URLHelper.getPixelsSortOptionsUrl();
				String currencyURL = URLHelper.getPixelsCurrencyOptionsUrl();

				// Same five option-list loads as in the "already_exist" branch, now using the
				// newly saved token.
				getSelectionOptionsTask tagsTask = new getSelectionOptionsTask(tagtypeURL, 0);
				getSelectionOptionsTask mediumTask = new getSelectionOptionsTask(mediumOptionURL, 1);
				getSelectionOptionsTask collectionTask = new getSelectionOptionsTask(collectionOptionURL, 2);
				getSelectionOptionsTask sortTask = new getSelectionOptionsTask(sortOptionURL, 3);
				getSelectionOptionsTask currencyTask = new getSelectionOptionsTask(currencyURL, 4);

				StartAsyncTaskInParallel(tagsTask);
				StartAsyncTaskInParallel(mediumTask);
				StartAsyncTaskInParallel(collectionTask);
				StartAsyncTaskInParallel(sortTask);
				StartAsyncTaskInParallel(currencyTask);

				DataStore.setMedium(0);
				DataStore.setCollection(0);
				DataStore.setFilter(0);
				DataStore.setSort(0);
				DataStore.setArtist(0);
				DataStore.setSearch("");

			} else {
				// Reached when the token request reported failure. It logs the error message that
				// GetTokenTask copied from the reply.
				Log.d("ATC-Validation ERROR", "ERROR MSG: "
						+ theData.errorMsg);
			}
		}
		else if(requesttype == 1)
		{
			// GetFBTokenTask always passes its own aMemberData, so this check guards only against
			// other callers.
			if (theData != null) {
				// The result string is "true" or "false"; any other text parses as false and skips
				// the save.
				if (Boolean.parseBoolean(resultvalue)) {

					//save the data locally
					DataStore.sethasUserToken(true);
					DataStore.setUserToken(theData.ClientAccessToken);
					DataStore.setUserMemberType(theData.memberType);
					DataStore.setUserMemberId(theData.memberId);
					DataStore.setUserName(theData.memberName);

					BaseActivity.currentUser.setUserToken(theData.ClientAccessToken);
					BaseActivity.currentUser.setMemberInfo(theData.memberName, theData.memberType, theData.memberId);

					// Member details are fetched only after the user token is stored locally and
					// on currentUser.
					new PostLoginGetMemberInfo().execute();
				}

			}

			// The loading dialog is hidden whether or not the Facebook login succeeded.
			BaseActivity.HideLoadingDialog();
		}

		Log.d("TIME-CHECK-MAIN 4", "" + System.currentTimeMillis());
	}

	//////////////////////////////////////////////////
	// STARTING THE THREADS
	//////////////////////////////////////////////////
	public static void startFBTokenTask()
	{
		if (!isFBRunning) {
			new GetFBTokenTask().execute();
			// The flag is set right after execute() is called, and again in onPreExecute, so an
			// immediate second call is ignored.
			isFBRunning = true;
		}
	}

	public static void startTokenTask() {
		if (!isRunning) {
			start();
		}
	}

	/**
	 * Public and guarded by the same flag, so calling it directly behaves like startTokenTask.
	 */
	public static void start() {
		if (!isRunning) {
			gettokentask_ = new GetTokenTask();
			gettokentask_.execute();
			isRunning = true;
		}
	}

	/**
	 * cancel(false) does not interrupt doInBackground. AsyncTask skips onPostExecute for a
	 * cancelled task, so handleReturnedToken is not called for it.
	 */
	public void cancel() {
		if (isRunning) {

			if (gettokentask_ != null) {
				gettokentask_.cancel(false);
				gettokentask_ = null;
			}
			isRunning = false;

		}
	}

	/**
	 * Runs the task on the thread pool where available, so the option lists load in parallel
	 * @param task - the task to run
	 * */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static void StartAsyncTaskInParallel(getSelectionOptionsTask task) {
		// executeOnExecutor exists only from Honeycomb onward, so older versions fall back to
		// plain execute().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute();
	}

	//////////////////////////////////////////////////
	// GETTING THE TOKEN FROM THE SERVER
	//////////////////////////////////////////////////
	private static class GetFBTokenTask extends AsyncTask<Void, Void, String> {

		/**
		 * Filled on the background thread and read in onPostExecute on the UI thread.
		 */
		private aMemberData data = new aMemberData();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isFBRunning = true;
		}

		@Override
		protected String doInBackground(Void... arg0) {

			// Without a stored Facebook login, no request is made and "false" is returned, so
			// handleReturnedToken only hides the dialog.
			if(DataStore.getFacebookLoggedin()) {


				// Create a new HttpClient and Post Header
				HttpClient httpclient = new DefaultHttpClient();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				data.isForUser = true;
				HttpPost httpPost = new HttpPost(URLHelper.getPixelsFacebookTokenURL());
				// The stored client token authorizes the call, and the Facebook token goes in the
				// form body.
				httpPost.addHeader("Authorization", "Bearer " + DataStore.getClientToken());

				nameValuePairs.add(new BasicNameValuePair("granttype", "password"));
				nameValuePairs.add(new BasicNameValuePair("responsetype", "token"));
				nameValuePairs.add(new BasicNameValuePair("facebookaccesstoken", DataStore.getFacebookToken()));


				HttpResponse response;
				Boolean isSuccessful = true;
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					// Execute HTTP Post Request
					response = httpclient.execute(httpPost);
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							response.getEntity().getContent()));

					StringBuilder builder = new StringBuilder();
					// Lines are joined without separators, which is enough to parse the JSON
					// reply.
					for (String line = null; (line = reader.readLine()) != null;) {
						builder.append(line);
					}
					reader.close();


					String result_ = builder.toString();

					Log.d("FB_TOKENreturn", "token response received");
					JSONObject jObj = new JSONObject(result_);

					// A reply without "result" counts as failure. On success, each field is copied
					// only when present, and absent ones keep their aMemberData defaults.
					if(jObj.has("result")){

						if(jObj.getString("result").equalsIgnoreCase("success"))
						{       
							if(jObj.has("oauthaccesstoken"))
								data.ClientAccessToken = jObj.optString("oauthaccesstoken");

							if(jObj.has("memberidtype"))
								data.memberType = jObj.getString("memberidtype");

							if(jObj.has("memberid"))
								data.memberId = jObj.getString("memberid");

							if(jObj.has("membername"))
								data.memberName = jObj.getString("membername");

						} else {
							isSuccessful = false;

							if(jObj.has("errormessage"))
								data.errorMsg = jObj.getString("errormessage");
						}

					}else{   
						isSuccessful = false;
					}

				} catch (UnsupportedEncodingException e) {
					isSuccessful = false;
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					isSuccessful = false;
					e.printStackTrace();
				} catch (IOException e) {
					isSuccessful = false;
					e.printStackTrace();
				} catch (JSONException e) {
					isSuccessful = false;
					e.printStackTrace();
				} finally {
					// Shutting down the connection manager releases its connections on every path.
					httpclient.getConnectionManager().shutdown();
				}

				// Returned as "true" or "false" text so handleReturnedToken can read it with
				// Boolean.parseBoolean.
				return ""+isSuccessful;}
			return "false";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Cleared before handleReturnedToken so a new Facebook login can start from there.
			isFBRunning = false;

			handleReturnedToken(data, result, 1);

		}
	}


	/***********************************************************************************
	 * 														ACCESS TOKEN TASK
	 ***********************************************************************************/

	private static class GetTokenTask extends AsyncTask<Void, Void, String> {

		private aMemberData data = new aMemberData();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isRunning = true;
		}

		@Override
		protected String doInBackground(Void... arg0) {
			
			Log.d("TIME-CHECK-MAIN 0", ""+System.currentTimeMillis());
			
			// create the blank pixel list that will contain images.
			for (int i = 0; i < 4992; i++) {
				// Adds placeholder tiles to imgALL, 16 per page: i from 0 to 15 gives page 1, and
				// i = 4991 gives page 312. They are appended on every run, including runs that
				// then return "already_exist".
				aGridImage _imgData = new aGridImage(true, "0", "", i / 16 + 1,
						"", "", "", "", "");
				BaseActivity.imgALL.add(_imgData);
			}
			
			// Next comes an early return: a stored client token without a user token, or a flagged
			// non-empty user token, returns "already_exist" and skips the request.
			Log.d("TIME-CHECK-MAIN 1", ""+System.currentTimeMillis());

			//Check to see if we already have a clientaccesstoken or a user access token.
			if((!DataStore.hasUserToken() && !DataStore.getClientToken().equals("")))//no user token but client toke, no need to get a new one.
				return "already_exist";
			else if (DataStore.hasUserToken() && !DataStore.getUserToken().equals(""))//user token, no need to get a new one
				return "already_exist";

			// Create a new HttpClient and Post Header
			HttpClient httpclient = new DefaultHttpClient();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					2);
			HttpPost httpPost;
			// For a user login with no client token known, the client token is requested with
			// client credentials. isForUser = false tells handleReturnedToken to save it as the
			// client token.
			if(isUser_ && clientAccessToken_ == null)
			{
				data.isForUser = false;
				//GET THE CLIENT TOKEN FIRST
				httpPost = new HttpPost(URLHelper.getPixelsClientAccessTokenURL());
				nameValuePairs.add(new BasicNameValuePair("granttype", "client_credentials"));
				nameValuePairs.add(new BasicNameValuePair("responsetype", "token"));
				nameValuePairs.add(new BasicNameValuePair("username", CLIENT_USERNAME));
				nameValuePairs.add(new BasicNameValuePair("password", CLIENT_PASSWORD));

			}
			else
			{
				// isForUser follows isUser_ here, so handleReturnedToken saves the reply as a user
				// or client token accordingly.
				data.isForUser= isUser_;
				//GET THE USER TOKEN INSTEAD, WE ALREADY HAVE THE CLIENT TOKEN
				String urlLINK = (isUser_) ? URLHelper.getPixelsUserAccessTokenURL() : URLHelper.getPixelsClientAccessTokenURL();
				httpPost = new HttpPost(urlLINK);

				// The bearer header is sent only for user requests, using the client token set
				// through setClientAccessToken.
				if(isUser_ && clientAccessToken_ != null)
					httpPost.setHeader("Authorization", "Bearer " + clientAccessToken_);


				/*If is user, get the token needed.*/
				nameValuePairs.add(new BasicNameValuePair("granttype", (isUser_) ? "password" : "client_credentials"));
				nameValuePairs.add(new BasicNameValuePair("responsetype", "token"));
				nameValuePairs.add(new BasicNameValuePair("username", (isUser_) ? Username_ : CLIENT_USERNAME));
				nameValuePairs.add(new BasicNameValuePair("password", (isUser_) ? Password_ : CLIENT_PASSWORD));
			}

			HttpResponse response;
			// Starts as true and becomes false on a non-success reply, a missing "result" or any
			// caught exception.
			Boolean isSuccessful = true;
			BufferedReader reader = null;
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// Execute HTTP Post Request
				response = httpclient.execute(httpPost);
				reader = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));

				StringBuilder builder = new StringBuilder();
				for (String line = null; (line = reader.readLine()) != null;) {
					builder.append(line);
				}
				reader.close();


				String result_ = builder.toString();

				Log.d("TOKEN_CONTROLLER", "token response received");
				JSONObject jObj = new JSONObject(result_);

				// On success, each member field is copied only when present. On failure, the
				// server's errormessage, if any, is kept for logging.
				if(jObj.has("result")){

					if(jObj.getString("result").equalsIgnoreCase("success"))
					{       
						if(jObj.has("oauthaccesstoken"))
							data.ClientAccessToken = jObj.optString("oauthaccesstoken");

						if(jObj.has("memberidtype"))
							data.memberType = jObj.getString("memberidtype");

						if(jObj.has("memberid"))
							data.memberId = jObj.getString("memberid");

						if(jObj.has("membername"))
							data.memberName = jObj.getString("membername");

					} else {
						isSuccessful = false;

						if(jObj.has("errormessage"))
							data.errorMsg = jObj.getString("errormessage");
					}

				}else{   
					isSuccessful = false;
				}

			} catch (UnsupportedEncodingException e) {
				isSuccessful = false;
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				isSuccessful = false;
				e.printStackTrace();
			} catch (IOException e) {
				isSuccessful = false;
				e.printStackTrace();
			} catch (JSONException e) {
				isSuccessful = false;
				e.printStackTrace();
			} finally {
				// Closes the reader also on paths where an exception skipped the reader.close()
				// call above.
				HelperFunctions.closeQuietly(reader, null);
				httpclient.getConnectionManager().shutdown();
			}

			return ""+isSuccessful;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// The grid is refreshed before the token is handled, so the placeholder tiles show
			// while content loads.
			MainActivity.refreshFirstTimeGrid();

			Log.d("TIME-CHECK-MAIN 2", ""+System.currentTimeMillis());
			// Cleared before handleReturnedToken, so code called from it may start a new token
			// task.
			isRunning = false;
			handleReturnedToken(data, result, 0);

		}
	}

	/***********************************************************************************
	 * 														DELETE USER ACCESS TOKEN TASK
	 ***********************************************************************************/
	public static class DeleteUserToken extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading dialog opened here is hidden in onPostExecute once the logout finishes.
			BaseActivity.ShowLoadingDialog(BaseActivity.mContext);
		}

		@Override
		protected String doInBackground(Void... arg0) {

			try {
				// The Facebook session is closed and cleared in every case. Exceptions are ignored
				// so the server logout still proceeds.
				if(Session.getActiveSession() != null)
					Session.getActiveSession().closeAndClearTokenInformation();
				Session.setActiveSession(null);
			} catch (Exception e) {
			}

			// The server is contacted only when a user token is flagged; otherwise the task
			// returns "false".
			if(DataStore.hasUserToken()) {


				// Create a new HttpClient and Post Header
				HttpClient httpclient = new DefaultHttpClient();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				HttpPost httpPost = new HttpPost(URLHelper.getPixelsDeleteUserTokenURL());
				// The form body is empty; the user token in the header identifies the token to
				// delete.
				httpPost.addHeader("Authorization", "Bearer " + DataStore.getUserToken());



				HttpResponse response;
				Boolean isSuccessful = true;
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					// Execute HTTP Post Request
					response = httpclient.execute(httpPost);
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							response.getEntity().getContent()));

					StringBuilder builder = new StringBuilder();
					for (String line = null; (line = reader.readLine()) != null;) {
						builder.append(line);
					}
					reader.close();


					String result_ = builder.toString();

					Log.d("DELETE USER TOKEN", ""+result_);
					JSONObject jObj = new JSONObject(result_);

					if(jObj.has("result")){

						if(jObj.getString("result").equalsIgnoreCase("success"))
						{       
							// Local user info is cleared only when the server confirms the
							// deletion.
							DataStore.resetUserInfo();
						} else {
							isSuccessful = false;

							if(jObj.has("errormessage"))
								BaseActivity.showErrorBox(BaseActivity.mContext, jObj.getString("errormessage"));
						}

					}else{   
						isSuccessful = false;
					}

				} catch (UnsupportedEncodingException e) {
					isSuccessful = false;
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					isSuccessful = false;
					e.printStackTrace();
				} catch (IOException e) {
					isSuccessful = false;
					e.printStackTrace();
				} catch (JSONException e) {
					isSuccessful = false;
					e.printStackTrace();
				} finally {
					httpclient.getConnectionManager().shutdown();
				}

				// The result string is not read by onPostExecute, which refreshes the UI the same
				// way for success and failure.
				return ""+isSuccessful;
			}

			return "false";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Updates the login-dependent page and the action bar, then closes the dialog opened
			// in onPreExecute.
			MainActivity.LoggedInStatusPageControl();
			BaseActivity.refreshActionBar();
			BaseActivity.HideLoadingDialog();//delete user token finished.


		}
	}
}
