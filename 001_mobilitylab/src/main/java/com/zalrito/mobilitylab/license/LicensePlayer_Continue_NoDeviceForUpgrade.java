/*
 * Endpoint for NO_DEVICE_FOR_UPGRADE whose run is empty, so it shows nothing; unlike the silent
 * startup endpoints, it does not override signal and keeps the inherited behaviour.
 */
package com.zalrito.mobilitylab.license;

import cc.alcina.framework.common.client.logic.reflection.ClientInstantiable;
import cc.alcina.framework.common.client.logic.reflection.RegistryLocation;
import cc.alcina.framework.common.client.state.EndpointPlayer;

@ClientInstantiable
@RegistryLocation(registryPoint = LicenseCheckPlayer.class)
public class LicensePlayer_Continue_NoDeviceForUpgrade extends EndpointPlayer<LicenseCheckState>
		implements LicenseCheckPlayer 
{
	public LicensePlayer_Continue_NoDeviceForUpgrade() 
	{
		super(LicenseCheckState.NO_DEVICE_FOR_UPGRADE);
	}

	@Override
	public void run() 
	{	
	}
}
