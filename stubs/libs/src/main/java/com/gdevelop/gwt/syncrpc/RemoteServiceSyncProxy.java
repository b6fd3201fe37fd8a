// Stand-in for the gwt-syncproxy class of this name (not served by Maven Central): written from its callers in this project.
package com.gdevelop.gwt.syncrpc;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What all sync proxies share: the headers sent with every call and the
 * socket timeout (seconds).
 */
public class RemoteServiceSyncProxy {
	public static final Map<String, String> headers = Collections
			.synchronizedMap(new LinkedHashMap<>());

	public static volatile int socketTimeout = 60;
}
