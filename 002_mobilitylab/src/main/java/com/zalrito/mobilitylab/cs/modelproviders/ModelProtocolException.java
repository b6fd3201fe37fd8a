package com.zalrito.mobilitylab.cs.modelproviders;

/**
 * Failure of a model protocol request. The servlet answers it with the error code as HTTP status
 * (500, internal server error, unless the thrower gives another) and the message.
 */
public class ModelProtocolException extends Exception {
	private static final long serialVersionUID = 1L;

	public static final int DEFAULT_ERROR_CODE = 500;

	private final int errorCode;

	public ModelProtocolException(String message) {
		this(message, null, DEFAULT_ERROR_CODE);
	}

	public ModelProtocolException(String message, Throwable cause) {
		this(message, cause, DEFAULT_ERROR_CODE);
	}

	public ModelProtocolException(String message, Throwable cause, int errorCode) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
