/*
 * Parses the code through ColorObject.getColorArray and builds one GradientDrawable from the
 * result.
 */
package com.zenrilia.faketext.fakemessage.utils;

import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import com.zenrilia.faketext.fakemessage.view.ColorObject;

/** Paints a view with a colour code: a circle of its colour, or of its gradient. */
public final class ColorHelper {
    private ColorHelper() {
    }

    public static void applyColor(ImageView view, String code) {
        int[] colors = ColorObject.getColorArray(code);
        // Several colours make a top-to-bottom gradient, e.g. "#7646ff,#ff5ca1"; a single colour
        // gets an empty drawable filled solid on the next line.
        GradientDrawable circle = colors.length > 1
                ? new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors) : new GradientDrawable();
        if (colors.length == 1) circle.setColor(colors[0]);
        circle.setShape(GradientDrawable.OVAL);
        view.setImageDrawable(circle);
    }
}
