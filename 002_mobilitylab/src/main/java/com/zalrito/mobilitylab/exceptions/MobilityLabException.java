/*
 * Checked exception that carries only a message string and no cause.
 */
package com.zalrito.mobilitylab.exceptions;

public class MobilityLabException extends Exception {
	private static final long serialVersionUID = -8199303362540359291L;

	public MobilityLabException(String string) {
		super(string);
	}
}
