// Stand-in for ncsa.hdf.object.HObject of hdf-java (its native library is served nowhere): written from its callers
// in this project; the HDF5 work is done by jHDF (io.jhdf).
package ncsa.hdf.object;

import io.jhdf.api.Node;

/**
 * An object (group or dataset) of an open HDF5 file.
 */
public class HObject {
	protected final Node node;

	protected HObject(Node node) {
		this.node = node;
	}

	/**
	 * The object for a jHDF node: an H5Group for a group, else a Dataset.
	 */
	public static HObject of(Node node) {
		if (node == null) {
			return null;
		}
		if (node.isGroup()) {
			return new ncsa.hdf.object.h5.H5Group((io.jhdf.api.Group) node);
		}
		if (node instanceof io.jhdf.api.Dataset) {
			return new Dataset((io.jhdf.api.Dataset) node);
		}
		return new HObject(node);
	}

	/**
	 * The attribute of the name, or null.
	 */
	public Attribute getAttribute(String name) {
		io.jhdf.api.Attribute attribute = node.getAttribute(name);
		return attribute == null ? null : new Attribute(attribute);
	}

	public String getFullName() {
		return node.getPath();
	}

	public String getName() {
		return node.getName();
	}

	public Node getNode() {
		return node;
	}

	@Override
	public String toString() {
		return getFullName();
	}
}
