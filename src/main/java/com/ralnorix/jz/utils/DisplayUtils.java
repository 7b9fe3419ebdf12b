/*
 * Converts dp to pixels using the display density, rounding to the nearest pixel.
 */
package com.ralnorix.jz.utils;

import android.content.Context;

public class DisplayUtils {

	/*
	 * dp 转为像素
	 */
	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
