package com.ObreVex.Pixels.AsyncTasks;

import Utils.HelperFunctions;

import android.os.AsyncTask;
import android.util.Log;

import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.Controller.DataStore;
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
 * Asynchronous task to get the mat widths for a given product type
 * Runs in background and does not interfere with main UI Thread
 */
public class GetImageProductMatWidths extends AsyncTask<Void, Void, String> {

	/**
	 * Holds only the widths sent by the server; unlike frames and mats there is no blank first
	 * entry.
	 */
	ArrayList<Double> MatWidthsArray;
    CountDownLatch mLatch;
    aProduct AProduct;
    String productType;

    /**
     * Construct new AsyncTask to get mat widths list from server
     * @param pt product type
     * @param latch latch counted down once the task has finished
     * @param ap product receiving the mat widths
     */
	public GetImageProductMatWidths(String pt, CountDownLatch latch, aProduct ap) {

        productType = pt;

        // Shared with the other product tasks; each counts it down once.
        mLatch = latch;
        AProduct = ap;
        MatWidthsArray = new ArrayList<Double>();
		
	}
	
	/**
	 * Execute the AsyncTask by requesting the mat widths for the product type and returning
	 * the raw JSON response
	 */
	@Override
	protected String doInBackground(Void...arg0){

        // Stays null when the request fails, which makes onPostExecute skip all updates.
        String result = null;
        String productMatWidthUrl = URLHelper.getPixelsProductMatWidthUrl();
        HttpsURLConnection urlConnection = null;
        BufferedReader reader = null;

        try {
            // Example: productType "P" gives mat width URL + "?&producttype=P".
            URL	url = new URL(productMatWidthUrl + "?&producttype=" + productType);

            // Create connection
            urlConnection = (HttpsURLConnection) url.openConnection();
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
            return null;
        } finally {
            HelperFunctions.closeQuietly(reader, urlConnection);
        }

        //return JSONObject of these results as String
        return result;
    }

	/**
	 * Parse the mat widths from the JSON response and set them on the product
	 * 
	 * @param result raw JSON response
	 */
	@Override
	protected void onPostExecute(final String result){
        try {
            // A null result from a failed request throws here and is swallowed by the catches
            // below.
            JSONObject json = new JSONObject(result);

            //get default mat width from parsed JSON object (0 when empty)
            Log.d("TESTING", "THE DATA: " + result);
            // getString turns a number into text, so a numeric width such as 2.5 is non-empty and
            // is then read with getDouble; only an empty string maps to 0.0.
            if (json.getString("defaultwidth").length() == 0) {
                AProduct.setDefaultMatWidth(0.0);
            } else {
                AProduct.setDefaultMatWidth(json.getDouble("defaultwidth"));
            }

            // A missing "size" array throws after the default width has already been set.
            JSONArray sizesJsonArray = json.getJSONArray("size");

            //iterate through all results, adding all width to ArrayList
            for ( int i = 0; i < sizesJsonArray.length(); i++) {
                JSONObject sizeObject = sizesJsonArray.getJSONObject(i);

                //get the mat width
                Double matWidth = sizeObject.getDouble("width");

                //add current mat width to MatWidthsArray
                MatWidthsArray.add(matWidth);
            }

            //finally set the new array in the aProduct object
            AProduct.setMatWidths(MatWidthsArray);

            Log.e("DEEP LINK", "GetImageProductMatWidths");

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //count down latch
            mLatch.countDown();
        }
	}
}
