/*
 * Serializable record of one server image: id, title, artist, four size URLs, large dimensions,
 * time, four counters and its comments, all public and set once by the constructor.
 */
package com.ObreVex.Pixels.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Class: aTargetImageInfo
 *
 * Description: Used to store info for images that
 * are updated from the server
 */
public class aTargetImageInfo implements Serializable {
    /**
     * Explicit version id, so Java serialization does not compute one from the class shape.
     */
    private static final long serialVersionUID = 1L;
    // members
    public String TargetImgID;
    public String TargetImageTitle;
    public String TargetImageArtistName;
    public String TargetImageSquareURL;
    public String TargetImageSmallURL;
    public String TargetImageMediumURL;
    public String TargetImageLargeURL;
    /**
     * Dimensions are kept as text, not numbers, so callers must parse them before doing
     * arithmetic.
     */
    public String TargetImageLargeWidth; // large_width
    public String TargetImageLargeHeight; // large_height
    public String TargetImageTime;
    public int TargetImageCommentCNT;
    public int TargetImageFavoriteCNT;
    public int TargetImageLikeCNT;
    public int TargetImageViewCNT;
    /**
     * Serializing this object also serializes the list, so its elements need to be serializable
     * too.
     */
    public List<aComment> TargetImageComments;

    /**
     * Counters arrive as comment, like, view, favorite, which differs from the field order;
     * swapping arguments would silently mix up the counts since all four are int. The comments
     * ArrayList is stored by reference.
     */
    public aTargetImageInfo(String targetimgid_, String targetimgtitle_, String targetimgartistname_,
                           String targetimgsquareurl_, String targetimgsmallurl_, String targetimgmediumurl_, String targetimglargeurl_,
                           String targetimglarge_width, String targetimglarge_height, String targetimgtime_, int targetimgcommentcnt_,
                           int targetimglikecnt_, int targetimgviewcnt_, int targetimgfavoritecnt_, ArrayList<aComment> target_comments_) {
        // image id
        this.TargetImgID = targetimgid_;
        // image title
        this.TargetImageTitle = targetimgtitle_;
        // image artist name
        this.TargetImageArtistName = targetimgartistname_;
        // image url
        this.TargetImageSquareURL = targetimgsquareurl_;
        this.TargetImageSmallURL = targetimgsmallurl_;
        this.TargetImageMediumURL = targetimgmediumurl_;
        this.TargetImageLargeURL = targetimglargeurl_;
        this.TargetImageLargeWidth = targetimglarge_width;
        this.TargetImageLargeHeight = targetimglarge_height;
        // image time
        this.TargetImageTime = targetimgtime_;
        // image counts and comments
        this.TargetImageCommentCNT = targetimgcommentcnt_;
        this.TargetImageFavoriteCNT = targetimgfavoritecnt_;
        this.TargetImageLikeCNT = targetimglikecnt_;
        this.TargetImageViewCNT = targetimgviewcnt_;
        this.TargetImageComments = target_comments_;
    }

}
