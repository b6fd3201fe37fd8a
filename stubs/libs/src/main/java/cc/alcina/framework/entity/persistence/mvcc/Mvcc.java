// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.persistence.mvcc;

import cc.alcina.framework.entity.persistence.domain.DomainStore;

/**
 * The domain store's versioned objects: the instances the writable domain store itself holds.
 */
public class Mvcc {
	public static boolean isMvccObject(Object object) {
		return DomainStore.hasStores() && DomainStore.writableStore().isRawObject(object);
	}
}
