/*
 * Holds a notification's message, timestamp and type plus the page, image and member it points to.
 */
package com.ObreVex.Pixels.model;

public class aNotification{
    public String message;
    public String timestamp;
    public String type;
    public String targetPage;
    public String targetImgID;
    public String targetMemType;
    public String targetMemID;

    /**
     * The imgid, memtype and memid parameters fill targetImgID, targetMemType and targetMemID
     * respectively.
     */
    public aNotification(String msg, String timestamp, String type, String targetPage, String imgid, String memtype, String memid){
        this.message = msg;
        this.timestamp = timestamp;
        this.type = type;
        this.targetPage = targetPage;
        this.targetImgID = imgid;
        this.targetMemType = memtype;
        this.targetMemID = memid;
    }
}
