/*
 * Spools log output to disk and forwards it to the server one file at a time. Warning and error
 * log entries, and structured offline-event JSON, are each written as a millisecond-named text
 * file in a queue folder under the log folder. A single worker thread takes wake-up tokens from a
 * blocking queue. For each token it sends the oldest file, deletes the file on success and then
 * enqueues another token, so the folder drains one file per success. A latch keeps at most one
 * send in flight. init must run first to subscribe and start the worker; readyToPersistExceptions
 * triggers the first sends; stop ends the worker.
 */
package com.zalrito.mobilitylab.net;

import cc.alcina.framework.common.client.csobjects.LogMessageType;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.entity.Io;
import cc.alcina.framework.entity.SEUtilities;
import cc.alcina.framework.entity.util.FileUtils;

import com.zalrito.mobilitylab.Activator;
import com.zalrito.mobilitylab.cs.persistent.LogRecord;
import com.zalrito.mobilitylab.cs.remote.MxRemoteServiceAsync;
import com.zalrito.mobilitylab.events.structured.StructuredEventLogging;
import com.zalrito.motionstudio.util.LoggingUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

public class RemoteLoggingSupport {
	/**
	 * Tokens carry no data. Each message token sends at most one file, so the number of sends
	 * depends on how many tokens arrive, not on how many files exist.
	 */
	BlockingQueue<LogEvent> logEventQueue = new LinkedBlockingQueue<>();

	private PersistEventsThread thread;

	/**
	 * Set only while handling a stop token on the worker thread, and checked by the loop after
	 * each token.
	 */
	boolean finished;
	
	/**
	 * Null until the first send, then replaced by a fresh latch for each send. The next
	 * processEvent waits on it while holding this object's lock, so persistMessage calls from
	 * other threads also block until the previous send's callback fires.
	 */
	CountDownLatch canPublishLatch=null;

	private File getRemoteEventQueueFolder() {
		File logFolder = new File(LoggingUtil.getLogFolderPath());
		File exchangeRemoteEventQueue = FileUtils.child(logFolder, "exchangeRemoteEventQueue");
		exchangeRemoteEventQueue.mkdirs();
		return exchangeRemoteEventQueue;
	}

	public void init() {
		LoggingUtil.TOPIC_LOG_ENTRY.add(this::persistEntry);
		StructuredEventLogging.TOPIC_OFFLINE_EVENT.add(this::persistOfflineMessage);
		thread = new PersistEventsThread();
		thread.start();
	}

	private void persistEntry(LoggingUtil.LogEntry entry) {
		// Other severities, and all entries while not associated with the exchange, are dropped
		// without being written.
		boolean persist = Activator.isAssociatedWithMobilityExchange() && entry.warnOrError;
		if (persist) {
			String message = Ax.format("%s\n%s:%s:%s", new Date(), entry.pluginId, entry.severity, entry.message);
			if (entry.exception != null) {
				message += "\n" + SEUtilities.getFullExceptionMessage(entry.exception);
			}
			persistMessage(message);
		}
	}
	
	/**
	 * The name is the current millisecond count plus .txt. On a clash it sleeps 2 ms and builds
	 * one new name, which is not checked again. Each write enqueues a token. Any failure is
	 * printed and the message is lost.
	 */
	private synchronized void persistMessage(String message) {
			File exchangeRemoteEventQueue = getRemoteEventQueueFolder();
			try {
				String fileName = Ax.format("%s/%s.txt", exchangeRemoteEventQueue.getPath(),
						System.currentTimeMillis());
				// test to see if this file name exists
				if (new File(fileName).exists()) {
					// duplicate file name - wait a couple ms and then generate a new name
					Thread.sleep(2);
					fileName = Ax.format("%s/%s.txt", exchangeRemoteEventQueue.getPath(), System.currentTimeMillis());
				}
				Io.write().string(message).toPath(fileName);
				publishLogs();
			} catch (Throwable t) {
				t.printStackTrace();
			}
	}

	/**
	 * Structured JSON is written exactly like plain text. processEvent tells the two apart only by
	 * trying to parse the JSON back.
	 */
	private synchronized void persistOfflineMessage(String structuredMessageJson) {
		persistMessage(structuredMessageJson);
	}
	
	private synchronized void processEvent(LogEvent event) {
		// Stop returns before waiting on the latch, so shutdown does not depend on an outstanding
		// callback.
		if(event.type==LogEvent.Type.stop) {
			finished=true;
			return;
		}
		if(canPublishLatch!=null) {
			try {canPublishLatch.await();} catch(InterruptedException ie) {/*ignore*/}
		}
		File exchangeRemoteEventQueue = getRemoteEventQueueFolder();
		// Oldest by modification time goes first. An empty folder consumes the token and sends
		// nothing.
		List<File> files = Arrays.stream(exchangeRemoteEventQueue.listFiles())
				.sorted(Comparator.comparing(File::lastModified)).collect(Collectors.toList());
		if (files.size() > 0) {
			File file = files.get(0);
			String message = Io.read().file(file).asString();
			String messageType = LogMessageType.CLIENT_EXCEPTION.toString();
			// Replaced before either remote call, so the next token waits for this send's
			// callback.
			canPublishLatch=new CountDownLatch(1);
			// if the server is live and we get a success, delete the file
			// on failure, we do nothing
			AsyncCallback<Long> callback = new AsyncCallback<Long>() {
				@Override
				public void onFailure(Throwable caught) {
					// The file stays, and it is retried at the next token: a new persisted message
					// or a transition to the online state.
					canPublishLatch.countDown();
				}
				@Override
				public void onSuccess(Long result) {
					file.delete();
					canPublishLatch.countDown();					
					// This chain lets one token drain the whole folder, as long as every send
					// succeeds.
					publishLogs();
				}
			};
			try {
				// Plain-text entries fail to parse and fall through to logClientError as
				// CLIENT_EXCEPTION. Both paths share one callback.
				ObjectMapper om=new ObjectMapper();
				StructuredEventLogging.StructuredEvent event2=om.readValue(message, StructuredEventLogging.StructuredEvent.class);
				LogRecord logRecord=new LogRecord();
				logRecord.setCreatedOn(event2.date);
				logRecord.setComponentKey(event2.value);
				logRecord.setText(event2.detail);
				((MxRemoteServiceAsync) Registry.impl(MxRemoteServiceAsync.class)).log(logRecord,callback);
			}catch(Exception e) {
			// not a structured event - send as a client error
			((MxRemoteServiceAsync) Registry.impl(MxRemoteServiceAsync.class)).logClientError(message,
					messageType, callback);
			}
		}
	}

	void publishLogs() {
		logEventQueue.add(new LogEvent());
	}

	/**
	 * Does nothing unless associated with the exchange. Otherwise it sends once now and again on
	 * each transition to the online state.
	 */
	public void readyToPersistExceptions() {
		if (Activator.isAssociatedWithMobilityExchange()) {
			publishLogs();
			PermissionsManager.topicOnlineState().delta(onlineState -> {
				if (onlineState == PermissionsManager.OnlineState.ONLINE) {
					publishLogs();
				}
			},true);
		}
	}

	public class PersistEventsThread extends Thread {
		@Override
		public void run() {
			setName("PersistEventsThread-queue");
			// Every exception from take or processEvent is printed and the loop carries on, so
			// only a stop token ends the thread.
			while (!finished) {
				try {
					LogEvent event = logEventQueue.take();
					processEvent(event);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}
	static class LogEvent {
		enum Type {
			message, stop
		}
		Type type = Type.message;
	}

	/**
	 * Queued behind any pending tokens, which are processed first. Files not yet sent stay in the
	 * folder for a later run.
	 */
	public void stop() {
		LogEvent stopEvent = new LogEvent();
		stopEvent.type=LogEvent.Type.stop;
		logEventQueue.add(stopEvent);
	}
}
