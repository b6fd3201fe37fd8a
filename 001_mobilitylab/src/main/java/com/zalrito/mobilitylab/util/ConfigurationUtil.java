/*
 * Turns the body-site settings held in property managers into a sensor configuration, checks it
 * against docked sensors, access points and the last applied setup, and guides the user through
 * configuring with SWT dialogs. configure calls init. init checks firmware, reads the attached
 * hardware through a progress runnable, copies the user's labels and settings onto it via
 * validateConfiguration, offers to erase nearly full sensors, and may restart after gyroscope
 * recalibration. AutoConfigProgress then applies the result. ReturnStatus objects carry failure
 * messages and results between steps. The test methods return a ConfigurationState; those taking a
 * silent flag skip their explanatory dialogs when it is set.
 */
package com.zalrito.mobilitylab.util;

import com.zalrito.APDMAPOpenException;
import com.zalrito.APDMException;
import com.zalrito.Context;
import com.zalrito.DeviceConfiguration;
import com.zalrito.DockingStation;
import com.zalrito.common.util.jvm.ReturnStatus;
import com.zalrito.common.util.jvm.StringUtil;
import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.motionstudio.Activator;
import com.zalrito.motionstudio.dialogs.MessageDialogWithDetails;
import com.zalrito.motionstudio.dialogs.MonitorCalibrationProgressDialog;
import com.zalrito.motionstudio.models.ApdmFile;
import com.zalrito.motionstudio.models.RecordMode;
import com.zalrito.motionstudio.models.SystemConfig;
import com.zalrito.motionstudio.progress.AutoConfigProgress;
import com.zalrito.motionstudio.progress.DeviceEraseLoggedDataProgress;
import com.zalrito.motionstudio.progress.GetCurrentSystemConfigProgress;
import com.zalrito.motionstudio.progress.ScanDocksForMonitorsProgress;
import com.zalrito.motionstudio.properties.PropertyManager;
import com.zalrito.motionstudio.properties.UserOptionsPropertyManager;
import com.zalrito.motionstudio.util.FirmwareUtil;
import com.zalrito.motionstudio.util.LoggingUtil;
import com.zalrito.motionstudio.util.V2FirmwareUtil;
import com.zalrito.motionstudio.wizards.CalibrationWizard;
import com.zalrito.swig.APDM_Status;
import com.zalrito.swig.apdm_device_info_t;
import com.zalrito.swig.apdm_device_offset_test_code_t;
import com.zalrito.swig.apdm_device_status_t;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Holds only static members: label constants, the configuration-state type and helpers that read
 * the shared property managers, so callers use it without creating an instance.
 */
public class ConfigurationUtil {
	/**
	 * Passed to AutoConfigProgress as the sample rate and, on V1 hardware, stored as each device's
	 * output_select value.
	 */
	public static final int sampleRate = 128;
	/**
	 * Each label is both the DeviceConfiguration label written for its site and an entry in
	 * reservedLabels. Changing a string therefore changes what is written to the sensors and which
	 * custom labels are refused.
	 */
	public static final String headLabel = "Head";
	public static final String trunkLabel = "Trunk";
	public static final String upperLeftArmLabel = "Left Upper Arm";
	public static final String upperRightArmLabel = "Right Upper Arm";
	public static final String leftWristLabel = "Left Arm";
	public static final String rightWristLabel = "Right Arm";
	public static final String lumbarLabel = "Lumbar";
	public static final String leftThighLabel = "Left Thigh";
	public static final String rightThighLabel = "Right Thigh";
	public static final String leftShinLabel = "Left Leg";
	public static final String rightShinLabel = "Right Leg";
	public static final String leftFootLabel = "Left Foot";
	public static final String rightFootLabel = "Right Foot";
	/**
	 * The _2 labels belong to a second set of sites with their own include and id property keys,
	 * and they take part in the same duplicate-label check as the first set.
	 */
	public static final String headLabel_2 = "Head 2";
	public static final String trunkLabel_2 = "Trunk 2";
	public static final String upperLeftArmLabel_2 = "Left Upper Arm 2";
	public static final String upperRightArmLabel_2 = "Right Upper Arm 2";
	public static final String leftWristLabel_2 = "Left Arm 2";
	public static final String rightWristLabel_2 = "Right Arm 2";
	public static final String lumbarLabel_2 = "Lumbar 2";
	public static final String leftThighLabel_2 = "Left Thigh 2";
	public static final String rightThighLabel_2 = "Right Thigh 2";
	public static final String leftShinLabel_2 = "Left Leg 2";
	public static final String rightShinLabel_2 = "Right Leg 2";
	public static final String leftFootLabel_2 = "Left Foot 2";
	public static final String rightFootLabel_2 = "Right Foot 2";

	/**
	 * The test methods below produce these states; each check stops at its first failure, so only
	 * one state is reported even when several problems exist.
	 */
	public static enum ConfigurationState {
		VALID, MISSING_ID, DUPLICATE_ID, DUPLICATE_LABEL, NONE_ENABLED, MISMATCH, NO_AP, NO_DOCKS, UNCONFIGURED, BAD_LABEL, UNKNOWN;
	}
	
	/**
	 * checkForValidLabel rejects any label exactly equal to one of these 26 strings, so a custom
	 * site cannot take a built-in label; the match is case-sensitive.
	 */
	public static final String[] reservedLabels = new String[]{
			headLabel,
			trunkLabel,
			upperLeftArmLabel,
			upperRightArmLabel,
			leftWristLabel,
			rightWristLabel,
			lumbarLabel,
			leftThighLabel,
			rightThighLabel,
			leftShinLabel,
			rightShinLabel,
			leftFootLabel,
			rightFootLabel,
			headLabel_2,
			trunkLabel_2,
			upperLeftArmLabel_2,
			upperRightArmLabel_2,
			leftWristLabel_2,
			rightWristLabel_2,
			lumbarLabel_2,
			leftThighLabel_2,
			rightThighLabel_2,
			leftShinLabel_2,
			rightShinLabel_2,
			leftFootLabel_2,
			rightFootLabel_2
	};


	/**
	 * Runs the whole configure flow against shell: settings are read first, init prepares and
	 * validates the hardware configuration, then AutoConfigProgress applies it and a completion or
	 * error dialog follows. forceLeftAndRight requires both sides of every enabled bilateral site
	 * to have an id.
	 */
	public static void configure(Shell shell, ReturnStatus returnStatus, boolean forceLeftAndRight) {
		// Channel and mode are read from the properties before any dialog runs; getWirelessChannel
		// falls back to 90 on any parsing problem.
		int wirelessChannel = getWirelessChannel();
		RecordMode recordMode = getRecordMode();
		try {
			// A null result ends the method right here, inside the try, so neither the error
			// dialog nor saveProperties below runs; init shows its own dialogs on the paths that
			// have them.
			SystemConfig currentSystemConfig = init(shell, returnStatus, forceLeftAndRight);
			if (currentSystemConfig == null)
				return;
			// Mesh sync with a single sensor is switched to logging for this run only; the stored
			// recording_mode property is left as it was.
			if (recordMode == RecordMode.MESH_SYNC && currentSystemConfig.getNumberOfMonitors() == 1) {
				recordMode = RecordMode.LOGGING;
			}
			// run with fork true and cancelable false executes the runnable in a separate thread
			// while the dialog blocks input. AutoConfigProgress reports its outcome through
			// returnStatus rather than by a return value.
			new ProgressMonitorDialog(shell).run(true, false,
					new AutoConfigProgress(returnStatus, recordMode, currentSystemConfig, wirelessChannel, sampleRate, 1));
			if (returnStatus.success()) {
				// The two logging modes only ask the user to undock and wait for green. Other
				// modes also ask the user to check the access point light.
				if (recordMode == RecordMode.MESH_SYNC || recordMode == RecordMode.LOGGING) {
					if (currentSystemConfig.getNumberOfMonitors() == 1)
						MessageDialog
								.openInformation(
										shell,
										"Configuration Complete",
										"To prepare for recording, undock your sensor and wait for it to start blinking green.\n");
					else
						MessageDialog
								.openInformation(
										shell,
										"Configuration Complete",
										"To prepare for recording, follow these steps:\n\n * Undock all of the sensors\n\n * Wait for them to all start flashing green in unison\n\n");
				}
				else {
					// Only the wording changes with the sensor count: one sensor is addressed in
					// the singular, several in unison.
					if (currentSystemConfig.getNumberOfMonitors() == 1)
						MessageDialog
								.openInformation(
										shell,
										"Configuration Complete",
										"To prepare for recording, follow these steps:\n\n * Undock your sensor\n\n * Wait for it to start flashing green\n\n * Make sure the access point is flashing green, indicating a good wireless signal");
					else
						MessageDialog
								.openInformation(
										shell,
										"Configuration Complete",
										"To prepare for recording, follow these steps:\n\n * Undock all of the sensors\n\n * Wait for them to all start flashing green in unison\n\n * Make sure the access point is flashing green, indicating a good wireless signal");
				}

			}

		} catch (InvocationTargetException ex) {
			// Both exception types from run go into returnStatus, so the single error dialog below
			// reports them alongside failures set by AutoConfigProgress.
			returnStatus.setFailure(ex.getMessage());
			LoggingUtil.logEntry(4, "com.zalrito.mobilitylab", "", ex);
		} catch (InterruptedException ex) {
			returnStatus.setFailure(ex.getMessage());
			LoggingUtil.logEntry(4, "com.zalrito.mobilitylab", "", ex);
		}
		if(!returnStatus.success()) {
			MessageDialog.openError(shell, "Configuration Error", returnStatus.getMessage());
		}
		// Properties are saved after either a success or a failure of the progress step; only the
		// early null return from init skips the save.
		MobilityLabPropertyManager.getInstance().saveProperties();
	}

	/**
	 * Prepares the hardware configuration for configure and returns null whenever a step fails or
	 * the specification does not match the docked sensors. The steps run in a fixed order:
	 * firmware check, hardware scan, validation, optional erase, optional recalibration. A
	 * recalibration restarts the whole sequence recursively with the same returnStatus.
	 */
	private static SystemConfig init(Shell shell, ReturnStatus returnStatus,
			boolean forceLeftAndRight) {
		boolean success;
		// V1 hardware uses the V1 firmware checker; any other state goes through the OS warning
		// and the V2 checker.
		if (Activator.getHardwareState().equals("V1")) {
			success = FirmwareUtil.checkFirmware(shell);
		} else {
			// Check the OS Name and Version - if Mac 10.10 or lower, warn user before continuing
			String osName = System.getProperty("os.name");
			if(osName.equals("Mac OS X")) {
				String osVersion = System.getProperty("os.version");
				// The check is by prefix: "10.9.5" matches "10.9" and warns, while "10.11.6" or
				// "10.12" match nothing and pass without a warning. The warning never stops the
				// flow.
				if(osVersion.startsWith("10.10") || osVersion.startsWith("10.9") || osVersion.startsWith("10.8") || osVersion.startsWith("10.7") || osVersion.startsWith("10.6") || osVersion.startsWith("10.5")) {
					// The warning is parented to the active workbench window's shell rather than
					// to the shell argument.
					MessageDialog.openWarning(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Unsupported Operating System",
						"Versions of Mac OSX before El Capitan (10.11) are not supported. On your version of OSX (" + osVersion +
						"), operations such as system configuration will take much longer and may not be successful. It is strongly recommended that you update to OSX El Capitan or later.");
				}
			}
			success = V2FirmwareUtil.checkFirmware(shell);
		}
		// The failure text is set here, but no dialog shows it, because configure returns as soon
		// as init gives null.
		if (!success) {
			returnStatus.setFailure("Error encountered checking firmware");
			return null;
		}

		try {
			// GetCurrentSystemConfigProgress fills returnStatus with a status and a result. A
			// warning is shown and the flow continues; a failure is shown and ends the method.
			new ProgressMonitorDialog(shell).run(true, false,
					new GetCurrentSystemConfigProgress(returnStatus,
							"existing hardware"));
			if (returnStatus.warning()) {
				MessageDialog.openWarning(shell, "Warning",
						returnStatus.getMessage());
			} else if (returnStatus.failure()) {
				MessageDialog.openError(shell, "Error",
						returnStatus.getMessage());
				return null;
			}

		} catch (Exception e) {
			// Any exception from the scan is logged, shown with a fixed message and recorded as a
			// failure on returnStatus before null is returned.
			LoggingUtil.logEntry(4, "com.zalrito.motionstudio",
					"", e);
			MessageDialog.openError(shell, "Error",
					"Error encountered checking the attached hardware. Please try again.");
			returnStatus.setFailure(
					"Error encountered checking the attached hardware", e);
			return null;
		}

		// The cast requires the scan to have stored an Object[] whose first element is the
		// SystemConfig read from the hardware; a null there ends init without a dialog.
		Object[] returnObjects = (Object[]) returnStatus.getReturnObject();
		SystemConfig currentSystemConfig = (SystemConfig) returnObjects[0];

		if (currentSystemConfig == null)
			return null;

		// validateConfiguration writes the user's labels and device settings into
		// currentSystemConfig for each matching sensor, or sets a failure describing the mismatch.
		validateConfiguration(returnStatus, currentSystemConfig,
				forceLeftAndRight);
		if (!returnStatus.success()) {
			MessageDialog.openError(shell, "Configuration Error",
					returnStatus.getMessage());
			return null;
		}
		// The erase offer runs on its own status object, so its outcome does not change what init
		// returns.
		checkForFullMonitors(shell, currentSystemConfig);
		// True means at least one gyroscope was recalibrated and the hardware must be read again;
		// for V2 hardware it is always false.
		boolean rescan = checkForRecalibration(shell, currentSystemConfig);
		if(rescan) {
			// The recursive call repeats every step, including the firmware check and any OS
			// warning. It ends once checkForRecalibration returns false, for example when no
			// sensor is flagged on the new scan.
			return init(shell, returnStatus, forceLeftAndRight);
		}
		return currentSystemConfig;
	}

	/**
	 * Asks to erase logged data when any sensor's storage is more than 90 percent used; otherwise
	 * nothing is shown.
	 */
	private static void checkForFullMonitors(Shell shell,
			SystemConfig currentSystemConfig) {
		boolean atLeastOneDriveFull = false;
		ArrayList<apdm_device_status_t> deviceStatuses = currentSystemConfig
				.getDeviceStatusList();
		for (apdm_device_status_t deviceStatus : deviceStatuses) {
			long totalMBytes = deviceStatus.getSd_mbytes_total();
			long usedMBytes = deviceStatus.getSd_mbytes_used();
			// Example: 1900 of 2000 MB gives 95.0 and triggers the prompt, while 1800 of 2000
			// gives exactly 90.0 and does not. The division is in double, so a total of 0 gives
			// Infinity when some space is used, which counts as full, and NaN when none is, which
			// does not.
			double percentFull = (100.0 * usedMBytes) / totalMBytes;
			if (percentFull > 90.0) {
				atLeastOneDriveFull = true;
				// One full sensor is enough to ask, so the scan stops at the first.
				break;
			}
		}
		if (atLeastOneDriveFull) {
			String title = "Sensor(s) Approaching Full";
			String message = "One or more sensors are 90% or more full. "
					+ "This is data recorded to the sensor when using the logging modes, "
					+ "or is backup data when using the robust streaming mode.\n\nClear stored data from all sensors?";
			boolean clear = MessageDialog.openConfirm(shell, title, message);
			if (clear) {
				// The erase covers every monitor in the configuration, not only the full ones.
				clearAllSdData(shell, currentSystemConfig);
			}
		}
	}

	/**
	 * Erases logged data from all monitors in currentSystemConfig behind a progress dialog and
	 * reports failure or success in its own dialog; nothing is returned to the caller.
	 */
	private static void clearAllSdData(Shell shell,
			SystemConfig currentSystemConfig) {
		// A fresh status keeps erase results apart from the status init is carrying.
		ReturnStatus returnStatus = new ReturnStatus();
		try {
			new ProgressMonitorDialog(shell).run(true, false,
					new DeviceEraseLoggedDataProgress(returnStatus, currentSystemConfig.getMonitorModuleIdList()));
			if (!returnStatus.success()) {
				MessageDialog.openError(shell,
						"Error clearing data from sensors",
						returnStatus.getMessage());
				return;

			}
		} catch (Exception e) {
			// An exception from run is shown as its toString text and ends the method before the
			// success message.
			MessageDialog.openError(shell, "Error clearing data from sensors",
					e.toString());
			return;
		}
		MessageDialog.openInformation(shell, "Erase sensor data",
				"Data erased from all docked sensors");
	}
	
	/**
	 * Splits sensors flagged with a bad gyroscope offset into those with a usable correction and
	 * those without. It recalibrates the first group when allowed and returns whether the hardware
	 * must be rescanned.
	 */
	private static boolean checkForRecalibration(Shell shell, SystemConfig systemConfig) {
		// V2 hardware skips the offset test entirely, so init never restarts for it.
		if (Activator.getHardwareState().equals("V2")) return false;
		
		// Check device status list for
		// gyro offset failures
		int iStatus = 0;
		// Case ids and statuses are read per sensor; the two result lists feed the dialogs and the
		// calibration below.
		ArrayList<String> caseIds = systemConfig.getMonitorCaseIdList();
		ArrayList<apdm_device_status_t> deviceStatuses = systemConfig.getDeviceStatusList();
		ArrayList<String> monitorsToRecalibrate = new ArrayList<String>();
		ArrayList<String> monitorsWithBadCalibrationFit = new ArrayList<String>();
		for(String caseId : caseIds) {
			// iStatus pairs each case id with the status at the same position, so the status list
			// must follow the case id order and be at least as long.
			apdm_device_status_t deviceStatus = deviceStatuses.get(iStatus);
			// The result code is a bit set. The flag counts as raised when the bitwise AND with
			// the bad-offset code is nonzero.
			boolean gyroOffsetBad = (deviceStatus.getResult_code() & apdm_device_offset_test_code_t.APDM_BAD_GYROSCOPE_OFFSET.swigValue()) > 0;
			// A flagged sensor with an OK recalibration result has a correction ready to apply;
			// any other flagged sensor goes into the bad-fit group.
			boolean recalibrationOK = deviceStatus.getGyro_recalibration_result() == APDM_Status.APDM_OK;
			if(gyroOffsetBad) {
				if(recalibrationOK) {
					monitorsToRecalibrate.add(caseId);
				}
				else {
					monitorsWithBadCalibrationFit.add(caseId);
				}
			}
			iStatus++;
		}
		// Starts true so that, when the in-dock warning option is off, recalibration runs without
		// asking.
		boolean recalibrate = true;
		if(monitorsToRecalibrate.size() > 0) {
			// Open dialog telling user that one or more sensors appear to need recalibration
			if(UserOptionsPropertyManager.getInstance().isEnabled(UserOptionsPropertyManager.IN_DOCK_CALIBRATION_WARNING)) {
				// The single-sensor and multi-sensor texts share this ending and differ only in
				// their opening words.
				final String postamble = " did not pass the automated offset test. Press the \"OK\" button to recalibrate.\n\nNote: Test failure may result if the dock was moved while opening the configuration dialog. If you think this may have happened, click the \"Cancel\" button followed by \"Rescan Hardware\" in the Configuration dialog.";
				if(monitorsToRecalibrate.size() == 1) {
					final String message = "The gyroscope on sensor " + monitorsToRecalibrate.get(0) + postamble;
					LoggingUtil.logInfo(message);
					// The boolean from openConfirm decides whether recalibration runs. This
					// single-sensor branch also logs the message; the multi-sensor branch does
					// not.
					recalibrate = MessageDialogWithDetails.openConfirm(shell, "Your sensor may be out of calibration",
							message, null, UserOptionsPropertyManager.IN_DOCK_CALIBRATION_WARNING);
				}
				else {
					// The flagged ids are joined with ", " into one string for the message.
					final String idString = StringUtil.join(monitorsToRecalibrate, ", "); 
					final String message = "The gyroscopes on sensors " + idString + postamble;
					recalibrate = MessageDialogWithDetails.openConfirm(shell, "More than one sensor out of calibration",
							message, null, UserOptionsPropertyManager.IN_DOCK_CALIBRATION_WARNING);
				}

			}
			if(recalibrate) {
				// Perform a gyro calibration on all out of calibration sensors

				ReturnStatus returnStatus = new ReturnStatus();
				// Only sensors with a usable correction are passed to the dialog. Its returnStatus
				// is created here and not examined afterwards.
				MonitorCalibrationProgressDialog dialog = new MonitorCalibrationProgressDialog(shell,
						returnStatus, CalibrationWizard.CalibrationType.GYROSCOPE, systemConfig, monitorsToRecalibrate);
				dialog.open();
			}
		}
		
		// Bad-fit sensors get an information message whatever the user chose for the other group,
		// and they never cause a rescan on their own.
		if(monitorsWithBadCalibrationFit.size() > 0) {
			// Warn about sensors whose correction could not be calculated
			final String postamble = " did not pass the automated offset test, but a good correction could not be calculated.\n\nClick the \"OK\" button and try to configure again, or use the more comprehensive recalibration feature in the \"Calibration\" menu.";
			if(monitorsWithBadCalibrationFit.size() == 1) {
				final String message = "The gyroscope on sensor " + monitorsWithBadCalibrationFit.get(0) + postamble;
				MessageDialogWithDetails.openInformation(shell, "Your sensor may be out of calibration",
						message, null, UserOptionsPropertyManager.IN_DOCK_CALIBRATION_WARNING);
			}
			else {
				final String idString = StringUtil.join(monitorsWithBadCalibrationFit, ", "); 
				final String message = "The gyroscopes on sensor " + idString + postamble;
				MessageDialogWithDetails.openInformation(shell, "More than one sensor out of calibration",
						message, null, UserOptionsPropertyManager.IN_DOCK_CALIBRATION_WARNING);
				
			}
		}
		
		// A rescan is requested whenever recalibration ran (or was not asked about) for at least
		// one sensor, whatever other sensors could not be fitted; 0 to recalibrate never does.
		if(recalibrate && !monitorsToRecalibrate.isEmpty()) {
			// We need to rescan the hardware to get the new calibration data
			if(UserOptionsPropertyManager.getInstance().isEnabled(UserOptionsPropertyManager.IN_DOCK_CALIBRATION_WARNING)) {
				// The notice is shown only when the warning option is on; the rescan is requested
				// either way.
				MessageDialog.openInformation(shell, "Reconfigure Required", "Your hardware will be re-scanned to read in any new calibration data.");
			}
			return true;
		}
		
		return false;
	}

	/**
	 * Runs the silent check and adds an explanatory dialog for NONE_ENABLED, DUPLICATE_ID,
	 * DUPLICATE_LABEL and MISSING_ID. Any other state, VALID included, is returned without a
	 * dialog.
	 */
	public static ConfigurationState testUserSpecifiedConfiguration (Shell shell, boolean forceLeftAndRight) {
		ConfigurationState validityState = testUserSpecifiedConfiguration(forceLeftAndRight);
		if(validityState == ConfigurationState.NONE_ENABLED) {
			MessageDialog
					.openInformation(
							shell,
							"System Unconfigured",
							"You have not enabled any body sites for recording in the \"Setup\" tab\n\n" +
									"\u2022 Select body sites using the checkboxes on the left" + "\n\n" +
									"\u2022 Assign sensors to these sites using the numbers found on the back of each sensor" + "\n\n" +
									"\u2022 Click on the \"New Configuration\" button to configure Mobility Lab for recording");
			
			
		}
		else if(validityState == ConfigurationState.DUPLICATE_ID) {
			MessageDialog
					.openInformation(
							shell,
							"System Unconfigured",
							"You have assigned the same sensor to multiple body sites in the \"Setup\" tab\n\n" +
									"\u2022 Check for duplicate entries and change them" + "\n\n" +
									"\u2022 Click on the \"New Configuration\" button to configure Mobility Lab for recording");
			
			
		}
		else if(validityState == ConfigurationState.DUPLICATE_LABEL) {
			MessageDialog
					.openInformation(
							shell,
							"System Unconfigured",
							"You have assigned the same sensor label to multiple body sites in the \"Setup\" tab\n\n" +
									"\u2022 Check for duplicate entries and change them" + "\n\n" +
									"\u2022 Click on the \"New Configuration\" button to configure Mobility Lab for recording");
			
			
		}
		else if(validityState == ConfigurationState.MISSING_ID) {
			MessageDialog
					.openInformation(
							shell,
							"System Unconfigured",
							"Some enabled body sites have not been assigned a sensor in the \"Setup\" tab\n\n" +
									"\u2022 Assign sensors to each enabled site using the unique ID number found on the back of each sensor" + "\n\n" +
									"\u2022 Click on the \"New Configuration\" button to configure Mobility Lab for recording");
		}

		return validityState;
	}

	/**
	 * Opens the access-point context only to see whether it opens, returning VALID or NO_AP. Any
	 * context obtained is closed again in finally.
	 */
	public static ConfigurationState testForAttachedAP (Shell shell, boolean silent) {
		Context ctx = null;
		try {
			ctx = Context.getInstance();
			ctx.open();
			// The chosen return value is held while finally runs, so the context is closed before
			// the caller sees VALID.
			return ConfigurationState.VALID;
		}
		catch (APDMAPOpenException e) {
			// silent suppresses only this dialog and the one in the next catch.
			if(!silent) MessageDialog
					.openInformation(
							shell,
							"Configuration Warning",
							"No access point detected. Make sure you have at least one access point plugged in to enable recording.");
			return ConfigurationState.NO_AP;
		}
		catch (Exception e) {
			// Any other failure also maps to NO_AP, with an error dialog instead of an information
			// dialog.
			if(!silent) MessageDialog
					.openError(
							shell,
							"Configuration Error",
							"Error checking the for attached access point(s).");
			return ConfigurationState.NO_AP;
		}
		finally {
			try {
				if(ctx != null) {
					ctx.close();
				}
			}
			catch (Exception e) {
				// A failure while closing replaces the state about to be returned with UNKNOWN,
				// because a return in finally overrides the earlier one. This dialog appears even
				// when silent is set.
				MessageDialog
						.openError(
								shell,
								"Configuration Error",
								"Error checking the current configuration.");
				return ConfigurationState.UNKNOWN;
			}
		}
	}

	/**
	 * Checks that the sensors in the docks are exactly the ones the user specified, comparing case
	 * id numbers with counts included. There is no silent option, and each non-VALID result comes
	 * with a dialog.
	 */
	public static ConfigurationState testForCorrectDockedMonitors(Shell shell, boolean forceLeftAndRight) {
		// Rebuilds the specification from the current properties; only its case id list is used
		// here.
		SystemConfig systemConfig = getSystemConfigFromCurrentSpecification(forceLeftAndRight);
		ArrayList<String> targetCaseIdList = systemConfig.getMonitorCaseIdList();

		ReturnStatus returnStatus = new ReturnStatus();
		int numDocks = 0;
		try {
			// An error while counting docks maps to UNKNOWN; zero docks map to UNCONFIGURED below.
			numDocks = DockingStation.getNumAttached();
		} catch (APDMException e1) {
			MessageDialog
			.openInformation(
					shell,
					"System Unconfigured",
					"Error encountered testing for number of attached docking stations. Try resetting your docking stations by unplugging power and USB cables and plugging them back in.");
			return ConfigurationState.UNKNOWN;
		}
		if(numDocks == 0) {
			MessageDialog
			.openInformation(
					shell,
					"No docking stations detected",
					"No docking stations were detected by your computer. If your docking stations are plugged into your computer, try resetting them by unplugging their power and USB cables and plugging them back in.");
			return ConfigurationState.UNCONFIGURED;
		}
		// Example: 2 docks and 3 specified sensors return UNCONFIGURED; more docks than sensors
		// pass this check.
		if(numDocks < targetCaseIdList.size()) {
			MessageDialog
			.openInformation(
					shell,
					"Insufficient docking stations detected",
					numDocks + " docking station(s) detected, but you are attempting to configure "
							+ targetCaseIdList.size() + " sensors "
							+ "\n\n"
							+ "\u2022 If you believe that any of your docking stations are not being correctly detected, "
							+ "try resetting them by unplugging their power and USB cables and plugging them back in."
					);
			return ConfigurationState.UNCONFIGURED;
			
		}
		try {
			// ScanDocksForMonitorsProgress leaves the docked case id numbers in returnStatus as an
			// ArrayList<Integer>. Only an exception from run is treated here as a scan failure.
			new ProgressMonitorDialog(shell).run(true, false,
					new ScanDocksForMonitorsProgress(returnStatus));
		} catch (Exception e) {
			LoggingUtil.logEntry(4, "com.zalrito.motionstudio",
					"", e);
			MessageDialog.openError(shell, "Error",
					"Error encountered scanning for docked sensors. Please try again.");
			returnStatus.setFailure(
					"Error encountered scanning for docked sensors", e);
			return ConfigurationState.UNKNOWN;
		}
		// Specified ids are strings, so ApdmFile.getCaseIdNumber turns them into numbers that can
		// be compared with the docked numbers.
		ArrayList<Integer> targetCaseIdListFormatted = new ArrayList<Integer>();
		for (String caseId : targetCaseIdList) {
			targetCaseIdListFormatted.add(ApdmFile.getCaseIdNumber(caseId));
		}
		
		ArrayList<Integer> dockedCaseIdList = (ArrayList<Integer>) returnStatus
				.getReturnObject();
		// Sorting below acts on this copy, leaving the list held by returnStatus in the order the
		// scan produced.
		ArrayList<Integer> dockedCaseIdListFormatted = new ArrayList<Integer>();
		for(Integer caseId : dockedCaseIdList) {
			dockedCaseIdListFormatted.add(caseId);
		}
		// Different counts are a mismatch before any id is compared.
		if (targetCaseIdList.size() != dockedCaseIdList.size()) {
			setBadConfigurationStatus(returnStatus, dockedCaseIdListFormatted, targetCaseIdListFormatted);
			MessageDialog
					.openInformation(shell, "System Unconfigured", returnStatus
							.getMessage());
			return ConfigurationState.MISMATCH;
		}
		// After both lists are sorted, equality position by position means the same ids in any
		// docking order. Specified [12, 5] and docked [5, 12] both become [5, 12] and pass.
		Collections.sort(targetCaseIdListFormatted);
		Collections.sort(dockedCaseIdListFormatted);
		for (int i = 0; i < dockedCaseIdList.size(); i++) {
			Integer dockedCaseId = dockedCaseIdListFormatted.get(i);
			Integer targetCaseId = targetCaseIdListFormatted.get(i);
			if (!dockedCaseId.equals(targetCaseId)) {
				// The docked list is passed as the found sensors and the specified list as the
				// configured ones, matching the parameter order of the message builder.
				setBadConfigurationStatus(returnStatus, dockedCaseIdListFormatted, targetCaseIdListFormatted);
				MessageDialog
						.openInformation(shell, "System Unconfigured", returnStatus
								.getMessage());
				return ConfigurationState.MISMATCH;
			}
		}

		return ConfigurationState.VALID;

	}

	/**
	 * Checks whether the configuration last applied matches the current Setup specification.
	 * Synchronized logging compares stored properties; synchronized streaming asks the live access
	 * point. On VALID it also marks the specification as the active configuration.
	 */
	public static ConfigurationState testAppliedConfiguration (Shell shell, boolean silent, boolean forceLeftAndRight) {
		Context ctx = null;
		try {
			
			SystemConfig systemConfig = 
					getSystemConfigFromCurrentSpecification(forceLeftAndRight);
			
			String currentModeString = 
					PropertyManager.getInstance().getPropertyValue("recording_mode");
			
			// The mode is matched by its exact display string; any other value returns
			// UNCONFIGURED below.
			if (currentModeString.equals("Synchronized Logging")) {
				
				String targetCaseIdsString = 
						PropertyManager.getInstance().getPropertyValue("configured_monitor_ids");
				String targetLabelsString = 
						PropertyManager.getInstance().getPropertyValue("configured_monitor_labels");
				
				// String.split drops trailing empty strings. An empty property therefore still
				// gives one element, and numActive is 0 only for a value made of commas alone,
				// such as ",".
				String[] targetCaseIdComponents = targetCaseIdsString.split(",");
				int numActive = targetCaseIdComponents.length;
				
				if (numActive == 0) {
					if (!silent) MessageDialog
					.openInformation(
							shell,
							"System Unconfigured",
							"The system is in synchonized logging recording mode and no sensors have been configured"
									+ "\n\n"
									+ "\u2022 Check how your sensors are assigned to the enabled body sites.\n\n"
									+ "\u2022 Click on the \"New Configuration\" button to configure Mobility Lab for recording.");
					return ConfigurationState.UNCONFIGURED;
				}

				// The stored id count must equal the number of sites enabled now; for example, 3
				// stored ids against 4 enabled sites is a MISMATCH.
				if (numActive != systemConfig.getNumberOfMonitors()) {
					if (!silent) MessageDialog
							.openInformation(
									shell,
									"System Unconfigured",
									"The sensors in the active configuration do not match those that are specified in the \"Setup\" tab."
											+ "\n\n"
											+ "\u2022 Check how your sensorss are assigned to the enabled body sites."
											+ "\n\n"
											+ "\u2022 Click on the \"New Configuration\" button to configure Mobility Lab for recording.");
					return ConfigurationState.MISMATCH;
				}

				
				// Ids and labels are paired by index. A label list shorter than the id list throws
				// inside the loop, and the generic catch turns that into UNKNOWN.
				String[] targetLabelComponents = targetLabelsString.split(",");

				for (int i = 0; i < targetCaseIdComponents.length; i++) {

					String caseId = targetCaseIdComponents[i];
					int caseIdNumber = ApdmFile.getCaseIdNumber(caseId);

					// Lookup is by case id number, so each stored id must match a specified sensor
					// that carries the same label.
					DeviceConfiguration deviceConfiguration = systemConfig
							.getMonitorConfigurationFromMonitorCaseIdNumber(caseIdNumber);

					if (deviceConfiguration == null
							|| !deviceConfiguration.label
									.equals(targetLabelComponents[i])) {
						// In silent mode the method returns before building any dialog.
						if (silent) return ConfigurationState.MISMATCH;
						MessageDialog
						.openInformation(
								shell,
								"System Unconfigured",
								"The sensors in the active configuration do not match those that are specified in the \"Setup\" tab."
										+ "\n\n"
										+ "\u2022 Check how your sensors are assignmened to the enabled body sites."
										+ "\n\n"
										+ "\u2022 Click on the \"New Configuration\" button to configure Mobility Lab for recording.");
						return ConfigurationState.MISMATCH;
					}

				}

			}
			else if (currentModeString.equals("Synchronized Streaming")) {

				// Streaming mode reads the configuration held by the access point itself; the
				// context opened here is closed in finally.
				ctx = Context.getInstance();
				ctx.open();
				
				// Zero configured devices on the access point are reported as UNCONFIGURED.
				long activeNumberOfDevices = ctx.getNumberOfConfiguredDevices();
		
				if (activeNumberOfDevices == 0) {
					if (!silent) {
						MessageDialog
						.openInformation(
								shell,
								"System Unconfigured",
								"The system is unconfigured for recording. Perhaps the access point was unplugged since the last successful configuration?"
										+ "\n\n"
										+ "\u2022 Either re-apply your last configuration or create a new one.");
					}
					return ConfigurationState.UNCONFIGURED;
				}

				int targetNumberOfMonitors = systemConfig.getNumberOfMonitors();

				// The long device count is compared with the int monitor count, and any difference
				// is a MISMATCH.
				if(activeNumberOfDevices != targetNumberOfMonitors) {
					if(!silent) {
						MessageDialog
						.openInformation(
								shell,
								"System Unconfigured",
								"The sensors in the active configuration do not match those that are specified in the \"Setup\" tab."
										+ "\n\n"
										+ "\u2022 Check how your sensors are assigned to the enabled body sites."
										+ "\n\n"
										+ "\u2022 Click on the \"New Configuration\" button to configure Mobility Lab for recording.");
					}
					return ConfigurationState.MISMATCH;
				}

				for(int i = 0; i < activeNumberOfDevices; i++) {

					// Each configured device is looked up by its id, and its stored label and case
					// id are compared with the specification.
					long deviceId = ctx.getDeviceIdByIndex(i);
					apdm_device_info_t deviceInfo = ctx.getDeviceInfo(deviceId);
					String label = deviceInfo.getDevice_label();
					String caseId = deviceInfo.getCase_id();

					DeviceConfiguration deviceConfiguration = 
							systemConfig.getMonitorConfigurationFromMonitorCaseId(caseId);
					
					// When the case id string finds nothing, the device id itself is tried as a
					// case id number.
					if(deviceConfiguration == null) {
						deviceConfiguration = 
								systemConfig.getMonitorConfigurationFromMonitorCaseIdNumber((int) deviceId);
					}

					// A device with no match, or with a label different from the specified one, is
					// a MISMATCH.
					if(deviceConfiguration == null || !deviceConfiguration.label.equals(label)) {
						if (silent) return ConfigurationState.MISMATCH;

						MessageDialog
						.openInformation(
								shell,
								"System Unconfigured",
								"The sensors in the active configuration do not match those that are specified in the \"Setup\" tab."
										+ "\n\n"
										+ "\u2022 Check how your sensors are assigned to the enabled body sites."
										+ "\n\n"
										+ "\u2022 Click on the \"New Configuration\" button to configure Mobility Lab for recording.");
						return ConfigurationState.MISMATCH;
					}
				}
			}
			else {
				// Any other recording mode counts as unconfigured
				return ConfigurationState.UNCONFIGURED;
			}

			// Reached only when every check above passed; the specification is marked active by
			// name before VALID is reported.
			SystemConfig.setActiveConfig(systemConfig.getName());
			return ConfigurationState.VALID;

		}
		
		catch (APDMAPOpenException e) {
			// Failure to open the access point maps to NO_AP; every other exception, including one
			// from property reads or lookups, maps to UNKNOWN.
			if(!silent) MessageDialog
					.openInformation(
							shell,
							"Configuration Warning",
							"No access point detected. Make sure you have at least one access point plugged in to enable recording.");
			return ConfigurationState.NO_AP;
		}
		catch (Exception e) {
			if(!silent) MessageDialog
					.openError(
							shell,
							"Configuration Error",
							"Error checking the current configuration.");
			return ConfigurationState.UNKNOWN;
		}
		finally {
			try {
				if(ctx != null) {
					ctx.close();
				}
			}
			catch (Exception e) {
				// As in testForAttachedAP, a failure while closing overrides any earlier return
				// with UNKNOWN and shows its dialog even when silent is set.
				MessageDialog
						.openError(
								shell,
								"Configuration Error",
								"Error checking the current configuration.");
				return ConfigurationState.UNKNOWN;
			}
		}

	}

	/**
	 * Builds the target configuration from the Setup properties, adding one monitor for each
	 * enabled site with a usable id. The order of the calls fixes the order of the monitors: head,
	 * trunk, upper arms, arms, lumbar, thighs, legs and feet, then the same sequence for the
	 * second set, then the four custom sites.
	 */
	public static SystemConfig getSystemConfigFromCurrentSpecification(
			boolean forceLeftAndRight) {
		SystemConfig systemConfig = SystemConfig.getByName("MobilityLabConfig");
		// Clearing first means sites disabled since the last call do not linger in the object
		// fetched by name.
		systemConfig.clear();

		// Some settings depend on which application is running
		boolean lumbarFullScale = !com.zalrito.mobilitylab.Activator.getMobilityApplicationState()
				.equals("MOBILITY_LAB");

		// The last argument of each call appears only in the log message written when an id cannot
		// be parsed.
		getUnilateralConfig(systemConfig, "config_include_head",
				"config_head_id",
				headLabel, true, headLabel);
		getUnilateralConfig(systemConfig, "config_include_trunk",
				"config_trunk_id",
				trunkLabel, true, trunkLabel);
		getBilateralConfig(systemConfig, forceLeftAndRight,
				"config_include_upper_arms",
				"config_left_upper_arm_id",
				"config_right_upper_arm_id",
				upperLeftArmLabel, upperRightArmLabel, true, "Upper Left Upper Arm", "Upper Right Arm");
		getBilateralConfig(systemConfig, forceLeftAndRight,
				"config_include_arms",
				"config_left_arm_id",
				"config_right_arm_id",
				leftWristLabel, rightWristLabel, true, "Left Wrist", "Right Wrist");
		// Lumbar sites are the only ones whose accelerometer full-scale flag follows the
		// application state; every other site passes true.
		getUnilateralConfig(systemConfig, "config_include_lumbar",
				"config_lumbar_id",
				lumbarLabel, lumbarFullScale, lumbarLabel);
		getBilateralConfig(systemConfig, forceLeftAndRight,
				"config_include_thighs",
				"config_left_thigh_id",
				"config_right_thigh_id",
				leftThighLabel, rightThighLabel, true, leftThighLabel, rightThighLabel);
		getBilateralConfig(systemConfig, forceLeftAndRight,
				"config_include_legs",
				"config_left_leg_id",
				"config_right_leg_id",
				leftShinLabel, rightShinLabel, true, "Left Shin", "Right Shin");
		getBilateralConfig(systemConfig, forceLeftAndRight,
				"config_include_feet",
				"config_left_foot_id",
				"config_right_foot_id",
				leftFootLabel, rightFootLabel, true, leftFootLabel, rightFootLabel);
		getUnilateralConfig(systemConfig, "config_include_head_2",
				"config_head_id_2", headLabel_2, true, headLabel_2);
		getUnilateralConfig(systemConfig, "config_include_trunk_2",
				"config_trunk_id_2", trunkLabel_2, true, trunkLabel_2);
		getBilateralConfig(systemConfig, forceLeftAndRight,
				"config_include_upper_arms_2",
				"config_left_upper_arm_id_2",
				"config_right_upper_arm_id_2",
				upperLeftArmLabel_2, upperRightArmLabel_2, true, "Upper Left Upper Arm 2", "Upper Right Arm 2");
		getBilateralConfig(systemConfig, forceLeftAndRight,
				"config_include_arms_2",
				"config_left_arm_id_2",
				"config_right_arm_id_2",
				leftWristLabel_2, rightWristLabel_2, true, "Left Wrist 2", "Right Wrist 2");
		getUnilateralConfig(systemConfig, "config_include_lumbar_2",
				"config_lumbar_id_2", lumbarLabel_2,
				lumbarFullScale, lumbarLabel_2);
		getBilateralConfig(systemConfig, forceLeftAndRight,
				"config_include_thighs_2",
				"config_left_thigh_id_2",
				"config_right_thigh_id_2",
				leftThighLabel_2, rightThighLabel_2, true, leftThighLabel_2, rightThighLabel_2);
		getBilateralConfig(systemConfig, forceLeftAndRight,
				"config_include_legs_2",
				"config_left_leg_id_2",
				"config_right_leg_id_2",
				leftShinLabel_2, rightShinLabel_2, true, "Left Shin 2", "Right Shin 2");
		getBilateralConfig(systemConfig, forceLeftAndRight,
				"config_include_feet_2",
				"config_left_foot_id_2",
				"config_right_foot_id_2",
				leftFootLabel_2, rightFootLabel_2, true, leftFootLabel_2, rightFootLabel_2);
		// Custom labels are read from the properties at call time, so an edited custom label takes
		// effect on the next rebuild.
		getUnilateralConfig(systemConfig, "config_include_custom_1",
				"config_custom_1_id",
				MobilityLabPropertyManager.getInstance().getPropertyValue("config_custom_1_label"), true,
				"Custom #1");
		getUnilateralConfig(systemConfig, "config_include_custom_2",
				"config_custom_2_id",
				MobilityLabPropertyManager.getInstance().getPropertyValue("config_custom_2_label"), true,
				"Custom #2");
		getUnilateralConfig(systemConfig, "config_include_custom_3",
				"config_custom_3_id",
				MobilityLabPropertyManager.getInstance().getPropertyValue("config_custom_3_label"), true,
				"Custom #3");
		getUnilateralConfig(systemConfig, "config_include_custom_4",
				"config_custom_4_id",
				MobilityLabPropertyManager.getInstance().getPropertyValue("config_custom_4_label"), true,
				"Custom #4");

		return systemConfig;

	}

	/**
	 * Adds one monitor for a single site when its include property is "true" in any letter case.
	 * An empty or non-numeric id makes Integer.valueOf throw; the error is logged and the site is
	 * left out.
	 */
	public static void getUnilateralConfig(SystemConfig systemConfig,
			String includeProperty, String idProperty, String label,
			boolean accFullScale, String siteDescription) {
		if (Boolean.valueOf(Boolean
				.valueOf(MobilityLabPropertyManager.getInstance()
						.getPropertyValue(includeProperty)))) {
			try {
				DeviceConfiguration deviceConfiguration = new DeviceConfiguration();
				String caseID;
				if (Activator.getHardwareState().equals("V1")) {
					// The id is zero-padded to six digits, so "42" becomes "SI-000042". Both
					// hardware branches build the id the same way and differ only in the extra
					// setting.
					caseID = String
							.format("SI-%06d",
									Integer.valueOf(MobilityLabPropertyManager
											.getInstance().getPropertyValue(
													idProperty)));
					// V1 devices get the sample rate as output_select.
					deviceConfiguration.output_select = (long) sampleRate;
				} else {
					caseID = String
							.format("SI-%06d",
									Integer.valueOf(MobilityLabPropertyManager
											.getInstance().getPropertyValue(
													idProperty)));
					// Other hardware gets a battery cutoff of 10 instead.
					deviceConfiguration.battery_cutoff = (long) 10.0;
				}
				deviceConfiguration.label = label;
				deviceConfiguration.accel_full_scale = accFullScale;
				deviceConfiguration.always_off = false;
				// The button mode comes from the shared recording properties, so every site gets
				// the same mode.
				deviceConfiguration.button_mode = getButtonMode();
				// The label is stored both in deviceConfiguration and as the monitor's own label
				// passed to addMonitor.
				systemConfig.addMonitor(0L, caseID, label, deviceConfiguration,
						null);

			} catch (Exception ex) {
				LoggingUtil.logError("Error parsing case ID for "
						+ siteDescription + " sensor", ex);
			}
		}
	}

	/**
	 * Adds up to two monitors for a paired site, left before right, each only when its id property
	 * is non-empty. A non-numeric id is logged and that side skipped, while the other side is
	 * still added. Whether one side may be missing is decided in testBilateralConfiguration, not
	 * here.
	 */
	public static void getBilateralConfig(SystemConfig systemConfig,
			boolean forceLeftAndRight, String includeProperty,
			String leftIdProperty, String rightIdProperty, String leftLabel,
			String rightLabel, boolean accFullScale, String leftSiteDescription, String rightSiteDescription) {
		if (Boolean.valueOf(MobilityLabPropertyManager.getInstance().getPropertyValue(includeProperty))) {
			// The empty check skips a blank side without logging, unlike the single-site version,
			// which logs a parse error for an empty id.
			if (!MobilityLabPropertyManager.getInstance().getPropertyValue(leftIdProperty)
					.isEmpty()) {
				try {
					DeviceConfiguration deviceConfiguration = new DeviceConfiguration();
					String caseID;
					if (Activator.getHardwareState().equals("V1")) {
						caseID = String.format("SI-%06d", Integer.valueOf(MobilityLabPropertyManager
										.getInstance()
										.getPropertyValue(leftIdProperty)));
						deviceConfiguration.output_select = (long) sampleRate;
					} else {
						caseID = String.format("SI-%06d", Integer.valueOf(MobilityLabPropertyManager
										.getInstance()
										.getPropertyValue(leftIdProperty)));
						deviceConfiguration.battery_cutoff = (long) 10.0;
					}
					deviceConfiguration.label = leftLabel;
					deviceConfiguration.accel_full_scale = accFullScale;
					deviceConfiguration.always_off = false;
					deviceConfiguration.button_mode = getButtonMode();
					systemConfig.addMonitor(0L, caseID, leftLabel,
							deviceConfiguration, null);

				} catch (Exception ex) {
					LoggingUtil.logError("Error parsing case ID for " + leftSiteDescription
							+ " sensor", ex);
				}
			}
			if (!MobilityLabPropertyManager.getInstance()
					.getPropertyValue(rightIdProperty).isEmpty()) {
				try {
					DeviceConfiguration deviceConfiguration = new DeviceConfiguration();
					String caseID;
					if (Activator.getHardwareState().equals("V1")) {
						caseID = String.format("SI-%06d", Integer.valueOf(MobilityLabPropertyManager
										.getInstance()
										.getPropertyValue(rightIdProperty)));
						deviceConfiguration.output_select = (long) sampleRate;
					} else {
						caseID = String.format("SI-%06d", Integer.valueOf(MobilityLabPropertyManager
										.getInstance()
										.getPropertyValue(rightIdProperty)));
						deviceConfiguration.battery_cutoff = (long) 10.0;
					}
					deviceConfiguration.label = rightLabel;
					deviceConfiguration.accel_full_scale = accFullScale;
					deviceConfiguration.always_off = false;
					deviceConfiguration.button_mode = getButtonMode();
					systemConfig.addMonitor(0L, caseID, rightLabel,
							deviceConfiguration, null);
				} catch (Exception ex) {
					LoggingUtil.logError("Error parsing case ID for " + rightSiteDescription
							+ " sensor", ex);
				}
			}
		}
	}

	/**
	 * Compares the specification with the hardware read by init and copies the user's device
	 * settings and labels onto the matching hardware entries. Any problem is reported as a failure
	 * on returnStatus. The method stops at the first problem, and sensors handled before it stay
	 * updated.
	 */
	public static void validateConfiguration(ReturnStatus returnStatus,
			SystemConfig currentSystemConfig, boolean forceLeftAndRight) {

		// User configuration could be incomplete
		if (!valid(forceLeftAndRight)) {
			// The state is recomputed so that the failure message names the specific entry
			// problem.
			setBadConfigurationEntryStatus(returnStatus, testUserSpecifiedConfiguration(forceLeftAndRight));
			return;
		}

		// Config specified by user
		SystemConfig targetSystemConfig = getSystemConfigFromCurrentSpecification(forceLeftAndRight);

		// Compare the devices plugged in with user-specified config structure
		if (targetSystemConfig.getNumberOfMonitors() != currentSystemConfig
				.getNumberOfMonitors()) {
			// Differing counts fail at once, with a message listing both sets of ids.
			setBadConfigurationStatus(returnStatus, targetSystemConfig,
					currentSystemConfig);
			return;
		}
		
		// Apply the user-specified configuration and label to each
		// matching sensor found in the attached hardware

		ArrayList<String> targetCaseIds = targetSystemConfig
				.getMonitorCaseIdList();
		ArrayList<String> targetLabels = targetSystemConfig
				.getMonitorLabelList();
		ArrayList<DeviceConfiguration> targetConfigurations = targetSystemConfig
				.getMonitorConfigurationList();
		for (int i = 0; i < targetCaseIds.size(); i++) {
			String caseId = targetCaseIds.get(i);
			int caseIdNumber = ApdmFile.getCaseIdNumber(caseId);
			DeviceConfiguration targetConfiguration = targetConfigurations
					.get(i);
			
			// Lookup is by case id number, so hardware order does not matter. A specified sensor
			// not found among the docked ones fails the whole check.
			DeviceConfiguration deviceConfiguration = currentSystemConfig
					.getMonitorConfigurationFromMonitorCaseIdNumber(caseIdNumber);
			if (deviceConfiguration == null) {
				setBadConfigurationStatus(returnStatus, targetSystemConfig,
						currentSystemConfig);
				return;
			}

			// Example: case number 5 specified as Head, against hardware listing numbers 12 then
			// 5, gives index 1. Position 1 of the hardware's configuration and label lists then
			// receives the Head settings.
			int targetIndex = findConfigurationIndexByCaseNumber(
					currentSystemConfig, caseIdNumber);
			currentSystemConfig.getMonitorConfigurationList().set(targetIndex,
					targetConfiguration);
			currentSystemConfig.getMonitorLabelList().set(targetIndex,
					targetLabels.get(i));

		}

	}

	/**
	 * Returns the position of the first monitor whose case id number equals caseNumber; when none
	 * matches, it logs an error and returns 0.
	 */
	private static int findConfigurationIndexByCaseNumber(
			SystemConfig systemConfig, int caseNumber) {

		// Look up the index by case ID number
		ArrayList<String> monitorCaseIdList = systemConfig
				.getMonitorCaseIdList();
		for (int i = 0; i < monitorCaseIdList.size(); i++) {
			String caseId = monitorCaseIdList.get(i);
			int caseIdNumber = ApdmFile.getCaseIdNumber(caseId);
			if (caseIdNumber == caseNumber) {
				return i;
			}
		}

		LoggingUtil
				.logError("Did not find sensor with caseNumber "
						+ caseNumber
						+ " in the current system configuration structure");
		return 0;

	}

	/**
	 * DUPLICATE_ID and MISSING_ID get their own failure text. Every other state, including
	 * NONE_ENABLED and DUPLICATE_LABEL, gets the message about enabling body sites.
	 */
	private static void setBadConfigurationEntryStatus(
			ReturnStatus returnStatus, ConfigurationState validityState) {
		if(validityState.equals(ConfigurationState.DUPLICATE_ID)) {
			returnStatus
					.setFailure("The specified configuration is invalid.\n\n* Make sure do not have any duplicate IDs specified in your configuration in the \"Setup\" tab.");			
		}
		else if(validityState.equals(ConfigurationState.MISSING_ID)) {
			returnStatus
					.setFailure("The specified configuration is invalid.\n\n* Make sure that IDs are specified for all enabled body sites in your configuration "
							+ "in the \"Setup\" tab.");			
		}
		else {
			returnStatus
					.setFailure("The specified configuration is invalid.\n\n* Make sure that you enable some body sites in your "
							+ " configuration in the \"Setup\" tab.");
		}
	}

	/**
	 * Converts both configurations' case ids to numbers and builds the mismatch message.
	 * targetSystemConfig supplies the specified ids and systemConfig the docked ones, the reverse
	 * of the parameter order.
	 */
	private static void setBadConfigurationStatus(ReturnStatus returnStatus,
			SystemConfig targetSystemConfig, SystemConfig systemConfig) {
		ArrayList<String> enumeratedCaseIdList = systemConfig
				.getMonitorCaseIdList();
		ArrayList<Integer> enumeratedCaseIdListFormatted = new ArrayList<Integer>();
		for (String caseId : enumeratedCaseIdList) {
			enumeratedCaseIdListFormatted.add(ApdmFile.getCaseIdNumber(caseId));
		}
		ArrayList<Integer> configurationCaseIdListFormatted = new ArrayList<Integer>();
		for (String caseId : targetSystemConfig.getMonitorCaseIdList()) {
			configurationCaseIdListFormatted
					.add(ApdmFile.getCaseIdNumber(caseId));
		}
		setBadConfigurationStatus(returnStatus,
				enumeratedCaseIdListFormatted, configurationCaseIdListFormatted);
	}

	/**
	 * Sorts both lists in place, so the caller's lists come back reordered, then writes one
	 * failure message listing them, for example "These sensors were found docked to your computer:
	 * [5, 12]". An empty docked list gets a sentence saying none were found.
	 */
	private static void setBadConfigurationStatus(ReturnStatus returnStatus,
			ArrayList<Integer> enumeratedCaseIdListFormatted,
			ArrayList<Integer> configurationCaseIdListFormatted) {
		Collections.sort(enumeratedCaseIdListFormatted);
		Collections.sort(configurationCaseIdListFormatted);
		String foundMonitorsString;
		if (enumeratedCaseIdListFormatted.isEmpty()) {
			foundMonitorsString = "No sensors were found docked to your computer"
					+ "\n\n";
		} else {
			foundMonitorsString = "These sensors were found docked to your computer: "
					+ enumeratedCaseIdListFormatted + "\n\n";
		}
		returnStatus
				.setFailure("The wrong configuration is specified and/or the wrong sensors are docked to your computer.\n\n"
						+ foundMonitorsString
						+ "These sensors were specified in the \"Setup\" tab: "
						+ configurationCaseIdListFormatted
						+ "\n\n"
						+ "* Make sure you have chosen the correct body sites to record from by using the Body Site"
						+ " checkboxes on the left.\n\n"
						+ "* Make sure that the IDs of your docked sensors match the IDs you have specified. "
						+ "The unique sensor IDs can be found on the back of each sensor.");
	}

	/**
	 * True only when the silent check finds no problem.
	 */
	public static boolean valid(boolean forceLeftAndRight) {
		return testUserSpecifiedConfiguration(forceLeftAndRight).equals(ConfigurationState.VALID);
	}
	
	/**
	 * Walks every site in the same order as getSystemConfigFromCurrentSpecification, collecting
	 * the ids and labels of enabled sites. Each helper returns null for a disabled site, VALID for
	 * a usable one, or an error state that is returned at once. Problems therefore rank in order:
	 * MISSING_ID at the first bad site, then DUPLICATE_ID, then DUPLICATE_LABEL, then
	 * NONE_ENABLED.
	 */
	public static ConfigurationState testUserSpecifiedConfiguration(boolean forceLeftAndRight) {

		ConfigurationState state = null;
		boolean somethingEnabled = false;
		ArrayList<String> ids = new ArrayList<String>();
		ArrayList<String> labels = new ArrayList<String>();
		state = testUnilateralConfiguration(ids, labels, "config_include_head",
				headLabel,
				"config_head_id");
		// null means the site is disabled and leaves somethingEnabled unchanged.
		if(state != null) {
			if(state != ConfigurationState.VALID) {
				return state;
			}
			// Only a VALID result records that at least one site is enabled.
			somethingEnabled = true;
		}
		state = testUnilateralConfiguration(ids, labels, "config_include_trunk",
				trunkLabel,
				"config_trunk_id");
		if(state != null) {
			if(state != ConfigurationState.VALID) {
				return state;
			}
			somethingEnabled = true;
		}
		state = testBilateralConfiguration(ids, labels, forceLeftAndRight,
				"config_include_upper_arms",
				upperLeftArmLabel,
				upperRightArmLabel,
				"config_left_upper_arm_id",
				"config_right_upper_arm_id");
		if(state != null) {
			if(state != ConfigurationState.VALID) {
				return state;
			}
			somethingEnabled = true;
		}
		state = testBilateralConfiguration(ids, labels, forceLeftAndRight,
				"config_include_arms",
				leftWristLabel,
				rightWristLabel,
				"config_left_arm_id",
				"config_right_arm_id");
		if(state != null) {
			if(state != ConfigurationState.VALID) {
				return state;
			}
			somethingEnabled = true;
		}
		state = testUnilateralConfiguration(ids, labels, "config_include_lumbar",
				lumbarLabel, "config_lumbar_id");
		if(state != null) {
			if(state != ConfigurationState.VALID) {
				return state;
			}
			somethingEnabled = true;
		}
		state = testBilateralConfiguration(ids, labels, forceLeftAndRight,
				"config_include_thighs",
				leftThighLabel,
				rightThighLabel,
				"config_left_thigh_id",
				"config_right_thigh_id");
		if(state != null) {
			if(state != ConfigurationState.VALID) {
				return state;
			}
			somethingEnabled = true;
		}
		state = testBilateralConfiguration(ids, labels, forceLeftAndRight,
				"config_include_legs",
				leftShinLabel, 
				rightShinLabel,
				"config_left_leg_id",
				"config_right_leg_id");
		if(state != null) {
			if(state != ConfigurationState.VALID) {
				return state;
			}
			somethingEnabled = true;
		}
		state = testBilateralConfiguration(ids, labels, forceLeftAndRight,
				"config_include_feet",
				leftFootLabel,
				rightFootLabel,
				"config_left_foot_id",
				"config_right_foot_id");
		if(state != null) {
			if(state != ConfigurationState.VALID) {
				return state;
			}
			somethingEnabled = true;
		}

		state = testUnilateralConfiguration(ids, labels, "config_include_head_2",
				headLabel_2,
				"config_head_id_2");
		if(state != null) {
			if(state != ConfigurationState.VALID) {
				return state;
			}
			somethingEnabled = true;
		}
		state = testUnilateralConfiguration(ids, labels, "config_include_trunk_2",
				trunkLabel_2,
				"config_trunk_id_2");
		if(state != null) {
			if(state != ConfigurationState.VALID) {
				return state;
			}
			somethingEnabled = true;
		}
		state = testBilateralConfiguration(ids, labels, forceLeftAndRight,
				"config_include_upper_arms_2",
				upperLeftArmLabel_2,
				upperRightArmLabel_2,
				"config_left_upper_arm_id_2",
				"config_right_upper_arm_id_2");
		if(state != null) {
			if(state != ConfigurationState.VALID) {
				return state;
			}
			somethingEnabled = true;
		}
		state = testBilateralConfiguration(ids, labels, forceLeftAndRight,
				"config_include_arms_2",
				leftWristLabel_2, 
				rightWristLabel_2,
				"config_left_arm_id_2",
				"config_right_arm_id_2");
		if(state != null) {
			if(state != ConfigurationState.VALID) {
				return state;
			}
			somethingEnabled = true;
		}
		state = testUnilateralConfiguration(ids, labels, "config_include_lumbar_2",
				lumbarLabel_2,
				"config_lumbar_id_2");
		if(state != null) {
			if(state != ConfigurationState.VALID) {
				return state;
			}
			somethingEnabled = true;
		}
		state = testBilateralConfiguration(ids, labels, forceLeftAndRight,
				"config_include_thighs_2",
				leftThighLabel_2,
				rightThighLabel_2,
				"config_left_thigh_id_2",
				"config_right_thigh_id_2");
		if(state != null) {
			if(state != ConfigurationState.VALID) {
				return state;
			}
			somethingEnabled = true;
		}
		state = testBilateralConfiguration(ids, labels, forceLeftAndRight,
				"config_include_legs_2",
				leftShinLabel_2,
				rightShinLabel_2,
				"config_left_leg_id_2",
				"config_right_leg_id_2");
		if(state != null) {
			if(state != ConfigurationState.VALID) {
				return state;
			}
			somethingEnabled = true;
		}
		state = testBilateralConfiguration(ids, labels, forceLeftAndRight,
				"config_include_feet_2",
				leftFootLabel_2,
				rightFootLabel_2,
				"config_left_foot_id_2",
				"config_right_foot_id_2");
		if(state != null) {
			if(state != ConfigurationState.VALID) {
				return state;
			}
			somethingEnabled = true;
		}
		
		// Custom sites use the label text from the properties. Two custom sites with the same
		// label, or a custom label equal to the built-in label of an enabled site, give
		// DUPLICATE_LABEL.
		state = testUnilateralConfiguration(ids, labels, "config_include_custom_1",
				MobilityLabPropertyManager.getInstance().getPropertyValue("config_custom_1_label"),
				"config_custom_1_id");
		if(state != null) {
			if(state != ConfigurationState.VALID) {
				return state;
			}
			somethingEnabled = true;
		}
		state = testUnilateralConfiguration(ids, labels, "config_include_custom_2",
				MobilityLabPropertyManager.getInstance().getPropertyValue("config_custom_2_label"),
				"config_custom_2_id");
		if(state != null) {
			if(state != ConfigurationState.VALID) {
				return state;
			}
			somethingEnabled = true;
		}
		state = testUnilateralConfiguration(ids, labels, "config_include_custom_3",
				MobilityLabPropertyManager.getInstance().getPropertyValue("config_custom_3_label"),
				"config_custom_3_id");
		if(state != null) {
			if(state != ConfigurationState.VALID) {
				return state;
			}
			somethingEnabled = true;
		}
		state = testUnilateralConfiguration(ids, labels, "config_include_custom_4",
				MobilityLabPropertyManager.getInstance().getPropertyValue("config_custom_4_label"),
				"config_custom_4_id");
		if(state != null) {
			if(state != ConfigurationState.VALID) {
				return state;
			}
			somethingEnabled = true;
		}

		// Ids are compared as raw property strings, so "5" twice is a duplicate while "5" and "05"
		// are not, even though both format to the same case id.
		Set<String> IdSet = new HashSet<String>(ids);
		if(IdSet.size() < ids.size()) {
			return ConfigurationState.DUPLICATE_ID;
		}
		
		// Empty labels are never added, so blank custom labels cannot trigger this.
		Set<String> labelSet = new HashSet<String>(labels);
		if(labelSet.size() < labels.size()) {
			return ConfigurationState.DUPLICATE_LABEL;
		}

		// With no enabled site, the lists are empty and the duplicate checks pass trivially, so
		// this is where that case is caught.
		if(!somethingEnabled) {
			return ConfigurationState.NONE_ENABLED;
		}
		return ConfigurationState.VALID;
	}
	
	/**
	 * Returns null when the site is disabled and MISSING_ID when its id is empty. Otherwise it
	 * adds the id and any non-empty label to the shared lists and returns VALID.
	 */
	private static ConfigurationState testUnilateralConfiguration(ArrayList<String> ids, ArrayList<String> labels,
			String includeProperty, String label, String idProperty) {
		if(Boolean.valueOf(MobilityLabPropertyManager.getInstance().getPropertyValue(includeProperty))) {
			if (MobilityLabPropertyManager.getInstance().getPropertyValue(
					idProperty).isEmpty()) {
				return ConfigurationState.MISSING_ID;
			}
			// The id is kept as the raw property text; formatting into a case id happens only when
			// the SystemConfig is built.
			ids.add(MobilityLabPropertyManager.getInstance().getPropertyValue(idProperty));
			if(!label.isEmpty()) {
				labels.add(label);
			}
			return ConfigurationState.VALID;
		}
		return null;
	}
	
	/**
	 * Adds the id and label of each non-empty side before deciding. With forceLeftAndRight both
	 * ids are required; otherwise one is enough. Example: left "7" and right empty gives
	 * MISSING_ID when forced, and VALID with one id added when not.
	 */
	private static ConfigurationState testBilateralConfiguration(ArrayList<String> ids, ArrayList<String> labels, 
			boolean forceLeftAndRight, String includeProperty,
			String leftLabel, String rightLabel,
			String leftIdProperty, String rightIdProperty) {
		if(Boolean.valueOf(MobilityLabPropertyManager.getInstance().getPropertyValue(includeProperty))) {
			String id1 = MobilityLabPropertyManager.getInstance().getPropertyValue(leftIdProperty);
			String id2 = MobilityLabPropertyManager.getInstance().getPropertyValue(rightIdProperty);
			if(!id1.isEmpty()) {
				ids.add(id1);
				if(!leftLabel.isEmpty()) {
					labels.add(leftLabel);
				}
			}
			if(!id2.isEmpty()) {
				ids.add(id2);
				if(!rightLabel.isEmpty()) {
					labels.add(rightLabel);
				}
			}
			if(forceLeftAndRight) {
				if (id1.isEmpty() || id2.isEmpty()) {
					return ConfigurationState.MISSING_ID;
				}
			}
			else {
				if (id1.isEmpty() && id2.isEmpty()) {
					return ConfigurationState.MISSING_ID;
				}
			}
			return ConfigurationState.VALID;
		}
		return null;
	}


	/**
	 * Maps the stored channel index to a channel number through the option table for the hardware
	 * version. Any failure, such as a non-numeric index, an index outside the table or a
	 * non-numeric entry, is logged and the fixed fallback 90 is returned.
	 */
	public static int getWirelessChannel() {
		try {
			int iWireless = Integer
					.parseInt(PropertyManager.getInstance().getPropertyValue(
							"wireless_channel_index"));
			int wirelessChannel;
			if (Activator.getHardwareState().equals("V2"))
				wirelessChannel = Integer
						.parseInt(PropertyManager.V2_WIRELESS_CHANNEL_OPTONS[iWireless]);
			else
				wirelessChannel = Integer
						.parseInt(PropertyManager.WIRELESS_CHANNEL_OPTONS[iWireless]);
			return wirelessChannel;
		} catch (Exception ex) {
			LoggingUtil.logError("Error determining selected wireless channel",
					ex);
		}
		return 90;
	}

	/**
	 * True only when enable_remote holds "true" in any letter case.
	 */
	public static boolean isRemoteEnabled() {
		return Boolean.valueOf(PropertyManager.getInstance().getPropertyValue(
				"enable_remote"));
	}

	/**
	 * Returns the position of the stored button mode within BUTTON_MODES, or 0 when findIndex
	 * gives anything outside 0 to length minus 1.
	 */
	public static int getButtonMode() {
		String lastButtonMode = PropertyManager.getInstance().getPropertyValue("button_mode");
		int lastButtonModeIndex = PropertyManager.findIndex(PropertyManager.BUTTON_MODES, lastButtonMode);
		 
		if (lastButtonModeIndex >= 0 && lastButtonModeIndex < PropertyManager.BUTTON_MODES.length) {
			return lastButtonModeIndex;
		} else {
			return 0;
		}
	}
	
	/**
	 * Converts the stored recording_mode text to a RecordMode; configure reads it once at the
	 * start of its flow.
	 */
	public static RecordMode getRecordMode() {
		return RecordMode.getRecordModeFromString(PropertyManager.getInstance().getPropertyValue("recording_mode"));
	}

	/**
	 * Returns false when label exactly matches a reserved label and true otherwise. Matching is
	 * case-sensitive, so "head" passes while "Head" does not, and a null label throws.
	 */
	public static boolean checkForValidLabel(String label) {
		
		for (int i = 0; i < reservedLabels.length; i++) {
			if (label.equals(reservedLabels[i])) {
				return false;
			}
		}
		
		return true;
		
	}


}
