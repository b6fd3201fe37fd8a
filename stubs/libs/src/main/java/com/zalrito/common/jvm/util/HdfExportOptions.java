// Stand-in for the maker's library class com.zalrito.common.jvm.util.HdfExportOptions (not published): written from
// its callers in this project (read by Jackson from the page's "options" JSON; unknown fields are ignored).
package com.zalrito.common.jvm.util;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Which part of a recording ApdmHDFtoJson exports: the case IDs (sensors) and the dataset names
 * under each; an empty list means all.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HdfExportOptions {
	private List<String> caseIds = new ArrayList<>();

	private List<String> datasets = new ArrayList<>();

	public List<String> getCaseIds() {
		return caseIds;
	}

	public List<String> getDatasets() {
		return datasets;
	}

	public void setCaseIds(List<String> caseIds) {
		this.caseIds = caseIds == null ? new ArrayList<>() : caseIds;
	}

	public void setDatasets(List<String> datasets) {
		this.datasets = datasets == null ? new ArrayList<>() : datasets;
	}
}
