package support.ui.text.style.font;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;

/**
 * Gives the typeface that a text appearance style describes: its font family (the default one
 * when it names none) in its text style (normal, bold, italic).
 */
public final class FontResolver {

    /** Sorted ids, as obtainStyledAttributes needs: textStyle, then fontFamily. */
    private static final int[] ATTRS = {android.R.attr.textStyle, android.R.attr.fontFamily};

    private FontResolver() {
    }

    public static Typeface resolveTypeface(Context context, int styleResId) {
        TypedArray a = context.obtainStyledAttributes(styleResId, ATTRS);
        try {
            int textStyle = a.getInt(0, Typeface.NORMAL);
            String family = a.getString(1);
            return Typeface.create(family, textStyle);
        } finally {
            a.recycle();
        }
    }
}
