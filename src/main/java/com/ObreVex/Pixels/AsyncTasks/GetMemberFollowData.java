/*
 * Loads either the members a member follows or the members following them, appends them to a
 * caller-supplied list and saves that list to local storage under the follow tag. The tag chooses
 * the endpoint. doInBackground fetches the raw body with the client token, and onPostExecute
 * parses it on the main thread. Every outcome of onPostExecute counts the latch down, so a waiting
 * caller is released once it runs.
 */
package com.ObreVex.Pixels.AsyncTasks;

import Utils.HelperFunctions;
import Utils.LocalPersistence;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.ViewProfileActivity;
import com.ObreVex.Pixels.model.aFollowUser;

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

public class GetMemberFollowData extends AsyncTask<Void, Void, String> 
{
	String memberId, memberType, FollowTag;	
	ViewProfileActivity mContext;
	ArrayList<aFollowUser> FollowUsersArrayList;
	CountDownLatch Latch;
	
	public GetMemberFollowData(String memberId, String memberType, ArrayList<aFollowUser> FollowUsersArrayList, Context context, CountDownLatch latch, String followtag) 
	{
		this.memberId = memberId;
		this.memberType = memberType;
		this.FollowTag = followtag;
		this.FollowUsersArrayList = FollowUsersArrayList;
		this.mContext = (ViewProfileActivity)context;
		this.Latch = latch;
	}
	
	@Override
	protected void onPreExecute() 
	{
	}
	
	@Override
	protected String doInBackground(Void...params)
	{	 
	    HttpsURLConnection urlConnection = null;
	    String baseUrl = "";
	    // Only "following", in any letter case, selects the following endpoint; any other tag uses
	    // the followers endpoint.
	    if (this.FollowTag.equalsIgnoreCase("following"))
	    {
	    	baseUrl = URLHelper.getPixelsFollowingMembersUrl();
	    }
	    else
	    {
	    	baseUrl = URLHelper.getPixelsFollowerMembersUrl();
	    }
	    

	    try
	    {
			String getURL = baseUrl + "?" +
				"&memberidtype="+this.memberType +
				"&memberid="+this.memberId 
				;
			URL url= new URL(getURL);
			urlConnection= (HttpsURLConnection) url.openConnection();
			urlConnection.setRequestProperty("Authorization", "Bearer " + DataStore.getClientToken());
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()
					));

			StringBuilder sb = new StringBuilder();
			String line =null;
			while((line =reader.readLine()) != null)
			{
				sb.append(line);
			}
			reader.close();
			return sb.toString();

	    }
	    catch(MalformedURLException e)
	    {
			e.printStackTrace();
	    } catch(IOException e){
			e.printStackTrace();
	    }
	    catch(Exception e)
	    {
	    	
	    }
	    finally
	    {
	    	HelperFunctions.closeQuietly(null, urlConnection);
	    }
	    return null;
	}

	protected void onPostExecute(String jsonData) {
		
		try {
			Log.d("TESTIGN", "JSONDATA IS: " + jsonData);
			JSONObject json = new JSONObject(jsonData);
			String result   = json.getString("result");

			if(result.equalsIgnoreCase("success")){
				
				// Both endpoints are read from the same "follower" key. A JSON null there skips
				// parsing, but the list is still saved below.
				if(!json.getString("follower").equalsIgnoreCase("null"))
				{
				
					JSONArray dataArray = json.getJSONArray("follower");
	
					for(int i = 0; i < dataArray.length(); i++){
						JSONObject userObject = dataArray.getJSONObject(i);
	
						String memberidtype = userObject.getString("memberidtype");
						String memberid = userObject.getString("memberid");
						String firstname = userObject.getString("firstname"); 
						
						String lastname = userObject.getString("lastname");
						String headshoturl = userObject.getString("headshoturl");
						String numfollowers = userObject.getString("numfollowers");
						// Each user's image value is checked as text for empty or null before
						// being parsed. Each entry then contributes only its url field, in array
						// order. Example: [{"url":"a"},{"url":"b"}] gives a list of a and b.
						String imageURLData = userObject.getString("image");

						ArrayList<String> imageArrayList = new ArrayList<String>();
						Log.d("testins", "the string array brought back is: " + imageURLData);
						if( imageURLData.length() > 0 && !imageURLData.equalsIgnoreCase("null")){
							JSONArray imageArray = userObject.getJSONArray("image");
							for(int j = 0; j < imageArray.length(); j++){
								JSONObject imgUrlObj = imageArray.getJSONObject(j);
								imageArrayList.add(imgUrlObj.getString("url"));
							}
						}


						aFollowUser userObj = new aFollowUser(memberidtype, memberid, firstname, lastname, headshoturl, numfollowers, imageArrayList);
						this.FollowUsersArrayList.add(userObj);
 					}
					
				}
				// Saves the whole list, including any entries the caller placed in it beforehand,
				// keyed by the follow tag, so following and followers are stored apart.
				LocalPersistence.writeObjectToFile(this.mContext, this.FollowUsersArrayList, this.FollowTag);
			}else{
				String errormessage = json.getString("errormessage");
				Toast.makeText(mContext, errormessage, Toast.LENGTH_SHORT).show();
			}
			
			
		}catch(JSONException e){
			e.printStackTrace();
		}catch(Exception e){
			
		} finally {
			// Released in finally so that a parse failure or an error result does not leave the
			// waiting thread blocked.
			this.Latch.countDown();
		}
	}
}
