/*
 * Filters sessions on a ValidityTristate view of visit validity. The handler converts the protocol
 * status validity with ValidityTristate.forVisitValidity and compares the result by identity with
 * the criterion's value.
 */
package com.zalrito.mobilitylab.cs.search.session;

import cc.alcina.framework.common.client.search.BaseEnumCriterion;
import cc.alcina.framework.common.client.serializer.PropertySerialization;
import cc.alcina.framework.common.client.serializer.TypeSerialization;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseEnumCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.ValidityTristate;

public class SessionVisitValidityTristateCriterionPack {
	public static class SessionVisitValidityTristateCriterionHandler
			extends SessionCriterionHandler<SessionVisitValidityTristateCriterion>
			implements BaseEnumCriterionPack.BaseEnumCriterionHandler<Session, ValidityTristate, SessionVisitValidityTristateCriterion> {
		@Override
		public boolean test(Session t, ValidityTristate value) {
			// The conversion is done per session, so the criterion is matched against a derived
			// value rather than the stored validity. The protocol status is dereferenced without a
			// null check.
			if (ValidityTristate.forVisitValidity(t.provideProtocolStatus().getValidity()) == value) {
				return true;
			}
			return false;
		}
	}

	/**
	 * SessionSearchables offers this searchable alongside the plain visit validity searchable, so
	 * both forms are available in one session search.
	 */
	public static class Searchable
			extends BaseEnumCriterionPack.BaseEnumCriterionSearchable<ValidityTristate, SessionVisitValidityTristateCriterion> {
		public Searchable() {
			super(SessionVisitValidityTristateCriterion.class, ValidityTristate.class, "Visit validity tristate", "");
		}
	}

	/**
	 * Serialized under "visitValidityTristate", with value as the default property restricted to
	 * ValidityTristate.
	 */
	@TypeSerialization(value = "visitValidityTristate", properties = {
			@PropertySerialization(name = "value", defaultProperty = true, types = ValidityTristate.class) })
	public static class SessionVisitValidityTristateCriterion
			extends BaseEnumCriterion<ValidityTristate> {
	}
}
