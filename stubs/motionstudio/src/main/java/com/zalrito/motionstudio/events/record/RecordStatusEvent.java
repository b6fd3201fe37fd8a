// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.events.record;

import com.zalrito.motionstudio.models.DataIntegrityStatus;

import java.io.File;

/**
 * A change of the recording state; when a recording is done, the file it
 * was saved to and the integrity of its data.
 */
public class RecordStatusEvent extends RecordEvent {
	private static final long serialVersionUID = 1L;

	private File savedFile;

	private DataIntegrityStatus dataIntegrityStatus = new DataIntegrityStatus();

	public RecordStatusEvent(Object source, RecordEventType eventType) {
		super(source, eventType);
	}

	public RecordStatusEvent(Object source, RecordEventType eventType, File savedFile,
			DataIntegrityStatus dataIntegrityStatus) {
		super(source, eventType);
		this.savedFile = savedFile;
		this.dataIntegrityStatus = dataIntegrityStatus;
	}

	public DataIntegrityStatus getDataIntegrityStatus() {
		return dataIntegrityStatus;
	}

	public File getSavedFile() {
		return savedFile;
	}
}
