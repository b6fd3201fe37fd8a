// Stand-in for the maker's library class com.zalrito.common.hdf.util.HDFUtils (not published): written from its
// callers in this project; the HDF5 work is done by jHDF (io.jhdf) through the ncsa.hdf.object stand-ins.
package com.zalrito.common.hdf.util;

import java.io.File;
import java.lang.reflect.Array;

import ncsa.hdf.object.Attribute;
import ncsa.hdf.object.Dataset;
import ncsa.hdf.object.Group;
import ncsa.hdf.object.HObject;
import ncsa.hdf.object.h5.H5File;

/**
 * Reading HDF5 files: objects by path or name, attributes, and numeric datasets as columns. A
 * two-dimensional dataset is [sample][column]; a one-dimensional one is a single column.
 */
public class HDFUtils {
	/**
	 * The direct member of the group with the name, or null.
	 */
	public static HObject findByNameInGroup(Group group, String name) {
		return group == null ? null : group.getMember(name);
	}

	/**
	 * The object at the absolute path, or null.
	 */
	public static HObject findObjectByPath(H5File file, String path) {
		return file == null ? null : file.get(path);
	}

	/**
	 * The dataset's columns: result[c][s] is the value of sample s in column c. Null if there is
	 * no dataset (a path not found) or it is not numeric.
	 */
	public static double[][] get2DimDoubleArray(Dataset dataset) {
		Object data = dataset == null ? null : dataset.getData();
		if (data == null || !data.getClass().isArray()) {
			return null;
		}
		if (!data.getClass().getComponentType().isArray()) {
			double[] column = toDoubles(data);
			return column == null ? null : new double[][] { column };
		}
		int rows = Array.getLength(data);
		int columns = rows == 0 ? 0 : Array.getLength(Array.get(data, 0));
		double[][] result = new double[columns][rows];
		for (int r = 0; r < rows; r++) {
			double[] row = toDoubles(Array.get(data, r));
			if (row == null) {
				return null;
			}
			for (int c = 0; c < columns; c++) {
				result[c][r] = row[c];
			}
		}
		return result;
	}

	/**
	 * The attribute of the object, or null.
	 */
	public static Attribute getAttribute(HObject object, String name) {
		return object == null ? null : object.getAttribute(name);
	}

	/**
	 * The attribute's (first) value as text, or null if absent.
	 */
	public static String getAttributeStringValue(HObject object, String name) {
		Attribute attribute = getAttribute(object, name);
		if (attribute == null) {
			return null;
		}
		Object value = attribute.getValue();
		if (value == null || Array.getLength(value) == 0) {
			return null;
		}
		return String.valueOf(Array.get(value, 0));
	}

	/**
	 * Column c of the dataset.
	 */
	public static double[] getColumn(Dataset dataset, int column) {
		double[][] columns = get2DimDoubleArray(dataset);
		if (columns == null || column >= columns.length) {
			throw new IllegalArgumentException(
					"No numeric column " + column + " in " + dataset.getFullName());
		}
		return columns[column];
	}

	/**
	 * The file open for reading, or null if it is missing or no HDF5 file.
	 */
	public static H5File openFileReadOnly(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		try {
			return new H5File(file);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * A one-dimensional numeric (or boolean) array as doubles; null for any other value.
	 */
	static double[] toDoubles(Object array) {
		if (array == null || !array.getClass().isArray()
				|| array.getClass().getComponentType().isArray()) {
			return null;
		}
		int length = Array.getLength(array);
		double[] result = new double[length];
		for (int i = 0; i < length; i++) {
			Object value = Array.get(array, i);
			if (value instanceof Number) {
				result[i] = ((Number) value).doubleValue();
			} else if (value instanceof Boolean) {
				result[i] = ((Boolean) value) ? 1 : 0;
			} else {
				return null;
			}
		}
		return result;
	}
}
