/*
 * Registers the singleton tag provider for domain transform requests at priority 50, and the tag
 * it gives names the operating-system user running the JVM.
 */
package com.zalrito.mobilitylab.handshake;

import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformRequestTagProvider;
import cc.alcina.framework.common.client.logic.reflection.RegistryLocation;
import cc.alcina.framework.common.client.logic.reflection.RegistryLocation.ImplementationType;
import cc.alcina.framework.common.client.util.Ax;

@RegistryLocation(
	registryPoint = DomainTransformRequestTagProvider.class,
	implementationType = ImplementationType.SINGLETON,
	priority = 50)
public class MobilityLabRcpTagProvider extends DomainTransformRequestTagProvider {
	@Override
	public String getTag() {
		// Reads the user.name system property again on every call and does not cache it.
		return Ax.format("user.name: %s", System.getProperty("user.name"));
	}
}
