// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domaintransform;

import cc.alcina.framework.common.client.logic.reflection.registry.Registry;

/**
 * Gives each transform request a tag (registered; an app registers its own).
 */
public class DomainTransformRequestTagProvider {
	public static DomainTransformRequestTagProvider get() {
		return Registry.optional(DomainTransformRequestTagProvider.class)
				.orElse(null);
	}

	public String getTag() {
		return null;
	}
}
