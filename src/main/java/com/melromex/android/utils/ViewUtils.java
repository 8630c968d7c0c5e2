/*
 * Rounds dp times system density: 10 dp at density 1.5 gives 15 px.
 */
package com.melromex.android.utils;

import android.content.res.Resources;

public class ViewUtils {

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
