// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.csobjects;

/**
 * Kinds of log message the client records and sends to the server.
 */
public enum LogMessageType {
	CLIENT_EXCEPTION, LOGIN, LOGOUT
}
