/*
 * Filters sessions by visibility status. The criterion holds a VisibilityStatus value, and the
 * handler compares it with the result of the session's provideVisibilityStatus. The searchable
 * offers the criterion with the text "Session visibility".
 */
package com.zalrito.mobilitylab.cs.search.session;

import cc.alcina.framework.common.client.search.BaseEnumCriterion;
import cc.alcina.framework.common.client.serializer.PropertySerialization;
import cc.alcina.framework.common.client.serializer.TypeSerialization;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseEnumCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.Session.VisibilityStatus;

public class SessionVisibilityStatusCriterionPack {
	public static class SessionVisibilityStatusCriterionHandler
			extends SessionCriterionHandler<SessionVisibilityStatusCriterion>
			implements BaseEnumCriterionPack.BaseEnumCriterionHandler<Session, VisibilityStatus, SessionVisibilityStatusCriterion> {
		@Override
		public boolean test(Session t, VisibilityStatus value) {
			// Identity comparison is exact for enum constants: a session whose status differs
			// fails, and so does one whose status is null when value is not.
			if (t.provideVisibilityStatus() == value) {
				return true;
			}
			return false;
		}
	}

	public static class Searchable
			extends BaseEnumCriterionPack.BaseEnumCriterionSearchable<VisibilityStatus, SessionVisibilityStatusCriterion> {
		public Searchable() {
			super(SessionVisibilityStatusCriterion.class, VisibilityStatus.class, "Session visibility", "");
		}
	}

	/**
	 * Serializes under the name "visibility", with value as the default property restricted to
	 * VisibilityStatus.
	 */
	@TypeSerialization(value = "visibility", properties = {
			@PropertySerialization(name = "value", defaultProperty = true, types = VisibilityStatus.class) })
	public static class SessionVisibilityStatusCriterion
			extends BaseEnumCriterion<VisibilityStatus> {
	}
}
