package com.ObreVex.Pixels.AsyncTasks;

import android.os.AsyncTask;
import android.util.Log;

import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.model.aCurrency;
import com.ObreVex.Pixels.model.aProduct;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asynchronous task to get the currencies a product can be priced in
 * Runs in background and does not interfere with main UI Thread
 */
public class GetImageCurrency extends AsyncTask<Void, Void, String> {

	ArrayList<aCurrency> CurrencyArray;
    CountDownLatch mLatch;
    aProduct AProduct;

    /**
     * Construct new AsyncTask to get currency list from server
     * @param latch latch counted down once the currencies are set
     * @param ap product receiving the currencies
     */
	public GetImageCurrency(CountDownLatch latch, aProduct ap) {

        mLatch = latch;
        AProduct = ap;
        CurrencyArray = new ArrayList<aCurrency>();

	}

	/**
	 * Execute the AsyncTask by requesting the currency codes and returning the raw JSON response
	 */
	@Override
	protected String doInBackground(Void...arg0){
        // The client token goes along as a Bearer token; null on any failure.
        return URLHelper.getJSONDataFromUrl(URLHelper.getPixelsCurrencyOptionsUrl());
    }

	/**
	 * Parse the currencies from the JSON response into CurrencyArray and set them on the product
	 *
	 * @param result raw JSON response
	 */
	@Override
	protected void onPostExecute(final String result){
        try {
            // A null result throws here and is swallowed, leaving the product unchanged.
            JSONObject json = new JSONObject(result);

            JSONArray currencyJsonArray = json.getJSONArray("currency");

            //iterate through all results, creating a new currency object for each currency
            for ( int i = 0; i < currencyJsonArray.length(); i++) {
                JSONObject jsonobj;
                try {
                    jsonobj = currencyJsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                }

                aCurrency currency = new aCurrency(jsonobj.optString("currencyid"), jsonobj.optString("currencyname"), jsonobj.optString("currencysymbol"));

                //add current currency object to CurrencyArray (private)
                CurrencyArray.add(currency);
            }

            //finally set the new array in the aProduct object
            AProduct.setCurrency(CurrencyArray);

            //count down latch
            mLatch.countDown();
            Log.e("DEEP LINK", "GetImageCurrency");

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
	}
}
