/*
 * Lets the user look up friends from Facebook or Twitter and shows the matches in a grid. A tap on
 * the Facebook image opens or reuses the Facebook SDK's active session, and
 * FBSessionStatusCallback reports back through FB_friendListAvailable, which hands the list to
 * FindFriendsCrossReferenceTask. A tap on the Twitter image starts TwitterTokenGetAsyncTask;
 * oAuthUrl_Available then shows the login page in a WebView dialog and, once a verifier arrives,
 * runs TwitterTokenAccessGetAsyncTask. The cross-reference task answers through hasFriends,
 * hasNoFriends or hasError, which hide the spinner and fill or hide the grid. The friend list,
 * adapter, activity reference, permissions and Twitter credentials are static, so every instance
 * of the activity shares them.
 */
package com.ObreVex.Pixels;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Ixrizo.R;
import com.ObreVex.Pixels.Adapters.SearchFriendGridAdapter;
import com.ObreVex.Pixels.AsyncTasks.FindFriendsCrossReferenceTask;
import com.ObreVex.Pixels.AsyncTasks.TwitterTokenAccessGetAsyncTask;
import com.ObreVex.Pixels.AsyncTasks.TwitterTokenGetAsyncTask;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.Facebook.FBSessionStatusCallback;
import com.ObreVex.Pixels.model.TwitterAccess;
import com.ObreVex.Pixels.model.aPersonFriendList;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("deprecation")
@SuppressLint({ "NewApi", "NewApi", "NewApi" })
public class FindFriendsActivity extends BaseActivity implements
		FBSessionStatusCallback.CallbackInterface, com.ObreVex.Pixels.AsyncTasks.FindFriendsCrossReferenceTask.CallbackInterface, TwitterTokenGetAsyncTask.CallbackInterface
{
	// Finders
	private static ArrayList<HashMap<String, String>> FriendList = new ArrayList<HashMap<String, String>>();
	// onDestroy clears this shared adapter only while it is still the one bound to this instance's
	// grid.
	private static SearchFriendGridAdapter adapter;
	
	private TextView finderType;
	
	private LinearLayout FinderView;

	private ImageView FBfind;

	private ImageView TWfind;

	private ProgressBar findLoadingSpinner;
	
	private TextView noFriend;
	
	private AbsListView finderGridList;
	
	// Main
	private Bundle existingbundle;
	
	// Registered on the active session in onCreate and onResume, and removed from it in onDestroy.
	private FBSessionStatusCallback statusCallback;
	
	// Set in onCreate and cleared in onDestroy only if it still points to this instance, so a
	// newer instance keeps its reference; hasError uses it to decide whether an error box can
	// still be shown.
	private static Activity mContext;
	
	// Facebook
	private static List<String> PERMISSION_READ;
	
	// ===========================================================
	// Cross Reference: Retrieve Matches
	// ===========================================================
	FindFriendsCrossReferenceTask CrossRef;

	// ===========================================================
	// Twitter
	// ===========================================================
	Dialog auth_dialog;
	WebView web;
	Bitmap bitmap;
	// Built once from the app key and secret and kept across instances; the login dialog stores
	// the verifier here before the access-token task reads it.
	private static TwitterAccess _twitterValues;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
		setContentView(R.layout.find_friends);
		
        existingbundle = savedInstanceState;
		mContext = this;
		
		// The Twitter credentials are created only on the first onCreate and then reused.
		if (_twitterValues == null)
		{
			_twitterValues = new TwitterAccess(getResources().getString(R.string.twitter_app_key), getResources().getString(R.string.twitter_app_secret));
		}
		
		// ===========================================================
		// Facebook
		// ===========================================================
		PERMISSION_READ = new ArrayList<String>();
		PERMISSION_READ.add("public_profile");
		PERMISSION_READ.add("email");
		PERMISSION_READ.add("user_friends");
		
		statusCallback = new FBSessionStatusCallback(this);

        Session session = Session.getActiveSession();
	    // A process-wide active session is reused as it is; otherwise one is restored from saved
	    // state or created fresh, made active, and given the callback.
	    if (session == null)
	    {
	        if (savedInstanceState != null)
	        {
	            session = Session.restoreSession(this, null, statusCallback, savedInstanceState);
	        }
	        if (session == null)
	        {
	            session = new Session(this);
	        }
	        Session.setActiveSession(session);
	        session.addCallback(statusCallback);
	        // A session in CREATED_TOKEN_LOADED already has a cached token, so it is opened at
	        // once, without the user tapping the Facebook image.
	        if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED))
	        {
	            session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback).setPermissions(PERMISSION_READ));
	        }
	    }    
        
        FBfind = (ImageView) this.findViewById(R.id.find_fb_friends);
        TWfind = (ImageView) this.findViewById(R.id.find_tw_friends);
        
        FinderView = (LinearLayout) this.findViewById(R.id.finders_view);
        finderType = (TextView) this.findViewById(R.id.finders_view_type_txt);
        finderGridList = (AbsListView) this.findViewById(R.id.finders_view_found_friends);
        noFriend = (TextView) this.findViewById(R.id.no_friend);
        findLoadingSpinner = (ProgressBar) this.findViewById(R.id.find_loading_spinner);
        
        // Both the no-friends message and the results panel stay hidden until a finder is tapped.
        noFriend.setVisibility(View.GONE);
        FinderView.setVisibility(View.GONE);
        
        
        FBfind.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				FinderView.setVisibility(View.VISIBLE);
				finderType.setText("Your Facebook Friends on gallery-app.example");
				onFBClick();
				// On phones the previous grid and no-friends message are hidden while the search
				// runs; hasFriends or hasNoFriends shows the right one again. On tablets they are
				// left as they are.
				if (!getIsTablet() && finderGridList != null && noFriend != null) { noFriend.setVisibility(View.INVISIBLE); finderGridList.setVisibility(View.INVISIBLE); }
				findLoadingSpinner.setVisibility(View.VISIBLE);
			}
		});

        TWfind.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				FinderView.setVisibility(View.VISIBLE);
				finderType.setText("Your Twitter Friends on gallery-app.example");
				onTWClick();
				if (!getIsTablet() && finderGridList != null && noFriend != null) { noFriend.setVisibility(View.INVISIBLE); finderGridList.setVisibility(View.INVISIBLE); }
				findLoadingSpinner.setVisibility(View.VISIBLE);
			}
		});
        
        
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		if (getIsTablet())
		{
			setupActionBar(1, "");
			barNavigationTxt.setText("Back");
			barTitle.setText("Find Friends");
		}
		else
		{
			setupActionBar(2, "");
			barNavigationTxt.setText("");
			barTitle.setText("Find Friends");
			barTitle.setGravity( android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.END );
		}
		
		// With a user token the share action is INVISIBLE and keeps its space; without one it is
		// GONE. The share word always copies that visibility.
		if (DataStore.hasUserToken())
		{
			barActionShare.setVisibility(View.INVISIBLE);
		}
		else
		{
			barActionShare.setVisibility(View.GONE);
		}
		barActionShareWord.setVisibility(barActionShare.getVisibility());
		
		
		// Hides a spinner left over from a search that never answered, for example after the
		// Twitter dialog was closed.
		if (findLoadingSpinner != null) {
			findLoadingSpinner.setVisibility(View.GONE);
		}
		
		Session session = Session.getActiveSession();
		// Repeats the onCreate session setup, but here a closed session also triggers it, and a
		// restored session that is closed is replaced by a new one rather than reused.
		if (session == null || session.isClosed())
		{
			Log.d("USER-CAN", "0");
			if (existingbundle != null)
			{
				Log.d("USER-CAN", "1");
			    session = Session.restoreSession(this, null, statusCallback, existingbundle);
			}
			if (session == null)
			{
				Log.d("USER-CAN", "2");
			    session = new Session(this);
			}
			else if (session.isClosed())
			{
				Log.d("USER-CAN", "2BRANCH");
				session = new Session(this);
			}
			
			Log.d("USER-CAN", "3");
			
			Session.setActiveSession(session);
			session.addCallback(statusCallback);
			
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED))
			{
				Log.d("USER-CAN", "4");
			    session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback).setPermissions(PERMISSION_READ));
			}
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Session activeSession = Session.getActiveSession();
		// The callback is removed so the shared session no longer calls into this destroyed
		// activity.
		if (activeSession != null)
			activeSession.removeCallback(statusCallback);
		if (mContext == this)
		{
			mContext = null;
		}
		if (finderGridList != null && finderGridList.getAdapter() == adapter)
		{
			adapter = null;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	   super.onConfigurationChanged(newConfig);
	   
	   // Checks the orientation of the screen
	   setFinderOrientation(newConfig.orientation);
	}
	
	// Tablets only: the grid gets 6 columns in landscape and 4 otherwise, and the view is cast to
	// GridView. On phones the column count is not changed here.
	private void setFinderOrientation(int orientation)
    {
    	// Checks the orientation of the screen
    	int fullCol = 4;
    	
   	   if ( getIsTablet())
   	   {
   		   if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
   			   fullCol = 6;
   		   } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
   			   fullCol = 4;
   		   }
   		   
   		   ((GridView) finderGridList).setNumColumns(fullCol);
   	   }
    }
	
	// =================================
	// Activity Return
	// =================================
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{ 
		super.onActivityResult(requestCode, resultCode, data); 
	
		// Passes the result of the Facebook login screen to the active session so that it can
		// finish opening and notify statusCallback.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{ 
	    super.onSaveInstanceState(savedInstanceState); 
	    // Stores the session in the bundle so that onCreate and onResume can restore it from
	    // there.
	    Session.saveSession(Session.getActiveSession(), savedInstanceState); 
	}

	// =================================================================
	// Facebook: Reading Friends
	// =================================================================	
	public void onFBClick()
	{
		statusCallback.isClicked = true;
		Session session = Session.getActiveSession();
		
		try
		{
			// An existing session that is not open is opened for read with PERMISSION_READ. If no
			// session exists, or it is already open, openActiveSession is used, and it may show
			// the login UI. Exceptions are swallowed.
			if (session != null && !session.isOpened())
			{
				session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback).setPermissions(PERMISSION_READ));
			}
			else
			{
				Session.openActiveSession(this, true, statusCallback);
			}
		}
		catch (Exception fbError)
		{
		}
	}
	
	// =================================================================
	// Twitter: Reading Friends
	// =================================================================
	public void onTWClick()
	{
		// The task fetches a request token and calls oAuthUrl_Available with the login URL, or
		// with null on failure.
		new TwitterTokenGetAsyncTask(_twitterValues, this).execute();
	}
	
	@Override
	public void oAuthUrl_Available(String authUrl)
	{
		HideLoadingDialog();
		Log.d("TWITTER-ACCESS-STEP->>", "SET 1: GENERATE LOGIN PROMPT");
		// With a null URL the failure is only logged and no dialog is shown.
		if(authUrl == null) {
			Log.d("TW-get-ACC-token", "Sorry !, Network Error or Invalid Credentials");
		}else{
        auth_dialog = new Dialog(this);
        auth_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        auth_dialog.setContentView(R.layout.tw_auth_dialog);
        
        web = (WebView)auth_dialog.findViewById(R.id.webv);
        // JavaScript is enabled for the login page, which loads inside the dialog's WebView.
        web.getSettings().setJavaScriptEnabled(true);
        web.loadUrl(authUrl);
        web.setWebViewClient(new WebViewClient()
        {
            // Ensures that the verifier is read and the access-token task started at most once per
            // dialog, even if several finished pages carry a verifier.
            boolean authComplete = false;

            @Override
            public void onPageStarted(WebView view, String url,Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
            }   
            
            @Override
            public void onPageFinished(WebView view, String url)
            {
               super.onPageFinished(view, url);
     
                // A finished page whose URL holds oauth_verifier supplies the verifier, for
                // example "...?oauth_verifier=abc" gives "abc". A URL containing "denied" only
                // closes the dialog.
                if(url.contains("oauth_verifier") && authComplete == false)
                {
                	Log.d("ENTERED", "JUNNNNNNNNNNN");
                	authComplete = true;
                	Log.d("Url",url);
                    Uri uri = Uri.parse(url);
                    FindFriendsActivity._twitterValues.tw_oauth_verifier = uri.getQueryParameter("oauth_verifier");
                    auth_dialog.dismiss();
                    // perform access token 
                    new TwitterTokenAccessGetAsyncTask(_twitterValues, FindFriendsActivity.this).execute();
                }else if(url.contains("denied")){
                    auth_dialog.dismiss();
                    Log.d("TW-get-ACC-token", "Sorry !, Permission Denied");
                }	

            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {    
            	// A redirect to the callback host is caught before it loads: the verifier is
            	// stored, the access-token task starts and the dialog closes. Returning true stops
            	// the WebView from loading that URL.
            	if (url.contains("oauth-callback.example")) {
                	
                	Uri uri = Uri.parse(url);
                    FindFriendsActivity._twitterValues.tw_oauth_verifier = uri.getQueryParameter("oauth_verifier");
                    
                    // perform access token 
                    new TwitterTokenAccessGetAsyncTask(_twitterValues, FindFriendsActivity.this).execute();
                    
                    auth_dialog.dismiss();
                    return true;
                }
            	
            	return false;
            }

        });
        
        
        
        auth_dialog.show();
        auth_dialog.setCancelable(true);
        // Closing the dialog with back hides the search spinner.
        auth_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				if (findLoadingSpinner != null)
					findLoadingSpinner.setVisibility(View.GONE);
			}
		});
	}
		
	}
	
	// =================================================================
	// Facebook: Was logged into Facebook,get user's info and friends
	// =================================================================	
	@Override
	public void FB_friendListAvailable(List collection)
	{
		// Wraps the Facebook friends and starts the cross-reference task, which reports back to
		// hasFriends, hasNoFriends or hasError.
		aPersonFriendList myFriendList = new aPersonFriendList(true, collection);
		
		CrossRef = new FindFriendsCrossReferenceTask(this, myFriendList, this);
		CrossRef.execute();
	}
	
	@Override
	public void FB_requestNewReadPermissions(Session session)
	{
		// Asks Facebook again for the same read permissions on the given session.
		session.requestNewReadPermissions(new Session.NewPermissionsRequest(this, PERMISSION_READ));
	}	
	
	// =================================================================
	// Cross Reference
	// =================================================================	
	@Override
	public void hasError(String errorMsg)
	{
		// The error box is shown only while the shared activity reference is set and that activity
		// is not finishing.
		if (mContext != null && !mContext.isFinishing())
		{
			BaseActivity.showErrorBox(mContext, errorMsg);
		}
	}

	@Override
	public void hasFriends(ArrayList<HashMap<String, String>> friendList)
	{
		// The spinner is hidden on every device; only phones need the grid made visible again,
		// because only phones hid it on the tap.
		if (!getIsTablet())
		{
			findLoadingSpinner.setVisibility(View.GONE);
			finderGridList.setVisibility(View.VISIBLE);
		} else {
			findLoadingSpinner.setVisibility(View.GONE);
		}
		
		noFriend.setVisibility(View.GONE);
		
		// Clear then addAll, so the shared list holds only this result; a new adapter is then
		// bound on each call.
		FindFriendsActivity.FriendList.clear();
		FindFriendsActivity.FriendList.addAll(friendList);
		
		adapter = new SearchFriendGridAdapter(this, FindFriendsActivity.FriendList);
		finderGridList.setAdapter(adapter);
		
		// The column count is applied after binding, using the current orientation, because
		// onConfigurationChanged only runs on later rotations.
		setFinderOrientation(getResources().getConfiguration().orientation);
	}

	@Override
	public void hasNoFriends() {
		if (!getIsTablet()) {
			findLoadingSpinner.setVisibility(View.GONE);
			// On phones the empty grid is removed from the layout; on tablets it keeps any earlier
			// results.
			finderGridList.setVisibility(View.GONE);
		} else {
			findLoadingSpinner.setVisibility(View.GONE);
		}
		noFriend.setVisibility(View.VISIBLE);
	}
}
