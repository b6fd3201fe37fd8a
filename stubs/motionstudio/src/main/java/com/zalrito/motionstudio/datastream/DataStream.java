// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here; the sensor hardware is simulated, see com.zalrito.SimulatedHardware): written from its callers in this project.
package com.zalrito.motionstudio.datastream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.zalrito.APDMException;
import com.zalrito.Context;
import com.zalrito.DeviceConfiguration;
import com.zalrito.SimulatedHardware;
import com.zalrito.SimulatedSignal;
import com.zalrito.motionstudio.device.proxy.gen.com.apdm.Context_;
import com.zalrito.motionstudio.events.record.RecordBufferProgressEvent;
import com.zalrito.motionstudio.events.record.RecordEvent;
import com.zalrito.motionstudio.events.record.RecordEventDispatcher;
import com.zalrito.motionstudio.events.record.RecordEventListener;
import com.zalrito.motionstudio.events.record.RecordMessageEvent;
import com.zalrito.motionstudio.events.record.RecordProgressEvent;
import com.zalrito.motionstudio.events.record.RecordStatusEvent;
import com.zalrito.motionstudio.models.DataIntegrityStatus;
import com.zalrito.swig.DeviceInfoArray;
import com.zalrito.swig.apdm_device_info_t;

/**
 * The stream of sensor data from the access point (one at a time). start
 * opens the access point (AP_OPEN_FAILURE while none is attached) and
 * streams, on a thread of its own, the samples of the sensors configured on
 * it (to the streaming clients all the time), each at its configured rate (its configuration's output select), as
 * soon as they are ready to stream (out of their docks and on):
 * READY_TO_RECORD. Recording clients get the samples between
 * startRecording (START_RECORDING, RECORD_PROGRESS while recording; a fixed
 * duration ends by itself) and stopRecording (START_BUFFERING,
 * BUFFER_PROGRESS, then DONE_RECORDING with the saved file of each client).
 * A sensor that stops being ready leaves a gap, reported in the recording's
 * DataIntegrityStatus. Events go to the listener through a
 * RecordEventDispatcher, never while the stream holds its lock.
 */
public class DataStream {
	private static final long TICK_MS = 50;

	private static final long PROGRESS_MS = 500;

	private static volatile DataStream current;

	public static synchronized void close() throws APDMException {
		if (current != null) {
			current.stop();
			current = null;
		}
	}

	/**
	 * True while a stream is open on the access point.
	 */
	public static boolean isReady() {
		DataStream stream = current;
		return stream != null && stream.context != null;
	}

	private final int bufferMillis;

	private final RecordEventDispatcher dispatcher;

	private final List<DataRecordingClient> clients = new ArrayList<>();

	private final List<StreamedSensor> sensors = new ArrayList<>();

	private final List<PlotStreamingClient> streamingClients = new ArrayList<>();

	private long omittedSamples;

	private volatile Context context;

	private Thread thread;

	private boolean streaming;

	private boolean recording;

	private boolean fixedDuration;

	private long recordStartMicros;

	private long recordEndMicros;

	private long lastProgressMillis;

	public DataStream(int bufferMillis, RecordEventListener listener, boolean synchronousEvents) {
		this.bufferMillis = bufferMillis;
		this.dispatcher = new RecordEventDispatcher(synchronousEvents);
		dispatcher.addRecordEventListener(listener);
	}

	public int getBufferMillis() {
		return bufferMillis;
	}

	public synchronized void registerRecordingClient(DataRecordingClient client) {
		clients.add(client);
	}

	/**
	 * The client gets every sample streamed (recording or not).
	 */
	public synchronized void registerStreamingClient(PlotStreamingClient client) {
		streamingClients.add(client);
	}

	/**
	 * Opens the access point and starts streaming the sensors configured on
	 * it.
	 */
	public void start() throws APDMException {
		Context opening = Context_.getInstance();
		List<StreamedSensor> configured = new ArrayList<>();
		try {
			opening.open();
			long count = opening.getNumberOfConfiguredDevices();
			for (int index = 0; index < count; index++) {
				SimulatedHardware.Sensor sensor = SimulatedHardware.get()
						.getSensorByModuleId(opening.getDeviceIdByIndex(index));
				configured.add(new StreamedSensor(sensor.moduleId, sensor.caseId, sensor.getConfiguration()));
			}
		} catch (APDMException e) {
			dispatcher.dispatchRecordEvent(new RecordStatusEvent(this, RecordEvent.RecordEventType.AP_OPEN_FAILURE));
			throw e;
		}
		synchronized (this) {
			sensors.addAll(configured);
			context = opening;
			thread = new Thread(this::stream, "DataStream");
			thread.setDaemon(true);
		}
		synchronized (DataStream.class) {
			current = this;
		}
		thread.start();
	}

	/**
	 * Starts recording to the registered clients (for durationMillis, if
	 * fixedDuration); a FAILURE event if the sensors are not streaming.
	 */
	public void startRecording(boolean fixedDuration, long durationMillis) {
		RecordEvent event;
		synchronized (this) {
			if (context == null || !streaming || sensors.isEmpty()) {
				event = new RecordStatusEvent(this, RecordEvent.RecordEventType.FAILURE);
			} else {
				recording = true;
				omittedSamples = 0;
				this.fixedDuration = fixedDuration;
				recordStartMicros = Context_.currentTime() * 1000;
				recordEndMicros = recordStartMicros + durationMillis * 1000;
				event = new RecordStatusEvent(this, RecordEvent.RecordEventType.START_RECORDING);
			}
		}
		dispatcher.dispatchRecordEvent(event);
	}

	public void stop() throws APDMException {
		stopRecording();
		Context closing;
		Thread streamer;
		synchronized (this) {
			closing = context;
			context = null;
			streamer = thread;
			thread = null;
			streaming = false;
		}
		if (streamer != null) {
			streamer.interrupt();
		}
		if (closing != null) {
			closing.close();
		}
		dispatcher.dispatchRecordEvent(new RecordStatusEvent(this, RecordEvent.RecordEventType.DATA_STREAM_STOPPED));
	}

	/**
	 * Ends the recording: each client saves its file (DONE_RECORDING).
	 */
	public void stopRecording() {
		List<DataRecordingClient> done;
		long duration;
		synchronized (this) {
			if (!recording) {
				return;
			}
			recording = false;
			duration = Math.min(Context_.currentTime() * 1000, fixedDuration ? recordEndMicros : Long.MAX_VALUE)
					/ 1000 - recordStartMicros / 1000;
			done = new ArrayList<>(clients);
			clients.clear();
		}
		dispatcher.dispatchRecordEvent(new RecordStatusEvent(this, RecordEvent.RecordEventType.START_BUFFERING));
		dispatcher.dispatchRecordEvent(new RecordBufferProgressEvent(this, 100));
		for (DataRecordingClient client : done) {
			DataIntegrityStatus status;
			try {
				status = client.close();
			} catch (IOException e) {
				status = new DataIntegrityStatus();
				status.addProblem("Could not save " + client.getFile() + ": " + e.getMessage());
			}
			dispatcher.dispatchRecordEvent(new RecordStatusEvent(this, RecordEvent.RecordEventType.DONE_RECORDING,
					client.getFile(), status, duration));
		}
	}

	/**
	 * Adds the annotation, stamped with the access point's time, to the
	 * recordings in progress.
	 */
	public synchronized void writeAnnotation(String annotation) {
		long time = Context_.currentTime();
		for (DataRecordingClient client : clients) {
			client.writeAnnotation(time, annotation);
		}
	}

	private void stream() {
		boolean waitingReported = false;
		while (true) {
			List<RecordEvent> events = new ArrayList<>();
			boolean finished = false;
			synchronized (this) {
				if (context == null || Thread.currentThread() != thread) {
					return;
				}
				boolean ready;
				try {
					ready = context.readyToStream();
				} catch (APDMException e) {
					events.add(new RecordStatusEvent(this, RecordEvent.RecordEventType.AP_READ_FAILURE));
					ready = false;
				}
				long nowMicros = Context_.currentTime() * 1000;
				if (!ready) {
					if (!waitingReported) {
						events.add(new RecordMessageEvent(this,
								"Waiting for the sensors to be out of their docks and on", RecordMessageEvent.Level.INFO));
						waitingReported = true;
					}
					for (StreamedSensor sensor : sensors) {
						// samples while not ready are lost
						if (recording && sensor.nextMicros != 0) {
							omittedSamples += (nowMicros - sensor.nextMicros) * sensor.sampleRate / 1_000_000L;
						}
						sensor.nextMicros = 0;
					}
				} else {
					if (!streaming) {
						streaming = true;
						DeviceInfoArray infos = new DeviceInfoArray();
						for (StreamedSensor sensor : sensors) {
							apdm_device_info_t info = new apdm_device_info_t();
							info.setDevice_label(sensor.label);
							info.setSample_rate(sensor.sampleRate);
							info.setSd_card_enabled_flag(false);
							infos.add(info);
						}
						events.add(new RecordStatusEvent(this, RecordEvent.RecordEventType.READY_TO_RECORD, infos));
					}
					waitingReported = false;
					long until = recording && fixedDuration ? Math.min(nowMicros, recordEndMicros) : nowMicros;
					for (StreamedSensor sensor : sensors) {
						long period = 1_000_000L / sensor.sampleRate;
						if (sensor.nextMicros == 0) {
							sensor.nextMicros = nowMicros - nowMicros % period;
						}
						for (; sensor.nextMicros <= until; sensor.nextMicros += period) {
							boolean recorded = recording && sensor.nextMicros >= recordStartMicros;
							if (!recorded && streamingClients.isEmpty()) {
								continue;
							}
							double[] values = new double[9];
							sensor.signal.sample(sensor.nextMicros, values);
							for (PlotStreamingClient client : streamingClients) {
								client.writeSample(sensor, values);
							}
							if (recorded) {
								for (DataRecordingClient client : clients) {
									client.writeSample(sensor, sensor.nextMicros, values);
								}
							}
						}
					}
					if (recording && System.currentTimeMillis() - lastProgressMillis >= PROGRESS_MS) {
						lastProgressMillis = System.currentTimeMillis();
						long last = Math.min(until, sensors.get(0).nextMicros);
						events.add(new RecordProgressEvent(this, RecordEvent.RecordEventType.RECORD_PROGRESS,
								(Context_.currentTime() * 1000 - last) / 1000, (nowMicros - recordStartMicros) / 1000,
								(last - recordStartMicros) / 1000, omittedSamples));
					}
					finished = recording && fixedDuration && nowMicros >= recordEndMicros;
				}
			}
			for (RecordEvent event : events) {
				dispatcher.dispatchRecordEvent(event);
			}
			if (finished) {
				stopRecording();
			}
			try {
				Thread.sleep(TICK_MS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * A sensor of the stream: its identity, placement label, rate (samples
	 * per second) and enabled sensors, from its configuration.
	 */
	public static class StreamedSensor {
		public final long moduleId;

		public final String caseId;

		public final String label;

		public final int sampleRate;

		public final boolean accelerometer;

		public final boolean gyroscope;

		public final boolean magnetometer;

		final SimulatedSignal signal;

		long nextMicros;

		/**
		 * What the sensor measures at the time (see SimulatedSignal).
		 */
		public void sample(long timeMicros, double[] values) {
			signal.sample(timeMicros, values);
		}

		public StreamedSensor(long moduleId, String caseId, DeviceConfiguration configuration) {
			this.moduleId = moduleId;
			this.caseId = caseId;
			DeviceConfiguration config = configuration == null ? new DeviceConfiguration() : configuration;
			this.label = config.getLabel();
			this.sampleRate = config.getOutput_select() > 0 ? (int) config.getOutput_select() : 128;
			this.accelerometer = configuration == null || config.getEnable_accel();
			this.gyroscope = configuration == null || config.getEnable_gyro();
			this.magnetometer = configuration == null || config.getEnable_mag();
			this.signal = new SimulatedSignal(caseId, label);
		}
	}
}
