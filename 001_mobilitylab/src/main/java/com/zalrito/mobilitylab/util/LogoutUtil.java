/*
 * Ends a server session and resets local login state. logoutMobilityExchange runs LogoutProgress
 * in a modal progress dialog and records any failure in a local ReturnStatus. doLogout works
 * locally: it marks the user as logged out, drops the transform manager's user objects, flushes
 * and clears pending commit requests, wipes stored credentials and then asks the views to reset.
 * clearLoginProperties blanks the stored client instance id, auth token, username, password and
 * password hash, and saves them once at the end.
 */
package com.zalrito.mobilitylab.util;

import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.gwt.client.logic.CommitToStorageTransformListener;

import com.zalrito.common.util.events.message.MessageEvent;
import com.zalrito.common.util.events.message.MessageType;
import com.zalrito.common.util.jvm.ReturnStatus;
import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.handshake.MobilityLabRcpCommitToStorageTransformListener;
import com.zalrito.mobilitylab.progress.LogoutProgress;
import com.zalrito.motionstudio.events.message.MessageDispatcherRcpImpl;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * <p>
 * Logout functionality
 * </p>
 */
public class LogoutUtil {

	public static void logoutMobilityExchange() {
		ReturnStatus returnStatus = new ReturnStatus();
		Shell activeShell = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell();
		try {
			// fork=true runs LogoutProgress off the UI thread and cancelable=false hides the
			// cancel button; an exception thrown inside the runnable arrives wrapped in
			// InvocationTargetException.
			new ProgressMonitorDialog(activeShell).run(true, false,
					new LogoutProgress(returnStatus));
		} catch (InvocationTargetException e) {
			returnStatus.setFailure(e.getMessage());
		} catch (InterruptedException e) {
			returnStatus.setFailure(e.getMessage());
		}
	}

	/**
	 * The registered CommitToStorageTransformListener must be a
	 * MobilityLabRcpCommitToStorageTransformListener, or the second cast throws ClassCastException
	 * after the login state has already been changed.
	 */
	public static void doLogout() {
		// mark as logged out
		PermissionsManager.get().setLoginState(PermissionsManager.LoginState.NOT_LOGGED_IN);
		// clear the tm
		TransformManager.get().clearUserObjects();
		((CommitToStorageTransformListener) Registry
				.impl(CommitToStorageTransformListener.class)).flush();
		((MobilityLabRcpCommitToStorageTransformListener) Registry
				.impl(CommitToStorageTransformListener.class))
				.clearPriorRequestsWithoutResponse();
		// clear stored credentials
		clearLoginProperties();
		// cause the views etc. to reset
		final Display display = PlatformUI.getWorkbench().getDisplay();
		// asyncExec queues the reset on the UI thread and returns at once, so the RESET_VIEW
		// message is sent only after the current work is done, whatever thread doLogout runs on.
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				MessageDispatcherRcpImpl.get().dispatchMessageEvent(
						new MessageEvent(MessageType.VIEW, "RESET_VIEW"));
			}
		});
	}

	/**
	 * Each key is set to an empty string rather than removed, and the single saveProperties call
	 * writes all five changes to storage together.
	 */
	public static void clearLoginProperties() {
		MobilityLabPropertyManager.getInstance().setPropertyValue(
				"X-ALCINA-CLIENT-INSTANCE-ID",
				"");
		MobilityLabPropertyManager.getInstance().setPropertyValue(
				"X-ALCINA-CLIENT-INSTANCE-AUTH",
				"");
		MobilityLabPropertyManager.getInstance().setPropertyValue(
				"username", "");
		MobilityLabPropertyManager.getInstance().setPropertyValue(
				"password", "");
		MobilityLabPropertyManager.getInstance().setPropertyValue(
				"password_hash", "");
		MobilityLabPropertyManager.getInstance().saveProperties();
	}
}
