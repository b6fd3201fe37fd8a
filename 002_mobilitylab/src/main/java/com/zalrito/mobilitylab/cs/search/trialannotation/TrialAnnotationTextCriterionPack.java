/*
 * Text-criterion support for TrialAnnotation search: a handler tied to
 * TrialAnnotationSearchDefinition through TrialAnnotationCriterionHandler, and a searchable that
 * offers the text criterion to users and is listed in TrialAnnotationSearchables.
 */
package com.zalrito.mobilitylab.cs.search.trialannotation;

import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTextCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.TrialAnnotation;

public class TrialAnnotationTextCriterionPack {
	public static class TrialAnnotationTextCriterionHandler extends
			TrialAnnotationCriterionHandler<TextCriterion> implements
			BaseTextCriterionPack.BaseTextCriterionHandler<TextCriterion, TrialAnnotation> {
		@Override
		public boolean test(TrialAnnotation t, String s) {
			return false;
		}
	}

	public static class TrialAnnotationTextCriterionSearchable
			extends BaseTextCriterionPack.BaseTextCriterionSearchable {
		public TrialAnnotationTextCriterionSearchable() {
			super("REAM.DE");
		}
	}
}
