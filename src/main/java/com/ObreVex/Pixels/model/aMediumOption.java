/*
 * Pairs a medium's id with its display name.
 */
package com.ObreVex.Pixels.model;

public class aMediumOption{
    public String mediumID;
    public String mediumName;
    public aMediumOption(String mediumID, String mediumName){
        this.mediumID = mediumID;
        this.mediumName = mediumName;
    }
}
