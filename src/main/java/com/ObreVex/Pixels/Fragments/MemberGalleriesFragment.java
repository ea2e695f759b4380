/*
 * Shows a member's image galleries in a grid, taken as a serialized list from the "galleries"
 * argument. Each onResume looks up the views again, rereads the arguments and starts
 * LoadGalleries, whose background step returns at once, so it only shows the loading view and
 * then, on the main thread, binds the grid or shows an empty message. Tapping a gallery marks the
 * matching row in the host activity's gallery list and puts a MemberGalleryImagesFragment for that
 * gallery into the fragment holder.
 */
package com.ObreVex.Pixels.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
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
import com.ObreVex.Pixels.Adapters.MemberGalleriesGridAdapter;
import com.ObreVex.Pixels.BaseActivity;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.ViewProfileActivity;
import com.ObreVex.Pixels.model.aGallery;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class MemberGalleriesFragment extends Fragment {
    private Activity mContext;
    private GridView GalleriesGridView;
    private String memberId, memberType, memberName;
    private ArrayList<aGallery> GalleriesArrayList;
    private CountDownLatch fragmentLatch;
    private MemberGalleriesGridAdapter memberGalleriesGridAdapter;
    private TextView EmptyGridTextView;
    private RelativeLayout loadingView;
    private ProgressBar loadingPD;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(container == null) {
            return null;
        }
        LinearLayout rootView = (LinearLayout)inflater.inflate(R.layout.profile_grid_layout, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views and arguments are set up in onResume instead, so they are read again each time the
        // fragment resumes.
        mContext = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        mContext = getActivity();

        GalleriesGridView = (GridView) getView().findViewById(R.id.gridview);
        EmptyGridTextView = (TextView) getView().findViewById(R.id.empty_grid_textview);
        loadingView = (RelativeLayout) getView().findViewById(R.id.Profile_ProgressDialog_View);
        loadingPD = (ProgressBar) getView().findViewById(R.id.Profile_ProgressDialog);

        // The "galleries" list must be present, since onPostExecute calls size() on it.
        GalleriesArrayList = (ArrayList<aGallery>)getArguments().getSerializable("galleries");
        // When the member id or type is missing, the values default to the current user's from
        // DataStore.
        memberId = getArguments().getString("memberid", DataStore.getUserMemberId());
        memberType = getArguments().getString("membertype", DataStore.getUserMemberType());
        // The cast needs the host to be ViewProfileActivity; the name is kept for the empty-grid
        // message.
        memberName = ((ViewProfileActivity)mContext).UserNameTextView.getText().toString();

        fragmentLatch = new CountDownLatch(1);
        // A new task is started on every resume; onPause does not cancel it.
        LoadGalleries LGTask = new LoadGalleries();
        LGTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape gives 4 columns; portrait or any other orientation gives 3, the same rule
        // onPostExecute applies.
        if(GalleriesGridView != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                GalleriesGridView.setNumColumns(4);
            } else {
                GalleriesGridView.setNumColumns(3);
            }
        }
    }

    private void showLoading() {
        if(loadingView != null && loadingPD != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if(loadingView != null && loadingPD != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets Fragment's private mChildFragmentManager to null after detach; a missing field or
     * denied access is wrapped and thrown out of onDetach.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the framework's private child fragment manager through reflection
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private class LoadGalleries extends AsyncTask <Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void Result) {
            // The loading view shown in onPreExecute is hidden before either branch.
            hideLoading();

            // An empty list hides the grid and shows the text message instead.
            if(GalleriesArrayList.size() > 0) {
                memberGalleriesGridAdapter = new MemberGalleriesGridAdapter(mContext, GalleriesArrayList);
                GalleriesGridView.setAdapter(memberGalleriesGridAdapter);

                if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    GalleriesGridView.setNumColumns(4);
                } else {
                    GalleriesGridView.setNumColumns(3);
                }
                GalleriesGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
                GalleriesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ViewProfileActivity activity = (ViewProfileActivity)mContext;
                        // All rows in the host's gallery list are unchecked first, so only the
                        // tapped gallery stays checked.
                        activity.UncheckAll(activity.GalleriesListAdapter);
                        // The host list is offset by one from the grid, so grid cell 0 checks list
                        // item 1 and cell 2 checks item 3.
                        activity.GalleriesListAdapter.getListItem(position + 1).isChecked = true;
                        activity.GalleriesListAdapter.notifyDataSetChanged();
                        // On phones the selector text also shows the chosen gallery's name.
                        if(!BaseActivity.getIsTablet()) {
                            activity.SelectorTextView.setText(activity.GalleriesListAdapter.getListItem(position + 1).itemName);
                        }
                        String galleryId = GalleriesArrayList.get(position).galleryid;
                        Bundle bundle = new Bundle();
                        bundle.putString("galleryid", galleryId);

                        // The gallery-images fragment replaces whatever is in
                        // R.id.fragment_holder. The transaction adds nothing to the back stack, so
                        // Back does not return to this grid.
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        MemberGalleryImagesFragment imagesFragment = new MemberGalleryImagesFragment();
                        imagesFragment.setArguments(bundle);
                        ft.replace(R.id.fragment_holder, imagesFragment);
                        ft.commit();
                    }
                });
            } else {
                GalleriesGridView.setVisibility(View.GONE);
                EmptyGridTextView.setVisibility(View.VISIBLE);
                EmptyGridTextView.setText(memberName + " has not created any image galleries.");
            }
        }
    }

}
