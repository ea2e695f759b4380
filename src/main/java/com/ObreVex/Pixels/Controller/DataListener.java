/*
 * Callback for data loads: success reports the search kind, failure adds the page number.
 */
package com.ObreVex.Pixels.Controller;

public interface DataListener {

    void onDataReceived(boolean isNewSearch);
    void onError(boolean isNewSearch, int pageNumber);
}
