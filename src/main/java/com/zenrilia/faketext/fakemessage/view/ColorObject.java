/*
 * Holds the colour codes offered for conversations and parses a code into colour ints, one per
 * comma-separated part.
 */
package com.zenrilia.faketext.fakemessage.view;

import android.graphics.Color;

/**
 * The conversation colours. A code is one "#rrggbb" colour, or several joined by "," for a
 * gradient.
 */
public final class ColorObject {
    public static final String[] CODES = {"#0084ff", "#44bec7", "#ffc300", "#fa3c4c", "#d696bb",
            "#13cf13", "#7646ff,#ff5ca1", "#00c6ff,#0072ff"};

    private ColorObject() {
    }

    public static int[] getColorArray(String code) {
        String[] parts = code.split(",");
        int[] colors = new int[parts.length];
        // Parts are trimmed, so "#00c6ff, #0072ff" also parses to two colours; Color.parseColor
        // throws IllegalArgumentException on an unknown code.
        for (int i = 0; i < parts.length; i++) colors[i] = Color.parseColor(parts[i].trim());
        return colors;
    }
}
