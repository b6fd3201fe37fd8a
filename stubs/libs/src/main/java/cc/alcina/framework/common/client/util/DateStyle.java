// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Named date formats.
 */
public enum DateStyle {
	/**
	 * Month, day and year with slashes: 03/10/2018.
	 */
	MD_DATE_SLASH("MM/dd/yyyy");

	private final String pattern;

	private DateStyle(String pattern) {
		this.pattern = pattern;
	}

	/**
	 * The date in this style, in the default time zone; null gives null.
	 */
	public String format(Date date) {
		if (date == null) {
			return null;
		}
		return new SimpleDateFormat(pattern).format(date);
	}

	public String getPattern() {
		return this.pattern;
	}
}
