/*
 * Serves a stabilogram request by reading two 2-D double datasets, stored under Data/Lumbar Spine
 * and Data/Sternum, from an HDF5 file in the workspace's analysis directory and returning them as
 * one JSON object. processRequest resolves the requested name and checks it stays inside that
 * directory. It then opens the file read-only, reads both datasets by path and serializes them
 * with Jackson. The file is closed in finally.
 */
package com.zalrito.mobilitylab.modelproviders.modelprotocol;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;

import com.zalrito.common.hdf.util.HDFUtils;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;
import com.zalrito.motionstudio.util.WorkspaceUtil;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import ncsa.hdf.hdf5lib.exceptions.HDF5Exception;
import ncsa.hdf.object.Dataset;
import ncsa.hdf.object.h5.H5File;

@Reflected
@Registration(ModelProtocolHandler.class)
public class GetStabilogramData implements ModelProtocolHandler {
	@Override
	public ModelProtocol handlesRequest() {
		return ModelProtocol.get_stabilogram_data;
	}

	@Override
	public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
		H5File file = null;
		try {
			// A missing analysisFile key throws here, and the catch below wraps that in a
			// ModelProtocolException.
			String analysisFile = parameterMap.get("analysisFile")[0];
			System.out.println("File: " + analysisFile);
			String analysisDirPath = WorkspaceUtil.getWorkingDataDirectoryAsFile().getPath()
					+ File.separator + "analysis";
			String filePath = analysisDirPath + File.separator + analysisFile;
			// Both paths are made absolute and normalized so that .. segments are resolved before
			// comparing. A name such as ../x then lands outside the analysis directory and is
			// rejected, as is any name that resolves to the directory itself.
			Path analysisDir = new File(analysisDirPath).toPath().toAbsolutePath().normalize();
			Path requestedFile = new File(filePath).toPath().toAbsolutePath().normalize();
			if (!requestedFile.startsWith(analysisDir) || requestedFile.equals(analysisDir)) {
				throw new IllegalArgumentException("Invalid analysis file: " + analysisFile);
			}
			Dataset stabilogram;
			double[][] lumbarStabilogramMatrix = null;
			double[][] sternumStabilogramMatrix = null;
			
			// A file that does not exist is not an error: both matrices become empty arrays, so
			// the JSON carries [] for each key.
			if (new File(filePath).exists()) {
				file = HDFUtils.openFileReadOnly(filePath);
	
				stabilogram = (Dataset) HDFUtils.findObjectByPath(file, "Data/Lumbar Spine/Stabilogram");
				lumbarStabilogramMatrix = HDFUtils.get2DimDoubleArray(stabilogram);
				
				stabilogram = (Dataset) HDFUtils.findObjectByPath(file, "Data/Sternum/Stabilogram");
				sternumStabilogramMatrix = HDFUtils.get2DimDoubleArray(stabilogram);
			} else {
				lumbarStabilogramMatrix = new double[0][];
				sternumStabilogramMatrix = new double[0][];
			}

			// The JSON object has the two keys below, and each value serializes as an array of row
			// arrays.
			Map<String, Object> jsonMap = new HashMap<>();
			jsonMap.put("lumbarStabilogramMatrix", lumbarStabilogramMatrix);
			jsonMap.put("sternumStabilogramMatrix", sternumStabilogramMatrix);
			ObjectMapper mapper = new ObjectMapper();
			String s = mapper.writeValueAsString(jsonMap);
			return s;
		} catch (Exception ex) {
			throw new ModelProtocolException("Unable to get data for stabilogram.", ex);
		} finally {
			// The file stays null when it did not exist or opening failed, so nothing is closed in
			// those cases.
			try {
				if (file != null) {
					file.close();
				}
			} catch (HDF5Exception ex) {
				throw new ModelProtocolException("Error handlling HDF analysis file.", ex);
			}
		}
	}
}
