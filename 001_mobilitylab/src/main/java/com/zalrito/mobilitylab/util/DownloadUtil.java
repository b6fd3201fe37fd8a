/*
 * Downloads a list of trials from the remote server, logging in first when offline. Control runs
 * through the association check, an optional login in a LoginProgress dialog, and polling until
 * ModelProvider reports its load complete. It then checks for an empty list, asks for confirmation
 * on the UI thread and runs a DownloadProgress dialog. One ReturnStatus is carried through all of
 * it, and its outcome is shown in an error or warning dialog.
 */
package com.zalrito.mobilitylab.util;

import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;

import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.mobilitylab.Activator;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.progress.DownloadProgress;
import com.zalrito.mobilitylab.progress.LoginProgress;
import com.zalrito.motionstudio.dialogs.MessageDialogWithDetails;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;

public class DownloadUtil {
  public static String MONITOR_DATA_FOLDER = "monitorData";
  
  /**
   * silentOnOffline skips the whole call when offline instead of prompting a login, and
   * silentOnNothingToUpload suppresses the message shown for an empty list.
   */
  public static void downloadMobilityExchange(boolean silentOnNothingToUpload, boolean silentOnOffline,
      Shell shell, List<Trial> trials) {
    if (!Activator.isAssociatedWithMobilityExchange()) {
      return;
    }

    if (!Activator.isAssociatedWithMobilityExchange()) {
      return;
    }
    ReturnStatus returnStatus = new ReturnStatus();
    // check if online
    if (PermissionsManager.get().getOnlineState() != PermissionsManager.OnlineState.ONLINE) {
      if (silentOnOffline) {
        return;
      }
      try {
        boolean firstLogin = false;
        // Login runs forked and cancellable in a progress dialog, and any exception from run is
        // turned into a failure on returnStatus.
        new ProgressMonitorDialog(shell).run(true, true,
            new LoginProgress(returnStatus, true, firstLogin));
      } catch (Exception e) {
        returnStatus.setFailure(e.getMessage());
      }
      // Both the status and the online state are checked, so a login that reports success but
      // leaves the state offline still stops here.
      if (!returnStatus.success() || PermissionsManager.get()
          .getOnlineState() != PermissionsManager.OnlineState.ONLINE) {
        MessageDialog.openError(shell,
            "Error encountered while attempting to log into the Mobility Exchange server",
            returnStatus.getMessageWithException());
        return;
      }
      // 20000 ms with 500 ms sleeps gives roughly 40 checks before the timeout error.
      long timeout = 20000;
      long startTime = System.currentTimeMillis();
      while (!ModelProvider.getInstance().isLoadCompleted()) {
        long now = System.currentTimeMillis();
        long delta = now - startTime;
        if (delta > timeout) {
          returnStatus.setFailure("Operation timed out");
          MessageDialog.openError(shell,
              "Error encountered while attempting to log into the Mobility Exchange server",
              "The operation timed out");
          return;
        }
        try {
          Thread.sleep(500);
        } catch (InterruptedException e) {
        }
      }
      // Resets the login outcome so it does not reach the failure and warning checks after the
      // download.
      returnStatus.clear();
    }

    int nToDownload = trials.size();
    if (nToDownload == 0) {
      if (!silentOnNothingToUpload) {
        MessageDialog.openInformation(shell, "Download Data", "You have no data to download");
      }
      return;
    }
    int finalNToDownload = nToDownload;
    // A one-element array lets the anonymous Runnable hand back its answer. syncExec waits for the
    // Runnable, so the value is set before it is read.
    final boolean[] proceed = new boolean[] { true };
    shell.getDisplay().syncExec(new Runnable() {
      @Override
      public void run() {
        proceed[0] = MessageDialog.openConfirm(shell, "Download Data",
            "You have " + finalNToDownload
                + " recordings to download. Depending on your internet connection, this may take a while. Proceed?");
      }
    });
    if (!proceed[0]) {
      return;
    }
    try {
      new ProgressMonitorDialog(shell).run(true, true,
          new DownloadProgress(returnStatus, shell, trials));
    } catch (Exception e) {
      returnStatus.setFailure(e.getMessage());
    }
    if (returnStatus.failure()) {
      // The details come from casting returnObject to String, so DownloadProgress must leave a
      // String or null there.
      MessageDialogWithDetails.openError(shell, "Error encountered while downloading data",
          returnStatus.getMessage(), (String) returnStatus.getReturnObject());
    } else if (returnStatus.warning()) {
      MessageDialogWithDetails.openWarning(shell, "Warning encountered while downloading data",
          returnStatus.getMessage(), (String) returnStatus.getReturnObject());
    }
  }
}
