/*
 * Drives the record dialog given at construction from remote keys: right triggers the stop-button
 * action and consumes the key, while the start and stop keys write the text of the first or second
 * annotation field into the dialog's data stream.
 */
package com.zalrito.mobilitylab.events;

import com.zalrito.mobilitylab.dialogs.ClinicRecordDialog;
import com.zalrito.motionstudio.events.RemoteEventListener;

public class RecordDialogRemoteListener extends RemoteEventListener {
	
	ClinicRecordDialog clinicRecordDialog;
	
	public RecordDialogRemoteListener(ClinicRecordDialog clinicRecordDialog) {
		this.clinicRecordDialog = clinicRecordDialog;
	}
	
	public void handleLeftKey() {
		
	}

	public void handleRightKey() {
		clinicRecordDialog.stopButtonPushed();
		e.doit = false;
	}

	public void handleStartKey() {
		// Start and stop leave e.doit unchanged, so after the annotation is written the key still
		// gets its normal handling.
		clinicRecordDialog.dataStream.writeAnnotation(clinicRecordDialog.annotationText1b.getText());
	}

	public void handleStopKey() {
		clinicRecordDialog.dataStream.writeAnnotation(clinicRecordDialog.annotationText2b.getText());
	}

	public void handleEnterKey() {
	}

}
