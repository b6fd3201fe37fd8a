/*
 * Remote action whose parameters are a ServerControlParams object, supplied fresh through
 * setParameters in the constructor so each new action starts with its own parameters object.
 */
package com.zalrito.mobilitylab.cs.actions;

import cc.alcina.framework.common.client.actions.RemoteActionWithParameters;

import java.io.Serializable;

public class ServerControlAction extends RemoteActionWithParameters<ServerControlParams> implements Serializable
{

    public ServerControlAction()
    {
        this.setParameters( new ServerControlParams() );
    }

    @Override
    public String getDescription()
    {
        return "Various server control functions";
    }

    @Override
    public String getDisplayName()
    {
        return "Server control";
    }

}
