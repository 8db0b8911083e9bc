/*
 * Adding 0.5 before truncating rounds positive results: 10 dp at density 2.75 is 27.5, plus 0.5
 * gives 28. The sp conversion uses scaledDensity, which includes the user's font scale.
 */
package com.pridelio.agentchat.tools;

import android.content.Context;

/**
 * dp and sp to pixels for the current screen, rounded to the nearest pixel.
 */
public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int spToPx(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
