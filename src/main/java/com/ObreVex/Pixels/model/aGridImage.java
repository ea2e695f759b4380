/*
 * A serializable grid tile for one artwork: ids, page number, low- and high-resolution URLs,
 * artwork and artist names, headshot, and social counts and flags.
 */
package com.ObreVex.Pixels.model;

import java.io.Serializable;

public class aGridImage implements Serializable{
    private static final long serialVersionUID = 1L;

    public aGridImage(boolean isStub, String imgid, String imgURL, int pagenum, String imgURLLowRES,
                      String imgURLHighRES, String artworkName, String artistName, String headshotURL){
        this.isStub = isStub;  // has image data been pulled for this object?
        this.imageID = imgid;
        this.imageURL = imgURL;
        this.pageNumber = pagenum;
        this.imageURLLowRES = imgURLLowRES;
        this.imageURLHighRES = imgURLHighRES;
        this.artworkName = artworkName;
        this.artistName = artistName;
        this.headshotURL = headshotURL;
    }
    public boolean isStub;
    public String imageID;
    public String imageURL;
    public int pageNumber;
    public String imageURLLowRES;
    public String imageURLHighRES;
    public String artworkName;
    public String artistName;
    public String headshotURL;

    /**
     * These counts are kept as strings, and because the constructor does not set them they stay
     * null until filled.
     */
    public String numComments;
    public String numLikes;
    public String numFavorites;

    /**
     * Like and favourite flags start as false for every new tile.
     */
    public boolean isLike = false;
    public boolean isFav = false;
}
