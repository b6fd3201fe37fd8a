/*
 * Lets Trial searches be narrowed by a Study criterion. The handler reaches a trial's study
 * through provideStudy, and the inherited getFilter0 builds the filter.
 */
package com.zalrito.mobilitylab.cs.search.trial;

import cc.alcina.framework.common.client.domain.DomainFilter;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack.StudyObjectCriterion;

import java.util.function.Function;

public class StudyObjectCriterionPack {
    public static class StudyCriterionHandler
	    extends
	    TrialCriterionHandler<StudyObjectCriterion>
	    implements
	    BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<Trial, Study> {
	@Override
	public DomainFilter getFilter(StudyObjectCriterion sc) {
	    // This delegates to the inherited getFilter0 with the criterion unchanged.
	    return getFilter0(sc);
	}

	public Function<Trial, Study> getLinkedObjectMapper() {
	    // Each trial is linked to its Study through provideStudy.
	    return o -> o.provideStudy();
	}

	public Class<StudyObjectCriterion> handlesSearchCriterion() {
	    return StudyObjectCriterion.class;
	}
    }
}
