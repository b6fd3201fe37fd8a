// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.gwittir.validator;

import com.totsp.gwittir.client.validator.ValidationException;

import cc.alcina.framework.common.client.logic.reflection.NamedParameter;

/**
 * Rejects null and text that is empty or only whitespace. The message can be
 * set by the parameter "feedbackMessage".
 */
public class NotBlankValidator implements ParameterisedValidator {
	public static final String PARAM_FEEDBACK_MESSAGE = "feedbackMessage";

	private String feedbackMessage = "Required";

	public NotBlankValidator() {
	}

	public NotBlankValidator(String feedbackMessage) {
		setFeedbackMessage(feedbackMessage);
	}

	public String getFeedbackMessage() {
		return this.feedbackMessage;
	}

	public void setFeedbackMessage(String feedbackMessage) {
		if (feedbackMessage != null) {
			this.feedbackMessage = feedbackMessage;
		}
	}

	@Override
	public void setParameters(NamedParameter[] parameters) {
		setFeedbackMessage(ParameterisedValidator.stringParameter(parameters,
				PARAM_FEEDBACK_MESSAGE));
	}

	@Override
	public Object validate(Object value) throws ValidationException {
		if (value == null || value.toString().trim().isEmpty()) {
			throw new ValidationException(feedbackMessage,
					NotBlankValidator.class);
		}
		return value;
	}
}
