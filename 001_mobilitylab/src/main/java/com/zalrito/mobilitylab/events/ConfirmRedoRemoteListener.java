/*
 * Routes remote keys to the confirm-redo dialog given at construction: left redoes, right cancels,
 * and each consumes the key; start, stop and Enter are ignored.
 */
package com.zalrito.mobilitylab.events;

import com.zalrito.mobilitylab.dialogs.ConfirmRedoDialog;
import com.zalrito.motionstudio.events.RemoteEventListener;

public class ConfirmRedoRemoteListener extends RemoteEventListener {

	ConfirmRedoDialog dialog;

	public ConfirmRedoRemoteListener(ConfirmRedoDialog dialog) {
		this.dialog = dialog;
	}

	public void handleLeftKey() {
		dialog.handleRedo();
		e.doit = false;
	}

	public void handleRightKey() {
		dialog.handleCancel();
		e.doit = false;
	}

	public void handleStartKey() {

	}

	public void handleStopKey() {

	}

	public void handleEnterKey() {
	}

}
