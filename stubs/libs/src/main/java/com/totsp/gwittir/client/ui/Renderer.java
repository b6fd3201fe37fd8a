// Stand-in for the gwittir class of this name (not served): written from its callers in this project.
package com.totsp.gwittir.client.ui;

/**
 * Turns a value into its displayed form, e.g. a user id into the user name.
 */
public interface Renderer<T, R> {
	R render(T o);
}
