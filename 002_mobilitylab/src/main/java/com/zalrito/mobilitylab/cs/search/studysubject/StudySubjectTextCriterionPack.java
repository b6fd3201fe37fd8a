/*
 * Supports free-text search of study subjects. The searchable offers a text criterion. The handler
 * passes the text, along with the subject's public ID, first name and last name, to
 * SearchUtils.containsIgnoreCase to decide whether the subject matches.
 */
package com.zalrito.mobilitylab.cs.search.studysubject;

import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTextCriterionPack;
import cc.alcina.framework.gwt.client.objecttree.search.packs.SearchUtils;

import com.zalrito.mobilitylab.cs.persistent.StudySubject;

public class StudySubjectTextCriterionPack {
	
    static public class StudySubjectTextCriterionSearchable extends BaseTextCriterionPack.BaseTextCriterionSearchable {
        public StudySubjectTextCriterionSearchable() {
            // The base receives an empty string as its label.
            super("");
        }
    }

	public static class StudySubjectTextCriterionHandler extends StudySubjectCriterionHandler<TextCriterion>
			implements BaseTextCriterionPack.BaseTextCriterionHandler<TextCriterion, StudySubject> {

		@Override
		public boolean test(StudySubject t, String text) {
			// Adding another matchable field means passing one more getter into this call.
			return SearchUtils.containsIgnoreCase(text, t.getPublicID(), t.getFirstName(),
			        t.getLastName());
		}
		
	}

}
