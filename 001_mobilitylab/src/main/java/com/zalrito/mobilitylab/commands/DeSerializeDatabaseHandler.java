/*
 * Imports XML data into the model. The file comes from a path stored in the LooseContext under
 * CONTEXT_OVERRIDE_IMPORT_PATH, which skips the file dialog, or else from a file the user picks.
 * An XMLImportProgress then runs in a progress dialog with the study, subject and session
 * currently selected in the ModelProvider, plus the active view if it is a ViewBase. A shared
 * ReturnStatus carries the outcome back, and a true Boolean in it triggers the computeMetrics
 * command.
 */
package com.zalrito.mobilitylab.commands;

import cc.alcina.framework.common.client.util.LooseContext;

import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.progress.XMLImportProgress;
import com.zalrito.mobilitylab.views.ViewBase;
import com.zalrito.motionstudio.util.CommandHandlerUtil;
import com.zalrito.motionstudio.util.LoggingUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class DeSerializeDatabaseHandler implements IHandler {
  /**
   * Text logged at info level after a successful import.
   */
  public static final String XML_DATA_IMPORTED_SUCCESSFULLY = "XML data imported successfully";

  /**
   * Key prefixed with this class's fully qualified name; setting a file path under it in the
   * LooseContext imports that file without prompting.
   */
  public static final transient String CONTEXT_OVERRIDE_IMPORT_PATH  = DeSerializeDatabaseHandler.class
      .getName() + ".CONTEXT_OVERRIDE_IMPORT_PATH";

  @Override
  public void addHandlerListener(IHandlerListener handlerListener) {
  }

  @Override
  public void dispose() {
  }

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    Shell activeShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    ViewBase view = null;
    IWorkbenchPart wbPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
    // view stays null when the active part is not a ViewBase, and it is passed to the import as
    // null in that case.
    if (wbPart instanceof ViewBase) {
      view = (ViewBase) wbPart;
    }
    try {
      File xmlFile = null;
      String overridePath = LooseContext.getString(CONTEXT_OVERRIDE_IMPORT_PATH);
      if (overridePath == null) {
        final String[] FILTER_NAMES = { "XML File (*.xml)" };
        final String[] FILTER_EXTS = { "*.xml" };
        FileDialog dlg = new FileDialog(activeShell, 4);
        dlg.setFilterNames(FILTER_NAMES);
        dlg.setFilterExtensions(FILTER_EXTS);
        dlg.open();
        // A cancelled FileDialog leaves the file name empty, so no import takes place.
        if (dlg.getFileName().equals("")) {
          return null;
        }
        // The path is rebuilt from the chosen folder and file name with a forward slash, which
        // java.io.File also accepts on Windows.
        xmlFile = new File(dlg.getFilterPath() + "/" + dlg.getFileName());
      } else {
        xmlFile = new File(overridePath);
      }
      ReturnStatus returnStatus = new ReturnStatus();
      ModelProvider provider = ModelProvider.getInstance();
      ProgressMonitorDialog pmd = new ProgressMonitorDialog(activeShell);
      pmd.run(true, true, new XMLImportProgress(returnStatus, activeShell, view, xmlFile, 
          provider.getSelectedStudy(), provider.getSelectedStudySubject(), provider.getSelectedSession()));
      // The error dialog shows the exception's toString, so the import must record an exception
      // whenever it reports failure.
      if (!returnStatus.success()) {
        LoggingUtil.logError("Error encountered importing XML data", returnStatus.getException());
        MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
            "Error encountered importing XML data", returnStatus.getException().toString());
      } else {
        LoggingUtil.logInfo(XML_DATA_IMPORTED_SUCCESSFULLY);
        // Only a real Boolean return object is honoured; null or any other type leaves metrics
        // alone, so they are recomputed only when the import returns true.
        if ((returnStatus.getReturnObject() != null) && (returnStatus.getReturnObject().getClass() == Boolean.class)) {
          boolean returnObject = (Boolean) returnStatus.getReturnObject();
          if (returnObject) {
            CommandHandlerUtil.executeCommand("com.zalrito.mobilitylab.computeMetrics");
          }
        }
      }
    } catch (InvocationTargetException e) {
      LoggingUtil.logError("Error encountered importing XML data", e);
    } catch (InterruptedException e) {
      LoggingUtil.logError("Error encountered importing XML data", e);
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
