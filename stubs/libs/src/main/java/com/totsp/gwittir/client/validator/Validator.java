// Stand-in for the gwittir class of this name (not served): written from its callers in this project.
package com.totsp.gwittir.client.validator;

/**
 * Checks a value entered for a property. Returns the value to store (which
 * may be a converted form of the input) or throws ValidationException with
 * the message to show.
 */
public interface Validator {
	Object validate(Object value) throws ValidationException;
}
