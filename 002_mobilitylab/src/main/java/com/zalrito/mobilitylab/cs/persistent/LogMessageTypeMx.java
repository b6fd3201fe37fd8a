package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;

/**
 * Types of the log messages the application stores as LogRecords. The name of the constant is the
 * record's componentKey (the same keys as the framework's LogMessageType constants of this name),
 * so searches and queries compare componentKey with toString().
 */
@Reflected
public enum LogMessageTypeMx {
	LOGIN, LOGOUT, CLIENT_EXCEPTION;
}
