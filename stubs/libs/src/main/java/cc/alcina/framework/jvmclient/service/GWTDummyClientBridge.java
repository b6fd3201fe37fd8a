// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.jvmclient.service;

import com.google.gwt.core.client.Scheduler;

import cc.alcina.framework.common.client.logic.reflection.registry.Registry;

/**
 * Makes the browser-only GWT services this client uses available in the JVM:
 * install() registers a SchedulerJvm (Registry key Scheduler) unless one is
 * registered.
 */
public class GWTDummyClientBridge {
	public void install() {
		if (!Registry.optional(Scheduler.class).isPresent()) {
			Registry.register().singleton(Scheduler.class, new SchedulerJvm());
		}
	}
}
