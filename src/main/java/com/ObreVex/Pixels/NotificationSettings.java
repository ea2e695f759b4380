/*
 * Lets the user switch five notification kinds (like, favorite, comment, follow and upload) on or
 * off, with each toggle mirroring a DataStore flag. onCreate starts NotificationSettingsTasks' get
 * task, sizes the window, reads the current flags into the toggles, and then attaches listeners
 * that write each change straight back to DataStore. The toggle views are kept in static fields so
 * refreshSettings can push newer DataStore values into an open page. onPause starts the set task
 * each time the page leaves the foreground.
 */
package com.ObreVex.Pixels;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Ixrizo.R;
import com.ObreVex.Pixels.AsyncTasks.NotificationSettingsTasks;
import com.ObreVex.Pixels.Controller.DataStore;

public class NotificationSettings extends Activity {

	/**
	 * The toggles are static so that refreshSettings can update them without an instance. They
	 * hold the views of the most recently created page until that page is destroyed.
	 */
	private static ToggleButton likeimgToggle;
	private static ToggleButton favoriteToggle;
	private static ToggleButton commentToggle;
	private static ToggleButton followToggle;
	private static ToggleButton uploadToggle;
	private TextView closeWindow;

	private int width = 0;
	private int height = 0;
	private boolean isPortrait = true;
	
	@Override
	protected void onResume() {
		super.onResume();
		if (!BaseActivity.getIsTablet()) {
			NotificationSettings.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Each toggle is null-checked because no page may be open. setChecked fires the listener only
	 * when the state changes, and that listener then writes the same value back to DataStore.
	 */
	public static void refreshSettings(){
		if (likeimgToggle != null)likeimgToggle.setChecked(DataStore.getLikeToggle());
		if (favoriteToggle != null) favoriteToggle.setChecked(DataStore.getFavoriteToggle());
		if (commentToggle != null) commentToggle.setChecked(DataStore.getCommentToggle());
		if (followToggle != null) followToggle.setChecked(DataStore.getFollowToggle());
		if (uploadToggle != null) uploadToggle.setChecked(DataStore.getUploadToggle());
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.edit_notification_settings);

		// Started before the toggles below are assigned. Because refreshSettings null-checks each
		// toggle, a call to it before that point leaves the toggles unchanged.
		NotificationSettingsTasks.startGetNotifiationTaskOnSettingPage();
		
		Window window = getWindow();
		Display display = getWindowManager().getDefaultDisplay();

		int orient = this.getResources().getConfiguration().orientation;

		Point mDisplaySize = new Point();
		display.getSize(mDisplaySize);

		width = mDisplaySize.x;
		height = mDisplaySize.y;

		// Tablets get a box sized from one screen edge. A portrait screen 1200 pixels wide gives a
		// window of 900 by 1140, and in landscape the height is used the same way. Phones take the
		// measured sizes directly.
		if (orient == Configuration.ORIENTATION_PORTRAIT) {
			isPortrait = true;
			if (BaseActivity.getIsTablet()){
				window.setLayout((int) (width * 0.75),(int) (width * 0.95));	
			}else{
				window.setLayout(width,height);
			}
		} else {
			isPortrait = false;
			if (BaseActivity.getIsTablet()){
				window.setLayout((int) (height * 0.75),(int) (height * 0.95));
			}else{
				window.setLayout(height, width);			
			}
		}

		likeimgToggle = (ToggleButton)findViewById(R.id.toggle1);	
		favoriteToggle = (ToggleButton)findViewById(R.id.toggle2);	
		commentToggle = (ToggleButton)findViewById(R.id.toggle3);
		followToggle = (ToggleButton)findViewById(R.id.toggle4);
		uploadToggle = (ToggleButton)findViewById(R.id.toggle5);	
		closeWindow = (TextView)findViewById(R.id.close_edit_note);	

		// The stored values are applied before the listeners are attached, so this initial sync
		// writes nothing back to DataStore.
		likeimgToggle.setChecked(DataStore.getLikeToggle());
		favoriteToggle.setChecked(DataStore.getFavoriteToggle());
		commentToggle.setChecked(DataStore.getCommentToggle());
		followToggle.setChecked(DataStore.getFollowToggle());
		uploadToggle.setChecked(DataStore.getUploadToggle());	

		closeWindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();			

			}
		});

		likeimgToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Saved on each flip, not when the page closes.
				DataStore.setLikeToggle(isChecked);
			}
		});	
		
		favoriteToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				DataStore.setFavoriteToggle(isChecked);
			}
		});	
		
		commentToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				DataStore.setCommentToggle(isChecked);
			}
		});	
		
		followToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				DataStore.setFollowToggle(isChecked);
			}
		});	
		
		uploadToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				DataStore.setUploadToggle(isChecked);
			}
		});	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the statics only if they still point at this page's views. If a newer page has
		// already replaced them, its toggles are kept.
		if (likeimgToggle != null && likeimgToggle == findViewById(R.id.toggle1)) {
			likeimgToggle = null;
			favoriteToggle = null;
			commentToggle = null;
			followToggle = null;
			uploadToggle = null;
		}
	}

	public void onPause(){
		super.onPause();
		// Runs on every pause, including when the close button finishes the page.
		NotificationSettingsTasks.startSetNotificationTask();			
	}
}
