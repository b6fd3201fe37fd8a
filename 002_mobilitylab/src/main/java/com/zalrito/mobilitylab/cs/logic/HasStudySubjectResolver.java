/*
 * Declares a single lookup from an entity to its StudySubject.
 */
package com.zalrito.mobilitylab.cs.logic;

import cc.alcina.framework.common.client.logic.domain.Entity;

import com.zalrito.mobilitylab.cs.persistent.StudySubject;

public interface HasStudySubjectResolver {
	StudySubject getStudySubject(Entity hasStudySubject);
}
