package com.fenrivel.weather.util;

import android.content.Context;

public final class ResUtil {

	/**
	 * Resource id of name under defType ("drawable", "xml", ...) in the context's own package, or
	 * 0 when there is none.
	 */
	public static int getResourceId(Context context, String name, String defType) {
		return context.getResources().getIdentifier(name, defType, context.getPackageName());
	}
}
