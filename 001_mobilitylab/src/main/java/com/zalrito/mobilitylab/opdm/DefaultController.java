/*
 * Fetches a study's subject list or its data uploads by passing the study id as the "study"
 * parameter through DataServer.getResource, and returns the raw reply.
 */
package com.zalrito.mobilitylab.opdm;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DefaultController {

	/**
	 * No login parameters are added here, unlike the MobilityLabController calls.
	 */
	public static String getSubjects(String baseURL, int studyId) throws Exception {
		ArrayList<NameValuePair> httpParameters = new ArrayList<NameValuePair>();
		httpParameters.add(new BasicNameValuePair("study", String.valueOf(studyId)));
		return DataServer.getResource(baseURL, DataServer.get_subjects_resource, httpParameters);
	}

	public static String getDataUploads(String baseURL, int studyId) throws Exception {
		ArrayList<NameValuePair> httpParameters = new ArrayList<NameValuePair>();
		httpParameters.add(new BasicNameValuePair("study", String.valueOf(studyId)));
		return DataServer.getResource(baseURL, DataServer.get_data_uploads_resource, httpParameters);
	}

}
