package com.ObreVex.Pixels.model;

/**
 * Object used to hold the id and name of a collection option
 */
public class aCollectionOption{
    public String collectionID;
    public String collectionName;
    /**
     * Both values are stored as given, with no null or empty check.
     */
    public aCollectionOption(String collectionID, String collectionName){
        this.collectionID = collectionID;
        this.collectionName = collectionName;
    }
}
