/*
 * Contract for export folder paths and metrics retrieval; get returns whatever implementation the
 * Registry holds for ExportSupport, so callers never name a concrete class.
 */
package com.zalrito.mobilitylab.export;

import cc.alcina.framework.common.client.logic.reflection.registry.Registry;

import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.mobilitylab.cs.persistent.Trial;

import java.util.List;

public interface ExportSupport {
	static final String TEMP_FOLDER = "temp";

	static final String ANALYSIS_FOLDER = "analysis";

	public static ExportSupport get() {
		return Registry.impl(ExportSupport.class);
	}

	String getTmpFolderPath();

	String getAnalysisOutputFolderPath();

	String getMonitorDataFolderPath();

	String getAnalysisPath();

	void doRetrieveMetrics(ReturnStatus returnStatus, List<Trial> trials);
}
