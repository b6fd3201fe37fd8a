// Stand-in for the gwittir library class of this name (not served): written from its callers in this project.
package com.totsp.gwittir.client.validator;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of feedbacks: the message shown for a failure is the one mapped to
 * the failing validator's class (addMessage), else the exception's message.
 */
public abstract class AbstractValidationFeedback implements ValidationFeedback {
	private final Map<Class<?>, String> mappings = new LinkedHashMap<>();

	public AbstractValidationFeedback addMessage(Class<?> validatorClass,
			String message) {
		mappings.put(validatorClass, message);
		return this;
	}

	protected String getMessage(ValidationException exception) {
		String mapped = exception.getValidatorClass() == null ? null
				: mappings.get(exception.getValidatorClass());
		return mapped != null ? mapped : exception.getMessage();
	}
}
