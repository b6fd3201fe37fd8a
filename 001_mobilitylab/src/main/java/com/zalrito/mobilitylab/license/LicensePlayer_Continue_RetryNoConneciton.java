/*
 * Bound to RETRY_NO_CONNECTION_STATE, which the no-connection activation dialog reports on Retry.
 * Each run sends the RETRY_NO_CONNECTION signal and reports no state through wasPlayed.
 */
package com.zalrito.mobilitylab.license;

import cc.alcina.framework.common.client.logic.reflection.ClientInstantiable;
import cc.alcina.framework.common.client.logic.reflection.RegistryLocation;

@ClientInstantiable
@RegistryLocation(registryPoint = LicenseCheckPlayer.class)
public class LicensePlayer_Continue_RetryNoConneciton extends EndpointPlayerNoRemoveAfterPlay<LicenseCheckState> 
		implements LicenseCheckPlayer 
{
	public LicensePlayer_Continue_RetryNoConneciton()
	{
		super(LicenseCheckState.RETRY_NO_CONNECTION_STATE);
	}
	
	@Override
	public void run() 
	{		
		signal(LicenseCheckSignal.RETRY_NO_CONNECTION);
	}
}
