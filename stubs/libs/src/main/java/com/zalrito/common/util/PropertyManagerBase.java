// Stand-in for the maker's library class of this name (com.zalrito.common, not published): written from its callers in this project.
package com.zalrito.common.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * A properties file of the application. The subclass names the file
 * (getPropertiesFile) and the default values (getDefaultProperties). The file
 * is read on first use; a key that is not in it has its default value.
 * setPropertyValue changes the value in memory, saveProperties writes every
 * value (defaults included) back to the file.
 */
public abstract class PropertyManagerBase {
	/**
	 * The index of value in array, or -1 if it is not there (or either is
	 * null).
	 */
	public static int findIndex(String[] array, String value) {
		if (array == null || value == null) {
			return -1;
		}
		for (int idx = 0; idx < array.length; idx++) {
			if (value.equals(array[idx])) {
				return idx;
			}
		}
		return -1;
	}

	private Properties properties;

	private Properties defaultProperties;

	public boolean getBooleanPropertyValue(String key) {
		return Boolean.parseBoolean(getPropertyValue(key));
	}

	public String getDefaultPropertyValue(String key) {
		return defaults().getProperty(key);
	}

	public String getFilePathSeparator() {
		return File.separator;
	}

	/**
	 * The values in effect (defaults behind them), read from the file on
	 * first use.
	 */
	public synchronized Properties getProperties() {
		if (properties == null) {
			properties = new Properties(defaults());
			Path path = Paths.get(getPropertiesFile());
			if (Files.isRegularFile(path)) {
				try (InputStream in = Files.newInputStream(path)) {
					properties.load(in);
				} catch (IOException e) {
					Log.getInstance().logError(
							"Unable to read properties file " + path, e);
				}
			}
		}
		return properties;
	}

	/**
	 * Path of the properties file.
	 */
	public abstract String getPropertiesFile();

	/**
	 * Identifies these properties (e.g. the plug-in id); written as the
	 * comment of the file.
	 */
	public abstract String getPropertiesID();

	/**
	 * The value of key, its default if unset, or null if it has neither.
	 */
	public String getPropertyValue(String key) {
		return getProperties().getProperty(key);
	}

	/**
	 * The workspace folder: the Eclipse instance location (system property
	 * osgi.instance.area) if set, otherwise the working directory.
	 */
	public String getWorkspacePath() {
		String instanceArea = System.getProperty("osgi.instance.area");
		if (instanceArea != null && !instanceArea.isEmpty()) {
			String path;
			if (instanceArea.startsWith("file:")) {
				try {
					path = Paths.get(URI.create(instanceArea.replace(" ", "%20")))
							.toString();
				} catch (RuntimeException e) {
					path = instanceArea.substring("file:".length());
				}
			} else {
				path = instanceArea;
			}
			while (path.length() > 1 && path.endsWith(File.separator)) {
				path = path.substring(0, path.length() - 1);
			}
			return path;
		}
		return System.getProperty("user.dir");
	}

	/**
	 * Writes all values (defaults included) to the properties file, creating
	 * its folder if needed. A failure to write is logged as an error.
	 */
	public synchronized void saveProperties() {
		Properties all = new Properties();
		Properties current = getProperties();
		for (String key : current.stringPropertyNames()) {
			all.setProperty(key, current.getProperty(key));
		}
		Path path = Paths.get(getPropertiesFile());
		try {
			if (path.getParent() != null) {
				Files.createDirectories(path.getParent());
			}
			try (OutputStream out = Files.newOutputStream(path)) {
				all.store(out, getPropertiesID());
			}
		} catch (IOException e) {
			Log.getInstance().logError(
					"Unable to write properties file " + path, e);
		}
	}

	/**
	 * Sets the value in memory (saveProperties writes it); a null value
	 * returns the key to its default.
	 */
	public void setPropertyValue(String key, String value) {
		if (value == null) {
			getProperties().remove(key);
		} else {
			getProperties().setProperty(key, value);
		}
	}

	protected abstract Properties getDefaultProperties();

	private synchronized Properties defaults() {
		if (defaultProperties == null) {
			defaultProperties = getDefaultProperties();
			if (defaultProperties == null) {
				defaultProperties = new Properties();
			}
		}
		return defaultProperties;
	}
}
