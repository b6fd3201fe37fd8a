/*
 * Checked exception with a message, declared by Synchronizer.synchronizeTrials.
 */
package com.zalrito.mobilitylab.opdm;

public class SynchronizationException extends Exception {

	private static final long serialVersionUID = 1L;

	public SynchronizationException(String message) {
		super(message);
	}
}
