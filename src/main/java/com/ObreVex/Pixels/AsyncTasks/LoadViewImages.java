/*
 * Shows one image from a grid list in a detail ImageView, low resolution first and then a higher
 * resolution version. The constructor copies the section's list from static lists in BaseActivity
 * or ViewProfileActivity. onPreExecute shows the low-res URL at once. doInBackground fetches a
 * medium-size URL from the server with the client token only when the item has an empty high-res
 * URL and is not a stub. onPostExecute shows that URL or the stored high-res one, and sets the
 * view's id to the numeric image id.
 */
package com.ObreVex.Pixels.AsyncTasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.Ixrizo.R;
import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.BaseActivity;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.ViewProfileActivity;
import com.ObreVex.Pixels.model.aGridImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LoadViewImages extends AsyncTask<Void, Void, String>  {

	ImageView mainImageview;
	int position;
	/**
	 * Static, so each new instance overwrites the loader shared by all instances.
	 */
	private static ImageLoader il;
	ArrayList<aGridImage> AGridItemArray;
	int count;

	/**
	 * The memory and disk cache let the later high-res call reuse downloads, and RGB_565 uses half
	 * the memory per pixel of ARGB_8888. A null or empty URI shows the details watermark.
	 */
	private static DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.watermark_bg_details)
	.showImageOnFail(R.drawable.watermark_bg_details)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.considerExifParams(true)
	.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * Built once per instance from URLHelper; doInBackground appends the imageid query to it.
	 */
	String accessurl = URLHelper.getPixelsBaseURL() + URLHelper.getPixelsMainImageUrl();

	/**
	 * Any section other than "search", "profile" or "activity" leaves the list empty and count at
	 * 0, so doInBackground and onPostExecute do nothing. "search" matches in any letter case; the
	 * other two must match exactly.
	 */
	public LoadViewImages(ImageView mainImageview, int pos, String section) {
		super();
		this.mainImageview = mainImageview;
		this.position = pos;
		
		AGridItemArray = new ArrayList<aGridImage>();
		
		// Falls back to the singleton loader, initialised with the default configuration, when
		// BaseActivity has no loader yet.
		il = BaseActivity.imageLoader;
		if (il == null) {
			il = ImageLoader.getInstance();
			il.init(ImageLoaderConfiguration.createDefault(BaseActivity.mContext));
		}
		if (section.equalsIgnoreCase("search")) {
			AGridItemArray.addAll(BaseActivity.imgALL);
			count = BaseActivity.imgALL.size();
		}
		else if (section.equals("profile")) {
			AGridItemArray.addAll(BaseActivity.profileImgALL);
			count = BaseActivity.profileImgALL.size();
		}
		else if (section.equals("activity")){
			// A null activity list is skipped, which leaves count at 0 instead of throwing.
			if (ViewProfileActivity.currentActivityList != null) {
				AGridItemArray.addAll(ViewProfileActivity.currentActivityList);
				count = ViewProfileActivity.currentActivityList.size();
			}
		}
	}

	@Override	
	protected void onPreExecute() {    		
		// An out-of-range position throws IndexOutOfBoundsException here and is swallowed, so the
		// view just stays as it was.
		try {
			// display the low resolution image first, and update it later
			// once the higher resolution image URL has been fetched
			il.displayImage(AGridItemArray.get(position).imageURLLowRES, mainImageview, options,   	    		 
				new SimpleImageLoadingListener() {	    		    		
      			@Override    	
      			public void onLoadingStarted(String imageUri, View view) { 
      			}	    			
      			@Override    	
      			public void onLoadingFailed(String imageUri, View view, FailReason failReason) { 	                
      			}	                        
      			@Override    	
      			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage){ 
      			}    			
      			},	    		
      			new ImageLoadingProgressListener() {   		
      				@Override    	
    					public void onProgressUpdate(String imageUri, View view, int current, int total) {    		           
      				}    		
      			});
  	} catch (Exception e1) {
  	}
	}

	@Override
	protected String doInBackground(Void... param) {
		
		String imgurl = null;

		// A fetch happens only when the stored high-res URL is non-null but empty. For example, ""
		// fetches, a real URL skips to onPostExecute, and null skips with imgurl left null.
		if (position < count && AGridItemArray.get(position).imageURLHighRES != null && AGridItemArray.get(position).imageURLHighRES.length() == 0 && !AGridItemArray.get(position).isStub) {
			try {				
				if (position < count) {
					StringBuilder uriBuilder = new StringBuilder(accessurl)
					.append("?imageid=").append(AGridItemArray.get(position).imageID);
					URL url = new URL(uriBuilder.toString());
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					StringBuilder response = new StringBuilder();
					try {
						// This request uses the client token, not the user token, so it works
						// without a signed-in user.
						String clientheader = DataStore.getClientToken();

						urlConnection.setRequestProperty("Authorization", "Bearer " + clientheader);
						BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
						try {
							String inputLine;
							while ((inputLine = in.readLine()) != null) {
								response.append(inputLine);
							}
						} finally {
							in.close();
						}
					} finally {
						urlConnection.disconnect();
					}

					// Result values: null means not fetched or failed, "" means the response had
					// no "imagemediumurl", and anything else is the URL to show.
					imgurl = "";
					String jsonResponse = response.toString();
					if (jsonResponse != null) {
						JSONObject json = (JSONObject) new JSONTokener(jsonResponse).nextValue();
						if (json != null && json.has("imagemediumurl")) {
							imgurl = json.optString("imagemediumurl");
						}
					}
				}
			}

			catch (MalformedURLException e) {
				e.printStackTrace();
				imgurl = null;
			}
			catch (IOException e) { 
				e.printStackTrace();
				imgurl = null;
			}
			catch (JSONException e) {
				e.printStackTrace();
				imgurl = null;
			} 
			catch (Exception e) {
				// Also catches a non-object JSON response, which makes the cast above throw
				// ClassCastException.
				imgurl = null;
			}
		}
		return imgurl;
	}

	@Override
	protected void onPostExecute(String imgurl) {
		// The same bounds and stub checks as doInBackground keep this from indexing an empty list.
		if (position < count && !AGridItemArray.get(position).isStub) {
			// imageID must be numeric text, or parseInt throws on the UI thread.
			mainImageview.setId(Integer.parseInt(AGridItemArray.get(position).imageID));

			if (AGridItemArray.get(position).imageURLHighRES != null && AGridItemArray.get(position).imageURLHighRES.length() == 0)  {
				// A null or empty imgurl makes the loader show the empty-URI watermark set in
				// options.
				il.displayImage(imgurl, mainImageview, options,	    		 
					new SimpleImageLoadingListener() {	    		    		      			
	      			@Override    	
	      			public void onLoadingStarted(String imageUri, View view) { 
	      			}	    			
	      			@Override    	
	      			public void onLoadingFailed(String imageUri, View view, FailReason failReason) { 	                
	      			}	                        
	      			@Override    	
	      			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage){ 
	      			}    			
	      			},	    		
	      			new ImageLoadingProgressListener() {    		
	      				@Override    	
	    					public void onProgressUpdate(String imageUri, View view, int current, int total) {    		           
	      				}    		
	      			});			
			}
			else {
				// The item already holds a non-empty or null high-res URL, so it is shown directly
				// without a server call.
				il.displayImage(AGridItemArray.get(position).imageURLHighRES, mainImageview, options,	    		 
					new SimpleImageLoadingListener() {	    		    		
	      			@Override    	
	      			public void onLoadingStarted(String imageUri, View view) { 
	      			}	    			
	      			@Override    	
	      			public void onLoadingFailed(String imageUri, View view, FailReason failReason) { 	                
	      			}	                        
	      			@Override    	
	      			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage){ 
	      			}    			
	      			},	    		
	      			new ImageLoadingProgressListener() {    		
	      				@Override    	
    						public void onProgressUpdate(String imageUri, View view, int current, int total) {    		           
		      			}    		
			      });			
			}
		}
	}
}
