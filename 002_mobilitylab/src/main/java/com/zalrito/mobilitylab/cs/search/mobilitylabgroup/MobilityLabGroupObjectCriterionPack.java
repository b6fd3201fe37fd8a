/*
 * Defines a criterion whose value is a MobilityLabGroup, plus a searchable that offers it from
 * searches over other entity types. The criterion is serialized under the name mobilitylabgroup
 * and registered against both TruncatedObjectCriterion and MobilityLabGroup.
 */
package com.zalrito.mobilitylab.cs.search.mobilitylabgroup;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.search.TruncatedObjectCriterion;
import cc.alcina.framework.common.client.serializer.TypeSerialization;
import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.MobilityLabGroup;

public class MobilityLabGroupObjectCriterionPack {
	@TypeSerialization("mobilitylabgroup")
	@Registration({ TruncatedObjectCriterion.class, MobilityLabGroup.class })
	public static class MobilityLabGroupObjectCriterion extends TruncatedObjectCriterion<MobilityLabGroup> {
		// The no-argument form leaves the value unset, while the other form sets it at once.
		public MobilityLabGroupObjectCriterion() {
		}

		public MobilityLabGroupObjectCriterion(MobilityLabGroup value) {
			setValue(value);
		}

		public Class<MobilityLabGroup> getObjectClass() {
			return MobilityLabGroup.class;
		}
	}

	public static class MobilityLabGroupObjectSearchable
			extends BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionSearchable<MobilityLabGroupObjectCriterion> {
		/**
		 * The label comes from fromObjectClass's simple name through CommonUtils.deInfix, not from
		 * MobilityLabGroup; a null class throws NullPointerException.
		 */
		public MobilityLabGroupObjectSearchable(Class fromObjectClass) {
			super(CommonUtils.deInfix(fromObjectClass.getSimpleName()),
					MobilityLabGroupObjectCriterion.class);
		}
	}
}
