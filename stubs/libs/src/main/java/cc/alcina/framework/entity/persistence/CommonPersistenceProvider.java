// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.persistence;

import cc.alcina.framework.common.client.logic.reflection.registry.Registry;

/**
 * Where the application gets its common persistence bean (the registered implementation).
 */
public interface CommonPersistenceProvider {
	public static CommonPersistenceProvider get() {
		return Registry.impl(CommonPersistenceProvider.class);
	}

	CommonPersistenceLocal getCommonPersistence();

	/**
	 * A persistence object used outside a container transaction.
	 */
	CommonPersistenceBase getCommonPersistenceExTransaction();
}
