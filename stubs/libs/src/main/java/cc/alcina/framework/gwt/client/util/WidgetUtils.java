// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.util;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.Widget;

/**
 * Widget helpers.
 */
public class WidgetUtils {
	/**
	 * Sends a click to the element.
	 */
	public static void click(Element element) {
		element.dispatchEvent(Document.get().createClickEvent(0, 0, 0, 0, 0,
				false, false, false, false));
	}

	/**
	 * The nearest ancestor of the widget (itself included) of the given
	 * class, or null.
	 */
	public static Widget getAncestorWidget(Widget widget, Class<?> clazz) {
		for (Widget cursor = widget; cursor != null; cursor = cursor
				.getParent()) {
			if (clazz.isInstance(cursor)) {
				return cursor;
			}
		}
		return null;
	}
}
