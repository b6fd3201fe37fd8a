/*
 * Builds request URLs by appending a resource path to a base URL, then hands them to NetUtil to
 * fetch a reply string or to upload a local file. The controllers in this package send their
 * requests through getResource or upload. login checks credentials against a fixed session path.
 */
package com.zalrito.mobilitylab.opdm;

import com.zalrito.mobilitylab.net.BadLoginException;
import com.zalrito.motionstudio.util.NetUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DataServer {

	/**
	 * These paths are relative to the base URL and are public and non-final, so any caller can
	 * reassign them and change every later request that reads them.
	 */
	public static String upload_path = "io/upload_file";
	public static String process_path = "io/process_files";
	public static String get_subjects_resource = "subjects/list";
	public static String get_data_uploads_resource = "data_uploads/get";

	/**
	 * The base URL is joined to the resource with no separator, so it needs its own trailing
	 * slash. The server's reply comes back as a string.
	 */
	public static String getResource(String baseURL, String resource, ArrayList<NameValuePair> parameters) throws Exception {
		String getMethod = baseURL + resource;
		return NetUtil.getString(getMethod, parameters, null);
	}

	public static void login(String baseURL, String login, String password) throws Exception {
		String loginURL = baseURL + "sessions/create_xml";
		ArrayList<NameValuePair> httpParameters = new ArrayList<NameValuePair>();
		httpParameters.add(new BasicNameValuePair("login", login));
		httpParameters.add(new BasicNameValuePair("password", password));
		String authResponse = NetUtil.getString(loginURL, httpParameters, null);
		// Only the exact reply "badlogin" counts as a failure. Any other text is taken as success,
		// and nothing is returned.
		if (authResponse.equals("badlogin")) {
			System.out.println("Error authenticating with the server. Bad login or password");
			throw new BadLoginException("Error authenticating with the server. Bad login or password");
		}
	}

	public static String upload(String url, String filePath, ArrayList<NameValuePair> httpParameters, ArrayList<NameValuePair> headers)
			throws IOException {
		File file = new File(filePath);
		// isFile is false for a missing path or a directory, and the caller then gets null instead
		// of an exception.
		if (!file.isFile()) {
			System.out.println("Cannot find file at " + filePath);
			return null;
		}
		return NetUtil.uploadFile(url, filePath, httpParameters, headers);
	}

}
