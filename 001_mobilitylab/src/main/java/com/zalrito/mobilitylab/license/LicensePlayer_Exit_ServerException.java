/*
 * Runs on SERVER_EXCEPTION, showing an error dialog with Close and Retry on the UI thread and
 * waiting for the choice. Retry sends RETRY_NO_CONNECTION, and unlike the other exit players here
 * it does not call wasPlayed afterwards. Close and any other result do nothing.
 */
package com.zalrito.mobilitylab.license;

import cc.alcina.framework.common.client.logic.reflection.ClientInstantiable;
import cc.alcina.framework.common.client.logic.reflection.RegistryLocation;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;

@ClientInstantiable
@RegistryLocation(registryPoint = LicenseCheckPlayer.class)
public class LicensePlayer_Exit_ServerException
		extends EndpointPlayerNoRemoveAfterPlay<LicenseCheckPlayer>
		implements LicenseCheckPlayer {
	public LicensePlayer_Exit_ServerException() {
		super(LicenseCheckState.SERVER_EXCEPTION);
	}

	class ExitDialog extends ActivationDialog {
		protected ExitDialog(LicenseCheckPlayer player) {
			super(player);
		}

		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			createButton(parent, IDialogConstants.CLOSE_ID,
					IDialogConstants.CLOSE_LABEL, true);
			createButton(parent, IDialogConstants.RETRY_ID,
					IDialogConstants.RETRY_LABEL, true);
		}

		@Override
		protected String getDialogText() {
			// Delegates to the outer class, so the message text is kept in getMainDialogText.
			return LicensePlayer_Exit_ServerException.this.getMainDialogText();
		}
	}

	@Override
	public void run() {
		int result = (Integer) new Util()
				.runOnUIThread(() -> new ExitDialog(this).open());
		switch (result) {
		case IDialogConstants.RETRY_ID:
			signal(LicenseCheckSignal.RETRY_NO_CONNECTION);
			break;
		}
	}

	protected String getMainDialogText() {
		return insertDeviceIds(
				"An error occurred activating your license. Please contact APDM support. ");
	}
}
