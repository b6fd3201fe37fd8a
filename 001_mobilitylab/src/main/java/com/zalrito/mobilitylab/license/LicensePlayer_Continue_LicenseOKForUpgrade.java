/*
 * Final step when the license allows an upgrade, bound to LICENSE_OK_FOR_UPGRADE, with empty run
 * and signal overrides, so the check stops here silently and any signal sent to this player is
 * ignored.
 */
package com.zalrito.mobilitylab.license;

import cc.alcina.framework.common.client.logic.reflection.ClientInstantiable;
import cc.alcina.framework.common.client.logic.reflection.RegistryLocation;
import cc.alcina.framework.common.client.state.EndpointPlayer;

@ClientInstantiable
@RegistryLocation(registryPoint = LicenseCheckPlayer.class)
public class LicensePlayer_Continue_LicenseOKForUpgrade extends EndpointPlayer<LicenseCheckState>
		implements LicenseCheckPlayer 
{
	public LicensePlayer_Continue_LicenseOKForUpgrade()
	{
		super(LicenseCheckState.LICENSE_OK_FOR_UPGRADE);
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
