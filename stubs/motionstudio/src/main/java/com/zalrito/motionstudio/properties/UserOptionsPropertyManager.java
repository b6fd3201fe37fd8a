// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.properties;

import com.zalrito.common.util.PropertyManagerBase;

import java.util.Properties;

/**
 * The user's options (useroptions.properties in the workspace folder), each
 * "enabled" or "disabled". A dialog with a "do not show again" box turns its
 * option to "disabled".
 */
public class UserOptionsPropertyManager extends PropertyManagerBase {
	public static final String ENABLED = "enabled";

	public static final String DISABLED = "disabled";

	public static final String IN_DOCK_CALIBRATION_WARNING = "in_dock_calibration_warning";

	public static final String MOBILITY_LAB_SHOW_REPORT_BACKGROUND_JOB_DIALOG = "mobility_lab_show_report_background_job_dialog";

	public static final String MOBILITY_LAB_USE_EXTERNAL_ID = "mobility_lab_use_external_id";

	public static final String MOBILITY_LAB_ENABLE_LOGGING_MODE = "mobility_lab_enable_logging_mode";

	public static final String MOBILITY_LAB_PRECONFIGURATION_INFO = "mobility_lab_preconfiguration_info";

	public static final String MOBILITY_LAB_FOOT_MEASUREMENTS = "mobility_lab_foot_measurements";

	public static final String ENABLE_VIDEOGRAPHY = "enable_videography";

	public static final String ENABLE_GOPRO = "enable_gopro";

	private static UserOptionsPropertyManager instance;

	public static synchronized UserOptionsPropertyManager getInstance() {
		if (instance == null) {
			instance = new UserOptionsPropertyManager();
		}
		return instance;
	}

	@Override
	public String getPropertiesFile() {
		return getWorkspacePath() + getFilePathSeparator() + "useroptions.properties";
	}

	@Override
	public String getPropertiesID() {
		return "com.zalrito.motionstudio.useroptions";
	}

	public boolean isEnabled(String option) {
		return ENABLED.equals(getPropertyValue(option));
	}

	public void setEnabled(String option, boolean enabled) {
		setPropertyValue(option, enabled ? ENABLED : DISABLED);
		saveProperties();
	}

	@Override
	protected Properties getDefaultProperties() {
		Properties properties = new Properties();
		properties.setProperty(IN_DOCK_CALIBRATION_WARNING, ENABLED);
		properties.setProperty(MOBILITY_LAB_SHOW_REPORT_BACKGROUND_JOB_DIALOG, ENABLED);
		properties.setProperty(MOBILITY_LAB_USE_EXTERNAL_ID, DISABLED);
		properties.setProperty(MOBILITY_LAB_ENABLE_LOGGING_MODE, DISABLED);
		properties.setProperty(MOBILITY_LAB_PRECONFIGURATION_INFO, ENABLED);
		properties.setProperty(MOBILITY_LAB_FOOT_MEASUREMENTS, DISABLED);
		properties.setProperty(ENABLE_VIDEOGRAPHY, DISABLED);
		properties.setProperty(ENABLE_GOPRO, DISABLED);
		return properties;
	}
}
