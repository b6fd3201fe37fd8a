/*
 * Two shared date patterns: a compact year-to-second stamp joined by a dash, and a hyphenated
 * year-month-day.
 */
package com.zalrito.mobilitylab.cs.persistent;

import java.text.SimpleDateFormat;

public class DateFormats {

	public static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");

	public static SimpleDateFormat javaScriptDateFormat = new SimpleDateFormat("yyyy-MM-dd");

}
