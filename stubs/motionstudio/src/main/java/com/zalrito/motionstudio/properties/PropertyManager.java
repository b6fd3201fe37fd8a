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
	/**
	 * The wireless channels offered (first and second generation radio); the setting
	 * "wireless_channel_index" is an index into the list of the hardware in use.
	 */
	public static final String[] WIRELESS_CHANNEL_OPTONS = channels(0, 99);

	public static final String[] V2_WIRELESS_CHANNEL_OPTONS = channels(0, 99);

	/**
	 * What a sensor does when its button is pressed; the setting "button_mode" holds the name,
	 * the sensor's configuration the index.
	 */
	public static final String[] BUTTON_MODES = { "Disabled", "Annotation" };

	private static PropertyManager instance;

	private static String[] channels(int first, int last) {
		String[] channels = new String[last - first + 1];
		for (int idx = 0; idx < channels.length; idx++) {
			channels[idx] = String.valueOf(first + idx);
		}
		return channels;
	}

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
		properties.setProperty("context_dump_file",
				getWorkspacePath() + getFilePathSeparator() + "access_point_context.properties");
		return properties;
	}
}
