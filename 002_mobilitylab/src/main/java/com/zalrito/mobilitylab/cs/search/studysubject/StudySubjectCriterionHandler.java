/*
 * Ties criterion handlers to the study-subject search. Every subclass inherits
 * handlesSearchDefinition returning StudySubjectSearchDefinition, so it is applied only to
 * searches over StudySubject. The nested site handler filters subjects by site, and the shared
 * base is all it needs to join that search.
 */
package com.zalrito.mobilitylab.cs.search.studysubject;

import cc.alcina.framework.common.client.domain.search.DomainCriterionHandler;
import cc.alcina.framework.common.client.search.SearchCriterion;
import cc.alcina.framework.common.client.search.SearchDefinition;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.Site;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.search.site.SiteObjectCriterionPack;

import java.util.function.Function;

public abstract class StudySubjectCriterionHandler<SC extends SearchCriterion> extends DomainCriterionHandler<SC> {
    @Override
    public Class<? extends SearchDefinition> handlesSearchDefinition() {
        return StudySubjectSearchDefinition.class;
    }

    public static class SiteCriterionHandler extends StudySubjectCriterionHandler<SiteObjectCriterionPack.SiteObjectCriterion>
            implements BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<StudySubject, Site, SiteObjectCriterionPack.SiteObjectCriterion> {

        @Override
        public Function<StudySubject, Site> getLinkedObjectMapper() {
            // Maps each subject to its Site through provideSite, which matches it against the site
            // criterion defined in the site search package.
            return o -> o.provideSite();
        }
    }
}
