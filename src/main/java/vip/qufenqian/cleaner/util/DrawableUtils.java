/*
 * Builds GradientDrawable backgrounds in code: linear gradients over a color array, top to bottom
 * by default, or solid shapes with one corner radius. The String overload parses the color with
 * Color.parseColor, which throws IllegalArgumentException for text it cannot read.
 */
package vip.qufenqian.cleaner.util;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

public class DrawableUtils {

    public static GradientDrawable createGradientDrawable(int[] colors) {
        return createGradientDrawable(colors, GradientDrawable.Orientation.TOP_BOTTOM);
    }

    public static GradientDrawable createGradientDrawable(int[] colors, GradientDrawable.Orientation orientation) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setOrientation(orientation);
        gradientDrawable.setColors(colors);
        return gradientDrawable;
    }

    public static GradientDrawable createRoundedDrawable(String colorString, float radius) {
        return createRoundedDrawable(Color.parseColor(colorString), radius);
    }

    public static GradientDrawable createRoundedDrawable(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }
}
