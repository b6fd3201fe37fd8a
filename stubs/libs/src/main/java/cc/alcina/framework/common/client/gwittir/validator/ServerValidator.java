// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.gwittir.validator;

import java.io.Serializable;

import com.totsp.gwittir.client.validator.ValidationException;
import com.totsp.gwittir.client.validator.Validator;

/**
 * A validation the client cannot do itself: sent to the server
 * (validateOnServer), which sets whether the value passed and the message to
 * show if not. validate() reports that outcome.
 */
public class ServerValidator implements Validator, Serializable {
	private static final long serialVersionUID = 1L;

	private String message;

	private boolean validated;

	private boolean valid = true;

	public String getMessage() {
		return this.message;
	}

	public boolean isValid() {
		return this.valid;
	}

	public boolean isValidated() {
		return this.validated;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public void setValidated(boolean validated) {
		this.validated = validated;
	}

	@Override
	public Object validate(Object value) throws ValidationException {
		if (validated && !valid) {
			throw new ValidationException(message, getClass());
		}
		return value;
	}
}
