// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.dirndl.model;

import cc.alcina.framework.common.client.csobjects.Bindable;

/**
 * Base of UI models: a Bindable bean (property changes reach listeners)
 * that the UI renders.
 */
public class Model extends Bindable {
	private static final long serialVersionUID = 1L;
}
