// Stand-in for the maker's analysis programs <install>/analysis2/Analyze* (not here): reads the sensor recording
// (.h5, the layout the project's readers and the recording stand-in use) for the stand-in program (see Analyze).
package com.zalrito.analysis2;

import io.jhdf.HdfFile;
import io.jhdf.api.Attribute;
import io.jhdf.api.Group;

import java.io.File;
import java.lang.reflect.Array;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The sensors of a recording (root attributes CaseIdList, MonitorLabelList; /Sensors/<caseId> with
 * attribute Label and datasets Time (microseconds), Accelerometer (m/s^2), Gyroscope (rad/s)), by
 * placement id (the label in upper case with '_' for spaces, e.g. "Left Foot" -> LEFT_FOOT), cut
 * to the analysis window: from start seconds after the first
 * sample to end seconds before the last one.
 */
class Recording {
	static class Sensor {
		String caseId;

		String label;

		/** Seconds from the start of the window. */
		double[] time;

		/** [axis][sample], m/s^2. */
		double[][] acc;

		/** [axis][sample], degrees/s. */
		double[][] gyro;

		double dt;

		/** Seconds from the first sample of the recording to the first of the window. */
		double offset;

		/** The axis along gravity (largest mean acceleration) and its sign. */
		int vertical;

		double up;

		/** The two other axes in index order: medio-lateral (coronal) and antero-posterior (sagittal). */
		int ml;

		int ap;

		int n() {
			return time.length;
		}

		double[] upAcc() {
			double[] result = acc[vertical].clone();
			for (int i = 0; i < result.length; i++) {
				result[i] *= up;
			}
			return result;
		}
	}

	final Map<String, Sensor> sensors = new LinkedHashMap<>();

	double duration;

	static Recording read(File file, double start, double end) {
		Recording recording = new Recording();
		try (HdfFile hdf = new HdfFile(file)) {
			String[] caseIds = strings(hdf.getAttribute("CaseIdList"));
			String[] labels = strings(hdf.getAttribute("MonitorLabelList"));
			for (int c = 0; c < caseIds.length; c++) {
				String base = "/Sensors/" + caseIds[c].trim();
				Group group = (Group) hdf.getByPath(base);
				// a sensor recorded without its accelerometer is of no use here
				if (!group.getChildren().containsKey("Accelerometer")) {
					continue;
				}
				double[] micros = column(hdf.getDatasetByPath(base + "/Time").getData());
				double[][] acc = axes(hdf.getDatasetByPath(base + "/Accelerometer").getData());
				// without a gyroscope nothing turns
				double[][] gyro = group.getChildren().containsKey("Gyroscope")
						? axes(hdf.getDatasetByPath(base + "/Gyroscope").getData())
						: new double[3][micros.length];
				Sensor sensor = new Sensor();
				sensor.caseId = caseIds[c].trim();
				String[] label = strings(group.getAttribute("Label"));
				sensor.label = label.length > 0 ? label[0] : c < labels.length ? labels[c] : sensor.caseId;
				int from = 0, to = micros.length;
				double first = micros.length == 0 ? 0 : micros[0];
				double last = micros.length == 0 ? 0 : micros[micros.length - 1];
				recording.duration = Math.max(recording.duration, (last - first) / 1e6);
				while (from < to && (micros[from] - first) / 1e6 < start) {
					from++;
				}
				while (to > from && (last - micros[to - 1]) / 1e6 < end) {
					to--;
				}
				sensor.offset = from < micros.length ? (micros[from] - first) / 1e6 : 0;
				sensor.time = new double[to - from];
				for (int i = from; i < to; i++) {
					sensor.time[i - from] = (micros[i] - micros[from]) / 1e6;
				}
				sensor.acc = new double[3][];
				sensor.gyro = new double[3][];
				for (int axis = 0; axis < 3; axis++) {
					sensor.acc[axis] = Signals.slice(acc[axis], from, to);
					// stored in rad/s
					sensor.gyro[axis] = Signals.slice(gyro[axis], from, to);
					for (int i = 0; i < sensor.gyro[axis].length; i++) {
						sensor.gyro[axis][i] = Math.toDegrees(sensor.gyro[axis][i]);
					}
				}
				sensor.dt = sensor.n() < 2 ? 1 : sensor.time[sensor.n() - 1] / (sensor.n() - 1);
				double best = -1;
				for (int axis = 0; axis < 3; axis++) {
					double mean = Signals.mean(sensor.acc[axis]);
					if (Math.abs(mean) > best) {
						best = Math.abs(mean);
						sensor.vertical = axis;
						sensor.up = mean < 0 ? -1 : 1;
					}
				}
				sensor.ml = sensor.vertical == 0 ? 1 : 0;
				sensor.ap = 3 - sensor.vertical - sensor.ml;
				recording.sensors.put(placement(sensor.label), sensor);
			}
		}
		return recording;
	}

	Sensor get(String placement) {
		return sensors.get(placement);
	}

	boolean has(Iterable<String> placements) {
		for (String placement : placements) {
			if (!sensors.containsKey(placement) || sensors.get(placement).n() < 2) {
				return false;
			}
		}
		return true;
	}

	static String placement(String label) {
		return label == null ? "" : label.trim().toUpperCase(Locale.ROOT).replace(' ', '_');
	}

	private static String[] strings(Attribute attribute) {
		if (attribute == null) {
			return new String[0];
		}
		Object data = attribute.getData();
		if (data != null && data.getClass().isArray()) {
			String[] result = new String[Array.getLength(data)];
			for (int i = 0; i < result.length; i++) {
				result[i] = String.valueOf(Array.get(data, i));
			}
			return result;
		}
		return data == null ? new String[0] : new String[] { String.valueOf(data) };
	}

	private static double[] column(Object data) {
		int n = Array.getLength(data);
		double[] result = new double[n];
		for (int i = 0; i < n; i++) {
			result[i] = ((Number) Array.get(data, i)).doubleValue();
		}
		return result;
	}

	/** A [sample][3] dataset as [axis][sample]. */
	private static double[][] axes(Object data) {
		int n = Array.getLength(data);
		double[][] result = new double[3][n];
		for (int i = 0; i < n; i++) {
			Object row = Array.get(data, i);
			for (int axis = 0; axis < 3; axis++) {
				result[axis][i] = ((Number) Array.get(row, axis)).doubleValue();
			}
		}
		return result;
	}
}
