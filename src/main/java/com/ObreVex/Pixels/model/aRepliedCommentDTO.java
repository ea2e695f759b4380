/*
 * Plain holder for one comment reply's id, user name, user image, timestamp and text, all public
 * and set by the constructor.
 */
package com.ObreVex.Pixels.model;

/**
 * Object class for storing Comments.
 */
public class aRepliedCommentDTO {

    public String TargetCommentID;
    public String TargetUserComment;
    public String TargetUserImage;
    public String TargetUserName;
    public String TimeStamp;

    /**
     * Argument order differs from field order: the comment text comes last, after the timestamp.
     */
    public aRepliedCommentDTO(String targetCommentID_, String TargetUserName_, String targetUserImage_, String timeStamp_, String TargetUserComment_) {
        this.TargetCommentID = targetCommentID_;
        this.TargetUserComment = TargetUserComment_;
        this.TargetUserImage = targetUserImage_;
        this.TargetUserName = TargetUserName_;
        this.TimeStamp = timeStamp_;
    }

}
