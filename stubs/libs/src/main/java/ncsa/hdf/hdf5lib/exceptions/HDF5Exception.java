// Stand-in for ncsa.hdf.hdf5lib.exceptions.HDF5Exception of hdf-java (its native library is served nowhere): written
// from its callers in this project; the HDF5 work is done by jHDF (io.jhdf).
package ncsa.hdf.hdf5lib.exceptions;

/**
 * A failure reading or closing an HDF5 file.
 */
public class HDF5Exception extends Exception {
	public HDF5Exception(String message) {
		super(message);
	}

	public HDF5Exception(String message, Throwable cause) {
		super(message, cause);
	}
}
