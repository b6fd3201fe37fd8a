// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.views;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Opens and arranges views in the active workbench page (call on the UI
 * thread). A secondary id picks one of several instances of a view; null
 * for the only one.
 */
public class ViewUtil {
	/**
	 * Maximises the view (maximize true) or restores it to its normal size.
	 */
	public static void maximizeView(String viewId, String secondaryId, boolean maximize) {
		IWorkbenchPage page = activePage();
		IViewReference reference = page.findViewReference(viewId, secondaryId);
		if (reference == null) {
			return;
		}
		boolean maximized = page.getPartState(reference) == IWorkbenchPage.STATE_MAXIMIZED;
		if (maximize != maximized) {
			page.setPartState(reference, maximize ? IWorkbenchPage.STATE_MAXIMIZED : IWorkbenchPage.STATE_RESTORED);
		}
	}

	/**
	 * Shows the view (opening it if needed) and activates it.
	 */
	public static IViewPart showView(String viewId, String secondaryId) throws PartInitException {
		return activePage().showView(viewId, secondaryId, IWorkbenchPage.VIEW_ACTIVATE);
	}

	private static IWorkbenchPage activePage() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}
}
