// Stand-in for the gwt-syncproxy class of this name (not served by Maven Central): written from its callers in this project.
package com.gdevelop.gwt.syncrpc;

/**
 * Gives the user name and password a session logs in with.
 */
public interface CredentialsManager {
	String getPassword();

	String getUsername();
}
