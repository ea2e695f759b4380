/*
 * A bag of public member-profile fields with no explicit constructor: every string starts as null
 * and isForUser starts as false.
 */
package com.ObreVex.Pixels.model;

public class aMemberData{

    public String ClientAccessToken = null;
    public boolean isForUser;
    public String memberName = null;
    public String memberId = null;
    public String errorMsg = null;
    public String memberType = null;
    public String biography = null;
    public String timestamp = null;
    public String numfollowers = null;
    public String headshoturl = null;

}
