// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.logic.permissions;

import java.util.ArrayDeque;
import java.util.Deque;

import cc.alcina.framework.common.client.logic.permissions.IUser;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;

/**
 * The server's permissions manager: work can be done as the system (root) for a while, with
 * pushSystemUser() ... popSystemUser() on the same thread restoring user and root state.
 */
public class ThreadedPermissionsManager extends PermissionsManager {
	/**
	 * The registered manager as a ThreadedPermissionsManager; a plain PermissionsManager is
	 * replaced by one that takes over its user.
	 */
	public static synchronized ThreadedPermissionsManager cast() {
		PermissionsManager current = PermissionsManager.get();
		if (current instanceof ThreadedPermissionsManager) {
			return (ThreadedPermissionsManager) current;
		}
		ThreadedPermissionsManager manager = new ThreadedPermissionsManager();
		manager.setUser(current.getUser());
		manager.setLoginState(current.getLoginState());
		manager.setRoot(current.isRoot());
		PermissionsManager.register(manager);
		return manager;
	}

	private final ThreadLocal<Deque<Object[]>> pushed = ThreadLocal
			.withInitial(ArrayDeque::new);

	public void pushSystemUser() {
		pushed.get().push(new Object[] { getUser(), isRoot() });
		setRoot(true);
	}

	public void popSystemUser() {
		Object[] state = pushed.get().pop();
		setUser((IUser) state[0]);
		setRoot((Boolean) state[1]);
	}
}
