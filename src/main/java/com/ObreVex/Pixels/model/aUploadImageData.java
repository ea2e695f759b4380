/*
 * Describes one upload form field: name, description, input type, select options, default,
 * required flag and example, all set by the constructor.
 */
package com.ObreVex.Pixels.model;

/**
 * Class: aUploadImageData
 * Description: upload image data fields
 */
public class aUploadImageData {
    // fields
    public String fieldname = null;
    public String fielddescription = null;
    public String inputtype = null;
    public String selectoptions = null;
    public String defaultvalue = null;
    /**
     * The true initializer never survives construction, because the constructor always assigns
     * req.
     */
    public boolean required = true;
    public String example = null;

    public aUploadImageData(String fname, String fdesc, String intype, String selopt, String defval, boolean req, String ex) {
        fieldname = fname;
        fielddescription = fdesc;
        inputtype = intype;
        selectoptions = selopt;
        defaultvalue = defval;
        required = req;
        example = ex;
    }
}
