// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here; the sensor hardware is simulated, see com.zalrito.SimulatedHardware): written from its callers in this project. The HDF5 file is written by jHDF (io.jhdf).
package com.zalrito.motionstudio.datastream;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import io.jhdf.HdfFile;
import io.jhdf.WritableHdfFile;
import io.jhdf.api.DatasetCreationOptions;
import io.jhdf.api.WritableGroup;

import com.zalrito.motionstudio.models.DataIntegrityStatus;

/**
 * Records a data stream to an HDF5 file (fileName in folderName; a relative
 * folder is in the working data folder of the workspace), in the
 * layout the readers of com.zalrito.common.hdf.util read:
 * <ul>
 * <li>root attributes FileFormatVersion (int), CaseIdList and
 * MonitorLabelList (strings, one per sensor), Timezone;
 * <li>/Sensors/&lt;caseId&gt; with attributes Label, SampleRate (int),
 * ModuleID (long) and the datasets Time (long[n], microseconds since
 * 1970-01-01 UTC), Accelerometer (m/s^2), Gyroscope (rad/s), Magnetometer
 * (microtesla), each double[n][3], for the sensors enabled;
 * <li>/Annotations/&lt;text&gt;: double[], the times of the annotation in
 * seconds from the first sample.
 * </ul>
 * The simulated sensors deliver calibrated samples only: storeRaw keeps
 * nothing more. compress deflates the datasets.
 */
public class HdfRecordingClient implements DataRecordingClient {
	public static final int FILE_FORMAT_VERSION = 1;

	/**
	 * Writes the sensors' samples and the annotations to the file.
	 */
	public static void write(File file, List<SensorData> sensors, Map<String, List<Double>> annotations,
			boolean compress) throws IOException {
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try (WritableHdfFile out = HdfFile.write(file.toPath())) {
			String[] caseIds = new String[sensors.size()];
			String[] labels = new String[sensors.size()];
			for (int index = 0; index < caseIds.length; index++) {
				caseIds[index] = sensors.get(index).sensor.caseId;
				labels[index] = sensors.get(index).sensor.label;
			}
			out.putAttribute("FileFormatVersion", FILE_FORMAT_VERSION);
			out.putAttribute("CaseIdList", caseIds);
			out.putAttribute("MonitorLabelList", labels);
			out.putAttribute("Timezone", TimeZone.getDefault().getID());
			WritableGroup sensorsGroup = out.putGroup("Sensors");
			for (SensorData data : sensors) {
				WritableGroup group = sensorsGroup.putGroup(data.sensor.caseId);
				group.putAttribute("Label", data.sensor.label);
				group.putAttribute("SampleRate", data.sensor.sampleRate);
				group.putAttribute("ModuleID", data.sensor.moduleId);
				int n = data.times.size();
				long[] times = new long[n];
				double[][][] values = new double[3][n][3];
				for (int s = 0; s < n; s++) {
					times[s] = data.times.get(s);
					double[] sample = data.samples.get(s);
					for (int kind = 0; kind < 3; kind++) {
						System.arraycopy(sample, kind * 3, values[kind][s], 0, 3);
					}
				}
				group.putDataset("Time", times);
				boolean[] enabled = { data.sensor.accelerometer, data.sensor.gyroscope, data.sensor.magnetometer };
				String[] names = { "Accelerometer", "Gyroscope", "Magnetometer" };
				for (int kind = 0; kind < 3; kind++) {
					if (!enabled[kind]) {
						continue;
					}
					if (compress && n > 0) {
						group.putDataset(names[kind], values[kind], DatasetCreationOptions.builder()
								.chunkDimensions(Math.min(n, 1024), 3).deflate().build());
					} else {
						group.putDataset(names[kind], values[kind]);
					}
				}
			}
			WritableGroup annotationsGroup = out.putGroup("Annotations");
			for (Map.Entry<String, List<Double>> entry : annotations.entrySet()) {
				double[] times = entry.getValue().stream().mapToDouble(Double::doubleValue).toArray();
				annotationsGroup.putDataset(entry.getKey().replace('/', '_'), times);
			}
		} catch (RuntimeException e) {
			throw new IOException("Could not write " + file, e);
		}
	}

	private final File file;

	private final boolean storeCalibrated;

	private final boolean storeRaw;

	private final boolean compress;

	private final Map<String, SensorData> sensors = new LinkedHashMap<>();

	private final List<long[]> annotationTimes = new ArrayList<>();

	private final List<String> annotationTexts = new ArrayList<>();

	public HdfRecordingClient(String fileName, String folderName, boolean storeCalibrated, boolean storeRaw,
			boolean compress) {
		File folder = new File(folderName);
		this.file = new File(folder.isAbsolute() ? folder
				: new File(com.zalrito.motionstudio.util.WorkspaceUtil.getWorkingDataDirectoryAsFile(), folderName),
				fileName);
		this.storeCalibrated = storeCalibrated;
		this.storeRaw = storeRaw;
		this.compress = compress;
	}

	/**
	 * Writes the file. The sensors' samples are checked for gaps (a step
	 * longer than one and a half sample periods): each is a problem of the
	 * returned status.
	 */
	@Override
	public synchronized DataIntegrityStatus close() throws IOException {
		DataIntegrityStatus status = new DataIntegrityStatus();
		long first = Long.MAX_VALUE;
		for (SensorData data : sensors.values()) {
			if (!data.times.isEmpty()) {
				first = Math.min(first, data.times.get(0));
			}
			long period = 1_000_000L / data.sensor.sampleRate;
			for (int s = 1; s < data.times.size(); s++) {
				long step = data.times.get(s) - data.times.get(s - 1);
				if (step * 2 > period * 3) {
					status.addProblem(data.sensor.caseId + ": " + (step / period - 1) + " samples missing at "
							+ (data.times.get(s - 1) - data.times.get(0)) / 1e6 + " s");
				}
			}
		}
		Map<String, List<Double>> annotations = new LinkedHashMap<>();
		for (int index = 0; index < annotationTexts.size(); index++) {
			double seconds = first == Long.MAX_VALUE ? 0 : (annotationTimes.get(index)[0] * 1000 - first) / 1e6;
			annotations.computeIfAbsent(annotationTexts.get(index), k -> new ArrayList<>()).add(seconds);
		}
		write(file, new ArrayList<>(sensors.values()), annotations, compress);
		return status;
	}

	@Override
	public File getFile() {
		return file;
	}

	public boolean isStoreCalibrated() {
		return storeCalibrated;
	}

	public boolean isStoreRaw() {
		return storeRaw;
	}

	@Override
	public synchronized void writeAnnotation(long time, String annotation) {
		annotationTimes.add(new long[] { time });
		annotationTexts.add(annotation);
	}

	@Override
	public synchronized void writeSample(DataStream.StreamedSensor sensor, long timeMicros, double[] values) {
		SensorData data = sensors.computeIfAbsent(sensor.caseId, k -> new SensorData(sensor));
		data.times.add(timeMicros);
		data.samples.add(values.clone());
	}

	/**
	 * The samples of one sensor, in time order.
	 */
	public static class SensorData {
		public final DataStream.StreamedSensor sensor;

		public final List<Long> times = new ArrayList<>();

		public final List<double[]> samples = new ArrayList<>();

		public SensorData(DataStream.StreamedSensor sensor) {
			this.sensor = sensor;
		}
	}
}
