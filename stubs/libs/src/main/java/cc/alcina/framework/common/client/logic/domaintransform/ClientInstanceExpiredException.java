// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domaintransform;

/**
 * The server no longer accepts this client instance (it must log in again).
 */
public class ClientInstanceExpiredException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ClientInstanceExpiredException() {
		super("Client instance expired");
	}
}
