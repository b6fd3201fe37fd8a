/*
 * Runnable that uploads the servlet view's data to the servers and reports an I/O failure as a
 * DATA_UPLOAD "ERROR" message.
 */
package com.zalrito.mobilitylab.servlets;

import com.zalrito.common.util.events.message.MessageDispatcher;
import com.zalrito.common.util.events.message.MessageEvent;
import com.zalrito.common.util.events.message.MessageType;

import java.io.IOException;

class UploadSilentTask implements Runnable {

	final private MobilityLabServlet.UploadSilentProtocolHandler handler;

	public UploadSilentTask(MobilityLabServlet.UploadSilentProtocolHandler handler) {
		this.handler = handler;
	}

	public void run() {
		try {
			MobilityLabServlet.getView().uploadToServers(true, true);
		} catch (IOException e) {
			e.printStackTrace();
			// Runnable.run cannot throw the checked IOException, so listeners learn of the failure
			// only through this event.
			MessageDispatcher.get().dispatchMessageEvent(
					new MessageEvent(MessageType.DATA_UPLOAD, "ERROR"));
		}
	}
}
