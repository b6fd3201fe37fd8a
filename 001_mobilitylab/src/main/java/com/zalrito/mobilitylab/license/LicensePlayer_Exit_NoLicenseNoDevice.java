/*
 * Endpoint for EXIT_NO_LICENSE_NO_DEVICE that calls exitPlatform as soon as it runs, with no
 * dialog; its signal override is empty, so any signal reaching this player is dropped.
 */
package com.zalrito.mobilitylab.license;

import cc.alcina.framework.common.client.logic.reflection.ClientInstantiable;
import cc.alcina.framework.common.client.logic.reflection.RegistryLocation;

@ClientInstantiable
@RegistryLocation(registryPoint = LicenseCheckPlayer.class)
public class LicensePlayer_Exit_NoLicenseNoDevice extends
		EndpointPlayerNoRemoveAfterPlay<LicenseCheckState> implements LicenseCheckPlayer {

	public LicensePlayer_Exit_NoLicenseNoDevice()
	{
		super(LicenseCheckState.EXIT_NO_LICENSE_NO_DEVICE);
	}
	
	@Override
	public void run() 
	{
		exitPlatform();
	}

	@Override
	public void signal(LicenseCheckSignal signal) 
	{
	}	
}
