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
		return properties;
	}
}
