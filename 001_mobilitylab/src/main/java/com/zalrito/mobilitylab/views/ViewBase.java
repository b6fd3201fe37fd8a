/*
 * Base workbench view that hosts the app's embedded browser page and answers its requests:
 * hardware state, sensor configuration, exchange server login, password change and upload, import
 * and export of test definitions and sequences, and saving files the page produces. Startup goes
 * through initData, which runs the startup progress dialog and on success calls afterDataReady0.
 * That method uses shouldPerformProductUpdate to decide whether to migrate test names, create
 * device allocation configurations and reanalyse trials, then checks hardware and registers topic
 * listeners once. Recording-related calls are forwarded to the stateMachine field, which this
 * class only reads. Dialog work is posted to the SWT display thread with asyncExec or syncExec.
 * Shared state includes the static progressMonitorDialog, contextCounter and session-expired flag,
 * and completedTrials, which analysisComplete fills and getCompletedTrials drains.
 */
package com.zalrito.mobilitylab.views;

import cc.alcina.framework.common.client.WrappedRuntimeException;
import cc.alcina.framework.common.client.domain.Domain;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformRequest;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformRequestException;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.common.client.util.JsonObjectSerializer;
import cc.alcina.framework.common.client.util.LooseContext;
import cc.alcina.framework.common.client.util.TopicListener;
import cc.alcina.framework.entity.util.TimerJvm;
import cc.alcina.framework.gwt.client.ClientNotifications;
import cc.alcina.framework.gwt.client.logic.CommitToStorageTransformListener;
import cc.alcina.framework.gwt.client.rpc.AlcinaRpcTopics;

import com.zalrito.APDMException;
import com.zalrito.Context;
import com.zalrito.common.jvm.util.CryptUtil;
import com.zalrito.common.jvm.util.FileUtil;
import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.common.jvm.util.XmlUtilCommon;
import com.zalrito.common.util.Log;
import com.zalrito.common.util.ReservedLabels;
import com.zalrito.common.util.events.message.ExchangeResponse;
import com.zalrito.common.util.events.message.MessageDispatcher;
import com.zalrito.common.util.events.message.MessageEvent;
import com.zalrito.common.util.events.message.MessageType;
import com.zalrito.mobilitylab.analysis.AnalysisUtil;
import com.zalrito.mobilitylab.commands.DeSerializeDatabaseHandler;
import com.zalrito.mobilitylab.cs.DeviceAllocationUtil;
import com.zalrito.mobilitylab.cs.csobjects.ChangePasswordModel;
import com.zalrito.mobilitylab.cs.csobjects.MobilityLabObjects;
import com.zalrito.mobilitylab.cs.device.AppUIStateReceiver;
import com.zalrito.mobilitylab.cs.device.HardwareAccessor;
import com.zalrito.mobilitylab.cs.device.HardwareStateProvider;
import com.zalrito.mobilitylab.cs.device.TrialRecordingState;
import com.zalrito.mobilitylab.cs.device.UiRequest;
import com.zalrito.mobilitylab.cs.device.UserHardwareConfiguration;
import com.zalrito.mobilitylab.cs.export.ExportContentDefinition;
import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.modelproviders.TestSequenceUtil;
import com.zalrito.mobilitylab.cs.modelproviders.TestTypesUtil;
import com.zalrito.mobilitylab.cs.modelproviders.modelprotocol.HardwareConfigurationPropertyManagerProvider;
import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;
import com.zalrito.mobilitylab.cs.persistent.ProtocolDefinition;
import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationConfiguration;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceMode;
import com.zalrito.mobilitylab.cs.remote.MxRemoteServiceAsync;
import com.zalrito.mobilitylab.export.ModelXMLUtils;
import com.zalrito.mobilitylab.handshake.OfflineMergeException;
import com.zalrito.mobilitylab.hwconfiguration.ConfigurationConsortType;
import com.zalrito.mobilitylab.hwconfiguration.ConfigurationManager;
import com.zalrito.mobilitylab.modelproviders.RCPModelProvider;
import com.zalrito.mobilitylab.modelproviders.StandaloneLazyMetrics;
import com.zalrito.mobilitylab.net.AuthenticationRouterML;
import com.zalrito.mobilitylab.net.Server;
import com.zalrito.mobilitylab.progress.AnalyzeTrialsProgress;
import com.zalrito.mobilitylab.progress.DomainLoadingProgress;
import com.zalrito.mobilitylab.progress.LoginProgress;
import com.zalrito.mobilitylab.progress.OfflineToOnlineProgress;
import com.zalrito.mobilitylab.progress.RenameTrialRecordingProgress;
import com.zalrito.mobilitylab.progress.StartupProgress;
import com.zalrito.mobilitylab.progress.UpdateTrialMetadataProgress;
import com.zalrito.mobilitylab.progress.XMLImportProgress;
import com.zalrito.mobilitylab.progress.XMLModelMigrationProgress;
import com.zalrito.mobilitylab.util.AnalysisJob;
import com.zalrito.mobilitylab.util.DatabaseUtil;
import com.zalrito.mobilitylab.util.ImportTrialUtil;
import com.zalrito.mobilitylab.util.LoginUtil;
import com.zalrito.mobilitylab.util.StudyPropertyUtil;
import com.zalrito.mobilitylab.util.UploadUtil;
import com.zalrito.motionstudio.Activator;
import com.zalrito.motionstudio.device.proxy.ApdmHardwareProxy;
import com.zalrito.motionstudio.device.proxy.gen.com.apdm.Context_;
import com.zalrito.motionstudio.dialogs.MessageDialogWithDetails;
import com.zalrito.motionstudio.events.record.RecordEvent;
import com.zalrito.motionstudio.models.SystemConfig;
import com.zalrito.motionstudio.util.BrowserUtil;
import com.zalrito.motionstudio.util.CommandHandlerUtil;
import com.zalrito.motionstudio.util.ConfigurationUtil;
import com.zalrito.motionstudio.util.LoggingUtil;
import com.zalrito.motionstudio.util.PowerUtil;
import com.zalrito.motionstudio.util.WorkspaceUtil;
import com.zalrito.swig.apdm_device_info_t;
import com.zalrito.swig.wireless_v2_radio_mode_t;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.SerializationException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.VisibilityWindowListener;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implements the hardware accessor, hardware state provider and UI state receiver roles mostly by
 * delegating to stateMachine, so calls such as getBufferingProgress or updateUIState throw a
 * NullPointerException if they arrive before stateMachine is set.
 */
public abstract class ViewBase extends ViewPart
		implements HardwareAccessor, HardwareStateProvider, AppUIStateReceiver {

	public static final int SELECTION_FIELD_LENGTH = 230;
	public static final int buttonWidth = 120;
	public static final int buttonHeight = 74;

	/**
	 * Holds the startup progress dialog created in initData; being static, every view instance
	 * sees the last one created.
	 */
	public static ProgressMonitorDialog progressMonitorDialog = null;

	/**
	 * Incremented on each getCurrentHardware call so every hardware-proxy context key gets its own
	 * suffix, e.g. VIEW_BASE_GET_CURRENT_HARDWARE_0, then VIEW_BASE_GET_CURRENT_HARDWARE_1.
	 */
	public static int contextCounter = 0;

	/**
	 * Runs two progress dialogs on the given shell, first the metadata update and then the
	 * analysis, both forked and cancellable, with the analysis reporting through returnStatus.
	 * Returns true only when analysis succeeds. A status message of exactly "Cancelled" produces a
	 * warning and false, any other failure produces an error dialog and false, and an exception
	 * from either dialog run is logged and also yields false.
	 */
	public static boolean reanalizeTrials(Shell shell, final Collection<Trial> trials, boolean refreshView) {
		ReturnStatus returnStatus = new ReturnStatus();
		try {
			// ProgressMonitorDialog.run blocks this caller until the runnable finishes even when
			// forked, so the metadata update is complete before the analysis dialog opens.
			new ProgressMonitorDialog(shell).run(true, true,
					new UpdateTrialMetadataProgress(trials));

			new ProgressMonitorDialog(shell).run(true, true,
					new AnalyzeTrialsProgress(trials, returnStatus, refreshView));

			// Cancellation is recognised only by this literal message and is tested before
			// success(), so a cancelled run gets the warning and a false result whatever success()
			// would report.
			if (returnStatus.getMessage() != null && returnStatus.getMessage().equals("Cancelled")) {
				MessageDialog.openWarning(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						"Analysis Cancelled",
						"The re-analysis of your recordings is not complete. You can restart this process from the Tools->"
								+ "\"Reanalyze Data\" option in the menu bar. Re-analysis will automatically be attempted the next time you launch the software.");
				return false;
			}
			if (!returnStatus.success()) {
				LoggingUtil.logError("Error encountered analyzing trial data", returnStatus.getException());
				MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						"Error encountered analyzing trial data", returnStatus.getMessage());
			} else {
				return true;
			}
		} catch (InvocationTargetException | InterruptedException e) {
			LoggingUtil.logError("Error encountered analyzing trial data", e);
		}
		return false;
	}

	/**
	 * Runs only the metadata update in a progress dialog; failures of the dialog run are logged,
	 * not shown, and nothing is returned to the caller. productUpdateTasks calls this before
	 * deciding which trials to reanalyse.
	 */
	public static void updateDatabase(Shell shell, final Collection<Trial> trials) {
		try {
			new ProgressMonitorDialog(shell).run(true, true,
					new UpdateTrialMetadataProgress(trials));
		} catch (InvocationTargetException | InterruptedException e) {
			LoggingUtil.logError("Error encountered updating database", e);
		}
	}

	/**
	 * Set by dispose() and reported by isDisposed().
	 */
	boolean disposing = false;

	protected Integer jettyPort;

	protected boolean trialsRefreshed = true;

	/**
	 * Changed through setConfigured; clearing it also clears the active system configuration.
	 */
	protected boolean isConfigured = false;

	protected boolean viewInitialised = false;

	/**
	 * Guards afterDataReady0 so the commit-failure, session-expiry and timer listeners are
	 * subscribed only once per view even if data becomes ready again.
	 */
	protected boolean domainTransformListenerAdded = false;

	/**
	 * Sticky flag: the test migration sets it when a test name changes, and productUpdateTasks ORs
	 * each trial's result into it, so once true in this instance it stays true.
	 */
	private boolean reanalysisRequired = false;
	/**
	 * When true, shouldPerformProductUpdate returns true before any other check; this class never
	 * sets it.
	 */
	private boolean forceProductUpdates = false;
	/**
	 * Lets migrateTestSchema run even when the client is associated with an exchange server; false
	 * unless changed.
	 */
	private boolean allowTestSchemaMigrationInMXMode = false;
	/**
	 * Recording, buffering, video and UI requests are forwarded to this; most of the forwarding
	 * methods do not test it for null.
	 */
	protected AppStateMachineBase stateMachine;

	/**
	 * The embedded page; the sync start and stop calls run script in it, printing runs
	 * window.print in it, and logout is routed through it.
	 */
	protected Browser browser;

	/**
	 * Filled by addCompletedTrial or replaced by analysisComplete, and handed out and emptied by
	 * getCompletedTrials.
	 */
	protected Collection<Trial> completedTrials = new ArrayList<Trial>();

	/**
	 * Public; every dialog-opening method here uses its shell, so it must be set before they run.
	 */
	public Composite parent;
	protected long latency = 0;

	/**
	 * Set by checkFirmware once a check has started; it suppresses later automatic checks in this
	 * run.
	 */
	protected boolean firmwareChecked = false;
	/**
	 * Static so the session-expired dialog and restart happen once per process; once true it also
	 * stops transform errors being sent to the page and the pending-edits notice at shutdown.
	 */
	static boolean receivedSessionExpiredException;
	/**
	 * Filled in shouldPerformProductUpdate; productUpdateTasks stores it as last_product_version
	 * once update tasks finish or are found unnecessary.
	 */
	private String thisProductVersion = "";

	private String lastProductVersion = "";

	public void addCompletedTrial(final Trial trial) {
		completedTrials.add(trial);
	}

	/**
	 * Ignored while no state machine is set, unlike most other forwarding methods here.
	 */
	public void addRecordingAnnotation(String annotation) {
		if (stateMachine != null) {
			stateMachine.addRecordingAnnotation(annotation);
		}
	}

	/**
	 * Display.getCurrent() is null off the UI thread, so this must be called from the display
	 * thread; the real work is deferred to afterDataReady0 on the next event loop pass.
	 */
	public void afterDataReady() {
		Display.getCurrent().asyncExec(new Runnable() {
			@Override
			public void run() {
				afterDataReady0();
			}
		});
	}

	/**
	 * Runs after startup data has loaded: promotes the database snapshot, then, only when
	 * shouldPerformProductUpdate allows, migrates test names, creates default device allocation
	 * configurations and runs the reanalysis tasks, then checks hardware. Only on its first call
	 * does it subscribe to commit failures, session expiry and timer wrapper errors. initData
	 * calls it directly on success, and afterDataReady posts it to the display thread.
	 */
	protected void afterDataReady0() {
		DatabaseUtil.promoteSnapshot();
		if (shouldPerformProductUpdate()) {
			migrateTestSchema();
			updateDeviceAllocationConfigurations();
			productUpdateTasks();
		}
		checkHardware();
		if (!domainTransformListenerAdded) {
			// Subscribes domainTransformExceptionListener, which logs the failed request and tells
			// the page unless the session has already expired.
			CommitToStorageTransformListener.topicCommitDomainException
					.delta(domainTransformExceptionListener, true);
			// Expiry is routed to handleSessionExpired, which shows its dialog and restarts only
			// on the first expiry.
			AlcinaRpcTopics.topicClientInstanceExpiredException
					.add(token -> handleSessionExpired());
			domainTransformListenerAdded = true;
			TimerJvm.topicWrapperException.add(message -> LoggingUtil
					.logWarning("timer wrapper exception", message));
		}
	}

	/**
	 * With refreshView the given trials are not kept and the view is reset instead. Otherwise the
	 * caller's collection itself becomes completedTrials, so the later clear in getCompletedTrials
	 * empties that same collection, and the state machine is told analysis finished.
	 */
	public void analysisComplete(final Collection<Trial> trials, boolean refreshView) {
		if (refreshView) {
			resetInitialView();
			return;
		}
		LoggingUtil.logInfo("AppBaseView.analysisComplete(). Number of trials: " + trials.size() + " Thread: "
				+ (Thread.currentThread().getId()));
		completedTrials = trials;
		stateMachine.analysisComplete();
	}

	public void cancelBuffering() {
		stateMachine.cancelBuffering();
	}

	/**
	 * Stores the detected hardware state in Activator; the status object passed to the check is
	 * not read afterwards, and any exception is only printed.
	 */
	private void checkHardware() {
		/*
		 * check our hardware state
		 */
		try {
			// The hardware-proxy context key is pushed for the duration of the check and popped in
			// finally, keeping the LooseContext stack balanced even when the check throws.
			LooseContext.pushWithKey(ApdmHardwareProxy.CONTEXT_SEQUENCE, "VIEW_BASE_CHECK_HARDWARE");
			ReturnStatus returnStatus = new ReturnStatus();
			String hardwareState = ConfigurationUtil.checkHardwareState(returnStatus);
			Activator.setHardwareState(hardwareState);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			LooseContext.pop();
		}
	}

	/**
	 * Called after a failed first connection to clear the stored exchange username, password and
	 * server URL, then saves the properties.
	 */
	private void clearExchangeProperties() {
		MobilityLabPropertyManager.getInstance().setPropertyValue("username", "");
		MobilityLabPropertyManager.getInstance().setPropertyValue("password", "");
		// The hash of the empty password is stored so the hash stays consistent with the blanked
		// password field.
		MobilityLabPropertyManager.getInstance().setPropertyValue("password_hash", CryptUtil.md5(""));
		MobilityLabPropertyManager.getInstance().setPropertyValue("remote_module_base_url", "");
		MobilityLabPropertyManager.getInstance().saveProperties();
	}

	/**
	 * On the display thread, asks for a save location with an .h5 filter and copies the file
	 * there; an empty file name from the dialog means the user cancelled. Copy errors are only
	 * printed.
	 */
	public void copyFileToNewLocation(final File fileToCopy) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {

				FileDialog dlg = new FileDialog(parent.getShell(), SWT.SAVE);
				dlg.setFileName(fileToCopy.getName());
				dlg.setFilterExtensions(new String[] { "*.h5" });
				dlg.open();
				if (dlg.getFileName().equals("")) {
					return;
				}

				// The target is built from the dialog's folder and file name rather than from
				// open()'s return value; both describe the same selection.
				File copyTo = new File(dlg.getFilterPath() + File.separator + dlg.getFileName());

				try {
					FileUtil.copyFile(fileToCopy, copyTo, true);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public abstract void createPartControl(Composite parent);

	/**
	 * Marks the view as disposing before stopping hardware, so isDisposed already reports true
	 * while the state machine shuts the hardware down.
	 */
	@Override
	public void dispose() {
		disposing = true;
		if (stateMachine != null) {
			stateMachine.hardwareStop();
		}
	}

	public void enableRemote(boolean enable) {

	}

	/**
	 * Changes the exchange password. When the current user is the anonymous offline user, it first
	 * logs in with the current password, which is stored only for that call and blanked again on
	 * failure as well as on success. It then polls isLoggedIn every 100 ms with no time limit,
	 * blocking its thread until a login completes. Outcomes reach the page as MOBILITY_EXCHANGE
	 * messages, PASSWORD_CHANGE_FAILURE/reason or PASSWORD_CHANGE_SUCCESS, each dispatched on the
	 * display thread.
	 */
	public void exchangeChangePassword(String currentPassword, String newPassword) {
		MobilityLabUser user = (MobilityLabUser) PermissionsManager.get().getUser();
		ReturnStatus returnStatus = new ReturnStatus();
		if (user.getUserName().equals(PermissionsManager.getAnonymousUserName())) {
			// if we are in 'offline' mode, then attempting to change a password will
			// attempt to contact the exchange server.
			// So we want to step through the login process, ensure we authenticate, then
			// make the call to change the password.
			MobilityLabPropertyManager.getInstance().setPropertyValue("password", currentPassword);
			MobilityLabPropertyManager.getInstance().saveProperties();

			LoginUtil.doLogin(true, false, returnStatus, true);
			if (returnStatus.failure()) {
				MobilityLabPropertyManager.getInstance().setPropertyValue("password", "");
				MobilityLabPropertyManager.getInstance().saveProperties();
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						MessageDispatcher.get()
								.dispatchMessageEvent(new MessageEvent(MessageType.MOBILITY_EXCHANGE,
										ExchangeResponse.PASSWORD_CHANGE_FAILURE.name() + "/"
												+ returnStatus.getMessage()));
					}
				});
				return;
			}

			MobilityLabPropertyManager.getInstance().setPropertyValue("password", "");
			MobilityLabPropertyManager.getInstance().saveProperties();

		}

		// Sit here and wait until this user is authenticated. We will just grab cpu
		// until we hit login.
		while (!PermissionsManager.get().isLoggedIn()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// An interrupt is printed and the loop continues, so interruption does not end the
				// wait.
				e.printStackTrace();
			}
		}

		ChangePasswordModel pcm = new ChangePasswordModel();
		pcm.setCurrentPassword(currentPassword);
		pcm.setNewPassword(newPassword);
		// Both new-password fields get the same value, so any confirmation match the model
		// enforces is met.
		pcm.setNewPassword2(newPassword);
		pcm.setUserId(PermissionsManager.get().getUserId());
		AsyncCallback<Void> callback = new AsyncCallback<Void>() {
			@Override
			public void onFailure(final Throwable caught) {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						MessageDispatcher.get()
								.dispatchMessageEvent(new MessageEvent(MessageType.MOBILITY_EXCHANGE,
										ExchangeResponse.PASSWORD_CHANGE_FAILURE.name() + "/" + caught.getMessage()));
					}
				});
				// After the page has been told, the failure is rethrown wrapped to whichever code
				// invokes the callback.
				throw new WrappedRuntimeException(caught);
			}

			@Override
			public void onSuccess(Void result) {
				Registry.impl(ClientNotifications.class).showMessage("Password changed");
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.MOBILITY_EXCHANGE,
								ExchangeResponse.PASSWORD_CHANGE_SUCCESS.name()));
					}
				});
			}
		};
		// The call is asynchronous, so this method returns before either callback runs.
		Registry.impl(MxRemoteServiceAsync.class).changePassword(pcm, callback);
	}

	/**
	 * Stores the credentials, then on the display thread runs a login dialog and, only if that
	 * succeeds, a domain loading dialog for the model provider's view; neither dialog can be
	 * cancelled. The plain password is blanked afterwards whatever the outcome, leaving the
	 * username and hash stored. On failure the page gets the ExchangeResponse left in
	 * returnStatus, or FAILURE when there is none.
	 */
	public void exchangeLogin(final String username, final String password) {
		MobilityLabPropertyManager.getInstance().setPropertyValue("username", username);
		MobilityLabPropertyManager.getInstance().setPropertyValue("password", password);
		MobilityLabPropertyManager.getInstance().setPropertyValue("password_hash", CryptUtil.md5(password));
		MobilityLabPropertyManager.getInstance().saveProperties();

		final ReturnStatus returnStatus = new ReturnStatus();

		// syncExec blocks the calling thread until both dialogs and the message dispatch have
		// finished.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				boolean done = false;

				if (!done) {
					returnStatus.clear();
					try {
						boolean loadUserObjectsAtLogin = true;
						boolean firstMXConnection = false;
						new ProgressMonitorDialog(parent.getShell()).run(true, false,
								new LoginProgress(returnStatus, loadUserObjectsAtLogin, firstMXConnection));
					} catch (Exception e) {
						returnStatus.setFailure(e.getMessage());
					}

					if (returnStatus.success()) {
						// Cleared so that the domain loading result is judged on its own and is
						// not mixed with the login result.
						returnStatus.clear();
						try {
							RCPModelProvider provider = (RCPModelProvider) ModelProvider.getInstance();
							new ProgressMonitorDialog(parent.getShell()).run(true, false,
									new DomainLoadingProgress(returnStatus, provider.getView()));
						} catch (InvocationTargetException ex) {
							returnStatus.setFailure(ex.getMessage());
						} catch (InterruptedException ex) {
							returnStatus.setFailure(ex.getMessage());
						}

						// A domain loading failure is shown in a dialog here as well as being
						// reported to the page below.
						if (!returnStatus.success()) {
							MessageDialog.openError(parent.getShell(), "Error encountered while loading data",
									returnStatus.getMessage());
						}
					}
				}

				// Should just be able to clear the MX password that was needed for this login.
				// It will be replenished in local mode.
				MobilityLabPropertyManager.getInstance().setPropertyValue("password", "");
				MobilityLabPropertyManager.getInstance().saveProperties();

				if (returnStatus.failure()) {
					// a failure that gave no reason (an exception, or the domain loading) is a FAILURE
					ExchangeResponse response = returnStatus.getReturnObject() == null ? ExchangeResponse.FAILURE
							: (ExchangeResponse) returnStatus.getReturnObject();
					MessageDispatcher.get()
							.dispatchMessageEvent(new MessageEvent(MessageType.MOBILITY_EXCHANGE, response.name()));
				}
			}
		});
	}

	/**
	 * Runs on the display thread because the browser widget must be used there; LOGOUT_SUCCESS is
	 * sent as soon as routeLogout returns, without checking its outcome.
	 */
	public void exchangeLogout() {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				AuthenticationRouterML.routeLogout(browser);
				MessageDispatcher.get()
						.dispatchMessageEvent(new MessageEvent(MessageType.MOBILITY_EXCHANGE,
								ExchangeResponse.LOGOUT_SUCCESS.name()));
			}
		});
	}

	/**
	 * Runs the exchange upload on the display thread, either posted with asyncExec so this returns
	 * at once, or with syncExec so it blocks until the upload code returns. The three silent flags
	 * are passed through unchanged.
	 */
	public void exchangeUpload(final boolean isAsync, final boolean silentOnNoFilesToUpload,
			final boolean silentOnOffline, final boolean silentOnSuccess) {
		Runnable uploadRunnable = new Runnable() {
			@Override
			public void run() {
				UploadUtil.uploadMobilityExchange(silentOnNoFilesToUpload, silentOnOffline, silentOnSuccess,
						parent.getShell());
			}
		};

		if (isAsync) {
			Display.getDefault().asyncExec(uploadRunnable);
		} else {
			Display.getDefault().syncExec(uploadRunnable);
		}
	}

	/**
	 * On the display thread, writes one test definition as a MobilityLabExport XML document to a
	 * file the user picks. A null from open() means cancel. If building or serialising fails, the
	 * user sees a details dialog and nothing is written.
	 */
	public void exportTestDefinition(final TestDefinition testDefinition) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				String xmlFileName = "TestDefinition.xml";
				FileDialog fileDialog = new FileDialog(parent.getShell(), SWT.SAVE);
				fileDialog.setText("Select the directory where you would like to backup your test definition");
				fileDialog.setFilterExtensions(new String[] { "*.xml" });
				fileDialog.setFileName(xmlFileName);
				// With overwrite set, the SWT dialog asks for confirmation before an existing file
				// is chosen.
				fileDialog.setOverwrite(true);
				String exportFile = fileDialog.open();
				if (exportFile == null) {
					return; // Cancel was pressed.
				}

				Document doc = null;
				try {
					DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
					DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

					doc = docBuilder.newDocument();
					Element root = doc.createElement("MobilityLabExport");
					doc.appendChild(root);
					ArrayList<TestDefinition> testDefinitions = new ArrayList<TestDefinition>();
					testDefinitions.add(testDefinition);
					ModelXMLUtils.testDefinitionsToXML(testDefinitions, doc, root,
							new ExportContentDefinition.ExportOptions());

					// TODO: log something that the backup of the database was successful
				} catch (IOException | ParserConfigurationException e1) {
					LoggingUtil.logError("Error encountered trying to back up test definitions", e1);
					MessageDialogWithDetails.openError(parent.getShell(), "Error",
							"A problem was encountered exporting your test definition", e1.getLocalizedMessage());
					return;
				}
				// Written only after the whole document has been built, so a failed export leaves
				// no partial file.
				XmlUtilCommon.persistXMLToDirectory(exportFile, doc);
			}
		});
	}

	/**
	 * Exports a sequence together with the test definitions it references into one
	 * MobilityLabExport document, using the same file dialog and error handling as
	 * exportTestDefinition.
	 */
	public void exportTestSequence(final ProtocolDefinition testSequence, final Study study) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				String xmlFileName = "TestSequences.xml";
				FileDialog fileDialog = new FileDialog(parent.getShell(), SWT.SAVE);
				fileDialog.setText("Select the directory where you would like to backup your test sequence.");
				fileDialog.setFilterExtensions(new String[] { "*.xml" });
				fileDialog.setFileName(xmlFileName);
				fileDialog.setOverwrite(true);
				String exportFile = fileDialog.open();
				if (exportFile == null) {
					return; // Cancel was pressed.
				}

				Document doc = null;
				try {
					DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
					DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

					doc = docBuilder.newDocument();
					Element root = doc.createElement("MobilityLabExport");
					doc.appendChild(root);

					// Export test sequence and corresponding test definitions
					ArrayList<TestDefinition> testDefinitions = new ArrayList<TestDefinition>();
					// Names and conditions are paired by index, so both lists must be the same
					// length. For example, names [Walk, Walk, Sway] with conditions [2-Minute,
					// 2-Minute, Eyes Open] yield two definitions when equal pairs look up equal
					// definitions, because contains() skips the repeat.
					List<String> testNames = testSequence.provideTestNames();
					List<String> testConditions = testSequence.provideTestConditions();
					for (int j = 0; j < testNames.size(); j++) {
						TestDefinition testDefinition = TestTypesUtil.getTestDefinition(study, testNames.get(j),
								testConditions.get(j));
						if (!testDefinitions.contains(testDefinition)) {
							testDefinitions.add(testDefinition);
						}
					}
					// The sequence is written before its definitions, under the same root.
					ModelXMLUtils.testSequenceToXML(testSequence, doc, root,
							new ExportContentDefinition.ExportOptions());
					ModelXMLUtils.testDefinitionsToXML(testDefinitions, doc, root,
							new ExportContentDefinition.ExportOptions());
					// TODO: log something that the backup of the database was successful
				} catch (IOException | ParserConfigurationException e) {
					LoggingUtil.logError("Error encountered trying to back up test definitions", e);
					MessageDialogWithDetails.openError(parent.getShell(), "Error",
							"A problem was encountered exporting your test sequence definitions",
							e.getLocalizedMessage());
					return;
				}
				XmlUtilCommon.persistXMLToDirectory(exportFile, doc);

			}
		});
	}

	/**
	 * Calls a script function the loaded page defines; it touches the browser directly, so it must
	 * run on the display thread.
	 */
	public void externalSyncStart() {
		browser.execute("externalSyncStart();");
	}

	public void externalSyncStop() {
		browser.execute("externalSyncStop()");
	}

	public long getBufferingProgress() {
		return stateMachine.getBufferingProgress();
	}

	/**
	 * Returns a copy and then empties completedTrials, so each completed trial is handed out once;
	 * a second call before new trials arrive returns an empty list.
	 */
	public List<Trial> getCompletedTrials() {
		List<Trial> trials = new ArrayList<Trial>();
		for (Trial trial : completedTrials) {
			trials.add(trial);
		}
		LoggingUtil.logInfo("Clearing completed trials in AppBaseView.getCompletedTrials() Thread: "
				+ (Thread.currentThread().getId()));
		completedTrials.clear();
		return trials;
	}

	/**
	 * Performs the same check as checkHardware but returns the state instead of storing it, or
	 * null on any exception; each call pushes a fresh context key built from contextCounter.
	 */
	public String getCurrentHardware() {
		try {
			LooseContext.pushWithKey(ApdmHardwareProxy.CONTEXT_SEQUENCE,
					"VIEW_BASE_GET_CURRENT_HARDWARE_" + (contextCounter++));
			ReturnStatus status = new ReturnStatus();
			String hardwareState = ConfigurationUtil.checkHardwareState(status);
			return hardwareState;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			LooseContext.pop();
		}
	}

	public UiRequest getCurrentUiRequest() {
		return stateMachine.getTestStatus();
	}

	/**
	 * Reads ExportOptions.json from the workspace folder and deserialises it into export options.
	 * Returns null when the file is absent or cannot be read or parsed, so callers treat null as
	 * no overrides. Only a JSON parse failure that arrives wrapped in WrappedRuntimeException is
	 * shown to the user; every other error is only printed.
	 */
	public ExportContentDefinition.ExportOptions getExportOptionOverrides() {
		String exportOverridesPath = WorkspaceUtil.getWorkspacePath() + File.separator + "ExportOptions.json";
		try {
			File exportOverridesFile = new File(exportOverridesPath);
			if (!exportOverridesFile.exists()) {
				return null;
			}
			Log.getInstance().logInfo("Found export overrides file.");

			byte[] encoded = Files.readAllBytes(Paths.get(exportOverridesPath));
			// The file is decoded with the platform default charset, not a fixed one.
			String exportOverridesString = new String(encoded, Charset.defaultCharset());
			JsonObjectSerializer serializer = Registry.impl(JsonObjectSerializer.class);
			ExportContentDefinition.ExportOptions exportOptions = serializer.deserialize(exportOverridesString,
					ExportContentDefinition.ExportOptions.class);
			return exportOptions;
		} catch (WrappedRuntimeException e) {
			if (e.getCause() instanceof JsonParseException) {
				// syncExec waits until the user closes the error dialog before null is returned.
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						MessageDialogWithDetails.openError(parent.getShell(), "Error",
								"Could not parse the ExportOptions.json file located at " + exportOverridesPath
										+ ". Ignoring overrides.",
								e.getLocalizedMessage());

					}
				});
			}
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public long getLatency() {
		return latency;
	}

	/**
	 * Asks for a file to open and sends its canonical path to the page as a FILE message under the
	 * key filename; cancelling sends nothing. The new thread only posts the dialog to the display
	 * thread and ends, so this call returns at once.
	 */
	public void getLocalFileName() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						try {
							FileDialog dlg = new FileDialog(parent.getShell(), SWT.OPEN);
							dlg.open();
							if (dlg.getFileName().equals("")) {
								// user pushed cancel
								return;
							}

							// Java's File accepts '/' on every platform, and getCanonicalPath then
							// yields the platform's normalised form.
							File localFile = new File(dlg.getFilterPath() + "/" + dlg.getFileName());

							String path = localFile.getCanonicalPath();
							Map<String, String> jsonMap = new HashMap<String, String>();
							jsonMap.put("filename", path);
							MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.FILE, jsonMap));
						} catch (Exception ex) {
							ex.printStackTrace();
							LoggingUtil.logError("Failed to get filename.");
						}
					}
				});
			}
		}).start();
	}

	public RecordEvent getMonitorStatus() {
		return stateMachine.getHardwareStatus();
	}

	/**
	 * Returns the hardware type last stored in the hardware configuration properties, not a live
	 * reading.
	 */
	public String getPreviousHardware() {
		return HardwareConfigurationPropertyManagerProvider.getPropertyManager()
				.getPropertyValue("configured_hardware_type");
	}

	public AppStateMachineBase getStateMachine() {
		return stateMachine;
	}

	public UiRequest getTestStatus() {
		return stateMachine.getTestStatus();
	}

	public TrialRecordingState getTrialRecordingState() {
		return stateMachine.getViewState();
	}

	/**
	 * Acts only on the first expiry and not while the application is shutting down. It sets the
	 * static flag, tells the page, then on the display thread shows a warning and restarts the
	 * workbench once the user dismisses it.
	 */
	void handleSessionExpired() {
		if (!receivedSessionExpiredException && !com.zalrito.mobilitylab.Activator.isShuttingDown()) {
			receivedSessionExpiredException = true;
			MessageDispatcher.get()
					.dispatchMessageEvent(new MessageEvent(MessageType.ERROR, "receivedSessionExpiredException"));
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					Shell finalShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
					MessageDialog.openWarning(finalShell, "Your session has expired", "Click [OK] to login again");
					PlatformUI.getWorkbench().restart(true);
				}
			});
		}
	}

	/**
	 * On the display thread, asks for an XML file, validates it, imports it into the study in a
	 * cancellable progress dialog, then tells the page to refresh its definitions or sequences.
	 */
	public void importTestDefinitionOrSequence(final Study study, final boolean isSequence) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					String[] FILTER_NAMES = { "XML File (*.xml)" };
					String[] FILTER_EXTS = { "*.xml" };

					FileDialog dlg = new FileDialog(parent.getShell(), SWT.SINGLE);
					dlg.setFilterNames(FILTER_NAMES);
					dlg.setFilterExtensions(FILTER_EXTS);

					dlg.open();
					if (dlg.getFileName().equals("")) {
						// user pushed cancel
						return;
					}

					File xmlFile = new File(dlg.getFilterPath() + "/" + dlg.getFileName());

					Shell shell = parent.getShell();
					ReturnStatus returnStatus = new ReturnStatus();
					// Confirm the xml tree beneath this element is a fully defined Model Export
					ModelXMLUtils.validateTestDefinitionImportXML(xmlFile, returnStatus);
					// A validation failure stops before any import; an import failure is shown
					// below, but the refresh message is still sent.
					if (returnStatus.failure()) {
						MessageDialogWithDetails.openError(shell, "Import Error",
								"Issues were encountered importing the file you selected. Click on the \"Details\" button for more information.",
								returnStatus.getMessageWithException(), null);
						return;
					}
					new ProgressMonitorDialog(shell).run(true, true,
							new XMLImportProgress(returnStatus, shell, null, xmlFile, study, null, null));
					if (!returnStatus.success()) {
						LoggingUtil.logError("Error encountered importing XML data", returnStatus.getException());
						MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
								"Error encountered importing XML data", returnStatus.getException().toString());
					}
					// The refresh type sent with TEST_DEFINITIONS is testSequence when isSequence
					// is set and testDefinition otherwise.
					String refreshType = "testDefinition";
					if (isSequence) {
						refreshType = "testSequence";
					}
					MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.TEST_DEFINITIONS,
							refreshType));

				} catch (InvocationTargetException | InterruptedException e) {
					LoggingUtil.logError("Error encountered importing XML data", e);
				}
			}
		});

	}

	/**
	 * Posts startup to the display thread: a cancellable StartupProgress dialog kept in the static
	 * progressMonitorDialog, followed by afterDataReady0 on success or an error dialog chosen from
	 * the exception's cause chain. Display.getCurrent() makes this a UI-thread-only call.
	 */
	protected void initData() {
		final ViewBase thisView = this;
		final Shell finalShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		Display.getCurrent().asyncExec(new Runnable() {
			@Override
			public void run() {
				ReturnStatus returnStatus = new ReturnStatus();
				try {
					progressMonitorDialog = new ProgressMonitorDialog(finalShell);

					progressMonitorDialog.run(true, true,
							new StartupProgress(returnStatus, thisView));
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Causes are tested in this order: an offline-merge cause, then a serialisation
				// cause, each of which starts the update command after the dialog; then an SQL
				// cause, which closes the workbench; anything else only shows a dialog.
				if (returnStatus.failure()) {
					if (returnStatus.getException() != null) {
						Predicate<Throwable> anotherInstanceCauseFilter = new Predicate<Throwable>() {
							public boolean test(Throwable o) {
								return o instanceof SQLException;
							}
						};

						Predicate<Throwable> offlineCauseFilter = new Predicate<Throwable>() {
							public boolean test(Throwable o) {
								return o instanceof OfflineMergeException;
							}
						};

						Predicate<Throwable> serializationCauseFilter = new Predicate<Throwable>() {
							public boolean test(Throwable o) {
								return o instanceof SerializationException;
							}
						};

						String title = "Error encountered initializing the application";
						String message = returnStatus.getMessage();
						// Both version-mismatch branches show the same text and then launch the
						// update command, so the user is sent straight into updating.
						if (CommonUtils.hasCauseOfClass(returnStatus.getException(), offlineCauseFilter)) {
							message = "A version mismatch was detected between Mobility Lab and the Mobility Exchange server.\n\n"
									+ "You must update the application before you can synchronize with the server.\n\n"
									+ "Close this dialog to start the update process. Make sure you are connected to the internet when the application is started if no update is found.";
							MessageDialogWithDetails.openError(finalShell, title, message, returnStatus.getException(),
									null);
							CommandHandlerUtil.executeCommand("org.eclipselabs.p2.rcpupdate.update");
						} else if (CommonUtils.hasCauseOfClass(returnStatus.getException(),
								serializationCauseFilter)) {
							message = "A version mismatch was detected between Mobility Lab and the Mobility Exchange server.\n\n"
									+ "You must update the application before you can synchronize with the server.\n\n"
									+ "Close this dialog to start the update process. Make sure you are connected to the internet when the application is started if no update is found.";
							MessageDialogWithDetails.openError(finalShell, title, message, returnStatus.getException(),
									null);
							CommandHandlerUtil.executeCommand("org.eclipselabs.p2.rcpupdate.update");
						} else if (CommonUtils.hasCauseOfClass(returnStatus.getException(),
								anotherInstanceCauseFilter)) {
							// An SQL cause is reported as the database being unavailable, and the
							// workbench is closed once the dialog is dismissed.
							message = "Could not access database.\n\n"
									+ "Check to make sure you only have one copy of Mobility Lab open. If the issue persists, contact technical support.";
							MessageDialogWithDetails.openError(finalShell, title, message, returnStatus.getException(),
									null);
							PlatformUI.getWorkbench().close();
						} else {
							// Uses the exception's own message when it is non-empty, otherwise
							// keeps the status message.
							if ((returnStatus.getException() != null) && (returnStatus.getException().getMessage() != null)
									&& !returnStatus.getException().getMessage().equals("")) {
								message = returnStatus.getException().getMessage();
							}
							MessageDialogWithDetails.openError(finalShell, title, message, returnStatus.getException(),
									null);
						}
					} else {
						MessageDialog.openError(finalShell, "Error encountered Initializing Mobility Lab",
								returnStatus.getMessage());
					}
				} else {
					// Post-load work runs only when startup has not reported a failure.
					afterDataReady0();
				}
			}
		});
	}

	/**
	 * Sets up the browser so windows the page opens get their own shell and browser, set up
	 * recursively with these same listeners. Those windows follow the page's size and location
	 * hints, close when the page asks, and are retitled when they show raw sensor data.
	 */
	protected void initializeListeners(final Display display, final Browser browser) {
		/*
		 * need a new shell that will behave sensibly. The user will need an address
		 * bar/back/forward etc
		 */
		browser.addOpenWindowListener(event -> {
			// When the event does not require a browser, none is created and no shell appears.
			if (!event.required) {
				return;
			}
			Shell shell = new Shell(display);
			shell.setText("New Window");
			shell.setLayout(new FillLayout());
			Browser newBrowser = BrowserUtil.getBrowser(shell);
			// The recursion gives nested pop-ups the same window handling as this one.
			ViewBase.this.initializeListeners(display, newBrowser);
			event.browser = newBrowser;
		});
		browser.addVisibilityWindowListener(new VisibilityWindowListener() {
			@Override
			public void hide(WindowEvent event) {
				Browser browser = (Browser) event.widget;
				Shell shell = browser.getShell();
				shell.setVisible(false);
			}

			@Override
			public void show(WindowEvent event) {
				Browser browser = (Browser) event.widget;
				Shell shell = browser.getShell();
				// Location and size are optional in the event; a missing one keeps the shell's
				// default.
				if (event.location != null) {
					shell.setLocation(event.location);
				}
				if (event.size != null) {
					Point size = event.size;
					// computeSize with hints treats the requested size as the client area and adds
					// the shell trim, so the page content gets the size it asked for.
					shell.setSize(shell.computeSize(size.x, size.y));
				}
				shell.open();
			}
		});
		browser.addCloseWindowListener(event -> {
			Browser browser1 = (Browser) event.widget;
			Shell shell = browser1.getShell();
			shell.close();
		});
		browser.addLocationListener(new LocationListener() {
			@Override
			public void changing(LocationEvent event) {
			}

			@Override
			public void changed(LocationEvent event) {
				// see if we should update the titlebar
				Browser browser = (Browser) event.widget;
				String url = browser.getUrl();
				try {
					// Parses the query of the URL reached after navigation; a URL that is not a
					// valid URI leaves the title unchanged.
					List<NameValuePair> params = URLEncodedUtils.parse(new URI(url), "UTF-8");
					for (NameValuePair param : params) {
						// For example, a URL ending ?type=rawdata&id=3 retitles the window "Raw
						// Sensor Data".
						if (param.getName().equals("type") && param.getValue().equals("rawdata")) {
							browser.getShell().setText("Raw Sensor Data");
						}
					}
				} catch (URISyntaxException e1) {
				}
			}
		});
	}

	public boolean isConfigured() {
		return isConfigured;
	}

	public boolean isDisposed() {
		return disposing;
	}

	public boolean isFirmwareChecked() {
		return firmwareChecked;
	}

	/*
	 * Reads the sensor placements of the currently configured devices.
	 */
	public UserHardwareConfiguration loadSensorConfiguration() throws Exception {
		UserHardwareConfiguration config = new UserHardwareConfiguration();
		Map<ReservedLabels, String> placements = new HashMap<ReservedLabels, String>();
		Map<ReservedLabels, String> customPlacements = new HashMap<ReservedLabels, String>();

		// The device context is opened with a hardware-proxy key pushed; the context is closed and
		// the key popped in finally whatever the outcome.
		Context context = null;
		ArrayList<ReservedLabels> customLabels = new ArrayList<ReservedLabels>();
		customLabels.add(ReservedLabels.CUSTOM_ONE);
		customLabels.add(ReservedLabels.CUSTOM_TWO);
		customLabels.add(ReservedLabels.CUSTOM_THREE);

		try {
			LooseContext.pushWithKey(ApdmHardwareProxy.CONTEXT_SEQUENCE, "VIEW_BASE");
			context = Context_.getInstance();
			context.open();
			long numDevices = context.getNumberOfConfiguredDevices();
			long[] deviceIDs = new long[(int) numDevices];
			// Returns null when no device is configured, and the loop below returns null for any
			// device not in stream-transmit radio mode.
			if (deviceIDs.length == 0) {
				return null;
			}
			for (int iDevice = 0; iDevice < numDevices; iDevice++) {
				long deviceId = context.getDeviceIdByIndex(iDevice);
				apdm_device_info_t deviceInfo = context.getDeviceInfo(deviceId);

				if (deviceInfo.getWireless_protocol_v2() != wireless_v2_radio_mode_t.WIRELESS_V2_RADIO_MODE_STREAM_TX) {
					return null;
				}
				// The case id zero-pads the device id to six digits, e.g. id 1234 gives XI-001234.
				String caseId = String.format("XI-%06d", deviceId);

				// get the label
				String label = deviceInfo.getDevice_label();

				// A label that is not a reserved display name takes the next free custom slot in
				// the order CUSTOM_ONE, CUSTOM_TWO, CUSTOM_THREE, and the slot-to-label pair goes
				// into customPlacements; e.g. non-reserved labels Cane then Belt map to CUSTOM_ONE
				// and CUSTOM_TWO.
				ReservedLabels reservedLabel = ReservedLabels.getByDisplayName(label);
				if (reservedLabel == null) {
					// This is a custom label
					if (!customLabels.isEmpty()) {
						reservedLabel = customLabels.remove(0);
						customPlacements.put(reservedLabel, label);
					} else {
						// No more custom label placements are available
						reservedLabel = null;
					}
				}
				placements.put(reservedLabel, caseId);
				// Every device overwrites the channel, so the channel0 of the last device is the
				// one kept.
				short channel = deviceInfo.getWireless_channel0();
				config.setWirelessChannel(channel);
			}
			// if we got this far, everything was good
			config.setDeviceMode(DeviceMode.SYNCHRONIZED_STREAMING);
			config.setValidConfig(true);
			config.setPlacements(placements);
			config.setCustomLabels(customPlacements);
			return config;
		} catch (APDMException e) {
			// A device-library error makes the result null; other exceptions return whatever
			// config holds at that point, which has not been marked valid.
			e.printStackTrace();
			config = null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (context != null) {
					context.close();
				}
			} catch (APDMException e) {
				e.printStackTrace();
			}
			LooseContext.pop();
		}
		return config;
	}

	private void migrateFromXmlDatasource() {
		PermissionsManager.OnlineState onlineState = PermissionsManager.get().getOnlineState();

		ReturnStatus returnStatus = new ReturnStatus();
		Document xmlModelData = XMLModelMigrationProgress.loadStudyData(returnStatus);

		if (xmlModelData != null) {
			if (PermissionsManager.OnlineState.ONLINE == onlineState) {
				MessageDialog.openError(parent.getShell(), "Data conversion required",
						"Your study data needs to be converted, but you appear to be logged " +
								"into a Mobility Exchange server. You should not be able to get into this state. Please contact " +
								"support@vendor.example for assistance.");
			}
			// Clear out the ReturnStatus and re-use
			returnStatus.clear();
			/*
			 * Launch a progress dialog to load up the xml.
			 */
			try {
				new ProgressMonitorDialog(parent.getShell()).run(true, false,
						new XMLModelMigrationProgress(returnStatus, xmlModelData));
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (!returnStatus.success()) {
				LoggingUtil.logError(returnStatus.getMessage(), returnStatus.getException());
				return;
			}

		}
	}

	/**
	 * Runs only when the client is not associated with an exchange server, or when
	 * allowTestSchemaMigrationInMXMode is set. No sequence conversions are passed, so only test
	 * definitions, their trials and the sequences' test references change, along with the
	 * default-definition pass that performTestAndSequenceMigrations always runs.
	 */
	public void migrateTestSchema() {
		if (!com.zalrito.mobilitylab.Activator.isAssociatedWithMobilityExchange() || allowTestSchemaMigrationInMXMode) {
			// Use this as an example for performing test migrations
			List<List<String>> testConversions = new ArrayList<List<String>>();
			// Each row is [old test, old condition or null for any, new test, new condition or
			// null to keep the old one]. This row renames any MLK Walk definition to Walk and
			// keeps its condition; the next two only change the capitalisation of a Walk
			// condition.
			testConversions.add(new ArrayList<String>(Arrays.asList("MLK Walk", null, "Walk", null)));
			testConversions.add(new ArrayList<String>(Arrays.asList("Walk", "2-minute", "Walk", "2-Minute")));
			testConversions.add(new ArrayList<String>(Arrays.asList("Walk", "6-minute", "Walk", "6-Minute")));
			List<List<String>> sequenceConversions = new ArrayList<List<String>>();
			performTestAndSequenceMigrations(testConversions, sequenceConversions);
		}
	}

	/**
	 * Makes the first connection to a new server. It stores the credentials and URL, then on the
	 * display thread logs in and, only if that works, runs the offline-to-online merge. Each
	 * failure sends a MOBILITY_EXCHANGE message and clears the stored credentials and URL; success
	 * sends SUCCESS_FIRST_CONNECTION and keeps everything but the plain password.
	 */
	public void newExchangeConnection(final String username, final String password, final String serverAddress) {
		MobilityLabPropertyManager.getInstance().setPropertyValue("username", username);
		MobilityLabPropertyManager.getInstance().setPropertyValue("password", password);
		MobilityLabPropertyManager.getInstance().setPropertyValue("password_hash", CryptUtil.md5(password));
		MobilityLabPropertyManager.getInstance().setPropertyValue("remote_module_base_url", serverAddress);
		MobilityLabPropertyManager.getInstance().saveProperties();

		final ReturnStatus returnStatus = new ReturnStatus();

		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				try {
					/*
					 * Try to login to the server. If it fails, exit here without trying the next
					 * step.
					 */
					boolean firstMXConnection = true;
					// fork=false runs the login runnable on the UI thread itself, inside the
					// syncExec.
					new ProgressMonitorDialog(parent.getShell()).run(false, false,
							new LoginProgress(returnStatus, false, firstMXConnection));
					System.out.println(returnStatus.getMessage());
					if (returnStatus.failure()) {
						// On failure the login progress leaves an ExchangeResponse here; a null
						// would throw, and the catch below would then send FAILED_FIRST_CONNECTION
						// and clear the properties.
						ExchangeResponse returnObject = (ExchangeResponse) returnStatus.getReturnObject();
						MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.MOBILITY_EXCHANGE,
								returnObject.name()));
						clearExchangeProperties();
						return;
					}

					/*
					 * Try to sync with the server. If it fails, exit here without trying the next
					 * step.
					 */
					new ProgressMonitorDialog(parent.getShell()).run(true, false,
							new OfflineToOnlineProgress(returnStatus, false));
					// A merge failure is always reported as FAILED_FIRST_CONNECTION, whatever the
					// status holds.
					if (returnStatus.failure()) {
						MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.MOBILITY_EXCHANGE,
								ExchangeResponse.FAILED_FIRST_CONNECTION.name()));
						clearExchangeProperties();
						return;
					}

					MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.MOBILITY_EXCHANGE,
							ExchangeResponse.SUCCESS_FIRST_CONNECTION.name()));

					// Should just be able to clear our password that was needed to get data from
					// the server.
					MobilityLabPropertyManager.getInstance().setPropertyValue("password", "");
					MobilityLabPropertyManager.getInstance().saveProperties();

				} catch (Exception e) {
					MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.MOBILITY_EXCHANGE,
							ExchangeResponse.FAILED_FIRST_CONNECTION.name()));
					e.printStackTrace();
					clearExchangeProperties();
				}
			}
		});
	}

	public void onStartVideo(long xPosition, long yPosition) {
		stateMachine.onStartVideo(xPosition, yPosition);
	}

	public void onStopVideo() {
		stateMachine.onStopVideo();
	}

	/**
	 * Applies the conversions to every study the current user may write. A second pass over all
	 * studies, again limited to write-permitted ones, adds missing default sequences and default
	 * test definitions and refreshes defaults whose stored copy differs. Does nothing when there
	 * is no object store.
	 */
	private void performTestAndSequenceMigrations(List<List<String>> testConversions,
			List<List<String>> sequenceConversions) {
		if (TransformManager.get().getObjectStore() != null) {
			// Get all studies
			List<Study> studies = Study.stream().collect(Collectors.toList());
			studies.forEach(study -> {
				if (!PermissionsManager.get().isPermitted(study,
						Study.class.getAnnotation(ObjectPermissions.class).write())) {
					return;
				}

				List<TestDefinition> testDefinitions = study.provideTestDefinitions();
				for (TestDefinition testDefinition : testDefinitions) {
					// A row matches on test name and, when its old condition is non-null, on the
					// condition too.
					for (List<String> testConversion : testConversions) {
						if (testDefinition.getTestName().equals(testConversion.get(0))
								&& (testConversion.get(1) == null
										|| testDefinition.getConditionName().equals(testConversion.get(1)))) {
							boolean resetAnalysisVersion = false;
							boolean createStudyEntry = true;
							/*
							 * Check if the new test and condition already exist
							 */
							TestDefinition updatedTestDefinition = TestTypesUtil.getTestDefinition(study,
									testConversion.get(2),
									testConversion.get(3) == null
											? testDefinition.getConditionName()
											: testConversion.get(3),
									createStudyEntry);
							// No definition with the target name and condition exists yet, so the
							// existing definition is renamed in place and its trials stay attached
							// to it.
							if (updatedTestDefinition == null) {
								// new definition will not exist until we migrate it
								updatedTestDefinition = testDefinition;
								if (testConversion.get(3) == null) {
									LoggingUtil.logInfo("Migrating TestDefinition test name from "
											+ "\"" + testDefinition.getTestName() + "\" to " + "\""
											+ testConversion.get(2)
											+ ")\"");
								} else {
									LoggingUtil.logInfo("Migrating TestDefinition from "
											+ "\"" + testDefinition.displayName() + "\" to " + "\""
											+ testConversion.get(2)
											+ " (" + testConversion.get(3) + ")\"");
								}
								// Only a change of test name, not of condition, forces reanalysis:
								// Walk/6-minute to Walk/6-Minute keeps the name, while MLK Walk to
								// Walk changes it and zeroes each trial's analysis version.
								if (!testDefinition.getTestName().equals(testConversion.get(2))) {
									resetAnalysisVersion = true;
									reanalysisRequired = true;
								}
								testDefinition.setTestName(testConversion.get(2));
								testDefinition.setTestDisplayName(testConversion.get(2));
								if (!Ax.isBlank(testConversion.get(3))) {
									testDefinition.setConditionName(testConversion.get(3));
									testDefinition.setConditionDisplayName(testConversion.get(3));
								}
								List<Trial> trials = testDefinition.provideTrials();
								for (Trial trial : trials) {
									if (resetAnalysisVersion) {
										trial.setAnalysisVersion(0);
									}
								}
								// Sequences that referenced the old name and condition are pointed
								// at the new ones.
								TestSequenceUtil.updateTestSequenceTestName(study, testConversion.get(0),
										testConversion.get(1), testConversion.get(2), testConversion.get(3));
							} else {
								// A record for the migration we are attempting does currently exist. Check if
								// there is a difference and if so, migrate the old trials to use the new test
								// definition.
								LoggingUtil.logInfo("Migrating TestDefinition from "
										+ "\"" + testDefinition.displayName() + "\" to "
										+ "\"" + updatedTestDefinition.displayName() + "\"");
								// A target definition exists, so the trials move to it and the old
								// definition is marked deleted, unless the lookup returned the
								// same object; in either case the target is made visible.
								List<Trial> trials = testDefinition.provideTrials();
								if (!testDefinition.getTestName().equals(updatedTestDefinition.getTestName())) {
									resetAnalysisVersion = true;
									reanalysisRequired = true;
								}
								// Update the test sequence record
								TestSequenceUtil.updateTestSequenceTestName(study, testDefinition.getTestName(),
										testDefinition.getConditionName(), testConversion.get(2), testConversion.get(3));
								if (testDefinition != updatedTestDefinition) {
									for (Trial trial : trials) {
										trial.setTestDefinition(updatedTestDefinition);
										if (resetAnalysisVersion) {
											trial.setAnalysisVersion(0);
										}
									}
									testDefinition.setDeleted(true);
								}
								updatedTestDefinition.setVisible(true);
							}
						}
					}
				}

				List<ProtocolDefinition> sequenceDefinitions = study.provideProtocolDefinitions();
				for (ProtocolDefinition sequenceDefinition : sequenceDefinitions) {
					for (List<String> sequenceConversion : sequenceConversions) {
						// Each sequence conversion row is [old name, new name].
						if (sequenceDefinition.getName().equals(sequenceConversion.get(0))) {
							LoggingUtil.logInfo("Migrating sequence name from " + "\""
									+ sequenceDefinition.getName() + "\" to " + "\""
									+ sequenceConversion.get(1) + "\"");
							sequenceDefinition.setName(sequenceConversion.get(1));
						}
					}
				}

				// Get all sessions with same sequence
				List<Session> sessions = study.provideSessions();
				for (Session session : sessions) {
					for (List<String> sequenceConversion : sequenceConversions) {
						// Sessions whose type equals an old sequence name get the new name;
						// sessions with a null type are skipped.
						if ((session.getType() != null) && session.getType().equals(sequenceConversion.get(0))) {
							LoggingUtil.logInfo("Migrating session type from " + "\""
									+ session.getType() + "\" to " + "\""
									+ sequenceConversion.get(1) + "\"");
							session.setType(sequenceConversion.get(1));
						}
					}
				}
			});

			// Fetched once and compared against each study's definitions in the second pass.
			List<TestDefinition> defaultTestDefinitions = TestTypesUtil.getDefaultTestDefinitions();

			// Ensure definitions exist in all studies
			Study.stream().collect(Collectors.toList()).forEach(study -> {
				if (!PermissionsManager.get().isPermitted(study,
						Study.class.getAnnotation(ObjectPermissions.class).write())) {
					return;
				}

				// Create default test sequences for this study
				List<ProtocolDefinition> defaultTestSequences = TestSequenceUtil.getDefaultTestSequenceDefinitions();
				// A default sequence is copied into the study only when no sequence has its name;
				// an existing sequence with that name is left as it is, even if its content
				// differs.
				for (ProtocolDefinition defaultTestSequence : defaultTestSequences) {
					boolean matchFound = false;

					// Look for matching test sequence
					for (ProtocolDefinition testSequence : study.provideProtocolDefinitions()) {
						if (testSequence.getName().equals(defaultTestSequence.getName())) {
							// Found the test sequence. No need to create anything
							matchFound = true;
							break;
						}
					}

					if (!matchFound) {
						// No record of this test sequence exists. Create a new one
						ProtocolDefinition newTestSequence = Domain.create(ProtocolDefinition.class);
						newTestSequence.copy(defaultTestSequence);
						// Test sequence definitions are always visible
						newTestSequence.setVisible(true);
						newTestSequence.setStudy(study);
					}
				}

				// Create default test definitions for all studies
				List<TestDefinition> testDefinitions = study.provideTestDefinitions();
				for (TestDefinition defaultTestDefinition : defaultTestDefinitions) {
					boolean matchFound = false;
					for (TestDefinition testDefinition : testDefinitions) {
						// Defaults are matched on test and condition name; a matched definition
						// that is not equal to the default gets the default's content copied in,
						// so changes to the built-in defaults reach stored studies.
						if (testDefinition.getTestName().equals(defaultTestDefinition.getTestName())
								&& testDefinition.getConditionName().equals(defaultTestDefinition.getConditionName())) {
							if (!testDefinition.equals(defaultTestDefinition)) {
								// These should be equal
								LoggingUtil.logInfo("Updating default test definition due to hardcoded change: "
										+ testDefinition.displayName());
								testDefinition.copy(defaultTestDefinition, false);
							}
							matchFound = true;
							break;
						}
					}
					if (!matchFound) {
						boolean persistTestDefinitionInStudy = true;
						// The last argument asks the lookup to persist the definition in the
						// study; the result is then made visible.
						TestDefinition testDef = TestTypesUtil.getTestDefinition(study,
								defaultTestDefinition.getTestName(), defaultTestDefinition.getConditionName(),
								persistTestDefinitionInStudy);
						testDef.setVisible(true);
					}
				}
			});
		}
	}

	/**
	 * Plays the end-of-test beeps of the current test (the streaming state
	 * machine's cues); nothing for a state machine without audio cues.
	 */
	@Override
	public void playEndTestBeeps() {
		if (stateMachine instanceof AppStreamingStateMachineBase) {
			((AppStreamingStateMachineBase) stateMachine).playEndTestBeeps();
		}
	}

	/**
	 * The background thread only posts the power call to the display thread, so this returns at
	 * once and the work happens later on the UI thread; powerOnMonitors works the same way.
	 */
	public void powerOffMonitors() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						PowerUtil.powerOff();
					}
				});
			}
		}).start();
	}

	public void powerOnMonitors() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						PowerUtil.powerOn();
					}
				});
			}
		}).start();
	}

	/**
	 * Uses the same thread-then-asyncExec hand-off as the power methods, because the browser may
	 * only be used on the display thread.
	 */
	public void printPage() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						ViewBase.this.browser.execute("javascript:window.print()");
					}
				});
			}
		}).start();
	}

	/**
	 * Makes sure every study has its properties, updates trial metadata for all trials, then
	 * decides what to reanalyse. Normally that is the trials AnalysisUtil flags; when the metric
	 * table needs rebuilding it is all trials. After the user confirms, reanalysis runs and
	 * last_product_version is stored only if it completes. Declining or cancelling leaves the old
	 * version stored, so shouldPerformProductUpdate triggers these tasks again on the next launch.
	 */
	private void productUpdateTasks() {
		StudyPropertyUtil.ensureEveryStudysProperties();

		// Check to see if we need to run any commands on update.
		if (TransformManager.get().getObjectStore() != null) {

			Collection<Trial> trials = TransformManager.get().getCollection(Trial.class);
			Shell activeShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			updateDatabase(activeShell, trials);
			List<Trial> trialsToReanalyze = new ArrayList<Trial>();
			boolean forceReanalyzeAll = false;
			// While the metric table is current, each trial is tested against the data folder,
			// with forced reanalysis off.
			if (!StandaloneLazyMetrics.get().metricTableNeedsUpdate()) {
				for (Trial trial : trials) {
					reanalysisRequired = AnalysisUtil.trialNeedsReanalyzing(trial, AnalysisJob.DATA_FOLDER_PATH,
							forceReanalyzeAll) || reanalysisRequired;
					if (AnalysisUtil.trialNeedsReanalyzing(trial, AnalysisJob.DATA_FOLDER_PATH, forceReanalyzeAll)) {
						trialsToReanalyze.add(trial);
					}
				}
			} else {
				try {
					StandaloneLazyMetrics.get().recreateTable();
				} catch (SQLException e) {
					e.printStackTrace();
					Log.getInstance().logError("Exception encoutnered rebuilding metric table", e);
				}
				// A failed table rebuild is logged, but reanalysis of every trial still goes
				// ahead.
				reanalysisRequired = true;
				forceReanalyzeAll = true;
				trialsToReanalyze.addAll(trials);
			}

			// Protocol definitions with no visibility value are made visible, so later code sees a
			// definite value.
			Domain.stream(ProtocolDefinition.class).forEach(pd -> {
				if (pd.getVisible() == null) {
					pd.setVisible(Boolean.TRUE);
				}
			});

			// If a reanalysis is required, run it and record the product version once it
			// completes.
			if (reanalysisRequired && !trialsToReanalyze.isEmpty()) {
				// Ask the user if this is ok, it could take a while
				boolean confirmed = MessageDialog.openConfirm(activeShell, "Recompute metrics",
						"Your recent update requires that you update your analysis results. This may take a while, "
								+ "depending on the number and types of tests you have recorded and which trials require updating. "
								+ trialsToReanalyze.size() + " trial"
								+ "(s) will be reanalyzed. Continue?");
				// For example, 12 flagged trials produce a prompt saying 12 trial(s) will be
				// reanalysed.
				if (confirmed) {
					boolean completed = reanalizeTrials(activeShell, trialsToReanalyze, false);
					if (completed) {
						// Store off the information that we performed this analysis.
						MobilityLabPropertyManager.getInstance().setPropertyValue("last_product_version",
								thisProductVersion);
						MobilityLabPropertyManager.getInstance().saveProperties();
					}
				}
			} else {
				// Reached also when a migration set reanalysisRequired but no trial is flagged;
				// the version is then recorded without asking.
				LoggingUtil.logInfo("No trials found that need re-analysis. Updating analysis version.");
				// Absent a specific instruction to do so, no need to reanalyze data from a new
				// version if there are no trials that need it.
				MobilityLabPropertyManager.getInstance().setPropertyValue("last_product_version", thisProductVersion);
				MobilityLabPropertyManager.getInstance().saveProperties();
			}
		}
	}

	/**
	 * Blocks the caller until reanalysis on the display thread ends; the boolean result is not
	 * passed back.
	 */
	public void reanalizeTrials(final Collection<Trial> trials) {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				ViewBase.reanalizeTrials(parent.getShell(), trials, false);
			}
		});
	}

	public void refresh() {

	}

	public void refreshSessions(Session session) {

	}

	public void refreshStudies(Study study) {

	}

	public void refreshStudySubjects(StudySubject subject) {

	}

	public void refreshTrials(Trial trial) {

	}

	public abstract void resetInitialView();

	/**
	 * On the display thread, writes the raw bytes unchanged to the chosen .png path; an empty file
	 * name means cancel and writes nothing.
	 */
	public void saveImageToDisk(final byte[] imageData, final String defaultName) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {

				FileDialog dlg = new FileDialog(parent.getShell(), SWT.SAVE);
				dlg.setFileName(defaultName);
				dlg.setFilterExtensions(new String[] { "*.png" });
				dlg.open();
				if (dlg.getFileName().equals("")) {
					return;
				}

				// The stream is closed in finally, so it is released even after a write error;
				// both errors are only printed.
				OutputStream stream = null;
				try {
					stream = new FileOutputStream(dlg.getFilterPath() + File.separator + dlg.getFileName());
					stream.write(imageData);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (stream != null) {
						try {
							stream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	/**
	 * Writes the SVG text to the chosen .svg path, with the same cancel rule as saveImageToDisk.
	 */
	public void saveSvgToDisk(final String svg, final String defaultName) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {

				FileDialog dlg = new FileDialog(parent.getShell(), SWT.SAVE);
				dlg.setFileName(defaultName);
				dlg.setFilterExtensions(new String[] { "*.svg" });
				dlg.open();
				if (dlg.getFileName().equals("")) {
					return;
				}

				FileUtil.writeTextFile(svg, dlg.getFilterPath() + File.separator + dlg.getFileName());
			}
		});
	}

	/**
	 * Clearing the flag also drops SystemConfig's active configuration; setting it touches nothing
	 * else.
	 */
	public void setConfigured(boolean configured) {
		if (configured) {
			isConfigured = true;
		} else {
			isConfigured = false;
			SystemConfig.clearActiveConfig();
		}
	}

	public void setFirmwareChecked(boolean firmwareChecked) {
		this.firmwareChecked = firmwareChecked;
	}

	@Override
	public void setFocus() {
	}

	public void setLatency(long latency) {
		this.latency = latency;
	}

	public void setNumberTestsInSeries(int numTests) {
		stateMachine.setNumberTestsInSeries(numTests);
	}

	/**
	 * Checks run in this order: forced updates, exchange association, workspace change, a version
	 * ending in qualifier, and a version differing from the stored one. Each false return stores
	 * the current version, while true returns leave storing it to productUpdateTasks.
	 */
	private boolean shouldPerformProductUpdate() {
		/*
		 * there are several conditions for which we want to run the product update
		 * tasks:
		 *
		 * 1) if we are in a dev environment - ie, if the term "qualifier" is part of
		 * the version 2) the workspace has changed 3) there is a new version of the
		 * software vs the last version stored in the properties 4) it is forced
		 *
		 */
		lastProductVersion = MobilityLabPropertyManager.getInstance().getPropertyValue("last_product_version");
		// Both values are kept in fields because productUpdateTasks records thisProductVersion
		// later.
		thisProductVersion = Activator.getProductVersion();

		if (forceProductUpdates) {
			return true;
		}

		// Association is tested by comparing the state string with TRUE. Because this comes before
		// the workspace and version checks, an associated client never runs update tasks unless
		// they are forced.
		if (com.zalrito.mobilitylab.Activator.getMobilityExchangeState().equals("TRUE")) {
			LoggingUtil.logInfo(
					"Client is associated with a Mobility Exchange server. Skipping product update tasks.");
			MobilityLabPropertyManager.getInstance().setPropertyValue("last_product_version", thisProductVersion);
			MobilityLabPropertyManager.getInstance().saveProperties();
			return false;
		}

		if (Activator.isWorkspaceChanged()) {
			LoggingUtil.logInfo("Workspace change detected. Performing product update tasks.");
			return true;
		}

		if (thisProductVersion.endsWith("qualifier")) {
			LoggingUtil.logInfo("Client is in a development environment. Performing product update tasks.");
			return true;
		}

		// A missing stored version also counts as new, since equals(null) is false.
		if (!thisProductVersion.equals(lastProductVersion)) {
			LoggingUtil.logInfo("New version of product detected. Performing product update tasks.");
			return true;
		}

		LoggingUtil.logInfo("No new version of the product detected.");
		MobilityLabPropertyManager.getInstance().setPropertyValue("last_product_version", thisProductVersion);
		MobilityLabPropertyManager.getInstance().saveProperties();
		return false;
	}

	/**
	 * Skipped when no object provider exists. Otherwise, when single sign-on is configured and a
	 * user is logged in, asks on the display thread whether to end that session and routes the
	 * logout through the browser. Any exception here is swallowed so shutdown continues.
	 */
	public void shutdownCheckForLogout() {
		if (MobilityLabObjects.getProvider() == null) {
			return;
		}
		// offer to end the single sign-on session
		try {
			if (MobilityLabObjects.current().getErtConfiguration().isAuthenticateWithErtGsso()
					&& PermissionsManager.get().isLoggedIn()) {
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						if (MessageDialog.openQuestion(parent.getShell(), "Closing Mobility Lab",
								"Would you like to logout from your Acme session?")) {
							AuthenticationRouterML.routeLogout(browser);
						}
					}
				});
			}
		} catch (Exception e2) {
		}
	}

	/**
	 * At shutdown, for a logged-in client associated with an exchange server, flushes pending
	 * transforms with a wait of up to 30 seconds. If no trial files are waiting it only reports
	 * unsent edits; otherwise it offers to upload when online, or explains that it cannot when
	 * offline. Login properties are cleared in finally on every path past the login check.
	 */
	public void shutdownCheckForUploads() {
		boolean hasExchange = com.zalrito.mobilitylab.Activator.isAssociatedWithMobilityExchange()
				|| com.zalrito.mobilitylab.Activator.isAssociatedWithMobilityExchange();
		if (!hasExchange) {
			return;
		}
		
		if (!PermissionsManager.get().isLoggedIn()) {
			return;
		}
		try {
			// Send current data to Mobility Exchange at close, so we know the state of the
			// server
			final CountDownLatch latch = new CountDownLatch(1); // we need to wait until it gets sent

			// The flush runs on its own thread and both callbacks count the latch down, so the
			// await ends when either fires or after 30 seconds, whichever comes first.
			new Thread() {
				@Override
				public void run() {
					Registry.impl(CommitToStorageTransformListener.class).flushWithOneoffCallback(new AsyncCallback() {
						@Override
						public void onFailure(Throwable caught) {
							latch.countDown();
						}

						@Override
						public void onSuccess(Object result) {
							latch.countDown();
						}
					});
				}
			}.start();
			try {
				latch.await(30, TimeUnit.SECONDS);// wait for it to run to completion
			} catch (InterruptedException ex) {
				Log.getInstance().logError(
						"Execption thrown while waiting to send pending edits at application shutdown", ex);
				ex.printStackTrace();
			}
			// Requests that still have no response after the flush are treated as pending edits.
			List<DomainTransformRequest> pendingTransforms = Registry
					.impl(CommitToStorageTransformListener.class).getPriorRequestsWithoutResponse();
			int numExUpload = UploadUtil.getNFilesToUpload();
			if (numExUpload == 0) {
				// Nothing to upload, so lets quit
				if (hasExchange && pendingTransforms.size() > 0 && !receivedSessionExpiredException) {
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openInformation(parent.getShell(), "Pending Mobility Exchange Edits",
									"You are currently offline and there are still pending edits that have not been pushed to Mobility Exchange.\n"
											+ "These edits can be sent to the server after you are connected to the internet.");
						}
					});
				}
				return;
			}
			String message = "You have trial data that has not been uploaded.\n\n";
			if (numExUpload > 0) {
				message += "Number of trials to upload to Mobility Exchange: " + numExUpload + "\n\n";
			}

			if (PermissionsManager.get().getOnlineState() == PermissionsManager.OnlineState.ONLINE) {
				// We are currently online, so ask whether to upload
				final String finalMessage = message;
				// A one-element array lets the UI-thread runnable hand the answer back, because an
				// inner class may only capture effectively final locals.
				final boolean[] proceed = new boolean[] { true };
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						proceed[0] = MessageDialog.openConfirm(parent.getShell(), "Upload Data", finalMessage);
					}
				});
				if (proceed[0] == false) {
					return;
				}
				// Do the upload and then exit
				try {
					// A synchronous, non-silent upload, so it finishes with its dialogs before
					// shutdown continues.
					uploadToServers(false, false);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// We are currently offline and can not upload
				String msg = message
						+ "You are currently offline, however, and cannot upload these trials until you connect to the internet.";
				final String finalMsg = msg;
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						MessageDialog.openInformation(parent.getShell(), "Upload Data", finalMsg);
					}
				});
			}
		} finally {
			LoginUtil.clearLoginProperties();
		}
	}

	/**
	 * Creates the default device allocation configurations for every study.
	 */
	public void updateDeviceAllocationConfigurations() {
		if (TransformManager.get().getObjectStore() != null) {

			// Get all studies
			List<Study> studies = new ArrayList<Study>(TransformManager.get().getCollection(Study.class));
			for (Study study : studies) {
				// Check if DeviceAllocationConfiguration exist.
				if (TransformManager.get().getCollection(DeviceAllocationConfiguration.class) != null) {
					// Create DeviceAllocationConfiguration
					DeviceAllocationUtil.createDefaultDeviceAllocationConfigurations(study);
				}
			}

		}
	}

	@Override
	public void updateUIState(UiRequest status) {
		stateMachine.handleUiRequest(status);
	}

	/**
	 * Sends RUNNING to the page, flushes pending transforms with a wait of up to 30 seconds so the
	 * server state is current, hands off to exchangeUpload when the client is associated with an
	 * exchange server, then sends DATA_UPLOAD_COMPLETE. isSilent sets all three silent flags at
	 * once. With isAsync the completion message is sent before the posted upload has run.
	 */
	public void uploadToServers(boolean isAsync, boolean isSilent) throws JsonParseException, JsonMappingException, IOException {
		boolean hasExchange = com.zalrito.mobilitylab.Activator.isAssociatedWithMobilityExchange();
		int numExUpload = 0;

		boolean silentOnNothingToUpload = isSilent;
		boolean silentOnOffline = isSilent;
		boolean silentOnSuccess = isSilent;

		MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.DATA_UPLOAD, "RUNNING"));

		// Send current data to Mobility Exchange first, so we know the state of the
		// server
		final CountDownLatch latch = new CountDownLatch(1); // we need to wait until it gets sent

		// Same flush-and-latch hand-off as at shutdown: either callback releases the wait, and a
		// timeout simply lets the upload continue.
		new Thread() {
			@Override
			public void run() {

				Registry.impl(CommitToStorageTransformListener.class).flushWithOneoffCallback(new AsyncCallback() {
					@Override
					public void onFailure(Throwable caught) {
						latch.countDown();
					}

					@Override
					public void onSuccess(Object result) {
						latch.countDown();
					}
				});
			}
		}.start();
		try {
			latch.await(30, TimeUnit.SECONDS);// wait for it to run to completion
		} catch (InterruptedException ex) {
			Log.getInstance().logError("Execption thrown while waiting to send pending edits at application shutdown",
					ex);
			MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.DATA_UPLOAD, "ERROR"));
			ex.printStackTrace();
		}

		// Clients not associated with an exchange server skip straight to the completion message.
		if (hasExchange) {
			numExUpload = UploadUtil.getNFilesToUpload();
			if (numExUpload == 0) {
				// Nothing to upload, so lets quit
				if (hasExchange) {
					exchangeUpload(isAsync, silentOnNothingToUpload, silentOnOffline, silentOnSuccess);
				}
				MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.DATA_UPLOAD, "DATA_UPLOAD_COMPLETE"));
				return;
			}

			if (numExUpload > 0) {
				exchangeUpload(isAsync, silentOnNothingToUpload, silentOnOffline, silentOnSuccess);
			}
		}

		MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.DATA_UPLOAD, "DATA_UPLOAD_COMPLETE"));
	}

	/**
	 * Starts the stand-alone firmware check of the connected hardware (the
	 * configuration consort reports its progress, and any update it finds
	 * needed, to the page). Once checked in this run, a new check starts only
	 * when the user asks for it (isFromButton) or asks for an upgrade
	 * (performUpgrade). The consort opens no dialogs, so shell (null from the
	 * page) is not used.
	 */
	public void checkFirmware(String[] performUpgrade, String[] isFromButton, Shell shell) {
		// Flags arrive from the page as string arrays; only the first element counts, and a
		// missing array or anything other than a case-insensitive "true" means false.
		boolean upgrade = performUpgrade != null && performUpgrade.length > 0
				&& Boolean.parseBoolean(performUpgrade[0]);
		boolean fromButton = isFromButton != null && isFromButton.length > 0
				&& Boolean.parseBoolean(isFromButton[0]);
		if (isFirmwareChecked() && !upgrade && !fromButton) {
			return;
		}
		LoggingUtil.logInfo("Checking firmware (upgrade: " + upgrade + ", from button: " + fromButton + ")");
		ConfigurationManager.get().startConfigurationConsort(ConfigurationConsortType.STANDALONE_FIRMWARE_CHECK);
		// The run is marked checked as soon as the consort starts, not when it finishes.
		setFirmwareChecked(true);
	}

	/**
	 * Writes the metadata of the subject of these (just recorded) trials,
	 * with the trials, to SubjectMetadata.xml in the subject's folder of the
	 * export folder ("export" in the working data folder unless the
	 * export_folder property names another).
	 */
	public void exportSubjectData(List<Trial> trials) {
		// All trials are taken to belong to the first trial's subject; nothing is written when the
		// list is null or empty or that trial has no subject.
		if (trials == null || trials.isEmpty() || trials.get(0).getStudySubject() == null) {
			return;
		}
		StudySubject subject = trials.get(0).getStudySubject();
		String exportFolder = MobilityLabPropertyManager.getInstance().getPropertyValue("export_folder");
		if (exportFolder == null || exportFolder.isEmpty()) {
			exportFolder = WorkspaceUtil.getWorkingDataDirectoryAsFile().getPath() + File.separator + "export";
		}
		// The folder name is the subject's public ID with each character other than letters,
		// digits, '.', '_' and '-' replaced by '_', e.g. AB 12/3 becomes AB_12_3.
		File subjectFolder = new File(exportFolder,
				String.valueOf(subject.getPublicID()).replaceAll("[^A-Za-z0-9._-]", "_"));
		try {
			subjectFolder.mkdirs();
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("MobilityLabExport");
			doc.appendChild(root);
			ModelXMLUtils.studySubjectToXML(subject, doc, root, new ArrayList<>(trials),
					new ExportContentDefinition.ExportOptions());
			XmlUtilCommon.persistXMLToDirectory(new File(subjectFolder, "SubjectMetadata.xml").getPath(), doc);
		} catch (Exception e) {
			LoggingUtil.logError("Error encountered exporting subject data", e);
		}
	}

	/**
	 * The trials the page shows: those of every study of the model.
	 */
	public List<Trial> getVisibleTrials() {
		List<Trial> trials = new ArrayList<>();
		// The studies are copied before the loop, so it does not iterate the provider's live
		// collection.
		for (Study study : new ArrayList<>(ModelProvider.getInstance().getStudies())) {
			trials.addAll(study.provideTrials());
		}
		return trials;
	}

	/**
	 * Opens the import of recordings logged on the sensors, into the
	 * selected session.
	 */
	public void importLoggedRecording() {
		ImportTrialUtil.ImportData(this, ModelProvider.getInstance().getSelectedSession());
	}

	/**
	 * Imports a study from an XML export the user picks (the deserialize
	 * command's work).
	 */
	public void importStudy() {
		try {
			// Runs the handler directly with a null execution event; any exception is logged, not
			// shown.
			new DeSerializeDatabaseHandler().execute(null);
		} catch (Exception e) {
			LoggingUtil.logError("Error encountered importing study", e);
		}
	}

	/**
	 * Renames the recording (and analysis) files of the trials to names
	 * built from the file name format.
	 */
	public void saveTrialsToFiles(List<Trial> trials, String fileNameFormat) {
		try {
			// Forked but not cancellable; failures of the dialog run are only logged.
			new ProgressMonitorDialog(parent.getShell()).run(true, false,
					new RenameTrialRecordingProgress(trials, fileNameFormat));
		} catch (InvocationTargetException | InterruptedException e) {
			LoggingUtil.logError("Error encountered renaming trial recording files", e);
		}
	}

	/**
	 * Closes the workbench (the usual close checks run).
	 */
	public void shutdownApplication() {
		PlatformUI.getWorkbench().close();
	}

	/**
	 * Sends a support upload (net/Server.upload, to the configured support
	 * server): one zip of the log folder and the given files, with the
	 * sender's email, ticket number, subject and notes as parameters. With
	 * deIdentifyH5s, recordings (.h5) are left out, so that no subject data
	 * leaves the machine. The outcome is set on returnStatus and sent to the
	 * page as a DATA_UPLOAD message.
	 */
	public void upload(String email, String ticketNumber, String subject, String notes, List<File> otherFiles,
			boolean deIdentifyH5s, ReturnStatus returnStatus) {
		MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.DATA_UPLOAD, "RUNNING"));
		File zip = null;
		try {
			// The zip is a temporary file deleted in finally, whether or not the upload succeeds.
			zip = File.createTempFile("upload_log_and_data", ".zip");
			try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(
					new java.io.FileOutputStream(zip))) {
				List<File> files = new ArrayList<>();
				// Only top-level files of the log folder are included; if the folder cannot be
				// listed, only the other files are zipped.
				File[] logs = new File(LoggingUtil.getLogFolderPath()).listFiles(File::isFile);
				if (logs != null) {
					files.addAll(java.util.Arrays.asList(logs));
				}
				files.addAll(otherFiles);
				for (File file : files) {
					// Directories and missing paths are skipped; with deIdentifyH5s any name
					// ending in .h5 in any letter case, e.g. Trial1.H5, is left out.
					if (!file.isFile() || (deIdentifyH5s && file.getName().toLowerCase().endsWith(".h5"))) {
						continue;
					}
					// Entries use bare file names; a second file with a name already added makes
					// putNextEntry throw, which fails the whole upload.
					out.putNextEntry(new java.util.zip.ZipEntry(file.getName()));
					java.nio.file.Files.copy(file.toPath(), out);
					out.closeEntry();
				}
			}
			ArrayList<NameValuePair> parameters = new ArrayList<>();
			parameters.add(new BasicNameValuePair("email", email));
			parameters.add(new BasicNameValuePair("ticketNumber", ticketNumber));
			parameters.add(new BasicNameValuePair("subject", subject));
			parameters.add(new BasicNameValuePair("notes", notes));
			// The server's response text becomes the success message.
			String response = Server.upload(zip.getPath(), parameters);
			returnStatus.setSuccess(response);
		} catch (Exception e) {
			returnStatus.setFailure(e.getMessage(), e);
		} finally {
			if (zip != null) {
				zip.delete();
			}
		}
		// The page hears ERROR or DATA_UPLOAD_COMPLETE only after the temporary zip has been
		// removed.
		if (returnStatus.failure()) {
			LoggingUtil.logError("Error encountered uploading log and data: " + returnStatus.getMessage(),
					returnStatus.getException());
			MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.DATA_UPLOAD, "ERROR"));
		} else {
			MessageDispatcher.get()
					.dispatchMessageEvent(new MessageEvent(MessageType.DATA_UPLOAD, "DATA_UPLOAD_COMPLETE"));
		}
	}

	/**
	 * Uploads, without dialogs, the data of recorded trials not yet on the
	 * server (the given trials among them), off the UI thread.
	 */
	public void uploadSilent(List<Trial> trials) {
		// The list is used only for this log line; startUpload uploads everything that is pending.
		LoggingUtil.logInfo("Silent upload requested for " + trials.size() + " trials");
		startUpload(true);
	}

	/**
	 * Uploads the data of the recorded trials not yet on the server, off
	 * the UI thread, telling the user the outcome.
	 */
	public void uploadVisibleTrials() {
		startUpload(false);
	}

	/**
	 * Runs uploadToServers on a named background thread with isAsync set, so the exchange upload
	 * itself is posted to the display thread; an IOException is logged and sends ERROR to the
	 * page.
	 */
	private void startUpload(boolean silent) {
		Thread thread = new Thread(() -> {
			try {
				uploadToServers(true, silent);
			} catch (IOException e) {
				LoggingUtil.logError("Error encountered uploading data", e);
				MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.DATA_UPLOAD, "ERROR"));
			}
		}, "Upload trials");
		thread.start();
	}

	/**
	 * Reacts only to exceptions whose class is exactly DomainTransformRequestException, not
	 * subclasses, and logs the failed request. The page is told only while the session has not
	 * expired, because expiry has its own dialog and restart.
	 */
	private TopicListener<Throwable> domainTransformExceptionListener = message -> {
		if (message.getClass().equals(DomainTransformRequestException.class)) {
			Log.getInstance().logError("domainTransformExceptionListener:");
			DomainTransformRequestException dte = (DomainTransformRequestException) message;
			DomainTransformRequest request = dte.getDomainTransformResponse().getRequest();
			Log.getInstance().logError(request.toStringForError());
			if (!receivedSessionExpiredException) {
				MessageDispatcher.get()
						.dispatchMessageEvent(new MessageEvent(MessageType.ERROR, "DomainTransformRequestException"));
			}
		}
	};
}
