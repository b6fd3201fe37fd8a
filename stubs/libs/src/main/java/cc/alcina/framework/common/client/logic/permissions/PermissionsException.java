// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.permissions;

/**
 * The current user may not do what was asked.
 */
public class PermissionsException extends Exception {
	private static final long serialVersionUID = 1L;

	public PermissionsException() {
	}

	public PermissionsException(String message) {
		super(message);
	}
}
