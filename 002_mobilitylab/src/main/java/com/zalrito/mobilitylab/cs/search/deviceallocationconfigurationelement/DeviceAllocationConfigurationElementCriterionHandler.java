package com.zalrito.mobilitylab.cs.search.deviceallocationconfigurationelement;

import cc.alcina.framework.common.client.domain.search.DomainCriterionHandler;
import cc.alcina.framework.common.client.search.SearchCriterion;
import cc.alcina.framework.common.client.search.SearchDefinition;

/**
 * Base for every criterion handler in this package. Subclasses supply only the criterion type and
 * the matching logic.
 */
public abstract class DeviceAllocationConfigurationElementCriterionHandler<SC extends SearchCriterion>
        extends DomainCriterionHandler<SC> {
    /**
     * Automatically add the class in package
     * com.zalrito.mobilitylab.cs.search.deviceallocationconfigurationelement.*
     * tho the search definition
     * 
     * FIXME - domain search- consider automatic inference
     */
    @Override
    public Class<? extends SearchDefinition> handlesSearchDefinition() {
        // Binds each subclass to the element search definition. Handlers for another entity must
        // extend that entity's own base class.
        return DeviceAllocationConfigurationElementSearchDefinition.class;
    }
}
