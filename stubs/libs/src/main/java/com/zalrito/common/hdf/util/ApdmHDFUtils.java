// Stand-in for the maker's library class com.zalrito.common.hdf.util.ApdmHDFUtils (not published): written from its
// callers in this project; the HDF5 work is done by jHDF (io.jhdf) through the ncsa.hdf.object stand-ins.
package com.zalrito.common.hdf.util;

import java.lang.reflect.Array;

import ncsa.hdf.hdf5lib.exceptions.HDF5Exception;
import ncsa.hdf.object.Dataset;
import ncsa.hdf.object.HObject;
import ncsa.hdf.object.h5.H5File;

/**
 * Reads a sensor recording file. The layout read here (and written by the sensor stand-ins):
 * <ul>
 * <li>root attribute {@code FileFormatVersion} (integer) and {@code CaseIdList} (strings: one case
 * ID per sensor);
 * <li>root attribute {@code Timezone} (a time zone ID), optional;
 * <li>{@code /Sensors/<caseId>/Time}: one-dimensional integer dataset, the sample times in
 * microseconds since 1970-01-01 UTC;
 * <li>{@code /Annotations/<name>}: one-dimensional double dataset, the times of that annotation in
 * seconds from the start of the recording.
 * </ul>
 */
public class ApdmHDFUtils {
	public static final String FILE_FORMAT_VERSION = "FileFormatVersion";

	public static final String CASE_ID_LIST = "CaseIdList";

	public static final String TIMEZONE = "Timezone";

	public static final String SENSORS = "/Sensors";

	public static final String TIME = "Time";

	public static final String ANNOTATIONS = "/Annotations";

	/**
	 * The case IDs of the file; none if it cannot be read.
	 */
	public static String[] getCaseIDs(String path) {
		H5File file = HDFUtils.openFileReadOnly(path);
		if (file == null) {
			return new String[0];
		}
		try {
			return getCaseIDs(file);
		} finally {
			close(file);
		}
	}

	public static String[] getCaseIDs(H5File file) {
		Object value = file.getRootGroup().getAttribute(CASE_ID_LIST) == null ? null
				: file.getRootGroup().getAttribute(CASE_ID_LIST).getValue();
		if (value == null) {
			return new String[0];
		}
		String[] ids = new String[Array.getLength(value)];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = String.valueOf(Array.get(value, i)).trim();
		}
		return ids;
	}

	/**
	 * The recording's length in seconds (first to last sample of the first case), or null.
	 */
	public static Double getDuration(H5File file) {
		String[] caseIds = getCaseIDs(file);
		if (caseIds.length == 0) {
			return null;
		}
		double[] times = getTimes(file, caseIds[0]);
		if (times == null || times.length == 0) {
			return null;
		}
		return (times[times.length - 1] - times[0]) / 1e6;
	}

	public static Double getDuration(String path) {
		H5File file = HDFUtils.openFileReadOnly(path);
		if (file == null) {
			return null;
		}
		try {
			return getDuration(file);
		} finally {
			close(file);
		}
	}

	/**
	 * The time of the case's first sample in microseconds since 1970-01-01 UTC.
	 */
	public static long getStartTime(String path, String caseId) {
		H5File file = HDFUtils.openFileReadOnly(path);
		if (file == null) {
			throw new IllegalArgumentException("Not a readable HDF5 file: " + path);
		}
		try {
			double[] times = getTimes(file, caseId);
			if (times == null || times.length == 0) {
				throw new IllegalArgumentException(
						"No sample times for case " + caseId + " in " + path);
			}
			return (long) times[0];
		} finally {
			close(file);
		}
	}

	/**
	 * The Timezone attribute, or null.
	 */
	public static String getTimezone(H5File file) {
		return HDFUtils.getAttributeStringValue(file.getRootGroup(), TIMEZONE);
	}

	static double[] getTimes(H5File file, String caseId) {
		HObject time = file.get(SENSORS + "/" + caseId + "/" + TIME);
		if (!(time instanceof Dataset)) {
			return null;
		}
		double[][] columns = HDFUtils.get2DimDoubleArray((Dataset) time);
		return columns == null || columns.length == 0 ? null : columns[0];
	}

	static void close(H5File file) {
		try {
			file.close();
		} catch (HDF5Exception e) {
			// nothing was written; the file is released either way
		}
	}
}
