/*
 * Shows a full-screen splash image for 800 ms, then opens MainActivity and closes itself. Before
 * that it starts Crashlytics and Facebook app-event logging, stores the application context in
 * BaseController for shared use, and resets the search term held by DataStore. The image follows
 * the current orientation, and pressing back cancels the pending hand-off.
 */
package com.ObreVex.Pixels;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.Ixrizo.R;
import com.ObreVex.Pixels.Controller.BaseController;
import com.ObreVex.Pixels.Controller.DataStore;
import com.crashlytics.android.Crashlytics;
import com.facebook.AppEventsLogger;

public class SplashScreen extends Activity {

    private Handler handler;
    private Runnable runnable;
    /**
     * Delay in milliseconds before closeSplashScreen runs.
     */
    private static final long SPLASHTIME = 800;
    private ImageView splashIMG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Crashlytics.start(this);
        String appId = this.getResources().getString(R.string.facebook_app_id);
        AppEventsLogger.activateApp(this.getApplicationContext(), appId);
        // Must come before setContentView; Android rejects window feature requests once content
        // has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.splash_screen);
        // Stores the application context, not this activity, so the static reference does not keep
        // this short-lived screen alive.
        BaseController.appContext = getApplicationContext();
        splashIMG = (ImageView)findViewById(R.id.fancy_splash);

        // Phones are locked to portrait; tablets may rotate.
        if(!BaseActivity.getIsTablet()) this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            splashIMG.setImageResource(R.drawable.splash_pixels_l);
        else
            splashIMG.setImageResource(R.drawable.splash_pixels_v);
        DataStore.setSearch("");

        // After a short delay, close the splash screen and open the main activity
        handler = new Handler();
        runnable = new Runnable() {
            public void run() {
                closeSplashScreen();
            }
        };
        handler.postDelayed(runnable, SPLASHTIME);

    }

    private void closeSplashScreen()
    {
        Intent i = new Intent();
        i.setClass(SplashScreen.this, MainActivity.class);
        SplashScreen.this.startActivity(i);
        // Finishing removes the splash from the back stack, so back from MainActivity does not
        // return here.
        SplashScreen.this.finish();
    }

    @Override
    public void onBackPressed() {
        handler.removeCallbacks(runnable); // cancel the pending transition and just exit
        super.onBackPressed();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs when the activity handles a rotation itself instead of being recreated; an
        // undefined orientation leaves the image unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            splashIMG.setImageResource(R.drawable.splash_pixels_l);
        else if( newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            splashIMG.setImageResource(R.drawable.splash_pixels_v);
    }
}
