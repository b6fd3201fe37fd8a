// Stand-in for the maker's library class com.zalrito.common.hdf.util.ApdmHDFtoJson (not published): written from its
// callers in this project; the HDF5 work is done by jHDF (io.jhdf) through the ncsa.hdf.object stand-ins.
package com.zalrito.common.hdf.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalrito.common.jvm.util.HdfExportOptions;

import ncsa.hdf.object.Dataset;
import ncsa.hdf.object.Group;
import ncsa.hdf.object.HObject;
import ncsa.hdf.object.h5.H5File;

/**
 * Writes a sensor recording (layout: see ApdmHDFUtils) as JSON:
 * {"caseIds": [...], "timezone": ..., "sensors": {caseId: {datasetName: data, ...}}}, where data
 * is the dataset's values as nested arrays (e.g. "Time" in microseconds since 1970-01-01 UTC).
 */
public class ApdmHDFtoJson {
	public static void exportToJson(String path, OutputStream out, HdfExportOptions options)
			throws IOException {
		H5File file = HDFUtils.openFileReadOnly(path);
		if (file == null) {
			throw new IOException("Not a readable HDF5 file: " + path);
		}
		try {
			HdfExportOptions exportOptions = options == null ? new HdfExportOptions() : options;
			Map<String, Object> json = new LinkedHashMap<>();
			String[] caseIds = ApdmHDFUtils.getCaseIDs(file);
			json.put("caseIds", caseIds);
			json.put("timezone", ApdmHDFUtils.getTimezone(file));
			Map<String, Object> sensors = new LinkedHashMap<>();
			for (String caseId : caseIds) {
				if (!exportOptions.getCaseIds().isEmpty()
						&& !exportOptions.getCaseIds().contains(caseId)) {
					continue;
				}
				Map<String, Object> sensor = new LinkedHashMap<>();
				HObject group = file.get(ApdmHDFUtils.SENSORS + "/" + caseId);
				if (group instanceof Group) {
					for (HObject member : ((Group) group).getMemberList()) {
						if (member instanceof Dataset && (exportOptions.getDatasets().isEmpty()
								|| exportOptions.getDatasets().contains(member.getName()))) {
							sensor.put(member.getName(), ((Dataset) member).getData());
						}
					}
				}
				sensors.put(caseId, sensor);
			}
			json.put("sensors", sensors);
			new ObjectMapper().writeValue(out, json);
		} finally {
			ApdmHDFUtils.close(file);
		}
	}
}
