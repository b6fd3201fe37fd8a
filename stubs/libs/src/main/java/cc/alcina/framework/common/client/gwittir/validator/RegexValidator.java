// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.gwittir.validator;

import java.util.regex.Pattern;

import com.totsp.gwittir.client.validator.ValidationException;

import cc.alcina.framework.common.client.logic.reflection.NamedParameter;

/**
 * Accepts text that the regular expression (parameter "regex") matches as a
 * whole; null is checked as "". The message is the parameter
 * "feedback-message".
 */
public class RegexValidator implements ParameterisedValidator {
	public static final String PARAM_REGEX = "regex";

	public static final String PARAM_FEEDBACK_MESSAGE = "feedback-message";

	private Pattern pattern;

	private String feedbackMessage = "Invalid format";

	public RegexValidator() {
	}

	public RegexValidator(String regex, String feedbackMessage) {
		setRegex(regex);
		setFeedbackMessage(feedbackMessage);
	}

	public void setFeedbackMessage(String feedbackMessage) {
		if (feedbackMessage != null) {
			this.feedbackMessage = feedbackMessage;
		}
	}

	@Override
	public void setParameters(NamedParameter[] parameters) {
		setRegex(ParameterisedValidator.stringParameter(parameters,
				PARAM_REGEX));
		setFeedbackMessage(ParameterisedValidator.stringParameter(parameters,
				PARAM_FEEDBACK_MESSAGE));
	}

	public void setRegex(String regex) {
		this.pattern = regex == null ? null : Pattern.compile(regex);
	}

	@Override
	public Object validate(Object value) throws ValidationException {
		if (pattern == null) {
			throw new IllegalStateException("RegexValidator: no regex set");
		}
		String text = value == null ? "" : value.toString();
		if (!pattern.matcher(text).matches()) {
			throw new ValidationException(feedbackMessage,
					RegexValidator.class);
		}
		return value;
	}
}
