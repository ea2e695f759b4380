/*
 * Builds the screen where a user fills in artwork details, display and social toggles, and print,
 * greeting and phone markup prices for an image before submitting it. On creation it reads the
 * intent extras, binds every view and starts two background tasks: LoadImageToUploadView loads the
 * image and the form data, and uploadLatchWatcher blocks on a shared one-count latch. Once the
 * latch is released, the watcher fills the form from the static arrays and info objects in a fixed
 * order: field defaults, then the price group headers, then the price grids. The submit button
 * validates three mandatory fields and passes the views to SubmitImageInfoPart.
 */
package com.ObreVex.Pixels;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Ixrizo.R;
import com.ObreVex.Pixels.AsyncTasks.LoadImageToUploadView;
import com.ObreVex.Pixels.AsyncTasks.SubmitImageInfoPart;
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
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;

/**
 * The activity also keeps a static reference to itself so that listeners and background tasks can
 * reach it as mContext.
 */
public class UploadImageActivity extends Activity {

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this instance.
	 */
	private static Activity mContext;
	private LinearLayout PrintPriceView, GreetPriceView, PhonePriceView;
	//Declared Views
	private EditText ArtworkTitleET, ArtistNameET, MediumET, KeywordsET, DescriptionET;
	private ImageView KeywordsINFO, DisplayOptionINFO, PendingImage, PrintPriceINFO, GreetPriceINFO, PhonePriceINFO;
	private TextView PrintPriceTitle, GreetPriceTitle, PhonePriceTitle, PrintPriceDesc, GreetPriceDesc, PhonePriceDesc;
	private ToggleButton WatermarkToggle, FullResPreviewToggle, WorkSafeToggle ,FacebookToggle, TwitterToggle;
	private GridLayout PrintPriceGL, GreetPriceGL, PhonePriceGL;
	//Image Loading Stuffz
	private Bitmap DispalyImageBMP;
	/**
	 * The shared ImageLoader is initialised with a default configuration in onCreate before the
	 * loading task receives it.
	 */
	private ImageLoader il;
	/**
	 * Loading, empty-URI and failed images all show the same watermark background, and bitmaps are
	 * cached in memory and on disk in RGB_565.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()	.showImageOnLoading(R.drawable.watermark_bg) // resource or drawable
	.showImageForEmptyUri(R.drawable.watermark_bg) // resource or drawable
	.showImageOnFail(R.drawable.watermark_bg) // resource or drawable
	.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
	.bitmapConfig(Bitmap.Config.RGB_565).build();	
	//image params
	private String FilePath = "", ImageURI = "";
	boolean isPicked = false;
	boolean isDropbox = false;
	/**
	 * Defaults to true when no extras arrive; when true, onCreate replaces ImageID with
	 * "newupload".
	 */
	private boolean isNewUploadImage = true;
	/**
	 * Target image identifier from the intent; only used as given when editing an existing image.
	 */
	private String ImageID = "";
	//ArrayLists
	public static ArrayList<aUploadImageData> auidARR;
	/**
	 * These static lists and info objects are passed to LoadImageToUploadView and read later by
	 * the process methods after the latch opens. A null value makes the matching section get
	 * skipped or hidden.
	 */
	public static ArrayList<aPrintPrice> printpriceARR;
	public static ArrayList<aGreetPrice> greetpriceARR;
	public static ArrayList<aPhonePrice> phonepriceARR;
	public static aPrintPriceInfo printinfo;
	public static aGreetPriceInfo greetinfo;
	public static aPhonePriceInfo phoneinfo;
	/**
	 * Passed to the loading task together with the price data; nothing else in this class reads
	 * it.
	 */
	public static aUploadParams UploadParams;
	//info popups
	private Dialog alert_;
	ActionBar acbar;
	boolean isTab; 
	/**
	 * Created with a count of one, so a single countDown releases uploadLatchWatcher and lets the
	 * form be populated.
	 */
	CountDownLatch uploadLatch;

	/**
	 * The latch must exist before either task starts, because both tasks receive or read it as
	 * soon as they run.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_upload_layout);

		mContext = this;
		isTab = BaseActivity.getIsTablet();
		setupActionBar();

		// A fresh latch is made for each onCreate, so a recreated activity never waits on an old,
		// already-released latch.
		uploadLatch = new CountDownLatch(1);

		il = ImageLoader.getInstance();
		il.init(ImageLoaderConfiguration.createDefault(this));

		// Without extras, the defaults stay in place: empty path and URI, not picked, not Dropbox,
		// and a new upload.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			FilePath = extras.getString("FILE-PATH", "");
			ImageURI = extras.getString("IMAGE-URI", "");
			isPicked = extras.getBoolean("IS-IMAGE-PICKER", false);
			isDropbox = extras.getBoolean("IS-DROPBOX-IMG", false);
			isNewUploadImage = extras.getBoolean("IS-NEW-UPLOAD-IMAGE", true);
			ImageID = extras.getString("TARGET-IMAGE-ID", "");
		}

		// For a new upload any TARGET-IMAGE-ID extra is ignored and the fixed id "newupload" is
		// used instead.
		if(isNewUploadImage)
			ImageID = "newupload";

		//Image details
		PendingImage = (ImageView) findViewById(R.id.Upload_Image);
		ArtistNameET = (EditText) findViewById(R.id.Upload_ArtistName);
		ArtworkTitleET = (EditText) findViewById(R.id.Upload_ArtworkTitle);
		MediumET = (EditText) findViewById(R.id.Upload_Medium);
		KeywordsET = (EditText) findViewById(R.id.Upload_Keywords);
		DescriptionET = (EditText) findViewById(R.id.Upload_Description);

		KeywordsINFO = (ImageView) findViewById(R.id.Upload_Keywords_i);

		//Image Editing Options
		DisplayOptionINFO = (ImageView) findViewById(R.id.Upload_DisplayOption_i);
		WatermarkToggle = (ToggleButton) findViewById(R.id.upload_toggle_1);
		FullResPreviewToggle = (ToggleButton) findViewById(R.id.upload_toggle_2);
		WorkSafeToggle = (ToggleButton) findViewById(R.id.upload_toggle_3);

		//Mark Up details
		PrintPriceINFO = (ImageView) findViewById(R.id.Upload_Print_MarkUp_i);
		PrintPriceGL = (GridLayout) findViewById(R.id.Upload_Print_MarkUp);
		GreetPriceINFO = (ImageView) findViewById(R.id.Upload_Greet_MarkUp_i);
		GreetPriceGL = (GridLayout) findViewById(R.id.Upload_Greet_MarkUp);
		PhonePriceINFO = (ImageView) findViewById(R.id.Upload_Phone_MarkUp_i);
		PhonePriceGL = (GridLayout) findViewById(R.id.Upload_Phone_MarkUp);

		//Social Pub 
		FacebookToggle = (ToggleButton) findViewById(R.id.upload_toggle_4);
		TwitterToggle = (ToggleButton) findViewById(R.id.upload_toggle_5);

		//Grouping details
		PrintPriceView = (LinearLayout) findViewById(R.id.Upload_Print_MarkUp_View);
		PrintPriceTitle = (TextView) findViewById(R.id.Upload_Print_MarkUp_Title);
		GreetPriceView = (LinearLayout) findViewById(R.id.Upload_Greet_MarkUp_View);
		GreetPriceTitle = (TextView) findViewById(R.id.Upload_Greet_MarkUp_Title);
		PhonePriceView = (LinearLayout) findViewById(R.id.Upload_Phone_MarkUp_View);
		PhonePriceTitle = (TextView) findViewById(R.id.Upload_Phone_MarkUp_Title);

		PrintPriceDesc = (TextView) findViewById(R.id.Upload_Print_MarkUp_d);
		GreetPriceDesc = (TextView) findViewById(R.id.Upload_Greet_MarkUp_d);
		PhonePriceDesc = (TextView) findViewById(R.id.Upload_Phone_MarkUp_d);

		//Setup Up Views
		MediumET.setInputType(InputType.TYPE_NULL);

		// Enter on the title field jumps to Medium by simulating a click. That opens the medium
		// picker only after processAuidArrData has attached its listener.
		ArtworkTitleET.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
						(keyCode == KeyEvent.KEYCODE_ENTER)) {

					MediumET.performClick();
					return true;
				}
				return false;
			}
		});


		// While a finger is down on the keywords field, the parent is told not to intercept
		// touches, so the field keeps the drag gesture. ACTION_UP lets the parent intercept again.
		KeywordsET.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The id check keeps this logic specific to the keywords field even though the
				// listener is only registered there.
				if (v.getId() ==R.id.Upload_Keywords){                                           
					v.getParent().requestDisallowInterceptTouchEvent(true);  
					switch (event.getAction()&MotionEvent.ACTION_MASK){  
					case MotionEvent.ACTION_UP:                                       
						v.getParent().requestDisallowInterceptTouchEvent(false);  
						break;
					}                                                                          
				}  
				return false;
			}
		}); 


		DisplayOptionINFO.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {

				showUploadInfoPopup("Display Options", getResources().getString(R.string.upload_display_options));
			}
		});

		KeywordsINFO.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {

				showUploadInfoPopup("Keywords", getResources().getString(R.string.upload_keyword_info));
			}
		});

		// Done on the description field moves focus to the first print price input.
		DescriptionET.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// Print inputs are tagged 100 and up in processPriceArrData, so tag 100 is the
					// first one. It is null until the print grid is built.
					EditText PrintPrice = (EditText) PrintPriceGL.findViewWithTag(100);

					if(PrintPrice != null)
						PrintPrice.requestFocus();

					// Returning false lets the editor's default Done handling run after focus has
					// moved.
					handled = false;

				}
				return handled;
			}
		});		

		// The loading task gets the latch, the views, the loader and the static data references;
		// the watcher below waits on the same latch.
		new LoadImageToUploadView(uploadLatch, mContext, isDropbox, isPicked, isNewUploadImage, ImageID,
				DispalyImageBMP, ImageURI, PendingImage, il, options, auidARR, printpriceARR, greetpriceARR, phonepriceARR,
				printinfo, greetinfo, phoneinfo, UploadParams).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// Both tasks use the thread-pool executor so the blocking await does not hold up the
		// loading task on the serial executor.
		new uploadLatchWatcher().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}


	@Override
	public void onResume() {
		super.onResume();

		// Phones are locked to portrait on every resume; tablets may rotate.
		if(!BaseActivity.getIsTablet())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onPause() {
		super.onPause();


	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The static reference is cleared only if no newer instance has replaced it.
		if(mContext == this)
			mContext = null;

	}	

	/**
	 * Rebuilds the price grids for the new orientation and restores whatever the user had typed.
	 * Both orientation branches refresh the grids in the same way.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		// Entered values are captured before the grids are cleared, because
		// processPriceArrData(true) removes every row.
		ArrayList<String> printVals = getPriceInputs(PrintPriceGL);
		ArrayList<String> greetVals = getPriceInputs(GreetPriceGL);
		ArrayList<String> phoneVals = getPriceInputs(PhonePriceGL);

		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			processPriceArrData(true);
		}
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			processPriceArrData(true);

		}
		// Restoration matches values by child index. This works because the rebuild adds rows in
		// the same array order.
		setPriceInputs(PrintPriceGL, printVals);
		setPriceInputs(GreetPriceGL, greetVals);
		setPriceInputs(PhonePriceGL, phoneVals);
	}

	/**
	 * Returns one entry per grid child. A row without a price input yields null, so indexes still
	 * line up with children.
	 */
	private ArrayList<String> getPriceInputs(GridLayout gl){
		ArrayList<String> values = new ArrayList<>();
		for(int i = 0; i < gl.getChildCount(); i++){
			// Each row is an inflated price_entry_row, so the input is looked up inside the child,
			// not in the grid.
			EditText input = (EditText) gl.getChildAt(i).findViewById(R.id.Price_Entry_Size_Input);
			values.add(input != null ? input.getText().toString() : null);
		}
		return values;
	}

	/**
	 * Stops at the shorter of the two lengths and skips null values, leaving those inputs with
	 * their default text.
	 */
	private void setPriceInputs(GridLayout gl, ArrayList<String> values){
		for(int i = 0; i < gl.getChildCount() && i < values.size(); i++){
			EditText input = (EditText) gl.getChildAt(i).findViewById(R.id.Price_Entry_Size_Input);
			if(input != null && values.get(i) != null)
				input.setText(values.get(i));
		}
	}
	/****************************************
	 *            Setup Views
	 *****************************************/
	//Setup action bar	 
	private void setupActionBar() {

		// Replaces the standard action bar with a custom layout holding a back view and a submit
		// label.
		acbar = getActionBar();
		acbar.setDisplayShowHomeEnabled(false);
		acbar.setDisplayShowTitleEnabled(false);	
		// Match-parent layout params make the custom view fill the action bar.
		View v = LayoutInflater.from(this).inflate(R.layout.upload_page_actionbar, null);		
		v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		acbar.setCustomView(v);
		acbar.setDisplayShowCustomEnabled(true);

		LinearLayout back = (LinearLayout) v.findViewById(R.id.upload_ac_backView);
		TextView submit = (TextView) v.findViewById(R.id.upload_ac_submit);

		// Back closes the screen and plays the slide-right transition.
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				finish();
				// The transition is requested through the static context, which is this activity
				// while it is alive.
				mContext.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});	

		// Submit runs the mandatory-field check and, on success, starts the upload task.
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				FinalizeInputData();

			}
		});	
	}

	/****************************************
	 *          Parse Data from Server
	 *****************************************/	
	//pirce grouping data
	private void processPriceGroupdingData(){
		//Print
		if(printinfo != null){
			// For each of the three price groups, a non-null info object shows the section, sets
			// any title and description, and wires its info icon to a popup. A null info object
			// hides the whole section.
			PrintPriceView.setVisibility(View.VISIBLE);

			if(printinfo.title != null)
				PrintPriceTitle.setText(printinfo.title);

			if(printinfo.description != null)
				PrintPriceDesc.setText(printinfo.description);

			PrintPriceINFO.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {

					showUploadInfoPopup(printinfo.title, printinfo.popupinfo);
				}
			});

		}
		else{
			PrintPriceView.setVisibility(View.GONE);
		}

		//Greet
		if(greetinfo != null){
			GreetPriceView.setVisibility(View.VISIBLE);

			if(greetinfo.title != null)
				GreetPriceTitle.setText(greetinfo.title);

			if(greetinfo.description != null)
				GreetPriceDesc.setText(greetinfo.description);

			GreetPriceINFO.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {

					showUploadInfoPopup(greetinfo.title, greetinfo.popupinfo);
				}
			});
		}
		else{
			GreetPriceView.setVisibility(View.GONE);
		}

		//Phone
		if(phoneinfo != null){
			PhonePriceView.setVisibility(View.VISIBLE);	

			if(phoneinfo.title != null)
				PhonePriceTitle.setText(phoneinfo.title);

			if(phoneinfo.description != null)
				PhonePriceDesc.setText(phoneinfo.description);

			PhonePriceINFO.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {

					showUploadInfoPopup(phoneinfo.title, phoneinfo.popupinfo);
				}
			});
		}
		else{
			PhonePriceView.setVisibility(View.GONE);
		}
	}

	//pirce parsing
	private void processPriceArrData(boolean isRefresh){
		// On refresh every row is removed first; otherwise a rebuild would add a second set of
		// rows.
		if(isRefresh){
			PrintPriceGL.removeAllViews();
			GreetPriceGL.removeAllViews();
			PhonePriceGL.removeAllViews();
		}

		// Column widths come from the current screen width. For example, 1200 pixels gives 600 for
		// two columns and 396 for three.
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);	
		int width = size.x;
		double screenWidth = Double.valueOf(width);
		int twoColumnWidth = (int) (screenWidth*.5);
		int threeColumnWidth = (int) (screenWidth*.33);
		GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(
				GridLayout.spec(0),
				GridLayout.spec(0));

		// parseNum splits items across columns, columnCount sets the grid width, and columnWidth
		// sizes each row. Phone: one column at full width. Tablet portrait: two at half width.
		// Tablet landscape: three at 33 percent.
		int parseNum = 0;
		int columnCount = 0;
		int columnWidth = 0;
		boolean isTab = BaseActivity.getIsTablet();

		// The tablet flag is read again here rather than from the field.
		if(isTab){
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				parseNum = 3;
				columnCount = 2;
				columnWidth = threeColumnWidth;
			}
			else {
				parseNum = 2;
				columnCount = 1;
				columnWidth = twoColumnWidth;
			}
		}
		else{
			parseNum = 1;
			columnCount = 1;
			columnWidth = width;
		}

		// The grids get one more column than columnCount, which matches the number of columns
		// filled when items divide evenly by parseNum.
		PrintPriceGL.setColumnCount(columnCount + 1);
		GreetPriceGL.setColumnCount(columnCount + 1);
		PhonePriceGL.setColumnCount(columnCount + 1);

		int curRow = 0;
		int curCol = 0;

		if(printpriceARR != null){
			// A column wraps when curRow equals this value, so each column holds
			// priceCountPerColumn plus one rows. On a landscape tablet, 6 items give 2, so two
			// columns of 3.
			int priceCountPerColumn = printpriceARR.size() / parseNum;

			for(int i = 0; i < printpriceARR.size(); i++){
				aPrintPrice curObj = printpriceARR.get(i);

				LayoutInflater vi = getLayoutInflater();
				final View v = vi.inflate(R.layout.price_entry_row, null);

				LinearLayout indexView = (LinearLayout) v.findViewById(R.id.Price_Entry_Index_View);
				TextView SizeTextView = (TextView) v.findViewById(R.id.Price_Entry_Size);
				final EditText SizeInput = (EditText) v.findViewById(R.id.Price_Entry_Size_Input);
				// The tags 100, 101 and so on are what Description's Done and the next-field Done
				// handler look up. Only print inputs are tagged.
				SizeInput.setTag(i + 100);

				SizeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(!hasFocus){
							CurrencyFormatter(SizeInput);
						}
					}
				});

				// Done moves focus to the input tagged one higher. On the last row no view has
				// that tag, so focus stays put.
				SizeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						boolean handled = false;

						// Only the print inputs chain focus this way; greeting and phone inputs
						// have no Done handler.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							int curTag = (Integer) v.getTag();
							int nextTag = curTag + 1;

							EditText PrintPrice = (EditText) PrintPriceGL.findViewWithTag(nextTag);
							if(PrintPrice != null)
								PrintPrice.requestFocus();

							handled = false;
						}

						return handled;
					}
				});

				// Each row view is tagged with its group name and index. Nothing in this class
				// reads these tags back.
				v.setTag("PrintPriceData" + i);
				// Only the first row shows the index header; the others keep their space but stay
				// invisible so columns stay aligned.
				if(i == 0)
					indexView.setVisibility(View.VISIBLE);
				else
					indexView.setVisibility(View.INVISIBLE);

				if(curObj.example != null){
					SizeInput.setHint(Html.fromHtml("<i>" + curObj.example + "</i>"));
				}
				if(curObj.defaultvalue != null){
					SizeInput.setText(DefaultValueCurrencyFormatter(curObj.defaultvalue));
				}
				if(curObj.fielddesc != null){
					// The trailing " Price" is dropped from print size labels, so "A4 Price" shows
					// as "A4".
					SizeTextView.setText(curObj.fielddesc.replace(" Price", ""));
				}

				// Each row gets its own params with its row and column spec; the shared
				// layoutParams built above is not reused.
				GridLayout.LayoutParams finalParams = new GridLayout.LayoutParams(
						GridLayout.spec(curRow),
						GridLayout.spec(curCol));
				finalParams.width = columnWidth;
				finalParams.height = LayoutParams.WRAP_CONTENT;

				v.setLayoutParams(finalParams);
				PrintPriceGL.addView(v, finalParams);

				// Example on a phone: 4 items give a threshold of 4, which curRow never reaches,
				// so all four rows stay in column 0.
				if(priceCountPerColumn == curRow){
					curCol++;
					curRow = 0;
				}
				else{
					curRow++;
				}
			}
		}

		curRow = 0;
		curCol = 0;

		if(greetpriceARR != null){
			// Greeting cards with three or fewer items stay in one column regardless of device.
			// Larger sets divide by parseNum like the other groups.
			int priceCountPerColumn = 0;
			if(greetpriceARR.size() > 3){
				priceCountPerColumn = greetpriceARR.size() / parseNum;
			}
			else{
				priceCountPerColumn = greetpriceARR.size();
			}

			for(int i = 0; i < greetpriceARR.size(); i++){
				aGreetPrice curObj = greetpriceARR.get(i);

				LayoutInflater vi = getLayoutInflater();
				final View v = vi.inflate(R.layout.price_entry_row, null);

				LinearLayout indexView = (LinearLayout) v.findViewById(R.id.Price_Entry_Index_View);
				TextView SizeTextView = (TextView) v.findViewById(R.id.Price_Entry_Size);
				final EditText SizeInput = (EditText) v.findViewById(R.id.Price_Entry_Size_Input);
				SizeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(!hasFocus){
							CurrencyFormatter(SizeInput);
						}
					}
				});

				v.setTag("GreetPriceData" + i);
				if(i == 0)
					indexView.setVisibility(View.VISIBLE);
				else
					indexView.setVisibility(View.INVISIBLE);

				if(curObj.example != null){
					SizeInput.setHint(Html.fromHtml("<i>" + curObj.example + "</i>"));
				}
				if(curObj.defaultvalue != null){
					SizeInput.setText(DefaultValueCurrencyFormatter(curObj.defaultvalue));
				}
				// On tablets the first "/ " in the label becomes a line break so a long
				// description fits the narrower column.
				if(curObj.fielddesc != null && isTab){
					SizeTextView.setText(curObj.fielddesc.replaceFirst("/ ", "/ \n"));
				}
				else if(curObj.fielddesc != null && !isTab){
					SizeTextView.setText(curObj.fielddesc);
				}

				GridLayout.LayoutParams finalParams = new GridLayout.LayoutParams(
						GridLayout.spec(curRow),
						GridLayout.spec(curCol));
				finalParams.width = columnWidth;
				finalParams.height = LayoutParams.WRAP_CONTENT;

				v.setLayoutParams(finalParams);
				GreetPriceGL.addView(v, finalParams);

				if(priceCountPerColumn == curRow){
					curCol++;
					curRow = 0;
				}
				else{
					curRow++;
				}
			}
		}		

		curRow = 0;
		curCol = 0;

		if(phonepriceARR != null){
			// Phone prices use the same column split as print prices, with no small-set exception.
			int priceCountPerColumn = phonepriceARR.size() / parseNum;

			for(int i = 0; i < phonepriceARR.size(); i++){
				aPhonePrice curObj = phonepriceARR.get(i);

				LayoutInflater vi = getLayoutInflater();
				final View v = vi.inflate(R.layout.price_entry_row, null);

				LinearLayout indexView = (LinearLayout) v.findViewById(R.id.Price_Entry_Index_View);
				TextView SizeTextView = (TextView) v.findViewById(R.id.Price_Entry_Size);
				final EditText SizeInput = (EditText) v.findViewById(R.id.Price_Entry_Size_Input);
				SizeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(!hasFocus){
							CurrencyFormatter(SizeInput);
						}
					}
				});


				v.setTag("PhonePriceData" + i);
				if(i == 0)
					indexView.setVisibility(View.VISIBLE);
				else
					indexView.setVisibility(View.INVISIBLE);

				if(curObj.example != null){
					SizeInput.setHint(Html.fromHtml("<i>" + curObj.example + "</i>"));
				}
				if(curObj.defaultvalue != null){
					SizeInput.setText(DefaultValueCurrencyFormatter(curObj.defaultvalue));
				}
				if(curObj.fielddesc != null){
					SizeTextView.setText(curObj.fielddesc);
				}

				GridLayout.LayoutParams finalParams = new GridLayout.LayoutParams(
						GridLayout.spec(curRow),
						GridLayout.spec(curCol));
				finalParams.width = columnWidth;
				finalParams.height = LayoutParams.WRAP_CONTENT;

				v.setLayoutParams(finalParams);
				PhonePriceGL.addView(v, finalParams);

				if(priceCountPerColumn == curRow){
					curCol++;
					curRow = 0;
				}
				else{
					curRow++;
				}
			}
		}
	}	

	/****************************************
	 *         POP-UP Dialogs Stuffz
	 *****************************************/
	//Alert Dialog to show user 
	private void showUploadInfoPopup(String Title, String Content){
		// Each call creates a new dialog and stores it in alert_, replacing the reference to any
		// earlier one.
		alert_ = new Dialog(mContext, R.style.Dialog_Custom);
		alert_.setCancelable(true);
		alert_.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alert_.setContentView(R.layout.upload_image_popup);
		alert_.getWindow().setDimAmount(0.5f);
		Window window = alert_.getWindow();

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int screenWidth = size.x;
		int screenHeight = size.y;

		// On phones the "Display options" popup gets a fixed height of 85 percent of the screen,
		// while other phone popups wrap their content. On a 1080 by 1920 screen that is 972 by
		// 1632. Tablets always use 70 percent width with wrapped height.
		if(!BaseActivity.getIsTablet()){
			if(Title != null && Title.equalsIgnoreCase("Display options"))
				window.setLayout((int) (screenWidth*.9), (int) (screenHeight*.85));
			else
				window.setLayout((int) (screenWidth*.9), LayoutParams.WRAP_CONTENT);
		}
		else{
			window.setLayout((int) (screenWidth*.7), LayoutParams.WRAP_CONTENT);
		}

		TextView Title_TV = (TextView) alert_.findViewById(R.id.Upload_info_popup_title);
		TextView Content_TV = (TextView) alert_.findViewById(R.id.Upload_info_popup_content);
		TextView Cancel_TV = (TextView) alert_.findViewById(R.id.upload_cancel);

		if(Title != null)
			Title_TV.setText(Title);
		if(Content != null)
			Content_TV.setText(Content);

		// Cancel dismisses whichever dialog alert_ currently refers to, if it is showing.
		Cancel_TV.setOnClickListener(new View.OnClickListener() {							
			@Override
			public void onClick(View v) {
				if(alert_ != null && alert_.isShowing()){
					alert_.dismiss();	
				}
			}
		});

		alert_.show();
	}	

	/****************************************
	 *           Input Validation
	 *****************************************/	
	//Currency Formatter		
	private void CurrencyFormatter(EditText input) {
		if(input != null){
			// Strips everything except digits and the locale's decimal separator, so already
			// formatted text can be re-parsed. "$1,234.5" becomes "1234.5", then "$1,234.50" in a
			// US locale. Reformatting "$5.00" gives "$5.00" again.
			char sep = DecimalFormatSymbols.getInstance().getMonetaryDecimalSeparator();
			String originalString = input.getText().toString().replaceAll("[^0-9" + sep + "]", "").replace(sep, '.');

			if(!originalString.isEmpty()){
				input.setText(DefaultValueCurrencyFormatter(originalString));
			}
		}
	}

	/**
	 * Parses a plain number and formats it with the default locale's currency format. For example,
	 * "12.5" becomes "$12.50" in a US locale.
	 */
	private String DefaultValueCurrencyFormatter(String originalString){
		// Null or empty input returns an empty string, so setText clears the field instead of
		// showing a format of zero.
		if(originalString != null && !originalString.isEmpty()){
			double parsed;
			try {
				parsed = Double.parseDouble(originalString);
			} catch (NumberFormatException e) {
				// Text that does not parse as a number is returned unchanged, so a non-numeric
				// server default still shows as sent.
				return originalString;
			}
			// The locale is read on each call, so the output follows the device's current default
			// locale.
			NumberFormat currency = NumberFormat.getCurrencyInstance();
			return currency.format(parsed);
		}
		else{
			return "";
		}
	}	

	/**
	 * Artist name, artwork title and medium are mandatory; keywords, description, toggles and
	 * prices are passed through unchecked.
	 */
	private void FinalizeInputData(){
		String ArtworkTitle = ArtworkTitleET.getText().toString();
		String ArtistName = ArtistNameET.getText().toString();
		String Medium = MediumET.getText().toString();

		// Lists every empty mandatory field in the popup, in the order artist, title, medium. For
		// example, a missing title and medium give two lines under the heading.
		if(ArtworkTitle.isEmpty() || ArtistName.isEmpty() || Medium.isEmpty()){
			String OutputStr = "You must enter values for the following fields: \n";
			boolean isEmptyTitle = ArtworkTitle.isEmpty();
			boolean isEmptyMedium = Medium.isEmpty();
			boolean isEmptyArtistName = ArtistName.isEmpty();

			if(isEmptyArtistName)
				OutputStr += "\nArtist name";

			if(isEmptyTitle)
				OutputStr += "\nArtwork title";

			if(isEmptyMedium)
				OutputStr += "\nMedium";

			showUploadInfoPopup("Please complete mandatory fields", OutputStr);
		}
		else{

			// The task gets the views themselves rather than extracted strings, along with the
			// price arrays, their grids and the file path.
			new SubmitImageInfoPart(mContext, isNewUploadImage, ImageID,
					ArtworkTitleET, ArtistNameET, MediumET, KeywordsET, DescriptionET,
					WatermarkToggle, FullResPreviewToggle, WorkSafeToggle, FacebookToggle, TwitterToggle,
					printpriceARR, PrintPriceGL, greetpriceARR, GreetPriceGL, phonepriceARR, PhonePriceGL, FilePath).execute();
		}
	}

	/**
	 * Bridges the loading task and the UI: it waits off the main thread for the latch, then
	 * populates the form on the main thread.
	 */
	private class uploadLatchWatcher extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// An interrupted or failing await falls through to onPostExecute, so the form is still
			// populated with whatever data is present.
			if(uploadLatch != null){
				try {
					uploadLatch.await();
				} catch (Exception e) {}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The order matters: field defaults first, then section visibility and titles, then
			// the grids. processPriceArrData(false) assumes the grids start empty.
			processAuidArrData();
			processPriceGroupdingData();
			processPriceArrData(false);
		}
	}

	//aUIDARR data
	private void processAuidArrData(){
		// Each entry is matched by input type and then by field name, case-insensitively. Entries
		// of type "file" or "hidden", unknown names and null entries change nothing.
		if(auidARR != null){
			for(aUploadImageData curObj : auidARR){
				if(curObj != null){
					// A null input type passes this outer test but matches none of the inner
					// branches, so it is ignored.
					if(curObj.inputtype == null || !curObj.inputtype.equals("file")){
						if(curObj.inputtype != null && (curObj.inputtype.equals("textbox") || curObj.inputtype.equals("textarea"))){
							if(curObj.fieldname != null && curObj.fieldname.equalsIgnoreCase("artistname")){
								if(curObj.example != null){
									ArtistNameET.setHint(Html.fromHtml("<font color = #545353><i>" + curObj.example + "</i></font>"));
								}
								if(curObj.defaultvalue != null){
									ArtistNameET.setText(curObj.defaultvalue);
								}
								// An empty or missing artist default falls back to the logged-in
								// user's name from DataStore.
								if(curObj.defaultvalue == null || curObj.defaultvalue.equals("")){
									ArtistNameET.setText(DataStore.getUserName());		
								}
							}
							else if(curObj.fieldname != null && curObj.fieldname.equalsIgnoreCase("Title")){
								if(curObj.example != null){
									ArtworkTitleET.setHint(Html.fromHtml("<i>" + curObj.example + "</i>"));
								}
								if(curObj.defaultvalue != null){
									ArtworkTitleET.setText(curObj.defaultvalue);
								}
							}
							else if(curObj.fieldname != null && curObj.fieldname.equalsIgnoreCase("keywords")){
								if(curObj.example != null){
									KeywordsET.setHint(Html.fromHtml("<i>" + curObj.example + "</i>"));
								}
								if(curObj.defaultvalue != null){
									KeywordsET.setText(curObj.defaultvalue);
								}
							}
							else if(curObj.fieldname != null && curObj.fieldname.equalsIgnoreCase("description")){
								if(curObj.example != null){
									DescriptionET.setHint(Html.fromHtml("<i>" + curObj.example + "</i>"));
								}
								if(curObj.defaultvalue != null){
									DescriptionET.setText(curObj.defaultvalue);
								}
							}
						}
						else if(curObj.inputtype != null && curObj.inputtype.equals("select")){
							if(curObj.fieldname != null && curObj.fieldname.equalsIgnoreCase("medium")){
								if(curObj.example != null){
									MediumET.setHint(Html.fromHtml("<i>" + curObj.example + "</i>"));
								}
								if(curObj.defaultvalue != null){
									MediumET.setText(curObj.defaultvalue);
								}

								try {
									// selectoptions is parsed as a JSON array of strings. A parse
									// failure is swallowed, leaving Medium with its default but no
									// picker.
									JSONArray selectoptions = new JSONArray(curObj.selectoptions);
									final ArrayList<String> finaloptions = new ArrayList<>();

									if(selectoptions.length() > 0){
										for(int i = 0; i < selectoptions.length(); i++){
											finaloptions.add(selectoptions.getString(i));
										}	
									}

									// The picker is attached only when at least one option exists.
									// Because Medium's input type is TYPE_NULL, the list is the
									// only way to fill it in.
									if(finaloptions.size() > 0){
										MediumET.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												// The options are copied to an array on each click
												// for the dialog's item list.
												CharSequence[] items = finaloptions.toArray(new CharSequence[finaloptions.size()]);
												AlertDialog.Builder builder = new AlertDialog.Builder(UploadImageActivity.this, AlertDialog.THEME_HOLO_DARK);
												builder.setTitle("Select a medium")
												.setItems(items, new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {

														// The index check guards the lookup before the
														// chosen option is written into Medium.
														if(which < items.length){
															MediumET.setText(items[which]);
														}
													}
												});

												builder.show();	
											}
										});  	
									}
								} catch (Exception e) {}

							}
							else if(curObj.fieldname != null && curObj.fieldname.equalsIgnoreCase("enablewatermark")){
								// Each toggle is checked only for a "Yes" default, in any case;
								// any other non-null value unchecks it, and a null default leaves
								// the toggle as it was.
								if(curObj.defaultvalue != null){
									WatermarkToggle.setChecked(curObj.defaultvalue.equalsIgnoreCase("Yes"));
								}
							}
							else if(curObj.fieldname != null && curObj.fieldname.equalsIgnoreCase("enablefullresolutionpreview")){
								if(curObj.defaultvalue != null){
									FullResPreviewToggle.setChecked(curObj.defaultvalue.equalsIgnoreCase("Yes"));
								}	
							}
							else if(curObj.fieldname != null && curObj.fieldname.equalsIgnoreCase("worksafe")){
								if(curObj.defaultvalue != null){
									WorkSafeToggle.setChecked(curObj.defaultvalue.equalsIgnoreCase("Yes"));
								}	
							}
							else if(curObj.fieldname != null && curObj.fieldname.equalsIgnoreCase("posttofacebook")){
								if(curObj.defaultvalue != null){
									FacebookToggle.setChecked(curObj.defaultvalue.equalsIgnoreCase("Yes"));
								}	
							}
							else if(curObj.fieldname != null && curObj.fieldname.equalsIgnoreCase("posttotwitter")){
								if(curObj.defaultvalue != null){
									TwitterToggle.setChecked(curObj.defaultvalue.equalsIgnoreCase("Yes"));
								}	
							}
						}
						else if(curObj.inputtype != null && curObj.inputtype.equals("hidden")){

						}
					}
				}
			}
		}
	}

}
