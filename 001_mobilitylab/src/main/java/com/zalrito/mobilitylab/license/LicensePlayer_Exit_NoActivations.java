/*
 * Tells the user that devices were found but the license has no activations left. Bound to
 * NO_ACTIVATIONS, run opens a Close/Retry/Support dialog on the UI thread and, on Retry, sends the
 * RETRY_INVALID_LICENSES_FOR_DEVICES signal. No branch reports a state through wasPlayed.
 */
package com.zalrito.mobilitylab.license;

import cc.alcina.framework.common.client.logic.reflection.ClientInstantiable;
import cc.alcina.framework.common.client.logic.reflection.RegistryLocation;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;

@ClientInstantiable
@RegistryLocation(registryPoint = LicenseCheckPlayer.class)
public class LicensePlayer_Exit_NoActivations extends EndpointPlayerNoRemoveAfterPlay<LicenseCheckState>
		implements LicenseCheckPlayer 
{
	public LicensePlayer_Exit_NoActivations()
	{
		super(LicenseCheckState.NO_ACTIVATIONS);
	}

	class ExitDialog extends ActivationDialog
	{
		public ExitDialog(LicenseCheckPlayer player) 
		{
			super(player);
		}
		
		@Override
		protected String getDialogText()
		{		
			// String.format with no arguments only turns each %% into %, so insertDeviceIds
			// receives the literal token %DEVICES%, the same token the other dialogs use.
			return player.insertDeviceIds(String.format("Found %%DEVICES%%, but there are no remaining activations for your license. Please contact Acme support to update your license."));	
		}
		
		@Override
		protected void createButtonsForButtonBar(Composite parent) 
		{
			createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
			createButton(parent, IDialogConstants.RETRY_ID, IDialogConstants.RETRY_LABEL, true);
			createButton(parent, 1025, DialogConstants.SUPPORT_LABEL, true);
		}
	}

	@Override
	public void run() 
	{		
		int result = (int) (new Util()).runOnUIThread(() -> 
		{
			return new ExitDialog(LicensePlayer_Exit_NoActivations.this) {}.open();
		});
		// Close and Support return ids that fall to default, so run returns without signalling.
		switch(result)
		{
		case IDialogConstants.RETRY_ID:
			signal(LicenseCheckSignal.RETRY_INVALID_LICENSES_FOR_DEVICES);
			break;
		default:
			break;
		}
	}
}
