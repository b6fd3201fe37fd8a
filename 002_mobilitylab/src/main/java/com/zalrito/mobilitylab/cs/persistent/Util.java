/*
 * Static helpers that turn nullable values into strings, with defaults for null: "false" for
 * Boolean, "0" for Integer and Long, "0.0" for Double, and "" for String or Date.
 */
package com.zalrito.mobilitylab.cs.persistent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {
	public static String booleanToStringSafe(Boolean b) {
		return Boolean.toString(b == null ? false : b.booleanValue());
	}

	public static String dateToStringSafe(Date d, java.text.SimpleDateFormat f) {
		// The formatter is used only when the date is not null.
		return d == null ? "" : f.format(d);
	}

	public static String doubleToStringSafe(Double d) {
		return Double.toString(d == null ? 0.0 : d.doubleValue());
	}

	public static String intToStringSafe(Integer i) {
		return Integer.toString(i == null ? 0 : i.intValue());
	}

	public static String longToStringSafe(Long l) {
		return Long.toString(l == null ? 0L : l.longValue());
	}

	public static String stringToStringSafe(String s) {
		return s == null ? "" : s;
	}
}
