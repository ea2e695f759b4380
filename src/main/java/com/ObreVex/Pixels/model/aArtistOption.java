/*
 * Pairs the text shown for an artist option with the text used when it is selected.
 */
package com.ObreVex.Pixels.model;

public class aArtistOption{
    public String displayText;
    public String selectionText;
    public aArtistOption(String dispTxt, String selectTxt){
        this.displayText = dispTxt;
        this.selectionText = selectTxt;
    }
}
