package com.zalrito.mobilitylab.handshake;

import cc.alcina.framework.gwt.client.logic.handshake.UploadOfflineTransformsPlayer;
import cc.alcina.framework.gwt.client.util.ClientUtilsNonGwt;

/**
 * A class that handles exceptions so we can add more specific handling at this
 * level.
 * 
 */
public class MobilityLabRcpUploadOfflineTransformsPlayer extends
		UploadOfflineTransformsPlayer {

	private boolean notifyOfflineException = false;

	/**
	 * @return the notifyOfflineException
	 */
	public boolean isNotifyOfflineException() {
		return this.notifyOfflineException;
	}

	/**
	 * An offline-looking failure marks the step as played so the handshake goes on, unless offline
	 * errors are to be reported to the consort.
	 */
	public void onFailure(Throwable caught) {
		if (ClientUtilsNonGwt.maybeOffline(caught) && !notifyOfflineException) {
			wasPlayed();
		} else {
			consort.onFailure(caught);
		}
	}

	public void setNotifyOfflineException(boolean notifyOfflineException) {
		this.notifyOfflineException = notifyOfflineException;
	}
}
