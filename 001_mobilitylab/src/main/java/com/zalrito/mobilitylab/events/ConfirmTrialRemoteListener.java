/*
 * Routes remote keys to the confirm-trial dialog reached through the current research view: left
 * redoes the trial, right moves on to the next trial, and both consume the key; start, stop and
 * Enter do nothing.
 */
package com.zalrito.mobilitylab.events;

import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.dialogs.ConfirmTrialDialog;
import com.zalrito.mobilitylab.modelproviders.RCPModelProvider;
import com.zalrito.mobilitylab.views.ResearchView;
import com.zalrito.motionstudio.events.RemoteEventListener;

public class ConfirmTrialRemoteListener extends RemoteEventListener {

	public void handleLeftKey() {
        getDialog().handleRedo();
		e.doit = false;
	}

	public void handleRightKey() {
        getDialog().handleNextTrial();
        e.doit = false;
	}

	public void handleStartKey() {

	}

	public void handleStopKey() {
		
	}

	public void handleEnterKey() {
	}

	private ConfirmTrialDialog getDialog() {
		RCPModelProvider provider = (RCPModelProvider) ModelProvider.getInstance();
		// The chain is walked anew on each key press, so it follows whatever dialog the view holds
		// at that moment; a null clinicRecordDialog makes it throw NullPointerException.
		return ((ResearchView) provider.getView()).clinicRecordDialog.confirmTrialDialog;
	}
}
