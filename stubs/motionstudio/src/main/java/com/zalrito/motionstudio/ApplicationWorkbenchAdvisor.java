// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): the workbench advisor of Application.
package com.zalrito.motionstudio;

import org.eclipse.ui.IWorkbenchPreferenceConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Opens the product's perspective (the default perspective preference, which
 * a product sets in its preference customization; else the host's own) and
 * asks the parts registered with Activator.addCheckBeforeClosingListener
 * before the workbench shuts down.
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {
	public static final String PERSPECTIVE_ID = "MotionStudio.perspective";

	@Override
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new ApplicationWorkbenchWindowAdvisor(configurer);
	}

	@Override
	public String getInitialWindowPerspectiveId() {
		String id = PlatformUI.getPreferenceStore().getString(IWorkbenchPreferenceConstants.DEFAULT_PERSPECTIVE_ID);
		return id == null || id.isEmpty() ? PERSPECTIVE_ID : id;
	}

	@Override
	public boolean preShutdown() {
		return Activator.checkBeforeClosing();
	}
}
