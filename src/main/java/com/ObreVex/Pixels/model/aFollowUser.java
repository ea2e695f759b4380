/*
 * A serializable summary of a member who can be followed: type, id, names, headshot URL, follower
 * count as a string, and the member's image list.
 */
package com.ObreVex.Pixels.model;

import java.io.Serializable;
import java.util.ArrayList;

public class aFollowUser implements Serializable{
    public String memberType;
    public String memberId;
    public String firstName;
    public String lastName;
    public String headshotUrl;
    public String numFollowers;
    /**
     * The constructor stores the caller's list reference, so later changes to that list also show
     * here.
     */
    public ArrayList<String> memberImages;

    private static final long serialVersionUID = 1L;
    public aFollowUser(String memberType, String memberId, String firstName, String lastName,
                       String headshotUrl, String numfollowers, ArrayList<String> memberImages){
        this.memberType = memberType;
        this.memberId = memberId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.headshotUrl = headshotUrl;
        this.numFollowers = numfollowers;
        this.memberImages = memberImages;
    }
}
