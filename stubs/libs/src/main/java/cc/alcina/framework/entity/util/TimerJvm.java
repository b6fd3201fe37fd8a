// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.util;

import java.util.TimerTask;

import cc.alcina.framework.common.client.util.Timer;
import cc.alcina.framework.common.client.util.Topic;

/**
 * A Timer on a JVM (one daemon java.util.Timer thread for all). An
 * exception thrown by a task is published on topicWrapperException (the
 * timer goes on).
 */
public class TimerJvm implements Timer {
	public static final Topic<Throwable> topicWrapperException = Topic.create();

	private static final java.util.Timer timer = new java.util.Timer(
			"TimerJvm", true);

	private final Runnable runnable;

	private TimerTask task;

	public TimerJvm(Runnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public synchronized void cancel() {
		if (task != null) {
			task.cancel();
			task = null;
		}
	}

	@Override
	public synchronized void schedule(long delayMillis) {
		cancel();
		task = newTask();
		timer.schedule(task, Math.max(0, delayMillis));
	}

	@Override
	public synchronized void scheduleRepeating(long periodMillis) {
		cancel();
		task = newTask();
		timer.schedule(task, periodMillis, periodMillis);
	}

	private TimerTask newTask() {
		return new TimerTask() {
			@Override
			public void run() {
				try {
					runnable.run();
				} catch (Throwable t) {
					topicWrapperException.publish(t);
				}
			}
		};
	}

	public static class Provider implements Timer.Provider {
		@Override
		public Timer getTimer(Runnable runnable) {
			return new TimerJvm(runnable);
		}
	}
}
