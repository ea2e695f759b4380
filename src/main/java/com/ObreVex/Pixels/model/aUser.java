/*
 * Holds the app user's sign-in flags, personal and member details, access tokens and search state.
 * setSignInState decides isSignedIn, which getAccessToken then uses to pick the user or client
 * token.
 */
package com.ObreVex.Pixels.model;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Class: aUser
 * Description: model to hold user info
 */
public class aUser {
    private static aUser ref_user;
    /**
     * Static, so the search data is shared by every aUser, and each new aUser replaces it with a
     * fresh SearchData.
     */
    private static AtomicReference<SearchData> searchDataRef;
    // member fields
    public boolean isSignedIn = false;
    public boolean twitterLinked = false;
    public boolean facebookLinked = false;
    public boolean pixelsLinked = false;
    public String Firstname = "";
    public String Lastname = "";
    public String Email = "";
    public String Password = "";
    public String City = "";
    public String State = "";
    public String Country = "";
    /**
     * Stored by setTwitterAuth; not consulted by getAccessToken.
     */
    public String TWITTER_ACCESS_TOKEN = "";
    // member info
    public boolean isaMember = false;
    public String memberName = "";
    public String memberType = "";
    public String memberID = "";
    // client access token for the unsigned session
    private String clientToken = "";
    // user access token for the signed session
    private String userToken = "";

    public aUser() {
        SearchData searchdata = new SearchData();
        searchDataRef = new AtomicReference<>();
        searchDataRef.set(searchdata);

    }

    /**
     * Twitter alone never signs the user in: with facebook false, twitter true and pixels false,
     * isSignedIn ends false.
     */
    public void setSignInState(boolean facebook_linked, boolean twitter_linked, boolean pixels_linked) {
        this.facebookLinked = facebook_linked;
        this.twitterLinked = twitter_linked;
        this.pixelsLinked = pixels_linked;

        // signed in if either facebook or pixels is linked
        this.isSignedIn = this.facebookLinked || this.pixelsLinked;
    }

    public void setPersonalInfo(String fname, String lname, String email, String passwd, String city, String state, String country) {
        this.Firstname = fname;
        this.Lastname = lname;
        this.Email = email;
        this.Password = passwd;
        this.City = city;
        this.State = state;
        this.Country = country;
    }

    public void setMemberInfo(String name, String memtype, String memid) {
        // Member status is only ever set to true; no method in this class clears it.
        this.isaMember = true;
        this.memberName = name;
        this.memberType = memtype;
        this.memberID = memid;
    }

    public void setTwitterAuth(String twitter_access_token) {
        this.TWITTER_ACCESS_TOKEN = twitter_access_token;
    }

    public SearchData getSearchData() {
        return searchDataRef.get();
    }

    public void setSearchData(SearchData searchData) {
        searchDataRef.set(searchData);
    }

    public String getClientToken() {
        return clientToken;
    }

    public void setClientToken(String clientToken) {
        this.clientToken = clientToken;
    }

    public void setUserToken(String user_token) {
        this.userToken = user_token;
    }

    public String getUserToken() {
        return userToken;
    }

    // get the access token according to the authorization flow.
    // if the user isn't signed in, return the client token.
    public String getAccessToken() {
        // Returns the user token only after setSignInState marked the user signed in; otherwise
        // the client token, which is empty until setClientToken runs.
        return    isSignedIn ? userToken : clientToken;
    }

    public void incrPage() {
        // The page counter is raised on the shared SearchData object itself, so any holder of that
        // object sees the new page; a page of 1 becomes 2.
        SearchData searchData = searchDataRef.get();
        searchData.page += 1;
        searchDataRef.set(searchData);
    }

}
