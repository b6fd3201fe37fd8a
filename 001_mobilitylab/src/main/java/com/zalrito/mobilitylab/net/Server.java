/*
 * Uploads a file to a configured server. The host is read from server_config.txt, loaded either
 * from the classpath or from the working directory depending on a static switch. One trailing
 * slash is trimmed from it, and the static upload path is appended before NetUtil performs the
 * upload. The config is re-read on every call.
 */
package com.zalrito.mobilitylab.net;

import com.zalrito.mobilitylab.Activator;
import com.zalrito.motionstudio.util.NetUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.http.NameValuePair;

public class Server {
		
	public static String upload_path = "upload";
	
	public static Boolean load_config_from_jar = false;
	
	private static String getBaseURL() throws IOException {
		String baseURL;
		
		Properties config = null;
		config = getConfig();
		
		baseURL = config.getProperty("host");
				        
		// A host of "x/" becomes "x", and only one slash is removed. An empty host throws
		// StringIndexOutOfBoundsException, and a missing host throws NullPointerException.
		char lastChar = baseURL.charAt(baseURL.length() - 1);
		if(lastChar == '/') {
			baseURL = baseURL.substring(0, baseURL.length() -1);
		}
			
		return baseURL;
		
	}
	
	static Properties getConfig() throws IOException {
		Properties settings=new Properties();		
		if(load_config_from_jar){
			// When the resource is absent, getResourceAsStream returns null and Properties.load
			// then throws NullPointerException.
			try (InputStream in = Activator.class.getClassLoader().getResourceAsStream( "server_config.txt")) {
				settings.load(in);
			}
		}
		else {
			// The path is relative, so it resolves against the process's working directory.
			try (InputStream in = new FileInputStream("server_config.txt")) {
				settings.load(in);
			}
		}
		
		return settings;
	
	}
	
	
	public static String upload(String fileName, ArrayList<NameValuePair> httpParameters) throws IOException {
		// the base url has no trailing slash
		String url = getBaseURL() + "/" + upload_path;		
		return NetUtil.uploadFile(url, fileName, httpParameters,null);
	}
	
}
