/*
 * Place and tokenizer for study properties. The place creates StudyPropertySearchDefinition
 * instances under MxEntityPlace's Auditors rule, and the tokenizer maps StudyProperty to a
 * camelCase prefix that begins with the study place's own prefix.
 */
package com.zalrito.mobilitylab.cs.place;

import cc.alcina.framework.gwt.client.entity.place.EntityPlaceTokenizer;

import com.zalrito.mobilitylab.cs.persistent.StudyProperty;
import com.zalrito.mobilitylab.cs.search.studyproperty.StudyPropertySearchDefinition;

public class StudyPropertyPlace
		extends MxEntityPlace<StudyPropertySearchDefinition> {
	@Override
	protected StudyPropertySearchDefinition createSearchDefinition() {
		return new StudyPropertySearchDefinition();
	}

	public static class StudyPropertyPlaceTokenizer
			extends
			EntityPlaceTokenizer<StudyProperty, StudyPropertySearchDefinition, StudyPropertyPlace> {
		@Override
		public Class<StudyProperty> getModelClass() {
			return StudyProperty.class;
		}

		@Override
		public String getPrefix() {
			return "studyProperty";
		}
	}
}
