// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.util;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Runs workbench commands by id and finds the active shell.
 */
public class CommandHandlerUtil {
	/**
	 * Runs the command through the workbench's handler service (on the UI
	 * thread). False, with the failure logged, if the command is not defined
	 * or has no enabled handler, or no workbench runs.
	 */
	public static boolean executeCommand(String commandId) {
		if (!PlatformUI.isWorkbenchRunning()) {
			LoggingUtil.logError("Command " + commandId + " not run: no workbench");
			return false;
		}
		boolean[] result = new boolean[1];
		Runnable runnable = () -> {
			try {
				IHandlerService handlerService = PlatformUI.getWorkbench().getService(IHandlerService.class);
				handlerService.executeCommand(commandId, null);
				result[0] = true;
			} catch (Exception e) {
				LoggingUtil.logError("Could not run command " + commandId, e);
			}
		};
		if (Display.getCurrent() != null) {
			runnable.run();
		} else {
			Display.getDefault().syncExec(runnable);
		}
		return result[0];
	}

	/**
	 * The shell of the active workbench window (else of any workbench
	 * window, else the display's active shell); null without a workbench.
	 */
	public static Shell getActiveShell() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return null;
		}
		Shell[] result = new Shell[1];
		Runnable runnable = () -> {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (window == null && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0) {
				window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
			}
			result[0] = window != null ? window.getShell() : Display.getDefault().getActiveShell();
		};
		if (Display.getCurrent() != null) {
			runnable.run();
		} else {
			Display.getDefault().syncExec(runnable);
		}
		return result[0];
	}
}
