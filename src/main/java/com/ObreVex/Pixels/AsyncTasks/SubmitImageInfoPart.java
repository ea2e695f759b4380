/*
 * Sends an artwork's details, and for a new upload the image file, to the server as a multipart
 * POST, then opens the user's profile on success or shows an error. onPreExecute runs on the UI
 * thread and copies every text field, toggle and price row into plain fields and JSON objects.
 * doInBackground then reads only those copies, never the views. doInBackground returns
 * "RESULT_OKAY", a server error message, or null. onPostExecute acts on that value and closes the
 * loading dialog that onPreExecute opened.
 */
package com.ObreVex.Pixels.AsyncTasks;

import Utils.HelperFunctions;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ToggleButton;

import com.Ixrizo.R;
import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.BaseActivity;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.ViewProfileActivity;
import com.ObreVex.Pixels.model.aGreetPrice;
import com.ObreVex.Pixels.model.aPhonePrice;
import com.ObreVex.Pixels.model.aPrintPrice;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitImageInfoPart extends AsyncTask<Void, Void, String> {
	Activity mContext;
	boolean isNewUploadImage;
	/**
	 * The underscored fields are snapshots filled in onPreExecute; their initial values are
	 * replaced before doInBackground reads them.
	 */
	String ImageID, imageID_ = "", imageTitle_ = "", artistName_ = "", medium_ = "", keywords_ = "", description_ = "";
	boolean enableWM_ = false, enableFRP_ = true, enableWS_ = true, postFB_ = true, postTW_=true;
	/**
	 * One object per product, each mapping a size key to a price string; built in onPreExecute and
	 * sent under "printprice", "greetingcardprice" and "phonecaseprice".
	 */
	JSONObject greetprice_, phoneprice_, printprice_;
	EditText ArtworkTitleET, ArtistNameET, MediumET, KeywordsET, DescriptionET;
	ToggleButton WatermarkToggle, FullResPreviewToggle, WorkSafeToggle, FacebookToggle, TwitterToggle;
	ArrayList<aPrintPrice> printpriceARR;
	GridLayout PrintPriceGL;
	ArrayList<aGreetPrice> greetpriceARR;
	GridLayout GreetPriceGL;
	ArrayList<aPhonePrice> phonepriceARR;
	GridLayout PhonePriceGL;
	String FilePath;
	/**
	 * Only stores references. Views are not read until onPreExecute, so edits made between
	 * construction and execute() are included.
	 */
	public SubmitImageInfoPart(Activity myContext, boolean isNewUploadImage_, String imageID_, EditText ArtworkTitleET_, EditText ArtistNameET_,
			EditText MediumET_, EditText KeywordsET_, EditText DescriptionET_,
			ToggleButton WatermarkToggl_, ToggleButton FullResPreviewToggle_,
			ToggleButton WorkSafeToggl_, ToggleButton FacebookToggl_,
			ToggleButton TwitterToggle_,
			ArrayList<aPrintPrice> printpriceARR_, GridLayout PrintPriceGL_,
			ArrayList<aGreetPrice> greetpriceARR_,
			GridLayout GreetPriceGL_,
			ArrayList<aPhonePrice> phonepriceARR_,
			GridLayout PhonePriceGL_, String FilePath_) {
		mContext = myContext;
		isNewUploadImage = isNewUploadImage_;
		ImageID = imageID_;
		ArtworkTitleET = ArtworkTitleET_;
		ArtistNameET = ArtistNameET_;
		MediumET = MediumET_;
		KeywordsET = KeywordsET_;
		DescriptionET = DescriptionET_;
		WatermarkToggle = WatermarkToggl_;
		FullResPreviewToggle = FullResPreviewToggle_;
		WorkSafeToggle = WorkSafeToggl_;
		FacebookToggle = FacebookToggl_;
		TwitterToggle = TwitterToggle_;
		
		
		printpriceARR = printpriceARR_;
		PrintPriceGL = PrintPriceGL_;
		greetpriceARR = greetpriceARR_;
		GreetPriceGL = GreetPriceGL_;
		phonepriceARR = phonepriceARR_;
		PhonePriceGL = PhonePriceGL_;
		FilePath = FilePath_;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	
		// Stays open until onPostExecute, which hides it for both outcomes.
		BaseActivity.ShowLoadingDialog(mContext);
		// A new upload is sent with the id "newupload" instead of an existing image id; the same
		// flag later decides whether the file part is attached.
		if (isNewUploadImage) {
			imageID_ = "newupload";
		} else {
			imageID_ = ImageID;
		}
		imageTitle_ = ArtworkTitleET.getText().toString();
		artistName_ = ArtistNameET.getText().toString();
		medium_ = MediumET.getText().toString();
		keywords_ = KeywordsET.getText().toString();
		description_ = DescriptionET.getText().toString();

		enableWM_ = WatermarkToggle.isChecked();
		enableFRP_ = FullResPreviewToggle.isChecked();
		enableWS_ = WorkSafeToggle.isChecked();
		postFB_ = FacebookToggle.isChecked();
		postTW_ = TwitterToggle.isChecked();
		
	
		// Recreated on each run, so a re-executed task does not carry prices over from an earlier
		// one.
		printprice_ = new JSONObject();
		greetprice_ = new JSONObject();
		phoneprice_ = new JSONObject();
		// Read once from the default locale. With a comma separator, an input of "12,50" is sent
		// as "12.50"; a dot in that input would be stripped.
		char sep = DecimalFormatSymbols.getInstance().getMonetaryDecimalSeparator();
		if (printpriceARR != null && PrintPriceGL != null) {
			// Child i of the grid must be the row for entry i of the list, since the input is
			// found by position.
			for (int i = 0; i < printpriceARR.size(); i++) {
				String priceInput = "";
				priceInput = ((EditText) PrintPriceGL.getChildAt(i).findViewById(
						R.id.Price_Entry_Size_Input)).getText().toString();
				// An empty field adds no key, so that size is left out of the request.
				if (!priceInput.equals("") && printprice_ != null) {
					try {
						if (printpriceARR.get(i) != null) {
							String fieldName = printpriceARR.get(i).fieldname;
							if(fieldName!=null){
							// The key keeps only digits and dots, the value digits and the locale's
							// decimal separator, sent as a dot. For example, field name
							// "size_8.5x11" becomes key "8.511" and input "$12.50" becomes "12.50".
							String priceKey = fieldName.replaceAll("[^0-9.]", "");
							String priceValue = priceInput.replaceAll("[^0-9" + sep + "]", "").replace(sep, '.');
							// accumulate does not overwrite. If two field names reduce to the same
							// key, for example "8.5x11" and "8.5-11" both giving "8.511", their
							// prices end up together in a JSON array under that key.
							printprice_.accumulate(priceKey, priceValue);}
						}
					} catch (Exception e) {
						;
					}

				}
			}

		}
		// Same row rules as for print prices, for greeting cards.
		if (greetpriceARR != null && GreetPriceGL != null) {
			for (int i = 0; i < greetpriceARR.size(); i++) {
				String priceInput = "";
				priceInput = ((EditText) GreetPriceGL.getChildAt(i).findViewById(
						R.id.Price_Entry_Size_Input)).getText().toString();
				if (!priceInput.equals("") && greetprice_!=null) {
					try {
						if (greetpriceARR.get(i) != null) {
							String fieldName = greetpriceARR.get(i).fieldname;
							if(fieldName!=null){
							String priceKey = fieldName.replaceAll("[^0-9.]", "");
							String priceValue = priceInput.replaceAll("[^0-9" + sep + "]", "").replace(sep, '.');
							greetprice_.accumulate(priceKey, priceValue);}
						}
					} catch (Exception e) {
						;
					}
				}
			}
		}
		// Same row rules again, for phone cases.
		if (phonepriceARR != null && PhonePriceGL != null) {
			for (int i = 0; i < phonepriceARR.size(); i++) {
				String priceInput = "";
				priceInput = ((EditText) PhonePriceGL.getChildAt(i).findViewById(
						R.id.Price_Entry_Size_Input)).getText().toString();
				if (!priceInput.equals("") && phoneprice_ != null) {
					try {
						if (phonepriceARR.get(i) != null) {
							String fieldName = phonepriceARR.get(i).fieldname;
							if(fieldName!=null){
							String priceKey = fieldName.replaceAll("[^0-9.]", "");
							String priceValue = priceInput.replaceAll("[^0-9" + sep + "]", "").replace(sep, '.');
							phoneprice_.accumulate(priceKey, priceValue);}
						}
					} catch (Exception e) {
					}
				}
			}
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		String serverResponse = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			// New and existing images go to the same URL; the "imageid" value tells them apart.
			HttpPost httpPost = new HttpPost(URLHelper.getUploadNewImageURL());
			MultipartEntityBuilder entityBuilder = MultipartEntityBuilder
					.create();
			entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			FileBody filebody = null;
			// For edits no file is read, so FilePath may be null then.
			if (isNewUploadImage) {
				File imageFile = new File(FilePath);
				filebody = new FileBody(imageFile);
			}
			JSONObject dataWrapper = new JSONObject();
			JSONObject imageData = new JSONObject();
			try {
				imageData.put("imageid", imageID_);
				imageData.put("title", imageTitle_);
				imageData.put("artistname", artistName_);
				imageData.put("medium", medium_);
				imageData.put("keywords", keywords_);
				imageData.put("description", description_);
				imageData.put("enablewatermark", enableWM_);
				imageData.put("enablefullresolutionpreview", enableFRP_);
				imageData.put("worksafe", enableWS_);
				imageData.put("posttofacebook", postFB_);
				imageData.put("posttotwitter", postTW_);
				imageData.put("printprice", printprice_);
				imageData.put("greetingcardprice", greetprice_);
				imageData.put("phonecaseprice", phoneprice_);
				dataWrapper.put("data", imageData);
			} catch (JSONException e) {
				Log.d("U-JE 0", "" + e);
				return null;
			} catch (Exception e) {
				Log.d("U-E 0", "" + e);
			}
			// The payload travels as the text of a form part named "data", next to the optional
			// "uploadimage" file part.
			entityBuilder.addTextBody("data", imageData.toString());
			if (isNewUploadImage) { // expect 1 file;
				if (filebody != null) {
					entityBuilder.addPart("uploadimage", filebody);
				}
			}
			
			// Uses the token stored in DataStore at call time.
			httpPost.setHeader("Authorization",
					"Bearer " + DataStore.getUserToken());
			httpPost.setHeader("Accept", "application/json");
			httpPost.setEntity(entityBuilder.build());

			HttpResponse response;
			try {
				response = httpclient.execute(httpPost);
				HttpEntity r_entity = response.getEntity();
				InputStream ins = r_entity.getContent();
				// A response with no body counts as a failure.
				if (ins == null) {
					return null;
				}
				String rslt = HelperFunctions.convertInputStreamToString(ins);
				if (rslt == null) {
					return null;
				}
				serverResponse = rslt;
			} catch (ClientProtocolException e) {
				try {

					// After a failed request the reply is set empty and run through the same
					// result check as a received reply.
					serverResponse = "";
					JSONObject serverResponseJson = new JSONObject(
							serverResponse);
					if (serverResponseJson.has("result")
							&& serverResponseJson.getString("result")
									.equals("success")) {
						return "RESULT_OKAY";
					} else {
						if (serverResponseJson.has("result")
								&& serverResponseJson
										.has("errormessage")
								&& !(serverResponseJson.getString(
										"errormessage").equals(""))) {
							return serverResponseJson
									.getString("errormessage");
						} else {
							return null;
						}

					}
				} catch (JSONException e1) {
					Log.d("DATA-SENT->PROCESS RESULT", "0! FAILED - JFAIL" + e1);
					return null;
				} catch (Exception e1) {
					return null;
				}
			} catch (IOException e) {
				try {

					serverResponse = "";
					JSONObject serverResponseJson = new JSONObject(
							serverResponse);
					if (serverResponseJson.has("result")
							&& serverResponseJson.getString("result")
									.equals("success")) {
						return "RESULT_OKAY";
					} else {

						if (serverResponseJson.has("result")
								&& serverResponseJson
										.has("errormessage")
								&& !(serverResponseJson.getString(
										"errormessage").equals(""))) {
							return serverResponseJson
									.getString("errormessage");
						} else {
							return null;
						}

					}
				} catch (JSONException e1) {
					Log.d("DATA-SENT->PROCESS RESULT", "0! FAILED - JFAIL" + e1);
					return null;
				} catch (Exception e1) {
					return null;
				}
			} catch (Exception e) {
				try {

					serverResponse = "";
					JSONObject serverResponseJson = new JSONObject(
							serverResponse);
					if (serverResponseJson.has("result")
							&& serverResponseJson.getString("result")
									.equals("success")) {
						return "RESULT_OKAY";
					} else {

						if (serverResponseJson.has("result")
								&& serverResponseJson
										.has("errormessage")
								&& !(serverResponseJson.getString(
										"errormessage").equals(""))) {
							return serverResponseJson
									.getString("errormessage");
						} else {
							return null;
						}

					}
				} catch (JSONException e1) {
					Log.d("DATA-SENT->PROCESS RESULT", "0! FAILED - JFAIL" + e1);
					return null;
				} catch (Exception e1) {
					return null;
				}
			} catch (Throwable e) {
				try {

					serverResponse = "";
					JSONObject serverResponseJson = new JSONObject(
							serverResponse);
					if (serverResponseJson.has("result")
							&& serverResponseJson.getString("result")
									.equals("success")) {
						return "RESULT_OKAY";
					} else {

						if (serverResponseJson.has("result")
								&& serverResponseJson
										.has("errormessage")
								&& !(serverResponseJson.getString(
										"errormessage").equals(""))) {
							return serverResponseJson
									.getString("errormessage");
						} else {
							return null;
						}

					}
				} catch (JSONException e1) {
					Log.d("DATA-SENT->PROCESS RESULT", "0! FAILED - JFAIL" + e1);
					return null;
				} catch (Exception e1) {
					return null;
				}
			} finally {
				// Runs after every branch above, including the returns inside the catch blocks, so
				// the client's connections are always released.
				httpclient.getConnectionManager().shutdown();
			}
			// A reply with "result" equal to "success" gives "RESULT_OKAY". Otherwise, if it has
			// "result" and a non-empty "errormessage", that message is returned for display. For
			// example, {"result":"fail","errormessage":"Title required"} returns "Title required".
			// Any other reply gives null.
			try {
				JSONObject serverResponseJson = new JSONObject(
						serverResponse);
				if (serverResponseJson.has("result")
						&& serverResponseJson.getString("result")
								.equals("success")) {
					return "RESULT_OKAY";
				} else {
					if (serverResponseJson.has("result")
							&& serverResponseJson
									.has("errormessage")
							&& !(serverResponseJson.getString(
									"errormessage").equals(""))) {
						return serverResponseJson
								.getString("errormessage");
					} else {
						return null;
					}

				}
			} catch (JSONException e) {
				Log.d("DATA-SENT->PROCESS RESULT", "0! FAILED - JFAIL" + e);
				return null;
			} catch (Exception e) {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		BaseActivity.HideLoadingDialog();
		// Only the exact marker counts as success; a server error message is a non-null result
		// that goes to the error box.
		if (result != null && result.equals("RESULT_OKAY")) {
		
			Bundle bundleWithData = new Bundle();
			Intent intent = null;
			// The profile screen is opened for the signed-in member, using the id and type held in
			// DataStore.
			bundleWithData.putString("memberid",
					DataStore.getUserMemberId());
			bundleWithData.putString("membertype",
					DataStore.getUserMemberType());
			intent = new Intent(mContext, ViewProfileActivity.class);
			intent.putExtras(bundleWithData);
			mContext.startActivity(intent);
			// Finishing this activity removes the form from the back stack, so Back does not
			// return to the submitted form.
			mContext.finish();
			mContext.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		} else {
			// A null result (no reply, or one that can't be read) gets a general error.
			BaseActivity.showErrorBox(mContext, result != null ? result : "Error encountered");
		}
	}
}
