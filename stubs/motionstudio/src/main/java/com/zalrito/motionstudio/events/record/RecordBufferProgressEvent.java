// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.events.record;

/**
 * Progress of receiving the data buffered on the sensors after a recording
 * (percent), and how far it lags behind (ms).
 */
public class RecordBufferProgressEvent extends RecordEvent {
	private static final long serialVersionUID = 1L;

	private final long progress;

	private final long latency;

	public RecordBufferProgressEvent(Object source, long progress) {
		this(source, progress, 0);
	}

	public RecordBufferProgressEvent(Object source, long progress, long latency) {
		super(source, RecordEventType.BUFFER_PROGRESS);
		this.progress = progress;
		this.latency = latency;
	}

	public long getLatency() {
		return latency;
	}

	public long getProgress() {
		return progress;
	}
}
