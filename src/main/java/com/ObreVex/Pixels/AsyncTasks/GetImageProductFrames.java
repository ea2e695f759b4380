package com.ObreVex.Pixels.AsyncTasks;

import Utils.HelperFunctions;

import android.os.AsyncTask;
import android.util.Log;

import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.model.aFrame;
import com.ObreVex.Pixels.model.aProduct;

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

/**
 * Asynchronous task to get ArrayList of frames from the Database for a given product type
 * Runs in background and does not interfere with main UI Thread
 */
public class GetImageProductFrames extends AsyncTask<Void, Void, String> {

	/**
	 * Index 0 always holds a blank frame, so the list has one more entry than the server returned.
	 */
	ArrayList<aFrame> ProductFramesArray;
    String imageId;
    String productType;
    CountDownLatch mLatch;
    aProduct AProduct;

    /**
     * Construct new AsyncTask to get frames list from server
     * @param pt product type
     * @param latch latch counted down once the task has finished
     * @param ap product receiving the frames
     */
	public GetImageProductFrames(String pt, CountDownLatch latch, aProduct ap) {
		
		// productType is appended to the query string exactly as given.
		productType = pt;
        mLatch = latch;
        AProduct = ap;
        ProductFramesArray = new ArrayList<aFrame>();
		
	}
	
	/**
	 * Execute the AsyncTask by requesting the frames for the product type and returning
     * the raw JSON response
	 */
	@Override
	protected String doInBackground(Void...arg0){
		
        String result = null;
        String productFrameUrl = URLHelper.getPixelsProductFrameUrl();
        HttpsURLConnection urlConnection = null;
        BufferedReader reader = null;

        try {
            // Example: productType "P" gives frame URL + "?&producttype=P".
            URL	url = new URL(productFrameUrl + "?&producttype=" + productType);

            // Create connection
            urlConnection = (HttpsURLConnection) url.openConnection();
            // The current client token is sent as a Bearer token on every request.
            urlConnection.setRequestProperty("Authorization", "Bearer " + DataStore.getClientToken());

            // Get Response
            reader = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            result = sb.toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Any other exception also yields null, the same outcome as a network error.
            return null;
        } finally {
            HelperFunctions.closeQuietly(reader, urlConnection);
        }

        //return JSONObject of these results as String
        return result;
    }
	
	/**
	 * Parse the frames from the JSON response into ProductFramesArray and set them on the product
	 */
	@Override
	protected void onPostExecute(final String result){

        // A null or malformed result throws inside this try and is swallowed, so the product keeps
        // its old frames.
        try {
            JSONObject json = new JSONObject(result);

            // The default frame ID is set before the array is read, so it can change even when the
            // frames below fail to parse.
            AProduct.setDefaultFrameId(json.getString("defaultframeid"));

            JSONArray framesJsonArray = json.getJSONArray("frame");

            //this will be the blank frame (default)
            aFrame frame = new aFrame("", "", "", "");
            // The blank entry goes first so that position 0 stands for no frame; e.g. 3 frames
            // from the server give 4 entries.
            ProductFramesArray.add(frame);

            //iterate through all results
            for ( int i = 0; i < framesJsonArray.length(); i++) {

                JSONObject frameObject = framesJsonArray.getJSONObject(i);

                //get strings for frame ID, frame name, frame color, and frame image URL
                String frameId = frameObject.getString("frameid");
                String frameName = frameObject.getString("framename");
                String frameColor = frameObject.getString("framecolor");
                String frameImageUrl = frameObject.getString("frameimageurl");

                //create a frame object with the frame ID, frame name, frame color, and image URL
                frame = new aFrame(frameId, frameName, frameColor, frameImageUrl);

                //add current frame object to ProductFramesArray
                ProductFramesArray.add(frame);
            }

            //finally set the new array in the aProduct object
            AProduct.setFrames(ProductFramesArray);

            //count down latch
            mLatch.countDown();

            Log.e("DEEP LINK", "GetImageProductFrames");

        } catch (JSONException e) {
            e.printStackTrace();
            mLatch.countDown();
        } catch (Exception e) {
            mLatch.countDown();
        }
    }
}
