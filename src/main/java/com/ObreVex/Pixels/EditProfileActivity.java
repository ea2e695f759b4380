/*
 * Lets the user edit their stored profile and send it to the server. onCreate sizes the window,
 * fills the fields from DataStore, shows the profile picture and wires the buttons. Submit runs
 * validateAndSubmit, then submitProfile, which hands the field texts to SetUserInfoTask. That task
 * posts them as JSON with the user's bearer token, and on a "success" reply writes them back into
 * DataStore. The activity's mContext field is shared with the task, which uses it for the loading
 * dialog and to close the screen a second after success.
 */
package com.ObreVex.Pixels;

import Utils.HelperFunctions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Ixrizo.R;
import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.Controller.DataStore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends BaseActivity  {

	/**
	 * Set to this activity in onCreate; the inner task reads it on the UI thread to show the
	 * loading dialog and to call finish after a successful save.
	 */
	private Activity mContext;
	
	private TextView close, submit;
	private EditText firstname, lastname, addr1, addr2, city, state, postal,
		country, email, bio;
	
	private ImageView propic;
	
	private ImageLoader il;
	
	/**
	 * Screen size in pixels, read once in onCreate and used only there to size the window.
	 */
	private int width = 0, height = 0;
	/**
	 * Set from the orientation read in onCreate.
	 */
	private boolean isPortrait = true;

	
	// per-field flags passed in through the intent extras
	private boolean fnameWE = true;
	private boolean lnameWE = true;
	private boolean addr1WE = true;
	private boolean addr2WE = true;
	private boolean cityWE = true;
	private boolean stateWE = true;
	private boolean postalWE = true;
	private boolean countryWE = true;
	private boolean emailWE = true;
	private boolean bioWE = true;
	
	/**
	 * The headshot drawable shows while loading, for an empty URI and on failure, so the picture
	 * is never blank; RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
    .showImageOnLoading(R.drawable.faa_headshot) // resource or drawable
    .showImageForEmptyUri(R.drawable.faa_headshot) // resource or drawable
    .showImageOnFail(R.drawable.faa_headshot) // resource or drawable
    .cacheInMemory(true)
    .cacheOnDisk(true)
    .considerExifParams(true)
    .bitmapConfig(Bitmap.Config.RGB_565)
    .build();
	

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		//remove notification bar
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// keyboard handling on tablets
		if(this.getIsTablet()) {
			// pan the window instead of resizing when the keyboard opens
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			// keep the keyboard hidden at start
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
					| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
		
		// Must run before setContentView, which follows; the platform throws if a window feature
		// is requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  

	    
		setContentView(R.layout.edit_profile);
		mContext = this;
		
		// The loader is a process-wide singleton and has to be initialised before the displayImage
		// call further down.
		il = ImageLoader.getInstance();
		il.init(ImageLoaderConfiguration.createDefault(this));
		
		
        // get main window of current activity
        final Window window = this.getWindow();

        // get screen size
        final Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Example: a 1080 x 1920 portrait screen gives width 1080 and height 1920.
        width = size.x;
        height = size.y;

        // setup the window layout
        boolean isTablet = BaseActivity.getIsTablet();
        final int orientation = getResources().getConfiguration().orientation;

        getResources().getConfiguration();

        // Portrait tablet at 1080 x 1920: 756 wide with wrap-content height. Landscape tablet at
        // 1920 x 1080: 756 x 1026, both from height. A phone gets the screen size, with width and
        // height swapped in the setLayout call for landscape.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // portrait orientation
            if(isTablet) {
                // real estate is more than that of a phone
                window.setLayout((int) (width * 0.7), WindowManager.LayoutParams.WRAP_CONTENT);
            }
            else {
                window.setLayout(width, height);
            }
            isPortrait = true;
        }
        else {
        	 // landscape orientation
            if(isTablet) {
                // real estate is more than that of a phone
                window.setLayout((int) (height * 0.7), (int) (height * 0.95));
            }
            else {
                window.setLayout(height, width);
            }
            isPortrait = false;
        }
        
        // Each key is read with default true, so a missing key, or no extras at all, leaves that
        // flag true.
        Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			fnameWE = bundle.getBoolean("Firstname", true);
			lnameWE = bundle.getBoolean("Lastname", true);
			addr1WE = bundle.getBoolean("AddressOne", true);
			addr2WE = bundle.getBoolean("AddressTwo", true);
			cityWE = bundle.getBoolean("City", true);
			stateWE = bundle.getBoolean("State", true);
			postalWE = bundle.getBoolean("PostalCode", true);
			countryWE = bundle.getBoolean("Country", true);
			emailWE = bundle.getBoolean("Email", true);
			bioWE = bundle.getBoolean("Bio", true);
		}
		
		// custom initialize the fields here...
		initializeFieldData();

		
		// TYPE_NULL keeps the soft keyboard away from the country field, so its value comes from
		// the picker.
		country.setInputType(InputType.TYPE_NULL);
		// Returning true consumes every touch, so the field never takes the touch itself; the list
		// opens once per press, on ACTION_DOWN only.
		country.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					showCountryList();
				}
				return true;
			}
		});
		
		
		// The listeners are empty, so loading, empty and failed states are shown only through the
		// placeholders set in options.
		il.displayImage(
				DataStore.getUserPIC(), 
				propic, 
				options, 
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
		 
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

					}
 
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
											
					}

				}, 
				new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view, int current,
												 int total) {

					}
				});
	
		
		
		// While a finger is down on the bio field, every ScrollView above it is told not to
		// intercept, so the field scrolls its own text; release or cancel hands scrolling back.
		// Returning false still lets the EditText handle the touch.
		bio.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					requestDisallowParentInterceptTouchEvent(v, true);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP ||
						event.getAction() == MotionEvent.ACTION_CANCEL) {
					requestDisallowParentInterceptTouchEvent(v, false);
				}
				return false;
			}
		});
		

		// Closes the screen without sending anything.
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validateAndSubmit();
			}
		});
		
	
	}
	
	/**
	 * Stops at the first empty required field and shows only that message; address 2 is not
	 * required. Texts are not trimmed, so a field holding only spaces passes. For Canada or United
	 * States, in any case, the state must be exactly two characters: "Texas" shows the error, "TX"
	 * submits.
	 */
	private void validateAndSubmit() {
		
		if(firstname.getText().toString().equals("")) {
			showErrorBox(mContext, "Please enter First name");
		}
		else if(lastname.getText().toString().equals("")) {
			showErrorBox(mContext, "Please enter Last name");
		}
		else if(addr1.getText().toString().equals("")) {
			showErrorBox(mContext, "Please enter Address 1");
		}
		else if(city.getText().toString().equals("")) {
			showErrorBox(mContext, "Please enter City");
		}
		else if(state.getText().toString().equals("")) {
			showErrorBox(mContext, "Please enter State");
		}
		else if(postal.getText().toString().equals("")) {
			showErrorBox(mContext, "Please enter Postal code");
		}
		else if(country.getText().toString().equals("")) {
			showErrorBox(mContext, "Please enter Country");
		}
		else if(bio.getText().toString().equals("")) {
			showErrorBox(mContext, "Please enter Bio");
		}
		else if(email.getText().toString().equals("")) {
			showErrorBox(mContext, "Please enter Email");
		}
		else if(country.getText().toString().equalsIgnoreCase("Canada") ||
				country.getText().toString().equalsIgnoreCase("United States")) 
		{
			// state / province must be a two-character abbreviation
			if(state.getText().toString().length() != 2) {
				BaseActivity.showErrorBox(mContext, "Please enter your STATE " +
						"as a two-character abbreviation");
			}
			else {
				submitProfile();
			}
		}
		else {
			submitProfile();
		}
	}
	
	/**
	 * The texts are read here on the UI thread, since views must not be touched from the
	 * background thread the task runs on. The thread pool executor lets the task run beside other
	 * AsyncTasks instead of waiting in the default serial queue.
	 */
	private void submitProfile() {
		
		String first = firstname.getText().toString();
		String last = lastname.getText().toString();
		String addr1Str = addr1.getText().toString();
		String addr2Str = addr2.getText().toString();
		String cityStr = city.getText().toString();
		String stateStr = state.getText().toString();
		String postalStr = postal.getText().toString();
		String countryStr = country.getText().toString();
		String emailStr = email.getText().toString();
		String bioStr = bio.getText().toString();
		
		
		SetUserInfoTask task = new SetUserInfoTask(
				first, 
				last, 
				addr1Str, 
				addr2Str, 
				cityStr, 
				stateStr, 
				postalStr, 
				countryStr, 
				emailStr, 
				bioStr);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
	}
	
	
	
	
	private void showCountryList() {
		// Items come from the list_of_countries string array; picking one writes it into the
		// country field.
		final String loc[] = getResources().getStringArray(R.array.list_of_countries);
		
		if(loc != null) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this, AlertDialog.THEME_HOLO_DARK);
			
			builder.setTitle("Select a country")
			.setItems(loc, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(which < loc.length) {
						country.setText(loc[which]);
					}
				}
			});
			
			builder.show();
		}
	}
	
	
	
	/**
	 * Must run after setContentView and before onCreate attaches listeners, because it assigns the
	 * view fields those listeners use. Stored addresses equal to "null" or "<null>", in any case,
	 * show as empty; other values are shown as stored.
	 */
	private void initializeFieldData() {
		
		close = (TextView)findViewById(R.id.edit_close);
		submit = (TextView)findViewById(R.id.edit_submit);
		
		firstname = (EditText)findViewById(R.id.edit_first);
		lastname = (EditText)findViewById(R.id.edit_last);
		addr1 = (EditText)findViewById(R.id.edit_a1);
		addr2 = (EditText)findViewById(R.id.edit_a2);
		city = (EditText)findViewById(R.id.edit_city);
		state = (EditText)findViewById(R.id.edit_state);
		postal = (EditText)findViewById(R.id.edit_postal);
		country = (EditText)findViewById(R.id.edit_country);
		email = (EditText)findViewById(R.id.edit_email);
		bio = (EditText)findViewById(R.id.edit_bio);
		
		propic = (ImageView)findViewById(R.id.edit_propic);
		
		firstname.setText(DataStore.getUserFirstName());
		lastname.setText(DataStore.getUserLastName());
		if(!DataStore.getUserAddress1().equalsIgnoreCase("null") &&
				!DataStore.getUserAddress1().equalsIgnoreCase("<null>")) {
			addr1.setText(DataStore.getUserAddress1());	
		}
		else {
			addr1.setText("");
		}
		if(!DataStore.getUserAddress2().equalsIgnoreCase("null") &&
				!DataStore.getUserAddress2().equalsIgnoreCase("<null>")) {
			addr2.setText(DataStore.getUserAddress2());	
		}
		else {
			addr2.setText("");
		}
		
		city.setText(DataStore.getUserCity());
		state.setText(DataStore.getUserState());
		postal.setText(DataStore.getUserPostal());
		country.setText(DataStore.getUserCountry());
		email.setText(DataStore.getUserEmail());
		bio.setText(DataStore.getUserBIO());
		
		Log.e("TESTING", "address1: " + DataStore.getUserAddress1());
		Log.e("TESTING", "address2: " + DataStore.getUserAddress2());
		Log.e("TESTING", "postal code: " + DataStore.getUserPostal());
		
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Runs on every resume: phones are held in portrait, while tablets keep whatever
		// orientation the system chooses.
		if(!BaseActivity.getIsTablet()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
	}
	
	/**
	 * Walks up through every View ancestor and tells each ScrollView among them; the loop stops at
	 * the first parent that is not a View, such as the window root.
	 */
	private void requestDisallowParentInterceptTouchEvent(View v, Boolean disallowIntercept)
	{
	    while(v.getParent() != null && v.getParent() instanceof View)
	    {
	        if(v.getParent() instanceof ScrollView)
	            v.getParent().requestDisallowInterceptTouchEvent(disallowIntercept);

	        v = (View)v.getParent();
	    }
	}
	
	
	/**
	 * Lines are joined with no separator, so line breaks in the body are dropped. Any read error
	 * returns null; the stream is closed again in finally whatever happens.
	 */
	private static String convertInputStreamToString(InputStream inputStream) {

		try{
			BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
			String line = "";
			String result = "";
	
			while ((line = bufferedReader.readLine()) != null)
				result += line;
	
			inputStream.close();
			return result;
	
		} catch (Exception e) {
			return null;
		} finally {
			HelperFunctions.closeQuietly(inputStream, null);
		}
	}

	
	/**
	 * Holds copies of the field texts taken at construction, so edits made after submit don't
	 * change what is sent. errorMSG is set by doInBackground and read by onPostExecute.
	 */
	private class SetUserInfoTask extends AsyncTask<Void, Void, String> {
		String first_ = "";
		String last_ = "";
		String addr1_ = "";
		String addr2_ = "";
		String city_ = "";
		String state_ = "";
		String postal_ = "";
		String country_ = "";
		String email_ = "";
		String bio_ = "";
		
		private String errorMSG = "";
		
		public SetUserInfoTask(
				String first,
				String last,
				String addr1,
				String addr2,
				String city,
				String state,
				String postal,
				String country,
				String email,
				String bio) {
			
			this.first_ = first;
			this.last_ = last;
			this.addr1_ = addr1;
			this.addr2_ = addr2;
			this.city_ = city;
			this.state_ = state;
			this.postal_ = postal;
			this.country_ = country; 
			this.email_ = email; 
			this.bio_ = bio;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the UI thread before the request starts and hidden first thing in
			// onPostExecute.
			BaseActivity.ShowLoadingDialog(mContext);
		}
		
		@Override
		protected String doInBackground(Void... arg0) {

			// Without a token no request is sent. The null result reaches onPostExecute with an
			// empty errorMSG, so the general error is shown.
			if(!DataStore.hasUserToken()) {
				return null;
			}
			
			String result = null;
			
			// Body sent is {"user": {firstname, lastname, address1, address2, city, state,
			// postalcode, country, email, biography}}.
			JSONObject userToSet = new JSONObject();
			try {
				userToSet.put("firstname", first_);
				userToSet.put("lastname", last_);
				userToSet.put("address1", addr1_);
				userToSet.put("address2", addr2_);
				userToSet.put("city", city_);
				userToSet.put("state", state_);
				userToSet.put("postalcode", postal_);
				userToSet.put("country", country_);
				userToSet.put("email", email_);
				userToSet.put("biography", bio_);				
			} catch (JSONException e) {
				e.printStackTrace();
			}

			
			// 1. create HttpClient
			HttpClient httpclient = new DefaultHttpClient();
			try {
				// 2. make POST request to the given URL
				HttpPost httpPost = new HttpPost(URLHelper.getPixelsSetUserInfoURL());

				// 4. convert JSONObject to JSON to String
				JSONObject jsonObj = new JSONObject();
				// On a fresh object with no "user" key, accumulate just stores the value, as put
				// would.
				jsonObj.accumulate("user", userToSet);

				String json = jsonObj.toString();

				// 5. set json to StringEntity
				StringEntity se = new StringEntity(json);

				// 6. set httpPost Entity
				httpPost.setEntity(se);

				// 7. Set some headers to inform server about the type of the content  
				httpPost.setHeader("Authorization", "Bearer " + DataStore.getUserToken());
				httpPost.setHeader("Accept", "application/json");
				httpPost.setHeader("Content-type", "application/json");

				// 8. Execute POST request to the given URL
				HttpResponse httpResponse = httpclient.execute(httpPost);

				// 9. receive response as inputStream
				InputStream inputStream = httpResponse.getEntity().getContent();

				// 10. convert inputstream to string
				if(inputStream != null)
					result = convertInputStreamToString(inputStream);

			} catch (Exception e) {
				// A network or protocol failure leaves result null, which the parsing below turns
				// into a null return.
				Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
			} finally {
				// Releases the client's connections whether or not the request succeeded.
				httpclient.getConnectionManager().shutdown();
			}
			
			// Parse Results
			Log.d("setProfile", "" + result);
			// A reply that is not a JSON object ends in the catch, which returns null with
			// errorMSG still empty.
			try {
				
				JSONObject resultObject = new JSONObject(result);
				// Only an exact "success" counts. DataStore is then updated with the values sent,
				// and the display name is first and last joined by a space, e.g. "Ann" and "Lee"
				// give "Ann Lee".
				if(resultObject.has("result") && 
						resultObject.getString("result").equals("success"))
				{
					DataStore.setUserName(first_ + " " + last_);
					DataStore.setUserFirstName(first_);
					DataStore.setUserLastName(last_);
					DataStore.setUserAddress1(addr1_);
					DataStore.setUserAddress2(addr2_);
					DataStore.setUserCity(city_);
					DataStore.setUserState(state_);
					DataStore.setUserPostal(postal_);
					DataStore.setUserCountry(country_);
					DataStore.setUserEmail(email_);
					DataStore.setUserBIO(bio_);
					
					return "RESULT_OKAY";
				}
				else {
					
					// The server's message, when present, replaces the general error shown by
					// onPostExecute.
					if(resultObject.has("errormessage")) {
						errorMSG = resultObject.getString("errormessage");
					}
					return null;
				}
			} 
			catch (Exception e) {
				return null;
			} 
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			
			HideLoadingDialog();
			
			boolean success = false;
			
			// "RESULT_OKAY" is the only value doInBackground returns on success; every failure
			// path returns null.
			if(result != null && result.equals("RESULT_OKAY")) {

				// The dialog uses BaseActivity's context, not this task's mContext, and is skipped
				// if that activity is closing, since a dialog can't be shown on a finishing
				// window. The action bar is refreshed either way.
				if(BaseActivity.mContext != null && !BaseActivity.mContext.isFinishing()) {
					success = true;
					ShowUpdatedDialog(BaseActivity.mContext, "Your profile is updated.");
				}
				BaseActivity.refreshActionBar();
			}
			else {
				
				if(BaseActivity.mContext != null && !BaseActivity.mContext.isFinishing()) {
					// A failure with no message from the server (no reply, or one that can't be
					// read) gets a general error.
					BaseActivity.showErrorBox(BaseActivity.mContext,
							errorMSG != null && !errorMSG.equals("") ? errorMSG : "Error encountered");
				}
			}
			
			
			// On success the screen closes one second later so the confirmation can be seen.
			// finish() is posted back to the UI thread. On a failure the screen stays open with
			// the user's edits, so they can be sent again.
			if(success) {

				new Thread(new Runnable() {
				    public void run() {

				    	// wait a second, then close the screen
				    	try {
							// An interrupted sleep is ignored, so the screen still closes, only
							// sooner.
							Thread.sleep(1000);
						} catch (Exception e) { }
				        
						mContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mContext.finish();
							}
						});

				    }
				  }).start();
			}
			

		}
	}
	
	
}
