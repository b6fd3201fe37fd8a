// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.gwittir.validator;

import com.totsp.gwittir.client.validator.ValidationException;
import com.totsp.gwittir.client.validator.Validator;

/**
 * Rejects null.
 */
public class NotNullValidator implements Validator {
	public static final String FEEDBACK_MESSAGE = "Required";

	@Override
	public Object validate(Object value) throws ValidationException {
		if (value == null) {
			throw new ValidationException(FEEDBACK_MESSAGE,
					NotNullValidator.class);
		}
		return value;
	}
}
