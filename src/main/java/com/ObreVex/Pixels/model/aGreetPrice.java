/*
 * Describes one input field: its name, description, input type, default value, required flag and
 * example value, all set by the constructor.
 */
package com.ObreVex.Pixels.model;

public class aGreetPrice {
    public String fieldname = null;
    public String fielddesc = null;
    public String inputtype = null;
    public String defaultvalue = null;
    public boolean required = false;
    public String example = null;
    public aGreetPrice(String fn, String fd, String it, String dv, boolean req, String ex){
        this.fieldname = fn;
        this.fielddesc = fd;
        this.inputtype = it;
        this.defaultvalue = dv;
        this.required = req;
        this.example = ex;
    }
}
