// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.util;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * The application's fonts, from the system font: "normal", "bold",
 * "bold_group_title" (bold, 2 points larger), and "normal+N" / "bold+N"
 * (N = 1..MAX_INCREASE points larger).
 */
public class FontUtil {
	public static final int MAX_INCREASE = 48;

	private static FontRegistry registry;

	/**
	 * The registry (made on first use, on the UI thread's display).
	 */
	public static synchronized FontRegistry getRegistry() {
		if (registry == null) {
			Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
			FontRegistry fonts = new FontRegistry(display);
			FontData[] base = display.getSystemFont().getFontData();
			fonts.put("normal", derive(base, 0, SWT.NORMAL));
			fonts.put("bold", derive(base, 0, SWT.BOLD));
			fonts.put("bold_group_title", derive(base, 2, SWT.BOLD));
			for (int increase = 1; increase <= MAX_INCREASE; increase++) {
				fonts.put("normal+" + increase, derive(base, increase, SWT.NORMAL));
				fonts.put("bold+" + increase, derive(base, increase, SWT.BOLD));
			}
			registry = fonts;
		}
		return registry;
	}

	private static FontData[] derive(FontData[] base, int increase, int style) {
		FontData[] result = new FontData[base.length];
		for (int idx = 0; idx < base.length; idx++) {
			result[idx] = new FontData(base[idx].getName(), base[idx].getHeight() + increase, style);
		}
		return result;
	}
}
