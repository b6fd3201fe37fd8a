// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * The application's workbench window (size, menu bar, title: the product's
 * name), and helpers for it: its title, and the navigator view of the
 * working folder.
 */
public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {
	public static final String NAVIGATOR_VIEW_ID = "org.eclipse.ui.navigator.ProjectExplorer";

	public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		super(configurer);
	}

	@Override
	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
		return new ApplicationActionBarAdvisor(configurer);
	}

	@Override
	public void preWindowOpen() {
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		configurer.setInitialSize(new Point(1200, 800));
		configurer.setShowMenuBar(true);
		configurer.setShowCoolBar(false);
		configurer.setShowStatusLine(true);
		if (Platform.getProduct() != null && Platform.getProduct().getName() != null) {
			configurer.setTitle(Platform.getProduct().getName());
		}
	}

	/**
	 * Brings the navigator view up to date with the working folder: it is
	 * refreshed (hidden and shown again) if it is open in the active page.
	 */
	public static void initNavigator() {
		onActivePage(page -> {
			IViewPart navigator = page.findView(NAVIGATOR_VIEW_ID);
			if (navigator != null) {
				page.hideView(navigator);
				try {
					page.showView(NAVIGATOR_VIEW_ID);
				} catch (Exception e) {
					com.zalrito.motionstudio.util.LoggingUtil.logError("Could not show the navigator", e);
				}
			}
		});
	}

	public static void setWindowTitle(String title) {
		if (!PlatformUI.isWorkbenchRunning()) {
			return;
		}
		Display.getDefault().syncExec(() -> {
			for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
				window.getShell().setText(title);
			}
		});
	}

	private static void onActivePage(java.util.function.Consumer<IWorkbenchPage> action) {
		if (!PlatformUI.isWorkbenchRunning()) {
			return;
		}
		Display.getDefault().syncExec(() -> {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (window != null && window.getActivePage() != null) {
				action.accept(window.getActivePage());
			}
		});
	}
}
