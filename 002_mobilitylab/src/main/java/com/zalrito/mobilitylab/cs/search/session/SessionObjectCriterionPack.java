/*
 * Defines a criterion that selects a single session, and a searchable that offers that criterion
 * on the searches of other entities. The criterion is registered against TruncatedObjectCriterion
 * and Session, and it serializes under the name "session".
 */
package com.zalrito.mobilitylab.cs.search.session;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.search.TruncatedObjectCriterion;
import cc.alcina.framework.common.client.serializer.TypeSerialization;
import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.Session;

public class SessionObjectCriterionPack {
	@TypeSerialization("session")
	@Registration({ TruncatedObjectCriterion.class, Session.class })
	public static class SessionObjectCriterion
			extends TruncatedObjectCriterion<Session> {
		public SessionObjectCriterion() {
		}

		// Convenience constructor that sets the selected session at once; the no-argument form
		// leaves the value unset.
		public SessionObjectCriterion(Session o) {
			setValue(o);
		}

		@Override
		public Class<Session> getObjectClass() {
			return Session.class;
		}
	}

	public static class SessionObjectSearchable
			extends BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionSearchable<SessionObjectCriterion> {
		public SessionObjectSearchable(Class fromObjectClass) {
			// The first argument is the simple name of the entity being searched, passed through
			// CommonUtils.deInfix, so this single searchable class serves any entity type that
			// links to a session.
			super(CommonUtils.deInfix(fromObjectClass.getSimpleName()),
					SessionObjectCriterion.class);
		}
	}
}
