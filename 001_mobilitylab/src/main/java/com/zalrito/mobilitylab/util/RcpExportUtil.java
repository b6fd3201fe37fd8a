package com.zalrito.mobilitylab.util;

import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.mobilitylab.cs.export.ExportContentDefinition;
import com.zalrito.mobilitylab.export.ExportUtil;
import com.zalrito.mobilitylab.views.ViewBase;

import java.io.File;

import org.eclipse.swt.widgets.DirectoryDialog;

public class RcpExportUtil {
	
	/**
	 * Runs the export the page's inline export button asked for (the export
	 * folder is already chosen): the export pipeline writes the data and
	 * reports progress to the page; the outcome is set on returnStatus.
	 */
	public static void exportInlineButton(final ViewBase view, final ExportContentDefinition exportDef,
			final ReturnStatus returnStatus) {
		ExportUtil.doExport(exportDef, returnStatus);
	}

	public static String getExportDirectory(final ViewBase view, final ExportContentDefinition exportDef) {
		final ReturnStatus status = new ReturnStatus();
		status.setReturnObject("");
		view.parent.getDisplay().syncExec(new Runnable() {
			public void run() {
				DirectoryDialog directoryDialog = new DirectoryDialog(
						view.parent.getShell());
				directoryDialog
						.setMessage("Select a directory to export your data to.");
				String filterPath = exportDef.getExportOptions()
						.getExportParentFolder();
				if (new File(filterPath).exists()) {
					directoryDialog.setFilterPath(filterPath);
				}
				String exportDirectory = directoryDialog.open();
				if (exportDirectory == null) {
					return;
				}
				status.setReturnObject(exportDirectory);
				exportDef.getExportOptions()
						.setExportParentFolder(exportDirectory);
			}
		});
		return (String) status.getReturnObject();
	}

}
