/*
 * Builds a blurred, rounded background for the login screen from a screenshot, in three stages
 * that share state through static fields of PixelsLoginActivity. onPreExecute captures the screen
 * into currentSS on the UI thread. doInBackground crops it to a centred square on tablets, blurs
 * it, rounds its corners and wraps it in newdrawBG. onPostExecute then sets newdrawBG as the
 * background of mainView. Cancellation is checked between steps, and a cancelled run returns
 * early; AsyncTask then calls onCancelled instead of onPostExecute, so no background is applied.
 */
package com.ObreVex.Pixels.AsyncTasks;

import Utils.HelperFunctions;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;

import com.ObreVex.Pixels.BaseActivity;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.PixelsLoginActivity;

public class ProcessLoginBackground extends AsyncTask<Void, Void, String> {

    private Activity mContext;
    private boolean isPortrait;
    private int height;
    private int width;

    /**
     * Screen width and height in pixels set the tablet crop, and portrait picks which of the two
     * sets the square's size.
     */
    public ProcessLoginBackground(Activity context, boolean portrait, int screenWidth, int screenHeight)
    {
        mContext=context;
        isPortrait=portrait;
        //get the width/height
        width=screenWidth;
        height=screenHeight;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        Log.e("BLUR TASK CANCELLED", "YES");
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        // Any failure while capturing is swallowed and leaves currentSS as it was; doInBackground
        // skips all image work if it is null.
        try{
            PixelsLoginActivity.currentSS=HelperFunctions.takeScreenShot(BaseActivity.mContext);
        }
        catch(Exception e)
        {

        }

    }

    @Override
    protected String doInBackground(Void... voids)
    {
        if(isCancelled())
            return null;

        // barHeight (50dp converted to pixels) is recomputed on every run and shifts the crop's
        // top edge below.
        PixelsLoginActivity.barHeight= HelperFunctions.XdpToPx(mContext,50);
        if(PixelsLoginActivity.currentSS!=null)
        {
            if(isCancelled())
                return null;

            //determine if we have a tablet
            if(BaseActivity.getIsTablet())
            {
                if(isCancelled())
                    return null;

                if(isPortrait)
                {
                    //crop a centred square of 80% of the width
                    if(isCancelled())
                        return null;
                    // Portrait: the square side is 80% of the width, the left edge is at 10% of
                    // the width, and the top centres the square vertically, then shifts by
                    // barHeight minus the action bar height. With width 1000 and height 1600 this
                    // gives x=100, y=(1600-800)/2=400 plus that shift, and an 800x800 square.
                    PixelsLoginActivity.currentSS=Bitmap.createBitmap(PixelsLoginActivity.currentSS, (int)Math.abs(width*0.1), (int)(Math.abs(height-(width*0.8))/2)+PixelsLoginActivity.barHeight-DataStore.getACBarHeight(),(int)(width*0.8),(int)(width*0.8));
                    if(isCancelled())
                        return null;
                }
                else
                {
                    if(isCancelled())
                        return null;
                    // Landscape mirrors this using the height: with width 1600 and height 1000 it
                    // gives x=(1600-800)/2=400, y=100 plus the same bar shift, and an 800x800
                    // square.
                    PixelsLoginActivity.currentSS=Bitmap.createBitmap(PixelsLoginActivity.currentSS, (int)(Math.abs(width-(height*0.8))/2), (int)Math.abs(height*0.1)+PixelsLoginActivity.barHeight-DataStore.getACBarHeight(),(int)(height*0.8),(int)(height*0.8));
                    if(isCancelled())
                        return null;
                }

            }


            if(PixelsLoginActivity.currentSS!=null)
            {
                if(isCancelled())
                    return null;
                // Phones skip the crop and blur the whole screenshot; 10 is the radius passed to
                // fastblur.
                PixelsLoginActivity.currentSS=HelperFunctions.fastblur(PixelsLoginActivity.currentSS,10);
                if(isCancelled())
                    return null;
            }

            if(PixelsLoginActivity.currentSS!=null)
            {
                if(isCancelled())
                    return null;
                //now round the corners
                PixelsLoginActivity.currentSS= HelperFunctions.getRoundedCornerBitmap(PixelsLoginActivity.currentSS, HelperFunctions.XdpToPx(mContext,5));
                if(isCancelled())
                    return null;
                //convert it to a drawable
                PixelsLoginActivity.newdrawBG=new BitmapDrawable(mContext.getResources(),PixelsLoginActivity.currentSS);
                if(isCancelled())
                    return null;
            }

        }
        // The String result is always null; the output travels only through the static fields.
        return null;
    }

    @Override
    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);

        // newdrawBG is static and never reset here, so a run that made nothing (no screenshot) can
        // still reapply a drawable from an earlier run.
        if(PixelsLoginActivity.newdrawBG!=null)//update on post to avoid memory leak
            PixelsLoginActivity.mainView.setBackgroundDrawable(PixelsLoginActivity.newdrawBG);


    }
}
