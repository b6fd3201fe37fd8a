/*
 * Keeps a progress-dialog thread busy until ModelProvider reports that the domain load is
 * complete. It then dispatches a MOBILITY_EXCHANGE message with SUCCESS on the UI thread. The task
 * label depends on whether PermissionsManager reports the ONLINE state. A cancel raises
 * InterruptedException, which is caught and stored as a failure in the ReturnStatus, so the
 * success message is not sent.
 */
package com.zalrito.mobilitylab.progress;

import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;

import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.common.util.events.message.ExchangeResponse;
import com.zalrito.common.util.events.message.MessageDispatcher;
import com.zalrito.common.util.events.message.MessageEvent;
import com.zalrito.common.util.events.message.MessageType;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.views.ViewBase;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

public class DomainLoadingProgress implements IRunnableWithProgress {
	/**
	 * Static flag, false here; when true, migrateTestSchema is called on the view once loading
	 * finishes.
	 */
	static boolean UPDATE_TEST_DEFINITIONS_IN_MX_MODE = false;
	
	IProgressMonitor monitor;
	ReturnStatus returnStatus;
	ViewBase viewBase;

	public DomainLoadingProgress(ReturnStatus returnStatus, ViewBase appBaseView) {
		this.returnStatus = returnStatus;
		this.viewBase = appBaseView;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		this.monitor = monitor;
		try {
			PermissionsManager.OnlineState onlineState = PermissionsManager.get().getOnlineState();
			// Any state other than ONLINE gets the offline-cache label.
			if (onlineState == PermissionsManager.OnlineState.ONLINE) {
				monitor.beginTask("Loading user data from Mobility Exchange server", IProgressMonitor.UNKNOWN);
			} else {
				monitor.beginTask("Loading user data from offline cache", IProgressMonitor.UNKNOWN);
			}
			// Polls every 500 ms with no timeout. The loop exits once loading completes, or
			// ends with an InterruptedException on cancel or interrupt.
			while (!ModelProvider.getInstance().isLoadCompleted()) {
				if (monitor.isCanceled()) {
					throw new InterruptedException("Loading cancelled");
				}
				Thread.sleep(500);
				// Prints once per poll to standard output, about twice a second while loading.
				System.out.println("Not loaded yet");
			}

			// Migrating Test Definition schema in MX mode.
			if(UPDATE_TEST_DEFINITIONS_IN_MX_MODE) {
				viewBase.migrateTestSchema();
			}

			monitor.done();
			// The message is dispatched later on the UI thread, so listeners may receive it after
			// run has returned.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					MessageDispatcher.get().dispatchMessageEvent(
							new MessageEvent(MessageType.MOBILITY_EXCHANGE, ExchangeResponse.SUCCESS.name()));
				}
			});
		} catch (Exception e) {
			returnStatus.setFailure(e.getLocalizedMessage(), e);
		}
	}
}
