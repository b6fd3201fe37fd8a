/*
 * Defines a yes/no archive filter for DomainTransformEventInfo searches. It has three parts: a
 * BooleanEnumCriterion subtype with its own serialization name, a searchable that presents it
 * under the label Archive, and a handler bound to the DomainTransformEventInfo search definition.
 * The criterion class is listed among the criteria allowed in that definition's groups.
 */
package com.zalrito.mobilitylab.cs.search.domaintransformeventinfo;

import cc.alcina.framework.common.client.search.BooleanEnum;
import cc.alcina.framework.common.client.search.BooleanEnumCriterion;
import cc.alcina.framework.common.client.serializer.TypeSerialization;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseEnumCriterionPack;

import com.zalrito.mobilitylab.cs.misc.search.DomainTransformEventInfo;

public class ArchiveCriterionPack {
	/**
	 * The serialization name archive identifies this criterion in serialized definitions,
	 * separately from other BooleanEnumCriterion subtypes.
	 */
	@TypeSerialization("archive")
	public static class ArchiveCriterion extends BooleanEnumCriterion {
	}

	public static class ArchiveSearchable
			extends BaseEnumCriterionPack.BaseEnumCriterionSearchable<BooleanEnum, ArchiveCriterion> {
		/**
		 * Ties the criterion class to BooleanEnum as its value type, so the values offered are
		 * that enum's constants.
		 */
		public ArchiveSearchable() {
			super(ArchiveCriterion.class, BooleanEnum.class, "Archive", "");
		}
	}

	public static class ArchiveCriterionHandler
			extends DomainTransformEventInfoCriterionHandler<ArchiveCriterion>
			implements BaseEnumCriterionPack.BaseEnumCriterionHandler<DomainTransformEventInfo,
					BooleanEnum, ArchiveCriterion> {
		@Override
		public boolean test(DomainTransformEventInfo t, BooleanEnum value) {
			return false;
		}
	}
}
