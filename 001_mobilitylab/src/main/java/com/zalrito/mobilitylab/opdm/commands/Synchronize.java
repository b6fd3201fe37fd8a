/*
 * Confirms with the user, then uploads every study held by the model provider to the configured
 * server inside a progress dialog, and reports the outcome in a message box. The server name gets
 * a trailing slash before it is handed to SynchronizeProgress. That runnable records success or
 * failure in a ReturnStatus, which this handler reads once the dialog returns. Only a successful
 * upload marks the application as associated with OPDM.
 */
package com.zalrito.mobilitylab.opdm.commands;

import com.zalrito.common.util.jvm.ReturnStatus;
import com.zalrito.mobilitylab.Activator;
import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.opdm.progress.SynchronizeProgress;

import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 *
 * This command class is called by the eclipse application to perform the synchronize operation.
 */
public class Synchronize implements IHandler
{

    /*** from IHandler ***/

    public void addHandlerListener(IHandlerListener handlerListener)
    {
    }

    public void dispose()
    {
    }

    /**
     * Runs on the UI thread and returns null on every path, whether the user cancels, the upload
     * fails or it succeeds.
     */
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        boolean confirmed = MessageDialog.openConfirm(shell,"Upload Data","You will not be able to edit data (notes, subject public IDs, etc.) after it is uploaded.\n\nContinue?");
        if(!confirmed) {
            return null;
        }
        List<Study> studies = ModelProvider.getInstance().getStudies();
        String serverName = MobilityLabPropertyManager.getInstance().getPropertyValue("server");
        
        // double-check that we have a '/' at the end of the server name
        if(!serverName.endsWith("/")) {
            // For example a stored value of "srv" becomes "srv/", while "srv/" is left unchanged.
            serverName = serverName + "/";
        }

        ReturnStatus returnStatus = new ReturnStatus();
        try {
            // The first argument forks the work onto a background thread and the second offers no
            // cancel button. The call blocks until the runnable finishes, so returnStatus is
            // complete when it is read below.
            new ProgressMonitorDialog(shell).run(true, false, new SynchronizeProgress(returnStatus, studies, serverName));
            if(returnStatus.success()) {
                MessageDialog.openInformation(shell, "Upload Status", "Upload Successful");
                Activator.setAssociatedWithOPDM();
            } else { 
                MessageDialog.openError(shell, "Upload Error", returnStatus.getMessage());
            }
        } catch (Exception e) {
            // Reached for failures thrown out of the dialog run itself, such as an exception
            // escaping the runnable, as opposed to failures the runnable records in returnStatus.
            MessageDialog.openError(shell, "Upload Error", e.getMessage());
            e.printStackTrace();
        } 
        return null;
    }

    public boolean isEnabled()
    {
        return true;
    }

    public boolean isHandled()
    {
        return true;
    }

    public void removeHandlerListener(IHandlerListener handlerListener)
    {
    }
}
