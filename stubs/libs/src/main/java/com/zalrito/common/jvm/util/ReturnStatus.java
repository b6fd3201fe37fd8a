// Stand-in for the maker's library class com.zalrito.common.jvm.util.ReturnStatus (not published): written from its callers in this project.
package com.zalrito.common.jvm.util;

/**
 * The outcome of an operation, filled in by the callee: success (the state of a new or cleared
 * status), warning, failure or cancelled, with a message (empty until one is set: callers wait for
 * one), an optional exception and return object.
 */
public class ReturnStatus {
	public enum State {
		SUCCESS, WARNING, FAILURE, CANCELLED
	}

	private State state = State.SUCCESS;

	private String message = "";

	private Exception exception;

	private Object returnObject;

	public boolean cancelled() {
		return state == State.CANCELLED;
	}

	/**
	 * Back to a new status: success, an empty message, no exception or return object.
	 */
	public void clear() {
		state = State.SUCCESS;
		message = "";
		exception = null;
		returnObject = null;
	}

	public boolean failure() {
		return state == State.FAILURE;
	}

	public Exception getException() {
		return exception;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * The message, followed by the exception's own message when there is an exception.
	 */
	public String getMessageWithException() {
		if (exception == null) {
			return message;
		}
		String exceptionMessage = exception.getMessage() != null ? exception.getMessage()
				: exception.getClass().getName();
		return message == null || message.isEmpty() ? exceptionMessage
				: message + "\n\n" + exceptionMessage;
	}

	public Object getReturnObject() {
		return returnObject;
	}

	/**
	 * The state (as getState()).
	 */
	public State getStatus() {
		return getState();
	}

	public State getState() {
		return state;
	}

	public void setCancelled() {
		state = State.CANCELLED;
	}

	public void setFailure() {
		state = State.FAILURE;
	}

	public void setFailure(String message) {
		setFailure();
		this.message = message;
	}

	public void setFailure(String message, Exception exception) {
		setFailure(message);
		this.exception = exception;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setReturnObject(Object returnObject) {
		this.returnObject = returnObject;
	}

	public void setSuccess() {
		state = State.SUCCESS;
	}

	public void setSuccess(String message) {
		setSuccess();
		this.message = message;
	}

	public void setWarning(String message) {
		state = State.WARNING;
		this.message = message;
	}

	public boolean success() {
		return state == State.SUCCESS;
	}

	public boolean warning() {
		return state == State.WARNING;
	}

	@Override
	public String toString() {
		return state + (message == null ? "" : ": " + message);
	}
}
