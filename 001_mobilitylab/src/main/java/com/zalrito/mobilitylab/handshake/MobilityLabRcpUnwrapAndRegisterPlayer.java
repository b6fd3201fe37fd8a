/*
 * Customises the handshake step that unwraps and registers the loaded domain objects. If the base
 * class registers no domain holder on the first attempt, it builds a default holder with a
 * placeholder user, unless the app is associated with a mobility exchange. replayTransforms starts
 * an incremental replay of the current delta's events. When the delta carries a replay id, it also
 * advances the commit listener's request counter and may queue the stored request.
 */
package com.zalrito.mobilitylab.handshake;

import cc.alcina.framework.common.client.logic.RepeatingCommandWithPostCompletionCallback;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformRequest;
import cc.alcina.framework.common.client.logic.domaintransform.HasRequestReplayId;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.gwt.client.logic.CommitToStorageTransformListener;
import cc.alcina.framework.gwt.client.logic.handshake.HandshakeConsortModel;
import cc.alcina.framework.gwt.client.logic.handshake.UnwrapAndRegisterObjectsPlayer;
import cc.alcina.framework.gwt.persistence.client.DtrWrapperBackedDomainModelDelta;

import com.zalrito.common.util.AppContext;
import com.zalrito.mobilitylab.cs.csobjects.MobilityLabObjects;
import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;
import com.zalrito.motionstudio.util.LoggingUtil;
import com.google.gwt.core.client.Scheduler;

/**
 * Unwraps and registers objects for the Mobility Lab RCP application.
 * 
 */
public class MobilityLabRcpUnwrapAndRegisterPlayer extends
		UnwrapAndRegisterObjectsPlayer {

	/**
	 * Set true at the end of any maybeRegisterDomainModelHolder call that does not throw, so the
	 * default holder is built at most once per player.
	 */
	boolean domainHolderAlreadyRegistered = false;

	private HandshakeConsortModel handshakeConsortModel = HandshakeConsortModel
			.get();

	@Override
	protected boolean maybeRegisterDomainModelHolder() {
		boolean registered = super.maybeRegisterDomainModelHolder();
		if (registered) {
			// we're already registered - nothing needs to be done
		} else {
			// Example: on the first call the base returns false and the flag is false, so a
			// default holder is made and true is returned; on a later call with the base false,
			// false is returned.
			if (!domainHolderAlreadyRegistered) {
				// Throwing here leaves the flag unset, so this check runs again on the next call.
				if (AppContext.isAssociatedWithMobilityExchange()) {
					throw new RuntimeException(
							"You must go online to upload work before continuing. Please check your internet connection.");
				}
				MobilityLabObjects domainModelHolder = new MobilityLabObjects();
				// Placeholder user with id -1, made the current user before the holder registers
				// itself as provider and is passed to the base class.
				MobilityLabUser user = new MobilityLabUser(-1L);
				user.setUserName("Default User");
				domainModelHolder.setCurrentUser(user);
				domainModelHolder.registerSelfAsProvider();
				registerDomainModelHolder(domainModelHolder);
				registered = true;
			}
		}
		domainHolderAlreadyRegistered = true;
		return registered;
	}

	@Override
	public void onFailure(Throwable caught) {
		LoggingUtil
				.logError("Error encountered unwrapping and registering objects",
						caught);
		super.onFailure(caught);
	}

	protected void replayTransforms() {
		replayer = new RepeatingCommandWithPostCompletionCallback(this,
				new MobilityLabRcpDteReplayWorker(
						currentDelta.getReplayEvents()));
		if (currentDelta.hasLocalOnlyTransforms()) {
			handshakeConsortModel.setLoadedWithLocalOnlyTransforms(true);
		}
		// Null unless the delta implements HasRequestReplayId; with null, neither the counter nor
		// the stored request is touched.
		Integer requestId = currentDelta instanceof HasRequestReplayId ? ((HasRequestReplayId) currentDelta)
				.getDomainTransformRequestReplayId() : null;
		boolean storeRequestForToOnlinePersistence = currentDelta
				.hasLocalOnlyTransforms()
				&& PermissionsManager.get().getOnlineState() == PermissionsManager.OnlineState.OFFLINE
				&& handshakeConsortModel.isPriorRemoteConnections();
		if (requestId != null) {
			CommitToStorageTransformListener tl = Registry
					.impl(CommitToStorageTransformListener.class);
			// Keeps the next local request id past the replayed one: replay id 7 with counter 5
			// gives 8, and with counter 10 it stays 10.
			tl.setLocalRequestId(Math.max(requestId.intValue() + 1,
					tl.getLocalRequestId()));
			if (storeRequestForToOnlinePersistence) {
				// The cast requires a delta reaching here to be wrapper-backed; the request is
				// rebuilt from the wrapper text and chunk uuid and queued as awaiting a response.
				DtrWrapperBackedDomainModelDelta wrapperDelta = (DtrWrapperBackedDomainModelDelta) currentDelta;
				DomainTransformRequest rq = DomainTransformRequest.fromString(
						wrapperDelta.getWrapper().getText(), wrapperDelta
								.getWrapper().getChunkUuidString());
				rq.setRequestId(requestId);
				tl.addToPriorRequestsWithoutResponse(rq);
			}
		}
		Registry.impl(Scheduler.class).scheduleIncremental(replayer);
	}
}
