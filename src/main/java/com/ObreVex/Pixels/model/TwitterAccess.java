/*
 * Stores a Twitter consumer key and secret and the request and access tokens of an OAuth login
 * flow, using twitter4j types.
 */
package com.ObreVex.Pixels.model;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterAccess{
    public String TW_CONSUMER_KEY="";
    public String TW_CONSUMER_SECRET="";
    public RequestToken tw_requestToken = null;
    public AccessToken tw_accessToken;
    public String tw_oauth_url;
    public String tw_oauth_verifier;
    public String tw_profile_url;
    public Twitter twitter;
    public TwitterAccess(String consumer_key, String consumer_secret){
        TW_CONSUMER_KEY = consumer_key;
        TW_CONSUMER_SECRET = consumer_secret;
    }
    /**
     * The twitter field must be assigned before this call, because the constructor does not set
     * it; a TwitterException from either call propagates to the caller.
     */
    public void getRequestToken() throws TwitterException{
        twitter.setOAuthConsumer(TW_CONSUMER_KEY,TW_CONSUMER_SECRET);
            tw_requestToken = twitter.getOAuthRequestToken();
    }
}
