/*
 * A TextView that applies the regular font file from the app's assets in each of its constructors,
 * so inflated and code-built instances match. The font is skipped in the layout editor's edit
 * mode.
 */
package Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class StyledTextViewRegular extends TextView {

    public StyledTextViewRegular(Context context) {
        super(context);
        if (!isInEditMode()) {
            style(context);
        }
    }

    public StyledTextViewRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            style(context);
        }
    }

    public StyledTextViewRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            style(context);
        }
    }

    private void style(Context context) {
        // Each instance loads the font from assets again with its own createFromAsset call.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "muli_regular.ttf"));
    }
}
