/*
 * Thin wrappers over android.util.Log; log and info both write at info level.
 */
package com.ralnorix.jz.utils;

import android.util.Log;

/*
 * @Desc   SDK日志
 */
public class BeeLog {

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}
}
