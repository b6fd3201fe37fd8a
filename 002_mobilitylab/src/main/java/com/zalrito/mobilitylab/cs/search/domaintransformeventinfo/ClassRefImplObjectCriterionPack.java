/*
 * Provides a criterion and a searchable for filtering on a ClassRefImpl reference. The criterion
 * is registered under TruncatedObjectCriterion keyed by ClassRefImpl and serializes as
 * classRefImpl. The searchable takes the class being searched from and builds its label from it.
 */
package com.zalrito.mobilitylab.cs.search.domaintransformeventinfo;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.search.TruncatedObjectCriterion;
import cc.alcina.framework.common.client.serializer.TypeSerialization;
import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.ClassRefImpl;

public class ClassRefImplObjectCriterionPack {
	@TypeSerialization("classRefImpl")
	@Registration({ TruncatedObjectCriterion.class, ClassRefImpl.class })
	public static class ClassRefImplObjectCriterion
			extends TruncatedObjectCriterion<ClassRefImpl> {
		public ClassRefImplObjectCriterion() {
			super();
		}

		// Builds an empty criterion through the default constructor, then sets the given
		// ClassRefImpl as its value.
		public ClassRefImplObjectCriterion(ClassRefImpl value) {
			super();
			setValue(value);
		}

		// Reports the referenced type, so code working with truncated-object criteria generically
		// knows which class the value belongs to.
		@Override
		public Class<ClassRefImpl> getObjectClass() {
			return ClassRefImpl.class;
		}
	}

	public static class ClassRefImplObjectSearchable extends
			BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionSearchable<ClassRefImplObjectCriterion> {
		/**
		 * The label is the simple name of fromObjectClass passed through CommonUtils.deInfix.
		 * DomainTransformEventInfoSearchables replaces it with withOverrideName("Class").
		 */
		public ClassRefImplObjectSearchable(Class fromObjectClass) {
			super(CommonUtils.deInfix(fromObjectClass.getSimpleName()),
					ClassRefImplObjectCriterion.class);
		}
	}
}
