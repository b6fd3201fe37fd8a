// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.events.record;

/**
 * Progress of a recording: how far the received data lags behind (ms).
 */
public class RecordProgressEvent extends RecordEvent {
	private static final long serialVersionUID = 1L;

	private final long latency;

	public RecordProgressEvent(Object source, RecordEventType eventType, long latency) {
		super(source, eventType);
		this.latency = latency;
	}

	public long getLatency() {
		return latency;
	}
}
