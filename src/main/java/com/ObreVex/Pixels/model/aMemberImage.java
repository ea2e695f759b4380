/*
 * Describes one image of a member, with its id, owner id, square image URL, and flags for whether
 * it can be edited or deleted.
 */
package com.ObreVex.Pixels.model;

public class aMemberImage{
    public String id;
    public String memberid;
    public String imagesquareurl;
    public boolean iseditable;
    public boolean isdeletable;
    public aMemberImage(String iid, String memid, String imgurl, boolean canedit, boolean candelete){
        this.id = iid;
        this.memberid = memid;
        this.imagesquareurl = imgurl;
        this.iseditable = canedit;
        this.isdeletable = candelete;
    }
}
