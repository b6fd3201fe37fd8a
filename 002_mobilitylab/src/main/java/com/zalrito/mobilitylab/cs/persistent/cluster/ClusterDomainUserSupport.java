/*
 * Declares a hook, found through Registry, that runs a supplier under permissions translated from
 * a cluster model into its local domain; one overload also takes GssoIdData.
 */
package com.zalrito.mobilitylab.cs.persistent.cluster;

import cc.alcina.framework.common.client.logic.reflection.registry.Registry;

import com.zalrito.mobilitylab.cs.cluster.ClusterModel;
import com.zalrito.mobilitylab.cs.persistent.GssoIdData;

import java.util.function.Supplier;

public interface ClusterDomainUserSupport {
	public static ClusterDomainUserSupport get() {
		// Each call resolves whichever implementation is registered for this interface.
		return Registry.impl(ClusterDomainUserSupport.class);
	}

	<T> T callWithTranslatedDomainPermissions(ClusterModel model,
			Supplier<T> supplier, T existingContainerValue);

	<T> T callWithTranslatedDomainPermissions(ClusterModel model,
			Supplier<T> supplier, T existingContainerValue,
			GssoIdData gssoIdData);
}
