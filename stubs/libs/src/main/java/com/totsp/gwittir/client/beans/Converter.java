// Stand-in for the gwittir library interface of this name (not served): written from its callers in this project.
package com.totsp.gwittir.client.beans;

/**
 * Converts a value on its way from one side of a binding to the other.
 */
public interface Converter<F, T> {
	T convert(F original);
}
