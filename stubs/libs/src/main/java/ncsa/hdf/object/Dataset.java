// Stand-in for ncsa.hdf.object.Dataset of hdf-java (its native library is served nowhere): written from its callers
// in this project; the HDF5 work is done by jHDF (io.jhdf).
package ncsa.hdf.object;

/**
 * A dataset of an HDF5 file.
 */
public class Dataset extends HObject {
	public Dataset(io.jhdf.api.Dataset dataset) {
		super(dataset);
	}

	/**
	 * The values as jHDF reads them: a Java array of the dataset's shape and type.
	 */
	public Object getData() {
		return ((io.jhdf.api.Dataset) node).getData();
	}

	public int[] getDims() {
		return ((io.jhdf.api.Dataset) node).getDimensions();
	}
}
