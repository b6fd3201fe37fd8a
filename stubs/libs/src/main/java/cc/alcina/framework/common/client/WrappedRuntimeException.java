// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client;

public class WrappedRuntimeException extends RuntimeException {
	/*
	 * Returns a RuntimeException as it is, and wraps anything else.
	 */
	public static RuntimeException wrap(Throwable throwable) {
		if (throwable instanceof RuntimeException) {
			return (RuntimeException) throwable;
		}
		return new WrappedRuntimeException(throwable);
	}

	public WrappedRuntimeException(String message) {
		super(message);
	}

	public WrappedRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	public WrappedRuntimeException(Throwable cause) {
		super(cause);
	}
}
