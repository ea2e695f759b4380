/*
 * Shows the images of one gallery, chosen by the "galleryid" argument, in a grid.
 * onActivityCreated gives GetMemberGalleryImages a shared list and a one-count latch, then starts
 * LoadGalleryImages, which blocks on that latch off the UI thread. When the latch opens, it fills
 * the grid from the list or shows an empty message. onPause cancels an unfinished wait, and
 * onResume restarts the wait only when it was cancelled. The column count follows orientation: 4
 * in landscape and 3 otherwise.
 */
package com.ObreVex.Pixels.Fragments;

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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Ixrizo.R;
import com.ObreVex.Pixels.Adapters.MemberImagesGridAdapter;
import com.ObreVex.Pixels.AsyncTasks.GetMemberGalleryImages;
import com.ObreVex.Pixels.DetailsViewActivity;
import com.ObreVex.Pixels.model.aGridImage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class MemberGalleryImagesFragment extends Fragment {

	private Activity mContext;

	private Dialog alert;

	/**
	 * The list is shared with the fetch task, and it is read only after the latch opens. Grid
	 * positions index straight into it.
	 */
	private ArrayList<aGridImage> MemberGalleryImagesArrayList;

	private String GalleryId;

	/**
	 * The latch has a count of one. LoadGalleryImages stays blocked until code holding this latch
	 * counts it down.
	 */
	private CountDownLatch fragmentLatch;

	private LoadGalleryImages LGITask;

	private GridView GalleryImagesGridView;

	private RelativeLayout loadingView;

	private ProgressBar loadingPD;

	private MemberImagesGridAdapter memberImagesGridAdapter;

	private TextView EmptyGridTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With no parent there is nothing to attach to, so no view is made.
		if (container == null) {
			return null;
		}

		// attachToRoot is false because the fragment manager adds the returned view itself.
		LinearLayout root = (LinearLayout) inflater.inflate(
				R.layout.profile_grid_layout, container, false);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();

		// These views are looked up in this fragment's own view: the one it replaces is still
		// in the holder while this one is set up.
		GalleryImagesGridView = (GridView) getView().findViewById(R.id.gridview);

		EmptyGridTextView = (TextView) getView()
				.findViewById(R.id.empty_grid_textview);

		loadingView = (RelativeLayout) getView()
				.findViewById(R.id.Profile_ProgressDialog_View);
		loadingPD = (ProgressBar) getView()
				.findViewById(R.id.Profile_ProgressDialog);

		MemberGalleryImagesArrayList = new ArrayList<aGridImage>();

		// If the "galleryid" argument is missing, an empty id is passed on unchanged.
		GalleryId = getArguments().getString("galleryid", "");

		// The latch is made once per onActivityCreated, so a wait restarted from onResume reuses
		// it. If the count has already reached zero, the new wait returns at once.
		fragmentLatch = new CountDownLatch(1);

		GetMemberGalleryImages getMemberGalleryImages = new GetMemberGalleryImages(
				GalleryId, MemberGalleryImagesArrayList, mContext,
				fragmentLatch);
		getMemberGalleryImages.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		LGITask = new LoadGalleryImages();
		// Both tasks go to the thread pool, so the blocking wait runs beside the fetch instead of
		// queuing behind it.
		LGITask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	@Override
	public void onResume() {
		super.onResume();
		mContext = getActivity();
		// A restart happens only after onPause cancelled the wait. A wait that finished is not run
		// again.
		if (LGITask != null && LGITask.isCancelled()) {
			LGITask = new LoadGalleryImages();
			LGITask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// cancel(true) interrupts the blocked await(), so the finally block returns null.
		// onCancelled then runs in place of onPostExecute.
		if (LGITask != null && LGITask.getStatus() != AsyncTask.Status.FINISHED)
			LGITask.cancel(true);
	}

	private class LoadGalleryImages extends AsyncTask<Void, Void, String> {

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// onPostExecute is not called after a cancel, so the spinner is hidden here instead.
			hideLoading();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				fragmentLatch.await();

				return "SUCCESS";
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (Exception ex) {
			} finally {
				// A return inside finally overrides the try's "SUCCESS". A cancelled task
				// therefore always yields null.
				if (isCancelled()) {
					return null;
				}
			}
			// This line is reached after an exception is caught without a cancel, so whatever the
			// list holds is still shown.
			return "SUCCESS";
		}

		@Override
		protected void onPostExecute(String result) {
			hideLoading();
			// A null result means the task was cancelled, and the views are left as they are.
			if (result != null) {
				if (MemberGalleryImagesArrayList.size() > 0) {
					memberImagesGridAdapter = new MemberImagesGridAdapter(
							mContext, MemberGalleryImagesArrayList,
							0);
					GalleryImagesGridView.setAdapter(memberImagesGridAdapter);
					if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
							GalleryImagesGridView.setNumColumns(4);
					}else{
						GalleryImagesGridView.setNumColumns(3);
					}
					// Image loading is paused while the grid scrolls and while it flings (both
					// flags are true).
					GalleryImagesGridView
							.setOnScrollListener(new PauseOnScrollListener(
									ImageLoader.getInstance(), true, true));
					GalleryImagesGridView
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									Intent imgViewIntent = new Intent(mContext,
											DetailsViewActivity.class);
									imgViewIntent.putExtra("from", "profile");
									// The position indexes the same list the adapter was built
									// from.
									imgViewIntent.putExtra("clicked-id",
											MemberGalleryImagesArrayList.get(
													position).imageID);
									mContext.startActivity(imgViewIntent);
									mContext.overridePendingTransition(
											R.anim.push_left_in,
											R.anim.push_left_out);
								}
							});
				} else {
					GalleryImagesGridView.setVisibility(View.GONE);
					EmptyGridTextView.setVisibility(View.VISIBLE);
					EmptyGridTextView
							.setText("There are no images found in this gallery.");
				}
			}

		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The grid is null until onActivityCreated runs, so a configuration change before then
		// changes nothing.
		if (GalleryImagesGridView != null) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				GalleryImagesGridView.setNumColumns(4);
			} else {
				GalleryImagesGridView.setNumColumns(3);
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
