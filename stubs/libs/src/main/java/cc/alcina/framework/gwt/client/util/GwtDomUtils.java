// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.util;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;

/**
 * DOM helpers.
 */
public class GwtDomUtils {
	/**
	 * Whether neither the element nor any of its ancestors is hidden
	 * (display none).
	 */
	public static boolean isVisibleAncestorChain(Element element) {
		for (Element cursor = element; cursor != null; cursor = cursor
				.getParentElement()) {
			if (Style.Display.NONE.getCssName()
					.equals(cursor.getStyle().getDisplay())) {
				return false;
			}
		}
		return true;
	}
}
