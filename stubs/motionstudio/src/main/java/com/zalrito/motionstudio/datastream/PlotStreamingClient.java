// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here; the sensor hardware is simulated, see com.zalrito.SimulatedHardware): written from its callers in this project.
package com.zalrito.motionstudio.datastream;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the most recent samples of each streamed sensor for a live plot:
 * the last CAPACITY accelerometer samples (x, y, z in m/s^2) per sensor, in
 * the order of the stream's sensors.
 */
public class PlotStreamingClient {
	public static final int CAPACITY = 1280;

	private final List<String> caseIds = new ArrayList<>();

	private final List<float[][]> buffers = new ArrayList<>();

	private final List<int[]> counts = new ArrayList<>();

	/**
	 * The sensor's most recent samples, oldest first: rows are samples,
	 * columns accelerometer x, y, z; none for an unknown sensor.
	 */
	public synchronized float[][] getRecentSamples(int sensorIndex) {
		if (sensorIndex < 0 || sensorIndex >= buffers.size()) {
			return new float[0][3];
		}
		float[][] buffer = buffers.get(sensorIndex);
		int count = counts.get(sensorIndex)[0];
		int size = Math.min(count, CAPACITY);
		float[][] result = new float[size][];
		for (int row = 0; row < size; row++) {
			result[row] = buffer[(count - size + row) % CAPACITY].clone();
		}
		return result;
	}

	synchronized void writeSample(DataStream.StreamedSensor sensor, double[] values) {
		int index = caseIds.indexOf(sensor.caseId);
		if (index < 0) {
			caseIds.add(sensor.caseId);
			buffers.add(new float[CAPACITY][3]);
			counts.add(new int[1]);
			index = caseIds.size() - 1;
		}
		int[] count = counts.get(index);
		float[] row = buffers.get(index)[count[0] % CAPACITY];
		for (int axis = 0; axis < 3; axis++) {
			row[axis] = (float) values[axis];
		}
		count[0]++;
	}
}
