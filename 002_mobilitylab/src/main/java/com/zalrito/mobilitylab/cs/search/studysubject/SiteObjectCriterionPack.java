/*
 * Lets StudySubject searches be narrowed by a Site criterion. The handler supplies the mapping
 * from subject to site and the criterion class it accepts, and inherited code builds the filter
 * from them.
 */
package com.zalrito.mobilitylab.cs.search.studysubject;

import cc.alcina.framework.common.client.domain.DomainFilter;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.Site;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.search.site.SiteObjectCriterionPack.SiteObjectCriterion;

import java.util.function.Function;

public class SiteObjectCriterionPack {
    public static class SiteCriterionHandler extends
	    StudySubjectCriterionHandler<SiteObjectCriterion>
	    implements
	    BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<StudySubject, Site, SiteObjectCriterion> {
	@Override
	public DomainFilter getFilter(SiteObjectCriterion sc) {
	    // Building the filter is left to the inherited getFilter0, which receives the criterion
	    // unchanged.
	    return getFilter0(sc);
	}

	public Function<StudySubject, Site> getLinkedObjectMapper() {
	    // Each StudySubject is resolved to its Site through provideSite.
	    return o -> o.provideSite();
	}

	public Class<SiteObjectCriterion> handlesSearchCriterion() {
	    return SiteObjectCriterion.class;
	}
    }
}
