/*
 * Describes one input field for phone pricing: name, description, input type, default value,
 * required flag and an example, all filled by the constructor.
 */
package com.ObreVex.Pixels.model;

/**
 * Class: aPhonePrice
 * Description: price information for phone items.
 */
public class aPhonePrice {
    // fields
    public String fieldname = null;
    public String fielddesc = null;
    public String inputtype = null;
    public String defaultvalue = null;
    public boolean required = false;
    public String example = null;

    /**
     * Stores each argument as given; nulls are kept.
     */
    public aPhonePrice(String fname, String fdesc, String inp_type, String defval, boolean req, String ex) {
        fieldname = fname;
        fielddesc = fdesc;
        inputtype = inp_type;
        defaultvalue = defval;
        required = req;
        example = ex;
    }
}
