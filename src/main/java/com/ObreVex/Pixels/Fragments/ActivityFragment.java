/*
 * Shows a list of activity items for one member, either incoming or outgoing as chosen by the
 * fragment arguments. It takes the items from a local cache file when that file belongs to the
 * same member and the fragment is not selected; otherwise it starts a fetch task. In both cases a
 * CountDownLatch created in onActivityCreated is released, by the cache path directly or by the
 * fetch task it is handed. A watcher task waits on that latch, then binds ActivityAdapter to the
 * static parsedContent, favList and likeList, starts fav and like status lookups as the user
 * scrolls, and scrolls to a target item. Because most state is static, adapters and async tasks
 * use the static trigger methods to open windows, comments, likes, favorites and deletions against
 * the most recently created fragment.
 */
package com.ObreVex.Pixels.Fragments;

import Utils.LocalPersistence;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Ixrizo.R;
import com.ObreVex.Pixels.Adapters.ActivityAdapter;
import com.ObreVex.Pixels.AdvanceActivityWindow;
import com.ObreVex.Pixels.AsyncTasks.AFAddToFavorites;
import com.ObreVex.Pixels.AsyncTasks.AFAddToLikes;
import com.ObreVex.Pixels.AsyncTasks.AFGetUserFavStatus;
import com.ObreVex.Pixels.AsyncTasks.AFGetUserLikeStatus;
import com.ObreVex.Pixels.AsyncTasks.DeleteActivityComment;
import com.ObreVex.Pixels.AsyncTasks.GetIncomingActivityContent;
import com.ObreVex.Pixels.AsyncTasks.GetOutgoingActivityContent;
import com.ObreVex.Pixels.BaseActivity;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.PixelsLoginActivity;
import com.ObreVex.Pixels.ViewProfileActivity;
import com.ObreVex.Pixels.model.aGridImage;
import com.ObreVex.Pixels.model.aTargetImageInfo;
import com.ObreVex.Pixels.model.anActivityItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;

/**
 * Most fields are static, so every instance shares them; the instance whose onActivityCreated ran
 * last supplies mContext and mFragContext, which is the one the static trigger methods act on.
 */
public class ActivityFragment extends Fragment {
    private ListView contentLV;
    /**
     * Set in onActivityCreated; resetData and the watcher use it without a null check, so both
     * need onActivityCreated to have run first.
     */
    private static TextView emptyText;
    private static Activity mContext;
    /**
     * Stays null until the watcher binds a non-empty list; onConfigurationChanged and
     * refreshActivitiesView rebuild the adapter only after that, replacing it instead of notifying
     * it.
     */
    public static ActivityAdapter Aadapter;
    /**
     * Holds items by list position; favList and likeList use the same indexes, so position 4 here
     * pairs with index 4 in each flag list.
     */
    public static ArrayList<anActivityItem> parsedContent;
    static private HashSet<String> singleID;
    /**
     * Positions whose fav and like lookups have already been started, so the scroll listener does
     * not start a second pair for the same row; it is created only by resetData, so SetUpScroll
     * needs resetData to have run.
     */
    public static HashSet<Integer> loadingItemPOS;
    static HashSet<Integer>loadedItemPOS;
    /**
     * Per-position flags for favorites and likes, parallel to parsedContent; alterFavStatus and
     * alterLikeStatus overwrite single entries by index.
     */
    private static ArrayList<Boolean> favList, likeList;
    private RelativeLayout loadingView;
    private ProgressBar loadingPD;
    /**
     * Created with a count of one in each onActivityCreated; once it has been counted down, any
     * later await returns at once, so a watcher restarted in onResume binds immediately instead of
     * waiting for new data.
     */
    private CountDownLatch getContentLatch;
    private GetContentLatchWatcher getContentTask;
    private static Fragment mFragContext;
    private String requiredTag;
    /**
     * Set by TriggerCommentView and TriggerDelete; -1 means no position has been recorded yet.
     */
    public static int TargetItemPos = -1, TargetItemCommentPos = -1;
    private ProgressBar loadingComment;
    /**
     * True for portrait and false for landscape; it is passed to every ActivityAdapter this class
     * builds.
     */
    private boolean orientationCheck = true;
    private String memberId = "",  memberType="";
    private boolean isIncoming = true;
    private boolean isSelected = true;
    private boolean isTab = true;

    /**
     * Request code sent with startActivityForResult and matched in onActivityResult.
     */
    static final int ADV_WINDOW_REQUEST = 1;
    /**
     * Set by onActivityResult to the row's comment spinner and its position; refreshActivitiesView
     * hides the spinner and jumps back to the position, and a position of 0 means no jump.
     */
    private View itemView;
    private int item_pos = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if(container==null){
            // Without a container the fragment has no view.
            return null;
        }else {
            // attachToRoot is false because the framework adds the returned view to the container
            // itself.
            return ((LinearLayout) inflater.inflate(R.layout.activity_main_view, container, false));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape clears the flag; portrait and any other orientation set it, and both
        // branches rebuild the adapter over the same shared lists.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationCheck = false;
            if(Aadapter != null && contentLV != null) {
                Aadapter = new ActivityAdapter(mContext, parsedContent, orientationCheck, favList, likeList,isTab);
                contentLV.setAdapter(Aadapter);
            }
        } else {
            orientationCheck = true;
            if(Aadapter != null && contentLV != null) {
                Aadapter = new ActivityAdapter(mContext, parsedContent, orientationCheck, favList, likeList,isTab);
                contentLV.setAdapter(Aadapter);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Assigned before anything else so the static trigger methods and the fetch tasks started
        // below refer to this instance.
        mFragContext = this;
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();

        //INITIATE LISTVIEW
        contentLV = (ListView)getView().findViewById(R.id.Activit_Main_LV);

        //LOADING
        loadingView = (RelativeLayout)getView().findViewById(R.id.Profile_ProgressDialog_View);
        loadingPD = (ProgressBar)getView().findViewById(R.id.Profile_ProgressDialog);

        mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        //INITIALIZE OO FOR COMMENTS
        mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // A fresh list here gives addParsedContentData and setParsedContentData something non-null
        // to add into before any reset.
        parsedContent = new ArrayList<>();

        isTab = BaseActivity.getIsTablet();

        //SPECIFY TASK SYNC ENTITY
        getContentLatch = new CountDownLatch(1);
        emptyText = (TextView)getView().findViewById(R.id.empty_activity);

        // getArguments() is used unchecked, so the fragment must be created with an arguments
        // bundle; missing keys fall back to the logged-in user's member id and type, and to "all"
        // for the filter and targets.
        isSelected = getArguments().getBoolean("selected", true);
        isIncoming = getArguments().getBoolean("isIncoming", true);
        memberId = getArguments().getString("memberid", DataStore.getUserMemberId());
        memberType = getArguments().getString("membertype", DataStore.getUserMemberType());
        filterId = getArguments().getString("FilterID", "all");
        targetIMGID = getArguments().getString("target_imageid","all");
        targetMEMID = getArguments().getString("target_memid","all");
        targetMEMType = getArguments().getString("target_memtype","all");
        requiredTag = getArguments().getString("required_tag", "failed_to_get_tag");

        String logFileName;

        // Incoming and outgoing activity are cached in separate files, chosen by this name.
        if(isIncoming)
            logFileName = "incoming";
        else
            logFileName = "outgoing";

        Log.d("NEWER", memberId);
        // Checks whether the cached file was written for memberId, so one member's cache is never
        // shown for another.
        Boolean isCorrectMember = LocalPersistence.isFileFromSameMemberActivity(mContext, logFileName, memberId);
        Log.d("NEWER", isCorrectMember.toString());

        // A selected fragment always fetches; the cache is tried only when the fragment is
        // unselected and the file belongs to this member. For example, isSelected false with a
        // matching member reads the file, and a mismatched member fetches.
        if(!isCorrectMember || isSelected)
        {
            if(isIncoming)
                new GetIncomingActivityContent(requiredTag,mContext, getContentLatch, memberType,  memberId,filterId, mFragContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                new GetOutgoingActivityContent(requiredTag,mContext, getContentLatch, memberType,  memberId,filterId, mFragContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            Log.d("INNER", memberId);
            // The cached list is positional and must match the order it was written in: 0 items, 1
            // single ids, 2 fav flags, 3 like flags, 4 grid images for
            // ViewProfileActivity.currentActivityList. The casts are unchecked, so a different
            // layout fails only when the elements are used.
            ArrayList<Object> ReturnedContent = (ArrayList<Object>) LocalPersistence.readObjectFromFileActivity(mContext, logFileName);
            // A missing file or an empty list falls back to a fetch with the same arguments.
            if(ReturnedContent!=null) {
                Log.e("ARRAYSIZE", Integer.toString(ReturnedContent.size()));
                if (ReturnedContent.size()>0) {
                    //Has local data that is ok to use
                    resetData();
                    ArrayList<anActivityItem> parData = (ArrayList<anActivityItem>) ReturnedContent.get(0);
                    setParsedContentData(parData);
                    HashSet<String> SIDData = (HashSet<String>) ReturnedContent.get(1);
                    setSingleID(SIDData);
                    ArrayList<Boolean> favData = (ArrayList<Boolean>) ReturnedContent.get(2);
                    // Index 1 selects the favorite flags and index 2 the like flags, matching the
                    // order the cache stores them in.
                    getBooleanList(1).addAll(favData);
                    ArrayList<Boolean> likeData = (ArrayList<Boolean>) ReturnedContent.get(3);
                    getBooleanList(2).addAll(likeData);

                    ArrayList<aGridImage> newIds = (ArrayList<aGridImage>) ReturnedContent.get(4);
                    ViewProfileActivity.currentActivityList.addAll(newIds);

                    // Releases the watcher exactly as a finished fetch task would, so both paths
                    // bind the list the same way.
                    getContentLatch.countDown();
                }
                else {
                    if(isIncoming)
                        new GetIncomingActivityContent(requiredTag,mContext, getContentLatch, memberType,  memberId,filterId, mFragContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    else
                        new GetOutgoingActivityContent(requiredTag,mContext, getContentLatch, memberType,  memberId,filterId, mFragContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
            else {
                //PERFORM ASYNC TO FETCH DATA
                if(isIncoming)
                    new GetIncomingActivityContent(requiredTag,mContext, getContentLatch, memberType,  memberId,filterId, mFragContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    new GetOutgoingActivityContent(requiredTag,mContext, getContentLatch, memberType,  memberId,filterId, mFragContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        //CALL CONTENT LATCH WATCHER TASK
        getContentTask = new GetContentLatchWatcher(requiredTag);
        getContentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        SwipeRefreshLayout swipeView = (SwipeRefreshLayout)getView().findViewById(R.id.swipe);

        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The refetch starts one second later, after the spinner has been turned off; it
                // receives the already-released latch, so this method starts no watcher and does
                // not rebind the list itself.
                swipeView.setRefreshing(true);
                Log.d("Swipe", "Refreshing Activities");

                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeView.setRefreshing(false);
                        if(isIncoming)
                            // Refresh Incoming Activities
                            new GetIncomingActivityContent(requiredTag, mContext, getContentLatch, memberType, memberId,filterId, mFragContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        else
                            // Refresh Out Going Activities
                            new GetOutgoingActivityContent(requiredTag, mContext, getContentLatch, memberType, memberId,filterId, mFragContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }, 1000);
            }
        });
    }

    /**
     * Rebuilds the adapter over the shared lists, hides the comment spinner that onActivityResult
     * showed, and returns to the saved row. For example, with item_pos 5 the list selects row 5
     * and item_pos goes back to 0; the method does nothing before the first bind.
     */
    public void refreshActivitiesView() {
        if(Aadapter != null && contentLV != null) {
            Aadapter = new ActivityAdapter(mContext, parsedContent, orientationCheck, favList, likeList,isTab);
            contentLV.setAdapter(Aadapter);

            if(itemView != null)
                itemView.setVisibility(View.GONE);

            if(item_pos > 0)
            {
                contentLV.setSelection(item_pos);
                item_pos = 0;
            }
        }

    }

    @Override
    public void onPause(){
        super.onPause();
        // cancel(true) interrupts the await in the watcher, whose doInBackground then returns
        // null; onResume starts a new watcher.
        if(getContentTask!=null&&getContentTask.getStatus()!=AsyncTask.Status.FINISHED){
            getContentTask.cancel(true);
        }
    }

    public static void refreshAllView(){

    }

    @Override
    public void onResume(){
        super.onResume();
        // Recovers the host activity when the static reference has not been set.
        if(mContext==null){
            mContext = getActivity();
        }
        isTab = BaseActivity.getIsTablet();
        if(contentLV==null){
            contentLV = (ListView)mContext.findViewById(R.id.Activit_Main_LV);
        }
        // Any exception from notifying the adapter is ignored so resuming always continues.
        try{refreshImageStatus();}catch (Exception e){}
        // A watcher is restarted only when onPause cancelled it; because the latch was usually
        // already released, the new one rebinds without waiting.
        if(getContentTask!=null&&getContentTask.isCancelled()){
            getContentTask = new GetContentLatchWatcher(requiredTag);
            getContentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Requests fav and like status for row 0 at once and then, on each scroll stop, for the first
     * visible row and the one after it. Every lookup goes to SERIAL_EXECUTOR, so they run one at a
     * time in the order they were started.
     */
    private void SetUpScroll() {
        //CHECK FIRST LIKE/FAV
        if(parsedContent!=null&&parsedContent.size()>=1) {
            anActivityItem firstItem = parsedContent.get(0);
            if(firstItem!=null) {
                aTargetImageInfo firstTargetInfo = firstItem.targetInfo;
                if(firstTargetInfo!=null) {
                    String firstImageId = firstTargetInfo.TargetImgID;
                    if(firstImageId!=null) {
                        // Row 0 is added without a contains check, so each bind requests its
                        // status again.
                        loadingItemPOS.add(0);
                        new AFGetUserFavStatus(0,firstImageId).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                        new AFGetUserLikeStatus(0, firstImageId).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    }
                }
            }
        }

        if(contentLV!=null){
            contentLV.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState)  {
                    // Lookups start only when scrolling stops, not for every row passed during a
                    // fling.
                    if (scrollState == SCROLL_STATE_IDLE) {

                        int userCurrentPOS = ActivityFragment.this.contentLV.getFirstVisiblePosition();
                        int nextPos = userCurrentPOS+1;

                        // Guards against a first visible position beyond the list, which can
                        // happen after the list is replaced.
                        if(parsedContent!=null&&parsedContent.size()> userCurrentPOS){
                            //GET CURRENT POS

                            anActivityItem currentItem = parsedContent.get(userCurrentPOS);

                            if(currentItem!=null) {
                                aTargetImageInfo targetInfo = currentItem.targetInfo;
                                if(targetInfo!=null){
                                    String imageId = targetInfo.TargetImgID;
                                    if(imageId!=null) {
                                        //SKIP POSITIONS ALREADY LOADING
                                        if(!loadingItemPOS.contains(userCurrentPOS)) {
                                            loadingItemPOS.add(userCurrentPOS);
                                            new AFGetUserFavStatus(userCurrentPOS, imageId).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                                            new AFGetUserLikeStatus(userCurrentPOS, imageId).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                                        }
                                    }
                                }
                            }

                            //ONLY RUN ONE POS AHEAD OF CURRENT ASSCOIATED WITH USER

                            if(parsedContent.size()> nextPos){
                                //GET POS +1 OF CURRENT POS
                                anActivityItem nextItem = parsedContent.get(nextPos);
                                if(nextItem!=null) {
                                    aTargetImageInfo targetInfo = nextItem.targetInfo;
                                    if(targetInfo!=null){
                                        String imageId = targetInfo.TargetImgID;
                                        if(imageId!=null) {
                                            //SKIP POSITIONS ALREADY LOADING
                                            if(!loadingItemPOS.contains(nextPos)) {
                                                loadingItemPOS.add(nextPos);
                                                new AFGetUserFavStatus(nextPos, imageId).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                                                new AFGetUserLikeStatus(nextPos, imageId).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }
    }


    /**
     * Replaces each shared collection instead of clearing it, so an adapter built earlier keeps
     * the old lists until it is rebuilt; it also hides the empty text, which must already be set.
     */
    public static void resetData(){
        ViewProfileActivity.currentActivityList = new ArrayList<>();
        singleID = new HashSet<>();
        loadingItemPOS = new HashSet<>();
        loadedItemPOS = new HashSet<>();
        favList = new ArrayList<>();
        likeList = new ArrayList<>();
        emptyText.setVisibility(View.GONE);
        parsedContent = new ArrayList<>();
    }

    /**
     * Returns the live set, not a copy, so callers change the shared state directly.
     */
    public static HashSet<String> getsingleID(){
        return singleID;
    }

    /**
     * Does nothing until resetData has created the set.
     */
    public static void addSingleID(String data){
        if(singleID!=null){
            singleID.add(data);
        }
    }

    /**
     * Does nothing while parsedContent is null.
     */
    public static void addParsedContentData(anActivityItem data){
        if(parsedContent!=null){
            parsedContent.add(data);
        }
    }

    /**
     * Appends to the current list instead of replacing it, so callers run resetData first for a
     * fresh list.
     */
    public static void setParsedContentData(ArrayList<anActivityItem> data){
        if(parsedContent!=null){
            parsedContent.addAll(data);
        }
    }
    /**
     * Creates the set on first use, then merges the given ids; duplicates collapse.
     */
    public static void setSingleID(HashSet<String> data){
        if(singleID == null){
            singleID = new HashSet<>();
        }
        singleID.addAll(data);
    }

    /**
     * Creates both flag lists when missing, then returns favorites for 1, likes for 2 and null for
     * any other value.
     */
    public static ArrayList<Boolean> getBooleanList(int which){
        if(favList == null){
            favList = new ArrayList<>();
        }
        if(likeList == null){
            likeList = new ArrayList<>();
        }
        if(which == 1){
            //FAV LIST
            return favList;
        }else if(which == 2){
            //LIKE LIST
            return likeList;
        }{
            return null;
        }
    }

    /**
     * Returns the attached row view when pos is on screen; otherwise it asks the adapter for a
     * new, unattached view. For example, with first visible 10 and 5 children the range is 10 to
     * 14, so pos 12 gives child 2 and pos 20 gives a new view whose changes never show.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    //UTILITY METHODS FOR EXECUTING ACTIVITY WINDOW

    public static void TriggerAdvanceWindow(int POS, String UserName, String UserID, aTargetImageInfo targetImage, boolean isComment){
        // Nothing opens unless the image info, user id and user name are all non-null; the
        // TargetUserName extra comes from the image's artist name, not from UserName.
        if(targetImage!=null&&UserID!=null&&UserName!=null) {
            Intent advance_window = new Intent(mContext, AdvanceActivityWindow.class);
            advance_window.putExtra("TargetWindowListPOS", POS);
            advance_window.putExtra("TargetUserIMG", "");
            advance_window.putExtra("TargetUserName", targetImage.TargetImageArtistName);
            advance_window.putExtra("TargetUserID", UserID);
            advance_window.putExtra("TargetImageID", targetImage.TargetImgID);
            advance_window.putExtra("TargetImageTitle", targetImage.TargetImageTitle);
            advance_window.putExtra("TargetImageURL-L", targetImage.TargetImageLargeURL);
            advance_window.putExtra("TargetImageURL-M", targetImage.TargetImageMediumURL);

            //CHECK IF USER IS ONLY VIEWING, OR ALSO COMMENT
            advance_window.putExtra("Phone-Specific-IsComment", isComment);

            // Starting from the fragment sends the result to this fragment's onActivityResult.
            mFragContext.startActivityForResult(advance_window, ADV_WINDOW_REQUEST);
        }
    }

    public static void TriggerCommentView(String TargetTag,int POS){
        // With a token the position is recorded, a tablet scrolls to the row, the keyboard is
        // forced open and the comment input is shown for TargetTag; without one the login screen
        // opens and the host activity finishes.
        if(DataStore.hasUserToken()) {
            TargetItemPos = POS;
            if(BaseActivity.getIsTablet()) {
                ListView mainList = (ListView) mContext.findViewById(R.id.Activit_Main_LV);
                mainList.smoothScrollToPosition(POS);
            }
            if(ViewProfileActivity.CurrentCommentInput!=null){
                InputMethodManager inputManager = (InputMethodManager) mContext.
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInputFromWindow(
                        ViewProfileActivity.CurrentCommentInput.getApplicationWindowToken(),
                        InputMethodManager.SHOW_FORCED, 0);
            }
            ViewProfileActivity.toggleCommentInput(true,TargetTag, null);
        }else{
            //FORCE USER TO LOGIN
            if(mContext!=null) {
                Intent startPixel = new Intent(mContext, PixelsLoginActivity.class);
                mContext.startActivity(startPixel);
                mContext.finish();
            }
        }
    }

    public static void TriggerProfileRedirect(String memID,String memType,String userName){
        // The bar title is read from the static BaseActivity.barTitle, so that view must already
        // exist when this runs.
        Bundle profileBundle = new Bundle();
        profileBundle.putBoolean("isActivityDirect", false);
        profileBundle.putString("memberid", memID);
        profileBundle.putString("membertype", memType);
        profileBundle.putString("preNavText", BaseActivity.barTitle.getText().toString());
        profileBundle.putString("userNameText", userName);

        Intent dir = new Intent(mContext, ViewProfileActivity.class);
        dir.putExtras(profileBundle);
        mContext.startActivity(dir);
    }

    public static void TriggerLike(int POS, String TargetID){
        // Unlike TriggerCommentView, the logged-out branch opens login but leaves the host
        // activity running.
        if(DataStore.hasUserToken()) {

            new AFAddToLikes(mContext, POS, TargetID).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }else{
            Intent startPixel = new Intent(mContext, PixelsLoginActivity.class);
            mContext.startActivity(startPixel);
        }
    }

    public static void TriggerFavorite(int POS, String TargetID){
        // Same token check and login fallback as TriggerLike, with the request sent to favorites.
        if(DataStore.hasUserToken()) {
            new AFAddToFavorites(mContext, POS, TargetID).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }else{
            Intent startPixel = new Intent(mContext, PixelsLoginActivity.class);
            mContext.startActivity(startPixel);
        }
    }

    public static void alterLikeStatus(int POS,boolean status){
        // An index outside the list throws and the exception is swallowed, so the list never
        // grows; for example, with three flags, POS 5 changes nothing, and the adapter is not
        // notified here.
        try {
            if (likeList != null)
                likeList.set(POS, status);
        }catch (Exception e){}
    }

    public static void alterFavStatus(int POS,boolean status){
        // Same bounds handling as alterLikeStatus, applied to the favorite flags.
        try {
            if (favList != null)
                favList.set(POS, status);
        }catch (Exception e){}
    }

    public static void TriggerDelete(String CommentID,int POS,int SUBPOS){
        // The positions are stored even when CommentID is null and no delete task starts.
        TargetItemPos = POS;
        TargetItemCommentPos = SUBPOS;

        if(CommentID!=null) {
            new DeleteActivityComment(mContext,CommentID).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void showLoading(){
        // Only the container's visibility is changed; the ProgressBar itself is not toggled.
        if(loadingView!=null&&loadingPD!=null){
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading(){
        if(loadingView!=null&&loadingPD!=null){
            loadingView.setVisibility(View.GONE);
        }
    }
    /**
     * Notifying the adapter makes the rows re-read the shared fav and like flags without
     * rebuilding the adapter.
     */
    private void refreshImageStatus(){
        if(parsedContent!=null&&parsedContent!=null){
            if(Aadapter!=null){
                Aadapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // Uses reflection to clear the framework Fragment's private child fragment manager
            // field when detaching; if that field does not exist on the running platform,
            // detaching throws a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /* Called when the second activity's finished */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Check which request we're responding to
        if (requestCode == ADV_WINDOW_REQUEST) {

            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {

                // Expects the result intent to carry extras with item_pos; a null intent or
                // missing extras throws here.
                item_pos = data.getExtras().getInt("item_pos");
                // For a row that is off screen this is a detached view, so the spinner is made
                // visible on a view that is not displayed.
                itemView = getViewByPosition(item_pos, contentLV);
                itemView = itemView.findViewById(R.id.spinNewComment);
                itemView.setVisibility(View.VISIBLE);

                // Refetches with the same arguments and latch so the new comment is loaded.
                if(isIncoming)
                    new GetIncomingActivityContent(requiredTag,mContext, getContentLatch, memberType,  memberId,filterId, mFragContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    new GetOutgoingActivityContent(requiredTag,mContext, getContentLatch, memberType,  memberId,filterId, mFragContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Runs the same delayed refetch as the swipe gesture, without a spinner.
     */
    public void RefreshActivities()
    {
        Log.d("Close", "Refreshing Activities");

        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {

                Log.d("Close", "Refreshing Activities");
                if(isIncoming)
                    // Refresh Incoming Activities
                    new GetIncomingActivityContent(requiredTag, mContext, getContentLatch, memberType, memberId,filterId, mFragContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    // Refresh Out Going Activities
                    new GetOutgoingActivityContent(requiredTag, mContext, getContentLatch, memberType, memberId,filterId, mFragContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }, 1000);

    }



    /**
     * Shows the loading view, waits on the latch off the UI thread, then binds the list on the UI
     * thread. When TagValidator rejects its tag, it leaves the loading view shown and changes
     * nothing.
     */
    private class GetContentLatchWatcher extends AsyncTask<Void,Void,String>{
        private String givenTag;
        public GetContentLatchWatcher(String actTag){
            givenTag = actTag;
        }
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
        protected String doInBackground(Void... voids) {
            if(getContentLatch!=null){
                try {
                    // An interrupt from cancel(true) lands here and yields null.
                    getContentLatch.await();
                }catch (Exception E){
                    return null;
                }
                return "true";
            }else{
                return null;
            }
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A watcher cancelled after its wait ended must not touch the views.
            if (this.isCancelled()){
                return;
            }
            if(!ViewProfileActivity.TagValidator(givenTag)){
                return;
            }
            hideLoading();
            // The empty text is shown first and hidden again only when a non-empty list is bound.
            emptyText.setVisibility(View.VISIBLE);
            if(s!=null&&s.equals("true")&&!isCancelled()){
                //LOAD CONTENT TO COMPONENTS
                if(parsedContent==null){
                    parsedContent = new ArrayList<>();
                    emptyText.setVisibility(View.VISIBLE);
                    contentLV.setVisibility(View.GONE);
                }
                // With zero items the empty text stays visible and no scroll setup or target
                // search runs.
                if(contentLV!=null&&parsedContent.size()>0){
                    try {
                        // Portrait gives true; any failure reading the configuration also gives
                        // true.
                        orientationCheck = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                    }catch (Exception e){
                        orientationCheck= true;
                    }
                    Aadapter = new ActivityAdapter(mContext, parsedContent, orientationCheck, favList, likeList,isTab);
                    contentLV.setAdapter(Aadapter);
                    contentLV.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                    SetUpScroll();

                    // Cancels a search still running from an earlier bind so only one search can
                    // move the list.
                    if(scrollTask!=null){
                        scrollTask.cancel(true);
                    }

                    scrollTask = new ScrollToTargetPosTask(targetIMGID, targetMEMID, targetMEMType);
                    scrollTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }else{
                if(!isCancelled()) {
                    emptyText.setVisibility(View.VISIBLE);
                    contentLV.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Set from the "FilterID" argument in onActivityCreated and passed to every fetch task.
     */
    private String filterId = "all";
    ScrollToTargetPosTask scrollTask;
    /**
     * The empty-string defaults apply only until onActivityCreated replaces them with the
     * arguments, whose defaults are "all".
     */
    private String targetIMGID = "", targetMEMID= "",targetMEMType = "";
    /**
     * Searches parsedContent from the start for the first item whose image id, source member id
     * and source member type all equal the targets, then selects that row on the UI thread; it
     * reads the shared list from a pool thread.
     */
    private class ScrollToTargetPosTask extends AsyncTask<Void,Void,String>{
        private String TimgID;
        private String TmemID;
        private String TmemType;
        int scrollPOS = 0;
        public ScrollToTargetPosTask(String targetIMGID, String targetMEMBERID,String targetMEMBERTYPE){
            TimgID = targetIMGID;
            TmemID = targetMEMBERID;
            TmemType = targetMEMBERTYPE;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            scrollPOS = 0;
        }
        @Override
        protected String doInBackground(Void... voids) {
            if(isCancelled()){
                return null;
            }
            if(parsedContent!=null&&TimgID!=null&&TmemID!=null&&TmemType!=null){

                String IMGID, MEMID, MEMTYPE;
                //SCROLL TO TARGET POS

                for(int i = 0; i < parsedContent.size(); i++){
                    if(isCancelled()){
                        return null;
                    }
                    anActivityItem parItem = parsedContent.get(i);
                    // Null items and items flagged invalid are never matched.
                    if(parItem==null||!parItem.isValid){
                        continue;
                    }
                    MEMID = parItem.SourceMemberID;
                    MEMTYPE = parItem.SourceMemberType;
                    aTargetImageInfo parTarget = parItem.targetInfo;
                    if(parTarget == null||MEMID==null||MEMTYPE==null){
                        continue;
                    }
                    IMGID = parTarget.TargetImgID;
                    if(IMGID==null){
                        continue;
                    }

                    // Example: if rows 3 and 7 both match, the search stops at row 3 and the list
                    // selects it.
                    if(IMGID.equals(TimgID)&&MEMID.equals(TmemID)&& MEMTYPE.equals(TmemType)){
                        scrollPOS = i;
                        return "A_OKAY";
                    }
                }
                // With no match the result is still A_OKAY and scrollPOS stays 0, so the list goes
                // to the top.
                return "A_OKAY";
            }else{
                // A null target skips the search, and onPostExecute then leaves the list where it
                // is.
                return "FAILED";
            }
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(s!=null&&s.equals("A_OKAY")){
                if(contentLV!=null){
                    try{
                        // Any exception from setSelection is ignored, so a failed scroll leaves
                        // the list unchanged.
                        contentLV.setSelection(scrollPOS);
                    }catch (Exception e){}
                }
            }
        }
    }
}
