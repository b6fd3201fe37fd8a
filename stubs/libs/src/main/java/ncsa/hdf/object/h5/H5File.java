// Stand-in for ncsa.hdf.object.h5.H5File of hdf-java (its native library is served nowhere): written from its
// callers in this project; the HDF5 work is done by jHDF (io.jhdf).
package ncsa.hdf.object.h5;

import java.io.File;

import io.jhdf.HdfFile;
import ncsa.hdf.hdf5lib.exceptions.HDF5Exception;
import ncsa.hdf.object.HObject;

/**
 * An HDF5 file open for reading.
 */
public class H5File {
	private final HdfFile hdfFile;

	public H5File(File file) {
		this.hdfFile = new HdfFile(file);
	}

	public void close() throws HDF5Exception {
		try {
			hdfFile.close();
		} catch (RuntimeException e) {
			throw new HDF5Exception("Unable to close " + getFilePath(), e);
		}
	}

	/**
	 * The object at the absolute path ("/a/b"), or null.
	 */
	public HObject get(String path) {
		String relative = path.replaceAll("^/+|/+$", "");
		if (relative.isEmpty()) {
			return getRootGroup();
		}
		try {
			return HObject.of(hdfFile.getByPath(relative));
		} catch (RuntimeException e) {
			return null;
		}
	}

	public String getAbsolutePath() {
		return hdfFile.getFile().getAbsolutePath();
	}

	public String getFilePath() {
		return hdfFile.getFile().getPath();
	}

	public HdfFile getHdfFile() {
		return hdfFile;
	}

	public H5Group getRootGroup() {
		return new H5Group(hdfFile);
	}
}
