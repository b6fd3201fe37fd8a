// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.gwittir.validator;

import com.totsp.gwittir.client.validator.Validator;

import cc.alcina.framework.common.client.logic.reflection.NamedParameter;

/**
 * A validator configured by the parameters of its @Validator annotation
 * (e.g. regex and feedback-message), passed before validate() is called.
 */
public interface ParameterisedValidator extends Validator {
	/**
	 * The string value of the parameter with the given name, or null.
	 */
	static String stringParameter(NamedParameter[] parameters, String name) {
		if (parameters != null) {
			for (NamedParameter parameter : parameters) {
				if (parameter.name().equals(name)) {
					return parameter.stringValue();
				}
			}
		}
		return null;
	}

	void setParameters(NamedParameter[] parameters);
}
