// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.gwittir.customiser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import com.totsp.gwittir.client.ui.Renderer;

/**
 * Edits a date in a date box; parameter UTC reads and shows it in UTC,
 * ISO_8601 uses the ISO 8601 form.
 */
public class DateBoxCustomiser implements Customiser {
	public static final String UTC = "UTC";

	public static final String ISO_8601 = "ISO_8601";

	/**
	 * A date as ISO 8601 date and time in UTC, e.g. "2018-03-10T15:14:03Z";
	 * null gives "".
	 */
	public static class ISO_8601_DateRenderer implements Renderer<Date, String> {
		@Override
		public String render(Date date) {
			if (date == null) {
				return "";
			}
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss'Z'");
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			return format.format(date);
		}
	}
}
