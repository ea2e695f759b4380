/*
 * A serializable holder for one comment: its id, author name, type, id and image, plus its content
 * and timestamp, all kept as strings.
 */
package com.ObreVex.Pixels.model;

import java.io.Serializable;

public class aComment implements Serializable{
    private static final long serialVersionUID = 1L;

    /**
     * The constructor takes the content as its third argument, before member type and id, which
     * differs from the field order below.
     */
    public aComment(String CommentID, String CommentMemberName, String CommentContent,
                    String CommentMemberType, String CommentMemberID,
                    String CommentMemberIMG, String CommentTimeStamp){
        this.CommentID = CommentID;
        this.CommentMemberName = CommentMemberName;
        this.CommentMemberType = CommentMemberType;
        this.CommentMemberID = CommentMemberID;
        this.CommentContent = CommentContent;
        this.CommentMemberIMG = CommentMemberIMG;
        this.CommentTimeStamp = CommentTimeStamp;

    }
    public String CommentID;
    public String CommentMemberName;
    public String CommentMemberType;
    public String CommentMemberID;
    public String CommentContent;
    public String CommentMemberIMG;
    public String CommentTimeStamp;
}
