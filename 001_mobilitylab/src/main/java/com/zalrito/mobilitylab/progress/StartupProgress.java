/*
 * Runs application startup under a progress monitor. It registers the RCP model provider and the
 * view, then waits for the model to finish loading, passing handshake and load-progress messages
 * into the monitor's subtask text. doStartup is the blocking wait and is static, so it can run
 * with any monitor; run wraps it with the topic listeners and, when licensing is enabled, starts
 * the license check sequences. Errors end up in the shared ReturnStatus.
 */
package com.zalrito.mobilitylab.progress;

import cc.alcina.framework.common.client.WrappedRuntimeException;
import cc.alcina.framework.common.client.util.IntPair;
import cc.alcina.framework.common.client.util.TopicListener;
import cc.alcina.framework.gwt.client.logic.handshake.HandshakeConsort;
import cc.alcina.framework.gwt.client.logic.handshake.UnwrapAndRegisterObjectsPlayer;

import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.license.LicenseCheckManager;
import com.zalrito.mobilitylab.modelproviders.RCPModelProvider;
import com.zalrito.mobilitylab.views.ViewBase;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class StartupProgress implements IRunnableWithProgress {
	IProgressMonitor monitor;
	ReturnStatus returnStatus;
	ViewBase view;
	/**
	 * Both listeners write to the monitor field, which run assigns before adding them; an IntPair
	 * of 120 and 400 shows Loading data - 120/400.
	 */
	TopicListener<IntPair> deltaProgressListener = message -> {
		monitor.subTask(String.format("Loading data - %s/%s", message.i1, message.i2));
	};
	TopicListener<String> startupProgressListener = m -> monitor.subTask(m);

	public static void doStartup(ReturnStatus returnStatus, ViewBase view, IProgressMonitor monitor) {
		returnStatus.clear();
		RCPModelProvider.register();
		RCPModelProvider instance = (RCPModelProvider) ModelProvider.getInstance();
		instance.registerView(view);
		// 300000 ms is five minutes. The loop checks for cancellation and elapsed time every 500
		// ms, and an interrupt during the sleep is ignored.
		long timeout = 300000;
		long startTime = System.currentTimeMillis();
		while (!ModelProvider.getInstance().isLoadCompleted()) {
			if (monitor.isCanceled()) {
				returnStatus
						.setFailure("Operation cancelled. You will have to restart to access your data. If you cancelled because the operation was taking "
								+ "an excessive amount of time, there may be a problem loading your database or you may be out of memory. If you are unable to successfully "
								+ "load your data, contact support@example.com");
				// Cancellation and timeout return before the load exception check below, so a load
				// error is reported only after loading completes.
				return;
			}
			// time limit
			if ((System.currentTimeMillis() - startTime) > timeout) {
				returnStatus.setFailure("Operation timed out");
				return;
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		}
		Exception ex = ModelProvider.getInstance().getLoadException();
		if (ex != null) {
			returnStatus.setFailure("Error encountered while loading user database", ex);
		}
	}

	public StartupProgress(final ReturnStatus returnStatus, final ViewBase view) {
		this.returnStatus = returnStatus;
		this.view = view;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		this.monitor = monitor;
		try {
			monitor.beginTask("Initializing...", -1);
			monitor.subTask("Preparing data source");
			HandshakeConsort.topicStartupProgress.add(startupProgressListener);
			UnwrapAndRegisterObjectsPlayer.topicDeltaProgress.add(deltaProgressListener);
			doStartup(returnStatus, view, monitor);
			if (LicenseCheckManager.get().isEnabled()) {
				LicenseCheckManager.get().startNoLicenseCheckSequence();
				LicenseCheckManager.get().startBackgroundRefreshSequence();
			}
			monitor.done();
		} catch (Throwable e) {
			e.printStackTrace();
			returnStatus.setFailure(e.getLocalizedMessage(), WrappedRuntimeException.wrap(e));
		} finally {
			// The listeners are removed in the finally so they stop writing to this monitor even
			// when startup throws.
			UnwrapAndRegisterObjectsPlayer.topicDeltaProgress.delta(deltaProgressListener, false);
			HandshakeConsort.topicStartupProgress.delta(startupProgressListener, false);
		}
	}
}
