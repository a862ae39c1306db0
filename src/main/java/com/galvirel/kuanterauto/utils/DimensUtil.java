/*
 * Converts dip values to whole pixels.
 */
package com.galvirel.kuanterauto.utils;

import android.content.Context;

public class DimensUtil {

	public static int dipTopx(Context context, float dipValue) {
		// Adding 0.5 before truncating rounds the result: 11 dip at density 1.5 is 16.5, plus 0.5
		// gives 17.
		return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
