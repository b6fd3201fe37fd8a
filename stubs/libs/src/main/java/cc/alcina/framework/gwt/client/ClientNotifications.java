// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client;

/**
 * Where the client reports log lines and user-facing messages; the host registers the
 * implementation in the Registry.
 */
public interface ClientNotifications {
	void log(String message);

	void showMessage(String message);

	void showWarning(String message);
}
