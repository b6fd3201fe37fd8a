// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.gwittir.validator;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import com.totsp.gwittir.client.validator.ValidationException;
import com.totsp.gwittir.client.validator.Validator;

/**
 * Accepts a date in the short ISO 8601 form yyyy-MM-dd (e.g. "1980-02-29"),
 * read as UTC midnight, and returns it as a Date. A Date passes unchanged;
 * null and blank text give null.
 */
public class ShortIso8601DateValidator implements Validator {
	@Override
	public Object validate(Object value) throws ValidationException {
		if (value == null || value instanceof Date) {
			return value;
		}
		String text = value.toString().trim();
		if (text.isEmpty()) {
			return null;
		}
		if (!text.matches("\\d{4}-\\d{2}-\\d{2}")) {
			throw invalid();
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setLenient(false);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		ParsePosition position = new ParsePosition(0);
		Date date = format.parse(text, position);
		if (date == null || position.getIndex() != text.length()) {
			throw invalid();
		}
		return date;
	}

	private ValidationException invalid() {
		return new ValidationException("Date must be in the format yyyy-mm-dd",
				ShortIso8601DateValidator.class);
	}
}
