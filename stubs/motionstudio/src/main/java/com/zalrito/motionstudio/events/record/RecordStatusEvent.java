// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.events.record;

import com.zalrito.motionstudio.models.DataIntegrityStatus;

import java.io.File;

import com.zalrito.swig.DeviceInfoArray;

/**
 * A change of the recording state; when ready to record, what the sensors
 * report about themselves; when a recording is done, the file it was saved
 * to, its length (ms) and the integrity of its data.
 */
public class RecordStatusEvent extends RecordEvent {
	private static final long serialVersionUID = 1L;

	private File savedFile;

	private DataIntegrityStatus dataIntegrityStatus = new DataIntegrityStatus();

	private DeviceInfoArray deviceInfoArray;

	private long recordDuration;

	public RecordStatusEvent(Object source, RecordEventType eventType) {
		super(source, eventType);
	}

	public RecordStatusEvent(Object source, RecordEventType eventType, File savedFile,
			DataIntegrityStatus dataIntegrityStatus) {
		super(source, eventType);
		this.savedFile = savedFile;
		this.dataIntegrityStatus = dataIntegrityStatus;
	}

	public RecordStatusEvent(Object source, RecordEventType eventType, DeviceInfoArray deviceInfoArray) {
		super(source, eventType);
		this.deviceInfoArray = deviceInfoArray;
	}

	public RecordStatusEvent(Object source, RecordEventType eventType, File savedFile,
			DataIntegrityStatus dataIntegrityStatus, long recordDuration) {
		this(source, eventType, savedFile, dataIntegrityStatus);
		this.recordDuration = recordDuration;
	}

	public DeviceInfoArray getDeviceInfoArray() {
		return deviceInfoArray;
	}

	public long getRecordDuration() {
		return recordDuration;
	}

	public DataIntegrityStatus getDataIntegrityStatus() {
		return dataIntegrityStatus;
	}

	public File getSavedFile() {
		return savedFile;
	}
}
