// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.gwittir.customiser;

/**
 * Edits text in a password field.
 */
public class PasswordCustomiser implements Customiser {
}
