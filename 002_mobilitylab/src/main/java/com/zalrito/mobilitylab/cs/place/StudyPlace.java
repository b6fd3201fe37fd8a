/*
 * Place and tokenizer for studies. It supplies a new StudySearchDefinition on each call, the Study
 * model class and a one-word prefix, with no permission beyond MxEntityPlace's.
 */
package com.zalrito.mobilitylab.cs.place;

import cc.alcina.framework.gwt.client.entity.place.EntityPlaceTokenizer;

import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.search.study.StudySearchDefinition;

public class StudyPlace extends MxEntityPlace<StudySearchDefinition> {
	@Override
	protected StudySearchDefinition createSearchDefinition() {
		return new StudySearchDefinition();
	}

	public static class StudyPlaceTokenizer
			extends EntityPlaceTokenizer<Study, StudySearchDefinition, StudyPlace> {
		@Override
		public Class<Study> getModelClass() {
			return Study.class;
		}

		@Override
		public String getPrefix() {
			return "study";
		}
	}
}
