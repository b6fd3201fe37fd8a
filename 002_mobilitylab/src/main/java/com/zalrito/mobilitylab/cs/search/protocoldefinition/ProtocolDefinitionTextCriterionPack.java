/*
 * Free-text search for protocol definitions. The handler matches when the text is found, ignoring
 * case, in the study name, the definition name, the test names or the test conditions. The
 * searchable exposes this text criterion and passes an empty string to its base constructor.
 */
package com.zalrito.mobilitylab.cs.search.protocoldefinition;

import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTextCriterionPack;
import cc.alcina.framework.gwt.client.objecttree.search.packs.SearchUtils;

import com.zalrito.mobilitylab.cs.persistent.ProtocolDefinition;

public class ProtocolDefinitionTextCriterionPack {
	public static class ProtocolDefinitionTextCriterionHandler
			extends ProtocolDefinitionCriterionHandler<TextCriterion>
			implements BaseTextCriterionPack.BaseTextCriterionHandler<TextCriterion, ProtocolDefinition> {
		@Override
		public boolean test(ProtocolDefinition o, String text) {
			return SearchUtils.containsIgnoreCase(text,
					new String[] { o.getStudy() == null ? "" : o.getStudy().getName(), o.getName(),
							o.getTestNames(), o.getTestConditions() });
		}
	}

	public static class ProtocolDefinitionTextCriterionSearchable
			extends BaseTextCriterionPack.BaseTextCriterionSearchable {
		public ProtocolDefinitionTextCriterionSearchable() {
			super("");
		}
	}
}
