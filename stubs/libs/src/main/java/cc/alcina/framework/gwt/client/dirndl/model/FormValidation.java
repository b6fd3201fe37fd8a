// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.dirndl.model;

/**
 * Validation of a form: the text key of the message shown when the bean as
 * a whole fails validation.
 */
public class FormValidation {
	public static final String BEAN_EXCEPTION_MESSAGE = "BEAN_EXCEPTION_MESSAGE";
}
