/*
 * Holds search filters and paging: sort defaults to "featured", most other filters default to
 * "all", tag, token and query start as null, and paging starts at page 1.
 */
package com.ObreVex.Pixels.model;

public class SearchData{
    public String sort = "featured";
    public String medium = "all";
    public String collection = "all";
    public String producttype = "all";
    public String tagtype = null;
    public String tagstr = null;
    public String membertype = "all";
    public String memeberid = "all";
    public String accessToken = null;
    public String searchQry = null;
    public int page = 1;
}
