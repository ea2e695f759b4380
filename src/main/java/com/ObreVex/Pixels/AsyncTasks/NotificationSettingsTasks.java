/*
 * Keeps the user's five notification toggles in DataStore in step with the server. Both fetch
 * tasks send the same form-encoded POST with a bearer token and copy any booleans the server
 * returns into DataStore. They differ afterwards: one always writes the toggles to the local
 * push-setting JSON, and the other refreshes the settings screen only on success. The set task
 * sends the current DataStore toggles as a JSON body and writes the local push-setting JSON only
 * when the server reports success. The static starters build a fresh task on every call because an
 * AsyncTask instance can be executed only once.
 */
package com.ObreVex.Pixels.AsyncTasks;

import Utils.HelperFunctions;
import Utils.NotificationExternalReadWrite;

import android.os.AsyncTask;
import android.util.Log;

import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.NotificationSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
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
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettingsTasks 
{
	public static void startSetNotificationTask()
	{
		new setNotificationSettings().execute();
	}
	
	public static void startGetNotificationTask()
	{
		new getNotificationSettings().execute();
	}
	
	public static void startGetNotifiationTaskOnSettingPage()
	{
		new getNotificationSettingsOnSettingPage().execute();
	}
	
	//Get notification settings asynctask
	private static class getNotificationSettings extends AsyncTask<Void, Void, String>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();	
		}

		/**
		 * Runs on a worker thread and returns "true" or "false" as text. It returns "false" when
		 * the token is empty, when the reply has no "result" or a result other than success, or
		 * when the request or parse throws. getUserToken() must not return null, because equals is
		 * called on it.
		 */
		@Override
		protected String doInBackground(Void... params) {
			
			if(!DataStore.getUserToken().equals("")){
				HttpClient client = new DefaultHttpClient();
				// The capacity of 2 is only a sizing hint; three pairs are added below and the
				// list grows to hold them.
				List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>(2); 

				String url = URLHelper.getPixelsGetNotificationSettingsURL();
				HttpPost post = new HttpPost(url);
				post.setHeader("Authorization", "Bearer "+DataStore.getUserToken());

				nameValuePairs.add(new BasicNameValuePair("appid", "pixels"));
				nameValuePairs.add(new BasicNameValuePair("deviceid", DataStore.getUserGCMRegisterationID()));
				nameValuePairs.add(new BasicNameValuePair("pushnetworkid", "google"));
				// Starts true and is cleared by every failure branch below, then returned as the
				// string "true" or "false".
				Boolean isGreatSuccess = true;

				try {
					post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = client.execute(post);
					BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

					String line = "";
					StringBuilder total = new StringBuilder();
					try {
						// readLine drops line terminators, so the lines are joined with nothing
						// between them; JSON tolerates this because newlines are only whitespace
						// between tokens.
						while ((line = rd.readLine()) != null) {
							total.append(line);
						}
					} finally {
						rd.close();
					}
					String jsonresult = total.toString(); //The res string data from the cloud
					Log.d("getNotification", ""+jsonresult);

					// A body that is not a JSON object throws JSONException, which is caught below
					// and gives "false".
					JSONObject responseJSON = new JSONObject(jsonresult);
					if(responseJSON.has("result")){
						if(responseJSON.getString("result").equalsIgnoreCase("success")){
							// A success reply without "setting" leaves DataStore unchanged but
							// still returns "true".
							if(responseJSON.has("setting"))
							{
								// getJSONObject and getBoolean throw instead of returning null.
								// For example, if "newcomments" holds the string "yes", the like
								// toggle has already been set, the later keys are skipped, the
								// exception is swallowed here, and the task still returns "true".
								try {
									JSONObject setting = responseJSON.getJSONObject("setting");
									if(setting != null)
									{
										// Each key is applied on its own, and a missing key keeps
										// the current DataStore value. Server keys map to toggles
										// as: newimagesfromfollowing to upload, newfollowers to
										// follow.
										if(setting.has("newlikes"))
											DataStore.setLikeToggle(setting.getBoolean("newlikes"));
										if(setting.has("newcomments"))
											DataStore.setCommentToggle(setting.getBoolean("newcomments"));
										if(setting.has("newfavorites"))
											DataStore.setFavoriteToggle(setting.getBoolean("newfavorites"));
										if(setting.has("newimagesfromfollowing"))
											DataStore.setUploadToggle(setting.getBoolean("newimagesfromfollowing"));
										if(setting.has("newfollowers"))
											DataStore.setFollowToggle(setting.getBoolean("newfollowers"));
									}
								} 
								catch (Exception e) 
								{
								}
							}
						}else{
							isGreatSuccess = false;
							responseJSON.has("errormessage");
						}
					}else{
						isGreatSuccess = false;
					}
				} 
				catch (UnsupportedEncodingException e) {
					isGreatSuccess = false;
					e.printStackTrace();
				}
				catch (ClientProtocolException e) {
					isGreatSuccess = false;
					e.printStackTrace();
				}
				catch (IOException e) {
					isGreatSuccess = false;
					e.printStackTrace();
				}
				catch (JSONException e) {
					isGreatSuccess = false;
					e.printStackTrace();
				}
				catch (Exception e) {
					isGreatSuccess = false;
				}
				finally {
					// Each task builds its own client, and this releases its connections on every
					// path, including failures.
					client.getConnectionManager().shutdown();
				}
				return isGreatSuccess+"";
			}else{
				return "false";
			}	
			
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			JSONObject pushSetting = new JSONObject();
			try {
				pushSetting.put("followsSetting", DataStore.getFollowToggle());
				pushSetting.put("likeSetting", DataStore.getLikeToggle());
				
				// The local JSON uses its own key names, not the server's; for example,
				// newfollowers is stored as followsSetting.
				pushSetting.put("favoreiteSetting", DataStore.getFavoriteToggle());
				pushSetting.put("commentsSetting", DataStore.getCommentToggle());
				pushSetting.put("uploadSetting", DataStore.getUploadToggle());
				
				NotificationExternalReadWrite.writeUserPushSetting(pushSetting);
			} catch (JSONException e) {
			}
		}
	}
	
	/**
	 * Sends the same request and parses it the same way as getNotificationSettings. The difference
	 * is that it refreshes the settings screen on success instead of writing the local
	 * push-setting JSON.
	 */
	private static class getNotificationSettingsOnSettingPage extends AsyncTask<Void, Void, String>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();	
		}

		@Override
		protected String doInBackground(Void... params) {
			
			if(!DataStore.getUserToken().equals("")){
				HttpClient client = new DefaultHttpClient();
				List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>(2); 

				String url = URLHelper.getPixelsGetNotificationSettingsURL();
				HttpPost post = new HttpPost(url);
				post.setHeader("Authorization", "Bearer "+DataStore.getUserToken());

				nameValuePairs.add(new BasicNameValuePair("appid", "pixels"));
				nameValuePairs.add(new BasicNameValuePair("deviceid", DataStore.getUserGCMRegisterationID()));
				nameValuePairs.add(new BasicNameValuePair("pushnetworkid", "google"));
				Boolean isGreatSuccess = true;

				try {
					post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = client.execute(post);
					BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

					String line = "";
					StringBuilder total = new StringBuilder();
					try {
						while ((line = rd.readLine()) != null) {
							total.append(line);
						}
					} finally {
						rd.close();
					}
					String jsonresult = total.toString(); //The res string data from the cloud

					JSONObject responseJSON = new JSONObject(jsonresult);
					if(responseJSON.has("result")){
						if(responseJSON.getString("result").equalsIgnoreCase("success")){
							if(responseJSON.has("setting"))
							{
								try {
									JSONObject setting = responseJSON.getJSONObject("setting");
									if(setting != null)
									{
										if(setting.has("newlikes"))
											DataStore.setLikeToggle(setting.getBoolean("newlikes"));
										if(setting.has("newcomments"))
											DataStore.setCommentToggle(setting.getBoolean("newcomments"));
										if(setting.has("newfavorites"))
											DataStore.setFavoriteToggle(setting.getBoolean("newfavorites"));
										if(setting.has("newimagesfromfollowing"))
											DataStore.setUploadToggle(setting.getBoolean("newimagesfromfollowing"));
										if(setting.has("newfollowers"))
											DataStore.setFollowToggle(setting.getBoolean("newfollowers"));
									}
								} 
								catch (Exception e) 
								{
								}
							}
						}else{
							isGreatSuccess = false;
							responseJSON.has("errormessage");
						}
					}else{
						isGreatSuccess = false;
					}
				} 
				catch (UnsupportedEncodingException e) {
					isGreatSuccess = false;
					e.printStackTrace();
				}
				catch (ClientProtocolException e) {
					isGreatSuccess = false;
					e.printStackTrace();
				}
				catch (IOException e) {
					isGreatSuccess = false;
					e.printStackTrace();
				}
				catch (JSONException e) {
					isGreatSuccess = false;
					e.printStackTrace();
				}
				finally {
					client.getConnectionManager().shutdown();
				}
				return isGreatSuccess+"";
			}else{
				return "false";
			}	
			
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only a "true" result refreshes the screen, so a failed fetch leaves what is shown
			// unchanged.
			if(result != null && result.equals("true")){
				NotificationSettings.refreshSettings();
			}
		}
	}
	
	
	
	//Set notification settings asynctask
	private static class setNotificationSettings extends AsyncTask<Void, Void, String>
	{
		/**
		 * Filled from the server's "errormessage" in doInBackground. It is read in onPostExecute,
		 * which AsyncTask runs on the UI thread after doInBackground has finished.
		 */
		private String errorMSG = "";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Without a token the task falls through to return null, which onPostExecute handles
			// as a failure.
			if(DataStore.hasUserToken()) {
				JSONObject appSettings = new JSONObject();
				
				try 
				{
					// Reverses the fetch mapping by writing each toggle under the server's key
					// name.
					appSettings.put("newimagesfromfollowing", DataStore.getUploadToggle());
	    			appSettings.put("newcomments", DataStore.getCommentToggle());
	    			appSettings.put("newlikes", DataStore.getLikeToggle());
	    			appSettings.put("newfavorites", DataStore.getFavoriteToggle());
	    			appSettings.put("newfollowers", DataStore.getFollowToggle());
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				catch (Exception e) 
				{
				}
				
				// result has three states. null means there was no stream or the read failed, and
				// the task returns early. "" means the request threw. Any other value is the
				// response body.
				String result = null;
				try
				{
					HttpClient client = new DefaultHttpClient();
					try
					{
						String postUrl = URLHelper.getPixelsSetNotificationSettingsURL();
						
						HttpPost post = new HttpPost(postUrl);
						JSONObject json = new JSONObject();
						json.accumulate("appid", "pixels");
						json.accumulate("deviceid", DataStore.getUserGCMRegisterationID());
						json.accumulate("pushnetworkid", "google");
						json.accumulate("setting", appSettings);
						
						String userData = json.toString();
			
						StringEntity se = new StringEntity(userData);
						post.setEntity(se);
		
						post.setHeader("Authorization", "Bearer "+DataStore.getUserToken());
						post.setHeader("Accept", "application/json");
						post.setHeader("Content-type", "application/json");
		
						HttpResponse response = client.execute(post);
		
						InputStream inputStream = null;
						// receive response as inputStream
						inputStream = response.getEntity().getContent();
						// convert inputstream to string
						if (inputStream != null){
							result = convertInputStreamToString(inputStream);
						}
					}
					catch (Exception e) 
					{ 
						Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));  
						// Setting "" instead of null lets the code go on to parse, where new
						// JSONObject("") throws, the exception is swallowed, and the task returns
						// null.
						result = "";
					}
					finally
					{
						client.getConnectionManager().shutdown();
					}
					if(result == null){
						return null;
					}
				}
				catch (Throwable e)
				{
					result = "";
				}
				
				Log.i("setNotification", result+"");
				try
				{
					JSONObject responseJSON = new JSONObject(result);
					// This comparison is case-sensitive, unlike the fetch tasks: a result of
					// "Success" counts as success there but not here.
					if(responseJSON.has("result") && responseJSON.getString("result").equals("success")){
						return "RESULT_OKAY";
					}
					if(responseJSON.has("errormessage")){
						errorMSG =  responseJSON.getString("errormessage");
					}
				}
				catch (Exception e1) 
				{
				}
			}
			// Returns null when there is no token, when the server reports failure, or when the
			// reply cannot be parsed.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Only a confirmed save updates the local push-setting JSON; on failure the local copy
			// keeps its earlier values.
			if(result != null && result.equals("RESULT_OKAY")){
				
				JSONObject pushSetting = new JSONObject();
				try {
					pushSetting.put("followsSetting", DataStore.getFollowToggle());
					pushSetting.put("likeSetting", DataStore.getLikeToggle());
					
					pushSetting.put("favoreiteSetting", DataStore.getFavoriteToggle());
					pushSetting.put("commentsSetting", DataStore.getCommentToggle());
					pushSetting.put("uploadSetting", DataStore.getUploadToggle());
					
					NotificationExternalReadWrite.writeUserPushSetting(pushSetting);
				} catch (JSONException e) {
				}
				
			} else {
				if (errorMSG != null && !errorMSG.equals("")) {
					
				}
				else
				{
					
				}
			}
		}
	}
	
	/**
	 * Joins lines without separators and closes the stream. Returns null if reading
	 * fails, which the caller treats as no response.
	 */
	private static String convertInputStreamToString(InputStream inputStream) {
		try {
			BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
			String line = "";
			// Starting from "" means an empty body returns "" rather than null, so the caller goes
			// on to parse it.
			String result = "";
			while ((line = bufferedReader.readLine()) != null)
				result += line;

			return result;
		} catch (Exception e) {
			return null;
		} finally {
			HelperFunctions.closeQuietly(inputStream, null);
		}
	}
}
