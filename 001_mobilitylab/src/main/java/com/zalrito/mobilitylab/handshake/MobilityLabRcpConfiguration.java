/*
 * Sets up the Alcina client framework to run in a plain JVM instead of a browser. It registers JVM
 * versions of the session, timer, scheduler, notification and bean-serializer services, installs a
 * threaded transform manager and builds the chain of domain transform listeners. Remote calls are
 * routed through a wrapper that switches the client to offline when a failure looks like lost
 * connectivity. initCommonClient fixes the listener order: permissions first, then pre-storage
 * listeners, then the commit-to-storage listener, then post-storage listeners and the exception
 * filter. getDataFolder gives the local database directory inside the workspace's working data
 * directory.
 */
package com.zalrito.mobilitylab.handshake;

import cc.alcina.framework.common.client.actions.ActionLogProvider;
import cc.alcina.framework.common.client.domain.Domain;
import cc.alcina.framework.common.client.logic.domain.DomainHandlerClient;
import cc.alcina.framework.common.client.logic.domaintransform.ClientTransformManager;
import cc.alcina.framework.common.client.logic.domaintransform.CommitType;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformException;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformExceptionFilter;
import cc.alcina.framework.common.client.logic.domaintransform.DomainUpdate;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.common.client.logic.domaintransform.TransformType;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.util.AlcinaBeanSerializer;
import cc.alcina.framework.common.client.util.LooseContext;
import cc.alcina.framework.common.client.util.Timer;
import cc.alcina.framework.entity.Configuration;
import cc.alcina.framework.entity.Io;
import cc.alcina.framework.entity.logic.EntityLayerLogging;
import cc.alcina.framework.entity.util.AlcinaBeanSerializerS;
import cc.alcina.framework.entity.util.ThreadlocalLooseContextProvider;
import cc.alcina.framework.entity.util.TimerJvm;
import cc.alcina.framework.gwt.client.ClientConfiguration;
import cc.alcina.framework.gwt.client.ClientNotifications;
import cc.alcina.framework.gwt.client.logic.CommitToStorageTransformListener;
import cc.alcina.framework.gwt.client.res.AlcinaProperties;
import cc.alcina.framework.gwt.client.util.ClientUtilsNonGwt;
import cc.alcina.framework.gwt.persistence.client.ClientSession;
import cc.alcina.framework.jvmclient.domaintransform.ThreadedClientTransformManager;
import cc.alcina.framework.jvmclient.service.ClientNotificationsJvmImpl;
import cc.alcina.framework.jvmclient.service.ClientSessionJvm;
import cc.alcina.framework.jvmclient.service.GWTDummyClientBridge;
import cc.alcina.framework.jvmclient.service.NullActionLogProvider;
import cc.alcina.framework.jvmclient.service.SchedulerJvm;

import com.zalrito.mobilitylab.cs.logic.StudyCreationTransformListenerRcp;
import com.zalrito.mobilitylab.cs.logic.TrialUpdateTransformListenerRcp;
import com.zalrito.mobilitylab.cs.persistent.HasDefaults;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.motionstudio.util.WorkspaceUtil;
import com.gdevelop.gwt.syncrpc.RemoteServiceInvocationHandler;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IPath;

public class MobilityLabRcpConfiguration extends ClientConfiguration {
	@Override
	protected CommitToStorageTransformListener createStorageTransformListener() {
		return new MobilityLabRcpCommitToStorageTransformListener();
	}

	@Override
	protected ClientTransformManager createTransformManager() {
		return new ThreadedClientTransformManager();
	}

	@Override
	protected void extraConfiguration() {
		// Registers JVM implementations in place of the browser services the base configuration
		// expects for session, action logging, commit position and timers.
		Registry.register().singleton(ClientSession.class,
				new ClientSessionJvm());
		Registry.register().singleton(ActionLogProvider.class,
				new NullActionLogProvider());
		Registry.register().singleton(
				DomainUpdate.DomainTransformCommitPositionProvider.class,
				new DomainUpdate.DomainTransformCommitPositionProvider());
		Registry.register().singleton(Timer.Provider.class,
				new TimerJvm.Provider());
		PermissionsManager.setPermissionsExtension(new PermissionsManager.RegistryPermissionsExtension());
		new GWTDummyClientBridge().install();
		// Stores the NON_BROWSER property as the string "true", since the property store holds
		// string values.
		AlcinaProperties.put(AlcinaProperties.class,
				"NON_BROWSER", true + "");
		// The supplier builds a new wrapper for each wrapped call, so the single original field in
		// each wrapper never holds more than one caller's callback.
		RemoteServiceInvocationHandler.asyncCallbackWrapperSupplier = ()->new OfflineNotificationCallbackWrapper();
		TransformManager.get().setIgnoreUnrecognizedDomainClassException(true);
		AlcinaBeanSerializerS.setUseContextClassloader(true);
		// The log levels are read from the classpath resource and registered as configuration
		// properties first, because EntityLayerLogging reads its levels from those properties on
		// the next line.
		String loggerLevels = Io.read().resource(
				"loglevels.properties")
				.asString();
		Configuration.properties.register(loggerLevels);
		EntityLayerLogging.setLogLevelsFromCustomProperties();
	}

	/**
	 * Builds "<working folder>/.database" and creates it and any missing parents if absent; the
	 * same File is returned whether or not the folder already existed.
	 */
	public File getDataFolder() {
		IPath workingIPath = WorkspaceUtil.getWorkingDataDirectory();
		String workingFolder = WorkspaceUtil.getFilePathFromWorkspacePath(workingIPath);
		String databaseFolder = workingFolder + File.separator
				+ ".database"; 
		File file = new File(databaseFolder);
		file.mkdirs();
		return file;
	}

	@Override
	protected void initCommonClient() {
		// Order matters here: the transform manager must be registered before any
		// TransformManager.get() or ClientTransformManager.cast() call below.
		TransformManager.register(createTransformManager());
		Domain.registerHandler(new DomainHandlerClient());
		ClientTransformManager.cast().setupClientListeners();
		TransformManager.get().addDomainTransformListener(
				PermissionsManager.get());
		// The storage listener is also registered as a singleton, so other code can fetch the same
		// instance that receives transform events.
		CommitToStorageTransformListener storageTransformListener = createStorageTransformListener();
		Registry.register().singleton(
				CommitToStorageTransformListener.class,
				storageTransformListener);
		storageTransformListener.setSuppressErrors(true);
		// Pre-storage listeners are added before the storage listener and post-storage listeners
		// after it, so their place in the listener list is set relative to it.
		registerExtraTransformListenersPreStorage();
		TransformManager.get().addDomainTransformListener(
				storageTransformListener);
		registerExtraTransformListenersPostStorage();
		Registry.register().singleton(Scheduler.class, new SchedulerJvm());
		AlcinaBeanSerializerS.setUseContextClassloader(true);
		// Registers AlcinaBeanSerializerS as the default-priority implementation for
		// AlcinaBeanSerializer lookups.
		Registry.register().add(AlcinaBeanSerializerS.class, List.of(
				AlcinaBeanSerializer.class), Registration.Implementation.INSTANCE, Registration.Priority._DEFAULT);
		// Makes LooseContext keep its state per thread.
		LooseContext.register(ThreadlocalLooseContextProvider.ttmInstance());
	}

	/**
	 * Left empty: this client installs no CSS.
	 */
	@Override
	protected void initCss() {
	}

	/**
	 * Left empty: no client exception handling is installed here.
	 */
	@Override
	protected void initExceptionHandling() {
	}

	@Override
	protected void initNotifications() {
		Registry.register().singleton(ClientNotifications.class,
				new ClientNotificationsJvmImpl());
	}

	/**
	 * Left empty: this client has no history-based debug setup.
	 */
	@Override
	protected void prepareDebugFromHistory() {
	}

	/**
	 * Adds four listeners after the storage listener, then installs the exception filter. The
	 * filter is registered as a singleton and also set on the client transform manager, so both
	 * lookups return the same instance.
	 */
	protected void registerExtraTransformListenersPostStorage() {
		TransformManager.get().addDomainTransformListener(new MobilityLabRcpTransformListener());
		TransformManager.get().addDomainTransformListener(new HasDefaults.HasDefaultsTransformListener(CommitType.TO_STORAGE));
		TransformManager.get().addDomainTransformListener(new TrialUpdateTransformListenerRcp());
		TransformManager.get().addDomainTransformListener(
				new StudyCreationTransformListenerRcp());
		ClientTransformExceptionFilter transformExceptionFilter = new ClientTransformExceptionFilter();
		Registry.register().singleton(ClientTransformExceptionFilter.class, transformExceptionFilter);
		ClientTransformManager.cast().setDomainTransformExceptionFilter(transformExceptionFilter);
	}
	
	/**
	 * ignore returns true only for SOURCE_ENTITY_NOT_FOUND, so the transform manager skips that
	 * one exception type and passes every other type on.
	 */
	class ClientTransformExceptionFilter implements DomainTransformExceptionFilter{
		public boolean ignoreSourceEntityNotFound = false;

		@Override
		public boolean ignore(DomainTransformException exception) {
			if(exception.getType() == DomainTransformException.DomainTransformExceptionType.SOURCE_ENTITY_NOT_FOUND) {
				return true;
			}
			return false;
		}
	}

	/**
	 * When a StudySubject's deleted property changes to true, this clears the subject reference on
	 * each of its study memberships. For example, a subject with two memberships ends with both
	 * pointing to null. The listener is registered before the storage listener.
	 */
	protected void registerExtraTransformListenersPreStorage() {
		TransformManager.get().addDomainTransformListener(evt -> {
			if (evt.getTransformType() == TransformType.CHANGE_PROPERTY_SIMPLE_VALUE
					&& evt.getObjectClass() == StudySubject.class
					&& evt.getPropertyName().equals("deleted")
					&& evt.getNewValue().equals(true)) {
				StudySubject subject = (StudySubject) evt.getSource();
				subject.getStudyMemberships().forEach(sm -> sm.setStudySubject(null));
			}
		});
	}

	/**
	 * wrap stores the caller's callback and returns the wrapper itself, so each wrapper serves one
	 * callback. A failure that looks offline sets the permissions online state to OFFLINE before
	 * the failure is passed on; a success is passed through unchanged.
	 */
	static class OfflineNotificationCallbackWrapper
			implements RemoteServiceInvocationHandler.AsyncCallbackWrapper, AsyncCallback {
		private AsyncCallback original;

		@Override
		public void onFailure(Throwable caught) {
			if (ClientUtilsNonGwt.maybeOffline(caught)) {
				PermissionsManager.get().setOnlineState(PermissionsManager.OnlineState.OFFLINE);
			}
			original.onFailure(caught);
		}

		@Override
		public void onSuccess(Object result) {
			original.onSuccess(result);
		}

		@Override
		public AsyncCallback wrap(AsyncCallback original) {
			this.original = original;
			return this;
		}
	}
}
