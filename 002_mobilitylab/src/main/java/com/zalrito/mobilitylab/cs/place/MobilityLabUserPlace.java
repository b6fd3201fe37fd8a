/*
 * Place and tokenizer for users, annotated for the User Managers group instead of the Auditors
 * rule on MxEntityPlace. The place builds its category label by pluralising User through
 * CommonUtils, and the tokenizer maps MobilityLabUser to the prefix user.
 */
package com.zalrito.mobilitylab.cs.place;

import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.gwt.client.entity.place.EntityPlaceTokenizer;

import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;
import com.zalrito.mobilitylab.cs.search.mobilitylabuser.MobilityLabUserSearchDefinition;

@Permission(access = AccessLevel.GROUP, rule = "User Managers")
public class MobilityLabUserPlace
		extends MxEntityPlace<MobilityLabUserSearchDefinition> {
	@Override
	protected MobilityLabUserSearchDefinition createSearchDefinition() {
		return new MobilityLabUserSearchDefinition();
	}

	@Override
	public String provideCategoryString() {
		return CommonUtils.pluralise("User", 0, false);
	}

	@Override
	public String provideCategoryString(int itemCount,boolean withCount) {
		return CommonUtils.pluralise("User", itemCount, withCount);
	}

	public static class MobilityLabUserPlaceTokenizer
			extends
			EntityPlaceTokenizer<MobilityLabUser, MobilityLabUserSearchDefinition, MobilityLabUserPlace> {
		@Override
		public Class<MobilityLabUser> getModelClass() {
			return MobilityLabUser.class;
		}

		@Override
		public String getPrefix() {
			return "user";
		}
	}
}
