package com.zalrito.mobilitylab.servlets;

import com.zalrito.common.util.client.events.message.MessageDispatcher;
import com.zalrito.common.util.client.events.message.MessageEvent;
import com.zalrito.common.util.client.events.message.MessageType;

import java.io.IOException;

class UploadSilentTask implements Runnable {

	final private AppBaseServlet.UploadSilentProtocolHandler handler;

	public UploadSilentTask(AppBaseServlet.UploadSilentProtocolHandler handler) {
		this.handler = handler;
	}

	public void run() {
		try {
			AppBaseServlet.getView().uploadToServers(true, true);
		} catch (IOException e) {
			e.printStackTrace();
			MessageDispatcher.get().dispatchMessageEvent(
					new MessageEvent(MessageType.DATA_UPLOAD, "ERROR"));
		}
	}
}
