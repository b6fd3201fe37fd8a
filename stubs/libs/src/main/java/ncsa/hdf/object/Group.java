// Stand-in for ncsa.hdf.object.Group of hdf-java (its native library is served nowhere): written from its callers
// in this project; the HDF5 work is done by jHDF (io.jhdf).
package ncsa.hdf.object;

import java.util.List;
import java.util.stream.Collectors;

/**
 * A group of an HDF5 file.
 */
public class Group extends HObject {
	protected Group(io.jhdf.api.Group group) {
		super(group);
	}

	/**
	 * The direct members, in the file's order.
	 */
	public List<HObject> getMemberList() {
		return ((io.jhdf.api.Group) node).getChildren().values().stream().map(HObject::of)
				.collect(Collectors.toList());
	}

	/**
	 * The direct member of the name, or null.
	 */
	public HObject getMember(String name) {
		return HObject.of(((io.jhdf.api.Group) node).getChildren().get(name));
	}
}
