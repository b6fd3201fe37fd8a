// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.util;

/**
 * Runs a task later, once or repeatedly. Instances come from the registered
 * {@link Provider} (e.g. Registry.impl(Timer.Provider.class)), so client and
 * JVM code each get a suitable implementation.
 */
public interface Timer {
	void cancel();

	/**
	 * Runs the task once, after delayMillis.
	 */
	void schedule(long delayMillis);

	/**
	 * Runs the task every periodMillis, the first run after periodMillis.
	 */
	void scheduleRepeating(long periodMillis);

	public interface Provider {
		Timer getTimer(Runnable runnable);
	}
}
