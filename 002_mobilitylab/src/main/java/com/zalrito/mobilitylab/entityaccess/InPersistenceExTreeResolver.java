/*
 * Decides, while transforms are being persisted, whether an entity counts as ex tree and in
 * creation assignment. It answers true for an entity that has no id and no local id yet, or for
 * one that matches a recent create or null-ref transform in the persisting layer wrapper. In every
 * other case it defers to the inherited check.
 */
package com.zalrito.mobilitylab.entityaccess;

import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformEvent;
import cc.alcina.framework.common.client.logic.domaintransform.TransformType;
import cc.alcina.framework.common.client.util.LooseContext;
import cc.alcina.framework.entity.persistence.transform.TransformPersister;
import cc.alcina.framework.entity.transform.DomainTransformLayerWrapper;

import com.zalrito.mobilitylab.cs.logic.MobilityLabPermissionsManagerExtensions;

public class InPersistenceExTreeResolver
		extends MobilityLabPermissionsManagerExtensions.ExTreeResolver {
	@Override
	public Boolean objectIsExTreeAndInCreationAssignment(Object o) {
		Entity entity = (Entity) o;
		// The wrapper is only in the LooseContext during a transform persist; outside that, the
		// method goes straight to the superclass.
		DomainTransformLayerWrapper wrapper = (DomainTransformLayerWrapper) LooseContext
				.get(TransformPersister.CONTEXT_TRANSFORM_LAYER_WRAPPER);
		if (wrapper != null) {
			if (entity.getId() == 0 && entity.getLocalId() == 0) {
				// unsaved objects are always ex tree (though not necessarily
				// for assignment!)
				return true;
			}
			// Only the last two persisted remote events are checked, newest first: with five
			// events, indices 4 and then 3. An empty list skips the loop.
			for (int idx = 0; idx < 2
					&& idx < wrapper.remoteEventsPersisted.size(); idx++) {
				DomainTransformEvent transform = wrapper.remoteEventsPersisted
						.get(wrapper.remoteEventsPersisted.size() - 1 - idx);
				// The class test uses ==, so a subclass or proxy class of the event's class never
				// matches.
				if (transform.getTransformType() == TransformType.CREATE_OBJECT
						&& transform.getObjectId() == entity.getId()
						&& transform.getObjectClass() == o.getClass()) {
					return true;
				}
				if (transform.getTransformType() == TransformType.NULL_PROPERTY_REF
						&& transform.getObjectId() == entity.getId()
						&& transform.getObjectClass() == o.getClass()) {
					return true;
				}
			}
		}
		return super.objectIsExTreeAndInCreationAssignment(o);
	}
}
