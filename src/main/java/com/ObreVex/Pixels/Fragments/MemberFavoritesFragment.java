/*
 * Shows the images a member has favourited in a grid on the profile screen. onActivityCreated
 * starts GetMemberFavoriteImages, which is given the shared list and fragmentLatch. Next to it
 * runs LoadFavoriteImages, which waits on that latch and on the activity's Latch, then builds the
 * grid on the UI thread. onPause cancels the waiting task and onResume starts a new one. The
 * grid's column count follows the screen orientation, and an empty list shows a message that names
 * the member in place of the grid.
 */
package com.ObreVex.Pixels.Fragments;

import android.app.Activity;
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
import com.ObreVex.Pixels.AsyncTasks.GetMemberFavoriteImages;
import com.ObreVex.Pixels.DetailsViewActivity;
import com.ObreVex.Pixels.ViewProfileActivity;
import com.ObreVex.Pixels.model.aGridImage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class MemberFavoritesFragment extends Fragment{

    /**
     * GetMemberFavoriteImages fills this list and LoadFavoriteImages.onPostExecute reads it once
     * the latches release. The item click handler indexes into it by grid position.
     */
    private ArrayList<aGridImage> MemberFavoriteImagesArrayList;
    private GridView FavoriteImagesGridView;
    private MemberImagesGridAdapter FavoriteImagesGridAdapter;
    private RelativeLayout loadingView;
    private ProgressBar loadingPD;
    private TextView EmptyGridTextView;
    private Activity mContext;
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if ( container == null ) {
            return null;
        }

        return (LinearLayout) inflater.inflate( R.layout.profile_grid_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        FavoriteImagesGridView = (GridView) getView().findViewById(R.id.gridview);
        EmptyGridTextView = (TextView) getView().findViewById(R.id.empty_grid_textview);
        loadingView =  (RelativeLayout) getView().findViewById(R.id.Profile_ProgressDialog_View);
        loadingPD = (ProgressBar) getView().findViewById(R.id.Profile_ProgressDialog);
        MemberFavoriteImagesArrayList = new ArrayList<aGridImage>();
        MemberId =  this.getArguments().getString("memberid", "");
        MemberType =  this.getArguments().getString("membertype", "");
        // Reads the name already shown by ViewProfileActivity, so this fragment must be hosted by
        // that activity or the cast fails.
        MemberName =  ((ViewProfileActivity) mContext).UserNameTextView.getText().toString();
        // Has a count of one and is given to the fetch task. LoadFavoriteImages blocks on it in
        // the background.
        fragmentLatch = new CountDownLatch(1);

        // The fetch starts before the loader. Both run on the shared thread pool, so the loader's
        // wait runs alongside the fetch.
        new GetMemberFavoriteImages(MemberId, MemberType, MemberFavoriteImagesArrayList, mContext, fragmentLatch).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        LFITask = new LoadFavoriteImages();
        LFITask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onResume(){
        super.onResume();
        mContext = getActivity();
        // Only a task cancelled by onPause is restarted. A finished task is not run again, so the
        // grid is not rebuilt on every resume.
        if(LFITask !=null && LFITask.isCancelled()){
            LFITask = new LoadFavoriteImages();
            LFITask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    @Override
    public void onPause(){
        super.onPause();
        // cancel(true) interrupts the latch wait. onResume starts a new task, so the grid is still
        // filled after a pause.
        if(LFITask !=null && LFITask.getStatus() != AsyncTask.Status.FINISHED){
            LFITask.cancel(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(FavoriteImagesGridView !=null){
            // Landscape gets 4 columns. Every other orientation gets 3.
            if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
                FavoriteImagesGridView.setNumColumns(4);
            }else{
                FavoriteImagesGridView.setNumColumns(3);
            }
        }
    }


    private class LoadFavoriteImages extends AsyncTask<Void, Void, String> {
        ViewProfileActivity context;
        protected void onPreExecute(){
            super.onPreExecute();
            showLoading();
        }
        @Override
        protected String doInBackground(Void... params) {
            // Returns at once if the task was cancelled before it started.
            if(isCancelled()) return null;
            try {
                // Waits first for this fragment's fetch, then for the activity's own Latch. Both
                // must count down before the grid is built.
                fragmentLatch.await();
                context = (ViewProfileActivity) mContext;
                context.Latch.await();
                // Any failure while waiting still returns "SUCCESS", so the grid is built from
                // whatever the list holds. If the task was cancelled, the return in finally
                // replaces that result with null.
                return "SUCCESS";
            }catch (InterruptedException e) {
                e.printStackTrace();
                return "SUCCESS";
            }catch(Exception e){
                return "SUCCESS";
            }finally {
                if(isCancelled()){
                    return null;
                }
            }
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
        @Override
        protected void onPostExecute(String result) {
            hideLoading();
            System.out.println("Checking Favorites");
            // A null result means the task was cancelled. AsyncTask does not normally call
            // onPostExecute for a cancelled task, so this is a second guard.
            if(result  != null){
                if(MemberFavoriteImagesArrayList.size()>0){
                    FavoriteImagesGridAdapter = new MemberImagesGridAdapter(mContext, MemberFavoriteImagesArrayList, 0);
                    FavoriteImagesGridView.setAdapter(FavoriteImagesGridAdapter);
                    if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                        FavoriteImagesGridView.setNumColumns(4);
                    }else{
                        FavoriteImagesGridView.setNumColumns(3);
                    }
                    // Pauses ImageLoader requests while the grid scrolls or flings.
                    FavoriteImagesGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
                    FavoriteImagesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            Intent myIntent = new Intent(mContext, DetailsViewActivity.class);
                            // DetailsViewActivity receives the source "favorite" and the id of the
                            // image at the clicked position.
                            myIntent.putExtra("from", "favorite");
                            myIntent.putExtra("clicked-id", MemberFavoriteImagesArrayList.get(position).imageID);
                            mContext.startActivity(myIntent);
                            mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    });
                }else{
                    System.out.println("No Favorites");
                    FavoriteImagesGridView.setVisibility(View.GONE);
                    EmptyGridTextView.setVisibility(View.VISIBLE);
                    EmptyGridTextView.setText(MemberName + " has not favourited any images");
                }

            }
        }
    }

    private void showLoading() {
        // Both views must have been found. If either lookup failed, the loading view is left
        // unchanged.
        if (loadingView != null && loadingPD != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (loadingView != null && loadingPD != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears Fragment's private child fragment manager by reflection on detach. If the field
        // is missing or cannot be accessed, detach fails with a RuntimeException.
        try {
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private LoadFavoriteImages LFITask;
    private String MemberId;
    private String MemberName;
    private String MemberType;
    private CountDownLatch fragmentLatch;

}
