// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.gwittir.widget;

import com.google.gwt.user.client.ui.FlowPanel;

/**
 * A widget for choosing one or more objects from a list.
 */
public class BoundSelector extends FlowPanel {
}
