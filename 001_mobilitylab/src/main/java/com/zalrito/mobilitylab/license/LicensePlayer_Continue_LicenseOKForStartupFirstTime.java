/*
 * Final step for a license loaded from local storage for the first time, bound to
 * LOCALLY_PERSISTED_LICENSE_LOADED_FIRST_TIME. Run opens a message dialog on the UI thread that
 * names the product and offers a single Continue button. The value that open returns is discarded,
 * so however the dialog closes, run simply returns.
 */
package com.zalrito.mobilitylab.license;

import cc.alcina.framework.common.client.logic.reflection.ClientInstantiable;
import cc.alcina.framework.common.client.logic.reflection.RegistryLocation;
import cc.alcina.framework.common.client.state.EndpointPlayer;

import org.eclipse.swt.widgets.Composite;

@ClientInstantiable
@RegistryLocation(registryPoint = LicenseCheckPlayer.class)
public class LicensePlayer_Continue_LicenseOKForStartupFirstTime extends EndpointPlayer<LicenseCheckState>
		implements LicenseCheckPlayer 
{
	public LicensePlayer_Continue_LicenseOKForStartupFirstTime() 
	{
		super(LicenseCheckState.LOCALLY_PERSISTED_LICENSE_LOADED_FIRST_TIME);
	}

	class MessageDialog extends ActivationDialog
	{
		public MessageDialog(LicenseCheckPlayer player) 
		{
			super(player);
		}
		
		@Override
		protected String getDialogText()
		{
			String title = LicenseCheckPlayer.getProductName();
			return String.format("%s been successfuly activated.", title);
		}
		
		@Override
		protected void createButtonsForButtonBar(Composite parent) 
		{
			// Run never examines id 1026, because it ignores the dialog's result.
			createButton(parent, 1026, "Continue", true);
		}
	}
	@Override
	public void run()
	{
		new Util().runOnUIThread(() ->
		{
			return new MessageDialog(LicensePlayer_Continue_LicenseOKForStartupFirstTime.this).open();
		});
	}
}
