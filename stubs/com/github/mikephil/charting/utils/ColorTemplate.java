// Stand-in for MPAndroidChart 2.x's ColorTemplate: ready-made palettes of opaque colours.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    public static final int[] JOYFUL_COLORS = {
            Color.rgb(229, 57, 53),
            Color.rgb(251, 140, 0),
            Color.rgb(67, 160, 71),
            Color.rgb(30, 136, 229),
            Color.rgb(142, 36, 170)
    };

    public static final int[] COLORFUL_COLORS = {
            Color.rgb(0, 172, 193),
            Color.rgb(253, 216, 53),
            Color.rgb(216, 27, 96),
            Color.rgb(109, 76, 65),
            Color.rgb(84, 110, 122)
    };
}
