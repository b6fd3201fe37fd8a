// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio;

import com.zalrito.common.util.CrossAppProvider;
import com.zalrito.motionstudio.models.CheckBeforeClosing;
import com.zalrito.motionstudio.properties.ApplicationPropertyManager;
import com.zalrito.motionstudio.util.LoggingUtil;
import com.zalrito.motionstudio.util.WorkspaceUtil;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.FrameworkUtil;

/**
 * The host application's bundle activator and its shared state: product
 * name and version, application and hardware state, update settings, the
 * embedded web server (the Equinox Jetty HTTP service that serves the
 * servlets plug-ins declare) and the parts asked before closing.
 */
public class Activator implements BundleActivator {
	public static final String PLUGIN_ID = "com.zalrito.motionstudio";

	public static final String APPLICATION_NAME = "MOTION_STUDIO";

	public static final String JETTY_PORT_PROPERTY = "org.eclipse.equinox.http.jetty.http.port";

	public static final String JETTY_HOST_PROPERTY = "org.eclipse.equinox.http.jetty.http.host";

	public static final String INSTALL_DIRECTORY_PROPERTY = "com.zalrito.motionstudio.installDirectory";

	static final String[] HTTP_BUNDLES = { "org.eclipse.equinox.http.servlet",
			"org.eclipse.equinox.http.jetty", "org.eclipse.equinox.http.registry" };

	private static volatile String applicationState = APPLICATION_NAME;

	private static volatile String hardwareState;

	private static volatile String productName = "Motion Studio";

	private static volatile String productVersion = "";

	private static volatile String customUpdateURL;

	private static volatile boolean updateAvailable;

	private static Boolean workspaceChanged;

	private static volatile java.io.File lastRecordedFile;

	private static volatile Integer jettyPort;

	private static final List<CheckBeforeClosing> checkBeforeClosingListeners = new CopyOnWriteArrayList<>();

	private static volatile BundleContext context;

	public static void addCheckBeforeClosingListener(CheckBeforeClosing listener) {
		checkBeforeClosingListeners.add(listener);
	}

	/**
	 * Asks each part registered with addCheckBeforeClosingListener (in order);
	 * false if any of them keeps the application open.
	 */
	public static boolean checkBeforeClosing() {
		boolean close = true;
		for (CheckBeforeClosing listener : checkBeforeClosingListeners) {
			close &= listener.checkBeforeClose();
		}
		return close;
	}

	public static String getApplicationState() {
		return applicationState;
	}

	public static BundleContext getContext() {
		return context;
	}

	public static String getCustomUpdateURL() {
		return customUpdateURL;
	}

	/**
	 * "V1" or "V2": set by the hardware check, until then the configured
	 * hardware type of the application properties ("V2" if none).
	 */
	public static String getHardwareState() {
		if (hardwareState == null) {
			String configured = ApplicationPropertyManager.getInstance()
					.getPropertyValue("configured_hardware_type");
			return configured == null || configured.isEmpty() ? "V2" : configured;
		}
		return hardwareState;
	}

	/**
	 * The install folder, ending with a separator: the system property
	 * INSTALL_DIRECTORY_PROPERTY, else the Eclipse install location, else the
	 * working directory.
	 */
	public static String getInstallDirectory() {
		String path = System.getProperty(INSTALL_DIRECTORY_PROPERTY);
		if ((path == null || path.isEmpty()) && Platform.isRunning()) {
			Location location = Platform.getInstallLocation();
			if (location != null && location.getURL() != null) {
				String url = location.getURL().toString();
				try {
					path = url.startsWith("file:") ? Paths.get(URI.create(url.replace(" ", "%20"))).toString()
							: url;
				} catch (RuntimeException e) {
					path = location.getURL().getPath();
				}
			}
		}
		if (path == null || path.isEmpty()) {
			path = System.getProperty("user.dir");
		}
		return path.endsWith(File.separator) ? path : path + File.separator;
	}

	/**
	 * The image of this bundle at the path (e.g. "icons/x.png"); null if it
	 * has none or the platform does not run.
	 */
	public static org.eclipse.jface.resource.ImageDescriptor getImageDescriptor(String path) {
		Bundle bundle = Platform.isRunning() ? Platform.getBundle(PLUGIN_ID) : null;
		return bundle == null || bundle.getEntry(path) == null ? null
				: org.eclipse.ui.plugin.AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * The port of the web server: the one it was started on, else the
	 * configured JETTY_PORT_PROPERTY, else null.
	 */
	public static Integer getJettyPort() {
		if (jettyPort == null) {
			String configured = System.getProperty(JETTY_PORT_PROPERTY);
			if (configured != null && !configured.isEmpty()) {
				return Integer.valueOf(configured.trim());
			}
		}
		return jettyPort;
	}

	public static String getProductName() {
		return productName;
	}

	public static String getProductVersion() {
		return productVersion;
	}

	/**
	 * The project folder the host works in.
	 */
	public static String getProjectName() {
		return "MotionStudioProject";
	}

	/**
	 * Where updates come from: the custom update URL if set, else the
	 * "update_url" application property; "" if neither.
	 */
	public static String getUpdateHost() {
		String url = customUpdateURL;
		if (url == null || url.isEmpty()) {
			url = ApplicationPropertyManager.getInstance().getPropertyValue("update_url");
		}
		return url == null ? "" : url;
	}

	public static boolean isUpdateAvailable() {
		return updateAvailable;
	}

	/**
	 * True if this run's workspace differs from the one of the previous run
	 * (kept as the "last_workspace" application property); the answer is
	 * worked out once per run.
	 */
	public static synchronized boolean isWorkspaceChanged() {
		if (workspaceChanged == null) {
			ApplicationPropertyManager properties = ApplicationPropertyManager.getInstance();
			String current = WorkspaceUtil.getWorkspaceDirectoryAsFilePath();
			String last = properties.getPropertyValue("last_workspace");
			workspaceChanged = !current.equals(last);
			if (workspaceChanged) {
				properties.setPropertyValue("last_workspace", current);
				properties.saveProperties();
			}
		}
		return workspaceChanged;
	}

	public static void setApplicationState(String applicationState) {
		Activator.applicationState = applicationState;
	}

	public static void setCustomUpdateURL(String customUpdateURL) {
		Activator.customUpdateURL = customUpdateURL;
	}

	public static void setHardwareState(String hardwareState) {
		Activator.hardwareState = hardwareState;
	}

	/**
	 * The file a record screen saved last.
	 */
	public static void setLastRecordedFile(java.io.File lastRecordedFile) {
		Activator.lastRecordedFile = lastRecordedFile;
	}

	public static void setProductName(String productName) {
		Activator.productName = productName;
		// the shared code names exports after the product
		CrossAppProvider.getInstance().setProductName(productName);
	}

	public static void setProductVersion(String productVersion) {
		Activator.productVersion = productVersion;
	}

	public static void setUpdateAvailable(boolean updateAvailable) {
		Activator.updateAvailable = updateAvailable;
	}

	/**
	 * Starts the embedded web server: the Equinox HTTP service on Jetty, on
	 * 127.0.0.1 and the configured port (a free one if none is set), with
	 * the registry that serves the servlets plug-ins declare. False if the
	 * bundles are missing or do not start (or no OSGi framework runs).
	 */
	public static synchronized boolean startJettyServer() {
		Bundle self = FrameworkUtil.getBundle(Activator.class);
		BundleContext bundleContext = context != null ? context : self == null ? null : self.getBundleContext();
		if (bundleContext == null && !Platform.isRunning()) {
			LoggingUtil.logError("Web server not started: no OSGi framework");
			return false;
		}
		try {
			if (System.getProperty(JETTY_PORT_PROPERTY) == null) {
				try (ServerSocket socket = new ServerSocket(0)) {
					System.setProperty(JETTY_PORT_PROPERTY, String.valueOf(socket.getLocalPort()));
				}
			}
			if (System.getProperty(JETTY_HOST_PROPERTY) == null) {
				System.setProperty(JETTY_HOST_PROPERTY, "127.0.0.1");
			}
			for (String name : HTTP_BUNDLES) {
				Bundle bundle = findBundle(bundleContext, name);
				if (bundle == null) {
					LoggingUtil.logError("Web server not started: bundle " + name + " is missing");
					return false;
				}
				if (bundle.getState() != Bundle.ACTIVE) {
					// started without its lazy activation policy: only then does the Jetty bundle start its server
					bundle.start();
				}
			}
			jettyPort = Integer.valueOf(System.getProperty(JETTY_PORT_PROPERTY).trim());
			LoggingUtil.logInfo("Web server started on port " + jettyPort);
			return true;
		} catch (BundleException | IOException | RuntimeException e) {
			LoggingUtil.logError("Web server not started", e);
			return false;
		}
	}

	/**
	 * The installed bundle of this name (through the platform when it runs,
	 * else the bundle context), or null.
	 */
	private static Bundle findBundle(BundleContext bundleContext, String symbolicName) {
		if (Platform.isRunning()) {
			return Platform.getBundle(symbolicName);
		}
		for (Bundle bundle : bundleContext.getBundles()) {
			if (symbolicName.equals(bundle.getSymbolicName())) {
				return bundle;
			}
		}
		return null;
	}

	@Override
	public void start(BundleContext bundleContext) throws Exception {
		context = bundleContext;
	}

	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		context = null;
	}
}
