/*
 * Supplies the entity-layer RawObjectProvider. raw returns its argument unchanged when Mvcc
 * already manages it, and otherwise looks up the matching entity through Domain.find.
 */
package com.zalrito.mobilitylab.entityaccess;

import cc.alcina.framework.common.client.domain.Domain;
import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.entity.persistence.mvcc.Mvcc;

import com.zalrito.mobilitylab.cs.logic.MobilityLabPermissionsManagerExtensions;

@Registration.Singleton(value = MobilityLabPermissionsManagerExtensions.RawObjectProvider.class, priority = Registration.Priority.PREFERRED_LIBRARY)
public class RawObjectProviderEntityLayer extends MobilityLabPermissionsManagerExtensions.RawObjectProvider {
	@Override
	public <T extends Entity> T raw(T t) {
		if (Mvcc.isMvccObject(t)) {
			return t;
		} else {
			// A non-Mvcc instance is swapped for the domain's copy. The unchecked cast assumes
			// Domain.find returns an object of t's own type.
			return (T) Domain.find(t);
		}
	}
}
