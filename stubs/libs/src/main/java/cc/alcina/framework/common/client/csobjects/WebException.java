// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.csobjects;

/**
 * A failure reported by a server call to its client.
 */
public class WebException extends Exception {
	private static final long serialVersionUID = 1L;

	public WebException() {
	}

	public WebException(String message) {
		super(message);
	}

	public WebException(Throwable cause) {
		super(cause);
	}
}
