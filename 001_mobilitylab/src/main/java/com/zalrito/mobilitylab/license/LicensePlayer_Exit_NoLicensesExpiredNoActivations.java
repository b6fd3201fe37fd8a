/*
 * Shown when the license has expired and no valid activations remain. Bound to
 * LICENSE_EXPIRED_NO_ACTIVATIONS, run opens a Close/Retry/Support dialog on the UI thread that
 * states the expiration date. Only Retry has an effect, sending the
 * RETRY_INVALID_LICENSES_FOR_DEVICES signal, and no branch reports a state with wasPlayed.
 */
package com.zalrito.mobilitylab.license;

import cc.alcina.framework.common.client.logic.reflection.ClientInstantiable;
import cc.alcina.framework.common.client.logic.reflection.RegistryLocation;

import java.text.SimpleDateFormat;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;

@ClientInstantiable
@RegistryLocation(registryPoint = LicenseCheckPlayer.class)
public class LicensePlayer_Exit_NoLicensesExpiredNoActivations extends
		EndpointPlayerNoRemoveAfterPlay<LicenseCheckState> implements LicenseCheckPlayer 
{
	public LicensePlayer_Exit_NoLicensesExpiredNoActivations()
	{
		super(LicenseCheckState.LICENSE_EXPIRED_NO_ACTIVATIONS);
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
			// The date comes from the shared LicenseCheckModel and uses the same zero-padded
			// month/day/year pattern as the no-license-for-version dialog.
			String expirationDate = new SimpleDateFormat("MM/dd/yyyy").format(LicenseCheckModel.get().expirationDate);
			
			// The %% escapes leave the literal %DEVICES% token for insertDeviceIds, and %s
			// receives the formatted date.
			return player.insertDeviceIds(String.format("Found %%DEVICES%%, but your license expired " + 
					"%s and there are no valid activations. Please contact Acme support to update your license.",
					expirationDate));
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
			return new ExitDialog(LicensePlayer_Exit_NoLicensesExpiredNoActivations.this) {}.open();
		});
		// Close and Support return ids that fall to default, so run returns without signalling or
		// reporting a state.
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
