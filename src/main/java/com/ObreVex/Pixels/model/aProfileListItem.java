package com.ObreVex.Pixels.model;

/**
 * Class: aProfileListItem
 * Description: list item information for the profile list fragment.
 */
public class aProfileListItem {
    public boolean isChecked = false;
    public String itemName;
    /**
     * The constructor never sets itemId, so it stays null until assigned directly.
     */
    public String itemId;

    public aProfileListItem(boolean ischecked, String itemname) {
        isChecked = ischecked;
        itemName = itemname;
    }

    // clear the check status
    public void uncheck() {
        // This never toggles; calling it on an unchecked item changes nothing.
        this.isChecked = false;
    }

}
