package com.et.wochegang.view;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {

    /**
     * dp值转像素值
     * @param res
     *      资源对象
     * @param dp
     *      dp值
     * @return
     *      像素值
     */
    public static int dpToPx(Resources res, int dp) {
        // Truncates toward zero, e.g. 3dp at density 2.75 is 8.25, returned as 8.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, res.getDisplayMetrics());
        return (int)px;
    }
}
