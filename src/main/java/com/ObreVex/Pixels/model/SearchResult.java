package com.ObreVex.Pixels.model;

/**
 * Counts start at 0 until a response fills them; the string fields start null.
 */
public class SearchResult{
    public String result_img;

    public int totalImages = 0;  // total number of images for this search term
    public int numimagesOnPage = 0; // number of images on this page
    public int pageNumber = 0; // this is the page number that we are on
    public String errMsg;
    public boolean result_success;
}
