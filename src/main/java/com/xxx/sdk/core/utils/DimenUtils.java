/*
 * Converts dp to pixels, rounding to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
 */
package com.xxx.sdk.core.utils;

import android.content.res.Resources;

public class DimenUtils {

    public static int dp2px(Resources res, float dp) {
        return (int) (dp * res.getDisplayMetrics().density + 0.5f);
    }
}
