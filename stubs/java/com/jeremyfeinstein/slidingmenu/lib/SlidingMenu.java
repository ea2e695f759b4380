// Small replacement for the SlidingMenu library (the version the app calls is not served): a
// menu inflated from a layout that slides in from the right over the content of the activity it
// is attached to, leaving the behind offset uncovered at the left, and slides out again. It
// starts hidden. It spans only the menu's part of the screen, so a background set on it colours
// the menu and not the uncovered strip.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class SlidingMenu extends RelativeLayout {
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_CONTENT = 1;

    private int mMode = RIGHT;
    private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
    private boolean mSlidingEnabled = true;
    private float mFadeDegree;
    private int mBehindOffset;
    private View mMenu;
    private boolean mShowing;

    public SlidingMenu(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    public void setMenu(int layoutRes) {
        removeAllViews();
        mMenu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        addView(mMenu, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The width left uncovered beside the open menu. */
    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
        if (getLayoutParams() instanceof MarginLayoutParams) {
            ((MarginLayoutParams) getLayoutParams()).leftMargin = offset;
            requestLayout();
        }
    }

    /** Lays the menu over the activity's content view (SLIDING_CONTENT, the style the app uses). */
    public void attachToActivity(Activity activity, int slideStyle) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.leftMargin = mBehindOffset;
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this, params);
    }

    public boolean isMenuShowing() {
        return mShowing;
    }

    public void toggle() {
        toggle(true);
    }

    public void toggle(boolean animate) {
        mShowing = !mShowing;
        float hidden = getWidth();
        animate().cancel();
        if (mShowing) {
            setVisibility(VISIBLE);
            setTranslationX(hidden);
            if (animate) {
                animate().translationX(0);
            } else {
                setTranslationX(0);
            }
        } else if (animate) {
            animate().translationX(hidden).withEndAction(new Runnable() {
                @Override
                public void run() {
                    setVisibility(GONE);
                }
            });
        } else {
            setVisibility(GONE);
        }
    }
}
