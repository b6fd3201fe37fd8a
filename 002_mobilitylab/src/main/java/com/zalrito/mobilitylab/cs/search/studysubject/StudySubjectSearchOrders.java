/*
 * Orders study-subject results by entity id, using each subject's getId() as the Long sort key.
 */
package com.zalrito.mobilitylab.cs.search.studysubject;

import cc.alcina.framework.common.client.domain.search.SearchOrder;

import com.zalrito.mobilitylab.cs.persistent.StudySubject;

public class StudySubjectSearchOrders {
	
	public static class StudySubjectIdOrder extends SearchOrder<StudySubject, Long>{

		@Override
		public Long apply(StudySubject t) {
			return t.getId();
		}
	}
}
