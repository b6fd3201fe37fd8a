// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.util;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.nio.file.Paths;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;
import org.osgi.framework.Bundle;

/**
 * The workspace folder and the working project (data) folder in it.
 * Workspace: the Eclipse instance location when the platform runs, else the
 * system property osgi.instance.area, else the working directory. The
 * working folder is a project folder of the workspace, set by
 * setWorkingFolder; workspace paths are relative to the workspace folder.
 */
public class WorkspaceUtil {
	private static volatile String workingFolderName = "";

	/**
	 * The file of a plug-in: directory/fileName inside the bundle pluginId
	 * (extracted to a file if needed), or, without a running platform, the
	 * class path resource of that name. A file that does not exist is
	 * returned when neither has it.
	 */
	public static File getFileFromPlugin(String pluginId, String directory, String fileName) {
		String path = directory + "/" + fileName;
		try {
			URL url = null;
			if (Platform.isRunning()) {
				Bundle bundle = Platform.getBundle(pluginId);
				if (bundle != null) {
					url = bundle.getEntry(path);
					if (url != null) {
						url = FileLocator.toFileURL(url);
					}
				}
			}
			if (url == null) {
				url = WorkspaceUtil.class.getClassLoader().getResource(path);
				if (url == null) {
					url = Thread.currentThread().getContextClassLoader().getResource(path);
				}
			}
			if (url != null && "file".equals(url.getProtocol())) {
				return new File(url.toURI());
			}
		} catch (Exception e) {
			LoggingUtil.logError("Could not locate " + path + " in " + pluginId, e);
		}
		return new File(directory, fileName);
	}

	public static String getFilePathFromWorkspacePath(IPath workspacePath) {
		return getWorkspaceDirectoryAsFilePath() + File.separator + workspacePath.makeRelative().toOSString();
	}

	public static String getFilePathFromWorkspacePath(String workspacePath) {
		return getFilePathFromWorkspacePath(IPath.fromOSString(workspacePath));
	}

	/**
	 * The working folder as a workspace path ("/" + its name).
	 */
	public static IPath getWorkingDataDirectory() {
		return IPath.fromOSString("/" + workingFolderName);
	}

	public static File getWorkingDataDirectoryAsFile() {
		return new File(getFilePathFromWorkspacePath(getWorkingDataDirectory()));
	}

	public static String getWorkspaceDirectoryAsFilePath() {
		if (Platform.isRunning()) {
			Location location = Platform.getInstanceLocation();
			if (location != null && location.getURL() != null) {
				return toPath(location.getURL().toString());
			}
		}
		String instanceArea = System.getProperty("osgi.instance.area");
		if (instanceArea != null && !instanceArea.isEmpty()) {
			return toPath(instanceArea);
		}
		return System.getProperty("user.dir");
	}

	public static String getWorkspacePath() {
		return getWorkspaceDirectoryAsFilePath();
	}

	/**
	 * The stand-in keeps no resource model of the workspace: files are read
	 * from disk each time, so there is nothing to refresh.
	 */
	public static void refreshResources() {
	}

	/**
	 * Makes the project folder of this name the working folder, creating it
	 * (in the workspace folder) if create is true.
	 */
	public static void setWorkingFolder(String projectName, boolean create) {
		workingFolderName = projectName;
		if (create) {
			getWorkingDataDirectoryAsFile().mkdirs();
		}
	}

	private static String toPath(String locationUrl) {
		String path;
		if (locationUrl.startsWith("file:")) {
			try {
				path = Paths.get(URI.create(locationUrl.replace(" ", "%20"))).toString();
			} catch (RuntimeException e) {
				path = locationUrl.substring("file:".length());
			}
		} else {
			path = locationUrl;
		}
		while (path.length() > 1 && path.endsWith(File.separator)) {
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}
}
