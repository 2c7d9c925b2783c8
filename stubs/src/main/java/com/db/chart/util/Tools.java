// Stand-in for WilliamChart's Tools: dp to pixel conversion on the device's display.
package com.db.chart.util;

import android.content.res.Resources;

public class Tools {

    public static float fromDpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
