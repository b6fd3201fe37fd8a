// Stand-in for the gwittir library interface of this name (not served): written from its callers in this project.
package com.totsp.gwittir.client.ui.util;

import com.totsp.gwittir.client.ui.BoundWidget;

/**
 * Makes the widget a field is shown with.
 */
public interface BoundWidgetProvider<T extends BoundWidget> {
	T get();
}
