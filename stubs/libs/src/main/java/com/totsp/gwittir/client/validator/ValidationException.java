// Stand-in for the gwittir class of this name (not served): written from its callers in this project.
package com.totsp.gwittir.client.validator;

/**
 * Thrown by a Validator; the message is the feedback shown to the user.
 */
public class ValidationException extends Exception {
	private static final long serialVersionUID = 1L;

	private Class<?> validatorClass;

	public ValidationException(String message) {
		super(message);
	}

	public ValidationException(String message, Class<?> validatorClass) {
		super(message);
		this.validatorClass = validatorClass;
	}

	public Class<?> getValidatorClass() {
		return this.validatorClass;
	}
}
