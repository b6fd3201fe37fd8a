// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.projection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cc.alcina.framework.common.client.logic.reflection.Registration;

/**
 * The data filter of a projection: collections and maps are copied (same kind, kept in order)
 * with their elements projected; other values are taken as projected. The default data filter
 * (an application may register its own subclass at a higher priority).
 */
@Registration(CollectionProjectionFilter.class)
public class CollectionProjectionFilter implements GraphProjection.GraphProjectionDataFilter {
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <T> T filterData(T original, T projected,
			GraphProjection.GraphProjectionContext context, GraphProjection graphProjection)
			throws Exception {
		if (original instanceof Collection) {
			Collection copy = original instanceof Set ? new LinkedHashSet() : new ArrayList();
			for (Object element : (Collection) original) {
				Object projectedElement = graphProjection.project(element, context);
				if (projectedElement != null || element == null) {
					copy.add(projectedElement);
				}
			}
			return (T) copy;
		}
		if (original instanceof Map) {
			Map copy = new LinkedHashMap();
			for (Map.Entry entry : ((Map<?, ?>) original).entrySet()) {
				copy.put(graphProjection.project(entry.getKey(), context),
						graphProjection.project(entry.getValue(), context));
			}
			return (T) copy;
		}
		return projected;
	}
}
