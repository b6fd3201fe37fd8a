/*
 * Writes the record dialog's first annotation text to its data stream on any traversal key, such
 * as Tab or Escape, then sets doit to false so the focus move or close does not happen.
 */
package com.zalrito.mobilitylab.events;

import com.zalrito.mobilitylab.dialogs.ClinicRecordDialog;

import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

public class RecordDialogTraverseListener implements TraverseListener {
	
	ClinicRecordDialog clinicRecordDialog;
	
	public RecordDialogTraverseListener(ClinicRecordDialog clinicRecordDialog) {
		this.clinicRecordDialog = clinicRecordDialog;
	}
	
	public void keyTraversed(TraverseEvent e) {
		clinicRecordDialog.dataStream.writeAnnotation(clinicRecordDialog.annotationText1b.getText());
		e.doit = false;
	}

}
