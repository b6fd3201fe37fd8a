package com.zalrito.mobilitylab.cs.search.deviceallocationgroup;

import cc.alcina.framework.common.client.domain.search.DomainCriterionHandler;
import cc.alcina.framework.common.client.search.SearchCriterion;
import cc.alcina.framework.common.client.search.SearchDefinition;

/**
 * Base for every group criterion handler, so each subclass only states its criterion type and
 * matching logic.
 */
public abstract class DeviceAllocationGroupCriterionHandler<SC extends SearchCriterion>
        extends DomainCriterionHandler<SC> {
    /**
     * Automatically add the class in package
     * com.zalrito.mobilitylab.cs.search.deviceallocationgroup.* tho the
     * search definition
     * 
     * FIXME - domain search- consider automatic inference
     */
    @Override
    public Class<? extends SearchDefinition> handlesSearchDefinition() {
        return DeviceAllocationGroupSearchDefinition.class;
    }
}
