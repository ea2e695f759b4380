package com.ObreVex.Pixels.model;

/**
 * Class: aPrintPriceInfo
 * Description: Universal information for print products
 */
public class aPrintPriceInfo {
    // fields
    public String title = null;
    public String description = null;
    public String popupinfo = null;

    /**
     * Counterpart of aPhonePriceInfo for print products; all three values are stored as passed,
     * nulls included.
     */
    public aPrintPriceInfo(String title, String description, String popupinfo) {
        this.title = title;
        this.description = description;
        this.popupinfo = popupinfo;
    }
}
