/*
 * Backs up the workspace in three user steps: a BackupDialog that can cancel, a directory chooser,
 * then a BackupProgress that writes into the chosen directory inside a progress dialog. A
 * ReturnStatus shared with the progress carries the result back. That result is shown as a
 * warning, error or information dialog, each with the status message.
 */
package com.zalrito.mobilitylab.commands;

import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.mobilitylab.dialogs.BackupDialog;
import com.zalrito.mobilitylab.progress.BackupProgress;
import com.zalrito.motionstudio.util.LoggingUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class SerializeDatabaseHandler implements IHandler {
  @Override
  public void addHandlerListener(IHandlerListener handlerListener) {
  }

  @Override
  public void dispose() {
  }

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    Shell activeShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    ReturnStatus returnStatus = new ReturnStatus();

    try {
      Dialog exportDialog = new BackupDialog(activeShell);
      int returnCode = exportDialog.open();
      // Cancelling either dialog returns before anything is written; DirectoryDialog.open returns
      // null when cancelled.
      if (returnCode == Window.CANCEL) {
        return null;
      }

      DirectoryDialog directoryDialog = new DirectoryDialog(activeShell.getShell());
      directoryDialog
          .setMessage("Select the directory where you would like to backup your workspace. By specifying a previous backup location, an incremental backup will be performed.");
      String exportDirectory = directoryDialog.open();
      if (exportDirectory == null) {
        return null;
      }

      ProgressMonitorDialog monitorDialog = new ProgressMonitorDialog(activeShell);
      // The backup runs off the UI thread with a cancel button, and the call blocks until it ends,
      // so the status is final when read below.
      monitorDialog.run(true, true, new BackupProgress(returnStatus, new File(exportDirectory)));
      // Warning is checked first, then failure; any other state is reported as a successful
      // backup.
      if (returnStatus.warning()) {
        MessageDialog.openWarning(activeShell, "Warning encounterd backing up workspace", returnStatus.getMessage());
      } else if (returnStatus.failure()) {
        MessageDialog.openError(activeShell, "Error encountered backing up workspace", returnStatus.getMessage());
      } else {
        MessageDialog.openInformation(activeShell, "Backup successful", returnStatus.getMessage());
      }
    } catch (InvocationTargetException e) {
      LoggingUtil.logError("Error encountered backing up workspace", e);
    } catch (InterruptedException e) {
      LoggingUtil.logError("Error encountered backing up workspace", e);
    }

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
