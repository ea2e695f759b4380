package com.ObreVex.Pixels.AsyncTasks;

import Utils.HelperFunctions;

import android.os.AsyncTask;
import android.util.Log;

import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.model.aImageSize;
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
 * Asynchronous task to get ArrayList of sizes from the Database for a given image
 * Runs in background and does not interfere with main UI Thread
 */
public class GetImageProductSizes extends AsyncTask<Void, Void, String> {

	ArrayList<aImageSize> ProductSizesArray;
    String imageId;
    String productType;
    CountDownLatch mLatch;
    aProduct AProduct;

    /**
     * Builds a task that fetches the sizes for image id and product type pt, stores them on ap and
     * counts down latch when done.
     */
    public GetImageProductSizes(String id, String pt, CountDownLatch latch, aProduct ap) {

        imageId = id;
        
		productType = pt;
        mLatch = latch;
        AProduct = ap;
        ProductSizesArray = new ArrayList<aImageSize>();
		
	}
	
	/**
	 * Execute the AsyncTask by requesting the sizes for the image and product type and
     * returning the raw JSON response
	 */
	@Override
	protected String doInBackground(Void...arg0){

        String result = null;
        String productSizeUrl = URLHelper.getPixelsProductSizeUrl();
        HttpsURLConnection urlConnection = null;
        BufferedReader reader = null;

        try {
            // Example: id "7" and pt "P" give size URL + "?imageid=7&producttype=P".
            URL	url = new URL(productSizeUrl + "?imageid=" +imageId + "&producttype=" + productType);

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
        } finally {
            HelperFunctions.closeQuietly(reader, urlConnection);
        }

        //return JSONObject of these results as String
        return result;
    }

	/**
	 * Parse the sizes from the JSON response into ProductSizesArray and set them on the product
	 * 
	 * @param result raw JSON response
	 */
	@Override
	protected void onPostExecute(final String result){
        try {
            // A null result throws here and is swallowed, leaving the product unchanged.
            JSONObject json = new JSONObject(result);

            //these values are default width and default height
            AProduct.setDefaultWidth(json.getDouble("defaultwidth"));
            AProduct.setDefaultHeight(json.getDouble("defaultheight"));

            JSONArray sizesJsonArray = json.getJSONArray("size");

            //iterate through all results, setting all sizes (width and height for the current image size)
            for ( int i = 0; i < sizesJsonArray.length(); i++) {
                JSONObject sizeObject = sizesJsonArray.getJSONObject(i);

                //get double values for width and height respectively
                double width = sizeObject.getDouble("width");
                double height = sizeObject.getDouble("height");

                //create new size object with these values
                aImageSize size = new aImageSize(width, height);

                //add current size object to ProductSizesArray (private)
                ProductSizesArray.add(size);
            }

            //finally set the new array in the aProduct object
            AProduct.setImageSizes(ProductSizesArray);

            //count down latch
            mLatch.countDown();
            Log.e("DEEP LINK", "GetImageProductSizes");

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
	}
}
