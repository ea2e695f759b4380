package com.ObreVex.Pixels.model;

/**
 * Class: aPhonePriceInfo
 * Description: Universal information for phone products
 */
public class aPhonePriceInfo {
    // fields
    public String title = null;
    public String description = null;
    public String popupinfo = null;

    /**
     * A plain holder with public fields, which any caller can change after construction.
     */
    public aPhonePriceInfo(String title, String description, String popupinfo) {
        this.title = title;
        this.description = description;
        this.popupinfo = popupinfo;
    }
}
