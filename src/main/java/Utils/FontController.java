package Utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Hands out the app's two Muli typefaces, loaded from assets when first asked for.
 */
public class FontController {

    private final Context context;
    private Typeface muliBold;
    private Typeface muliRegular;

    public FontController(Context context) {
        this.context = context;
    }

    /**
     * The asset name must match its exact case, as in StyledTextViewBold.
     */
    public Typeface getMuliBoldFont() {
        if (muliBold == null) {
            muliBold = Typeface.createFromAsset(context.getAssets(), "muli_Bold.ttf");
        }
        return muliBold;
    }

    public Typeface getMuliRegFont() {
        if (muliRegular == null) {
            muliRegular = Typeface.createFromAsset(context.getAssets(), "muli_regular.ttf");
        }
        return muliRegular;
    }
}
