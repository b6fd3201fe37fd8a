// Stand-in for the handler of the command org.eclipselabs.p2.rcpupdate.update (a p2 update plug-in the host ships, not served):
// it does no update; it looks at the update location the program sets and reports what it finds there.
package com.zalrito.motionstudio;

import com.zalrito.motionstudio.util.LoggingUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Checks the update location (Activator.getUpdateHost: the custom update URL
 * the plug-in sets, else the update_url setting) for the index files of a p2
 * repository and reports the outcome in a dialog and the log.
 */
public class UpdateHandler extends AbstractHandler {
	static final String[] REPOSITORY_FILES = { "p2.index", "content.jar", "content.xml", "compositeContent.jar",
			"compositeContent.xml", "artifacts.jar", "artifacts.xml" };

	@Override
	public Object execute(ExecutionEvent event) {
		String report = check(Activator.getUpdateHost());
		LoggingUtil.logInfo("Update check: " + report);
		Display display = Display.getDefault();
		display.syncExec(() -> MessageDialog.openInformation(display.getActiveShell(), "Software Updates", report));
		return report;
	}

	/**
	 * What the location holds: the repository files found (with their
	 * sizes), or why none could be read.
	 */
	static String check(String location) {
		if (location == null || location.isEmpty()) {
			return "No update location is set.";
		}
		String base = location.endsWith("/") ? location : location + "/";
		List<String> found = new ArrayList<>();
		String problem = null;
		for (String name : REPOSITORY_FILES) {
			try {
				URL url = URI.create(base).resolve(name).toURL();
				URLConnection connection = url.openConnection();
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				if (connection instanceof HttpURLConnection
						&& ((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_OK) {
					continue;
				}
				try (var in = connection.getInputStream()) {
					found.add(name + " (" + in.transferTo(OutputStream.nullOutputStream()) + " bytes)");
				}
			} catch (IOException | IllegalArgumentException e) {
				problem = e.getClass().getSimpleName() + ": " + e.getMessage();
			}
		}
		if (!found.isEmpty()) {
			return "Update location " + location + " holds an update site: " + String.join(", ", found) + ".";
		}
		return "Update location " + location + " holds no update site"
				+ (problem == null ? "." : " (" + problem + ").");
	}
}
