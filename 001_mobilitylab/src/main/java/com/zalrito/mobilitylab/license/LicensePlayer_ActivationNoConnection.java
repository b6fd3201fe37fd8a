/*
 * Handles the case where devices were found but no Internet connection could be made, by showing a
 * four-button dialog on the UI thread and turning the button pressed into the next license-check
 * state. The constructor declares NO_INTERNET_CONNECTION as required and lists as provided the
 * three states that run may report. Those lists must stay in step with the switch in run.
 */
package com.zalrito.mobilitylab.license;

import cc.alcina.framework.common.client.logic.reflection.ClientInstantiable;
import cc.alcina.framework.common.client.logic.reflection.RegistryLocation;
import cc.alcina.framework.common.client.state.Player;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;

@ClientInstantiable
@RegistryLocation(registryPoint = LicenseCheckPlayer.class)
public class LicensePlayer_ActivationNoConnection extends
		Player.RunnablePlayer<LicenseCheckState> implements LicenseCheckPlayer 
{
	public LicensePlayer_ActivationNoConnection() 
	{
		addRequires(LicenseCheckState.NO_INTERNET_CONNECTION);
		addProvides(LicenseCheckState.OFFLINE_ACTIVATION);
		addProvides(LicenseCheckState.RETRY_NO_CONNECTION_STATE);
		addProvides(LicenseCheckState.EXIT_NO_LICENSE_NO_CONNECTION);
	}

	/**
	 * Takes its text from the outer getMainDialogText, so a subclass of the player can change the
	 * message by overriding that protected method.
	 */
	class ExitDialog extends ActivationDialog
	{
		public ExitDialog(LicenseCheckPlayer player) 
		{
			super(player);
		}
		
		@Override
		protected String getDialogText()
		{
			return LicensePlayer_ActivationNoConnection.this.getMainDialogText();
		}
		
		@Override
		protected void createButtonsForButtonBar(Composite parent) 
		{
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
			createButton(parent, IDialogConstants.RETRY_ID, IDialogConstants.RETRY_LABEL, true);
			// 1028 is the id that run matches to report OFFLINE_ACTIVATION.
			createButton(parent, 1028, "Offline Activation", true);
			createButton(parent, 1025, DialogConstants.SUPPORT_LABEL, true);
		}
	}
	
	@Override
	public void run() 
	{		
		int result = (int) (new Util()).runOnUIThread(() -> 
		{
			return new ExitDialog(this).open();
		});
		// Cancel, Retry and Offline Activation each report one provided state; the Support id and
		// any other result fall to default and report nothing.
		switch(result)
		{
		case IDialogConstants.CANCEL_ID:
			wasPlayed(LicenseCheckState.EXIT_NO_LICENSE_NO_CONNECTION);
			break;
		case IDialogConstants.RETRY_ID:
			wasPlayed(LicenseCheckState.RETRY_NO_CONNECTION_STATE);
			break;
		case 1028:
			wasPlayed(LicenseCheckState.OFFLINE_ACTIVATION);
			break;
		default:
			break;
		}
	}
	
	protected String getMainDialogText()
	{		
		return insertDeviceIds("Found %DEVICES%, but no Internet connection could be established. " +
				"If you need to perform an offline installation, contact Acme support for assistance with offline activation.");
	}
}
