// Stand-in for the gwt-syncproxy class of this name (not served by Maven Central): written from its callers in this project.
package com.gdevelop.gwt.syncrpc;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Makes proxies of async service interfaces whose calls go to a server over
 * plain HTTP (RemoteServiceInvocationHandler describes the wire). A proxy is
 * kept per interface and URL until nullifyInstance() (e.g. after a login to
 * another server). The policy arguments name where a GWT serialization
 * policy would be looked up and saved, and waitForInvocation asks for
 * blocking calls: the Java-serialized wire needs no policy, and the calls
 * always answer through their callbacks (on a thread of their own).
 */
public class AutoSyncProxy {
	private static final Map<String, Object> instances = new ConcurrentHashMap<>();

	public static <T> T getProxyInstance(Class<T> asyncInterface,
			String moduleBaseURL, String remoteServiceRelativePath,
			boolean waitForInvocation, String policyNamesFile,
			String policyFileSavePath) {
		String key = asyncInterface.getName() + " " + moduleBaseURL + " "
				+ remoteServiceRelativePath;
		return (T) instances.computeIfAbsent(key,
				k -> Proxy.newProxyInstance(asyncInterface.getClassLoader(),
						new Class<?>[] { asyncInterface },
						new RemoteServiceInvocationHandler(moduleBaseURL,
								remoteServiceRelativePath, asyncInterface,
								new DefaultSessionManager())));
	}

	/**
	 * Forgets the proxies made so far (the next request makes new ones, with
	 * new sessions).
	 */
	public static void nullifyInstance() {
		instances.clear();
	}
}
