/*
 * Holds instance-wide settings as one bindable bean: password guidance HTML, password regex rules,
 * logout timeout, password lifetime, default password, generator class name, home-user and device
 * flags, and a log-drop regex. Each getter carries a display label, help text, ordering hint, read
 * and write permissions and, for the two ints, validators. Each setter stores the value and fires
 * a property-change event under the matching property name. The class is registered for JAXB
 * contexts and per-user properties. A separately set UserPropertyPersistable.Support object is
 * handed back by its getter with its listeners re-ensured whenever it is present.
 */
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.csobjects.Bindable;
import cc.alcina.framework.common.client.entity.PersistentSingleton;
import cc.alcina.framework.common.client.gwittir.validator.InstantiableIntegerValidator;
import cc.alcina.framework.common.client.gwittir.validator.NotNullValidator;
import cc.alcina.framework.common.client.logic.domain.UserPropertyPersistable;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.AlcinaTransient;
import cc.alcina.framework.common.client.logic.reflection.Custom;
import cc.alcina.framework.common.client.logic.reflection.Display;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.PropertyPermissions;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.Registrations;
import cc.alcina.framework.common.client.logic.reflection.Validator;
import cc.alcina.framework.common.client.logic.reflection.Validators;
import cc.alcina.framework.common.client.logic.reflection.misc.JaxbContextRegistration;
import cc.alcina.framework.common.client.logic.reflection.misc.PerUserProperties;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.gwt.client.gwittir.customiser.TextAreaCustomiser;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@Bean
@Display(name = "Mobility Lab Instance Properties")
@XmlRootElement
@Registrations({ @Registration(JaxbContextRegistration.class), @Registration(PerUserProperties.class) })
public class MobilityLabInstanceProperties extends Bindable implements PersistentSingleton,
		UserPropertyPersistable {
	// The default guidance is an HTML bullet list whose three rules mirror the three entries in
	// passwordRegexObj, so editing one without the other leaves the dialog text and the checks out
	// of step.
	private String passwordGuidance = "<ul style=\\\"list-style-type:circle\\\">"
			+ "<li>The password must be a minimum of 8 characters</li>"
			+ "<li>The password must contain at least 1 numeric character</li>"
			+ "<li>The password must contain at least one special character - ! @ # $ % ^ & *</li>"
			+ "</ul>";

	// The default is a JSON array of objects, each pairing a regEx with its message. Backslashes
	// are doubled twice, once for Java and once for JSON, so the regex engine finally sees \$, \^
	// and \* inside the character class. Each pattern is a zero-width lookahead: (?=.{8,})
	// succeeds only where at least eight characters follow, so "abc1!" (five characters) fails
	// that rule while passing the digit and symbol rules.
	private String passwordRegexObj = "[{\"regEx\": \"(?=.*[0-9])\", \"message\": \"The password must contain at least 1 numeric character\"},"
			+ "{\"regEx\": \"(?=.*[!@#\\\\$%\\\\^&\\\\*])\", \"message\": \"The password must contain at least one special character - ! @ # $ % ^ & *\"},"
			+ "{\"regEx\": \"(?=.{8,})\", \"message\": \"The password must be a minimum of 8 characters\"}]";

	// The default of 900 is fifteen minutes in the seconds unit that the help text gives.
	private int inactivityTimeout = 900;

	private int passwordInterval = 0;

	private String defaultPassword = "";

	private String randomPasswordGeneratorClassname = "";

	private boolean hasHomeUsers = false;

	private boolean hasDevices = false;

	private String persistentLogDropIfMatchesRegex = "";

	// Stays null until setUserPropertySupport is called, and the getter returns null until then.
	private UserPropertyPersistable.Support userPropertySupport;

	// Unlike every other annotated property here, reading the default password needs ADMIN access
	// rather than EVERYONE.
	@Display(helpText = "The default password for new users.", name = "Default Password")
	@PropertyPermissions(read = @Permission(access = AccessLevel.ADMIN), write = @Permission(access = AccessLevel.ADMIN))
	public String getDefaultPassword() {
		return this.defaultPassword;
	}

	@Display(helpText = "Number of seconds before user is automatically logged out.", name = "Logout time (seconds)")
	@PropertyPermissions(read = @Permission(access = AccessLevel.EVERYONE), write = @Permission(access = AccessLevel.ADMIN))
	@Validators({ @Validator(InstantiableIntegerValidator.class),
			@Validator(NotNullValidator.class) })
	public int getInactivityTimeout() {
		return this.inactivityTimeout;
	}

	@Display(helpText = "String that is embedded into the change password dialog to provide guidance to the end user. HTML content is acceptable.", name = "Password guidance")
	@PropertyPermissions(read = @Permission(access = AccessLevel.EVERYONE), write = @Permission(access = AccessLevel.ADMIN))
	@Custom(customiserClass = TextAreaCustomiser.class)
	public String getPasswordGuidance() {
		return this.passwordGuidance;
	}

	@Display(helpText = "Number of days a password is valid.", name = "Days password valid")
	@PropertyPermissions(read = @Permission(access = AccessLevel.EVERYONE), write = @Permission(access = AccessLevel.ADMIN))
	@Validators({ @Validator(InstantiableIntegerValidator.class),
			@Validator(NotNullValidator.class) })
	public int getPasswordInterval() {
		return this.passwordInterval;
	}

	@Display(helpText = "String definining JSON object with a list of regular expressions, and their messages, that should be applied to password validation.", name = "Password validation regex")
	@PropertyPermissions(read = @Permission(access = AccessLevel.EVERYONE), write = @Permission(access = AccessLevel.ADMIN))
	@Custom(customiserClass = TextAreaCustomiser.class)
	public String getPasswordRegexObj() {
		return this.passwordRegexObj;
	}

	// Shares orderingHint 110 with hasDevices, just as the generator and hasHomeUsers share 100,
	// so the order within each tied pair is left to the framework.
	@Display(helpText = "Drop persistent log records if they match this regex.", name = "Persistent log filter regex", orderingHint = 110)
	@PropertyPermissions(read = @Permission(access = AccessLevel.EVERYONE), write = @Permission(access = AccessLevel.ADMIN))
	public String getPersistentLogDropIfMatchesRegex() {
		return persistentLogDropIfMatchesRegex;
	}

	@Display(helpText = "The classname of the instance password generator for new users.", name = "Password generator", orderingHint = 100)
	@PropertyPermissions(read = @Permission(access = AccessLevel.EVERYONE), write = @Permission(access = AccessLevel.ADMIN))
	public String getRandomPasswordGeneratorClassname() {
		return this.randomPasswordGeneratorClassname;
	}

	@AlcinaTransient
	@XmlTransient
	public UserPropertyPersistable.Support getUserPropertySupport() {
		// Listeners are re-ensured on each read rather than once when the support is set, so a
		// non-null support is handed out only after ensureListeners has run on it. A null support
		// is returned as is, with no call made.
		if (userPropertySupport != null) {
			userPropertySupport.ensureListeners();
		}
		return userPropertySupport;
	}

	@Display(name = "System has connected devices", orderingHint = 110)
	@PropertyPermissions(read = @Permission(access = AccessLevel.EVERYONE), write = @Permission(access = AccessLevel.ADMIN))
	public boolean isHasDevices() {
		return this.hasDevices;
	}

	@Display(name = "System allows home users", orderingHint = 100)
	@PropertyPermissions(read = @Permission(access = AccessLevel.EVERYONE), write = @Permission(access = AccessLevel.ADMIN))
	public boolean isHasHomeUsers() {
		return this.hasHomeUsers;
	}

	public void setDefaultPassword(final String defaultPassword) {
		final String old_defaultPassword = this.defaultPassword;
		this.defaultPassword = defaultPassword;
		// The old value is read before assignment so the event carries both the previous and the
		// new value. The name string must match the bean property name, or listeners bound to
		// defaultPassword miss the change. Every setter below follows the same order except
		// setUserPropertySupport.
		propertyChangeSupport().firePropertyChange("defaultPassword", old_defaultPassword,
				defaultPassword);
	}

	public void setHasDevices(final boolean hasDevices) {
		final boolean old_hasDevices = this.hasDevices;
		this.hasDevices = hasDevices;
		propertyChangeSupport().firePropertyChange("hasDevices", old_hasDevices, hasDevices);
	}

	public void setHasHomeUsers(final boolean hasHomeUsers) {
		final boolean old_hasHomeUsers = this.hasHomeUsers;
		this.hasHomeUsers = hasHomeUsers;
		propertyChangeSupport().firePropertyChange("hasHomeUsers", old_hasHomeUsers, hasHomeUsers);
	}

	public void setInactivityTimeout(final int inactivityTimeout) {
		final int old_inactivityTimeout = this.inactivityTimeout;
		this.inactivityTimeout = inactivityTimeout;
		propertyChangeSupport().firePropertyChange("inactivityTimeout", old_inactivityTimeout,
				inactivityTimeout);
	}

	public void setPasswordGuidance(final String passwordGuidance) {
		final String old_passwordGuidance = this.passwordGuidance;
		this.passwordGuidance = passwordGuidance;
		propertyChangeSupport().firePropertyChange("passwordGuidance", old_passwordGuidance,
				passwordGuidance);
	}

	public void setPasswordInterval(final int passwordInterval) {
		final int old_passwordInterval = this.passwordInterval;
		this.passwordInterval = passwordInterval;
		propertyChangeSupport().firePropertyChange("passwordInterval", old_passwordInterval,
				passwordInterval);
	}

	public void setPasswordRegexObj(final String passwordRegexObj) {
		final String old_passwordRegexObj = this.passwordRegexObj;
		this.passwordRegexObj = passwordRegexObj;
		propertyChangeSupport().firePropertyChange("passwordRegexObj", old_passwordRegexObj,
				passwordRegexObj);
	}

	public void setPersistentLogDropIfMatchesRegex(String persistentLogDropIfMatchesRegex) {
		String old_persistentLogDropIfMatchesRegex = this.persistentLogDropIfMatchesRegex;
		this.persistentLogDropIfMatchesRegex = persistentLogDropIfMatchesRegex;
		propertyChangeSupport().firePropertyChange("persistentLogDropIfMatchesRegex",
				old_persistentLogDropIfMatchesRegex, persistentLogDropIfMatchesRegex);
	}

	public void setRandomPasswordGeneratorClassname(final String randomPasswordGeneratorClassname) {
		final String old_randomPasswordGeneratorClassname = this.randomPasswordGeneratorClassname;
		this.randomPasswordGeneratorClassname = randomPasswordGeneratorClassname;
		propertyChangeSupport().firePropertyChange("randomPasswordGeneratorClassname",
				old_randomPasswordGeneratorClassname, randomPasswordGeneratorClassname);
	}

	public void setUserPropertySupport(UserPropertyPersistable.Support support) {
		// Plain assignment with no property-change event, unlike the other setters.
		this.userPropertySupport = support;
	}
}
