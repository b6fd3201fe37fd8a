// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): the IApplication that plug-in products run.
package com.zalrito.motionstudio;

import com.zalrito.common.util.AppContext;
import com.zalrito.motionstudio.properties.ApplicationPropertyManager;
import com.zalrito.motionstudio.util.WorkspaceUtil;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Creates the display and runs the workbench with the application's
 * advisor until the workbench closes. The workspace in use is kept as the
 * workspace to open (the workspace_dir setting); a restart after that
 * setting names another folder opens that one (the launcher does it).
 */
public class Application implements IApplication {
	@Override
	public Object start(IApplicationContext context) throws Exception {
		AppContext.setRcp(true);
		ApplicationPropertyManager settings = ApplicationPropertyManager.getInstance();
		String workspace = WorkspaceUtil.getWorkspaceDirectoryAsFilePath();
		if (!workspace.equals(settings.getPropertyValue("workspace_dir"))) {
			settings.setPropertyValue("workspace_dir", workspace);
			settings.saveProperties();
		}
		Display display = PlatformUI.createDisplay();
		try {
			int code = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
			return code == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	@Override
	public void stop() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return;
		}
		IWorkbench workbench = PlatformUI.getWorkbench();
		Display display = workbench.getDisplay();
		display.syncExec(() -> {
			if (!display.isDisposed()) {
				workbench.close();
			}
		});
	}
}
