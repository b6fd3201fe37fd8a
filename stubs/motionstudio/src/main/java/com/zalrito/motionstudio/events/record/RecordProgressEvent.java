// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.events.record;

/**
 * Progress of a recording: how far the received data lags behind, the time
 * since recording started and the length of the data received (ms), and
 * how many samples were lost.
 */
public class RecordProgressEvent extends RecordEvent {
	private static final long serialVersionUID = 1L;

	private final long latency;

	private long elapsedTime;

	private long recordTime;

	private long numOmittedSamples;

	public RecordProgressEvent(Object source, RecordEventType eventType, long latency) {
		super(source, eventType);
		this.latency = latency;
	}

	public RecordProgressEvent(Object source, RecordEventType eventType, long latency, long elapsedTime,
			long recordTime, long numOmittedSamples) {
		this(source, eventType, latency);
		this.elapsedTime = elapsedTime;
		this.recordTime = recordTime;
		this.numOmittedSamples = numOmittedSamples;
	}

	public long getElapsedTime() {
		return elapsedTime;
	}

	public long getNumOmittedSamples() {
		return numOmittedSamples;
	}

	public long getRecordTime() {
		return recordTime;
	}

	public long getLatency() {
		return latency;
	}
}
