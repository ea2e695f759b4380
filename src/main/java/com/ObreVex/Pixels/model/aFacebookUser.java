/*
 * Holds a Facebook user's id, token, names, email and address as strings.
 */
package com.ObreVex.Pixels.model;

public class aFacebookUser{
    public String facebookid = "";
    public String facebooktoken = "";
    public String userFirstname = "";
    public String userLastname = "";
    public String userEmail = "";
    public String userAddress = "";

    /**
     * The fields default to empty strings, but the constructor overwrites all six, so any null
     * argument leaves its field null.
     */
    public aFacebookUser(String id, String token, String first, String last, String em, String add){
        this.facebookid = id;
        this.facebooktoken = token;
        this.userFirstname = first;
        this.userLastname = last;
        this.userEmail = em;
        this.userAddress = add;
    }
}
