// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.events.record;

import java.util.EventObject;

/**
 * An event of the recording pipeline (streaming, recording, buffering,
 * hardware errors, messages), of a type; subclasses carry the details.
 */
public class RecordEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public enum RecordEventType {
		READY_TO_RECORD, READY_TO_RECORD_PROGRESS, START_BUFFERING, BUFFER_PROGRESS, START_RECORDING,
		RECORD_PROGRESS, DONE_RECORDING, DATA_STREAM_STOPPED, PROCESSING_COMPLETE, DONE_FILE_CONVERSION,
		EXTERNAL_SYNC_EVENT_START, EXTERNAL_SYNC_EVENT_STOP, MESSAGE, FAILURE, AP_OPEN_FAILURE,
		AP_READ_FAILURE, CANNNOT_SYNC_RECORD_HEAD, SYNC_BOX_FAILURE, UNEXPECTED_OPAL, LOCAL_AV_EXCEPTION,
		DOCK_ERROR, MONITOR_ERROR, CONFIGURATION_ERROR
	}

	private final RecordEventType eventType;

	public RecordEvent(Object source, RecordEventType eventType) {
		super(source);
		this.eventType = eventType;
	}

	public RecordEventType getEventType() {
		return eventType;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + ": " + eventType;
	}
}
