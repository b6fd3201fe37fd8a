/*
 * Switches to the "MotionStudio.perspective" perspective in the active window with a fixed title
 * and reinitialises the navigator. It then records the application name as the motionstudio
 * Activator's state, sets the working folder to that Activator's project and refreshes workspace
 * resources. These steps run in this order on every call.
 */
package com.zalrito.mobilitylab.commands;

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

public class SwitchToMotionStudioPerspectiveCommand implements IHandler {
  public SwitchToMotionStudioPerspectiveCommand() {

  }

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
      workbench.showPerspective("MotionStudio.perspective", activeWindow);
      ApplicationWorkbenchWindowAdvisor.setWindowTitle("Motion Studio");
    } catch (WorkbenchException e) {
      LoggingUtil.logEntry(IStatus.ERROR, "com.zalrito.mobilitylab", "", e);
    }

    ApplicationWorkbenchWindowAdvisor.initNavigator();

    // set the application state and the current project
    com.zalrito.motionstudio.Activator.setApplicationState(com.zalrito.motionstudio.Activator.APPLICATION_NAME);

    // The second argument is false here, whereas the mobility lab switch passes true.
    WorkspaceUtil.setWorkingFolder(com.zalrito.motionstudio.Activator.getProjectName(), false);
    WorkspaceUtil.refreshResources();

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
