// Stand-in for the maker's common library class of this name (not published): written from its callers in this project.
package com.zalrito.common.util.jvm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Facts about the software version.
 */
public class VersionUtil {
	/**
	 * The build date in a bundle version qualifier, which starts with the
	 * build time as yyyyMMddHHmm (or at least the date, yyyyMMdd), e.g.
	 * "201803151200".
	 */
	public static Date getSoftwareBuildDate(String qualifier) {
		String digits = qualifier == null ? "" : qualifier.replaceAll("\\D", "");
		try {
			if (digits.length() >= 12) {
				return strict("yyyyMMddHHmm").parse(digits.substring(0, 12));
			}
			if (digits.length() >= 8) {
				return strict("yyyyMMdd").parse(digits.substring(0, 8));
			}
		} catch (ParseException e) {
			throw new IllegalArgumentException("No build date in version qualifier " + qualifier, e);
		}
		throw new IllegalArgumentException("No build date in version qualifier " + qualifier);
	}

	private static SimpleDateFormat strict(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		return format;
	}
}
