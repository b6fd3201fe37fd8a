// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here; the sensor hardware is simulated, see com.zalrito.SimulatedHardware): written from its callers in this project.
package com.zalrito.motionstudio.models;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import com.zalrito.SimulatedHardware;
import com.zalrito.motionstudio.datastream.DataStream;
import com.zalrito.motionstudio.datastream.HdfRecordingClient;
import com.zalrito.motionstudio.util.LoggingUtil;

/**
 * The drives of docked sensors that show their logged recordings to the
 * computer (USB drive mode). A simulated sensor's drive is the folder
 * &lt;device.simulation.driveFolder&gt;/&lt;case id&gt; (default folder
 * "simulated-sensor-drives" in the temporary folder); it shows each
 * recording logged on the sensor as one file, &lt;case id&gt;_&lt;start,
 * yyyyMMdd-HHmmss UTC&gt;.h5, in the layout of HdfRecordingClient, with the
 * samples the sensor measured over that span at its configured rate.
 */
public class ApdmFileUtil {
	/**
	 * The drives of the docked sensors that hold logged recordings.
	 */
	public static List<File> getApdmDrives() {
		List<File> drives = new ArrayList<>();
		File root = new File(System.getProperty(SimulatedHardware.PROPERTY_PREFIX + "driveFolder",
				new File(System.getProperty("java.io.tmpdir"), "simulated-sensor-drives").getPath()));
		for (SimulatedHardware.Sensor sensor : SimulatedHardware.get().getDockedSensors()) {
			if (sensor.getLoggedRecordings().isEmpty()) {
				continue;
			}
			File drive = new File(root, sensor.caseId);
			try {
				mirror(sensor, drive);
				drives.add(drive);
			} catch (IOException e) {
				LoggingUtil.logError("Could not read the drive of sensor " + sensor.caseId, e);
			}
		}
		return drives;
	}

	/**
	 * Makes the drive show the sensor's logged recordings (and nothing else).
	 */
	private static void mirror(SimulatedHardware.Sensor sensor, File drive) throws IOException {
		drive.mkdirs();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		DataStream.StreamedSensor streamed = new DataStream.StreamedSensor(sensor.moduleId, sensor.caseId,
				sensor.getConfiguration());
		Set<String> names = new HashSet<>();
		for (long[] span : sensor.getLoggedRecordings()) {
			File file = new File(drive, sensor.caseId + "_" + format.format(new Date(span[0])) + ".h5");
			names.add(file.getName());
			if (file.isFile()) {
				continue;
			}
			HdfRecordingClient.SensorData data = new HdfRecordingClient.SensorData(streamed);
			long period = 1_000_000L / streamed.sampleRate;
			for (long time = span[0] * 1000; time <= span[1] * 1000; time += period) {
				double[] values = new double[9];
				streamed.sample(time, values);
				data.times.add(time);
				data.samples.add(values);
			}
			HdfRecordingClient.write(file, List.of(data), new LinkedHashMap<>(), true);
		}
		File[] present = drive.listFiles((dir, name) -> name.endsWith(".h5"));
		for (File file : present == null ? new File[0] : present) {
			if (!names.contains(file.getName())) {
				file.delete();
			}
		}
	}
}
