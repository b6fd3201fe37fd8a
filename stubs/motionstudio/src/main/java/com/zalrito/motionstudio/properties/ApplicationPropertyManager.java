// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.properties;

import com.zalrito.common.util.PropertyManagerBase;

import java.io.File;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;

/**
 * The host application's settings, kept outside the workspace because they
 * choose it (application.properties in the Eclipse configuration area, else
 * in ".motionstudio" of the user's home): workspace to open (workspace_dir),
 * configured hardware type, research release flag, update URL, last
 * workspace.
 */
public class ApplicationPropertyManager extends PropertyManagerBase {
	private static ApplicationPropertyManager instance;

	public static synchronized ApplicationPropertyManager getInstance() {
		if (instance == null) {
			instance = new ApplicationPropertyManager();
		}
		return instance;
	}

	@Override
	public String getPropertiesFile() {
		String folder = null;
		if (Platform.isRunning() && Platform.getConfigurationLocation() != null
				&& Platform.getConfigurationLocation().getURL() != null) {
			folder = Platform.getConfigurationLocation().getURL().getPath();
		}
		if (folder == null || folder.isEmpty()) {
			String area = System.getProperty("osgi.configuration.area");
			folder = area != null && !area.isEmpty() ? area.replaceFirst("^file:", "")
					: System.getProperty("user.home") + File.separator + ".motionstudio";
		}
		return new File(folder, "application.properties").getPath();
	}

	@Override
	public String getPropertiesID() {
		return "com.zalrito.motionstudio.application";
	}

	@Override
	protected Properties getDefaultProperties() {
		Properties properties = new Properties();
		properties.setProperty("configured_hardware_type", "");
		properties.setProperty("research_release", "false");
		properties.setProperty("update_url", "");
		properties.setProperty("last_workspace", "");
		properties.setProperty("workspace_dir", "");
		return properties;
	}
}
