package com.fenrivel.util;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class RomUtils {

	/**
	 * MIUI sets the system property ro.miui.ui.version.name; other ROMs leave it empty.
	 */
	public static boolean isMiui() {
		try {
			Class<?> systemProperties = Class.forName("android.os.SystemProperties");
			Method get = systemProperties.getMethod("get", String.class);
			String name = (String) get.invoke(null, "ro.miui.ui.version.name");
			return !TextUtils.isEmpty(name);
		} catch (Exception e) {
			return false;
		}
	}
}
