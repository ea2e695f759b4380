/*
 * A Button whose height is forced to match its measured width, so it draws as a square sized by
 * the width its parent allows.
 */
package Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SquareButton extends Button {
    public SquareButton(Context context) {
        super(context);
    }

    public SquareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareButton(Context context, AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Read after super.onMeasure, so this is the normally measured width; for example, 120
        // wide becomes 120 by 120.
        int dim = getMeasuredWidth();
        setMeasuredDimension(dim, dim);

    }
}
