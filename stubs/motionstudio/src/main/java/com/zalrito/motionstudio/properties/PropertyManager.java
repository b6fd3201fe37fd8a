// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.properties;

import com.zalrito.common.util.PropertyManagerBase;

import java.util.Properties;

/**
 * The host application's recording settings (motion_studio.properties in the
 * workspace folder): recording mode, button mode, wireless channel,
 * configured monitors, and the values imported with a study.
 */
public class PropertyManager extends PropertyManagerBase {
	private static PropertyManager instance;

	public static synchronized PropertyManager getInstance() {
		if (instance == null) {
			instance = new PropertyManager();
		}
		return instance;
	}

	@Override
	public String getPropertiesFile() {
		return getWorkspacePath() + getFilePathSeparator() + "motion_studio.properties";
	}

	@Override
	public String getPropertiesID() {
		return "com.zalrito.motionstudio";
	}

	@Override
	protected Properties getDefaultProperties() {
		Properties properties = new Properties();
		properties.setProperty("recording_mode", "");
		properties.setProperty("button_mode", "");
		properties.setProperty("wireless_channel_index", "0");
		properties.setProperty("configured_monitor_ids", "");
		properties.setProperty("configured_monitor_labels", "");
		properties.setProperty("hardware_proxy_mode", "");
		properties.setProperty("hardware_proxy_replay_path", "");
		return properties;
	}
}
