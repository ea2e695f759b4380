/*
 * Loads a member's favorite images and appends them both to a caller-supplied list and to the
 * shared BaseActivity.profileImgALL list, which other screens index by position. doInBackground
 * fetches the raw response with the client token and returns null on failure. onPostExecute parses
 * it on the main thread, shows the server's message as a toast when the result is not success, and
 * counts down the caller's latch on every outcome. The constructor replaces profileImgALL, so
 * creating this task empties the shared list before any results arrive.
 */
package com.ObreVex.Pixels.AsyncTasks;

import Utils.HelperFunctions;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.BaseActivity;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.ViewProfileActivity;
import com.ObreVex.Pixels.model.aGridImage;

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

public class GetMemberFavoriteImages extends AsyncTask<Void, Void, String> 
{
	String memberId, memberType;	
	ViewProfileActivity mContext;
	ArrayList<aGridImage> FavoriteImagesArrayList;
	CountDownLatch Latch;
	
	public GetMemberFavoriteImages(String memberId, String memberType, ArrayList<aGridImage> FavoriteImagesArrayList, Context context, CountDownLatch latch) 
	{
		this.memberId = memberId;
		this.memberType = memberType;
		this.FavoriteImagesArrayList = FavoriteImagesArrayList;
		this.mContext = (ViewProfileActivity)context;
		this.Latch = latch;
		// Runs at construction, not at execute, so from here until onPostExecute fills it, readers
		// of the shared list see no images.
		BaseActivity.profileImgALL = new ArrayList<aGridImage>();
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
		String baseUrl = URLHelper.getPixelsFavoriteImagesUrl();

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
	    // both lists stay as they are and the latch is still released.
	    return null;
	}

	protected void onPostExecute(String jsonData) {
		
		try {
			Log.d("TESTIGN", "JSONDATA IS: " + jsonData);
			JSONObject json = new JSONObject(jsonData);
			String result   = json.getString("result");

			if(result.equalsIgnoreCase("success")){
				// The "image" value is first read as text, where a JSON null comes back as the
				// string "null", so that a null or empty value is skipped before parsing it as an
				// array.
				String image = json.getString("image");

				if(!image.equals("null") && image.length() > 0){

					JSONArray imageArray = json.getJSONArray("image");

					for(int i = 0; i < imageArray.length(); i++){
						JSONObject imgObj = imageArray.getJSONObject(i);


						String id = imgObj.getString("id");
						String memberid = imgObj.getString("memberid");
						String imagesquareurl = imgObj.getString("imagesquareurl");
						String imagesmallurl = imgObj.optString("imagesmallurl");
						String imagemedlargeurl = imgObj.optString("imagemediumlargeurl"); 

						String title = imgObj.optString("title");
						String artistname = imgObj.optString("artistname");
						String keywordstring = "";

						// Items are built as non-stub entries. Only id, member id and square URL
						// are required; the other fields become empty strings when missing.
						aGridImage imgFavorite = new aGridImage(false, id, imagesquareurl,0, imagesmallurl, imagemedlargeurl,title,artistname, keywordstring);
						imgFavorite.numComments = imgObj.optString("numcomments");
						imgFavorite.numLikes = imgObj.optString("numlikes");
						imgFavorite.numFavorites = imgObj.optString("numfavorites");

						this.FavoriteImagesArrayList.add(imgFavorite);
						
						// The same object goes into both lists, so a change to one item shows in
						// each.
						BaseActivity.profileImgALL.add(imgFavorite);
 					}
				}
				
				// The latch is released in the finally block on every outcome. On an error result
				// a toast is shown as well.

			}else{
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
