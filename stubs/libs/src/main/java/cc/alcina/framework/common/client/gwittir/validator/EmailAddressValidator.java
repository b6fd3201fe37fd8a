// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.gwittir.validator;

import java.util.regex.Pattern;

import com.totsp.gwittir.client.validator.ValidationException;
import com.totsp.gwittir.client.validator.Validator;

/**
 * Accepts an email address: something@domain.tld, no whitespace, one @.
 * Null and empty text pass (NotNullValidator/NotBlankValidator check
 * presence); surrounding whitespace is trimmed from the returned value.
 */
public class EmailAddressValidator implements Validator {
	private static final Pattern EMAIL = Pattern
			.compile("[^@\\s]+@[^@\\s.]+(\\.[^@\\s.]+)+");

	@Override
	public Object validate(Object value) throws ValidationException {
		if (value == null) {
			return null;
		}
		String text = value.toString().trim();
		if (text.isEmpty()) {
			return text;
		}
		if (!EMAIL.matcher(text).matches()) {
			throw new ValidationException("Invalid email address",
					EmailAddressValidator.class);
		}
		return text;
	}
}
