// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.gwt.reflection.impl;

import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.reflection.Reflections;
import cc.alcina.framework.common.client.util.LooseContext;
import cc.alcina.framework.common.client.util.Timer;
import cc.alcina.framework.entity.util.ThreadlocalLooseContextProvider;
import cc.alcina.framework.entity.util.TimerJvm;

/**
 * Reflection and its base services for code running in a JVM (reflection is
 * the JDK's).
 */
public class JvmReflections {
	/**
	 * The services reflection and the Registry rest on in a JVM: per-thread
	 * loose contexts and JVM timers.
	 */
	public static void configureBootstrapJvmServices() {
		LooseContext.register(ThreadlocalLooseContextProvider.ttmInstance());
		if (!Registry.optional(Timer.Provider.class).isPresent()) {
			Registry.register().singleton(Timer.Provider.class,
					new TimerJvm.Provider());
		}
	}

	public static void init() {
		Reflections.init();
	}
}
