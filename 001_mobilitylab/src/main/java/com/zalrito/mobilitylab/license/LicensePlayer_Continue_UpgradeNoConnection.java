/*
 * Handles a missing Internet connection during an upgrade check. Run shows a Close/Retry/Support
 * dialog on the UI thread, and only Retry leads anywhere, by sending the RETRY_NO_CONNECTION
 * signal and then calling wasPlayed with null.
 */
package com.zalrito.mobilitylab.license;

import cc.alcina.framework.common.client.logic.reflection.ClientInstantiable;
import cc.alcina.framework.common.client.logic.reflection.RegistryLocation;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;

@ClientInstantiable
@RegistryLocation(registryPoint = LicenseCheckPlayer.class)
public class LicensePlayer_Continue_UpgradeNoConnection extends
		EndpointPlayerNoRemoveAfterPlay<LicenseCheckState> implements LicenseCheckPlayer 
{
	public LicensePlayer_Continue_UpgradeNoConnection() 
	{
		super(LicenseCheckState.NO_INTERNET_CONNECTION_UPGRADE);
	}

	/**
	 * Lets the same dialog and retry handling be bound to a state other than
	 * NO_INTERNET_CONNECTION_UPGRADE.
	 */
	public LicensePlayer_Continue_UpgradeNoConnection(LicenseCheckState state) 
	{
		super(state);
	}
	
	class UpdateExitDialog extends ActivationDialog
	{
		public UpdateExitDialog(LicenseCheckPlayer player) 
		{
			super(player);
		}
		
		@Override
		protected String getDialogText()
		{		
			// Unlike the activation dialog, this text carries no support advice; the literal
			// %DEVICES% token is passed to insertDeviceIds without any formatting.
			return LicensePlayer_Continue_UpgradeNoConnection.this.insertDeviceIds("Found %DEVICES%, but no Internet connection could be established. ");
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
			return new UpdateExitDialog(LicensePlayer_Continue_UpgradeNoConnection.this).open();
		});
		switch(result)
		{
		case IDialogConstants.RETRY_ID:
			signal(LicenseCheckSignal.RETRY_NO_CONNECTION);
			// Null is reported as the played state only after the signal has gone out; Close,
			// Support and any other result skip both calls.
			wasPlayed(null);
			break;
		default:
			break;
		}
	}
}
