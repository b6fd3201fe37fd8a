/*
 * Maps remote keys to the record dialog held by the current research view: left cancels, right
 * starts recording, and start shows the video, each consuming the key; stop and Enter do nothing.
 */
package com.zalrito.mobilitylab.events;

import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.dialogs.ClinicRecordDialog;
import com.zalrito.mobilitylab.modelproviders.RCPModelProvider;
import com.zalrito.mobilitylab.views.ResearchView;
import com.zalrito.motionstudio.events.RemoteEventListener;

public class SubjectInstructionsRemoteListener extends RemoteEventListener {

	public void handleLeftKey() {
		getDialog().cancel();
		e.doit = false;
	}

	public void handleRightKey() {
		getDialog().startRecording();
		e.doit = false;
	}

	public void handleStartKey() {
		getDialog().showVideo();
		e.doit = false;
	}

	public void handleStopKey() {

	}

	public void handleEnterKey() {

	}

	private ClinicRecordDialog getDialog() {
		RCPModelProvider provider = (RCPModelProvider) ModelProvider.getInstance();
		// Looked up on every key press instead of being stored, so no constructor argument is
		// needed and the listener always reaches the dialog the view currently holds.
		return ((ResearchView) provider.getView()).clinicRecordDialog;
	}

}
