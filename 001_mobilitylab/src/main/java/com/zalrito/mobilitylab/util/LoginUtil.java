/*
 * Logs the client in to the remote server through an asynchronous RPC. If the server cannot be
 * reached and the stored credentials match the last online login, it falls back to an offline
 * login. doLogin builds a login bean from stored properties, clears earlier handshake and load
 * state, fires rcpLogin, and then polls the shared ReturnStatus until a callback has set a
 * message. A successful online login copies the client-instance id and auth and the credentials
 * into "last_" properties; the offline path and sameAsLastLogin read these back. Each failure is
 * mapped to an ExchangeResponse code and a user message, and both depend on whether this is the
 * first connection.
 */
package com.zalrito.mobilitylab.util;

import cc.alcina.framework.common.client.csobjects.LogMessageType;
import cc.alcina.framework.common.client.csobjects.LoginResponse;
import cc.alcina.framework.common.client.logic.domaintransform.ClientInstance;
import cc.alcina.framework.common.client.logic.permissions.IUser;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.gwt.client.logic.handshake.HandshakeConsort;
import cc.alcina.framework.gwt.client.logic.handshake.HandshakeConsortModel;
import cc.alcina.framework.gwt.client.logic.handshake.HandshakeState;
import cc.alcina.framework.gwt.client.logic.handshake.UploadOfflineTransformsPlayer;
import cc.alcina.framework.gwt.client.util.ClientUtilsNonGwt;

import com.zalrito.common.jvm.util.CryptUtil;
import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.common.util.events.message.ExchangeResponse;
import com.zalrito.mobilitylab.Activator;
import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.models.RcpLoginBean;
import com.zalrito.mobilitylab.cs.remote.MxRemoteServiceAsync;
import com.zalrito.mobilitylab.progress.LoginProgress;
import com.zalrito.motionstudio.dialogs.MessageDialogWithDetails;
import com.zalrito.motionstudio.util.LoggingUtil;
import com.gdevelop.gwt.syncrpc.AutoSyncProxy;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.IncompatibleRemoteServiceException;
import com.google.gwt.user.client.rpc.SerializationException;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class LoginUtil {

	/**
	 * Lowers the login state in two independent checks. A logged-in "anonymous" user becomes
	 * NOT_LOGGED_IN. An offline session whose stored credentials differ from the last online login
	 * also becomes NOT_LOGGED_IN.
	 */
	public static void checkForAnonymousLogin() {
		IUser user = PermissionsManager.get().getUser();
		if (PermissionsManager.get().getLoginState() == PermissionsManager.LoginState.LOGGED_IN
				&& user.getEmail().equals("anonymous")) {
			// the anonymous user is not kept logged in
			PermissionsManager.get().setLoginState(
					PermissionsManager.LoginState.NOT_LOGGED_IN);
		}
		
		// Offline, only the user whose name and password hash match the last online login may stay
		// logged in.
		if(PermissionsManager.get().getOnlineState() == PermissionsManager.OnlineState.OFFLINE 
				&& !sameAsLastLogin()){
			PermissionsManager.get().setLoginState(PermissionsManager.LoginState.NOT_LOGGED_IN);
		}
	}

	/**
	 * Runs with no progress monitor, so the wait loop in the full overload can end only through a
	 * callback result or an interrupt.
	 */
	public static ReturnStatus doLogin(boolean loadUserObjectsAtLogin,
			boolean firstLogin, ReturnStatus returnStatus) {
		return doLogin(loadUserObjectsAtLogin, firstLogin, returnStatus, null);
	}

	public static ReturnStatus doLogin(boolean loadUserObjectsAtLogin,
			boolean firstLogin, ReturnStatus returnStatus,
			boolean ignorePasswordExpired) {
		// ignorePasswordExpired is not used
		return doLogin(loadUserObjectsAtLogin, firstLogin, returnStatus, null);
	}

	/**
	 * Logs in to the Mobility Exchange server, falling back to an offline
	 * login as the previously logged in user, and blocks until the result is
	 * set on the return status.
	 */
	public static ReturnStatus doLogin(final boolean loadUserObjectsAtLogin,
			final boolean firstConnectionToMX,
			final ReturnStatus returnStatus,
			final IProgressMonitor progressMonitor) {
		// The credentials come from stored properties, so "username" and "password" must be set
		// before this is called.
		String username = MobilityLabPropertyManager.getInstance()
				.getPropertyValue("username");
		String password = MobilityLabPropertyManager.getInstance()
				.getPropertyValue("password");
		final RcpLoginBean loginBean = new RcpLoginBean();
		loginBean.setUserName(username);
		loginBean.setPassword(password);
		loginBean.setSchemaVersion("13");
		loginBean.setRememberMe(true);
		// Each branch of both methods ends by calling setSuccess or setFailure with text; that
		// message is what releases the wait loop below.
		final AsyncCallback<LoginResponse> callback = new AsyncCallback<LoginResponse>() {
			public void onFailure(Throwable caught) {
				System.out.println("Online login failed");
				LoginResponse loginResponse = new LoginResponse();
				// The offline fallback is tried only for errors ClientUtilsNonGwt classes as
				// possibly offline, and never on a first connection.
				if (ClientUtilsNonGwt.maybeOffline(caught)
						&& !firstConnectionToMX) {
					// TODO: this should retry the offline login a few times
					if (sameAsLastLogin()) {
						// Moves the client-instance id and auth saved at the last online login
						// back into the active properties, so the handshake runs under that cached
						// identity.
						if (loadUserObjectsAtLogin) {
							if (progressMonitor != null) {
								progressMonitor
										.subTask("Loading user data from offline cache");
							}
							MobilityLabPropertyManager
									.getInstance()
									.setPropertyValue(
											"X-ALCINA-CLIENT-INSTANCE-ID",
											MobilityLabPropertyManager
													.getInstance()
													.getPropertyValue(
															"last_x_alcina_client_instance_id"));
							MobilityLabPropertyManager
									.getInstance()
									.setPropertyValue(
											"X-ALCINA-CLIENT-INSTANCE-AUTH",
											MobilityLabPropertyManager
													.getInstance()
													.getPropertyValue(
															"last_x_alcina_client_instance_auth"));
							((HandshakeConsort) Registry
									.impl(HandshakeConsort.class))
									.handleLoggedIn(loginResponse);
						}
						LoggingUtil.logOfflineEvent(LogMessageType.LOGIN,
								"Offline login as %s",
								MobilityLabPropertyManager.getInstance()
										.getPropertyValue("username"));
						// Offline success is reported even when loadUserObjectsAtLogin is false;
						// in that case only the offline event is logged.
						returnStatus.setSuccess("Offline load successful");
					} else {
						// Reachable offline with credentials that differ from the last online
						// login.
						returnStatus
								.setReturnObject(ExchangeResponse.OFFLINE_LOGIN_FAILURE);
						returnStatus
								.setFailure("There was a problem connecting to the Mobility Exchange server."
										+ "\n\n  * Make sure you have an established internet connection."
										+ "\n\n  * You can work offline without an internet connection, but you must log in as the previously logged in user.");
					}
				} else if (caught instanceof SerializationException
						|| caught instanceof IncompatibleRemoteServiceException) {
					returnStatus
							.setReturnObject(ExchangeResponse.SCHEMA_MISMATCH);
					returnStatus
							.setFailure("A version mismatch was detected between Mobility Lab and the Mobility Exchange server.\n\nMake sure Mobility Lab is fully up to date.");
				} else {
					// Any other error lands here, including a connectivity failure on the first
					// connection.
					if (firstConnectionToMX) {
						returnStatus
								.setReturnObject(ExchangeResponse.FAILED_FIRST_CONNECTION);
						returnStatus
								.setFailure("There was a problem connecting to the Mobility Exchange server.\n\nMake sure:\n\n  * You have an established internet connection.\n\n  * The Server field is filled out correctly.");
					} else {
						returnStatus.setReturnObject(ExchangeResponse.FAILURE);
						returnStatus
								.setFailure("There was a problem connecting to the Mobility Exchange server.\n\n  * Make sure you have an established internet connection.\n\n  * You can work offline without an internet connection, but you must log in as the previously logged in user.");
					}
				}
			}

			public void onSuccess(LoginResponse loginResponse) {
				System.out.println("Online login attempt connected...");
				// A false isOk means the server answered but refused the login.
				if (loginResponse.isOk()) {
					PermissionsManager.get().setOnlineState(
							PermissionsManager.OnlineState.ONLINE);
					System.out.println("Online login successful");
					// The "last_" properties are written before the handshake, so a later offline
					// login can find them even if loading user data fails afterward.
					persistOnlineLoggedInUserProperties(loginResponse);
					Activator.setAssociatedWithMobilityExchange();
					if (loadUserObjectsAtLogin) {
						if (progressMonitor != null) {
							progressMonitor
									.subTask("Loading user data from Mobility Exchange server");
						}
						((HandshakeConsort) Registry
								.impl(HandshakeConsort.class))
								.handleLoggedIn(loginResponse);
					} else {
						// this is so login can work time and time again without
						// trying to do the post-login ops multiple times
						HandshakeConsortModel.get().setLoginResponse(
								loginResponse);
					}
					returnStatus.setSuccess("Login Successful");
				} else {
					if (firstConnectionToMX) {
						// clear the server url after a failed first connection
						MobilityLabPropertyManager.getInstance()
								.setPropertyValue("remote_module_base_url", "");
						MobilityLabPropertyManager.getInstance()
								.saveProperties();
					}
					System.out.println("Online login failed");
					// Error texts are matched exactly; any other text falls through to the generic
					// failure branch.
					if (loginResponse.getErrorMsg().equals("Schema Mismatch")) {
						returnStatus
								.setReturnObject(ExchangeResponse.SCHEMA_MISMATCH);
						returnStatus
								.setFailure("There was a problem connecting to the Mobility Exchange server.\n\nMake sure your application is fully up to date.");
					} else if (loginResponse.getErrorMsg().equals(
							"Password incorrect")) {
						// The _FIRST_CONNECTION variants let callers tell a failure during first
						// setup apart from one during a later login.
						if (firstConnectionToMX) {
							returnStatus
									.setReturnObject(ExchangeResponse.BAD_PASSWORD_FIRST_CONNECTION);
						} else {
							returnStatus
									.setReturnObject(ExchangeResponse.BAD_PASSWORD);
						}
						returnStatus
								.setFailure("There was a problem connecting to the Mobility Exchange server.\n\nThe provided password is invalid.");
					} else if (loginResponse.getErrorMsg().equals(
							"Email address not registered")) {
						if (firstConnectionToMX) {
							returnStatus
									.setReturnObject(ExchangeResponse.UNKNOWN_USERNAME_FIRST_CONNECTION);
						} else {
							returnStatus
									.setReturnObject(ExchangeResponse.UNKNOWN_USERNAME);
						}
						returnStatus
								.setFailure("There was a problem connecting to the Mobility Exchange server.\n\nUnknown login name.");
					} else {
						if (firstConnectionToMX) {
							returnStatus
									.setReturnObject(ExchangeResponse.FAILED_FIRST_CONNECTION);
							returnStatus
									.setFailure("There was a problem connecting to the Mobility Exchange server.\n\nMake sure:\n\n  * You have an established internet connection.\n\n  * The Server field is filled out correctly.");
						} else {
							returnStatus
									.setReturnObject(ExchangeResponse.FAILURE);
							returnStatus
									.setFailure("There was a problem connecting to the Mobility Exchange server.\n\n  * Make sure you have an established internet connection.\n\n  * You can work offline without an internet connection, but you must log in as the previously logged in user.");
						}
					}
				}
			}
		};
		try {
			if (progressMonitor != null) {
				progressMonitor.beginTask(
						"Logging Into Mobility Exchange Server",
						IProgressMonitor.UNKNOWN);
				progressMonitor.subTask("Contacting server");
			}
			// The model provider's load state is reset and its earlier load exception cleared, so
			// a new login starts without leftovers from a previous attempt.
			ModelProvider.getInstance().loadIncompleted();
			ModelProvider.getInstance().setLoadException(null);
			// OFFLINE_TRANSFORMS_UPLOADED is removed from the handshake before every attempt, so
			// it is not still recorded from an earlier login.
			Collection<HandshakeState> statesToRemove = new ArrayList<HandshakeState>();
			statesToRemove.add(UploadOfflineTransformsPlayer.OFFLINE_TRANSFORMS_UPLOADED);
			((HandshakeConsort) Registry.impl(HandshakeConsort.class))
					.removeStates(statesToRemove);
			AutoSyncProxy.nullifyInstance();
			((MxRemoteServiceAsync) Registry.impl(MxRemoteServiceAsync.class))
					.rcpLogin(loginBean, callback);
		} catch (Exception e) {
			System.out.println("Error encountered contacting server\n");
			e.printStackTrace();
			// An exception thrown while sending goes through the same onFailure mapping, so the
			// wait loop still gets a message.
			callback.onFailure(e);
		}
		// wait until the callback has set a result message, or the login is
		// cancelled or interrupted
		while (returnStatus.getMessage().isEmpty()) {
			if (progressMonitor != null && progressMonitor.isCanceled()) {
				returnStatus.setFailure("Login cancelled");
				break;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// The interrupt flag is restored so code further up the call chain can still see
				// the interrupt.
				Thread.currentThread().interrupt();
				returnStatus.setFailure("Login interrupted");
				break;
			}
		}
		return returnStatus;
	}

	/**
	 * Logs in to the Mobility Exchange server as the stored user (the
	 * user name and password properties), with a progress dialog; a failed
	 * login is shown to the user. Runs on the UI thread.
	 */
	public static ReturnStatus loginMobilityExchange() {
		// Must run on the UI thread, since it takes the active workbench shell and opens dialogs.
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		ReturnStatus returnStatus = new ReturnStatus();
		try {
			// With fork and cancelable both true, LoginProgress runs on a worker thread while the
			// dialog shows progress and a Cancel button.
			new ProgressMonitorDialog(shell).run(true, true, new LoginProgress(returnStatus, true, false));
		} catch (InvocationTargetException | InterruptedException e) {
			// An exception thrown by LoginProgress arrives wrapped in InvocationTargetException;
			// it, or an interruption, becomes a failure that carries the exception.
			returnStatus.setFailure(e.getMessage(), e);
		}
		// A failure shows the error dialog with the message and any exception, and the same status
		// is still returned.
		if (!returnStatus.success()) {
			MessageDialogWithDetails.openError(shell,
					"Error encountered while attempting to log into the Mobility Exchange server",
					returnStatus.getMessage(), returnStatus.getException(), null);
		}
		return returnStatus;
	}

	/**
	 * sameAsLastLogin uses this to hash the stored password before comparing it with
	 * "last_password_hash".
	 */
	public static String hashOfflinePassword(String password) {
		// Password hash used to check offline logins against the last online
		// login
		return CryptUtil.md5(password);
	}

	public static void persistOnlineLoggedInUserProperties(
			LoginResponse loginResponse) {
		// Id and auth are stored twice: the active copies are used now, and the "last_" copies are
		// for a later offline login.
		ClientInstance clientInstance = loginResponse.getClientInstance();
		MobilityLabPropertyManager.getInstance().setPropertyValue(
				"X-ALCINA-CLIENT-INSTANCE-ID",
				String.valueOf(clientInstance.getId()));
		MobilityLabPropertyManager.getInstance().setPropertyValue(
				"X-ALCINA-CLIENT-INSTANCE-AUTH",
				String.valueOf(clientInstance.getAuth()));
		// Save the same data into the 'last_' properties for offline logins
		MobilityLabPropertyManager.getInstance().setPropertyValue(
				"last_x_alcina_client_instance_id",
				String.valueOf(clientInstance.getId()));
		MobilityLabPropertyManager.getInstance().setPropertyValue(
				"last_x_alcina_client_instance_auth",
				String.valueOf(clientInstance.getAuth()));
		// last_username and last_password_hash copy the current "username" and "password_hash"
		// properties; no hash is computed here.
		MobilityLabPropertyManager
				.getInstance()
				.setPropertyValue("last_username",
						MobilityLabPropertyManager.getInstance()
								.getPropertyValue("username"));
		MobilityLabPropertyManager
				.getInstance()
				.setPropertyValue(
						"last_password_hash",
						MobilityLabPropertyManager.getInstance()
								.getPropertyValue("password_hash"));
		// All six changes are written out in a single save.
		MobilityLabPropertyManager.getInstance().saveProperties();
	}

	/**
	 * The username is compared ignoring case and the password hash exactly. For example, "Ann"
	 * against a last username of "ann" matches when the hashes are equal.
	 */
	private static boolean sameAsLastLogin() {
		String username = MobilityLabPropertyManager.getInstance()
				.getPropertyValue("username");
		String lastLoggedInUsername = MobilityLabPropertyManager.getInstance()
				.getPropertyValue("last_username");
		String passwordHash = hashOfflinePassword(MobilityLabPropertyManager
				.getInstance().getPropertyValue("password"));
		String lastLoggedInPasswordHash = MobilityLabPropertyManager
				.getInstance().getPropertyValue("last_password_hash");

		// The initial value is always overwritten by the branch below.
		boolean loginInfoMatches = true;
		if (username.equalsIgnoreCase(lastLoggedInUsername)
				&& passwordHash.equals(lastLoggedInPasswordHash)) {
			loginInfoMatches = true;
		} else {
			loginInfoMatches = false;
		}
		return loginInfoMatches;
	}

	/**
	 * Clears the active identity and credentials but leaves every "last_" property in place, so
	 * the data that sameAsLastLogin compares against survives.
	 */
	public static void clearLoginProperties() {
		MobilityLabPropertyManager.getInstance().setPropertyValue(
				"X-ALCINA-CLIENT-INSTANCE-ID", "");
		MobilityLabPropertyManager.getInstance().setPropertyValue(
				"X-ALCINA-CLIENT-INSTANCE-AUTH", "");
		MobilityLabPropertyManager.getInstance()
				.setPropertyValue("username", "");
		MobilityLabPropertyManager.getInstance()
				.setPropertyValue("password", "");
		MobilityLabPropertyManager.getInstance().setPropertyValue(
				"password_hash", "");
		MobilityLabPropertyManager.getInstance().saveProperties();
	}
}
