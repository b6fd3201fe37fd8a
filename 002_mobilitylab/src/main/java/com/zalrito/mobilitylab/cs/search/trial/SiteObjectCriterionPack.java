/*
 * Lets Trial searches be narrowed by a Site criterion. provideSite maps each trial to its site,
 * and the inherited getFilter0 turns the criterion into a DomainFilter.
 */
package com.zalrito.mobilitylab.cs.search.trial;

import cc.alcina.framework.common.client.domain.DomainFilter;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.Site;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.cs.search.site.SiteObjectCriterionPack.SiteObjectCriterion;

import java.util.function.Function;

public class SiteObjectCriterionPack {
    public static class SiteCriterionHandler
	    extends
	    TrialCriterionHandler<SiteObjectCriterion>
	    implements
	    BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<Trial, Site> {
	@Override
	public DomainFilter getFilter(SiteObjectCriterion sc) {
	    // The criterion is passed on as given, and this method adds no checks of its own.
	    return getFilter0(sc);
	}

	public Function<Trial, Site> getLinkedObjectMapper() {
	    return o -> o.provideSite();
	}

	public Class<SiteObjectCriterion> handlesSearchCriterion() {
	    // Names SiteObjectCriterion as the criterion type this handler serves.
	    return SiteObjectCriterion.class;
	}
    }
}
