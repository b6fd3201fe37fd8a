package com.zalrito.mobilitylab.cs.actions;

import cc.alcina.framework.common.client.actions.RemoteParameters;
import cc.alcina.framework.common.client.csobjects.Bindable;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;

/**
 * Parameters of ServerControlAction. The action sets no field of them.
 */
@Bean
public class ServerControlParams extends Bindable implements RemoteParameters {
}
