/*
 * An ImageView whose height is forced to match its measured width, so it shows as a square sized
 * by the available width.
 */
package Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImage extends ImageView {
    public SquareImage(Context context) {
        super(context);
    }

    public SquareImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImage(Context context, AttributeSet attrs,
                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Taken after the standard measurement; for example, an image measured 200 wide is set to
        // 200 by 200.
        int dim = getMeasuredWidth();
        setMeasuredDimension(dim, dim);

    }
}
