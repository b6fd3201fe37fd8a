// Stand-in for the gwittir library interface of this name (not served): written from its callers in this project.
package com.totsp.gwittir.client.action;

/**
 * What a bound widget does with its binding (set up, bind, unbind,
 * execute).
 */
public interface BindingAction<T> {
	void bind(T widget);

	void execute(T widget);

	void set(T widget);

	void unbind(T widget);
}
