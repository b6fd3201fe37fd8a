/*
 * Checks whether the connected hardware's firmware is current, then plays the consort state that
 * picks the next step. run chooses a V1 or V2 path from the hardware state that Activator reports.
 * The V1 path reads update flags from a check-progress run. The V2 path reads a fixed array of
 * flags and version sets, stores the outcome in the shared FirmwareState, and then maps that state
 * and the consort type to one played state. Check warnings, failures and exceptions are added to
 * ConfigurationModel as error messages.
 */
package com.zalrito.mobilitylab.hwconfiguration;

import cc.alcina.framework.common.client.consort.Player;
import cc.alcina.framework.common.client.logic.reflection.Registration;

import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.common.util.FirmwareState;
import com.zalrito.motionstudio.Activator;
import com.zalrito.motionstudio.progress.CheckFirmwareProgress;
import com.zalrito.motionstudio.progress.V2CheckFirmwareProgress;
import com.zalrito.motionstudio.util.LoggingUtil;
import com.zalrito.motionstudio.util.V2FirmwareUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;

@Registration(ConfigurationPlayer.class)
public class ConfigPlayer_FirmwareCheck  extends Player.RunnablePlayer implements ConfigurationPlayer{

	/**
	 * Runs only after FIRMWARE_CHECK_REQUIRED is played, and ends by playing one of the four
	 * provided states.
	 */
	public ConfigPlayer_FirmwareCheck() {
		addRequires(ConfigurationState.FIRMWARE_CHECK_REQUIRED);
		addProvides(ConfigurationState.FIRMWARE_CHECK_COMPLETED);
		addProvides(ConfigurationState.FIRMWARE_UPDATE_REQUIRED);
		addProvides(ConfigurationState.FIRMWARE_CHECK_COMPLETED_END);
		addProvides(ConfigurationState.CALIBRATION_REQUIRED);
	}

	/**
	 * Runs CheckFirmwareProgress on this thread with a ConfigurationMonitor and records any
	 * warning or failure text. Unlike the V2 path, it leaves FirmwareState untouched.
	 */
	private void doV1FirmwareCheck(ConfigurationModel configModel) {
		ReturnStatus returnStatus = new ReturnStatus();
		try {
			CheckFirmwareProgress cws = new CheckFirmwareProgress(
					returnStatus);
			cws.run(new ConfigurationMonitor());
			if (returnStatus.warning()) {
				configModel.addMessage(ConfigurationMessage.configErrorMsg(returnStatus.getMessage()));							
			}else if (returnStatus.failure()) {
				configModel.addMessage(ConfigurationMessage.configErrorMsg(returnStatus.getMessage()));
			}
		} catch (Exception e) {
			LoggingUtil.logEntry(IStatus.ERROR,"com.zalrito.motionstudio","",e);
			configModel.addMessage(ConfigurationMessage.configErrorMsg("Error encountered checking system firmware versions. Please try again."));
		} 
		
		// Also reached after the catch; no Object[] of Booleans (the check threw) or an empty
		// array counts as no update.
		boolean needsUpdate = returnStatus.getReturnObject() != null
				&& Arrays.asList((Object[]) returnStatus.getReturnObject()).stream().anyMatch(d -> (Boolean) d);
		// One true flag is enough, so {false, true} plays FIRMWARE_UPDATE_REQUIRED. With no flag
		// set, a standalone firmware check ends with FIRMWARE_CHECK_COMPLETED_END and other runs
		// go on with FIRMWARE_CHECK_COMPLETED.
		if(needsUpdate) {
			wasPlayed(ConfigurationState.FIRMWARE_UPDATE_REQUIRED);
		} else if(ConfigurationModel.get().getConsortType()==ConfigurationConsortType.STANDALONE_FIRMWARE_CHECK) {
			wasPlayed(ConfigurationState.FIRMWARE_CHECK_COMPLETED_END);
		}else {
			wasPlayed(ConfigurationState.FIRMWARE_CHECK_COMPLETED);
		}
	}
	
	/**
	 * The played state is decided from FirmwareState alone, so a state set by an earlier run or by
	 * the update player counts the same as a fresh check.
	 */
	private void doV2FirmwareCheck(ConfigurationModel configModel) {
		// The hardware is only checked again while the firmware state is
		// unknown or a calibration mismatch was found; otherwise the state
		// recorded by an earlier check or update is used.
		if(FirmwareState.getFirmwareState() == FirmwareState.State.UNKNOWN ||
				FirmwareState.getFirmwareState() == FirmwareState.State.CALIBRATION_MISMATCH){
			ReturnStatus returnStatus = new ReturnStatus();
			boolean checkFailed = false;
			try {
				V2CheckFirmwareProgress checkFirmware = new V2CheckFirmwareProgress(
						returnStatus);
				checkFirmware.run(new ConfigurationMonitor());
				if (returnStatus.warning()) {
					configModel.addMessage(ConfigurationMessage.configErrorMsg(returnStatus.getMessage()));							
				}else if (returnStatus.failure()) {
					configModel.addMessage(ConfigurationMessage.configErrorMsg(returnStatus.getMessage()));
				}
			} catch (Exception e) {
				LoggingUtil.logEntry(IStatus.ERROR,"com.zalrito.motionstudio","",e);
				checkFailed = true;
				configModel.addMessage(ConfigurationMessage.configErrorMsg("Error encountered checking system firmware versions. Please try again."));
			} 
			
			// Fixed positional layout: 0-4 and 6-8 are flags, 5 and 9 firmware version sets, 10
			// bootloader versions, 11 case ids. This is skipped when the check above threw, so the
			// firmware state is kept as it was.
			if(!checkFailed) {
			Object[] returnObjects = (Object[])returnStatus.getReturnObject();
			boolean apNeedsUpdate = (boolean)returnObjects[0];
			boolean monitorNeedsUpdate = (boolean)returnObjects[1];
			boolean firmwareMismatch = (boolean)returnObjects[2];
			boolean firmwareOld = (boolean)returnObjects[3];
			boolean firmwareTooNew = (boolean)returnObjects[4];
			Set firmwareSet = (Set)returnObjects[5];
			boolean actigraphyFirmwareMismatch = (boolean)returnObjects[6];
			boolean actigraphyFirmwareOld = (boolean)returnObjects[7];
			boolean actigraphyFirmwareTooNew = (boolean)returnObjects[8];
			Set actigraphyFirmwareSet = (Set)returnObjects[9];
			Set<String> bootloaderVersions = (Set<String>)returnObjects[10];
			List<String> caseIds = (List<String>)returnObjects[11];
			
			// Any one of these eight flags means new firmware is needed.
			boolean needsUpdate = apNeedsUpdate || monitorNeedsUpdate || firmwareMismatch || firmwareOld
					|| firmwareTooNew || actigraphyFirmwareMismatch || actigraphyFirmwareOld || actigraphyFirmwareTooNew;
			// The expected bootloader version is the second dot-separated part of the bundled
			// bootloader file's name, so a name such as "boot.105.hex" gives "105".
			String defaultBootloaderVersion = V2FirmwareUtil.getBootloaderFile().getName().split("\\.")[1];
			// A monitor update also forces a bootloader update. Otherwise any device bootloader
			// older than the bundled one forces it: against "105", "99" (shorter) and "104" (same
			// length, smaller) do, while "106" does not.
			boolean bootloaderNeedsUpdate = monitorNeedsUpdate;
			for(String s : bootloaderVersions) {
				// Versions compare by length first, then as strings, so "99" sorts before "100".
				if(s.length() < defaultBootloaderVersion.length()
						|| (s.length() == defaultBootloaderVersion.length() && s.compareTo(defaultBootloaderVersion) < 0)) {
					bootloaderNeedsUpdate = true;
					break;
				}
			}
			// Priority order: both updates, bootloader only, firmware only, then a calibration
			// mismatch when case ids came back, then UNKNOWN when no bootloader versions were
			// read. UP_TO_DATE is set only when none of these hold.
			if(bootloaderNeedsUpdate && needsUpdate)
				FirmwareState.setFirmwareState(FirmwareState.State.FIRMWARE_AND_BOOTLOADER_NEEDS_UPDATE);
			else if(bootloaderNeedsUpdate) {
				FirmwareState.setFirmwareState(FirmwareState.State.BOOTLOADER_NEEDS_UPDATE);
			}
			else if(needsUpdate) {
				FirmwareState.setFirmwareState(FirmwareState.State.FIRMWARE_NEEDS_UPDATE);
			} else if(!caseIds.isEmpty()) {
				FirmwareState.setFirmwareState(FirmwareState.State.CALIBRATION_MISMATCH);
			}
			else if(bootloaderVersions.isEmpty()) {
				FirmwareState.setFirmwareState(FirmwareState.State.UNKNOWN);
				
			}
			else {
				FirmwareState.setFirmwareState(FirmwareState.State.UP_TO_DATE);
			}	
			}
		}
		// The three update states hand over to the update player, which picks its files from this
		// same FirmwareState. A calibration mismatch gives CALIBRATION_REQUIRED only in the
		// combined firmware and SD check; for other types it falls through like UP_TO_DATE or
		// UNKNOWN.
		if(FirmwareState.getFirmwareState() == FirmwareState.State.FIRMWARE_NEEDS_UPDATE ||
				FirmwareState.getFirmwareState() == FirmwareState.State.BOOTLOADER_NEEDS_UPDATE ||
				FirmwareState.getFirmwareState() == FirmwareState.State.FIRMWARE_AND_BOOTLOADER_NEEDS_UPDATE) {
			wasPlayed(ConfigurationState.FIRMWARE_UPDATE_REQUIRED);
		}
		else if(ConfigurationModel.get().getConsortType()==ConfigurationConsortType.STANDALONE_FIRMWARE_AND_SD_CHECK
				&& FirmwareState.getFirmwareState() == FirmwareState.State.CALIBRATION_MISMATCH) {
			wasPlayed(ConfigurationState.CALIBRATION_REQUIRED);
		}
		else if(ConfigurationModel.get().getConsortType()==ConfigurationConsortType.STANDALONE_FIRMWARE_CHECK) {
			wasPlayed(ConfigurationState.FIRMWARE_CHECK_COMPLETED_END);
		}else {
			wasPlayed(ConfigurationState.FIRMWARE_CHECK_COMPLETED);
		}
			
			
		
	}
	
	
	
	@Override
	public void run() {
		ConfigurationModel configModel = ConfigurationModel.get();

		// Only the exact string "V1" takes the V1 path; any other value runs the V2 check.
		if(Activator.getHardwareState().equals("V1"))
			doV1FirmwareCheck(configModel);
		else
			doV2FirmwareCheck(configModel);
	}

}
