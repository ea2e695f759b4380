/*
 * Shows a member's uploaded images in a grid. A tap opens an image for viewing, editing or
 * deletion, depending on the "presetAction" argument (0, 1 or 2). Every onResume rebuilds the
 * views and list, reads the arguments and starts GetMemberImages with a fresh latch. It then
 * starts LoadMemberImages, which waits for that latch and then for the hosting
 * ViewProfileActivity's Latch before filling the grid. The fragment must be hosted by
 * ViewProfileActivity, because it casts its activity to that type. A confirmed delete posts the
 * image id with the user's bearer token. On success it removes the item from the shared list and
 * refreshes the adapter.
 */
package com.ObreVex.Pixels.Fragments;

import Utils.HelperFunctions;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Ixrizo.R;
import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.Adapters.MemberImagesGridAdapter;
import com.ObreVex.Pixels.AsyncTasks.GetMemberImages;
import com.ObreVex.Pixels.BaseActivity;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.DetailsViewActivity;
import com.ObreVex.Pixels.UploadImageActivity;
import com.ObreVex.Pixels.ViewProfileActivity;
import com.ObreVex.Pixels.model.aGridImage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberImagesFragment extends Fragment {

	private Activity mContext;

	private Dialog alert;

	/**
	 * A new list is made on every resume. The adapter, the tap handler and DeleteUserImageTask all
	 * use grid positions as indexes into whichever list is current.
	 */
	private ArrayList<aGridImage> MemberImagesArrayList;

	private String memberId;
	private String memberType;
	private String memberName;

	private CountDownLatch fragmentLatch;

	private LoadMemberImages LMITask;

	private GridView ImagesGridView;

	private RelativeLayout loadingView;

	private ProgressBar loadingPD;

	private MemberImagesGridAdapter memberImagesGridAdapter;

	private TextView EmptyGridTextView;

	/**
	 * The value is passed to the adapter and chooses the tap action. Any value other than 0, 1 or
	 * 2 makes a tap do nothing.
	 */
	private int presetAction = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With no parent there is nothing to attach to, so no view is made.
		if (container == null) {
			return null;
		}

		LinearLayout root = (LinearLayout) inflater.inflate(
				R.layout.profile_grid_layout, container, false);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only the activity is kept here; all other setup waits for onResume.
		mContext = getActivity();
	}

	@Override
	public void onResume() {
		super.onResume();

		mContext = getActivity();

		// The views, list, arguments and both tasks are set up again on every resume, so each
		// resume starts a fresh fetch. The views are this fragment's own: on a replace it resumes
		// while the replaced fragment's grid may still be in the activity.
		ImagesGridView = (GridView) getView().findViewById(R.id.gridview);

		EmptyGridTextView = (TextView) getView()
				.findViewById(R.id.empty_grid_textview);

		loadingView = (RelativeLayout) getView()
				.findViewById(R.id.Profile_ProgressDialog_View);
		loadingPD = (ProgressBar) getView()
				.findViewById(R.id.Profile_ProgressDialog);

		MemberImagesArrayList = new ArrayList<aGridImage>();

		// If the arguments lack a member id or type, those of the signed-in user from DataStore
		// are used.
		memberId = getArguments().getString("memberid", DataStore.getUserMemberId());
		memberType = getArguments().getString("membertype", DataStore.getUserMemberType());
		presetAction = getArguments().getInt("presetAction", 0);

		// The name is read from the hosting profile activity at resume time; this cast fails for
		// any other host.
		memberName = ((ViewProfileActivity)mContext).UserNameTextView.getText().toString();

		// Each resume makes its own latch and list, so tasks started on an earlier resume keep the
		// old ones.
		fragmentLatch = new CountDownLatch(1);

		GetMemberImages getMemberImages = new GetMemberImages(memberId,memberType,
				MemberImagesArrayList, mContext,
				fragmentLatch);
		getMemberImages.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		LMITask = new LoadMemberImages();
		LMITask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The task is cancelled even if it has finished; cancel() on a finished AsyncTask returns
		// false and changes nothing.
		if (LMITask != null)
			LMITask.cancel(true);
	}

	private class LoadMemberImages extends AsyncTask<Void, Void, String> {
		
		/**
		 * This field is set in doInBackground before the second wait. The empty-grid message reads
		 * the name through it.
		 */
		ViewProfileActivity context;

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// A task cancelled before it starts returns null without blocking.
				if (isCancelled())
					return null;

				fragmentLatch.await();
				
				// also wait for the profile activity's own latch
				context = (ViewProfileActivity)mContext;
				// Both latches must reach zero, taken in order: first this fragment's fetch, then
				// the profile activity's Latch. An interrupt in either wait ends it.
				context.Latch.await();

				return "SUCCESS";
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (Exception ex) {
			} finally {
				// A return inside finally overrides the try's "SUCCESS", so a cancelled task
				// yields null and onPostExecute is skipped.
				if (isCancelled()) {
					return null;
				}
			}
			// This line is reached after an exception is caught without a cancel, so whatever the
			// list holds is shown.
			return "SUCCESS";
		}

		@Override
		protected void onPostExecute(String result) {
			hideLoading();
			if (result != null) {
				if (MemberImagesArrayList.size() > 0) {
					memberImagesGridAdapter = new MemberImagesGridAdapter(
							mContext, MemberImagesArrayList, presetAction);
					ImagesGridView.setAdapter(memberImagesGridAdapter);
					if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
						ImagesGridView.setNumColumns(4);
					}else{
						ImagesGridView.setNumColumns(3);
					}
					
					ImagesGridView
							.setOnScrollListener(new PauseOnScrollListener(
									ImageLoader.getInstance(), true, true));
					if (ImagesGridView != null) {
						ImagesGridView
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										if (MemberImagesArrayList != null) {
											// A position past the end is ignored. For example,
											// with three items, position 3 does nothing.
											if (MemberImagesArrayList.size() > position) {
												aGridImage img = MemberImagesArrayList
														.get(position);
												if (img != null) {
													switch (presetAction) {
													case 0:
														if (img.imageID != null) {
															Intent imgViewIntent = new Intent(
																	mContext,
																	DetailsViewActivity.class);
															imgViewIntent
																	.putExtra(
																			"from",
																			"profile");
															imgViewIntent
																	.putExtra(
																			"clicked-id",
																			img.imageID);
															mContext.startActivity(imgViewIntent);
															mContext.overridePendingTransition(
																	R.anim.push_left_in,
																	R.anim.push_left_out);
														}
														break;
													case 1:
														// Action 1 opens the upload screen. Its extras mark
														// the request as not a picker, not a Dropbox image
														// and not a new upload, with an empty path and URI.
														// The image id is sent as "TARGET-IMAGE-ID".
														if (img.imageID != null) {
															// open edit screen
															Intent editIntent = new Intent(
																	mContext,
																	UploadImageActivity.class);
															editIntent
																	.putExtra(
																			"IS-IMAGE-PICKER",
																			false);
															editIntent
																	.putExtra(
																			"IS-DROPBOX-IMG",
																			false);
															editIntent
																	.putExtra(
																			"FILE-PATH",
																			"");
															editIntent
																	.putExtra(
																			"IMAGE-URI",
																			"");
															editIntent
																	.putExtra(
																			"IS-NEW-UPLOAD-IMAGE",
																			false);
															editIntent
																	.putExtra(
																			"TARGET-IMAGE-ID",
																			img.imageID);
															mContext.startActivity(editIntent);
															mContext.overridePendingTransition(
																	R.anim.push_left_in,
																	R.anim.push_left_out);
														}
														break;
													case 2:
														if (img.imageID != null) {
															//open delete confirmation alert
															showDeleteConfirmation(mContext,img.imageID,position);
														}
														break;
													}
												}
											}
										}
									}
								});
					}
				} else {
					ImagesGridView.setVisibility(View.GONE);
					EmptyGridTextView.setVisibility(View.VISIBLE);
					EmptyGridTextView.setText(context.UserNameTextView.getText().toString() + " has not uploaded any images.");
				}
			}

		}

	}

	/**
	 * A null activity shows nothing. Any dialog still showing is dismissed before the new one
	 * replaces the field, so only one confirmation is open at a time.
	 */
	public void showDeleteConfirmation(Activity act, final String imageid, final int pos) {
		if (act != null) {

			if (alert != null) {
				if (alert.isShowing()) {
					alert.dismiss();
				}
			}

			alert = new Dialog(act, android.R.style.Theme_Translucent_NoTitleBar);

			// The dialog is not cancelable, so Back does not close it; only the yes or no buttons
			// do.
			alert.setCancelable(false);
			alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
			alert.setContentView(R.layout.delete_alert);
			// The layout is set after the content view is set, so the dialog window wraps its
			// content.
			alert.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			TextView yes = (TextView) alert.findViewById(R.id.delete_yes);
			TextView no = (TextView) alert.findViewById(R.id.delete_no);

			no.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (alert != null && alert.isShowing()) {
						alert.dismiss();
					}
				}
			});

			yes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try{
						// Any exception from creating or starting the task is swallowed, and the
						// dialog closes either way.
						new DeleteUserImageTask(imageid,pos).execute();
					}catch(Exception ex){
					}
					
					if (alert != null && alert.isShowing()) {
						alert.dismiss();
					}
				}
			});
			alert.show();
		}
	}
	
	/**
	 * The task posts an image id for deletion and returns "true" or "false". The position is kept
	 * so the list can drop the entry afterwards.
	 */
	private class DeleteUserImageTask extends AsyncTask<Void, Void, String> {
		
		String targetID;
		String errormsg;
		int targetPOS = -1;

		public DeleteUserImageTask(String targetID, int targetpos) {
			this.targetID = targetID;
			this.targetPOS = targetpos;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			BaseActivity.ShowLoadingDialog(mContext);
		}

		@Override
		protected String doInBackground(Void... params) {

			boolean rslt = false;
			// If there is no user token or no target id, no request is made. The result stays
			// "false" and errormsg stays null, so no error box is shown.
			if (DataStore.hasUserToken()) {
				if (targetID != null) {
					HttpClient httpClient = new DefaultHttpClient();
					HttpPost postMethod = null;
					List<NameValuePair> nameValuePairs = null;

					postMethod = new HttpPost(URLHelper.getDeleteUserImageURL());
					// The token is sent in an Authorization header as a bearer token. The id is
					// sent in a form-encoded body under "imageid".
					postMethod.addHeader("Authorization", "Bearer " + DataStore.getUserToken());

					nameValuePairs = new ArrayList<NameValuePair>(2);
					nameValuePairs.add(new BasicNameValuePair("imageid", this.targetID));

					BufferedReader rd = null;
					try {
						postMethod.setEntity(new UrlEncodedFormEntity(
								nameValuePairs));
						HttpResponse response = httpClient.execute(postMethod);

						rd = new BufferedReader(
								new InputStreamReader(response.getEntity()
										.getContent()));

						StringBuilder result = new StringBuilder();
						
						String line = "";
						// Lines are joined without separators, which does not change how the JSON
						// is parsed.
						while ((line = rd.readLine()) != null) {
							result.append(line);
						}
						rd.close();

						String resp = result.toString();

						JSONObject json = null;

						try {
							json = new JSONObject(resp);
							// Only a "result" of "success", in any letter case, counts as deleted.
							// Any other value keeps the server's "errormessage" for display.
							if (json.has("result")){
								String response_result = json.getString("result");
								if(response_result.equalsIgnoreCase("success")){
									rslt = true;
								}else{
									rslt = false;
									if (json.has("errormessage")){
										this.errormsg = json.optString("errormessage");
									}
								}
							}else{
								rslt = false;
							}
						} catch (JSONException e) {
							rslt = false;
							e.printStackTrace();
						}

					} catch (UnsupportedEncodingException e) {
						rslt = false;
						e.printStackTrace();
					} catch (ClientProtocolException e) {
						rslt = false;
						e.printStackTrace();
					} catch (IOException e) {
						rslt = false;
						e.printStackTrace();
					} catch (Exception e) {
						rslt = false;
					} finally {
						// The reader is closed again quietly, which covers paths where the read
						// failed. Each call builds its own client and shuts down its connection
						// manager.
						HelperFunctions.closeQuietly(rd, null);
						httpClient.getConnectionManager().shutdown();
					}
				}
			}

			// The boolean is turned into "true" or "false", so the result is never null.
			return rslt + "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			BaseActivity.HideLoadingDialog();
			if (result != null && result.equals("true")) {
				BaseActivity.ShowUpdatedDialog(mContext, "Deleted.");
				if (MemberImagesArrayList != null){
					// The size check skips removal when the position is past the end. With five
					// items, targetPOS 2 removes the third.
					if (MemberImagesArrayList.size() > targetPOS){
						MemberImagesArrayList.remove(targetPOS);
					}
				}
				if (memberImagesGridAdapter != null){
					memberImagesGridAdapter.notifyDataSetChanged();
				}
			} else {
				// On failure, an error box appears only when the server sent a non-empty message;
				// otherwise nothing is shown.
				if (this.errormsg != null && !this.errormsg.equals("")){
					BaseActivity.showErrorBox(mContext, this.errormsg);
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The grid is null until the first onResume, so an earlier configuration change changes
		// nothing.
		if (ImagesGridView != null) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				ImagesGridView.setNumColumns(4);
			} else {
				ImagesGridView.setNumColumns(3);
			}
		}
	}

	private void showLoading() {
		// Both views must have been found, but only the container's visibility is changed.
		if (loadingView != null && loadingPD != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	private void hideLoading() {
		if (loadingView != null && loadingPD != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears the framework's private child fragment manager through
	 * reflection when the fragment is detached.
	 **/
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			// If the field is not present, the checked exception is rethrown unchecked, so
			// detaching fails instead of going on silently.
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
