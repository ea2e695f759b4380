/*
 * An ImageView whose width is forced to match its measured height, so it shows as a square sized
 * by the height it gets.
 */
package Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageHeight extends ImageView {
    public SquareImageHeight(Context context) {
        super(context);
    }

    public SquareImageHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageHeight(Context context, AttributeSet attrs,
                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Taken after the standard measurement; for example, a view measured 80 tall becomes 80 by
        // 80, whatever the width spec.
        int height = getMeasuredHeight();
        setMeasuredDimension(height, height);

    }

}
