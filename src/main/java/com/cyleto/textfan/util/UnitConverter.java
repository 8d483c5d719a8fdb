package com.cyleto.textfan.util;

import android.content.Context;

public class UnitConverter {
    /**
     * Converts dp to pixels at the screen density.
     */
    public static float toPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
