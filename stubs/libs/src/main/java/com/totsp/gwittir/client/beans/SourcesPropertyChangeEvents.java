// Stand-in for the gwittir class of this name (not served): written from its callers in this project.
package com.totsp.gwittir.client.beans;

import java.beans.PropertyChangeListener;

/**
 * A bean that reports changes of its properties to java.beans listeners.
 */
public interface SourcesPropertyChangeEvents {
	void addPropertyChangeListener(PropertyChangeListener listener);

	void addPropertyChangeListener(String propertyName,
			PropertyChangeListener listener);

	void removePropertyChangeListener(PropertyChangeListener listener);

	void removePropertyChangeListener(String propertyName,
			PropertyChangeListener listener);
}
