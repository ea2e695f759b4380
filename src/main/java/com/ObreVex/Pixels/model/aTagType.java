package com.ObreVex.Pixels.model;

/**
 * Class: aTagType
 * Description: tag information to be added to a new thread.
 */
public class aTagType {
    // fields
    public String tagName;
    public String tagType;

    /**
     * The type is the first argument and the name the second, the reverse of field order.
     */
    public aTagType(String tagType, String tagName) {
        this.tagName = tagName;
        this.tagType = tagType;
    }

}
