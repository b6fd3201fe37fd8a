/*
 * Carries out a firmware update once a check has asked for one and the user has decided through
 * the configuration UI. run polls the UI state held in ConfigurationModel. A cancel records an
 * error message and plays a state chosen by the consort type, while an update choice leaves the
 * loop. The files to flash are chosen from the FirmwareState set by the V2 check, the update
 * dialog runs on the SWT UI thread, and the result plays FIRMWARE_UPDATE_FAILED or
 * FIRMWARE_CHECK_COMPLETED.
 */
package com.zalrito.mobilitylab.hwconfiguration;

import cc.alcina.framework.common.client.consort.Player;
import cc.alcina.framework.common.client.logic.reflection.Registration;

import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.common.util.FirmwareState;
import com.zalrito.motionstudio.util.V2FirmwareUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

@Registration(ConfigurationPlayer.class)
public class ConfigPlayer_FirmwareUpdate  extends Player.RunnablePlayer implements ConfigurationPlayer{
	boolean force = false;
	public ConfigPlayer_FirmwareUpdate() {
		addRequires(ConfigurationState.FIRMWARE_UPDATE_REQUIRED);
		addProvides(ConfigurationState.FIRMWARE_UPDATE_FAILED);
		addProvides(ConfigurationState.FIRMWARE_CHECK_COMPLETED);
		addProvides(ConfigurationState.FIRMWARE_CHECK_COMPLETED_END);
		addProvides(ConfigurationState.HW_CHECK_FAILED);
		addProvides(ConfigurationState.HW_CONFIGURATION_FAILED);	
		addProvides(ConfigurationState.FIRMWARE_AND_SD_CHECK_END);
	}

	@Override
	public void run() {
		ConfigurationModel configModel = ConfigurationModel.get();
		// Polls the UI state every 250 ms until the user chooses to cancel or update, or the thread
		// is interrupted; there is no timeout.
		boolean waiting=true;
		do {
			ConfigurationModel.ConfigurationUIState uiState = configModel.getUiState();
			ConfigurationConsortType consortType = ConfigurationModel.get().getConsortType();

			switch(uiState){
			// Cancelling leaves the firmware as it is. A plain hardware check goes on with
			// FIRMWARE_CHECK_COMPLETED, the two standalone checks end, and any other type, such as
			// CONFIGURE_HW, fails the configuration.
			case CANCEL_CONFIGURATION:{
				configModel.addMessage(ConfigurationMessage.configErrorMsg("The connected hardware has out of date firmware. The firmware must be updated before the hardware can be configured."));					
				waiting = false;
				if(consortType==ConfigurationConsortType.HW_CHECK) {
					wasPlayed(ConfigurationState.FIRMWARE_CHECK_COMPLETED);
				}
				else if(consortType==ConfigurationConsortType.STANDALONE_FIRMWARE_CHECK) {
					wasPlayed(ConfigurationState.FIRMWARE_CHECK_COMPLETED_END);
				}
				else if(consortType==ConfigurationConsortType.STANDALONE_FIRMWARE_AND_SD_CHECK) {
					wasPlayed(ConfigurationState.FIRMWARE_AND_SD_CHECK_END);
				}
				else {
					wasPlayed(ConfigurationState.HW_CONFIGURATION_FAILED);
				}
				return;
			}
			// Choosing an update still sleeps once more before the loop exits.
			case UPDATE_FIRMWARE:{
				waiting = false;
				break;
			}
			default: 
				break;			
			}
			try {
				Thread.sleep(250);
			} catch (InterruptedException e) {
				// An interrupt restores the flag and stops polling.
				Thread.currentThread().interrupt();
				return;
			}
		} while (waiting);
		
		try {
			ReturnStatus returnStatus = new ReturnStatus();
			List<File> firmwareFiles = new ArrayList<File>();
			// Firmware-only flashes the actigraphy and main firmware, and bootloader-only flashes
			// the bootloader. Any other state, FIRMWARE_AND_BOOTLOADER_NEEDS_UPDATE included,
			// flashes all three files in that order.
			if(FirmwareState.getFirmwareState()==FirmwareState.State.FIRMWARE_NEEDS_UPDATE) {
				firmwareFiles.add(V2FirmwareUtil.getActigraphyFirmwareFile());
				firmwareFiles.add(V2FirmwareUtil.getFirmwareFile());
			} else if(FirmwareState.getFirmwareState()==FirmwareState.State.BOOTLOADER_NEEDS_UPDATE) {
				firmwareFiles.add(V2FirmwareUtil.getBootloaderFile());
			} else {
				firmwareFiles.add(V2FirmwareUtil.getActigraphyFirmwareFile());
				firmwareFiles.add(V2FirmwareUtil.getFirmwareFile());
				firmwareFiles.add(V2FirmwareUtil.getBootloaderFile());
			}
			
			// create the firmware update dialog and launch it from the UI thread.
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					// syncExec blocks this player's thread until the dialog code returns, so
					// returnStatus is filled before it is read below. With no active workbench
					// window, the dialog gets a null shell.
					Shell activeShell = null;
					IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					if (window != null) {
						activeShell = window.getShell();
					}
					boolean waitForUserInputAtFinish = true;
					V2FirmwareUtil.updateFirmware(activeShell, returnStatus, firmwareFiles, false, waitForUserInputAtFinish);
				}
			});
			
			// Warnings count as failures here. Only a clean status marks the firmware UP_TO_DATE,
			// so a later V2 check skips the hardware query.
			if(returnStatus.failure() || returnStatus.warning()) {
				configModel.addMessage(ConfigurationMessage.configErrorMsg(returnStatus.getMessage()));
				wasPlayed(ConfigurationState.FIRMWARE_UPDATE_FAILED);
			} else {
				// set the firmware state to up to date.
				FirmwareState.setFirmwareState(FirmwareState.State.UP_TO_DATE);
				wasPlayed(ConfigurationState.FIRMWARE_CHECK_COMPLETED);
			}
		} catch (Exception ex) {
            // An exception also plays FIRMWARE_UPDATE_FAILED. When the exception has no message,
            // its class name is shown instead.
            configModel.addMessage(ConfigurationMessage.configErrorMsg("Hardware firmware update failed."));
            String msg = ex.getMessage();
            if(msg==null){
                msg = ex.getClass().getCanonicalName();
            }
            configModel.addMessage(ConfigurationMessage.configErrorMsg(msg));
            wasPlayed(ConfigurationState.FIRMWARE_UPDATE_FAILED);
		}

	}

}
