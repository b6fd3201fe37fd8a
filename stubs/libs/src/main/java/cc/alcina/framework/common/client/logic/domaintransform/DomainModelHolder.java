// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domaintransform;

import java.util.Collection;

import cc.alcina.framework.common.client.logic.permissions.IUser;

/**
 * The domain objects sent to a client at login, with the current user.
 */
public interface DomainModelHolder {
	IUser getCurrentUser();

	/**
	 * The objects to register with the client's TransformManager.
	 */
	Collection registerableDomainObjects();

	/**
	 * Makes this holder the one the app finds as its current holder.
	 */
	void registerSelfAsProvider();
}
