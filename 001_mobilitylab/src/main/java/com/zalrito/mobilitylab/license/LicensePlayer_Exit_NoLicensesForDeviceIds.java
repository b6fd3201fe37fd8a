/*
 * Shows a blocking dialog when the license check reaches NO_LICENSES_FOR_DEVICE_IDS, naming the
 * connected devices and offering Close, Retry and a support button. Only Retry changes anything:
 * it sends RETRY_INVALID_LICENSES_FOR_DEVICES, whose handler clears the consort's reached states,
 * and then completes the player without providing a new state.
 */
package com.zalrito.mobilitylab.license;

import cc.alcina.framework.common.client.logic.reflection.ClientInstantiable;
import cc.alcina.framework.common.client.logic.reflection.RegistryLocation;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;

@ClientInstantiable
@RegistryLocation(registryPoint = LicenseCheckPlayer.class)
public class LicensePlayer_Exit_NoLicensesForDeviceIds
		extends EndpointPlayerNoRemoveAfterPlay<LicenseCheckState>
		implements LicenseCheckPlayer {
	public LicensePlayer_Exit_NoLicensesForDeviceIds() {
		super(LicenseCheckState.NO_LICENSES_FOR_DEVICE_IDS);
	}

	class ExitDialog extends ActivationDialog {
		public ExitDialog(LicenseCheckPlayer player) {
			super(player);
		}

		@Override
		protected String getDialogText() {
			// The doubled percent signs come out of String.format as a literal %DEVICES%
			// placeholder for insertDeviceIds to fill, while %s takes the product name.
			return player.insertDeviceIds(String.format(
					"Found %%DEVICES%%, but no license was found that is associated with these Opals. Connect other Opals if you have them or contact APDM support to obtain a license for %s.",
					LicenseCheckPlayer.getProductName()));
		}

		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			createButton(parent, IDialogConstants.CLOSE_ID,
					IDialogConstants.CLOSE_LABEL, true);
			createButton(parent, IDialogConstants.RETRY_ID,
					IDialogConstants.RETRY_LABEL, true);
			createButton(parent, IDialogConstants.CLIENT_ID + 1,
					DialogConstants.SUPPORT_LABEL, true);
		}
	}

	@Override
	public void run() {
		int result = (Integer) new Util()
				.runOnUIThread(() -> new ExitDialog(this).open());
		// Close, the support button and any other return code fall through with no action.
		switch (result) {
		case IDialogConstants.RETRY_ID:
			signal(LicenseCheckSignal.RETRY_INVALID_LICENSES_FOR_DEVICES);
			wasPlayed(null);
			break;
		}
	}
}
