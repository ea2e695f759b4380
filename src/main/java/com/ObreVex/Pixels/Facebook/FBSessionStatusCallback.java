/*
 * Reacts to Facebook session changes by fetching the signed-in user's friend ids and passing them
 * to a CallbackInterface. When an open session has the email, public_profile and user_friends
 * permissions, it requests the current user. If that answer arrives while the session is still the
 * active one and isClicked is set, it requests /me/friends, parses the ids into a list and closes
 * the session. A session that lacks any of these permissions goes back through
 * FB_requestNewReadPermissions instead.
 */
package com.ObreVex.Pixels.Facebook;

import android.util.Log;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FBSessionStatusCallback implements Session.StatusCallback
{
    private CallbackInterface _callback;
    /**
     * The caller sets this before opening a session. The friend list is fetched only while it is
     * true, and it is reset as soon as the request starts, so each click gives at most one
     * friend-list request.
     */
    public boolean isClicked = false;
    public FBSessionStatusCallback(CallbackInterface ci)
    {
        _callback = ci;
    }

    @Override
    public void call(Session session, SessionState state, Exception exception)
    {
        processSessionStatus(session, state, exception);
    }

    @SuppressWarnings("unchecked")
    private void processSessionStatus(final Session session, SessionState state, Exception exception)
    {
        Log.d("FB-LOGGER", "STEP -1 -> has a session to validate");
        // Closed or null sessions are ignored, so those state changes produce no callback.
        if (session != null && session.isOpened())
        {
            Log.d("FB-LOGGER", "STEP 0 -> session != null");
            // All three permissions must be granted. If any one is missing, the session goes to
            // FB_requestNewReadPermissions and no user request is made.
            if(session.getPermissions().contains("email") && session.getPermissions().contains("public_profile") && session.getPermissions().contains("user_friends")){
            Log.d("FB-LOGGER", "STEP 1 -> permission match");
            //request user data
            Request.executeBatchAsync(Request.newMeRequest(session, new Request.GraphUserCallback()
            {
                @Override
                public void onCompleted(GraphUser user, Response response)
                {
                    // An answer for a session that is no longer the active session is dropped.
                    if (session == Session.getActiveSession())
                    {
                        Log.d("FB-LOGGER", "STEP 2 -> request session completed");
                        if (user != null)
                        {
                            Log.d("FB-LOGGER", "STEP 3 -> user != null");

                            if(isClicked) {

                                // Cleared before the request is sent, so a later status change of
                                // the same session does not start a second friend request.
                                isClicked = false;
                                Log.d("FB-LOGGER", "STEP 4 -> Request Friend List");
                                new Request(
                                        session,
                                        "/me/friends",
                                        null,
                                        HttpMethod.GET,
                                        new Request.Callback() {
                                            public void onCompleted(Response response) {
                                                Log.d("FB-LOGGER", "STEP 5 -> Got User Friend Server Callback");
                                                // A response that carries an error is only logged,
                                                // and the session is left open.
                                                if (response != null && response.getError() == null) {
                                                    Log.d("FB-LOGGER", "STEP 6 -> FB-FL callback != null and sucess");
                                                    /* handle the result */
                                                    try {
                                                        // If the response has no graph object, the exception
                                                        // reaches the outer catch, which closes the session
                                                        // without calling back.
                                                        JSONObject resultObject = response.getGraphObject().getInnerJSONObject();
                                                        Log.d("FB-DATA", resultObject.toString());
                                                        List<Long> friendList= new ArrayList<Long>();
                                                        if (resultObject != null) {
                                                            // a parse failure skips the callback
                                                            boolean failed = false;
                                                            try {
                                                                // Each entry of "data" needs an "id" string that
                                                                // parses as a long. One bad entry stops the loop and
                                                                // marks the whole list as failed. For example, data
                                                                // [{"id":"12"},{"id":"x"}] gives no callback, not a
                                                                // list of one.
                                                                JSONArray dataArray = resultObject.getJSONArray("data");
                                                                for (int i = 0; i < dataArray.length(); i++) {
                                                                    JSONObject friendObject = dataArray.getJSONObject(i);
                                                                    long idVal = Long.parseLong(friendObject.getString("id"));
                                                                    friendList.add(idVal);
                                                                }
                                                            } catch (Exception e) {
                                                                Log.d("FB-DATA->!CONVERTED", "" + e);
                                                                failed = true;
                                                            } finally {
                                                                Log.d("FB-DATA->CONVERTED", "" + (failed ? null : friendList));
                                                                if (!failed) {
                                                                    _callback.FB_friendListAvailable(friendList);
                                                                }
                                                                // Whether parsing worked or not, the active session
                                                                // is closed, its token is cleared, and no session
                                                                // stays active, so the next login starts fresh.
                                                                if (Session.getActiveSession() != null) {
                                                                    Session.getActiveSession().closeAndClearTokenInformation();
                                                                }
                                                                Session.setActiveSession(null);
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        Log.d("FB-DATA->!CONVERTED", "" + e);
                                                        if (Session.getActiveSession() != null) {
                                                            Session.getActiveSession().closeAndClearTokenInformation();
                                                        }
                                                        Session.setActiveSession(null);
                                                    }

                                                }
                                            }
                                        }
                                ).executeAsync();
                            }

                        }
                    }
                }
            }));
            }else{
                _callback.FB_requestNewReadPermissions(session);
            }
        }
    }

    /**
     * Implemented by the owner of this callback. It receives either a session that needs more read
     * permissions or the parsed list of friend ids as Long values.
     */
    public interface CallbackInterface
    {
        public void FB_requestNewReadPermissions(Session session);
        @SuppressWarnings("rawtypes")
        public void FB_friendListAvailable(List friendList);
    }
}
