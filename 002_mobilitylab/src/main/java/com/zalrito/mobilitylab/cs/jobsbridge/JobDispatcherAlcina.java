/*
 * Runs jobs on the calling thread and reports everything as console text through Ax.out, prefixed
 * with the job's name. Prompts are never shown to anyone: displayConfirm and notifyMissingFiles
 * always answer true, and join, openFile and setupJob do nothing. It is registered under
 * JobDispatcher, the key JobToken's constructor looks up.
 */
package com.zalrito.mobilitylab.cs.jobsbridge;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.util.Ax;

import com.zalrito.common.util.Log;
import com.zalrito.mobilitylab.cs.persistent.Trial;

import java.util.List;
import java.util.Optional;

@Registration(JobDispatcher.class)
public class JobDispatcherAlcina extends JobDispatcher {
	@Override
	public void cancel() {
		cancelled = true;
	}

	@Override
	public boolean displayConfirm(String caption, String message, String details) {
		Ax.out("Confirm: %s - %s\n\t%s\n%s\n", getJobName(), caption, message, details);
		return true;
	}

	@Override
	public void displayError(String caption, String message, String details) {
		Ax.out("Error: %s - %s\n\t%s\n%s\n", getJobName(), caption, message, details);
	}

	@Override
	public void displayWarning(String caption, String message) {
		Ax.out("Warning: %s - %s\n\t%s", getJobName(), caption, message);
	}

	@Override
	public void displayWarning(String caption, String message, String details) {
		Ax.out("Warning: %s - %s\n\t%s\n%s\n", getJobName(), caption, message, details);
	}

	protected String getJobName() {
		// Falls back to "(no job)" when no token has been attached yet, so printing works before a
		// job exists.
		return Optional.ofNullable(token).map(t -> t.getJobName()).orElse("(no job)");
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void join() throws InterruptedException {
	}

	@Override
	public void logError(String message, Throwable t) {
		Log.getInstance().logError(message, t);
	}

	@Override
	public void notifyBegin(String label, int taskCount) {
		Ax.out("begin: %s - %s tasks", label, taskCount);
	}

	@Override
	public boolean notifyMissingFiles(List<Trial> trialsWithMissingFiles, List<Trial> trialsWithoutMissingFiles,
			int initialMissingCount, StringBuilder behaviorMessage, int resolutionIfAllMissing) {
		// Prints the count without missing files over the count with them, e.g. 3 complete trials
		// and 1 with missing files print 3/1.
		Ax.out("missing trials: %s/%s ", trialsWithoutMissingFiles.size(), trialsWithMissingFiles.size());
		return true;
	}

	@Override
	public void openFile(String absolutePath) throws Exception {
	}

	@Override
	public void setupJob() {
	}

	@Override
	public void start() {
		// Runs the whole job synchronously and discards its status; token must be set, which
		// JobToken's constructor does, or this throws NullPointerException.
		token.performJob();
	}

	@Override
	public void subTask(String label) {
		Ax.out("subtask: %s - %s ", getJobName(), label);
	}
}
