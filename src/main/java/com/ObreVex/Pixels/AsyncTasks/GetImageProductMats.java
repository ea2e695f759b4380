package com.ObreVex.Pixels.AsyncTasks;

import Utils.HelperFunctions;

import android.os.AsyncTask;
import android.util.Log;

import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.model.aMat;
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
 * Asynchronous task to get the mats for a given product type
 * Runs in background and does not interfere with main UI Thread
 */
public class GetImageProductMats extends AsyncTask<Void, Void, String> {

	/**
	 * Index 0 always holds a blank mat, so the list has one more entry than the server returned.
	 */
	ArrayList<aMat> ProductMatsArray;
    CountDownLatch mLatch;
    aProduct AProduct;
    String productType;

    /**
     * Construct new AsyncTask to get mats list from server
     * @param pt product type
     * @param latch latch counted down once the task has finished
     * @param ap product receiving the mats
     */
	public GetImageProductMats(String pt, CountDownLatch latch, aProduct ap) {
		
		// productType is appended to the query string exactly as given.
		productType = pt;
        mLatch = latch;
        AProduct = ap;
        ProductMatsArray = new ArrayList<aMat>();
		
	}
	
	/**
	 * Execute the AsyncTask by requesting the mats for the product type and returning
     * the raw JSON response
	 */
	@Override
	protected String doInBackground(Void...arg0){

        String result = null;
        String productMatUrl = URLHelper.getPixelsProductMatUrl();
        HttpsURLConnection urlConnection = null;
        BufferedReader reader = null;

        try {
            // Example: productType "P" gives mat URL + "?&producttype=P".
            URL	url = new URL(productMatUrl + "?&producttype=" + productType);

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
            // Any other exception yields null, the same outcome as a network error.
            return null;
        } finally {
            HelperFunctions.closeQuietly(reader, urlConnection);
        }

        //return JSONObject of these results as String
        return result;
    }

	/**
	 * Parse the mats from the JSON response into ProductMatsArray and set them on the product
	 * 
	 * @param result raw JSON response
	 */
	@Override
	protected void onPostExecute(final String result){
        try {
            // A null result from a failed request throws here and is swallowed, so the product
            // keeps its old mats.
            JSONObject json = new JSONObject(result);

            //get default mat from parsed JSON object
            AProduct.setDefaultMatId(json.getString("defaultmatid"));

            // The default mat ID is set before this line, so it can change even when the mats fail
            // to parse.
            JSONArray matsJsonArray = json.getJSONArray("mat");

            //this will be the blank mat (default)
            aMat mat = new aMat("", "", "", "");
            // The blank entry goes first so that position 0 stands for no mat; e.g. 2 mats from
            // the server give 3 entries.
            ProductMatsArray.add(mat);

            //iterate through all results, creating a new mat object for each mat
            for ( int i = 0; i < matsJsonArray.length(); i++) {
                JSONObject matObject = matsJsonArray.getJSONObject(i);

                //get string values for mat ID, name, color, and image URL
                String matId = matObject.getString("matid");
                String matName = matObject.getString("matname");
                String matColor = matObject.getString("matcolor");
                String matImageUrl = matObject.getString("matimageurl");

                //create a mat model object with the mat ID, mat name, mat color, and image URL
                mat = new aMat(matId, matName, matColor, matImageUrl);

                //add current mat object to ProductMatsArray (private)
                ProductMatsArray.add(mat);
            }

            //finally set the new array in the aProduct object
            AProduct.setMats(ProductMatsArray);

            Log.e("DEEP LINK", "GetImageProductMats");

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {

        } finally {
            //count down latch
            mLatch.countDown();
        }
	}
}
