package com.ObreVex.Pixels.AsyncTasks;

import Utils.HelperFunctions;

import android.os.AsyncTask;
import android.util.Log;

import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.BaseActivity;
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
 * Asynchronous task that fetches the product types offered for one image and stores them on an
 * aProduct.
 */
public class GetImageProducts extends AsyncTask<Void, Void, String> {

	/**
	 * Keeps the server order; no blank entry is added, unlike frames and mats.
	 */
	ArrayList<String> ProductTypesArray;
    String imageId;
    CountDownLatch mLatch;
    aProduct AProduct;

    /**
     * Construct new AsyncTask to get products from server
     * @param id image ID
     * @param latch latch counted down once the task has finished
     * @param ap product receiving the product types
     */
	public GetImageProducts(String id, CountDownLatch latch, aProduct ap) {

        imageId = id;
        mLatch = latch;
        AProduct = ap;
        ProductTypesArray = new ArrayList<String>();
		
	}

	/**
	 * Execute the AsyncTask by requesting the products for the image (in the current currency
	 * when available) and returning the raw JSON response
	 */
	@Override
	protected String doInBackground(Void...arg0){

        String result = null;
        String imageProductsUrl = URLHelper.getPixelsImageProductsUrl();
        String url;
        HttpsURLConnection urlConnection = null;
        BufferedReader reader = null;
        try {
            // The currency parameter is added only once the currency list has been loaded;
            // otherwise the request carries only the image ID.
            if (BaseActivity.currencyList != null)
                url = imageProductsUrl + "?imageid=" + imageId +
                        "&currencyid=" + String.valueOf(BaseActivity.currencyList
                        .get(DataStore.getCurrency()));
            else
                url = imageProductsUrl + "?imageid=" + imageId;

            // Logs the full request URL, including the query string.
            Log.e("DEEP LINK", "GetImageProducts FULL URL: " + url);

            URL u = new URL(url);

            // Create connection
            urlConnection =
                    (HttpsURLConnection) u.openConnection();
            urlConnection.setRequestProperty("Authorization", "Bearer " +
                    DataStore.getClientToken());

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
	 * Parse the product types from the JSON response and set them on the product
	 * 
	 * @param result raw JSON response
	 */
	@Override
	protected void onPostExecute(final String result){
        try {
            // A null result throws here and is swallowed, leaving the product's types unchanged.
            JSONObject json = new JSONObject(result);

            // A missing "products" array, or an entry without "producttype", aborts the whole
            // list.
            JSONArray productJsonArray = json.getJSONArray("products");

            //iterate through all returned objects, getting the product type from each
            for ( int i = 0; i < productJsonArray.length(); i++) {
                JSONObject productObject = productJsonArray.getJSONObject(i);

                //get the product type, which the product list's rows switch to
                String productType = productObject.getString("producttype");

                //add current product type to array (ProductTypesArray)
                ProductTypesArray.add(productType);

            }

            // Set only after every entry parsed, so the product never holds a partial list.
            AProduct.setProducts(ProductTypesArray);

            Log.e("DEEP LINK", "GetImageProducts");

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {

        } finally {
            //count down latch
            mLatch.countDown();
        }
	}
}
