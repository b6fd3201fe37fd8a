/*
 * Adapts the abstract JobDispatcher to Eclipse jobs. setupJob builds a JobWrapper from the token's
 * name and user flag, start schedules it, and join waits for it. When the job runs it stores its
 * progress monitor in a field and then calls token.performJob. cancel, isCancelled, notifyBegin
 * and subTask all read that field, so they depend on run having begun. Each display method runs
 * its dialog on the SWT UI thread with syncExec and blocks the calling thread until the user
 * closes it. Answers come back through a ReturnStatus. Calls must go in the order setupJob, start,
 * then join.
 */
package com.zalrito.mobilitylab.util;

import cc.alcina.framework.common.client.logic.reflection.Registration;

import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.mobilitylab.Activator;
import com.zalrito.mobilitylab.cs.jobsbridge.JobDispatcher;
import com.zalrito.mobilitylab.cs.jobsbridge.JobToken;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.motionstudio.dialogs.MessageDialogWithDetails;
import com.zalrito.motionstudio.util.LoggingUtil;

import java.awt.Desktop;
import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * The abstract Job dispatcher provides a simpler API for Job wrapping, freeing
 * Jobs from the need to be aware of eclipse Jobs (monitor, state, job wrapper
 * objects, etc).
 * 
 * This implementation in the RCP wraps the abstract jobs in eclipse's
 * job infrastructure for use in the RCP application.
 */
@Registration(value = JobDispatcher.class, priority = Registration.Priority.APP)
public class JobDispatcherRcp extends JobDispatcher {
	/**
	 * Assigned only inside JobWrapper.run on the job's thread, and null before that.
	 */
	private IProgressMonitor monitor;
	/**
	 * Created by setupJob; start and join dereference it, so setupJob has to come first.
	 */
	private JobWrapper jobWrapper;

	/**
	 * A non-static inner class, so run can write the outer dispatcher's monitor field and reach
	 * its token.
	 */
	class JobWrapper extends Job {
		public JobWrapper(String name) {
			super(name);
		}
		
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// The monitor is published before performJob starts, so the job can report progress
			// and poll for cancellation through the dispatcher while it works.
			JobDispatcherRcp.this.monitor = monitor;
			JobToken.JobStatus status = token.performJob();
			switch (status) {
			case ERROR:
				// TODO: log error in job dispatcher
				return Status.OK_STATUS;
			case OK:
				return Status.OK_STATUS;
			}
			// Reached only for a JobStatus constant outside the two cases above.
			throw new UnsupportedOperationException();
		}
	}
	
	@Override
	public void cancel() {
		// This only raises the monitor's flag, which isCancelled reports back; the running code
		// stops only when it checks that flag.
		monitor.setCanceled(true);
	}

	@Override
	public boolean displayConfirm(final String caption, final String message,
			final String details) {
		// A final holder carries the user's answer out of the anonymous Runnable, since Java
		// cannot assign a captured local from inside one.
		final ReturnStatus returnStatus = new ReturnStatus();
		// syncExec blocks until the dialog closes, so returnStatus is set before the return below
		// reads it.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				Shell shell = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell();
				boolean ok = MessageDialogWithDetails.openConfirm(shell,
						caption, message, details);
				if (ok) {
					returnStatus.setSuccess();
				} else {
					returnStatus.setFailure();
				}
			}
		});
		return returnStatus.success();
	}

	@Override
	public void displayError(final String caption, final String message,
			final String details) {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				Shell shell = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell();
				MessageDialogWithDetails.openError(shell, caption, message,
						details);
			}
		});
	}

	@Override
	public void displayWarning(final String caption, final String message) {
		// Same blocking pattern as the other display methods, using the plain JFace warning dialog
		// because there are no details to show.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				Shell shell = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell();
				MessageDialog.openWarning(shell, caption, message);
			}
		});
	}

	@Override
	public void displayWarning(final String caption, final String message,
			final String details) {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				Shell shell = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell();
				MessageDialogWithDetails.openWarning(shell, caption, message,
						details);
			}
		});
	}

	@Override
	public boolean isCancelled() {
		// True after cancel, and also after the user cancels from the Eclipse progress UI.
		return monitor.isCanceled();
	}

	@Override
	public void join() throws InterruptedException {
		// Blocks until the scheduled job has finished running.
		jobWrapper.join();
	}

	@Override
	public void logError(String message, Throwable throwable) {
		LoggingUtil.logError(message, throwable);
	}

	@Override
	public void notifyBegin(String message, int taskSize) {
		// taskSize is not passed on, and progress is always indeterminate
		// (IProgressMonitor.UNKNOWN).
		monitor.beginTask(message, IProgressMonitor.UNKNOWN);
	}

	/**
	 * Returns whether the export should go ahead after trials without recording data were dropped.
	 * The result starts as success and is picked by count. With no trials left it asks the user or
	 * warns. With some trials dropped it asks the user. With the same count as before it shows no
	 * dialog and returns true. For example, 10 initial and 7 after gives the message "3 of 10
	 * trials".
	 */
	@Override
	public boolean notifyMissingFiles(final List<Trial> trials,
			final List<Trial> missingTrials, final int nInitialTrials,
			final StringBuilder warningMessage, final int nAfterTrials) {
		final ReturnStatus returnStatus = new ReturnStatus();
		returnStatus.setSuccess();
		// No trials are left. If the exchange state is "TRUE", a yes starts a download of
		// missingTrials and keeps true, and a no returns false. Otherwise the user sees a warning
		// and the method returns false.
		if (nAfterTrials == 0) {
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					Shell shell = PlatformUI.getWorkbench()
							.getActiveWorkbenchWindow().getShell();
					if (Activator.getMobilityExchangeState().equals("TRUE")) {
						final boolean ok = MessageDialog
								.openConfirm(
										shell,
										"Export Warning",
										"Recording data could not be found for any of the selected trials. Attempt to retrieve them from the Mobility Exchange server?");
						if (ok) {
							DownloadUtil.downloadMobilityExchange(false, false,
									shell, missingTrials);
						} else {
							returnStatus.setFailure();
						}
					} else {
						MessageDialog
								.openWarning(
										shell,
										"Export Warning",
										"Recording data could not be found for any of the selected trials");
						returnStatus.setFailure();
					}
				}
			});
		} else if (nInitialTrials != nAfterTrials) {
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					Shell shell = PlatformUI.getWorkbench()
							.getActiveWorkbenchWindow().getShell();
					if (Activator.getMobilityExchangeState().equals("TRUE")) {
						final boolean ok = MessageDialog
								.openConfirm(
										shell,
										"Export Warning",
										"Recording data could not be found for "
												+ (nInitialTrials - nAfterTrials)
												+ " of "
												+ nInitialTrials
												+ " trials. Attempt to retrieve them from the Mobility Exchange server?");
						if (ok) {
							DownloadUtil.downloadMobilityExchange(false, false,
									shell, missingTrials);
						}
					} else {
						final boolean ok = MessageDialogWithDetails
								.openConfirm(shell, "Export Warning",
										"Recording data could not be found for "
												+ (nInitialTrials - nAfterTrials)
												+ " of " + nInitialTrials
												+ " trials. Continue?",
										warningMessage.toString());
						if (!ok) {
							returnStatus.setFailure();
						}
					}
				}
			});
		}
		return returnStatus.success();
	}

	@Override
	public void openFile(String absolutePath) throws Exception {
		// Opens the file with the desktop's default application for its type; any failure from
		// Desktop reaches the caller as an exception.
		Desktop desktop = Desktop.getDesktop();
		File file = new File(absolutePath);
		desktop.open(file);
	}

	@Override
	public void setupJob() {
		jobWrapper = new JobWrapper(token.getJobName());
		// setUser(true) marks the job as started by the user, so Eclipse may show it in a progress
		// dialog rather than only in the background.
		if (token.isUserJob()) {
			jobWrapper.setUser(true);
		}
	}

	@Override
	public void start() {
		// Returns at once; JobWrapper.run executes later on an Eclipse worker thread.
		jobWrapper.schedule();
	}

	@Override
	public void subTask(String taskName) {
		monitor.subTask(taskName);
	}
}
