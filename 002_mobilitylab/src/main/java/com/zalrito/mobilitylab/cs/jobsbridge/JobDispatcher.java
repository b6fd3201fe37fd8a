/*
 * Defines the back end a JobToken drives: user prompts, progress notices, errors, cancellation,
 * and how the job is started and awaited. The token and the cancelled flag are shared state that
 * subclasses read; JobToken fills in the token when it builds its dispatcher.
 */
package com.zalrito.mobilitylab.cs.jobsbridge;

import com.zalrito.mobilitylab.cs.persistent.Trial;

import java.util.List;

public abstract class JobDispatcher {
	/**
	 * Stays null until a JobToken constructor assigns itself here.
	 */
	protected JobToken token = null;

	protected boolean cancelled;
	
	public abstract void cancel();

	public abstract boolean displayConfirm(String caption, String message, String details);

	public abstract void displayError(String caption, String message, String details);

	public abstract void displayWarning(String caption, String message);

	public abstract void displayWarning(String caption, String message, String details);

	public abstract boolean isCancelled();

	public abstract void join() throws InterruptedException;

	public abstract void logError(String message, Throwable t);

	public abstract void notifyBegin(String label, int taskCount);

	public abstract boolean notifyMissingFiles(List<Trial> trialsWithMissingFiles,
			List<Trial> trialsWithoutMissingFiles, int initialMissingCount, StringBuilder behaviorMessage,
			int resolutionIfAllMissing);
	public abstract void openFile(String absolutePath) throws Exception;

	public abstract void setupJob();

	public abstract void start();

	public abstract void subTask(String label);
	
}
