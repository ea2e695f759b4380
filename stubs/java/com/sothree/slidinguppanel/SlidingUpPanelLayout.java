// Small replacement for SlidingUpPanelLayout 2.x (that version is not served; 3.x has another
// API). Of its two children the first is the main content and the second a panel at the bottom.
// Collapsed, the panel shows a strip as high as its own first child, and the main content fills
// the space above it; expanded, the whole panel shows, and the covered fade colour is laid over
// the main content. The panel jumps between the two; it is not dragged.
package com.sothree.slidinguppanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SlidingUpPanelLayout extends ViewGroup {

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);

        void onPanelHidden(View panel);
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    private float mAnchorPoint = 1f;
    private int mCoveredFadeColor;
    private PanelSlideListener mListener;
    private boolean mExpanded;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stored in this stub, so the panel never rests part-way and onPanelAnchored is never
     * called, unlike the library, which stops the panel at this fraction of its travel.
     */
    public void setAnchorPoint(float anchorPoint) {
        mAnchorPoint = anchorPoint;
    }

    public void setCoveredFadeColor(int color) {
        mCoveredFadeColor = color;
        invalidate();
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        mListener = listener;
    }

    public boolean isPanelExpanded() {
        return mExpanded;
    }

    public boolean expandPanel() {
        return setExpanded(true);
    }

    public boolean collapsePanel() {
        return setExpanded(false);
    }

    private boolean setExpanded(boolean expanded) {
        View panel = getChildAt(1);
        if (panel == null || mExpanded == expanded) {
            return false;
        }
        mExpanded = expanded;
        requestLayout();
        invalidate();
        if (mListener != null) {
            // Called once, with exactly 0 or 1, whereas the library reports every intermediate
            // offset as the panel slides.
            mListener.onPanelSlide(panel, expanded ? 1f : 0f);
            if (expanded) {
                mListener.onPanelExpanded(panel);
            } else {
                mListener.onPanelCollapsed(panel);
            }
        }
        return true;
    }

    /** The height the collapsed panel shows: that of its first child. */
    private int collapsedHeight(View panel) {
        // The library instead takes the collapsed height from its own panel height setting.
        if (panel instanceof ViewGroup && ((ViewGroup) panel).getChildCount() > 0) {
            return ((ViewGroup) panel).getChildAt(0).getMeasuredHeight();
        }
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        View main = getChildAt(0);
        View panel = getChildAt(1);
        int strip = 0;
        if (panel != null) {
            int panelHeight = panel.getLayoutParams().height;
            panel.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    panelHeight >= 0 ? MeasureSpec.makeMeasureSpec(panelHeight, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(height, panelHeight == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST));
            strip = collapsedHeight(panel);
        }
        if (main != null) {
            main.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, height - strip), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        View main = getChildAt(0);
        View panel = getChildAt(1);
        if (main != null) {
            main.layout(0, 0, main.getMeasuredWidth(), main.getMeasuredHeight());
        }
        if (panel != null) {
            int top = height - (mExpanded ? panel.getMeasuredHeight() : collapsedHeight(panel));
            panel.layout(0, top, panel.getMeasuredWidth(), top + panel.getMeasuredHeight());
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean invalidated = super.drawChild(canvas, child, drawingTime);
        if (mExpanded && child == getChildAt(0) && Color.alpha(mCoveredFadeColor) != 0) {
            canvas.save();
            canvas.clipRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            canvas.drawColor(mCoveredFadeColor);
            canvas.restore();
        }
        return invalidated;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return new LayoutParams(params);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        return params instanceof LayoutParams;
    }
}
