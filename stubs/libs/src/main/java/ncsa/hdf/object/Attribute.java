// Stand-in for ncsa.hdf.object.Attribute of hdf-java (its native library is served nowhere): written from its
// callers in this project; the HDF5 work is done by jHDF (io.jhdf).
package ncsa.hdf.object;

import java.lang.reflect.Array;

/**
 * An attribute of an HDF5 object.
 */
public class Attribute {
	private final io.jhdf.api.Attribute attribute;

	public Attribute(io.jhdf.api.Attribute attribute) {
		this.attribute = attribute;
	}

	public String getName() {
		return attribute.getName();
	}

	/**
	 * The value as a one-dimensional array of its type (double[] for a double attribute,
	 * String[] for a string one); a scalar gives an array of one.
	 */
	public Object getValue() {
		Object data = attribute.getData();
		if (data == null || data.getClass().isArray()) {
			return flatten(data);
		}
		Class<?> type = attribute.getJavaType();
		Object array = Array.newInstance(type, 1);
		Array.set(array, 0, data);
		return array;
	}

	private static Object flatten(Object data) {
		if (data == null || !data.getClass().getComponentType().isArray()) {
			return data;
		}
		int length = Array.getLength(data);
		Object[] parts = new Object[length];
		int total = 0;
		for (int i = 0; i < length; i++) {
			parts[i] = flatten(Array.get(data, i));
			total += Array.getLength(parts[i]);
		}
		Class<?> component = parts.length == 0 ? Object.class
				: parts[0].getClass().getComponentType();
		Object result = Array.newInstance(component, total);
		int offset = 0;
		for (Object part : parts) {
			int partLength = Array.getLength(part);
			System.arraycopy(part, 0, result, offset, partLength);
			offset += partLength;
		}
		return result;
	}
}
