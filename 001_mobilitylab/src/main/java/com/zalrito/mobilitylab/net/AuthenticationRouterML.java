/*
 * Drives the embedded browser through login and logout for the ml app. Login builds an AppState
 * snapshot and then does one of two things: it asks the remote service for a GSSO login URL, or it
 * opens the main URL directly. Logout runs in this order: it logs the event remotely, falling back
 * to an offline log entry; it waits briefly for the remote logout; it tears down local login state
 * in a fixed order; and in GSSO mode it restarts the workbench. The one piece of shared state is a
 * static flag that marks only the first AppState built in this JVM as a first-time login.
 */
package com.zalrito.mobilitylab.net;

import cc.alcina.framework.common.client.csobjects.LogMessageType;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.gwt.client.logic.CommitToStorageTransformListener;
import cc.alcina.framework.gwt.client.util.Async;

import com.zalrito.mobilitylab.Activator;
import com.zalrito.mobilitylab.cs.auth.AppState;
import com.zalrito.mobilitylab.cs.csobjects.MobilityLabObjects;
import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.cs.persistent.LogRecord;
import com.zalrito.mobilitylab.cs.remote.MxRemoteServiceAsync;
import com.zalrito.mobilitylab.handshake.MobilityLabRcpCommitToStorageTransformListener;
import com.zalrito.mobilitylab.util.LoginUtil;
import com.zalrito.mobilitylab.views.MobilityLabView;
import com.zalrito.motionstudio.util.LoggingUtil;

import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class AuthenticationRouterML {
	/**
	 * Read and then cleared by getAppState, so it is true only for the first state built. Every
	 * later call, whether from a login or any other caller, reports firstTimeLogin as false.
	 */
	private static boolean firstTimeStateRequested = true;

	private static AppState getAppState() {
		AppState state = new AppState();
		state.app = AppState.App.ml;
		state.firstTimeLogin = firstTimeStateRequested;
		firstTimeStateRequested = false;
		state.time = System.currentTimeMillis();
		state.url = MobilityLabView.getMainUrl();
		String serverUrl = MobilityLabPropertyManager.getInstance()
				.getPropertyValue("remote_module_base_url");
		state.hostPortSchemeOrign = serverUrl.replaceFirst("(https?://.+?)(/.+)", "$1");
		state.clientInstanceId = CommonUtils.lv(PermissionsManager.get().getClientInstanceId());
		return state;
	}

	/**
	 * In GSSO mode the success callback may run off the SWT display thread, so syncExec moves
	 * setUrl onto it. The other branch calls setUrl directly, which relies on routeLogin itself
	 * being called on the display thread. On failure the callback does nothing, so the browser
	 * stays where it was.
	 */
	public static void routeLogin(Browser browser) {
		AppState state = getAppState();
		if (MobilityLabObjects.current().getErtConfiguration().isAuthenticateWithErtGsso()) {
			((MxRemoteServiceAsync) Registry.impl(MxRemoteServiceAsync.class)).getGssoLoginUrl(state,
					Async.<String> callbackBuilder().success(responseUrl -> Display.getDefault()
							.syncExec(() -> browser.setUrl(responseUrl)))
							.build());
		} else {
			browser.setUrl(state.url);
		}
	}

	public static void routeLogout(Browser browser) {
		String userName = MobilityLabObjects.current().getCurrentUser().getEmail();
		// The record is sent asynchronously. Only a failure callback is given, and it writes the
		// same message as a local offline event, so a logout is recorded either way.
		LogRecord logRecord = new LogRecord();
		logRecord.setCreatedOn(new Date());
		logRecord.setComponentKey(LogMessageType.LOGOUT.toString());
		logRecord.setText(Ax.format("Online logout as %s", userName));
		((MxRemoteServiceAsync) Registry.impl(MxRemoteServiceAsync.class)).log(logRecord,
				Async.callbackBuilder()
						.failure(o -> LoggingUtil.logOfflineEvent(LogMessageType.LOGOUT, "Offline logout as %s", userName))
						.build());
		// Blocks the caller for up to about one second waiting for the remote logout to succeed,
		// then continues whether or not it did.
		new LogoutOnUiThread().start();
		try {
			// The steps share one try only because Thread.sleep throws InterruptedException. Since
			// the sleep comes last, an interrupt skips nothing but the wait. Step 1's cast
			// requires the registered CommitToStorageTransformListener to be the MobilityLab
			// subclass.
			PermissionsManager.get().setLoginState(PermissionsManager.LoginState.NOT_LOGGED_IN);
			TransformManager.get().clearUserObjects();
			//0. flush the datachanges before others
			((CommitToStorageTransformListener) Registry.impl(CommitToStorageTransformListener.class)).flush();
			//1. then clear pending requests
			((MobilityLabRcpCommitToStorageTransformListener) Registry.impl(CommitToStorageTransformListener.class)).clearPriorRequestsWithoutResponse();
			//2. then clear offline state
			LoginUtil.clearLoginProperties();
			//3. then stop remote logging support
			Activator.getRemoteLoggingSupport().stop();
			//4. then wait to let things settle down
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Only GSSO mode clears the client instance and restarts the workbench. Otherwise the
		// application keeps running in the logged-out state. The restart is skipped while the
		// activator reports that it is already shutting down.
		if (MobilityLabObjects.current().getErtConfiguration().isAuthenticateWithErtGsso()) {
			// clear the host
			PermissionsManager.get().setClientInstance(null);
			if (!Activator.isShuttingDown()) {
				Ax.err("Restarting workbench to complete logout");
				PlatformUI.getWorkbench().restart(true);
			}
		}
	}

	/*
	 * runs the remote logout and waits up to one second for it to succeed
	 */
	static class LogoutOnUiThread {
		/**
		 * Count of one, decremented only by the success callback. If the remote logout fails,
		 * nothing counts it down and await simply times out, with its boolean result ignored.
		 */
		private CountDownLatch latch = new CountDownLatch(1);

		public void start() {
			((MxRemoteServiceAsync) Registry.impl(MxRemoteServiceAsync.class))
					.logout(Async.callbackBuilder().success(e -> latch.countDown()).build());
			try {
				latch.await(1, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
