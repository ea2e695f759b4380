// Stand-in for the Facebook SDK 3 Graph user: the /me answer, {"id", "name", "email"}
// (sign-in service; see com.facebook.Session).
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {

    public GraphUser(JSONObject inner) {
        super(inner);
    }
}
