// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.gwittir.validator;

import com.totsp.gwittir.client.validator.ValidationException;
import com.totsp.gwittir.client.validator.Validator;

/**
 * Converts the entered value to a Double: a number is converted, text is
 * parsed (blank gives null), anything else is rejected. Has a public no-arg
 * constructor so it can be created from its class.
 */
public class InstantiableDoubleValidator implements Validator {
	@Override
	public Object validate(Object value) throws ValidationException {
		if (value == null) {
			return null;
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		String text = value.toString().trim();
		if (text.isEmpty()) {
			return null;
		}
		try {
			return Double.valueOf(text);
		} catch (NumberFormatException e) {
			throw new ValidationException("Must be a number",
					InstantiableDoubleValidator.class);
		}
	}
}
