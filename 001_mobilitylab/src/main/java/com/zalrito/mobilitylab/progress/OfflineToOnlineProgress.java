/*
 * Converts a desktop session that was working offline into one connected to the Mobility Exchange
 * server, running under an Eclipse progress monitor. run backs up the local database, waits for a
 * client instance and queues study memberships for the user locally. It then starts a chain of
 * asynchronous steps: the transform table request type is updated, the local transform data is
 * reparented from the offline client id to the real client instance and user, and only then does
 * synchronizeData run. synchronizeData wraps synchronizeData0 with an error listener and a long
 * socket timeout, and synchronizeData0 replays login handling and waits for the model to finish
 * loading. Failures at each stage are reported through the shared ReturnStatus.
 */
package com.zalrito.mobilitylab.progress;

import cc.alcina.framework.common.client.consort.Consort;
import cc.alcina.framework.common.client.csobjects.LoginResponse;
import cc.alcina.framework.common.client.logic.domaintransform.ClientInstance;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.util.TopicListener;
import cc.alcina.framework.gwt.client.logic.CommitToStorageTransformListener;
import cc.alcina.framework.gwt.client.logic.handshake.HandshakeConsort;
import cc.alcina.framework.gwt.client.logic.handshake.HandshakeState;
import cc.alcina.framework.gwt.client.logic.handshake.UploadOfflineTransformsPlayer;
import cc.alcina.framework.jvmclient.persistence.EmbeddedDerbyTransformPersistence;
import cc.alcina.framework.jvmclient.persistence.JdbcTransformPersistence;

import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.mobilitylab.Activator;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudyMembership;
import com.zalrito.mobilitylab.handshake.MobilityLabRcpHandshake;
import com.zalrito.mobilitylab.handshake.MobilityLabRcpUploadOfflineTransformsPlayer;
import com.zalrito.mobilitylab.modelproviders.RCPModelProvider;
import com.zalrito.mobilitylab.util.DatabaseUtil;
import com.gdevelop.gwt.syncrpc.RemoteServiceSyncProxy;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class OfflineToOnlineProgress implements IRunnableWithProgress {
	IProgressMonitor monitor;
	/**
	 * Shared with the caller; whichever step of the chain fails writes its message here.
	 */
	ReturnStatus returnStatus;
	/**
	 * When true, the model view is refreshed on the UI thread once synchronization finishes; the
	 * one-argument constructor leaves it true.
	 */
	boolean resetView = true;

	public OfflineToOnlineProgress(ReturnStatus returnStatus) {
		this.returnStatus = returnStatus;
	}

	public OfflineToOnlineProgress(ReturnStatus returnStatus, boolean resetView) {
		this.returnStatus = returnStatus;
		this.resetView = resetView;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		try {
			this.monitor = monitor;
			// A total of -1 (IProgressMonitor.UNKNOWN) gives an indeterminate bar, so only the
			// subtask text changes from here on.
			monitor.beginTask("Connect to Mobility Exchange", -1);
			monitor.subTask("Backing up local database");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
			// The backup name is a year-month-day, hour-minute-second stamp plus the
			// .offlineToOnline suffix, and the copy is taken before anything else is changed.
			DatabaseUtil.backupDatabase(sdf.format(new Date()) + ".offlineToOnline");
			{
				monitor.subTask("Waiting for client instance");
				ClientInstance clientInstance = PermissionsManager.get().getClientInstance();
				long startPoll = System.currentTimeMillis();
				long now = startPoll;
				// Polls every 200 ms and gives up once more than 4000 ms have passed, so about 20
				// checks happen before the failure is recorded and run returns with only the
				// backup done.
				while (clientInstance == null) {
					clientInstance = PermissionsManager.get().getClientInstance();
					now = System.currentTimeMillis();
					System.out.println("Polling for client Id");
					if (now - startPoll > 4000) {
						returnStatus.setFailure("Could not obtain client instance ID");
						return;
					}
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				final ClientInstance finalClientInstance = clientInstance;
				final IProgressMonitor finalMonitor = monitor;
				// reparent transform table
				AsyncCallback<Boolean> updateTransformTableRequestHandler = new AsyncCallback<Boolean>() {
					@Override
					public void onFailure(Throwable caught) {
						finalMonitor.done();
						returnStatus.setFailure("Error reparenting updating transform table prior to offline->online conversion.");
					}

					@Override
					public void onSuccess(Boolean result) {
						finalMonitor.subTask("Reparenting transform table server");
						// reparent transform table client data
						AsyncCallback<Boolean> reparentClientInstanceHandler = new AsyncCallback<Boolean>() {
							@Override
							public void onFailure(Throwable caught) {
								finalMonitor.done();
								returnStatus.setFailure("Error reparenting client data prior to offline->online conversion.");
							}

							@Override
							public void onSuccess(Boolean result) {
								synchronizeData(finalClientInstance, finalMonitor);
							}
						};
						finalMonitor.subTask("Reparenting local data");
						// -1 is the client id the offline data is stored under; that data is moved
						// to the real client instance and the current user id, and synchronizeData
						// runs only after this succeeds.
						long offlineClientId = -1;
						((JdbcTransformPersistence) EmbeddedDerbyTransformPersistence.get()).reparentToClientInstanceAndUserId(offlineClientId, finalClientInstance,
								PermissionsManager.get().getUserId(), reparentClientInstanceHandler);
						finalMonitor.done();
					}
				};
				// save user membership data
				CommitToStorageTransformListener listener = Registry.impl(CommitToStorageTransformListener.class);
				listener.setLocalStorageOnly(true);
				MobilityLabUser user = (MobilityLabUser) PermissionsManager.get().getUser();
				List<Study> studies = ModelProvider.getInstance().getStudies();
				// Creates a StudyMembership for each study the user does not already belong to, so
				// studies with an existing membership get no duplicate.
				for (Study study : studies) {
					if (study.hasMembership(user)) {
						continue;
					}
					StudyMembership memb = TransformManager.get().createDomainObject(StudyMembership.class);
					memb.setMobilityLabUser(user);
					memb.setStudy(study);
				}
				// From here the work continues in updateTransformTableRequestHandler, and run
				// returns once the request is issued, so the catch below does not see failures
				// that are passed to the callbacks.
				finalMonitor.subTask("Updating transform table");
				((JdbcTransformPersistence) EmbeddedDerbyTransformPersistence.get()).updateTransformTableRequestType(updateTransformTableRequestHandler);
			}
		} catch (Exception e) {
			returnStatus.setFailure("Error connecting to the Mobility Exchange server", e);
		}
	}

	private void synchronizeData(ClientInstance finalClientInstance, IProgressMonitor finalMonitor) {
		// A Throwable whose message mentions SerializationException gets the advice to update the
		// application; anything else gets a generic message. In both cases the app is marked as no
		// longer associated with the server.
		TopicListener exitListener = message -> {
			if (message instanceof Throwable && ((Throwable) message).getMessage() != null
					&& ((Throwable) message).getMessage().contains("SerializationException")) {
				returnStatus.setFailure(
						"Error synchronizing Mobility Exchange data with your desktop application.\n\nMake sure you are using the latest verson of this application before connecting to the Mobility Exchange server.");
			} else {
				returnStatus.setFailure("Unknown error encountered synchronizing the Mobility Exchange data with your desktop application.");
			}
			Activator.setUnassociatedWithServer();
		};
		try {
			// socketTimeout is a static field of the sync proxy, so the longer value applies to
			// every proxy call made while synchronizing until the finally restores 60.
			RemoteServiceSyncProxy.socketTimeout = 3600;
			// The listener is added before synchronization and removed in the finally, so it only
			// reacts to errors raised during this run.
			Registry.impl(HandshakeConsort.class).listenerDelta(Consort.TopicChannel.ERROR, exitListener, true);
			synchronizeData0(finalClientInstance, finalMonitor);
		} finally {
			Registry.impl(HandshakeConsort.class).listenerDelta(Consort.TopicChannel.ERROR, exitListener, false);
			RemoteServiceSyncProxy.socketTimeout = 60;
		}
	}

	private void synchronizeData0(ClientInstance finalClientInstance, IProgressMonitor finalMonitor) {
		finalMonitor.subTask("Synchronizing with the Mobility Exchange server");
		ModelProvider.getInstance().loadIncompleted();
		Activator.setAssociatedWithMobilityExchange();
		// The existing handshake is logged out, and handleLoggedIn is then given a LoginResponse
		// built here, marked ok and carrying the reparented client instance.
		Registry.impl(HandshakeConsort.class).logout();
		LoginResponse lrb = new LoginResponse();
		lrb.setClientInstance(finalClientInstance);
		lrb.setOk(true);
		Collection<HandshakeState> statesToRemove = new ArrayList<HandshakeState>();
		// OFFLINE_TRANSFORMS_UPLOADED is removed from the handshake states before login handling.
		// Offline exceptions are reported only while this runs, because the finally turns the flag
		// back off.
		statesToRemove.add(UploadOfflineTransformsPlayer.OFFLINE_TRANSFORMS_UPLOADED);
		UploadOfflineTransformsPlayer transformsPlayer = Registry.impl(MobilityLabRcpHandshake.class).getUploadOfflineTransformsPlayer();
		try {
			((MobilityLabRcpUploadOfflineTransformsPlayer) transformsPlayer).setNotifyOfflineException(true);
			Registry.impl(HandshakeConsort.class).removeStates(statesToRemove);
			Registry.impl(HandshakeConsort.class).handleLoggedIn(lrb);
			// Blocks with no time limit, checking every 500 ms, until loading completes or the
			// thread is interrupted.
			while (!ModelProvider.getInstance().isLoadCompleted()) {
				try {
					Thread.sleep(500);
					System.out.println("Not loaded yet");
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					returnStatus.setFailure("Loading interrupted", e);
					return;
				}
			}
			// This is reached only once loading has completed without interruption; from here,
			// domain changes are no longer limited to local storage.
			Registry.impl(CommitToStorageTransformListener.class).setLocalStorageOnly(false);
			finalMonitor.done();
			// schedule this on the UI thread.
			if (resetView) {
				Display display = PlatformUI.getWorkbench().getDisplay();
				display.asyncExec(new Runnable() {
					@Override
					public void run() {
						RCPModelProvider provider = (RCPModelProvider) ModelProvider.getInstance();
						provider.getView().afterDataReady();
					}
				});
			}
		} finally {
			((MobilityLabRcpUploadOfflineTransformsPlayer) transformsPlayer).setNotifyOfflineException(false);
		}
	}
}
