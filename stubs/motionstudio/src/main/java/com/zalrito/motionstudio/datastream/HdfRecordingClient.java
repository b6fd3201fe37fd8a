// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here; the sensor hardware belongs to a later issue): written from its callers in this project. With no sensor hardware stand-in yet, it reports that nothing is attached.
package com.zalrito.motionstudio.datastream;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Records a data stream to an HDF5 file (fileName in folderName). The flags
 * say whether calibrated data, raw data and the file's annotations are
 * kept. Annotations made during the recording are held until the stream
 * writes the file.
 */
public class HdfRecordingClient implements DataRecordingClient {
	private final File file;

	private final boolean storeCalibrated;

	private final boolean storeRaw;

	private final boolean compress;

	private final List<String> annotations = new ArrayList<>();

	public HdfRecordingClient(String fileName, String folderName, boolean storeCalibrated, boolean storeRaw,
			boolean compress) {
		this.file = new File(folderName, fileName);
		this.storeCalibrated = storeCalibrated;
		this.storeRaw = storeRaw;
		this.compress = compress;
	}

	public List<String> getAnnotations() {
		return annotations;
	}

	@Override
	public File getFile() {
		return file;
	}

	public boolean isCompress() {
		return compress;
	}

	public boolean isStoreCalibrated() {
		return storeCalibrated;
	}

	public boolean isStoreRaw() {
		return storeRaw;
	}

	@Override
	public synchronized void writeAnnotation(long time, String annotation) {
		annotations.add(time + ": " + annotation);
	}
}
