// Stand-in for the Facebook SDK 3 session (a sign-in service, not rebuilt). Opening grants the
// permissions asked for, with no login screen, and the session reaches OPENED with the token
// "fb-token-" + USER_ID. Status callbacks come later on the main looper, as the SDK calls them.
// The signed-in account is fixed: USER_ID "100001", USER_NAME, USER_EMAIL below, and its friends
// are FRIEND_IDS (numeric, as the app parses them); these match members seeded in the gallery API
// replacement (stubs/server), and tests may change the list.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Session {

    public static final String USER_ID = "100001";
    public static final String USER_NAME = "Ana Reyes";
    public static final String USER_EMAIL = "ana@example.com";
    public static final List<String> FRIEND_IDS = new ArrayList<String>(Arrays.asList("100002", "100003"));

    private static final String SAVED_TOKEN = "com.facebook.Session.token";
    private static final String SAVED_PERMISSIONS = "com.facebook.Session.permissions";

    private static Session sActiveSession;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private StatusCallback mCallback;
        private List<String> mPermissions;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            mCallback = callback;
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            mPermissions = permissions;
            return this;
        }
    }

    public static class NewPermissionsRequest {
        private final List<String> mPermissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            mPermissions = permissions;
        }
    }

    private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
    private final List<String> mPermissions = new ArrayList<String>();
    private SessionState mState = SessionState.CREATED;
    private String mToken;

    /**
     * The context is ignored and every new session starts CREATED, whereas the SDK's constructor
     * loads a cached token from shared preferences and can start CREATED_TOKEN_LOADED.
     */
    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    /** Opens a new active session with the basic permission; null when login UI is not allowed. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        // This returns null whenever login UI is not allowed, even if a token was cached; the SDK
        // still opens the session in that case when its state is CREATED_TOKEN_LOADED.
        if (!allowLoginUI) {
            return null;
        }
        Session session = new Session(activity);
        setActiveSession(session);
        session.openForRead(new OpenRequest(activity).setCallback(callback));
        return session;
    }

    /** The session saveSession put in the bundle, with its token loaded; null if none. */
    public static Session restoreSession(Context context, Object tokenCachingStrategy, StatusCallback callback, Bundle bundle) {
        if (bundle == null || bundle.getString(SAVED_TOKEN) == null) {
            return null;
        }
        Session session = new Session(context);
        session.mToken = bundle.getString(SAVED_TOKEN);
        session.mPermissions.addAll(bundle.getStringArrayList(SAVED_PERMISSIONS));
        session.mState = SessionState.CREATED_TOKEN_LOADED;
        session.addCallback(callback);
        return session;
    }

    public static void saveSession(Session session, Bundle bundle) {
        if (session != null && session.mToken != null) {
            bundle.putString(SAVED_TOKEN, session.mToken);
            bundle.putStringArrayList(SAVED_PERMISSIONS, new ArrayList<String>(session.mPermissions));
        }
    }

    public void addCallback(StatusCallback callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        mCallbacks.remove(callback);
    }

    public void openForRead(OpenRequest request) {
        if (mState != SessionState.CREATED && mState != SessionState.CREATED_TOKEN_LOADED) {
            throw new UnsupportedOperationException("Session: an attempt was made to open a session that is " + mState);
        }
        addCallback(request.mCallback);
        if (mToken == null) {
            mToken = "fb-token-" + USER_ID;
            mPermissions.addAll(request.mPermissions != null ? request.mPermissions : Arrays.asList("public_profile"));
        }
        mState = SessionState.OPENING;
        postState(SessionState.OPENED);
    }

    /**
     * The new permissions are added at once with no dialog, where the SDK shows a login screen on
     * which the user can decline them.
     */
    public void requestNewReadPermissions(NewPermissionsRequest request) {
        if (!isOpened()) {
            throw new UnsupportedOperationException("Session: an attempt was made to request new permissions for a session that is " + mState);
        }
        for (String permission : request.mPermissions) {
            if (!mPermissions.contains(permission)) {
                mPermissions.add(permission);
            }
        }
        postState(SessionState.OPENED_TOKEN_UPDATED);
    }

    /** No login screen is started, so no result is ever this session's. */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void closeAndClearTokenInformation() {
        mToken = null;
        mPermissions.clear();
        mState = SessionState.CLOSED;
        postState(SessionState.CLOSED);
    }

    public SessionState getState() {
        return mState;
    }

    public boolean isOpened() {
        return mState == SessionState.OPENED || mState == SessionState.OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return mState == SessionState.CLOSED;
    }

    public String getAccessToken() {
        return mToken;
    }

    public List<String> getPermissions() {
        return new ArrayList<String>(mPermissions);
    }

    private void postState(final SessionState state) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mState == SessionState.CLOSED && state != SessionState.CLOSED) {
                    return;
                }
                mState = state;
                for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
                    callback.call(Session.this, state, null);
                }
            }
        });
    }
}
