/*
 * Switches the active window to the "MobilityLab.perspective" perspective and sets the window
 * title to the product name. It then resets the mobility application state and points the working
 * folder at that plugin's project. Two classes named Activator are in play, so the mobilitylab one
 * is written fully qualified below.
 */
package com.zalrito.mobilitylab.commands;

import com.zalrito.motionstudio.Activator;
import com.zalrito.motionstudio.ApplicationWorkbenchWindowAdvisor;
import com.zalrito.motionstudio.util.LoggingUtil;
import com.zalrito.motionstudio.util.WorkspaceUtil;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

public class SwitchToMobilityLabPerspectiveCommand implements IHandler {
  @Override
  public void addHandlerListener(IHandlerListener handlerListener) {
  }

  @Override
  public void dispose() {
  }

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    IWorkbench workbench = PlatformUI.getWorkbench();
    IWorkbenchWindow activeWindow = workbench.getActiveWorkbenchWindow();

    try {
      workbench.showPerspective("MobilityLab.perspective", activeWindow);
      ApplicationWorkbenchWindowAdvisor.setWindowTitle(Activator.getProductName());
    } catch (WorkbenchException e) {
      LoggingUtil.logEntry(IStatus.ERROR, "com.zalrito.mobilitylab", "", e);
    }

    // reset the application state
    com.zalrito.mobilitylab.Activator.resetMobilityApplicationState();

    // set the current project
    WorkspaceUtil.setWorkingFolder(com.zalrito.mobilitylab.Activator.getProjectName(), true);

    return null;
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  public boolean isHandled() {
    return true;
  }

  @Override
  public void removeHandlerListener(IHandlerListener handlerListener) {
  }
}
