// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domaintransform;

import cc.alcina.framework.common.client.logic.domain.VersionableEntity;
import cc.alcina.framework.common.client.logic.permissions.IUser;

/**
 * A login session of a user (its data is declared by the application's
 * mapped subclass).
 */
public abstract class AuthenticationSession extends VersionableEntity<AuthenticationSession> {
	private static final long serialVersionUID = 1L;

	/**
	 * The user logged in with this session.
	 */
	public abstract IUser getUser();
}
