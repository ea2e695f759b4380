/*
 * Runs the sign-in screen, which offers Facebook login or an email and password form that can
 * switch between logging in and signing up. onCreate sets up a Facebook session, sizes the window,
 * wires every button and field, and starts a background task. Form submits go to SignInTask or
 * SignUpTask. The static processSignInUpResult stores a successful member record in DataStore and
 * BaseActivity.currentUser, or shows its error. Facebook logins go from onClickLogin through the
 * session callback to processSessionStatus, which stores the token only after a button click.
 * Page, mode and click state are held in static flags shared by the listeners.
 */
package com.ObreVex.Pixels;

import Utils.FontController;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Ixrizo.R;
import com.ObreVex.Pixels.AsyncTasks.PostLoginGetMemberInfo;
import com.ObreVex.Pixels.AsyncTasks.ProcessLoginBackground;
import com.ObreVex.Pixels.AsyncTasks.SignInTask;
import com.ObreVex.Pixels.AsyncTasks.SignUpTask;
import com.ObreVex.Pixels.Controller.AccessTokenController;
import com.ObreVex.Pixels.Controller.BaseController;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.model.aFacebookUser;
import com.ObreVex.Pixels.model.aMemberData;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class PixelsLoginActivity extends Activity {
	/**
	 * True while the two login buttons show and false while the entry form shows; the cancel
	 * button reads it to choose between closing the screen and going back, and onCreate resets it.
	 */
	private static boolean isFrontPage = true;
	/**
	 * Chooses sign-up mode (true) or login mode (false); it decides which form fields show and
	 * which task submit starts.
	 */
	private static boolean isSignup = false;
	/**
	 * Set only by the Facebook button, so a session that opens from a cached token in onCreate or
	 * onResume does not log the user in by itself; processSessionStatus clears it once the token
	 * is stored.
	 */
	private static boolean isClicked = false;
	/**
	 * Set in onCreate and onResume and cleared in onPause and onDestroy, so it is true only while
	 * this screen is in front.
	 */
	public static boolean isLoginShowing = false;
	/**
	 * Filled by calculateWindowSize and passed, with width and height, to the background task
	 * started in onCreate.
	 */
	boolean isPortrait = true;
	int width = 0, height = 0;
	public static Bitmap currentSS;
	public static RelativeLayout mainView;
	public static Drawable newdrawBG;

	/**
	 * Becomes true once a Facebook token has been stored and the token task started.
	 */
	public static boolean isFBaccess = false;
	private static aFacebookUser FBperson;
	private static List<String> PERMISSION_READ;
	private static List<String> PERMISSION_PUBLISH;
	/**
	 * A single callback instance is registered with every session, so onDestroy can remove exactly
	 * this object.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	/**
	 * The saved state from onCreate, kept so onResume can restore a Facebook session from it.
	 */
	Bundle existingbundle;
	public static int barHeight;
	boolean hasBarHeight = false;
	/**
	 * Points at the most recently created instance; the static methods and the tasks started here
	 * use it as their context.
	 */
	public static Activity mContext;

	/**
	 * Forwards every Facebook session state change to processSessionStatus.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			processSessionStatus(session, state, exception);
		}
	}

	TextView WindowTitle = null, toggleText;
	EditText editFirstName, editLastName, editEmail, editPsw, editCity, editCountry, editState;
	TextView separationFirst, separationLast, separationEmail, separationPassword, separationCity, separationCountry, separationState;
	RelativeLayout buttonView;
	ScrollView entryView;
	ImageView facebook_login, pixels_login;
	ImageView toggle_button;
	TextView cancel_button, submit_button;
	LinearLayout toggleView;
	private ProcessLoginBackground blurtask;

	@Override
	protected void onPause() {
		super.onPause();
		isLoginShowing = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isLoginShowing = false;
		// The active session is static and outlives this activity, so the callback is removed to
		// stop it calling into a destroyed screen.
		Session activeSession = Session.getActiveSession();
		if (activeSession != null)
			activeSession.removeCallback(statusCallback);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isLoginShowing = true;
		Session session = Session.getActiveSession();
		// Rebuilds the session only when none is usable. It restores from the saved bundle if
		// there is one and replaces a missing or closed result with a fresh session.
		if (session == null || session.isClosed()) {
			Log.d("USER-CAN", "0");
			if (existingbundle != null) {
				Log.d("USER-CAN", "1");
				session = Session.restoreSession(this, null, statusCallback,
						existingbundle);
			}
			if (session == null) {
				Log.d("USER-CAN", "2");
				session = new Session(this);
			} else {
				if (session.isClosed()) {
					Log.d("USER-CAN", "2BRANCH");
					session = new Session(this);
				}
			}
			Log.d("USER-CAN", "3");
			Session.setActiveSession(session);
			session.addCallback(statusCallback);
			// CREATED_TOKEN_LOADED means a cached token exists, so the session is opened from it
			// with the read permissions.
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				Log.d("USER-CAN", "4");
				session.openForRead(new Session.OpenRequest(this)
						.setCallback(statusCallback).setPermissions(
								PERMISSION_READ));
			}
		}
	}

	/**
	 * Tablets get a square 80% of the shorter side: width 1200 in portrait gives 960x960, and
	 * height 800 in landscape gives 640x640. Phones fill the screen.
	 */
	private void calculateWindowSize() {
		Window window = getWindow();
		Display display = getWindowManager().getDefaultDisplay();
		int orientation = getResources().getConfiguration().orientation;
		Point size = new Point();
		display.getSize(size);
		// width and height are the display size in pixels, kept in fields for the background task.
		width = size.x;
		height = size.y;

		getResources().getConfiguration();
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (BaseActivity.getIsTablet()) {
				window.setLayout((int) ((width) * 0.8),
						(int) ((width) * 0.8));
				isPortrait = true;
			} else {
				window.setLayout((width), (height));
				isPortrait = true;
			}
		} else {
			if (BaseActivity.getIsTablet()) {
				window.setLayout((int) ((height) * 0.8),
						(int) ((height) * 0.8));
				isPortrait = false;
			} else {
				window.setLayout((width), (height));
				isPortrait = false;
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, which Android enforces.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.login_main);
		isLoginShowing = true;
		
		existingbundle = savedInstanceState;

		// Shares the application context through BaseController and this instance through mContext
		// before any task is built.
		BaseController.appContext = getApplicationContext();
		mContext = this;

		FontController mFont = new FontController(mContext
				.getApplicationContext());

		// Rebuilt on each onCreate; every open request in this class uses PERMISSION_READ.
		PERMISSION_READ = new ArrayList<String>();
		PERMISSION_READ.add("public_profile");
		PERMISSION_READ.add("email");
		PERMISSION_PUBLISH = new ArrayList<String>();
		PERMISSION_PUBLISH.add("email");
		PERMISSION_PUBLISH.add("publish_actions");
		Session session = Session.getActiveSession();
		// Same restore-or-create logic as onResume, but only when there is no active session at
		// all.
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(this, null, statusCallback,
						savedInstanceState);
			}
			if (session == null) {
				session = new Session(this);
			}
			Session.setActiveSession(session);
			session.addCallback(statusCallback);
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(this)
						.setCallback(statusCallback).setPermissions(
								PERMISSION_READ));
			}
		}

		// Must run before the background task is built, since that task takes width, height and
		// isPortrait.
		calculateWindowSize();

		WindowTitle = (TextView) findViewById(R.id.login_title);
		editFirstName = (EditText) findViewById(R.id.login_edit_first_name);
		editLastName = (EditText) findViewById(R.id.login_edit_last_name);
		editEmail = (EditText) findViewById(R.id.login_edit_email);
		editPsw = (EditText) findViewById(R.id.login_edit_psw);
		editCity = (EditText) findViewById(R.id.login_edit_city);
		editCountry = (EditText) findViewById(R.id.login_edit_country);
		editState = (EditText) findViewById(R.id.login_edit_state);

		separationFirst = (TextView) findViewById(R.id.separation_first);
		separationLast = (TextView) findViewById(R.id.separation_last);
		separationEmail = (TextView) findViewById(R.id.separation_email);
		separationPassword = (TextView) findViewById(R.id.separation_psw);
		separationCity = (TextView) findViewById(R.id.separation_city);
		separationState = (TextView) findViewById(R.id.separation_state);
		separationCountry = (TextView) findViewById(R.id.separation_country);

		toggleText = (TextView) findViewById(R.id.login_txt_acc_notice);

		buttonView = (RelativeLayout) findViewById(R.id.login_button_view);
		entryView = (ScrollView) findViewById(R.id.login_cont_account);
		toggleView = (LinearLayout) findViewById(R.id.login_cont_bottom);
		mainView = (RelativeLayout) findViewById(R.id.login_dialog_mainview);

		// The screen always starts on the front page in login mode, whatever the static flags held
		// before.
		buttonView.setVisibility(View.VISIBLE);
		entryView.setVisibility(View.GONE);
		isFrontPage = true;
		isSignup = false;

		editFirstName.setTypeface(mFont.getMuliBoldFont());
		editLastName.setTypeface(mFont.getMuliBoldFont());
		editEmail.setTypeface(mFont.getMuliBoldFont());
		editPsw.setTypeface(mFont.getMuliBoldFont());
		editCity.setTypeface(mFont.getMuliBoldFont());
		editCountry.setTypeface(mFont.getMuliBoldFont());
		editState.setTypeface(mFont.getMuliBoldFont());

		facebook_login = (ImageView) findViewById(R.id.facebook_button);
		pixels_login = (ImageView) findViewById(R.id.pixels_button);
		toggle_button = (ImageView) findViewById(R.id.login_state_switch);
		cancel_button = (TextView) findViewById(R.id.login_cancel);
		submit_button = (TextView) findViewById(R.id.login_submit);

		// TYPE_NULL keeps the keyboard from opening. The touch listener consumes every event and
		// opens the country list on ACTION_DOWN, so the field starts as United States and changes
		// only through that list.
		editCountry.setInputType(InputType.TYPE_NULL);
		editCountry.setText("United States");
		editCountry.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					showCountryList();
				}
				return true;
			}
		});
		editState
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// In sign-up mode any editor action on the state field hides the keyboard
						// and opens the country list; returning false leaves default handling in
						// place.
						if (isSignup) {
							if (editState != null) {
								InputMethodManager imm = (InputMethodManager) mContext
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										editState.getWindowToken(), 0);
							}
							showCountryList();
						}
						return false;
					}
				});
		editCountry
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Done on this field or on the password field calls performClick, so the
						// same validation as a tap on submit runs.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							submit_button.performClick();
							return true;
						}
						return false;
					}
				});

		editPsw.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					submit_button.performClick();
					return true;
				}
				return false;
			}
		});

		facebook_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClickLogin();
				isClicked = true;
			}
		});

		// Moves from the front page to the entry form, showing the name, city, state and country
		// fields only in sign-up mode. The email is prefilled with the saved address only in login
		// mode when one exists. In login mode submit is hidden and the password field's Done
		// action submits through performClick; in sign-up mode Next moves on from the password
		// field and submit is visible.
		pixels_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isFrontPage = !isFrontPage;
				cancel_button.setText("  Back  ");
				toggleView.setVisibility(View.GONE);
				buttonView.setVisibility(View.GONE);
				entryView.setVisibility(View.VISIBLE);
				showView(editFirstName, isSignup);
				showView(editLastName, isSignup);
				showView(editCity, isSignup);
				showView(editState, isSignup);
				showView(editCountry, isSignup);
				showView(separationFirst, isSignup);
				showView(separationLast, isSignup);
				showView(separationCity, isSignup);
				showView(separationState, isSignup);
				showView(separationCountry, isSignup);
				if (DataStore.getUserEmail().equals("")|| isSignup)
					editEmail.setText("");
				else
					editEmail.setText(DataStore.getUserEmail());
				
				if(isSignup){
					editPsw.setImeOptions(EditorInfo.IME_ACTION_NEXT);
					submit_button.setVisibility(View.VISIBLE);
				}else{
					editPsw.setImeOptions(EditorInfo.IME_ACTION_DONE);
					submit_button.setVisibility(View.INVISIBLE);
				}

			}
		});

		// Flips between login and sign-up, updating the title, icons and notice text, then shows
		// or hides the sign-up fields to match.
		toggle_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSignup == true) {
					isSignup = false;
					WindowTitle.setText("Log in to Pixels");
					toggle_button.setImageResource(R.drawable.signup);
					facebook_login.setImageResource(R.drawable.login_fb);
					pixels_login.setImageResource(R.drawable.login_pixels);
					toggleText.setText("Don't have an account?");
				} else {
					isSignup = true;
					WindowTitle.setText("Sign up on Pixels");
					toggle_button.setImageResource(R.drawable.login);
					facebook_login.setImageResource(R.drawable.signup_fb);
					pixels_login.setImageResource(R.drawable.signup_pixels);
					toggleText.setText("Already have an account?");
				}
				showView(editFirstName, isSignup);
				showView(editLastName, isSignup);
				showView(editCity, isSignup);
				showView(editState, isSignup);
				showView(editCountry, isSignup);
				showView(separationFirst, isSignup);
				showView(separationLast, isSignup);
				showView(separationCity, isSignup);
				showView(separationState, isSignup);
				showView(separationCountry, isSignup);
			}
		});

		// On the front page this closes the screen; on the form it returns to the front page and
		// restores the label and the icons for the current mode.
		cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFrontPage) {
					finish();
				} else {
					isFrontPage = true;
					cancel_button.setText("Not Now");
					toggleView.setVisibility(View.VISIBLE);
					buttonView.setVisibility(View.VISIBLE);
					entryView.setVisibility(View.GONE);
					submit_button.setVisibility(View.INVISIBLE);
					if (isSignup == false) {
						toggle_button.setImageResource(R.drawable.signup);
						facebook_login.setImageResource(R.drawable.login_fb);
						pixels_login.setImageResource(R.drawable.login_pixels);
					} else {
						toggle_button.setImageResource(R.drawable.login);
						facebook_login.setImageResource(R.drawable.signup_fb);
						pixels_login.setImageResource(R.drawable.signup_pixels);
					}
				}
			}
		});

		submit_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSignup) {
					// Sign-up requires first name, last name, city, state, email and password to
					// be non-empty; country is not checked here.
					if (editFirstName.getText().length() == 0
							|| editLastName.getText().length() == 0
							|| editCity.getText().length() == 0
							|| editState.getText().length() == 0
							|| editState.getText().length() == 0
							|| editEmail.getText().length() == 0
							|| editPsw.getText().length() == 0) {
						BaseActivity.showErrorBox(mContext,
								"Please enter information into all of the required fields.");
					} else {
						SignUpTask mSIGNUP = new SignUpTask(mContext,
								editFirstName.getText().toString(), editLastName
										.getText().toString(), editCity
										.getText().toString(), editState
										.getText().toString(), editCountry
										.getText().toString(), editEmail
										.getText().toString(), editPsw
										.getText().toString());
						mSIGNUP.execute();
					}
				} else {
					// Login checks email first and then password, so only one error shows at a
					// time; SignInTask runs only when both are non-empty.
					if (editEmail.getText().length() == 0) {
						BaseActivity.showErrorBox(mContext,
								"Please input email.");
					} else {
						if (editPsw.getText().length() == 0) {
							BaseActivity.showErrorBox(mContext,
									"Please input password.");
						} else {
							SignInTask mSIGNIN = new SignInTask(mContext,
									editEmail.getText().toString(), editPsw
											.getText().toString());
							mSIGNIN.execute();
						}
					}
				}
			}
		});

		// The thread pool executor lets this task run alongside other AsyncTasks rather than
		// queuing on the serial default; any exception while starting it is ignored.
		try {
			if(blurtask != null) blurtask.cancel(true);
			blurtask = new ProcessLoginBackground(mContext, isPortrait,
					width, height);
			blurtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception exp) {

		}
	}

	/**
	 * Shows the country names from resources in a dark list dialog and copies the chosen entry
	 * into the country field; the id check keeps the index inside the array.
	 */
	private void showCountryList() {
		final String[] loc = getResources().getStringArray(
				R.array.list_of_countries);
		if (loc != null) {
			AlertDialog.Builder builderInner = new AlertDialog.Builder(
					PixelsLoginActivity.this, AlertDialog.THEME_HOLO_DARK);
			builderInner.setTitle("Select a country").setItems(loc,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if (id < loc.length)
								editCountry.setText(loc[id]);
						}
					});
			builderInner.show();
		}
	}

	/**
	 * Null views are ignored. Hiding uses GONE, so sign-up fields take no space in login mode, and
	 * visibility changes only when it differs from the target.
	 */
	private void showView(View view, boolean isSignup) {
		if (view == null)
			return;
		if (isSignup) {
			if (view.getVisibility() != View.VISIBLE)
				view.setVisibility(View.VISIBLE);
		} else {
			if (view.getVisibility() == View.VISIBLE)
				view.setVisibility(View.GONE);
		}
	}

	/**
	 * Any Facebook session is closed and cleared first, whichever login path produced the result.
	 * isResult counts as success only when Boolean.parseBoolean returns true, so "TRUE" succeeds
	 * while null or "yes" fail. Failure resets stored user data and shows errorMsg, where a null
	 * message prints as "null". Any exception, such as a null memberInfo, is caught and ignored.
	 */
	public static void processSignInUpResult(aMemberData memberInfo, String isResult) {
		try {
			if (Session.getActiveSession() != null) {
				if (Session.getActiveSession() != null) {
					Session.getActiveSession().closeAndClearTokenInformation();
				}
				Session.setActiveSession(null);
			}
			
			if(isResult != null && Boolean.parseBoolean(isResult)){
				BaseActivity.currentUser.setUserToken(memberInfo.ClientAccessToken);
				BaseActivity.currentUser.setMemberInfo(memberInfo.memberName,memberInfo.memberType,memberInfo.memberId);
				DataStore.sethasUserToken(true);
				DataStore.setUserToken(memberInfo.ClientAccessToken);
				DataStore.setUserMemberType(memberInfo.memberType);
				DataStore.setUserMemberId(memberInfo.memberId);
				DataStore.setMemberName(memberInfo.memberName);
				
				PostLoginGetMemberInfo pushpost = new PostLoginGetMemberInfo();
				pushpost.execute();
				
			}else{
				DataStore.resetUserInfo();
				BaseActivity.HideLoadingDialog();
				BaseActivity.showErrorBox(mContext, ""+memberInfo.errorMsg);
			}
		} catch (Exception exp) {
		
		}
	}

	@Override
	public void onConfigurationChanged(Configuration nconfig) {
		super.onConfigurationChanged(nconfig);
		// Clears the main view's background, then resizes the window for the new orientation.
		mainView.setBackgroundDrawable(null);
		calculateWindowSize();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("FbLogin", "Result Code is - " + resultCode + "");
		// Passes the result of the Facebook login activity to the active session so it can finish
		// opening.
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the session so onCreate and onResume can restore it from the bundle.
		Session.saveSession(Session.getActiveSession(), outState);
	}

	/**
	 * A session that exists but is not open is opened for reading; otherwise, when none exists or
	 * one is already open, openActiveSession is called with the login UI allowed. Exceptions are
	 * ignored.
	 */
	private void onClickLogin() {
		Session session = Session.getActiveSession();
		try {
			if (session != null && !session.isOpened()) {
				session.openForRead(new Session.OpenRequest(this)
						.setCallback(statusCallback).setPermissions(
								PERMISSION_READ));
			} else {
				Session.openActiveSession(this, true, statusCallback);
			}
		} catch (Exception exp) {

		}
	}

	public void processSessionStatus(Session session, SessionState state,
			Exception exception) {
		// Runs only for opened sessions. If email or public_profile is missing, the read
		// permissions are requested again and later state changes come back here. Otherwise a /me
		// request runs, and its result is used only if the session is still the active one, a user
		// came back and the Facebook button was clicked. That case shows the loading dialog,
		// stores the token and starts the token task.
		Log.d("FB-LOGGER", "STEP -1 -> has a session to validate");
		if (session != null && session.isOpened()) {
			Log.d("FB-LOGGER", "STEP 0 -> session != null");

			// CHECK MINIMUM PERMISSION
			if (!session.getPermissions().contains("email")
					|| !session.getPermissions().contains("public_profile")) {
				session.requestNewReadPermissions(new Session.NewPermissionsRequest(
						this, PERMISSION_READ));
			} else {
				Log.d("FB-LOGGER", "STEP 1 -> permission match");
				// make request to the /me API
				Request.executeBatchAsync(Request.newMeRequest(session,
						new Request.GraphUserCallback() {

				// callback after Graph API response with user object
								@Override
								public void onCompleted(GraphUser user, Response response) {
									if (session == Session.getActiveSession()) {
										Log.d("FB-LOGGER",
												"STEP 2 -> request session completed");
										if (user != null) {
											Log.d("FB-LOGGER",
													"STEP 3 -> user != null");
											String token = session
													.getAccessToken();
											if (isClicked) {
												BaseActivity
														.ShowLoadingDialog(mContext);
												DataStore
														.setFacebookLoggedin(true);
												DataStore
														.setFacebookToken(token);
												AccessTokenController.startFBTokenTask();
												isClicked = false;
												isFBaccess = true;
											}
										}
									}
								}
							}));

			}
		}
	}

	/**
	 * Closes the latest instance of this screen, if one was created.
	 */
	public static void ExitLoginDialog(){
		if(mContext != null)
			mContext.finish();
	}

}
