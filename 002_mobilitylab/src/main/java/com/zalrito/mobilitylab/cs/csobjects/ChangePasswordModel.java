/*
 * Holds the fields of a change-password form for a logged-in user: the current password, a new
 * password, a confirmation copy and a user id. Each password getter carries display order, a
 * masking customiser, transient marking and, where set, a validator. Each password setter fires a
 * property-change event so bound views track edits. The nested validator checks the new password
 * against regex and message pairs read from the current MobilityLabObjects instance properties,
 * and reports every unmet rule in one ValidationException.
 */
package com.zalrito.mobilitylab.cs.csobjects;

import cc.alcina.framework.common.client.actions.RemoteParameters;
import cc.alcina.framework.common.client.csobjects.Bindable;
import cc.alcina.framework.common.client.gwittir.validator.NotBlankValidator;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.AlcinaTransient;
import cc.alcina.framework.common.client.logic.reflection.Custom;
import cc.alcina.framework.common.client.logic.reflection.Display;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.PropertyPermissions;
import cc.alcina.framework.common.client.logic.reflection.Validator;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.common.client.util.FormatBuilder;
import cc.alcina.framework.gwt.client.gwittir.customiser.PasswordCustomiser;

import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.regexp.shared.RegExp;
import com.totsp.gwittir.client.validator.ValidationException;

@ObjectPermissions(read = @Permission(access = AccessLevel.LOGGED_IN), write = @Permission(access = AccessLevel.LOGGED_IN))
@Bean
public class ChangePasswordModel extends Bindable implements RemoteParameters {
	private String currentPassword;

	private String newPassword;

	private String newPassword2;

	/**
	 * Has no annotations, and its setter fires no change event, unlike the three password fields.
	 */
	private Long userId;

	/**
	 * The orderingHint values 1, 2 and 3 fix the on-screen order of the current, new and
	 * confirmation fields.
	 */
	@Display(name = "Current password", orderingHint = 1)
	@PropertyPermissions(read = @Permission(access = AccessLevel.LOGGED_IN), write = @Permission(access = AccessLevel.LOGGED_IN))
	@Custom(customiserClass = PasswordCustomiser.class)
	@AlcinaTransient
	public String getCurrentPassword() {
		return this.currentPassword;
	}

	public Long getUserId() {
		return this.userId;
	}

	@Display(name = "New password", orderingHint = 2)
	@PropertyPermissions(read = @Permission(access = AccessLevel.LOGGED_IN), write = @Permission(access = AccessLevel.LOGGED_IN))
	@Custom(customiserClass = PasswordCustomiser.class)
	@Validator(MobilityLabPasswordPolicyValidator.class)
	@AlcinaTransient
	public String getNewPassword() {
		return this.newPassword;
	}

	/**
	 * Only a not-blank check applies to the confirmation field; the policy regex validator is
	 * attached to newPassword alone.
	 */
	@Display(name = "New password (confirm)", orderingHint = 3)
	@PropertyPermissions(read = @Permission(access = AccessLevel.LOGGED_IN), write = @Permission(access = AccessLevel.LOGGED_IN))
	@Custom(customiserClass = PasswordCustomiser.class)
	@Validator(NotBlankValidator.class)
	@AlcinaTransient
	public String getNewPassword2() {
		return this.newPassword2;
	}

	public void setCurrentPassword(String currentPassword) {
		// The old value is captured before it is overwritten, so listeners receive both the
		// previous and the new value.
		String old_currentPassword = this.currentPassword;
		this.currentPassword = currentPassword;
		propertyChangeSupport().firePropertyChange("currentPassword", old_currentPassword, currentPassword);
	}

	public void setNewPassword(String newPassword) {
		String old_newPassword = this.newPassword;
		this.newPassword = newPassword;
		propertyChangeSupport().firePropertyChange("newPassword", old_newPassword, newPassword);
	}

	public void setNewPassword2(String newPassword2) {
		String old_newPassword2 = this.newPassword2;
		this.newPassword2 = newPassword2;
		propertyChangeSupport().firePropertyChange("newPassword2", old_newPassword2, newPassword2);
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	/**
	 * User has a password that matches the regex (i.e. so passwords can have
	 * requirements like min length, contain a number, etc..
	 */
	@Reflected
	public static class MobilityLabPasswordPolicyValidator implements com.totsp.gwittir.client.validator.Validator {
		/**
		 * Passes the value through unchanged when every configured rule matches; otherwise it
		 * throws with one line per failed rule.
		 */
		public Object validate(Object value) throws ValidationException {
			// Null input becomes an empty string, so the rules run against "" and a minimum-length
			// rule reports its message instead of the code failing on null.
			String input = Ax.blankToEmpty((String) value);
			// The JSON is expected to be an array of objects, each with string fields "regEx" and
			// "message".
			String passwordJson = MobilityLabObjects.current().getMobilityLabInstanceProperties()
					.getPasswordRegexObj();
			JSONArray validators = null;
			try {
				// A parse error or a top-level value that is not an array causes a
				// ClassCastException inside the try, and either becomes the same generic
				// ValidationException.
				validators = (JSONArray) JSONParser.parseStrict(passwordJson);
			} catch (Exception e) {
				throw new ValidationException("Unable to parse validation json");
			}
			FormatBuilder exceptionBuilder = new FormatBuilder();
			// Every rule is checked with no early exit, so the user sees all unmet requirements at
			// once; for example, two failing rules give a two-line message.
			for (int idx = 0; idx < validators.size(); idx++) {
				JSONObject regexMessageTuple = (JSONObject) validators.get(idx);
				String regex = regexMessageTuple.get("regEx").isString().stringValue();
				RegExp re = RegExp.compile(regex);
				// A null result means the pattern matched nowhere in the input. An unanchored
				// pattern such as [0-9] passes when any digit appears, so length rules need
				// anchors such as ^.{8,}$.
				if (re.exec(input) == null) {
					exceptionBuilder.line(regexMessageTuple.get("message").isString().stringValue());
				}
			}
			String validationIssue = exceptionBuilder.toString();
			// The exception is thrown only when at least one message was collected.
			if (Ax.notBlank(validationIssue)) {
				throw new ValidationException(validationIssue);
			}
			return value;
		}
	}
}
