/*
 * A LinearLayout that reports itself as a square whose side is the smaller of the two sizes its
 * parent's measure specs offer.
 */
package Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLinearLayout extends LinearLayout {
    public SquareLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Needed to inflate from .xml
    public SquareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Needed for subclass
    public SquareLinearLayout(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Children are measured by super with the width spec passed for both axes.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // For example, a 300-wide, 500-tall spec gives a 300 by 300 layout; the sizes come from
        // the specs, not from the children's measured sizes.
        int dim = width < height ? width: height;
        setMeasuredDimension(dim, dim);
    }
}
