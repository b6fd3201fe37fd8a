/*
 * Place and tokenizer for groups, annotated for ADMIN access rather than the Auditors group rule
 * on MxEntityPlace. Besides the search definition, the place builds its category label by
 * pluralising Group through CommonUtils. The tokenizer maps MobilityLabGroup to the short prefix
 * group.
 */
package com.zalrito.mobilitylab.cs.place;

import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.gwt.client.entity.place.EntityPlaceTokenizer;

import com.zalrito.mobilitylab.cs.persistent.MobilityLabGroup;
import com.zalrito.mobilitylab.cs.search.mobilitylabgroup.MobilityLabGroupSearchDefinition;

@Permission(access = AccessLevel.ADMIN)
public class MobilityLabGroupPlace
		extends MxEntityPlace<MobilityLabGroupSearchDefinition> {
	@Override
	protected MobilityLabGroupSearchDefinition createSearchDefinition() {
		return new MobilityLabGroupSearchDefinition();
	}

	@Override
	public String provideCategoryString() {
		return CommonUtils.pluralise("Group", 0, false);
	}

	@Override
	public String provideCategoryString(int itemCount,boolean withCount) {
		return CommonUtils.pluralise("Group", itemCount, withCount);
	}

	public static class MobilityLabGroupPlaceTokenizer
			extends
			EntityPlaceTokenizer<MobilityLabGroup, MobilityLabGroupSearchDefinition, MobilityLabGroupPlace> {
		@Override
		public Class<MobilityLabGroup> getModelClass() {
			return MobilityLabGroup.class;
		}

		@Override
		public String getPrefix() {
			return "group";
		}
	}
}
