// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here; the sensor hardware belongs to a later issue): written from its callers in this project. With no sensor hardware stand-in yet, it reports that nothing is attached.
package com.zalrito.motionstudio.datastream;

/**
 * Receives the recording of a data stream (e.g. writes it to a file).
 */
public interface DataRecordingClient {
	/**
	 * The file the recording goes to.
	 */
	java.io.File getFile();

	void writeAnnotation(long time, String annotation);
}
