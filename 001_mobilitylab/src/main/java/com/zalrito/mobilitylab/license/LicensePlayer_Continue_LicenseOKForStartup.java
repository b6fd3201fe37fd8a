/*
 * Final step for a license loaded from local storage, bound to LOCALLY_PERSISTED_LICENSE_LOADED.
 * Its run and signal overrides are empty, so reaching this state ends the check with no dialog and
 * any signal is ignored.
 */
package com.zalrito.mobilitylab.license;

import cc.alcina.framework.common.client.logic.reflection.ClientInstantiable;
import cc.alcina.framework.common.client.logic.reflection.RegistryLocation;
import cc.alcina.framework.common.client.state.EndpointPlayer;

@ClientInstantiable
@RegistryLocation(registryPoint = LicenseCheckPlayer.class)
public class LicensePlayer_Continue_LicenseOKForStartup extends EndpointPlayer<LicenseCheckState>
		implements LicenseCheckPlayer 
{
	public LicensePlayer_Continue_LicenseOKForStartup()
	{
		super(LicenseCheckState.LOCALLY_PERSISTED_LICENSE_LOADED);
	}
	
	@Override
	public void run() 
	{
	}
	
	@Override
	public void signal(LicenseCheckSignal signal)
	{
	}
}
