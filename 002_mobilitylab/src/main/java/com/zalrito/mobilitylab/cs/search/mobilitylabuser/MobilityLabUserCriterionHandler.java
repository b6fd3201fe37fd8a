/*
 * Provides the common base for the criterion handlers of the user search, pinning each one to
 * MobilityLabUserSearchDefinition. It also holds two handlers that filter users by a single linked
 * site or study. Each concrete handler only supplies a mapper from a user to the linked object,
 * which the truncated-object handler interface it implements takes.
 */
package com.zalrito.mobilitylab.cs.search.mobilitylabuser;

import cc.alcina.framework.common.client.domain.search.DomainCriterionHandler;
import cc.alcina.framework.common.client.search.SearchCriterion;
import cc.alcina.framework.common.client.search.SearchDefinition;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;
import com.zalrito.mobilitylab.cs.persistent.Site;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.search.site.SiteObjectCriterionPack;
import com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack;

import java.util.function.Function;

public abstract class MobilityLabUserCriterionHandler<SC extends SearchCriterion>
        extends DomainCriterionHandler<SC> {
    /**
     * Subclasses inherit this, so the group, text and qualification handlers in this package, as
     * well as the site and study handlers, are tied to the same definition class.
     */
    @Override
    public Class<? extends SearchDefinition> handlesSearchDefinition() {
        return MobilityLabUserSearchDefinition.class;
    }

    public static class SiteCriterionHandler
            extends MobilityLabUserCriterionHandler<SiteObjectCriterionPack.SiteObjectCriterion>
            implements BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<MobilityLabUser, Site,
                    SiteObjectCriterionPack.SiteObjectCriterion> {
        @Override
        public Function<MobilityLabUser, Site> getLinkedObjectMapper() {
            // Maps through provideSite rather than a plain getter, giving one Site per user to
            // compare with the criterion.
            return o -> o.provideSite();
        }
    }

    public static class StudyCriterionHandler
            extends MobilityLabUserCriterionHandler<StudyObjectCriterionPack.StudyObjectCriterion>
            implements BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<MobilityLabUser, Study,
                    StudyObjectCriterionPack.StudyObjectCriterion> {
        @Override
        public Function<MobilityLabUser, Study> getLinkedObjectMapper() {
            // Same pattern as the site handler, with a single Study per user taken from
            // provideStudy.
            return o -> o.provideStudy();
        }
    }
}
