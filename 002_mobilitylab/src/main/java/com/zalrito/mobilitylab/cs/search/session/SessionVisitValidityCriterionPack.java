/*
 * Filters sessions by visit validity. The handler reads the validity from the session's protocol
 * status and compares it by identity with the criterion's VisitValidity value.
 */
package com.zalrito.mobilitylab.cs.search.session;

import cc.alcina.framework.common.client.search.BaseEnumCriterion;
import cc.alcina.framework.common.client.serializer.PropertySerialization;
import cc.alcina.framework.common.client.serializer.TypeSerialization;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseEnumCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.Session.VisitValidity;

public class SessionVisitValidityCriterionPack {
	public static class SessionVisitValidityCriterionHandler
			extends SessionCriterionHandler<SessionVisitValidityCriterion>
			implements BaseEnumCriterionPack.BaseEnumCriterionHandler<Session, VisitValidity, SessionVisitValidityCriterion> {
		@Override
		public boolean test(Session t, VisitValidity value) {
			// getValidity is called directly on the result of provideProtocolStatus, so that
			// result must be non-null. Unlike the tristate pack, this compares the stored
			// VisitValidity itself.
			if (t.provideProtocolStatus().getValidity() == value) {
				return true;
			}
			return false;
		}
	}

	public static class Searchable
			extends BaseEnumCriterionPack.BaseEnumCriterionSearchable<VisitValidity, SessionVisitValidityCriterion> {
		public Searchable() {
			super(SessionVisitValidityCriterion.class, VisitValidity.class, "Visit validity", "");
		}
	}

	/**
	 * Serialized as "visitValidity", a name kept distinct from the tristate criterion's
	 * "visitValidityTristate".
	 */
	@TypeSerialization(value = "visitValidity", properties = {
			@PropertySerialization(name = "value", defaultProperty = true, types = VisitValidity.class) })
	public static class SessionVisitValidityCriterion
			extends BaseEnumCriterion<VisitValidity> {
	}
}
