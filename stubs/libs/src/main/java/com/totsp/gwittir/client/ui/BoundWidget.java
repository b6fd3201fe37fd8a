// Stand-in for the gwittir library interface of this name (not served): written from its callers in this project.
package com.totsp.gwittir.client.ui;

import java.util.Comparator;

import com.totsp.gwittir.client.action.BindingAction;

/**
 * A widget showing (and maybe editing) a value of a model, through a
 * binding action.
 */
public interface BoundWidget<T> {
	BindingAction getAction();

	Comparator getComparator();

	Object getModel();

	T getValue();

	void setAction(BindingAction action);

	void setComparator(Comparator comparator);

	void setModel(Object model);

	void setValue(T value);
}
