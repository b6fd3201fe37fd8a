// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here; the sensor hardware is simulated, see com.zalrito.SimulatedHardware): written from its callers in this project.
package com.zalrito.motionstudio.util;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Shell;

import com.zalrito.common.jvm.util.ApdmFile;
import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.motionstudio.events.record.RecordEvent;
import com.zalrito.motionstudio.events.record.RecordEventDispatcher;
import com.zalrito.motionstudio.events.record.RecordEventListener;
import com.zalrito.motionstudio.events.record.RecordMessageEvent;
import com.zalrito.motionstudio.events.record.RecordStatusEvent;
import com.zalrito.motionstudio.models.ApdmFileUtil;
import com.zalrito.motionstudio.models.DataIntegrityStatus;

/**
 * Looks at the docked sensors (every POLL_MS, or once without loop) for
 * logged recordings and converts each one found into a recording file of
 * the same name in savePath (DONE_FILE_CONVERSION with the file); with
 * onlyProcessNewRecordings, recordings imported before are skipped, and
 * every converted one is noted as imported on its sensor's drive. Events go
 * to the listener through a RecordEventDispatcher (dispatchToUI: waiting
 * until the user interface thread has handled each). A failure ends the
 * polling: FAILURE, with the message in the return status.
 */
public class LoggedDataPoller {
	public static final long POLL_MS = 2000;

	private final ReturnStatus returnStatus;

	private final RecordEventDispatcher dispatcher;

	private final String savePath;

	private final boolean loop;

	private final boolean onlyProcessNewRecordings;

	private final Set<String> converted = new HashSet<>();

	private volatile boolean polling;

	private Thread thread;

	public LoggedDataPoller(ReturnStatus returnStatus, Shell shell, RecordEventListener listener,
			boolean dispatchToUI, String savePath, boolean loop, boolean onlyProcessNewRecordings) {
		this.returnStatus = returnStatus;
		this.dispatcher = new RecordEventDispatcher(dispatchToUI);
		dispatcher.addRecordEventListener(listener);
		this.savePath = savePath;
		this.loop = loop;
		this.onlyProcessNewRecordings = onlyProcessNewRecordings;
	}

	public synchronized void start() {
		polling = true;
		thread = new Thread(this::poll, "LoggedDataPoller");
		thread.setDaemon(true);
		thread.start();
	}

	public synchronized void stopPolling() {
		polling = false;
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
	}

	private void poll() {
		dispatcher.dispatchRecordEvent(new RecordMessageEvent(this, "Looking for logged recordings on docked sensors",
				RecordMessageEvent.Level.INFO));
		do {
			try {
				for (File drive : ApdmFileUtil.getApdmDrives()) {
					List<ApdmFile> files = ApdmFileImportUtil.getFilesOnSensor(drive, onlyProcessNewRecordings);
					for (ApdmFile file : files) {
						if (!polling || !converted.add(file.getAbsolutePath())) {
							continue;
						}
						File target = new File(savePath, file.getFile().getName());
						ApdmFileImportUtil.convert(List.of(file), file.getStartDate(), file.getEndDate(), target);
						if (onlyProcessNewRecordings) {
							ApdmFileImportUtil.markImported(file);
						}
						dispatcher.dispatchRecordEvent(new RecordStatusEvent(this,
								RecordEvent.RecordEventType.DONE_FILE_CONVERSION, target, new DataIntegrityStatus(),
								file.getEndDate().getTime() - file.getStartDate().getTime()));
					}
				}
				returnStatus.setSuccess();
			} catch (IOException | RuntimeException e) {
				returnStatus.setFailure("Could not import the logged recordings: " + e.getMessage(), e);
				dispatcher.dispatchRecordEvent(new RecordStatusEvent(this, RecordEvent.RecordEventType.FAILURE));
				return;
			}
			try {
				Thread.sleep(POLL_MS);
			} catch (InterruptedException e) {
				return;
			}
		} while (loop && polling);
	}
}
