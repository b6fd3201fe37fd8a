// Stand-in for the gwittir library interface of this name (not served): written from its callers in this project.
package com.totsp.gwittir.client.validator;

/**
 * Shows (handleException) and clears (resolve) a validation failure of a
 * source (e.g. a widget). A Provider builds feedbacks.
 */
public interface ValidationFeedback {
	void handleException(Object source, ValidationException exception);

	void resolve(Object source);

	public interface Provider {
		Builder builder();

		public abstract static class Builder {
			public abstract ValidationFeedback createFeedback();
		}
	}
}
