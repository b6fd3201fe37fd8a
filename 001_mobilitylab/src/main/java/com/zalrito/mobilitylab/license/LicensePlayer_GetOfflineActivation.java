/*
 * Collects an offline activation string when the license cannot be checked online. Once
 * OFFLINE_ACTIVATION is reached, it opens a dialog listing the connected sensor IDs and this
 * machine's MAC addresses for the user to report, plus a text box where the returned license
 * string is entered. Every edit copies the box's text into LicenseCheckModel.offlineActivation,
 * which LicensePlayer_OfflineValidation later parses. Continue moves on to
 * OFFLINE_VALIDATION_REQUIRED, and Close moves to EXIT_NO_LICENSE_NO_CONNECTION.
 */
package com.zalrito.mobilitylab.license;

import cc.alcina.framework.common.client.logic.reflection.ClientInstantiable;
import cc.alcina.framework.common.client.logic.reflection.RegistryLocation;
import cc.alcina.framework.common.client.state.Player;

import com.zalrito.common.util.jvm.NetworkUtil;

import java.net.SocketException;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

@ClientInstantiable
@RegistryLocation(registryPoint = LicenseCheckPlayer.class)
public class LicensePlayer_GetOfflineActivation
		extends Player.RunnablePlayer<LicenseCheckState>
		implements LicenseCheckPlayer {
	public LicensePlayer_GetOfflineActivation() {
		addRequires(LicenseCheckState.OFFLINE_ACTIVATION);
		addProvides(LicenseCheckState.OFFLINE_VALIDATION_REQUIRED);
		addProvides(LicenseCheckState.EXIT_NO_LICENSE_NO_CONNECTION);
	}

	/**
	 * Created in createDialogArea and read back by its modify listener, so it holds the text
	 * widget of the most recently built dialog.
	 */
	Text licenseText;

	class OfflineDialog extends ActivationDialog {
		protected OfflineDialog(LicenseCheckPlayer player) {
			super(player);
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			parent.setLayout(new GridLayout());
			Composite composite = new Composite(parent, SWT.NONE);
			// The grid has three columns: full-width rows span all 3, and each caption takes one
			// column while its value spans the other 2.
			composite.setLayout(new GridLayout(3, false));
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
			composite.setLayoutData(gridData);
			Label label = new Label(composite, SWT.WRAP);
			gridData = new GridData(GridData.END, GridData.CENTER, false, false);
			gridData.horizontalSpan = 3;
			label.setLayoutData(gridData);
			label.setText(getDialogText());
			// The hint still reaches the label because setLayoutData already stored this same
			// GridData object before the width was set.
			gridData.widthHint = 550;
			Label hardwareIdsLabel = new Label(composite, SWT.NONE);
			hardwareIdsLabel.setText("Sensor IDs:");
			gridData = new GridData();
			hardwareIdsLabel.setLayoutData(gridData);
			List<DeviceInfo> connectedDevices = LicenseCheckModel.get().connectedDevices;
			// Two devices with IDs A and B show as "A, B"; with no connected devices the value is
			// empty.
			String ids = connectedDevices.stream()
					.map(DeviceInfo::getDeviceId).collect(Collectors.joining(", "));
			Label hardwareIds = new Label(composite, SWT.NONE);
			hardwareIds.setText(ids);
			gridData = new GridData();
			gridData.horizontalSpan = 2;
			hardwareIds.setLayoutData(gridData);
			Label macAddressesLabel = new Label(composite, SWT.NONE);
			macAddressesLabel.setText("MAC Addresses:");
			gridData = new GridData();
			macAddressesLabel.setLayoutData(gridData);
			String macs = "";
			try {
				macs = NetworkUtil.getMacAddresses().stream()
						.collect(Collectors.joining(", "));
			} catch (SocketException e) {
				// The failure text takes the place of the address list, so the dialog still opens.
				macs = "Unable to determine MAC addresses for this machine.";
				e.printStackTrace();
			}
			Label macAddressesIds = new Label(composite, SWT.NONE);
			macAddressesIds.setText(macs);
			gridData = new GridData();
			gridData.horizontalSpan = 2;
			macAddressesIds.setLayoutData(gridData);
			Label licenseTextLabel = new Label(composite, SWT.NONE);
			licenseTextLabel.setText("Enter license below:");
			gridData = new GridData();
			gridData.horizontalSpan = 3;
			licenseTextLabel.setLayoutData(gridData);
			licenseText = new Text(composite, SWT.MULTI | SWT.BORDER | SWT.WRAP);
			gridData = new GridData();
			gridData.horizontalSpan = 3;
			gridData.horizontalAlignment = SWT.FILL;
			gridData.grabExcessHorizontalSpace = true;
			gridData.verticalAlignment = SWT.FILL;
			gridData.grabExcessVerticalSpace = true;
			licenseText.setLayoutData(gridData);
			// Set before the listener is attached, so it does not fire the listener.
			licenseText.setText("");
			licenseText.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					LicenseCheckModel.get().offlineActivation = licenseText.getText();
				}
			});
			// Cleared after the widgets are built. If the user presses Continue without typing,
			// offlineActivation stays null, and the validation player's split then throws and
			// reports an invalid license string.
			LicenseCheckModel.get().offlineActivation = null;
			return parent;
		}

		@Override
		protected String getDialogText() {
			return "Contact APDM support. You will be asked for the following information:";
		}

		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			createButton(parent, IDialogConstants.CLOSE_ID,
					IDialogConstants.CLOSE_LABEL, true);
			// Custom button id above CLIENT_ID, matched by the same expression in run.
			createButton(parent, IDialogConstants.CLIENT_ID + 2, "Continue",
					true);
		}
	}

	@Override
	public void run() {
		int result = (Integer) new Util()
				.runOnUIThread(() -> new OfflineDialog(this).open());
		// Any other return code provides no state.
		switch (result) {
		case IDialogConstants.CLOSE_ID:
			wasPlayed(LicenseCheckState.EXIT_NO_LICENSE_NO_CONNECTION);
			break;
		case IDialogConstants.CLIENT_ID + 2:
			wasPlayed(LicenseCheckState.OFFLINE_VALIDATION_REQUIRED);
			break;
		}
	}
}
