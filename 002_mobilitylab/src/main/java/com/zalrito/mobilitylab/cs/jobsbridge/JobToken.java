/*
 * Represents one named job and forwards every prompt, progress call, cancellation query and join
 * to a JobDispatcher obtained from the Registry. The constructor links token and dispatcher both
 * ways, so the dispatcher can name the job and run performJob, which subclasses implement. Callers
 * start the work through startJob.
 */
package com.zalrito.mobilitylab.cs.jobsbridge;

import cc.alcina.framework.common.client.logic.reflection.registry.Registry;

public abstract class JobToken {
	/**
	 * Task count sent by the one-argument notifyBegin when the number of tasks is not known.
	 */
	public static final int UNKNOWN = -1;

	public enum JobStatus {
		ERROR, OK
	}

	private String jobName;

	boolean userJob;

	protected JobDispatcher dispatcher;

	public JobToken(String name) {
		this.jobName = name;
		dispatcher = Registry.impl(JobDispatcher.class);
		// The back-reference lets the dispatcher print this job's name and call performJob from
		// start.
		dispatcher.token = this;
	}

	public boolean displayConfirm(String caption, String message, String details) {
		return dispatcher.displayConfirm(caption, message, details);
	}

	public void displayError(String caption, String message, String details) {
		dispatcher.displayError(caption, message, details);
	}

	public void displayWarning(String caption, String message) {
		dispatcher.displayWarning(caption, message);
	}

	public void displayWarning(String caption, String message, String details) {
		dispatcher.displayWarning(caption, message, details);
	}

	public String getJobName() {
		return jobName;
	}

	public boolean isCanceled() {
		return dispatcher.isCancelled();
	}

	public boolean isUserJob() {
		return userJob;
	}

	public void join() throws InterruptedException {
		dispatcher.join();
	}

	public void logError(String message, Throwable t) {
		dispatcher.logError(message, t);
	}

	public void notifyBegin(String message) {
		dispatcher.notifyBegin(message, UNKNOWN);
	}

	public void notifyBegin(String message, int taskCount) {
		dispatcher.notifyBegin(message, taskCount);
	}

	public abstract JobStatus performJob();

	public void startJob() {
		// Setup always precedes start; with JobDispatcherAlcina, setup does nothing and start runs
		// performJob before returning.
		dispatcher.setupJob();
		dispatcher.start();
	}

	public void subTask(String label) {
		dispatcher.subTask(label);
	}

	public void userJob() {
		this.userJob = true;
	}
}
