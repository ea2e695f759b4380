/*
 * Shows the locally stored notification log in a pull-to-refresh list and sends taps on an entry
 * to the profile screen. A background getNotificationTask reads every row of the notification_log
 * table and reverses the rows. On the UI thread it then swaps the result into the notes field and
 * rebuilds the adapter. A pull-to-refresh cancels the previous task and starts a fresh one. The
 * clear button wipes the history table through PixelsDbHelper and shows the same single-null list
 * that an empty table produces, while the settings button opens NotificationSettings only when a
 * GCM registration id is stored.
 */
package com.ObreVex.Pixels;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Ixrizo.R;
import com.ObreVex.Pixels.Adapters.NotificationAdapter;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.DataBase.PixelsDbHelper;
import com.ObreVex.Pixels.model.aNotification;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;

public class NotficationPageActivity extends Activity{

	private TextView close;
	private TextView clearNote;
	private TextView editNoteSetting;
	private RelativeLayout actionView;
	private LinearLayout noNoteLayout;
	private PullToRefreshListView notificationLV;
	private NotificationAdapter nAdapter;
	/**
	 * Only one load is tracked. Each new load cancels the previous one first, and a cancelled
	 * AsyncTask gets onCancelled instead of onPostExecute, so a superseded load never reaches
	 * notes.
	 */
	private getNotificationTask getNoteTask;
    private ListView actualListView ;  
	private Activity mContext;

	private PixelsDbHelper dbHelper;
	/**
	 * Shared by the UI-thread callbacks and replaced as a whole rather than edited in place. It
	 * may hold a single null entry when the log is empty or has just been cleared.
	 */
	private ArrayList<aNotification> notes;

	@Override
	public void onResume() {
		super.onResume();
		// Phones are locked to portrait each time the page comes back to the front, while tablets
		// keep their current orientation.
		if (!BaseActivity.getIsTablet()) {
			NotficationPageActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		// Must run before the findViewById calls below, which need the inflated layout to find the
		// views.
		setContentView(R.layout.notifiction_main);

		dbHelper = new PixelsDbHelper(NotficationPageActivity.this);
		mContext = NotficationPageActivity.this;

		close = (TextView) findViewById(R.id.Close_notificatoin_view);
		actionView = (RelativeLayout)findViewById(R.id.action);
		noNoteLayout = (LinearLayout)findViewById(R.id.no_notification_txt);
		editNoteSetting = (TextView) findViewById(R.id.Notification_Settings);
		clearNote = (TextView) findViewById(R.id.Notification_Clear);
		notificationLV = (PullToRefreshListView)findViewById(R.id.Notification_ListView);
		notes = new ArrayList<aNotification>();
		
		if (getNoteTask != null)getNoteTask.cancel(true);
		getNoteTask = new getNotificationTask();		
		// The first load runs on the thread pool executor, while refreshes below use execute(),
		// which uses AsyncTask's default executor.
		getNoteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		notificationLV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Cancelling a running load makes its doInBackground loop stop at the next row and
				// skips its onPostExecute. Only the new task's onPostExecute ends the refresh
				// indicator.
				if (getNoteTask != null)getNoteTask.cancel(true);
				getNoteTask = new getNotificationTask();
				getNoteTask.execute();
			}
		});
		
		clearNote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Builds the same one-null-entry list that an EMPTY load produces, so after
				// clearing, the list looks as it does for an empty table.
				notes = new ArrayList<aNotification>();	
				notes.add(null);
				
				// Clears the stored history through the helper's writable database. The list below
				// is rebuilt directly rather than reloaded from the table.
				dbHelper.deleteHistoryTable(dbHelper.getWritableDatabase());

				nAdapter=new NotificationAdapter(mContext,notes);	
				notificationLV.setAdapter(nAdapter);	
				// Hidden the same way the EMPTY branch of a load hides it.
				actionView.setVisibility(View.GONE);
				actualListView = notificationLV.getRefreshableView();
				mContext.registerForContextMenu(actualListView);	
			}
		});
		
		editNoteSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String gcm = DataStore.getUserGCMRegisterationID();
				// Without a stored registration id, the settings page is not opened and an error
				// box is shown on the base activity, but only while that activity exists and is
				// not finishing.
				if (gcm == null || gcm.isEmpty()){
					if (BaseActivity.mContext != null && !BaseActivity.mContext.isFinishing()) {
						BaseActivity.showErrorBox(BaseActivity.mContext, "Missing Device Id");
					}
				}else{	
					Intent intentT = new Intent(mContext, NotificationSettings.class);
					mContext.startActivity(intentT);
				}		
				// Runs on both branches, so this page closes whether or not the settings page was
				// opened.
				finish();			
			}
		});
		
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
	} 
	
	//================================================================================
	//AsyncTasks
	//================================================================================
	private class getNotificationTask extends AsyncTask<Void, Void, String> {

		/**
		 * Filled on the worker thread and read only in onPostExecute, which AsyncTask runs on the
		 * UI thread after doInBackground returns.
		 */
		private ArrayList<aNotification> loaded = new ArrayList<aNotification>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hidden while loading. Only an OK result makes it visible again.
			actionView.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(Void... args0) {			
			// The list is built here and handed to the notes field in onPostExecute, so the click
			// listener always indexes into the list from the latest finished load.
			loaded = new ArrayList<aNotification>();
			// The result is OK when at least one row was read and EMPTY when the table has no
			// rows. It is null when there is no helper, the cursor is null, or the task was
			// cancelled mid-read.
			if(dbHelper != null) {
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				String sql = "SELECT * FROM " + "notification_log "+ "";
				Cursor cursor = db.rawQuery(sql, null);
				try {
				if(cursor != null) {
					
					if (cursor.getCount() > 0) {
						// Position -1 makes the first moveToNext land on row 0, so no row is
						// skipped.
						cursor.moveToPosition(-1);
						while(cursor.moveToNext()) {
							// Checked on each row so a cancel from a newer load ends the read
							// early. Returning here still closes the cursor in the finally block.
							if (this.isCancelled()) return null;
							String msg = cursor.getString(cursor.getColumnIndex("msg"));
							String time = cursor.getString(cursor.getColumnIndex("time"));
							String type = cursor.getString(cursor.getColumnIndex("type"));
							String targetIMGID = cursor.getString(cursor.getColumnIndex("target_img"));
							String targetPage = cursor.getString(cursor.getColumnIndex("target_page"));
							String targetMemID = cursor.getString(cursor.getColumnIndex("target_memid"));
							String targetMEMTYPE = cursor.getString(cursor.getColumnIndex("target_memtype"));
													
							aNotification note = new aNotification(msg, time, type, targetPage, targetIMGID, targetMEMTYPE,targetMemID);
							loaded.add(note);
						}
						try{
							// Reverses the order in which the query returned the rows, so rows A,
							// B, C are shown as C, B, A. The query has no ORDER BY, so this
							// depends on the database's default row order.
							Collections.reverse(loaded);
						}catch(Exception ex){}					
						return "OK";
					} else if (cursor.getCount() == 0) return "EMPTY";
				}
				} finally {
					// Runs on every exit from the try, including the cancelled return and the OK
					// and EMPTY returns.
					if (cursor != null) cursor.close();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);			
			// Assigned before the result check, so a null result from a missing helper or cursor
			// still replaces notes, with the empty list.
			notes = loaded;
			if (result != null && result.equals("OK")) {
				noNoteLayout.setVisibility(View.GONE);

				actionView.setVisibility(View.VISIBLE);

				nAdapter=new NotificationAdapter(mContext,notes);	

				notificationLV.setAdapter(nAdapter);		             
				// The listener reads the notes field at tap time, not the list that existed when
				// the listener was set.
				notificationLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int intPos, long arg3) {
						// the list's first row is the pull-to-refresh header
						int pos = intPos - 1;
						// Tapping the first entry gives intPos 1, so pos 0 reads notes.get(0).
						// Tapping the header gives pos -1 and is ignored, and the null placeholder
						// entry is skipped by the note check below.
						if (notes != null && notes.size() > pos && pos != -1) {
							aNotification note = notes.get(pos);
							if (note != null) {
								String type = note.type;
								String targetIMGID = note.targetImgID;
								String targetMEMID = note.targetMemID;
								String targetMEMTYPE = note.targetMemType;
								if (note.type != null) {
									Log.d("TES",pos + " " + type);
									// Each known type maps to a TYPE tag for ViewProfileActivity:
									// commented on becomes comment, favorited becomes favor,
									// newfollower becomes follow, liked becomes like, and the
									// three upload spellings become upload. Any other type is sent
									// as unspecified. The other extras are identical in every
									// branch: the current user's member id and type, plus the
									// note's target image, member and member type.
									if (type.equals("commented on")) {
										
										Bundle bundle = new Bundle();
										bundle.putBoolean("isActivityDirect", true);
										bundle.putString("isActivityDirect-TYPE", "comment");
										bundle.putString("memberid", DataStore.getUserMemberId());
										bundle.putString("membertype", DataStore.getUserMemberType());
										bundle.putString("isActivityDirect-TargetIMGID", targetIMGID);
										bundle.putString("isActivityDirect-TargetMEMID", targetMEMID);
										bundle.putString("isActivityDirect-TargetMEMTYPE", targetMEMTYPE);			

										Intent intent = new Intent(mContext, ViewProfileActivity.class);
										intent.putExtras(bundle);
										mContext.startActivity(intent);
										// Called right after startActivity so the slide animation
										// applies to this transition.
										mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
										
									}else if (type.equals("favorited")) {

										Bundle bundle = new Bundle();
										bundle.putBoolean("isActivityDirect", true);
										bundle.putString("isActivityDirect-TYPE", "favor");
										bundle.putString("memberid", DataStore.getUserMemberId());
										bundle.putString("membertype", DataStore.getUserMemberType());
										bundle.putString("isActivityDirect-TargetIMGID", targetIMGID);
										bundle.putString("isActivityDirect-TargetMEMID", targetMEMID);
										bundle.putString("isActivityDirect-TargetMEMTYPE", targetMEMTYPE);			

										Intent intent = new Intent(mContext, ViewProfileActivity.class);
										intent.putExtras(bundle);
										mContext.startActivity(intent);
										mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

									}else if (type.equals("newfollower")) {

										Bundle bundle = new Bundle();
										bundle.putBoolean("isActivityDirect", true);
										bundle.putString("isActivityDirect-TYPE", "follow");
										bundle.putString("memberid", DataStore.getUserMemberId());
										bundle.putString("membertype", DataStore.getUserMemberType());
										bundle.putString("isActivityDirect-TargetIMGID", targetIMGID);
										bundle.putString("isActivityDirect-TargetMEMID", targetMEMID);
										bundle.putString("isActivityDirect-TargetMEMTYPE", targetMEMTYPE);			

										Intent intent = new Intent(mContext, ViewProfileActivity.class);
										intent.putExtras(bundle);
										mContext.startActivity(intent);
										mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

									}else if (type.equals("liked")) {

										Bundle bundle = new Bundle();
										bundle.putBoolean("isActivityDirect", true);
										bundle.putString("isActivityDirect-TYPE", "like");
										bundle.putString("memberid", DataStore.getUserMemberId());
										bundle.putString("membertype", DataStore.getUserMemberType());
										bundle.putString("isActivityDirect-TargetIMGID", targetIMGID);
										bundle.putString("isActivityDirect-TargetMEMID", targetMEMID);
										bundle.putString("isActivityDirect-TargetMEMTYPE", targetMEMTYPE);			

										Intent intent = new Intent(mContext, ViewProfileActivity.class);
										intent.putExtras(bundle);
										mContext.startActivity(intent);
										mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

									}else if (type.equals("uploaded") || 
											type.equals("newupload") || 
											type.equals("new upload")) {

										Bundle bundle = new Bundle();
										bundle.putBoolean("isActivityDirect", true);
										bundle.putString("isActivityDirect-TYPE", "upload");
										bundle.putString("memberid", DataStore.getUserMemberId());
										bundle.putString("membertype", DataStore.getUserMemberType());
										bundle.putString("isActivityDirect-TargetIMGID", targetIMGID);
										bundle.putString("isActivityDirect-TargetMEMID", targetMEMID);
										bundle.putString("isActivityDirect-TargetMEMTYPE", targetMEMTYPE);			

										Intent intent = new Intent(mContext, ViewProfileActivity.class);
										intent.putExtras(bundle);
										mContext.startActivity(intent);
										mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

									}else {
										Bundle bundle = new Bundle();
										bundle.putBoolean("isActivityDirect", true);
										bundle.putString("isActivityDirect-TYPE", "unspecified");
										bundle.putString("memberid", DataStore.getUserMemberId());
										bundle.putString("membertype", DataStore.getUserMemberType());
										bundle.putString("isActivityDirect-TargetIMGID", targetIMGID);
										bundle.putString("isActivityDirect-TargetMEMID", targetMEMID);
										bundle.putString("isActivityDirect-TargetMEMTYPE", targetMEMTYPE);			


										Intent intent = new Intent(mContext, ViewProfileActivity.class);
										intent.putExtras(bundle);
										mContext.startActivity(intent);
										mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
									}
								}
							}
						}
					}
				});
				actualListView = notificationLV.getRefreshableView();
				// The context menu is registered on the inner ListView rather than on the
				// pull-to-refresh wrapper.
				mContext.registerForContextMenu(actualListView);
			} else if (result != null && result.equals("EMPTY")) {
				// Unlike the OK branch, this leaves the no-notification layout's visibility
				// unchanged and sets no item click listener.
				actionView.setVisibility(View.GONE);			

				// notes is the empty loaded list here, so it becomes a one-element list holding
				// null.
				notes.add(null);
				nAdapter=new NotificationAdapter(mContext,notes);				
				notificationLV.setAdapter(nAdapter);			
			}			
			// Ends the pull-to-refresh indicator for every result that reaches onPostExecute,
			// including null.
			finishRefresh();
		}
	}		
	
	private void finishRefresh() {
		notificationLV.onRefreshComplete();
	}	
}
