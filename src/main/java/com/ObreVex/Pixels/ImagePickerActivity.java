/*
 * Opens the system image picker as soon as it is created. When an image is chosen, it looks up the
 * image's file path, loads the image as a bitmap, sends the path and URI on to UploadImageActivity
 * and finishes. A cancelled pick, or any error on the way, also finishes it without opening
 * UploadImageActivity.
 */
package com.ObreVex.Pixels;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.WindowManager;

import com.Ixrizo.R;

public class ImagePickerActivity extends Activity
{
	// ===========================================================
	// Main
	// ===========================================================
	public static Activity mContext;
	
	// ===========================================================
	// Image
	// ===========================================================
    private static final int PICK_FROM_FILE = 1;
    private String filePath = "";
    private boolean NewPhotoTaken = false;
    
    private Bitmap ProfilePicBitmap = null;
    
    private Uri mImageCaptureUri;
    
	// ===========================================================
	// Activity
	// ===========================================================
	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.setContentView(R.layout.upload_image_view);
		
	    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	    // The picker starts straight from onCreate; everything after that is driven by its result.
	    this.startActivityForResult(intent, PICK_FROM_FILE);
		
		mContext = this;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		if( !BaseActivity.getIsTablet())
		{
			// Phones are locked to portrait; tablets keep their orientation.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}


	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Any result other than OK, such as backing out of the picker, ends the activity.
	    if (resultCode != RESULT_OK) {
	    	finish();
	    	return;
	    }

	    if (requestCode == PICK_FROM_FILE) {

	    	try {
	    	   mImageCaptureUri = data.getData();
	    	    	
	    	   // A missing result, a null cursor or an empty cursor throws here. The error is
	    	   // caught and logged, and the activity finishes.
	    	   String[] filePathColumn = {MediaStore.Images.Media.DATA};
	    	   Cursor cursor = getContentResolver().query(
	    	                       mImageCaptureUri, filePathColumn, null, null, null);
	    	   try {
	    	   cursor.moveToFirst();
	    	    	
	    	   int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	    	   // The DATA column holds the file path. The finally block closes the cursor even
	    	   // when reading it throws.
	    	   filePath = cursor.getString(columnIndex);
	    	   } finally {
	    	   if (cursor != null) cursor.close();
	    	   }
	    	    	
	    	   // Decodes the full image; a failure here also goes to the catch below.
	    	   ProfilePicBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), this.mImageCaptureUri);

	    	   NewPhotoTaken = true;
	    	    
	    	   Intent intent = new Intent(ImagePickerActivity.this, UploadImageActivity.class);
	    	   // Marks the image as coming from the gallery picker, as a new upload, not from the
	    	   // Dropbox source, with an empty target id. The URI is sent as a string.
	    	   intent.putExtra("IS-IMAGE-PICKER", true);
	    	   intent.putExtra("IS-DROPBOX-IMG", false);
	    	   intent.putExtra("FILE-PATH", filePath);
	    	   intent.putExtra("IMAGE-URI", mImageCaptureUri + "");
	    	   intent.putExtra("IS-NEW-UPLOAD-IMAGE", NewPhotoTaken);
	    	   intent.putExtra("TARGET-IMAGE-ID", "");
	    	   
	    	   this.startActivity(intent);
    	        
	    	   // The slide transition is applied through the static reference, which onCreate set
	    	   // to this instance.
	    	   ImagePickerActivity.mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    	        
	    	   finish();
	    	    
    	    } catch (Exception e) {

	    	   e.printStackTrace();
	    	   finish();
    	   }

	    }
	}
}
