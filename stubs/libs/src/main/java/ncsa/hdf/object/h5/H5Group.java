// Stand-in for ncsa.hdf.object.h5.H5Group of hdf-java (its native library is served nowhere): written from its
// callers in this project; the HDF5 work is done by jHDF (io.jhdf).
package ncsa.hdf.object.h5;

import ncsa.hdf.object.Group;

/**
 * A group of an HDF5 file.
 */
public class H5Group extends Group {
	public H5Group(io.jhdf.api.Group group) {
		super(group);
	}
}
