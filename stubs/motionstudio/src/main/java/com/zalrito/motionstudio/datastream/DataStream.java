// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here; the sensor hardware belongs to a later issue): written from its callers in this project. With no sensor hardware stand-in yet, it reports that nothing is attached.
package com.zalrito.motionstudio.datastream;

import com.zalrito.APDMException;
import com.zalrito.Context;
import com.zalrito.motionstudio.device.proxy.gen.com.apdm.Context_;
import com.zalrito.motionstudio.events.record.RecordEvent;
import com.zalrito.motionstudio.events.record.RecordEventDispatcher;
import com.zalrito.motionstudio.events.record.RecordEventListener;
import com.zalrito.motionstudio.events.record.RecordStatusEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The stream of sensor data from the access point (one at a time). start
 * opens the access point (it fails while none is attached); recording
 * clients get the data between startRecording and stopRecording. The
 * listener gets the stream's record events.
 */
public class DataStream {
	private static volatile DataStream current;

	public static synchronized void close() throws APDMException {
		if (current != null) {
			current.stop();
			current = null;
		}
	}

	/**
	 * True while a stream is open on the access point.
	 */
	public static boolean isReady() {
		DataStream stream = current;
		return stream != null && stream.context != null;
	}

	private final int bufferMillis;

	private final RecordEventDispatcher dispatcher;

	private final List<DataRecordingClient> clients = new ArrayList<>();

	private Context context;

	private boolean recording;

	public DataStream(int bufferMillis, RecordEventListener listener, boolean synchronousEvents) {
		this.bufferMillis = bufferMillis;
		this.dispatcher = new RecordEventDispatcher(synchronousEvents);
		dispatcher.addRecordEventListener(listener);
	}

	public int getBufferMillis() {
		return bufferMillis;
	}

	public synchronized void registerRecordingClient(DataRecordingClient client) {
		clients.add(client);
	}

	public synchronized void start() throws APDMException {
		Context opening = Context_.getInstance();
		try {
			opening.open();
		} catch (APDMException e) {
			dispatcher.dispatchRecordEvent(new RecordStatusEvent(this, RecordEvent.RecordEventType.AP_OPEN_FAILURE));
			throw e;
		}
		context = opening;
		synchronized (DataStream.class) {
			current = this;
		}
	}

	/**
	 * Starts recording to the registered clients; a FAILURE event if the
	 * stream is not open.
	 */
	public synchronized void startRecording(boolean fixedDuration, int durationMillis) {
		if (context == null) {
			dispatcher.dispatchRecordEvent(new RecordStatusEvent(this, RecordEvent.RecordEventType.FAILURE));
			return;
		}
		recording = true;
		dispatcher.dispatchRecordEvent(new RecordStatusEvent(this, RecordEvent.RecordEventType.START_RECORDING));
	}

	public synchronized void stop() throws APDMException {
		stopRecording();
		if (context != null) {
			context.close();
			context = null;
		}
		dispatcher.dispatchRecordEvent(new RecordStatusEvent(this, RecordEvent.RecordEventType.DATA_STREAM_STOPPED));
	}

	public synchronized void stopRecording() {
		if (!recording) {
			return;
		}
		recording = false;
		for (DataRecordingClient client : clients) {
			dispatcher.dispatchRecordEvent(new RecordStatusEvent(this, RecordEvent.RecordEventType.DONE_RECORDING,
					client.getFile(), new com.zalrito.motionstudio.models.DataIntegrityStatus()));
		}
		clients.clear();
	}

	/**
	 * Adds the annotation, stamped with the access point's time, to the
	 * recordings in progress.
	 */
	public synchronized void writeAnnotation(String annotation) {
		long time = Context_.currentTime();
		for (DataRecordingClient client : clients) {
			client.writeAnnotation(time, annotation);
		}
	}
}
