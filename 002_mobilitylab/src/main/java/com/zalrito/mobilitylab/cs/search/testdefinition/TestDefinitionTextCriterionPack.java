/*
 * Supports free-text search of test definitions. The searchable offers a text criterion with an
 * empty label. The handler passes the text, with the condition names, test names and study name,
 * to SearchUtils.containsIgnoreCase.
 */
package com.zalrito.mobilitylab.cs.search.testdefinition;

import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTextCriterionPack;
import cc.alcina.framework.gwt.client.objecttree.search.packs.SearchUtils;

import com.zalrito.mobilitylab.cs.persistent.TestDefinition;

public class TestDefinitionTextCriterionPack {
	static public class TestDefinitionTextCriterionSearchable extends BaseTextCriterionPack.BaseTextCriterionSearchable {
		public TestDefinitionTextCriterionSearchable() {
			super("");
		}
	}

	public static class TestDefinitionTextCriterionHandler extends TestDefinitionCriterionHandler<TextCriterion>
			implements BaseTextCriterionPack.BaseTextCriterionHandler<TextCriterion, TestDefinition> {

		@Override
		public boolean test(TestDefinition t, String text) {
			// This assumes every test definition has a study, because getStudy() is dereferenced
			// for its name before the match runs, unlike the getters passed directly.
			return SearchUtils.containsIgnoreCase(text, t.getConditionName(), t.getConditionDisplayName(), t.getTestName(),
					t.getTestDisplayName(), t.getStudy().getName());
		}
		
	}

}
