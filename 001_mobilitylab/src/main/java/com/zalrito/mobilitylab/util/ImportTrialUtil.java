/*
 * Opens the dialog for importing logged data into the given view and session, parented on the
 * active workbench window's shell.
 */
package com.zalrito.mobilitylab.util;

import com.zalrito.common.util.events.message.MessageDispatcher;
import com.zalrito.common.util.events.message.MessageEvent;
import com.zalrito.common.util.events.message.MessageType;
import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.dialogs.MobilityLabImportLoggedDataDialog;
import com.zalrito.mobilitylab.views.ViewBase;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ImportTrialUtil {
	
	public static void ImportData(final ViewBase view, final Session session) {
		
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// The IMPORT_LOGGED "START" message goes out before the dialog is built, so listeners hear
		// of the import before any of its UI exists.
		MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.IMPORT_LOGGED, "START"));
		MobilityLabImportLoggedDataDialog dialog = new MobilityLabImportLoggedDataDialog(shell, view, session);
		dialog.create();
		dialog.open();
	}

}
