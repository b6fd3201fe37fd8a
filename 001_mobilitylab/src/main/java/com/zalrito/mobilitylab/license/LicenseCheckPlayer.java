/*
 * Shared behaviour for license check players: exception handling, routing of activation dialog
 * buttons, closing the workbench, raising consort signals and filling device lists into messages.
 * The signal method casts this to Player, so an implementor that uses it must also be a Player.
 * The EndpointPlayer-only steps run only when this is an EndpointPlayer.
 */
package com.zalrito.mobilitylab.license;

import cc.alcina.framework.common.client.WrappedRuntimeException;
import cc.alcina.framework.common.client.state.Consort;
import cc.alcina.framework.common.client.state.EndpointPlayer;
import cc.alcina.framework.common.client.state.Player;

import java.awt.Desktop;
import java.net.URI;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.ui.PlatformUI;
import org.json.JSONException;

public interface LicenseCheckPlayer {
	default void handleException(Exception e, Consort consort) {
		// A JSONException is treated as a failed exchange with the license server: it is printed
		// and the consort is finished, while any other exception is rethrown wrapped.
		if (e instanceof JSONException) {
			System.out.println(
					"Problem communicating with license server - ");
			e.printStackTrace();
			consort.finished();
		} else {
			throw new WrappedRuntimeException(e);
		}
	};

	default void dialogButtonPressed(int buttonId, ActivationDialog activationDialog){
		switch (buttonId)
		{
			// Ids 8, continue, old versions and offline activation all close the dialog with the
			// pressed id as its return code.
			case 8:
			case DialogConstants.CONTINUE_ID:
			case DialogConstants.OLD_VERSIONS_ID:
			case DialogConstants.OFFLINE_ACTIVATION_ID:
				activationDialog.setReturnCode(buttonId);
				activationDialog.close();
				break;
			case 12:
			{
				// An endpoint player outside an upgrade check closes the whole workbench; in an
				// upgrade check, or from a non-endpoint player, only the dialog closes, with code
				// 12.
				if (this instanceof EndpointPlayer&& LicenseCheckModel.get().consortType !=LicenseCheckConsortType.UPGRADE_CHECK)
				{
					exitPlatform();
				}
				else
				{
					activationDialog.setReturnCode(12);
					activationDialog.close();
				}
			}
			break;
			case DialogConstants.SUPPORT_ID:
				try {
					// Opens the support forum in the desktop browser and then lets an endpoint
					// player continue without exiting; the dialog is not closed here.
					Desktop.getDesktop().browse(new URI("http://community.example/forums"));
				} catch (Exception e) {
					throw new WrappedRuntimeException(e);
				}
				if (this instanceof EndpointPlayer) {
					((EndpointPlayer) this).continueWithNoExit();
				}
				
				break;
			
			default:
				break;
		}
	};

	default void exitPlatform() {
		// The workbench close goes through Util's runOnUIThread.
		new Util().runOnUIThread(() -> PlatformUI.getWorkbench().close());
	}

	default void signal(LicenseCheckSignal signal) {
		// An endpoint player is first told to continue without exiting, and then the signal is
		// passed to the consort.
		if (this instanceof EndpointPlayer) {
			((EndpointPlayer) this).continueWithNoExit();
		}
		((LicenseCheckConsort) ((Player) this).getConsort()).signal(signal);			
	}

	default String insertDeviceIds(String string) {
		// With devices A and B this gives "Opals with IDs A, B", and with only device A it gives
		// "Opal with ID A".
		String deviceTemplate = "Opal%s with ID%s %s";
		List<DeviceInfo> connectedDevices = LicenseCheckModel.get().connectedDevices;
		String ids = connectedDevices.stream()
				.map(DeviceInfo::getDeviceId)
				.collect(Collectors.joining(", "));
		String plural = connectedDevices.size() != 1 ? "s" : "";
		String deviceMessage = String.format(deviceTemplate, plural, plural,
				ids);
		// Only the literal %DEVICES% token is replaced, so text without it comes back unchanged.
		return string.replace("%DEVICES%", deviceMessage);
	}

	static String getProductName() {
		// Reads the active workbench window's shell title on the UI thread and returns it to the
		// caller.
		return new Util().runOnUIThread(
				() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow()
						.getShell().getText());
	}

}
