// Stand-in for the Facebook SDK 3 Graph request (sign-in service; see Session). It answers the
// two paths the app asks for from the signed-in account in Session: "me" gives
// {"id", "name", "email"}, "/me/friends" gives {"data": [{"id": ...}, ...]}. The answer is
// delivered later on the main looper, as the SDK delivers it.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session mSession;
    private final String mGraphPath;
    private final Callback mCallback;

    /**
     * The parameters and method are ignored, so each path gets its fixed answer whatever fields
     * are asked for, unlike the Graph API, which sends them with the request.
     */
    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        mSession = session;
        mGraphPath = graphPath;
        mCallback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                GraphObject answer = response.getGraphObject();
                callback.onCompleted(answer == null ? null : new GraphUser(answer.getInnerJSONObject()), response);
            }
        });
    }

    public static void executeBatchAsync(Request... requests) {
        for (Request request : requests) {
            request.executeAsync();
        }
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Response response = execute();
                if (mCallback != null) {
                    mCallback.onCompleted(response);
                }
            }
        });
    }

    private Response execute() {
        if (mSession == null || !mSession.isOpened()) {
            return new Response(null, "session is not open");
        }
        try {
            JSONObject answer = new JSONObject();
            if (mGraphPath.equals("me") || mGraphPath.equals("/me")) {
                answer.put("id", Session.USER_ID);
                answer.put("name", Session.USER_NAME);
                answer.put("email", Session.USER_EMAIL);
            } else if (mGraphPath.equals("/me/friends") || mGraphPath.equals("me/friends")) {
                JSONArray data = new JSONArray();
                for (String id : Session.FRIEND_IDS) {
                    data.put(new JSONObject().put("id", id));
                }
                answer.put("data", data);
            } else {
                return new Response(null, "unknown path " + mGraphPath);
            }
            return new Response(new GraphObject(answer), null);
        } catch (JSONException e) {
            return new Response(null, e.getMessage());
        }
    }
}
