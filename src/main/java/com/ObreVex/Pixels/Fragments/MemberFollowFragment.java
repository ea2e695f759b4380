/*
 * Shows a grid of the members that one profile's member follows or is followed by, as picked by
 * the "followtag" argument. onActivityCreated either starts GetMemberFollowData, handing it the
 * shared list and a one-count latch, or reads a cached list through LocalPersistence and releases
 * the latch itself. LoadFollows shows the loading view, waits on that latch on a pool thread, and
 * then on the main thread binds the list to the grid, sizes the columns by device type and
 * orientation, or shows an empty-state message. onPause cancels LoadFollows and onResume restarts
 * it, and tapping a cell opens that member's profile.
 */
package com.ObreVex.Pixels.Fragments;

import Utils.LocalPersistence;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Ixrizo.R;
import com.ObreVex.Pixels.Adapters.MemberFollowingGridAdapter;
import com.ObreVex.Pixels.AsyncTasks.GetMemberFollowData;
import com.ObreVex.Pixels.BaseActivity;
import com.ObreVex.Pixels.ViewProfileActivity;
import com.ObreVex.Pixels.model.aFollowUser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class MemberFollowFragment extends Fragment {
    private Activity mContext;
    /**
     * FollowTag comes from the "followtag" argument; the value "following" gives the not-following
     * empty message, and any other value gives the followers wording.
     */
    private String memberid, membertype, FollowTag, memberName;
    private LoadFollows LFTask;
    private MemberFollowingGridAdapter memberFollowingGridAdapter;
    /**
     * The same list object is handed to GetMemberFollowData and later to the grid adapter, and the
     * click listener indexes it by grid position, so it must not be swapped after binding.
     */
    private ArrayList<aFollowUser> FollowUsersArrayList;
    private GridView FollowGridView;
    private TextView EmptyGridTextView;
    private RelativeLayout loadingView;
    private ProgressBar loadingPD;
    /**
     * Count of one: LoadFollows blocks on it until the cache branch counts it down or
     * GetMemberFollowData, which is handed it, does.
     */
    private CountDownLatch fragmentLatch;
    private FrameLayout GridHolderFrameLayout;
    private LinearLayout WeightLayoutLeft, WeightLayoutRight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container no view is inflated and null is returned.
        if(container == null) {
            return null;
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        LinearLayout rootView = (LinearLayout)inflater.inflate(R.layout.profile_grid_layout, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        FollowUsersArrayList = new ArrayList<aFollowUser>();
        fragmentLatch = new CountDownLatch(1);
        // The arguments bundle must be set before this runs; every key here is read from it
        // without a fallback.
        memberid = getArguments().getString("memberid");
        membertype = getArguments().getString("membertype");
        FollowTag = getArguments().getString("followtag");
        // The cast needs the host to be ViewProfileActivity; the name shown there now is kept for
        // the empty-grid message.
        memberName = ((ViewProfileActivity)mContext).UserNameTextView.getText().toString();

        // These views are looked up in this fragment's own view: the one it replaces is still
        // in the holder while this one is set up.
        loadingView = (RelativeLayout) getView().findViewById(R.id.Profile_ProgressDialog_View);
        loadingPD = (ProgressBar) getView().findViewById(R.id.Profile_ProgressDialog);

        FollowGridView = (GridView) getView().findViewById(R.id.gridview);
        EmptyGridTextView = (TextView) getView().findViewById(R.id.empty_grid_textview);
        WeightLayoutLeft = (LinearLayout) getView().findViewById(R.id.weight_layout_left);
        WeightLayoutRight = (LinearLayout) getView().findViewById(R.id.weight_layout_right);
        GridHolderFrameLayout = (FrameLayout) getView().findViewById(R.id.frame_holder);

        // The freshness check is keyed by both the follow tag and the member id; a stale or absent
        // file takes the network branch.
        if(LocalPersistence.isFileOlderThanFiveMinutes(mContext, FollowTag, memberid)) {
            Log.d("OLDER", memberid);
            GetMemberFollowData getMemberFollowData = new GetMemberFollowData(memberid, membertype, FollowUsersArrayList,
                                                                              mContext, fragmentLatch, FollowTag);
            // It runs on the thread pool so it can proceed while LoadFollows holds another pool
            // thread blocked on the latch.
            getMemberFollowData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Log.d("NEWER", memberid);
            // The cached list replaces the field, and the latch is released at once so LoadFollows
            // does not wait.
            FollowUsersArrayList = (ArrayList<aFollowUser>)LocalPersistence.readObjectFromFile(mContext, FollowTag);
            fragmentLatch.countDown();
        }

        // Started only after one of the branches above has set up the list and latch, since
        // LoadFollows reads both.
        LFTask = new LoadFollows();
        LFTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onResume() {
        super.onResume();
        mContext = getActivity();
        // Only a task that onPause cancelled is restarted; a running or finished task is left
        // alone, so the first resume after onActivityCreated does not start a second one. If the
        // latch is already at zero the new task goes straight to binding.
        if (LFTask != null && LFTask.isCancelled()) {
            LFTask = new LoadFollows();
            LFTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // cancel(true) interrupts a thread blocked in await; the finally block in doInBackground
        // then returns null, and a cancelled task does not reach onPostExecute.
        if (LFTask != null && LFTask.getStatus() != AsyncTask.Status.FINISHED) {
            LFTask.cancel(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The grid is null until onActivityCreated has run. Portrait gives 2 columns with layout
        // weight 0; landscape gives 3 columns with weight 3, both with 30dp spacing.
        if(FollowGridView != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                FollowGridView.setNumColumns(2);
                WeightLayoutLeft.setVisibility(View.VISIBLE);
                WeightLayoutRight.setVisibility(View.VISIBLE);
                FollowGridView.setVerticalSpacing(dpToPx(30));
                FollowGridView.setHorizontalSpacing(dpToPx(30));
                GridHolderFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                                                                                    WindowManager.LayoutParams.WRAP_CONTENT,
                                                                                    0));
            } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                FollowGridView.setNumColumns(3);
                WeightLayoutLeft.setVisibility(View.VISIBLE);
                WeightLayoutRight.setVisibility(View.VISIBLE);
                FollowGridView.setVerticalSpacing(dpToPx(30));
                FollowGridView.setHorizontalSpacing(dpToPx(30));
                GridHolderFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                                                                                    WindowManager.LayoutParams.WRAP_CONTENT,
                                                                                    3));
            }
        }
    }

    /**
     * Both views must have been found; only the container view is toggled.
     */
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

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the framework's private child fragment manager through reflection
        try {
            // Sets Fragment's private mChildFragmentManager to null after detach. If the running
            // platform lacks that field, the exception is wrapped and thrown out of onDetach.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The result is null when the task was cancelled and "SUCCESS" otherwise; onPostExecute binds
     * only on a non-null result.
     */
    private class LoadFollows extends AsyncTask <Void, Void, String> {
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
            if (isCancelled()) {
                return null;
            }
            try {
                // Blocks this pool thread until the latch reaches zero.
                fragmentLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
                return("SUCCESS");
            } catch (Exception e) {
                return("SUCCESS");
            } finally {
                // The finally block runs on every path and its return overrides the catch returns:
                // an interrupt from cancel(true) reaches the "SUCCESS" in the catch, but
                // isCancelled() is true here, so null is returned.
                if (isCancelled()) {
                    return null;
                }
            }
            return ("SUCCESS");
        }

        @Override
        protected void onPostExecute(String Results) {
            hideLoading();

            // The loading view is hidden even when binding is skipped.
            if(Results != null) {
                if(FollowUsersArrayList.size() > 0) {
                    memberFollowingGridAdapter = new MemberFollowingGridAdapter(mContext, FollowUsersArrayList);
                    FollowGridView.setAdapter(memberFollowingGridAdapter);

                    // Tablets use 2 columns in portrait and 3 in landscape, with 30dp spacing and
                    // weight 3. Phones are set up only in portrait, with 1 column, 20dp spacing
                    // and weight 5, so in phone landscape the layout's own column settings stay.
                    if (BaseActivity.getIsTablet()) {
                        int orientation = mContext.getResources().getConfiguration().orientation;
                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            FollowGridView.setNumColumns(2);
                            WeightLayoutLeft.setVisibility(View.VISIBLE);
                            WeightLayoutRight.setVisibility(View.VISIBLE);
                            FollowGridView.setVerticalSpacing(dpToPx(30));
                            FollowGridView.setHorizontalSpacing(dpToPx(30));
                            GridHolderFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                                                                                                WindowManager.LayoutParams.WRAP_CONTENT, 3));
                        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            FollowGridView.setNumColumns(3);
                            WeightLayoutLeft.setVisibility(View.VISIBLE);
                            WeightLayoutRight.setVisibility(View.VISIBLE);
                            FollowGridView.setVerticalSpacing(dpToPx(30));
                            FollowGridView.setHorizontalSpacing(dpToPx(30));
                            GridHolderFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                                                                                                WindowManager.LayoutParams.WRAP_CONTENT, 3));
                        }
                    } else {
                        int orientation = mContext.getResources().getConfiguration().orientation;
                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            FollowGridView.setNumColumns(1);
                            WeightLayoutLeft.setVisibility(View.VISIBLE);
                            WeightLayoutRight.setVisibility(View.VISIBLE);
                            FollowGridView.setVerticalSpacing(dpToPx(20));
                            FollowGridView.setHorizontalSpacing(dpToPx(20));
                            GridHolderFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                                                                                                WindowManager.LayoutParams.WRAP_CONTENT, 5));
                        }
                    }

                    // Image loading is paused while the grid is scrolled and while it is flung.
                    FollowGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
                    FollowGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The position indexes the same list the adapter was built from, so
                            // cell and member line up.
                            String vMemberId = FollowUsersArrayList.get(position).memberId;
                            String vMemberType = FollowUsersArrayList.get(position).memberType;
                            Bundle bundle = new Bundle();
                            bundle.putString("memberid", vMemberId);
                            bundle.putString("membertype", vMemberType);
                            Intent intent = new Intent(mContext, ViewProfileActivity.class);
                            intent.putExtras(bundle);
                            mContext.startActivity(intent);
                            // Called right after startActivity so the slide animation applies to
                            // this transition.
                            mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    });
                } else {
                    // The grid is hidden and the text view shown in its place.
                    FollowGridView.setVisibility(View.GONE);
                    EmptyGridTextView.setVisibility(View.VISIBLE);
                    if(FollowTag.equals("following")) {
                        EmptyGridTextView.setText(memberName + " is not following any other members");
                    } else {
                        EmptyGridTextView.setText(memberName + " does not have any followers");
                    }
                }
            }
        }
    }

    /**
     * Uses the system display metrics and truncates toward zero; for example, 30dp at density 2.0
     * gives 60px, and 30dp at 1.5 gives 45px.
     */
    public static int dpToPx(int dp)
    {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int px = (int) (dp * (displayMetrics.density));
        return px;
    }
}
