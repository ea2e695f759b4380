/*
 * Describes one input field for print pricing with the same six values as the phone variant, all
 * assigned by the constructor.
 */
package com.ObreVex.Pixels.model;

/**
 * Class: aPrintPrice
 * Description: price information for print item.
 */

public class aPrintPrice {
    // fields
    public String fieldname = null;
    public String fielddesc = null;
    public String inputtype = null;
    public String defaultvalue = null;
    /**
     * The false initializer is always overwritten by the constructor's req argument.
     */
    public boolean required = false;
    public String example = null;

    public aPrintPrice(String fname, String fdesc, String inp_type, String defval, boolean req, String ex) {
        fieldname = fname;
        fielddesc = fdesc;
        inputtype = inp_type;
        defaultvalue = defval;
        required = req;
        example = ex;
    }
}
