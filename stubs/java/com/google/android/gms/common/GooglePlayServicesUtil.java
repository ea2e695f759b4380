// Stand-in for Google Play services' availability check (a device service, not rebuilt): the
// services are there unless a test sets resultCode for a device without them.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

    /** What the availability check answers. */
    public static int resultCode = ConnectionResult.SUCCESS;

    public static int isGooglePlayServicesAvailable(Context context) {
        return resultCode;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
    }
}
