/*
 * Local action for searching audit logs; each instance gets its own new
 * DomainTransformSearchDefinition as parameters when constructed, and reports an empty
 * description.
 */
package com.zalrito.mobilitylab.cs.actions.search;

import cc.alcina.framework.common.client.actions.LocalActionWithParameters;

import com.zalrito.mobilitylab.cs.misc.search.DomainTransformSearchDefinition;

import java.io.Serializable;

public class DomainTransformRecordSearchAction extends LocalActionWithParameters<DomainTransformSearchDefinition> implements Serializable
{

    public DomainTransformRecordSearchAction()
    {
        this.setParameters( new DomainTransformSearchDefinition() );
    }

    @Override
    public String getDescription()
    {
        return "";
    }

    @Override
    public String getDisplayName()
    {
        return "Search audit logs";
    }

}
