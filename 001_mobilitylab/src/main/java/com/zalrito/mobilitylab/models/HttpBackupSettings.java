package com.zalrito.mobilitylab.models;

import java.util.List;
import java.util.Map;

/**
 * Where and how UploadBackupProgress sends trial data to an HTTP backup server: the URL, headers and
 * parameters sent with every file, the names of the per-trial parameters to add (see
 * UploadBackupProgress.MD5, STUDY_NAME, ...) and the file name format (empty: the stored name).
 */
public class HttpBackupSettings {

	String URL;
	Map<String, String> staticHeaders;
	Map<String, String> staticParameters;
	List<String> dynamicParameters;
	String fileFormat;

	public List<String> getDynamicParameters() {
		return dynamicParameters;
	}

	public String getFileFormat() {
		return fileFormat;
	}

	public Map<String, String> getStaticHeaders() {
		return staticHeaders;
	}

	public Map<String, String> getStaticParameters() {
		return staticParameters;
	}

	public String getURL() {
		return URL;
	}

	public void setDynamicParameters(List<String> dynamicParameters) {
		this.dynamicParameters = dynamicParameters;
	}

	public void setFileFormat(String fileFormat) {
		this.fileFormat = fileFormat;
	}

	public void setStaticHeaders(Map<String, String> staticHeaders) {
		this.staticHeaders = staticHeaders;
	}

	public void setStaticParameters(Map<String, String> staticParameters) {
		this.staticParameters = staticParameters;
	}

	public void setURL(String URL) {
		this.URL = URL;
	}
}
