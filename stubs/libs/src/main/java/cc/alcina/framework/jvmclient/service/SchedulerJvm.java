// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.jvmclient.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import com.google.gwt.core.client.Scheduler;

/**
 * The GWT Scheduler for a JVM client: deferred and incremental commands run
 * in order on one daemon thread ("scheduler"); an incremental command runs
 * until it returns false; fixed-delay and fixed-period commands repeat (on
 * their own thread) until they return false; entry and finally commands run
 * at once.
 */
public class SchedulerJvm extends Scheduler {
	private final ExecutorService executor = Executors
			.newSingleThreadExecutor(runnable -> {
				Thread thread = new Thread(runnable, "scheduler");
				thread.setDaemon(true);
				return thread;
			});

	@Override
	public void scheduleDeferred(ScheduledCommand cmd) {
		executor.execute(cmd::execute);
	}

	@Override
	public void scheduleEntry(RepeatingCommand cmd) {
		while (cmd.execute()) {
		}
	}

	@Override
	public void scheduleEntry(ScheduledCommand cmd) {
		cmd.execute();
	}

	@Override
	public void scheduleFinally(RepeatingCommand cmd) {
		while (cmd.execute()) {
		}
	}

	@Override
	public void scheduleFinally(ScheduledCommand cmd) {
		cmd.execute();
	}

	@Override
	public void scheduleFixedDelay(RepeatingCommand cmd, int delayMs) {
		startRepeating(cmd, delayMs);
	}

	@Override
	public void scheduleFixedPeriod(RepeatingCommand cmd, int delayMs) {
		startRepeating(cmd, delayMs);
	}

	@Override
	public void scheduleIncremental(RepeatingCommand cmd) {
		executor.execute(() -> {
			while (cmd.execute()) {
			}
		});
	}

	/**
	 * Waits (at most the timeout) until the commands scheduled so far have
	 * run.
	 */
	public boolean awaitIdle(long timeoutMillis) throws InterruptedException {
		java.util.concurrent.CountDownLatch latch = new java.util.concurrent.CountDownLatch(
				1);
		executor.execute(latch::countDown);
		return latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
	}

	private void startRepeating(RepeatingCommand cmd, int delayMs) {
		Thread thread = new Thread(() -> {
			try {
				do {
					Thread.sleep(delayMs);
				} while (cmd.execute());
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}, "scheduler-repeating");
		thread.setDaemon(true);
		thread.start();
	}
}
