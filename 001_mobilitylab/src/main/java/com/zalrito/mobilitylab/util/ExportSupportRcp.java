/*
 * Supplies the desktop-side ExportSupport, registered through Registration.Singleton with
 * preferred-library priority. It runs metric retrieval in a progress dialog on the UI thread. It
 * builds folder paths from the install directory, AnalysisUtilRcp and the workspace working-data
 * directory.
 */
package com.zalrito.mobilitylab.util;

import cc.alcina.framework.common.client.logic.reflection.Registration;

import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.common.util.Log;
import com.zalrito.mobilitylab.Activator;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.export.ExportSupport;
import com.zalrito.mobilitylab.progress.RetrieveMetricsProgress;
import com.zalrito.motionstudio.util.AnalysisUtilRcp;
import com.zalrito.motionstudio.util.WorkspaceUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

@Registration.Singleton(value = ExportSupport.class, priority = Registration.Priority.PREFERRED_LIBRARY)
public class ExportSupportRcp implements ExportSupport {
  /**
   * Returns at once when there is no association, leaving returnStatus untouched.
   */
  public void doRetrieveMetrics(final ReturnStatus returnStatus, final List<Trial> trials) {
    if (!Activator.isAssociatedWithMobilityExchange()) {
      return;
    }

    if (!Activator.isAssociatedWithMobilityExchange()) {
      return;
    }
    // syncExec blocks the caller until the dialog finishes, and the dialog is created on the UI
    // thread using the active workbench window's shell.
    Display.getDefault().syncExec(new Runnable() {
      @Override
      public void run() {
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        try {
          new ProgressMonitorDialog(shell).run(true, true,
              new RetrieveMetricsProgress(returnStatus, trials));
        } catch (InvocationTargetException e) {
          Log.getInstance().logError("Error encountered retrieving metrics.", e);
          e.printStackTrace();
        } catch (InterruptedException e) {
          Log.getInstance().logError("Error encountered retrieving metrics.", e);
          e.printStackTrace();
        }
      }
    });
  }

  @Override
  public String getAnalysisOutputFolderPath() {
    return AnalysisUtilRcp.ANALYSIS_OUTPUT_FOLDER_PATH;
  }

  public String getAnalysisPath() {
    // This path ends with a separator, unlike the other folder getters.
    return com.zalrito.motionstudio.Activator.getInstallDirectory() + "analysis" + File.separator;
  }
  
  @Override
  public String getMonitorDataFolderPath() {
    return WorkspaceUtil.getWorkingDataDirectoryAsFile().getPath() + File.separator
        + ModelProvider.MONITOR_DATA_FOLDER;
  }

  public String getTmpFolderPath() {
    // Built from the absolute path, while getMonitorDataFolderPath uses getPath.
    return WorkspaceUtil.getWorkingDataDirectoryAsFile().getAbsolutePath() + File.separator
        + "temp";
  }
}
