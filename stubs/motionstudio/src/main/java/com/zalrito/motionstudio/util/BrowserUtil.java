// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;

/**
 * Creates the embedded browser of the application's HTML views: the
 * platform's default browser (WebKitGTK on Linux), JavaScript on.
 */
public class BrowserUtil {
	public static Browser getBrowser(Composite parent) {
		Browser browser;
		try {
			browser = new Browser(parent, SWT.NONE);
		} catch (SWTError e) {
			LoggingUtil.logError("Could not create the embedded browser", e);
			throw e;
		}
		browser.setJavascriptEnabled(true);
		return browser;
	}
}
