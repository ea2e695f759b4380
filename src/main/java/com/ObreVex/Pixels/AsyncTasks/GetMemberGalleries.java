/*
 * Loads a member's galleries, each reduced to an id, a square image URL and a title, into a
 * caller-supplied list. doInBackground fetches the raw body with the client token and returns null
 * on any failure. onPostExecute parses it on the main thread and then counts down the caller's
 * latch on every outcome, so a waiting thread can read the list once the count reaches zero.
 */
package com.ObreVex.Pixels.AsyncTasks;

import Utils.HelperFunctions;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.ViewProfileActivity;
import com.ObreVex.Pixels.model.aGallery;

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

public class GetMemberGalleries extends AsyncTask<Void, Void, String> 
{
	String memberId, memberType;	
	ViewProfileActivity mContext;
	ArrayList<aGallery> MemberGalleryArrayList;
	CountDownLatch Latch;
	
	
	public GetMemberGalleries(String memberId, String memberType, ArrayList<aGallery> MemberGalleryArrayList, Context context, CountDownLatch latch) 
	{
		this.memberId = memberId;
		this.memberType = memberType;
		this.MemberGalleryArrayList = MemberGalleryArrayList;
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
	    BufferedReader reader = null;
		String baseUrl = URLHelper.getPixelsGalleriesUrl();

	    try
	    {
			String getURL = baseUrl + "?" +
				"&memberidtype="+this.memberType +
				"&memberid="+this.memberId 
				;
			URL url= new URL(getURL);
			urlConnection= (HttpsURLConnection) url.openConnection();
			urlConnection.setRequestProperty("Authorization", "Bearer " + DataStore.getClientToken());

			reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()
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
	    	HelperFunctions.closeQuietly(reader, urlConnection);
	    }
	    // Null here makes the JSONObject constructor in onPostExecute throw; the catch absorbs it,
	    // the list stays unchanged and the latch is still released.
	    return null;
	}

	protected void onPostExecute(String jsonData) {
		
		try {
			Log.d("TESTIGN", "JSONDATA IS: " + jsonData);
			JSONObject json = new JSONObject(jsonData);
			String result   = json.getString("result");

			if(result.equalsIgnoreCase("success")){
				
				// A JSON null for "gallery" reads as the text "null" and leaves the list
				// unchanged; a missing key throws and ends parsing.
				if(!json.getString("gallery").equalsIgnoreCase("null"))
				{
				
					JSONArray galleryArray = json.getJSONArray("gallery");
	
					for(int i = 0; i < galleryArray.length(); i++){
						JSONObject galleryObject = galleryArray.getJSONObject(i);
	
	
						String id = galleryObject.getString("id");
						String imagesquareurl = galleryObject.getString("imagesquareurl");
						// getString throws if an entry has no id, square URL or title. The catch
						// then skips the rest; the latch is still released in finally.
						String title = galleryObject.getString("title"); 
						

						aGallery gallery = new aGallery(id, imagesquareurl, title);
						// Galleries are appended in response order after whatever the list already
						// holds.
						this.MemberGalleryArrayList.add(gallery);
 					}
					
				}

			}else{
				// An error result shows the server's message; the latch is released in finally.
				String errormessage = json.getString("errormessage");
				Toast.makeText(mContext, errormessage, Toast.LENGTH_SHORT).show();
			}
			
			
		}catch(JSONException e){
			e.printStackTrace();
		}catch(Exception e){
			
		}finally{
			this.Latch.countDown();
		}
	}
}
