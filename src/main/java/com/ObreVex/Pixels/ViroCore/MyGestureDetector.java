package com.ObreVex.Pixels.ViroCore;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.Ixrizo.R;
import com.ObreVex.Pixels.ArtworkViewActivity;

/**
 * Turns a mostly horizontal fling into navigation back to ArtworkViewActivity. It passes a
 * "direction" extra and finishes the current activity.
 */
class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
    private Activity mActivity;
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;


    public MyGestureDetector(Activity activity){
        mActivity = activity;

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {

        Log.d("TESTING","I GOT HERE");
        try {
            // The vertical drift between the two events must be at most 250px, or the gesture is
            // ignored as not horizontal.
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH){
                Log.d("TESTING3","I GOT HERE");
                return false;
            }
            // right to left swipe
            if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                Intent intent = new Intent(mActivity,ArtworkViewActivity.class);
                // SINGLE_TOP with CLEAR_TOP reuses an ArtworkViewActivity already in the back
                // stack and removes the activities above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("direction","goRight");
                mActivity.startActivity(intent);
                mActivity.finish();
                mActivity.overridePendingTransition(com.Ixrizo.R.anim.push_left_in, com.Ixrizo.R.anim.push_left_out);
            }
            // left to right swipe
            else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                Intent intent = new Intent(mActivity,ArtworkViewActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("direction","goLeft");
                mActivity.startActivity(intent);
                mActivity.finish();
                mActivity.overridePendingTransition(com.Ixrizo.R.anim.push_right_in, com.Ixrizo.R.anim.push_right_out);
            }

        } catch (Exception e) {
            Log.e("MyGestureDetector", "Fling handling failed", e);
        }
        // Returns false even after navigating, so the fling is never reported as consumed.
        return false;
    }

}
