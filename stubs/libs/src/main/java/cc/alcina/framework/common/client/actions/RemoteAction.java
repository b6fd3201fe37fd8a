// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.actions;

import java.io.Serializable;

/**
 * An action performed on the server (sent there by performAction).
 */
public abstract class RemoteAction extends PermissibleAction
		implements Serializable {
	private static final long serialVersionUID = 1L;
}
