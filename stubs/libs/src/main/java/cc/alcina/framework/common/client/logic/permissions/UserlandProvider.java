// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.permissions;

import cc.alcina.framework.common.client.logic.reflection.registry.Registry;

/*
 * Resolves users by name; the implementation is registered in the Registry.
 */
public interface UserlandProvider {
	public static UserlandProvider get() {
		return Registry.impl(UserlandProvider.class);
	}

	IUser getUserByName(String userName);
}
