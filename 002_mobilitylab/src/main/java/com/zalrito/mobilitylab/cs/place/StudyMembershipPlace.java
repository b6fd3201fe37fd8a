/*
 * Place and tokenizer for study memberships, annotated for the User Managers group instead of
 * MxEntityPlace's Auditors rule, like the user and site places. The place supplies
 * StudyMembershipSearchDefinition, and the tokenizer ties StudyMembership to a camelCase prefix.
 */
package com.zalrito.mobilitylab.cs.place;

import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.gwt.client.entity.place.EntityPlaceTokenizer;

import com.zalrito.mobilitylab.cs.persistent.StudyMembership;
import com.zalrito.mobilitylab.cs.search.studymembership.StudyMembershipSearchDefinition;

@Permission(access = AccessLevel.GROUP, rule = "User Managers")
public class StudyMembershipPlace
		extends MxEntityPlace<StudyMembershipSearchDefinition> {
	/**
	 * A new definition is built on every call.
	 */
	@Override
	protected StudyMembershipSearchDefinition createSearchDefinition() {
		return new StudyMembershipSearchDefinition();
	}

	public static class StudyMembershipPlaceTokenizer
			extends
			EntityPlaceTokenizer<StudyMembership, StudyMembershipSearchDefinition, StudyMembershipPlace> {
		@Override
		public Class<StudyMembership> getModelClass() {
			return StudyMembership.class;
		}

		@Override
		public String getPrefix() {
			return "studyMembership";
		}
	}
}
