/*
 * A registry singleton that forwards messages to the registered ClientNotifications log. Every
 * method, whatever its level, ends in notifications.log. The variants that take an exception
 * append " - " followed by the exception's message.
 */
package com.zalrito.mobilitylab.cs.modelproviders;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.gwt.client.ClientNotifications;

@Reflected
@Registration.Singleton
public class LoggingDelegate {
	public static LoggingDelegate get() {
		return Registry.impl(LoggingDelegate.class);
	}

	public void logError(String message) {
		ClientNotifications notifications = Registry.impl(ClientNotifications.class);
		notifications.log(message);
	}

	public void logError(String message, Exception ex) {
		ClientNotifications notifications = Registry.impl(ClientNotifications.class);
		notifications.log(message + " - " + ex.getMessage());
	}

	/**
	 * Info and warning messages reuse logError, so nothing in the log tells them apart from
	 * errors.
	 */
	public void logInfo(String message) {
		logError(message);
	}

	public void logIstatusError(String message, Exception e) {
		ClientNotifications notifications = Registry.impl(ClientNotifications.class);
		notifications.log(message + " - " + e.getMessage());
	}

	public void logWarning(String message) {
		logError(message);
	}
}
