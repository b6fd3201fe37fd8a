// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.gwittir.validator;

import com.totsp.gwittir.client.validator.ValidationException;
import com.totsp.gwittir.client.validator.Validator;

/**
 * Converts the entered value to an Integer: a whole number is converted, text
 * is parsed (blank gives null), anything else (e.g. "1.5", "abc") is
 * rejected. Has a public no-arg constructor so it can be created from its
 * class.
 */
public class InstantiableIntegerValidator implements Validator {
	@Override
	public Object validate(Object value) throws ValidationException {
		if (value == null) {
			return null;
		}
		if (value instanceof Integer) {
			return value;
		}
		String text = value.toString().trim();
		if (value instanceof Number) {
			double d = ((Number) value).doubleValue();
			if (d == Math.rint(d) && d >= Integer.MIN_VALUE
					&& d <= Integer.MAX_VALUE) {
				return (int) d;
			}
			throw new ValidationException("Must be a whole number",
					InstantiableIntegerValidator.class);
		}
		if (text.isEmpty()) {
			return null;
		}
		try {
			return Integer.valueOf(text);
		} catch (NumberFormatException e) {
			throw new ValidationException("Must be a whole number",
					InstantiableIntegerValidator.class);
		}
	}
}
