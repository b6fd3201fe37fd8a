/*
 * Free-text filter on a trial's analysis log alone. The handler keeps a trial whose log contains
 * the typed text, ignoring case. The searchable labels it "Analysis log".
 */
package com.zalrito.mobilitylab.cs.search.trial;

import cc.alcina.framework.common.client.logic.reflection.SearchDefinitionSerializationInfo;
import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.common.client.serializer.TypeSerialization;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTextCriterionPack;
import cc.alcina.framework.gwt.client.objecttree.search.packs.SearchUtils;

import com.zalrito.mobilitylab.cs.persistent.Trial;

public class TrialLogCriterionPack {
	public static class TrialLogCriterionHandler extends
			TrialCriterionHandler<TrialLogCriterion>
			implements
			BaseTextCriterionPack.BaseTextCriterionHandler<TrialLogCriterion, Trial> {
		@Override
		public boolean test(Trial o, String text) {
			return SearchUtils.containsIgnoreCase(text, o.getLog());
		}
	}

	/**
	 * Package-private, unlike the other packs' searchables. TrialSearchables does not add it to
	 * its list.
	 */
	static class Searchable extends BaseTextCriterionPack.BaseTextCriterionSearchable {
		public Searchable() {
			super("Analysis log");
		}
	}

	/**
	 * Serialized as "log", with "tlog" as its search-definition serialization key.
	 */
	@TypeSerialization(value = "log")
	@SearchDefinitionSerializationInfo(value = "tlog")
	public static class TrialLogCriterion extends TextCriterion {
	}
}
