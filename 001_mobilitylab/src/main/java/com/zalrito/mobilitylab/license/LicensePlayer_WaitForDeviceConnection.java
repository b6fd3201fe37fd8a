/*
 * Makes sure connected device IDs exist before the server check, prompting the user and scanning
 * docks for hardware. Unless a non-upgrade check already succeeded once, run shows a dialog and
 * scans only on OK. An empty or failed scan with a UI makes run call itself with firstTime false,
 * so the next dialog adds "No devices found" or shows the scan error. Cancelling reports an exit
 * state, or a no-device state during an upgrade check. A debug device ID replaces the scan
 * entirely.
 */
package com.zalrito.mobilitylab.license;

import cc.alcina.framework.common.client.WrappedRuntimeException;
import cc.alcina.framework.common.client.logic.reflection.RegistryLocation;
import cc.alcina.framework.common.client.state.Player;
import cc.alcina.framework.common.client.util.CommonUtils;

import com.zalrito.common.util.jvm.ReturnStatus;
import com.zalrito.mobilitylab.views.ViewBase;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

@RegistryLocation(registryPoint = LicenseCheckPlayer.class)
public class LicensePlayer_WaitForDeviceConnection extends Player.RunnablePlayer implements LicenseCheckPlayer {
	public LicensePlayer_WaitForDeviceConnection() {
		addRequires(LicenseCheckState.DEVICE_CHECK_REQUIRED);
		addProvides(LicenseCheckState.DEVICE_IDS_OK_FOR_SERVER_CHECK);
		addProvides(LicenseCheckState.EXIT_NO_LICENSE_NO_DEVICE);
		addProvides(LicenseCheckState.NO_DEVICE_FOR_UPGRADE);
	}

	class NoLicenseDialog extends ActivationDialog {
		public NoLicenseDialog(LicenseCheckPlayer player) {
			super(player);
		}

		@Override
		protected String getDialogText() {
			String text = "To launch Mobility Lab for the first time, you must first connect your APDM hardware and have a working Internet connection.";
			// On the first prompt only the instructions show; after a fruitless scan they are
			// prefixed with "No devices found."
			return firstTime ? text : "No devices found.\n\n" + text;
		}
	}

	class UpdateNoLicenseDialog extends ActivationDialog {
		public UpdateNoLicenseDialog(LicenseCheckPlayer player) {
			super(player);
		}

		@Override
		protected String getDialogText() {
			String text = "To update the Mobility Lab application, you must first connect your APDM hardware and have a working Internet connection.";
			return firstTime ? text : "No devices found.\n\n" + text;
		}
	}

	class NoLicenseDeviceError extends ActivationDialog {
		public NoLicenseDeviceError(LicenseCheckPlayer player) {
			super(player);
		}

		@Override
		protected String getDialogText() {
			String text = "An error occured attempting to connect to the APDM hardware:\n\n" + status.getMessage();
			return text;
		}
	}

	/**
	 * Shared by run and the dialogs: firstTime picks dialog text, and status from the latest scan
	 * decides whether the error dialog appears.
	 */
	boolean firstTime = true;
	ReturnStatus status = null;

	@Override
	public void run() {
		try {
			LicenseCheckModel licenseCheckModel = LicenseCheckModel.get();
			// && binds tighter than ||, so an earlier successful check skips the prompt except in
			// upgrade checks, which always ask.
			if (licenseCheckModel.runOneSuccessfulDeviceIdCheck
					&& licenseCheckModel.consortType != LicenseCheckConsortType.UPGRADE_CHECK
					|| determineWindowState(licenseCheckModel) == Dialog.OK) {
				if (LicenseCheckDebug.deviceId != null) {
					DeviceInfo info = new DeviceInfo();
					info.deviceId = LicenseCheckDebug.deviceId;
					licenseCheckModel.connectedDevices.add(info);
				} else {
					Shell shell = ViewBase.progressMonitorDialog.getShell();
					status = new Util().updateConnectedDevices(
							licenseCheckModel.noUI() ? null : shell);
					// With a UI, an empty or failed scan retries through recursion until devices
					// appear or the user cancels; without a UI the player proceeds even with no
					// devices.
					if (licenseCheckModel.connectedDevices.isEmpty() || status.failure()) {
						if (!licenseCheckModel.noUI()) {
							firstTime = false;
							run();
							return;
						}
					}
				}
				// Scans and the debug entry append to the same list, so duplicates are collapsed
				// before the IDs go to the server.
				licenseCheckModel.connectedDevices = CommonUtils.dedupe(licenseCheckModel.connectedDevices);
				licenseCheckModel.runOneSuccessfulDeviceIdCheck = true;
				wasPlayed(LicenseCheckState.DEVICE_IDS_OK_FOR_SERVER_CHECK);
			} else {
				if (licenseCheckModel.consortType == LicenseCheckConsortType.UPGRADE_CHECK) {
					wasPlayed(LicenseCheckState.NO_DEVICE_FOR_UPGRADE);
				} else {
					wasPlayed(LicenseCheckState.EXIT_NO_LICENSE_NO_DEVICE);
				}
			}
		} catch (Exception e) {
			throw new WrappedRuntimeException(e);
		}
	}

	@Override
	public void signal(LicenseCheckSignal signal) {
	}

	/**
	 * Returns the dialog's return code; no-UI runs and the debug no-wait setting count as OK, and
	 * a failed previous scan shows the error dialog ahead of the usual prompts.
	 */
	private int determineWindowState(LicenseCheckModel checkModel) {
		if (checkModel.noUI()
				|| (LicenseCheckDebug.deviceId != null && LicenseCheckDebug.noWaitForConnectionUI)) {
			return Dialog.OK;
		}
		if (status != null && status.failure()) {
			return (Integer) new Util().runOnUIThread(() -> new NoLicenseDeviceError(this).open());
		}
		// Upgrade checks open UpdateNoLicenseDialog in both branches.
		if (checkModel.consortType == LicenseCheckConsortType.UPGRADE_CHECK) {
			if (checkModel.connectedDevices.isEmpty() && !firstTime) {
				return (Integer) new Util().runOnUIThread(() -> new UpdateNoLicenseDialog(this).open());
			} else {
				return (Integer) new Util().runOnUIThread(() -> new UpdateNoLicenseDialog(this).open());
			}
		} else {
			return (Integer) new Util().runOnUIThread(() -> {
				return new NoLicenseDialog(this).open();
			});
		}
	}
}
