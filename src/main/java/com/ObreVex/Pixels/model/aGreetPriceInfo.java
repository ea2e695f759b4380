/*
 * Holds a title, a description and popup information text, each starting as null until the
 * constructor sets it.
 */
package com.ObreVex.Pixels.model;

public class aGreetPriceInfo
{
    public String title = null;
    public String description = null;
    public String popupinfo = null;
    public aGreetPriceInfo(String t, String d, String info){
        this.title = t;
        this.description = d;
        this.popupinfo = info;
    }
}
