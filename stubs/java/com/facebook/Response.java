// Stand-in for the Facebook SDK 3 Graph response (sign-in service; see Session). The error is
// a message, null on success.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
    private final GraphObject mGraphObject;
    private final String mError;

    Response(GraphObject graphObject, String error) {
        mGraphObject = graphObject;
        mError = error;
    }

    public String getError() {
        return mError;
    }

    public GraphObject getGraphObject() {
        return mGraphObject;
    }
}
