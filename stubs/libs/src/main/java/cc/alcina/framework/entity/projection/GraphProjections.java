// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.projection;

import cc.alcina.framework.common.client.WrappedRuntimeException;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;

/**
 * Ready-made projections: defaultProjections() copies with the permission field filter and the
 * registered CollectionProjectionFilter (the application's data filter, if it registers one).
 */
public class GraphProjections {
	public static GraphProjections defaultProjections() {
		return new GraphProjections(new PermissibleFieldFilter(),
				Registry.impl(CollectionProjectionFilter.class));
	}

	private final GraphProjection.GraphProjectionFieldFilter fieldFilter;

	private final GraphProjection.GraphProjectionDataFilter dataFilter;

	public GraphProjections(GraphProjection.GraphProjectionFieldFilter fieldFilter,
			GraphProjection.GraphProjectionDataFilter dataFilter) {
		this.fieldFilter = fieldFilter;
		this.dataFilter = dataFilter;
	}

	/**
	 * The detached copy of the object's graph (null if the filters leave the object out).
	 */
	public <T> T project(T object) {
		try {
			return new GraphProjection(fieldFilter, dataFilter).project(object);
		} catch (Exception e) {
			throw WrappedRuntimeException.wrap(e);
		}
	}
}
