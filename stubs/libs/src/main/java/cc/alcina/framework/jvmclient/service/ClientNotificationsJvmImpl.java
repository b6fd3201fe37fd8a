// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.jvmclient.service;

import cc.alcina.framework.gwt.client.ClientNotifications;

/**
 * ClientNotifications of a JVM client: log lines to standard out, messages
 * and warnings to standard error.
 */
public class ClientNotificationsJvmImpl implements ClientNotifications {
	@Override
	public void log(String message) {
		System.out.println(message);
	}

	@Override
	public void showMessage(String message) {
		System.err.println("[message] " + message);
	}

	@Override
	public void showWarning(String message) {
		System.err.println("[warning] " + message);
	}
}
