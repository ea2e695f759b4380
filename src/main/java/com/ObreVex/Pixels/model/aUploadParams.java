package com.ObreVex.Pixels.model;

import java.util.ArrayList;

/**
 * Class: aUploadParams
 * Description: Object containing image request arrays for
 * specified print options.
 *
 * Static parameters for valid user input on the requested image
 * for specified products.
 */
public class aUploadParams {
    // fields
    public boolean isValid = false;
    public ArrayList<aUploadImageData> auidARR_;
    public aPrintPriceInfo printinfo_;
    public ArrayList<aPrintPrice> printpriceARR_;
    public aGreetPriceInfo greetinfo_;
    public ArrayList<aGreetPrice> greetpriceARR_;
    public aPhonePriceInfo phoneinfo_;
    public ArrayList<aPhonePrice> phonepriceARR_;

    /**
     * Print, greeting and phone parts come as info/list pairs, and the lists are kept by
     * reference, not copied.
     */
    public aUploadParams(boolean valid, ArrayList<aUploadImageData> auidARR, aPrintPriceInfo ppi, ArrayList<aPrintPrice> ppARR, aGreetPriceInfo gpi, ArrayList<aGreetPrice> gpARR, aPhonePriceInfo php, ArrayList<aPhonePrice> phARR) {
        this.isValid = valid;
        this.auidARR_ = auidARR;

        this.printinfo_ = ppi;
        this.printpriceARR_ = ppARR;

        this.greetinfo_ = gpi;
        this.greetpriceARR_ = gpARR;

        this.phoneinfo_ = php;
        this.phonepriceARR_ = phARR;
    }

}
