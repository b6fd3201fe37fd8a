/*
 * Checked exception that DataServer.login throws when the server rejects the credentials.
 */
package com.zalrito.mobilitylab.net;

public class BadLoginException extends Exception {

	private static final long serialVersionUID = -4408372069158448363L;

	public BadLoginException(String msg) {
		super(msg);
	}

}
