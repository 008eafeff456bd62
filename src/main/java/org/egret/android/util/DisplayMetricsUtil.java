/*
 * Reads the screen density in dpi and the font-scaled density from a Context's display metrics. A
 * null context throws NullPointerException.
 */
package org.egret.android.util;

import android.content.Context;

public class DisplayMetricsUtil {
    /**
     * 获取密度
     */
    public static int getDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * 适应字体密度
     */
    public static float getScaledDensity(Context context) {
        return context.getResources().getDisplayMetrics().scaledDensity;
    }
}
