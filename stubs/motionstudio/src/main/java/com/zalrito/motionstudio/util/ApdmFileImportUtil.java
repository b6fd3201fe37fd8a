// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here; the sensor hardware is simulated, see com.zalrito.SimulatedHardware): written from its callers in this project. The files are read by jHDF (io.jhdf).
package com.zalrito.motionstudio.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import com.zalrito.DeviceConfiguration;
import com.zalrito.common.jvm.util.ApdmFile;
import com.zalrito.motionstudio.datastream.DataStream;
import com.zalrito.motionstudio.datastream.HdfRecordingClient;

import io.jhdf.HdfFile;

/**
 * Finds the recordings on a sensor's drive that were not imported yet. A
 * drive remembers the recordings imported from it in its file
 * "imported.txt" (one file name a line).
 */
public class ApdmFileImportUtil {
	public static final String IMPORTED_LIST = "imported.txt";

	/**
	 * The recordings (.h5 files) on the drive not imported yet, in the order
	 * they were logged: case id, label and the times of the first and last
	 * samples. Files that cannot be read are logged and left out.
	 */
	public static List<ApdmFile> getNewFilesAvailableOnSensors(File drive) {
		return getFilesOnSensor(drive, true);
	}

	/**
	 * The recordings on the drive (onlyNew: those not imported yet).
	 */
	public static List<ApdmFile> getFilesOnSensor(File drive, boolean onlyNew) {
		List<ApdmFile> result = new ArrayList<>();
		File[] files = drive.listFiles((dir, name) -> name.endsWith(".h5"));
		if (files == null) {
			return result;
		}
		Arrays.sort(files);
		List<String> imported = onlyNew ? readImported(drive) : new ArrayList<>();
		for (File file : files) {
			if (imported.contains(file.getName())) {
				continue;
			}
			try (HdfFile hdf = new HdfFile(file)) {
				String caseId = ((String[]) hdf.getAttribute("CaseIdList").getData())[0];
				io.jhdf.api.Node sensor = hdf.getByPath("Sensors/" + caseId);
				String label = String.valueOf(sensor.getAttribute("Label").getData());
				long[] times = (long[]) ((io.jhdf.api.Dataset) hdf.getByPath("Sensors/" + caseId + "/Time")).getData();
				if (times.length == 0) {
					continue;
				}
				result.add(new ApdmFile(file, caseId, label, new Date(times[0] / 1000),
						new Date(times[times.length - 1] / 1000)));
			} catch (RuntimeException e) {
				LoggingUtil.logError("Could not read the logged recording " + file, e);
			}
		}
		return result;
	}

	/**
	 * Converts the span [start, end] of the logged recordings (one sensor
	 * each) into one recording file, in the layout of HdfRecordingClient.
	 */
	public static void convert(List<ApdmFile> sources, Date start, Date end, File target) throws IOException {
		List<HdfRecordingClient.SensorData> sensors = new ArrayList<>();
		for (ApdmFile source : sources) {
			try (HdfFile hdf = new HdfFile(source.getFile())) {
				String caseId = source.getCaseIdString();
				io.jhdf.api.Node node = hdf.getByPath("Sensors/" + caseId);
				DeviceConfiguration configuration = new DeviceConfiguration();
				configuration.setLabel(String.valueOf(node.getAttribute("Label").getData()));
				configuration.setOutput_select(((Number) node.getAttribute("SampleRate").getData()).longValue());
				String[] kinds = { "Accelerometer", "Gyroscope", "Magnetometer" };
				double[][][] values = new double[3][][];
				for (int kind = 0; kind < 3; kind++) {
					io.jhdf.api.Node dataset = ((io.jhdf.api.Group) node).getChild(kinds[kind]);
					values[kind] = dataset == null ? null : (double[][]) ((io.jhdf.api.Dataset) dataset).getData();
				}
				configuration.setEnable_accel(values[0] != null);
				configuration.setEnable_gyro(values[1] != null);
				configuration.setEnable_mag(values[2] != null);
				long moduleId = ((Number) node.getAttribute("ModuleID").getData()).longValue();
				HdfRecordingClient.SensorData data = new HdfRecordingClient.SensorData(
						new DataStream.StreamedSensor(moduleId, caseId, configuration));
				long[] times = (long[]) ((io.jhdf.api.Dataset) hdf.getByPath("Sensors/" + caseId + "/Time")).getData();
				for (int s = 0; s < times.length; s++) {
					if (times[s] < start.getTime() * 1000 || times[s] > end.getTime() * 1000) {
						continue;
					}
					double[] sample = new double[9];
					for (int kind = 0; kind < 3; kind++) {
						if (values[kind] != null) {
							System.arraycopy(values[kind][s], 0, sample, kind * 3, 3);
						}
					}
					data.times.add(times[s]);
					data.samples.add(sample);
				}
				sensors.add(data);
			} catch (RuntimeException e) {
				throw new IOException("Could not read the logged recording " + source.getFile(), e);
			}
		}
		HdfRecordingClient.write(target, sensors, new LinkedHashMap<>(), false);
	}

	/**
	 * Notes on its drive that the recording was imported.
	 */
	public static void markImported(ApdmFile file) throws IOException {
		File list = new File(file.getFile().getParentFile(), IMPORTED_LIST);
		Files.write(list.toPath(), (file.getFile().getName() + "\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	private static List<String> readImported(File drive) {
		File list = new File(drive, IMPORTED_LIST);
		try {
			return list.isFile() ? Files.readAllLines(list.toPath(), StandardCharsets.UTF_8) : new ArrayList<>();
		} catch (IOException e) {
			LoggingUtil.logError("Could not read " + list, e);
			return new ArrayList<>();
		}
	}
}
