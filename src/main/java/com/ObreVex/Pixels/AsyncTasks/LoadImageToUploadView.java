/*
 * Shows an image in an upload screen's ImageView and starts a GetUploadImageParameters task for
 * it. A locally picked or Dropbox image is decoded from its content URI and scaled on the
 * background thread, then shown. An existing image's medium-size URL is fetched from the server
 * with the user's token and handed to the ImageLoader. Existing images get
 * GetUploadImageParameters in onPreExecute with zero dimensions; new images get it in
 * onPostExecute with the decoded bitmap's real size. Every failure path ends with the watermark
 * placeholder in the view.
 */
package com.ObreVex.Pixels.AsyncTasks;

import Utils.HelperFunctions;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.Ixrizo.R;
import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.model.aGreetPrice;
import com.ObreVex.Pixels.model.aGreetPriceInfo;
import com.ObreVex.Pixels.model.aPhonePrice;
import com.ObreVex.Pixels.model.aPhonePriceInfo;
import com.ObreVex.Pixels.model.aPrintPrice;
import com.ObreVex.Pixels.model.aPrintPriceInfo;
import com.ObreVex.Pixels.model.aUploadImageData;
import com.ObreVex.Pixels.model.aUploadParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Returns "RESULT_OKAY" on success and null on any failure, and onPostExecute branches on that
 * string.
 */
public class LoadImageToUploadView extends AsyncTask<Void, Void, String> {	
	
	/**
	 * Never used here; only passed on to each GetUploadImageParameters task this class starts.
	 */
	CountDownLatch cntLatch;
	Activity mContext;
	/**
	 * isDropbox and isPicked send doInBackground to the URI-decoding path, and isNewUploadImage
	 * decides whether onPostExecute shows a bitmap or a URL.
	 */
	boolean isDropbox;
	boolean isPicked;
	boolean isNewUploadImage;
	String ImageID;
	Bitmap DispalyImageBMP;
	String ImageURI;
	ImageView PendingImage;
	/**
	 * Filled only by the server path; it stays empty when the response lacks "imagemediumurl", and
	 * onPostExecute then shows the placeholder.
	 */
	String resultingURL= "";
	ImageLoader il;
	DisplayImageOptions options;
	int height;
	int width;
	
	ArrayList<aUploadImageData> auidarr;
	ArrayList<aPrintPrice>printParr;
	ArrayList<aGreetPrice>greetParr;
	ArrayList<aPhonePrice>phoneParr;
	aPrintPriceInfo printinfo;
	aGreetPriceInfo greetinfo;
	aPhonePriceInfo phoneinfo;
	aUploadParams UploadParams;
	
	public LoadImageToUploadView(CountDownLatch cntLatch, Activity mContext, boolean isDropbox, 
		boolean isPicked, boolean isNewUploadImage, String ImageID,	Bitmap DispalyImageBMP, 
		String ImageURI, ImageView PendingImage, ImageLoader il, DisplayImageOptions options,
		ArrayList<aUploadImageData> auidarr, ArrayList<aPrintPrice>printParr, 
		ArrayList<aGreetPrice>greetParr, ArrayList<aPhonePrice>phoneParr,
		aPrintPriceInfo printinfo, aGreetPriceInfo greetinfo, aPhonePriceInfo phoneinfo, aUploadParams params) {
				
			this.cntLatch = cntLatch;
			this.mContext = mContext;
			this.isDropbox = isDropbox;
			this.isPicked = isPicked;
			this.isNewUploadImage = isNewUploadImage;
			this.ImageID =ImageID;
			this.DispalyImageBMP=DispalyImageBMP;
			this.ImageURI = ImageURI;
			this.PendingImage = PendingImage;
			this.il = il;
			this.options = options;
			
			this.auidarr = auidarr;
			this.printParr = printParr;
			this.greetParr = greetParr;
			this.phoneParr = phoneParr;
			
			this.printinfo = printinfo;
			this.greetinfo = greetinfo;
			this.phoneinfo = phoneinfo;
			
			this.UploadParams = params;
	}
		
	
	@Override
    protected void onPreExecute() {       
         super.onPreExecute();
        
         // An existing server image needs no decoded bitmap, so its parameters task starts at once
         // with width and height 0.
         if (!isDropbox && !isPicked && !this.isNewUploadImage) 
        	new GetUploadImageParameters(cntLatch, mContext, isNewUploadImage, 0, 0, ImageID, 
         	auidarr, printParr, greetParr, phoneParr,
         	printinfo, greetinfo, phoneinfo, UploadParams).execute();
	}
	
    @Override
    protected String doInBackground(Void... param) {
    	
    	// image picked locally or from Dropbox
    	if (isPicked || isDropbox) {
    		try {
   	        	// convert it to a Bitmap
   	         	DispalyImageBMP = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), Uri.parse(ImageURI));
   	          	// Scaling happens here on the background thread, so the UI thread only receives a
   	          	// bitmap that fits in 1000 by 1000.
   	          	DispalyImageBMP = scaleDown(DispalyImageBMP, 1000, true);
   	        } catch (FileNotFoundException e) {
   	            return null;
   	        } catch (IOException e) {
                return null;
            }
    		catch (Exception e) {
                 // Any decode failure returns null, so onPostExecute shows the placeholder instead
                 // of a stale bitmap.
                 return null;
            }
    	}
    	
    	// existing image: make a REST call to get the image URL
    	else if (!isNewUploadImage) {   	        	
	        // Without a user token no request is made, and null sends onPostExecute to the
	        // placeholder.
	        if (DataStore.hasUserToken()) {     		
	        	StringBuilder uriBuilder = new StringBuilder(URLHelper.getPixelsBaseURL()).append(URLHelper.getPixelsMainImageUrl()).append("?imageid=").append(ImageID);
	        	HttpsURLConnection urlConnection = null;
	        	BufferedReader in = null;
	        	try{        		
					URL url = new URL(uriBuilder.toString());
					urlConnection = (HttpsURLConnection) url.openConnection();
	
					urlConnection.setRequestProperty("Authorization",
							"Bearer " + DataStore.getUserToken());
					
	                in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
	                StringBuilder response = new StringBuilder();
	                
	                String inputLine;
	                while ((inputLine = in.readLine()) != null) response.append(inputLine);
	
	                in.close();
	
	                resultingURL = "";
	                String jsonResponse = response.toString();
	                if (jsonResponse != null) {
	                	// A response that is not a JSON object makes this cast throw
	                	// ClassCastException, which the general catch below turns into null.
	                	JSONObject json = (JSONObject) new JSONTokener(jsonResponse).nextValue();
	                
		                if (json != null && json.has("imagemediumurl")) {
		                	resultingURL = json.optString("imagemediumurl");
		                }
	                }        
	                // Returns success even when no URL was found; onPostExecute then checks
	                // resultingURL for emptiness.
	                return "RESULT_OKAY";
	        	}
	        	catch (MalformedURLException e) {
	        		return null;
				}
	        	catch (JSONException e) {
	        		return null;
				}
				catch (IOException e) {
					return null;
				}
	        	catch (Exception e) {
	                 return null;
	            }
	        	finally {
	        		// Runs on every exit from the try block, including the early returns, so the
	        		// reader and connection are released on failures too.
	        		HelperFunctions.closeQuietly(in, urlConnection);
	        	}
	        }
	        else
	        {
	        	return null;
	        }
    	}
    	else {
    		// A new upload image that is neither picked nor from Dropbox has no source to load, so
    		// it gets the placeholder.
    		return null;
    	}
    	
    	// Only the picked or Dropbox path reaches this line, after a successful decode.
    	return "RESULT_OKAY";
 		
    }
    
    
    @Override
    protected void onPostExecute(String result) {

        super.onPostExecute(result);
                 
        if (result != null && result.equals("RESULT_OKAY") && this.isNewUploadImage) {
        	if (DispalyImageBMP != null) {
        		PendingImage.setImageBitmap(DispalyImageBMP);
        		
        		// The parameters task starts only after the bitmap exists, so it can get the
        		// scaled width and height, such as 1000 and 750.
        		new GetUploadImageParameters(cntLatch, mContext, isNewUploadImage, DispalyImageBMP.getWidth(), DispalyImageBMP.getHeight(), ImageID, 
                		auidarr, printParr, greetParr, phoneParr,
                		printinfo, greetinfo, phoneinfo, UploadParams).execute();
        	}
        	else
        		PendingImage.setImageResource(R.drawable.watermark_bg);
        }
        else if (result != null && result.equals("RESULT_OKAY") && !this.isNewUploadImage) {
        	// A picked image that is not marked as new also lands in this branch with an empty
        	// resultingURL, so it gets the placeholder.
        	if (resultingURL != null && !resultingURL.isEmpty() && il != null) {     	
        		il.displayImage(resultingURL, PendingImage, options, new SimpleImageLoadingListener() {		    		    		
        			@Override 
        			public void onLoadingStarted(String imageUri, View view) {	           
	        			// The placeholder stays visible while the download runs and after a
	        			// failure; on success the loader replaces it with the image.
	        			PendingImage.setImageResource(R.drawable.watermark_bg);
        			}
	    			
        			@Override    	
        			public void onLoadingFailed(String imageUri, View view, FailReason failReason) { 	                
	        			PendingImage.setImageResource(R.drawable.watermark_bg);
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
        		PendingImage.setImageResource(R.drawable.watermark_bg);
        	}            				    	
        }
        else {
        	PendingImage.setImageResource(R.drawable.watermark_bg);
        }
        
	}
    
    
    /**
     * Uses one ratio for both sides so the aspect is kept and the larger side becomes
     * maxImageSize. For 4000x3000 and 1000, ratio is min(0.25, 0.333) = 0.25, giving 1000x750. For
     * 500x250, ratio is min(2, 4) = 2, so small images are enlarged to 1000x500.
     */
    private Bitmap scaleDown(Bitmap realImage, float maxImageSize,
    	    boolean filter) {
           float ratio = Math.min(
              maxImageSize / realImage.getWidth(),
              maxImageSize / realImage.getHeight());
           int width = Math.round(ratio * realImage.getWidth());
           int height = Math.round(ratio * realImage.getHeight());

           return Bitmap.createScaledBitmap(realImage, width,
            height, filter);
    }
}
