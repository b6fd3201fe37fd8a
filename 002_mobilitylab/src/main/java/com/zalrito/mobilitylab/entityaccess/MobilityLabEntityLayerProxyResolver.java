/*
 * Registered at APP priority as the permissions proxy resolver; it turns an entity, which may be a
 * JPA proxy, into its instantiated object through the registered JPAImplementation.
 */
package com.zalrito.mobilitylab.entityaccess;

import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.entity.persistence.JPAImplementation;

import com.zalrito.mobilitylab.cs.logic.MobilityLabPermissionsManagerExtensions;

import java.util.Optional;

@Registration.Singleton(
	value = MobilityLabPermissionsManagerExtensions.PermissionsProxyResolver.class,
	priority = Registration.Priority.APP)
public class MobilityLabEntityLayerProxyResolver
		extends MobilityLabPermissionsManagerExtensions.PermissionsProxyResolver {
	@Override
	public Entity resolve(Entity o) {
		// With no JPAImplementation registered, the entity is returned as it is, so resolving does
		// nothing.
		Optional<JPAImplementation> resolver = Registry
				.optional(JPAImplementation.class);
		return resolver.isEmpty() ? o
				: (Entity) resolver.get().getInstantiatedObject(o);
	}
}
