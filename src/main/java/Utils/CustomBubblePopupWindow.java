package Utils;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Base of the app's popups: a white rounded bubble placed against an anchor view, closed by a
 * touch outside it. Subclasses build their content in onCreate, which the constructor calls.
 */
public abstract class CustomBubblePopupWindow {

    protected View anchor;
    private final PopupWindow window;
    private final boolean hasWidth;

    /**
     * A size flag that is false leaves that side wrapping the content. A focusable popup takes
     * key input, so the back key closes it; one that is not lets outside touches also reach the
     * screen behind it. onCreate has run when this returns.
     */
    public CustomBubblePopupWindow(View anchor, boolean hasWidth, int width, boolean hasHeight, int height, boolean focusable) {
        this.anchor = anchor;
        this.hasWidth = hasWidth;
        window = new PopupWindow(anchor.getContext());
        window.setWidth(hasWidth ? width : ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(hasHeight ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(focusable);
        window.setOutsideTouchable(true);

        GradientDrawable bubble = new GradientDrawable();
        float density = anchor.getResources().getDisplayMetrics().density;
        bubble.setColor(Color.WHITE);
        bubble.setCornerRadius(6 * density);
        bubble.setStroke((int) Math.max(1, density), Color.GRAY);
        window.setBackgroundDrawable(bubble);

        onCreate();
    }

    /**
     * Builds the content and hands it to setContentView; anchor is already set.
     */
    protected abstract void onCreate();

    public void setContentView(View content) {
        window.setContentView(content);
    }

    public void dismiss() {
        window.dismiss();
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    /**
     * Below the anchor, centred on it, then moved by the offsets.
     */
    public void showLikePopDownMenu(int xOffset, int yOffset) {
        int centring = (anchor.getWidth() - popupWidth()) / 2;
        window.showAsDropDown(anchor, centring + xOffset, yOffset);
    }

    /**
     * Below the anchor with the left edges lined up, as on the profile screen's tab strip.
     */
    public void showLikePopDownMenuActivity() {
        showLikePopDownMenuNoOffset(0, 0);
    }

    /**
     * Below the anchor with the left edges lined up, moved only by the offsets given.
     */
    public void showLikePopDownMenuNoOffset(int xOffset, int yOffset) {
        window.showAsDropDown(anchor, xOffset, yOffset);
    }

    /**
     * A menu hanging from the anchor's bottom edge; without a width of its own it takes the
     * anchor's width.
     */
    public void showLikeDropDownMenu(int xOffset, int yOffset) {
        if (!hasWidth && anchor.getWidth() > 0) {
            window.setWidth(anchor.getWidth());
        }
        window.showAsDropDown(anchor, xOffset, yOffset);
    }

    /**
     * height tall and centred on the anchor: below it when that much room is left under it on
     * screen, otherwise above it. The offsets move it away from the anchor.
     */
    public void showLikeQuickAction(int xOffset, int yOffset, int height) {
        window.setHeight(height);

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect screen = new Rect();
        anchor.getWindowVisibleDisplayFrame(screen);

        int x = location[0] + (anchor.getWidth() - popupWidth()) / 2 + xOffset;
        int below = location[1] + anchor.getHeight() + yOffset;
        int y;
        if (below + height <= screen.bottom) {
            y = below;
        } else {
            y = Math.max(screen.top, location[1] - height - yOffset);
        }
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, Math.max(0, x), y);
    }

    /**
     * The set width, or else the width the content asks for.
     */
    private int popupWidth() {
        if (window.getWidth() > 0) {
            return window.getWidth();
        }
        View content = window.getContentView();
        if (content == null) {
            return 0;
        }
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return content.getMeasuredWidth();
    }
}
