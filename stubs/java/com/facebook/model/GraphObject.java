// Stand-in for the Facebook SDK 3 Graph object (sign-in service; see com.facebook.Session).
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject {
    private final JSONObject mInner;

    public GraphObject(JSONObject inner) {
        mInner = inner;
    }

    public JSONObject getInnerJSONObject() {
        return mInner;
    }
}
