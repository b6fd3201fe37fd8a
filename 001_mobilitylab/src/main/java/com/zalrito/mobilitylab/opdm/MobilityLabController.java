/*
 * Builds the parameter lists for creating studies, sessions and subjects, testing study access and
 * uploading data files, and sends them through DataServer. Each operation has two overloads: one
 * takes a login and password from the caller, and the other reads the stored username and password
 * via addCredentials. In both, the credentials are the first two parameters, followed by the
 * operation's own fields. Replies are returned as raw strings for the caller to parse.
 */
package com.zalrito.mobilitylab.opdm;

import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MobilityLabController {
	// resources
	final static String add_study_resource = "studies/add_mlab";
	/**
	 * These resource paths are relative to the base URL and go to DataServer.getResource. They are
	 * package-private constants, unlike upload_path.
	 */
	final static String test_access_resource = "studies/test_access";
	final static String add_session_resource = "data_groups/create_mlab";
	final static String add_subject_resource = "subjects/create_mlab";
	/**
	 * This path is public and reassignable. Both uploadMlab overloads append it to the base URL at
	 * call time, so a change affects later uploads.
	 */
	public static String upload_path = "io/upload_mlab_file";

	/**
	 * Sends the name and description with explicitly supplied credentials. The reply is returned
	 * unparsed; callers such as Synchronizer read the success flag and the new id from it.
	 */
	public static String addStudy(String login, String password, String baseURL, String studyName, String studyDescription) throws Exception {
		ArrayList<NameValuePair> httpParameters = new ArrayList<NameValuePair>();
		httpParameters.add(new BasicNameValuePair("login", login));
		httpParameters.add(new BasicNameValuePair("password", password));
		httpParameters.add(new BasicNameValuePair("name", studyName));
		httpParameters.add(new BasicNameValuePair("description", studyDescription));

		return DataServer.getResource(baseURL, add_study_resource, httpParameters);
	}

	/**
	 * Same request as the overload above, but the credentials come from the stored properties.
	 */
	public static String addStudy(String baseURL, String studyName, String studyDescription) throws Exception {
		ArrayList<NameValuePair> httpParameters = new ArrayList<NameValuePair>();
		addCredentials(httpParameters);
		httpParameters.add(new BasicNameValuePair("name", studyName));
		httpParameters.add(new BasicNameValuePair("description", studyDescription));

		return DataServer.getResource(baseURL, add_study_resource, httpParameters);
	}

	/**
	 * Asks the server whether these credentials may access the study with this name. The study is
	 * identified by its name, not its id.
	 */
	public static String testStudyAccess(String login, String password, String baseURL, String studyName) throws Exception {
		ArrayList<NameValuePair> httpParameters = new ArrayList<NameValuePair>();
		httpParameters.add(new BasicNameValuePair("login", login));
		httpParameters.add(new BasicNameValuePair("password", password));
		httpParameters.add(new BasicNameValuePair("name", studyName));

		return DataServer.getResource(baseURL, test_access_resource, httpParameters);
	}

	public static String testStudyAccess(String baseURL, String studyName) throws Exception {
		ArrayList<NameValuePair> httpParameters = new ArrayList<NameValuePair>();
		addCredentials(httpParameters);
		httpParameters.add(new BasicNameValuePair("name", studyName));

		return DataServer.getResource(baseURL, test_access_resource, httpParameters);
	}

	/**
	 * The session kind is fixed. The study is sent as "study_id" here, whereas the subject and
	 * upload calls name it "study".
	 */
	public static String addSession(String login, String password, String baseURL, int studyId, String sessionNotes) throws Exception {
		ArrayList<NameValuePair> httpParameters = new ArrayList<NameValuePair>();
		httpParameters.add(new BasicNameValuePair("login", login));
		httpParameters.add(new BasicNameValuePair("password", password));
		httpParameters.add(new BasicNameValuePair("kind", "Mobility Lab Session"));
		httpParameters.add(new BasicNameValuePair("study_id", String.valueOf(studyId)));
		httpParameters.add(new BasicNameValuePair("details", sessionNotes));

		return DataServer.getResource(baseURL, add_session_resource, httpParameters);
	}

	public static String addSession(String baseURL, int studyId, String sessionNotes) throws Exception {
		ArrayList<NameValuePair> httpParameters = new ArrayList<NameValuePair>();
		addCredentials(httpParameters);
		httpParameters.add(new BasicNameValuePair("kind", "Mobility Lab Session"));
		httpParameters.add(new BasicNameValuePair("study_id", String.valueOf(studyId)));
		httpParameters.add(new BasicNameValuePair("details", sessionNotes));

		return DataServer.getResource(baseURL, add_session_resource, httpParameters);
	}

	/**
	 * Only a year is sent, padded to the first of January: 1950 becomes "1950-01-01".
	 * String.valueOf turns a null birthYear or control into the text "null".
	 */
	public static String addSubject(String login, String password, String baseURL, String publicId, int studyId, Boolean control, Integer birthYear,
			String details) throws Exception {
		ArrayList<NameValuePair> httpParameters = new ArrayList<NameValuePair>();
		httpParameters.add(new BasicNameValuePair("login", login));
		httpParameters.add(new BasicNameValuePair("password", password));
		httpParameters.add(new BasicNameValuePair("publicID", publicId));
		httpParameters.add(new BasicNameValuePair("study", String.valueOf(studyId)));
		httpParameters.add(new BasicNameValuePair("control", String.valueOf(control)));
		httpParameters.add(new BasicNameValuePair("birth_date", String.valueOf(birthYear) + "-01-01"));
		httpParameters.add(new BasicNameValuePair("details", details));

		return DataServer.getResource(baseURL, add_subject_resource, httpParameters);
	}

	public static String addSubject(String baseURL, String publicId, int studyId, Boolean control, Integer birthYear, String details) throws Exception {
		ArrayList<NameValuePair> httpParameters = new ArrayList<NameValuePair>();
		addCredentials(httpParameters);
		httpParameters.add(new BasicNameValuePair("publicID", publicId));
		httpParameters.add(new BasicNameValuePair("study", String.valueOf(studyId)));
		httpParameters.add(new BasicNameValuePair("control", String.valueOf(control)));
		httpParameters.add(new BasicNameValuePair("birth_date", String.valueOf(birthYear) + "-01-01"));
		httpParameters.add(new BasicNameValuePair("details", details));

		return DataServer.getResource(baseURL, add_subject_resource, httpParameters);
	}

	/**
	 * The date is formatted as yyyyMMddHHmmss with a 24-hour clock and the US locale, so 3:05:09
	 * in the afternoon ends in 150509. fileName is the local path handed to DataServer.upload,
	 * which returns null if no regular file exists there.
	 */
	public static String uploadMlab(String login, String password, String baseUrl, String fileName, int studyId, int sessionId, String testType, int subjectId,
			Date dateTime, String notes) throws IOException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		String dateString = sdf.format(dateTime);
		ArrayList<NameValuePair> httpParameters = new ArrayList<NameValuePair>();
		httpParameters.add(new BasicNameValuePair("login", login));
		httpParameters.add(new BasicNameValuePair("password", password));
		httpParameters.add(new BasicNameValuePair("study", String.valueOf(studyId)));
		httpParameters.add(new BasicNameValuePair("subjectId", String.valueOf(subjectId)));
		httpParameters.add(new BasicNameValuePair("sessionId", String.valueOf(sessionId)));
		httpParameters.add(new BasicNameValuePair("testType", testType));
		httpParameters.add(new BasicNameValuePair("dateTime", dateString));
		httpParameters.add(new BasicNameValuePair("details", notes));
		return DataServer.upload(baseUrl + upload_path, fileName, httpParameters, null);
	}

	/**
	 * Same upload as above but with stored credentials; Synchronizer passes the archive it has
	 * just zipped.
	 */
	public static String uploadMlab(String baseUrl, String fileName, int studyId, int sessionId, String testType, int subjectId, Date dateTime, String notes)
			throws IOException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		String dateString = sdf.format(dateTime);
		ArrayList<NameValuePair> httpParameters = new ArrayList<NameValuePair>();
		addCredentials(httpParameters);
		httpParameters.add(new BasicNameValuePair("study", String.valueOf(studyId)));
		httpParameters.add(new BasicNameValuePair("subjectId", String.valueOf(subjectId)));
		httpParameters.add(new BasicNameValuePair("sessionId", String.valueOf(sessionId)));
		httpParameters.add(new BasicNameValuePair("testType", testType));
		httpParameters.add(new BasicNameValuePair("dateTime", dateString));
		httpParameters.add(new BasicNameValuePair("details", notes));
		return DataServer.upload(baseUrl + upload_path, fileName, httpParameters, null);
	}

	/**
	 * Reads the username and password from the MobilityLabPropertyManager singleton on every call,
	 * so changed settings apply to the next request. The server still receives them under "login"
	 * and "password".
	 */
	private static void addCredentials(ArrayList<NameValuePair> httpParameters) {
		String login = MobilityLabPropertyManager.getInstance().getPropertyValue("username");
		String password = MobilityLabPropertyManager.getInstance().getPropertyValue("password");
		httpParameters.add(new BasicNameValuePair("login", login));
		httpParameters.add(new BasicNameValuePair("password", password));
	}

}
