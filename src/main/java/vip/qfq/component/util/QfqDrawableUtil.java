/*
 * Builds GradientDrawable instances for backgrounds: gradients from color ints or color strings,
 * and rounded shapes with either a gradient or a single color. String overloads parse each color
 * and pass it to the int versions. Every call returns a new drawable, so changing bounds or state
 * on one does not affect another.
 */
package vip.qfq.component.util;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

public class QfqDrawableUtil {

    public static GradientDrawable getGradientDrawable(int[] colors) {
        // Without an orientation argument, the gradient runs top to bottom.
        return getGradientDrawable(colors, GradientDrawable.Orientation.TOP_BOTTOM);
    }

    public static GradientDrawable getGradientDrawable(String[] colors) {
        return getGradientDrawable(colors, GradientDrawable.Orientation.TOP_BOTTOM);
    }

    public static GradientDrawable getGradientDrawable(String[] colors, GradientDrawable.Orientation orientation) {
        int[] colorInts = new int[colors.length];

        for (int index = 0, length = colors.length; index < length; ++index) {
            // Color.parseColor throws IllegalArgumentException on an unknown string, so one bad
            // entry fails the whole call. The output keeps the input order, so the first color
            // sits at the start of the orientation.
            colorInts[index] = Color.parseColor(colors[index]);
        }

        return getGradientDrawable(colorInts, orientation);
    }

    public static GradientDrawable getGradientDrawable(int[] colors, GradientDrawable.Orientation orientation) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setOrientation(orientation);
        gradientDrawable.setColors(colors);
        return gradientDrawable;
    }

    public static GradientDrawable getRoundGradientDrawable(float radius, int[] colors, GradientDrawable.Orientation orientation) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setOrientation(orientation);
        gradientDrawable.setColors(colors);
        // The radius is in pixels and applies to all four corners.
        gradientDrawable.setCornerRadius(radius);
        return gradientDrawable;
    }

    public static GradientDrawable getRoundDrawable(String color, float radius) {

        return getRoundDrawable(Color.parseColor(color), radius);
    }

    /**
     * Builds a single fill color with rounded corners and no gradient.
     */
    public static GradientDrawable getRoundDrawable(int color, float radius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setColor(color);
        return gradientDrawable;
    }
}
