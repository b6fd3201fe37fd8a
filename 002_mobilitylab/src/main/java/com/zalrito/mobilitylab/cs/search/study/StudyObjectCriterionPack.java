/*
 * Lets other entities be filtered by a linked Study. StudyObjectCriterion carries the chosen Study
 * as its value and is registered under the TruncatedObjectCriterion and Study keys, and
 * StudyObjectSearchable offers that criterion for an owning entity class.
 * StudyMembershipSearchables builds the searchable with StudyMembership.class, and the nested
 * Study handler in StudyMembershipCriterionHandler maps a membership to its study for matching.
 */
package com.zalrito.mobilitylab.cs.search.study;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.search.TruncatedObjectCriterion;
import cc.alcina.framework.common.client.serializer.TypeSerialization;
import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.Study;

public class StudyObjectCriterionPack {
	@TypeSerialization("study")
	@Registration({ TruncatedObjectCriterion.class, Study.class })
	public static class StudyObjectCriterion extends
			TruncatedObjectCriterion<Study> {
		@Override
		public Class<Study> getObjectClass() {
			return Study.class;
		}

		public StudyObjectCriterion() {
		}

		public StudyObjectCriterion(Study study) {
			this.setValue(study);
		}
	}

	public static class StudyObjectSearchable
			extends
			BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionSearchable<StudyObjectCriterion> {
		/**
		 * The first argument is not a fixed label: it is the simple name of fromObjectClass after
		 * CommonUtils.deInfix, so it changes with the owning entity.
		 */
		public StudyObjectSearchable(Class fromObjectClass) {
			super(CommonUtils.deInfix(fromObjectClass.getSimpleName()),
					StudyObjectCriterion.class);
		}
	}
}
