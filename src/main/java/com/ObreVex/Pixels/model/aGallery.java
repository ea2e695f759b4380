/*
 * A serializable gallery entry with an id, image URL and title set by the constructor.
 */
package com.ObreVex.Pixels.model;

import java.io.Serializable;

public class aGallery implements Serializable {
    /**
     * The description and timestamp are not set by the constructor and stay null until assigned.
     */
    public String description;
    public String timestamp;
    public String title;

    public String galleryid;
    public String imageurl;
    public aGallery(String galleryid, String imgurl, String title){
        this.galleryid = galleryid;
        this.imageurl = imgurl;
        this.title = title;
    }
}
