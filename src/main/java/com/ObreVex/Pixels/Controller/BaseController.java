/*
 * Gives static access to the app's private "MyPreferences" store; appContext must be assigned
 * before preferences() is first called.
 */
package com.ObreVex.Pixels.Controller;

import android.content.Context;
import android.content.SharedPreferences;

public class BaseController{

    public static Context appContext;
    static SharedPreferences _preferences;

    public static SharedPreferences preferences() {
        return appContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
    }
}
