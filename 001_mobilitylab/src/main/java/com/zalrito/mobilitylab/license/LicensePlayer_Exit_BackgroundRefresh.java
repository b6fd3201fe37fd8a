/*
 * Endpoint for LICENSE_DATA_UPDATED_BACKGROUND whose run does nothing, so reaching this state
 * finishes without any dialog, and signal keeps its inherited behaviour.
 */
package com.zalrito.mobilitylab.license;

import cc.alcina.framework.common.client.logic.reflection.ClientInstantiable;
import cc.alcina.framework.common.client.logic.reflection.RegistryLocation;

@ClientInstantiable
@RegistryLocation(registryPoint = LicenseCheckPlayer.class)
public class LicensePlayer_Exit_BackgroundRefresh extends EndpointPlayerNoRemoveAfterPlay<LicenseCheckState> 
		implements LicenseCheckPlayer 
{
	public LicensePlayer_Exit_BackgroundRefresh()
	{
		super(LicenseCheckState.LICENSE_DATA_UPDATED_BACKGROUND);
	}

	@Override
	public void run() 
	{		
	}
}
