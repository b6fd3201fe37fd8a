// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here; the sensor hardware is simulated, see com.zalrito.SimulatedHardware): written from its callers in this project.
package com.zalrito.motionstudio.datastream;

import java.io.File;
import java.io.IOException;

import com.zalrito.motionstudio.models.DataIntegrityStatus;

/**
 * Receives the recording of a data stream (e.g. writes it to a file): the
 * samples of each sensor and the annotations, then close() when the
 * recording ends.
 */
public interface DataRecordingClient {
	/**
	 * The file the recording goes to.
	 */
	File getFile();

	/**
	 * Saves what was recorded; the problems found in the data.
	 */
	DataIntegrityStatus close() throws IOException;

	/**
	 * An annotation made at the time (ms since 1970-01-01 UTC).
	 */
	void writeAnnotation(long time, String annotation);

	/**
	 * One sample of the sensor (see com.zalrito.SimulatedSignal for the
	 * values) at the time (microseconds since 1970-01-01 UTC).
	 */
	void writeSample(DataStream.StreamedSensor sensor, long timeMicros, double[] values);
}
