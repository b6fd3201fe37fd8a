/*
 * Lets Trial searches be narrowed by a Session criterion. The handler gives the mapping from trial
 * to session and the criterion class, while the inherited getFilter0 builds the DomainFilter.
 */
package com.zalrito.mobilitylab.cs.search.trial;

import cc.alcina.framework.common.client.domain.DomainFilter;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.cs.search.session.SessionObjectCriterionPack.SessionObjectCriterion;

import java.util.function.Function;

public class SessionObjectCriterionPack {
    public static class SessionCriterionHandler extends
	    TrialCriterionHandler<SessionObjectCriterion>
	    implements
	    BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<Trial, Session> {
	@Override
	public DomainFilter getFilter(SessionObjectCriterion sc) {
	    return getFilter0(sc);
	}

	public Function<Trial, Session> getLinkedObjectMapper() {
	    // The session is read straight from the trial's getter, not through a provide method as in
	    // the other trial handlers.
	    return o -> o.getSession();
	}

	public Class<SessionObjectCriterion> handlesSearchCriterion() {
	    // This class token names the criterion type this handler accepts.
	    return SessionObjectCriterion.class;
	}
    }
}
