// Stand-in for the maker's library class com.zalrito.common.hdf.util.ApdmHDFFile (not published): written from its
// callers in this project; the HDF5 work is done by jHDF (io.jhdf) through the ncsa.hdf.object stand-ins.
package com.zalrito.common.hdf.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ncsa.hdf.object.Dataset;
import ncsa.hdf.object.Group;
import ncsa.hdf.object.HObject;
import ncsa.hdf.object.h5.H5File;

/**
 * Recognises and reads sensor recording files (layout: see ApdmHDFUtils).
 */
public class ApdmHDFFile {
	/**
	 * True for a readable HDF5 file whose root carries FileFormatVersion and CaseIdList.
	 */
	public static boolean isApdmHDFFile(String path) {
		H5File file = HDFUtils.openFileReadOnly(path);
		if (file == null) {
			return false;
		}
		try {
			return file.getRootGroup().getAttribute(ApdmHDFUtils.FILE_FORMAT_VERSION) != null
					&& file.getRootGroup().getAttribute(ApdmHDFUtils.CASE_ID_LIST) != null;
		} catch (RuntimeException e) {
			return false;
		} finally {
			ApdmHDFUtils.close(file);
		}
	}

	/**
	 * Annotation name to its times (seconds from the start), from /Annotations; empty if there
	 * are none.
	 */
	public static Map<String, List<Double>> parseHDFAnnotations(H5File file) {
		Map<String, List<Double>> result = new LinkedHashMap<>();
		HObject annotations = file.get(ApdmHDFUtils.ANNOTATIONS);
		if (!(annotations instanceof Group)) {
			return result;
		}
		for (HObject member : ((Group) annotations).getMemberList()) {
			if (!(member instanceof Dataset)) {
				continue;
			}
			List<Double> times = new ArrayList<>();
			double[][] columns = HDFUtils.get2DimDoubleArray((Dataset) member);
			if (columns != null && columns.length > 0) {
				for (double time : columns[0]) {
					times.add(time);
				}
			}
			result.put(member.getName(), times);
		}
		return result;
	}
}
