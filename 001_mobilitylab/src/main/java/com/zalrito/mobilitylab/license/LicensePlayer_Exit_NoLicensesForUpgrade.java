/*
 * Runs on NO_LICENSE_FOR_UPGRADE and shows a dialog saying the license must be renewed before the
 * available update can be installed. Button presses go through this player's dialogButtonPressed:
 * Close is handled here and every other button goes to LicenseCheckPlayer's default handling. When
 * open returns Retry, the player signals RETRY_INVALID_LICENSES_FOR_DEVICES to clear the consort's
 * reached states and completes without a new state.
 */
package com.zalrito.mobilitylab.license;

import cc.alcina.framework.common.client.logic.reflection.ClientInstantiable;
import cc.alcina.framework.common.client.logic.reflection.RegistryLocation;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;

@ClientInstantiable
@RegistryLocation(registryPoint = LicenseCheckPlayer.class)
public class LicensePlayer_Exit_NoLicensesForUpgrade
		extends EndpointPlayerNoRemoveAfterPlay<LicenseCheckState>
		implements LicenseCheckPlayer {
	public LicensePlayer_Exit_NoLicensesForUpgrade() {
		super(LicenseCheckState.NO_LICENSE_FOR_UPGRADE);
	}

	@Override
	public void dialogButtonPressed(int buttonId,
			ActivationDialog activationDialog) {
		switch (buttonId) {
		case IDialogConstants.CLOSE_ID:
			// The return code is set before closing so that open returns CLOSE_ID, which the
			// switch in run ignores.
			activationDialog.setReturnCode(IDialogConstants.CLOSE_ID);
			activationDialog.close();
			break;
		default:
			LicenseCheckPlayer.super.dialogButtonPressed(buttonId,
					activationDialog);
		}
	}

	class ExitDialog extends ActivationDialog {
		public ExitDialog(LicenseCheckPlayer player) {
			super(player);
		}

		@Override
		protected String getDialogText() {
			// The message comes from the outer player's protected getMainDialogText rather than
			// being built in the dialog.
			return LicensePlayer_Exit_NoLicensesForUpgrade.this
					.getMainDialogText();
		}

		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			createButton(parent, IDialogConstants.RETRY_ID,
					IDialogConstants.RETRY_LABEL, true);
			createButton(parent, IDialogConstants.CLIENT_ID + 1,
					DialogConstants.SUPPORT_LABEL, true);
			createButton(parent, IDialogConstants.CLOSE_ID,
					IDialogConstants.CLOSE_LABEL, true);
		}
	}

	@Override
	public void run() {
		int result = (Integer) new Util()
				.runOnUIThread(() -> new ExitDialog(this).open());
		switch (result) {
		case IDialogConstants.RETRY_ID:
			signal(LicenseCheckSignal.RETRY_INVALID_LICENSES_FOR_DEVICES);
			wasPlayed(null);
			break;
		}
	}

	protected String getMainDialogText() {
		return insertDeviceIds(
				"An update is available, but you need to renew your license to install the update. Contact APDM support to inquire about updating your license.");
	}
}
