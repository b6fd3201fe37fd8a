/*
 * Shown when the license expired before this release, and bound to NO_LICENSE_FOR_VERSION. Run
 * opens a dialog that states the expiration date and has four buttons, then acts on the one
 * pressed. Retry sends RETRY_INVALID_LICENSES_FOR_DEVICES. Old Versions opens the download site in
 * the desktop browser and then calls exitPlatform.
 */
package com.zalrito.mobilitylab.license;

import cc.alcina.framework.common.client.WrappedRuntimeException;
import cc.alcina.framework.common.client.logic.reflection.ClientInstantiable;
import cc.alcina.framework.common.client.logic.reflection.RegistryLocation;

import java.awt.Desktop;
import java.net.URI;
import java.text.SimpleDateFormat;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;

@ClientInstantiable
@RegistryLocation(registryPoint = LicenseCheckPlayer.class)
public class LicensePlayer_Exit_NoLicenseForVersion extends EndpointPlayerNoRemoveAfterPlay<LicenseCheckPlayer>
		implements LicenseCheckPlayer
{
	public LicensePlayer_Exit_NoLicenseForVersion() 
	{
		super(LicenseCheckState.NO_LICENSE_FOR_VERSION);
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
			// Reads expirationDate from the shared LicenseCheckModel and formats it as a two-digit
			// month, a two-digit day and a four-digit year, separated by slashes.
			String expirationDate = new SimpleDateFormat("MM/dd/yyyy").format(LicenseCheckModel.get().expirationDate);
			
			// The %% escapes keep %DEVICES% literal for insertDeviceIds, while %s takes the
			// formatted expiration date.
			return player.insertDeviceIds(String.format("Found %%DEVICES%%, but your license expired " + 
					"%s and you cannot install this version of the software. If you wish to install an old version, " +
					"visit Acme's share site and download a release prior to your license expiration. " +
					"Otherwise, contact Acme support to update your license.",
					expirationDate));
		}
		
		@Override
		protected void createButtonsForButtonBar(Composite parent) 
		{
			createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
			createButton(parent, IDialogConstants.RETRY_ID, IDialogConstants.RETRY_LABEL, true);
			createButton(parent, 1025, DialogConstants.SUPPORT_LABEL, true);
			// 1027 is the id that run matches to open the download site; the Support id has no
			// case in run.
			createButton(parent, 1027, "Old Versions", true);
		}
	}
	
	@Override
	public void run() 
	{
		int result = (int) (new Util()).runOnUIThread(() -> 
		{
			return new ExitDialog(LicensePlayer_Exit_NoLicenseForVersion.this) {}.open();		
		});
		switch(result)
		{
		case IDialogConstants.RETRY_ID:
			signal(LicenseCheckSignal.RETRY_INVALID_LICENSES_FOR_DEVICES);
			break;
		case 1027:
			// open the download site for older releases, then exit
			try 
			{
				 Desktop.getDesktop().browse(new URI("http://downloads.example/"));
			} 
			catch (Exception e)
			 {
				// If the browser cannot be opened, the checked exception is rethrown wrapped, so
				// exitPlatform below is never reached.
				throw new WrappedRuntimeException(e);
			}
			// Execution then falls into default, which only breaks, so nothing else runs after
			// exitPlatform returns.
			exitPlatform();
		default:
			break;
		}
	}
}
