// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.events.record;

/**
 * Progress of filling the buffer before recording can start (percent).
 */
public class RecordBufferProgressEvent extends RecordEvent {
	private static final long serialVersionUID = 1L;

	private final long progress;

	public RecordBufferProgressEvent(Object source, long progress) {
		super(source, RecordEventType.BUFFER_PROGRESS);
		this.progress = progress;
	}

	public long getProgress() {
		return progress;
	}
}
