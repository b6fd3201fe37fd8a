// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domaintransform.lookup;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * The set used for entity collections: a set keeping insertion order.
 */
public class LiSet<T> extends LinkedHashSet<T> {
	private static final long serialVersionUID = 1L;

	public LiSet() {
	}

	public LiSet(Collection<? extends T> collection) {
		super(collection);
	}
}
