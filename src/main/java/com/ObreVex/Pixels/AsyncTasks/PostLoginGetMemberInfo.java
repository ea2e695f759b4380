/*
 * After login, fetches the member's profile, stores the picture URL, first name, last name and
 * combined display name in DataStore, then closes the login UI. doInBackground also starts
 * GetUserInformation, and it needs a token, a member id type and a member id, all non-empty,
 * before it sends a form POST with a bearer token. The "true" or "false" it returns is not read:
 * onPostExecute runs the same UI steps whatever the outcome.
 */
package com.ObreVex.Pixels.AsyncTasks;

import android.os.AsyncTask;
import android.util.Log;

import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.BaseActivity;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.PixelsLoginActivity;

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

public class PostLoginGetMemberInfo extends AsyncTask<Void, Void, String> {

	@Override
	protected void onPreExecute() {
		super.onPreExecute();	
	}

	@SuppressWarnings("deprecation")
	@Override
	protected String doInBackground(Void... params) {
		
		new GetUserInformation(null, false).execute();
		
		// Both values must be non-null, because equals is called on them below.
		String memberIDType = DataStore.getUserMemberType();
		String memberID = DataStore.getUserMemberId();
		
		// If the token, member id type or member id is empty, the network call is skipped and the
		// task returns "false".
		if(!DataStore.getUserToken().equals("")&& !memberIDType.equals("") && !memberID.equals("")){
			
			HttpClient client = new DefaultHttpClient();
			List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>(2); 

			String url = URLHelper.getPixelsMemberInfoURL();
			HttpPost post = new HttpPost(url);
			post.setHeader("Authorization", "Bearer "+DataStore.getUserToken());

			nameValuePairs.add(new BasicNameValuePair("memberidtype", memberIDType));
			nameValuePairs.add(new BasicNameValuePair("memberid", memberID));
			Boolean isGreatSuccess = true;

			try {
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = client.execute(post);
				BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					
				String line = "";
				StringBuilder total = new StringBuilder();
				while ((line = rd.readLine()) != null) {
					total.append(line);
				}
				rd.close(); 
				String jsonresult = total.toString(); //The res string data from the cloud
				
				Log.d("GET MEMBER DETAIL", "THE RESULT IS: "+jsonresult);
				
				JSONObject responseJSON = new JSONObject(jsonresult);
				if(responseJSON.has("result")){
					if(responseJSON.getString("result").equalsIgnoreCase("success")){
						
						// The picture URL is stored only when present, so an earlier value
						// survives a reply without it.
						if(responseJSON.has("headshoturl"))
							DataStore.setUserPIC(responseJSON.getString("headshoturl"));
						
						// The display name is built from whichever parts are present. Names X and
						// Y give "X Y", only X gives "X " with a trailing space, and neither gives
						// "".
						String userName = "";
						if(responseJSON.has("firstname")){
							userName += responseJSON.getString("firstname")+" ";
							DataStore.setUserFirstName(responseJSON.getString("firstname"));
						}
						if(responseJSON.has("lastname")){
							userName += responseJSON.getString("lastname");

							DataStore.setUserLastName(responseJSON.getString("lastname"));
							
						}
						// This runs on every success reply, so a reply without either name clears
						// the stored display name to "".
						DataStore.setUserName(userName);
						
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
				client.getConnectionManager().shutdown();
			}
			// The returned string is not read by onPostExecute.
			return isGreatSuccess+"";
		}else{
			return "false";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		BaseActivity.setupArtistArrayList(true);
		BaseActivity.HideLoadingDialog();
		PixelsLoginActivity.ExitLoginDialog();
		PixelsLoginActivity.isFBaccess = false;
	}
}
