/*
 * Maps remote-control keys to the research view that the model provider currently holds: right and
 * Enter start a test, left is only swallowed, and start and stop do nothing; setting the inherited
 * event's doit to false consumes the key.
 */
package com.zalrito.mobilitylab.events;

import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.modelproviders.RCPModelProvider;
import com.zalrito.mobilitylab.views.ResearchView;
import com.zalrito.motionstudio.events.RemoteEventListener;

public class ClinicViewRemoteListener extends RemoteEventListener {
	

	public void handleLeftKey() {
		e.doit = false;
	}

	public void handleRightKey() {
		getClinicView().startTest();
		e.doit = false;
	}

	public void handleStartKey() {
		
	}

	public void handleStopKey() {
		
	}

	public void handleEnterKey() {
		getClinicView().startTest();
		e.doit = false;
	}

	private ResearchView getClinicView() {
		RCPModelProvider provider = (RCPModelProvider) ModelProvider.getInstance();
		return (ResearchView) provider.getView();
	}
}
