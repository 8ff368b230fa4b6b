// Stand-in for the XCL-Charts library: dp to px conversion from the display density.
package org.xclcharts.common;

import android.content.Context;

public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
