package com.ixlerel.dev17714.app1085604;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

/**
 * Theme lookups for the screens' toolbar-coloured controls and for the grid's adaptive columns.
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    /**
     * The style or theme that a reference attribute names; 0 when the theme sets none.
     */
    public static int getThemeResId(Context context, int attr) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }

    public static Context getThemedContext(Context context, int themeResId) {
        return new ContextThemeWrapper(context, themeResId);
    }

    public static int resolveColor(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, Color.BLACK);
        } finally {
            a.recycle();
        }
    }

    /**
     * The text and icon colour of the theme.
     */
    public static int getPrimaryColor(Context themedContext) {
        return resolveColor(themedContext, android.R.attr.textColorPrimary);
    }

    /**
     * The primary colour dimmed by the theme's disabled alpha, for inactive icons.
     */
    public static int getSecondaryColor(Context themedContext, int primaryColor) {
        TypedArray a = themedContext.obtainStyledAttributes(new int[]{android.R.attr.disabledAlpha});
        try {
            float alpha = a.getFloat(0, 0.5f);
            return ColorUtils.setAlphaComponent(primaryColor, Math.round(Color.alpha(primaryColor) * alpha));
        } finally {
            a.recycle();
        }
    }

    public static boolean usesAdaptiveColumns(Context context) {
        return context.getResources().getBoolean(R.bool.adaptive_columns);
    }

    /**
     * The width in pixels that a grid's given column count is meant for: the screen's smallest
     * width, so that a wider view gets more columns.
     */
    public static int getReferenceWidth(Context context) {
        return Math.round(context.getResources().getConfiguration().smallestScreenWidthDp
                * context.getResources().getDisplayMetrics().density);
    }
}
