/*
 * Builds and starts the client startup sequence as a HandshakeConsort. Its players cover
 * synchronous service setup, JDBC-backed async services over the local data folder, loader UI,
 * offline transform upload, object loading, unwrapping, post-load setup and app start. Signal
 * handlers cover login, logout without reload and reloading user objects. run sets up the consort
 * before starting it. Two listeners are attached: one shows a non-masking notifier before
 * data-loading players run, and one records the first consort error as the model's load exception.
 */
package com.zalrito.mobilitylab.handshake;

import cc.alcina.framework.common.client.consort.Consort;
import cc.alcina.framework.common.client.consort.Player;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.util.TopicListener;
import cc.alcina.framework.entity.logic.EntityLayerLogging;
import cc.alcina.framework.gwt.client.logic.handshake.HandleLoggedInSignalHandler;
import cc.alcina.framework.gwt.client.logic.handshake.HandleReloadUserObjectsSignalHandler;
import cc.alcina.framework.gwt.client.logic.handshake.HandshakeConsort;
import cc.alcina.framework.gwt.client.logic.handshake.HandshakeConsortModel;
import cc.alcina.framework.gwt.client.logic.handshake.InitLoaderUiPlayer;
import cc.alcina.framework.gwt.client.logic.handshake.InitServicesAsyncAndSyncPlayer;
import cc.alcina.framework.gwt.client.logic.handshake.InitSynchronousServicesPlayer;
import cc.alcina.framework.gwt.client.logic.handshake.UploadOfflineTransformsPlayer;
import cc.alcina.framework.gwt.client.logic.handshake.localstorage.RetrieveLocalModelTransformDeltasPlayer;
import cc.alcina.framework.gwt.client.logic.handshake.objectdata.LoadObjectsFromRemotePlayer;
import cc.alcina.framework.gwt.client.logic.handshake.objectdata.LoadObjectsPlayer;
import cc.alcina.framework.gwt.client.widget.ModalNotifier;
import cc.alcina.framework.jvmclient.persistence.StandardJdbcAysncServicesPlayer;

import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;

import org.apache.log4j.Level;

@Reflected
@Registration.Singleton
public class MobilityLabRcpHandshake {
	protected HandshakeConsort consort;

	/**
	 * Runs before each player plays. Remote loads and local delta retrieval show "Loading data",
	 * and LoadObjectsPlayer shows "Checking local data". Masking is turned off, so the notifier is
	 * shown without masking the UI.
	 */
	private TopicListener<Player> notificationUpdateListener = player -> {
		if (player instanceof LoadObjectsFromRemotePlayer
				|| player instanceof RetrieveLocalModelTransformDeltasPlayer) {
			ModalNotifier modalNotifier = Registry.impl(HandshakeConsortModel.class)
					.ensureLoadObjectsNotifier("Loading data");
			modalNotifier.modalOn();
			modalNotifier.setMasking(false);
		}
		if (player instanceof LoadObjectsPlayer) {
			ModalNotifier modalNotifier = Registry.impl(HandshakeConsortModel.class)
					.ensureLoadObjectsNotifier("Checking local data");
			modalNotifier.modalOn();
			modalNotifier.setMasking(false);
		}
	};

	/**
	 * Only the first error is kept: once a load exception is set, later errors are ignored and
	 * loadCompleted is not called again. A Throwable that isn't an Exception is wrapped in one.
	 */
	private TopicListener<Throwable> consortErrorListener = t -> {
		Exception ex = t instanceof Exception ? (Exception) t : new Exception(t);
		if (ModelProvider.getInstance().getLoadException() == null) {
			ModelProvider.getInstance().setLoadException(ex);
			ModelProvider.getInstance().loadCompleted();;
		}
	};

	/**
	 * Kept in a field so other code can reach the same upload player through its getter.
	 */
	private MobilityLabRcpUploadOfflineTransformsPlayer uploadOfflineTransformsPlayer;

	protected MobilityLabRcpConfiguration getClientConfiguration() {
		return (MobilityLabRcpConfiguration) Registry.impl(MobilityLabRcpConfiguration.class);
	}

	public MobilityLabRcpUploadOfflineTransformsPlayer getUploadOfflineTransformsPlayer() {
		return uploadOfflineTransformsPlayer;
	}

	public void run() {
		setupConsort();
		consort.start();
	}

	protected void setupConsort() {
		setupLoggers();
		consort = Registry.impl(HandshakeConsort.class);
		consort.addPlayer(new InitSynchronousServicesPlayer(getClientConfiguration()));
		// Transform persistence is rooted at the .database folder, which getDataFolder creates if
		// it is missing.
		MobilityLabRCPTransformPersistence transformPersistence = new MobilityLabRCPTransformPersistence(
				((MobilityLabRcpConfiguration) Registry
						.impl(MobilityLabRcpConfiguration.class)).getDataFolder().getPath());
		consort.addPlayer(new StandardJdbcAysncServicesPlayer(transformPersistence)); 
		// The registry supplies the loader UI player; this module registers
		// MobilityLabRcpInitLoaderUiPlayer for that type.
		consort.addPlayer(Registry.impl(InitLoaderUiPlayer.class));
		consort.addPlayer(new InitServicesAsyncAndSyncPlayer());
		uploadOfflineTransformsPlayer = new MobilityLabRcpUploadOfflineTransformsPlayer();
		consort.addPlayer(uploadOfflineTransformsPlayer);
		LoadObjectsPlayer loadObjectsPlayer = consort
				.addPlayer(new LoadObjectsPlayer());
		// Object loading waits until offline transforms have been uploaded.
		loadObjectsPlayer.addRequires(
				UploadOfflineTransformsPlayer.OFFLINE_TRANSFORMS_UPLOADED);
		consort.addPlayer(new MobilityLabRcpUnwrapAndRegisterPlayer());
		consort.addPlayer(new MobilityLabRcpAllowObjectsLoadFailedPlayer());
		consort.addPlayer(new MobilityLabRcpSetupAfterObjectsPlayer());
		consort.addPlayer(new MobilityLabRcpStartAppPlayer());
		consort.addPlayer(new MobilityLabRcpReloadRequiredPlayer());
		consort.addSignalHandler(new MobilityLabRcpLogoutWithoutReloadSignalHandler());
		consort.addSignalHandler(new HandleLoggedInSignalHandler());
		consort.addSignalHandler(new HandleReloadUserObjectsSignalHandler());

		// Passing true adds the listeners; notificationUpdateListener fires before each player and
		// consortErrorListener on consort errors.
		consort.listenerDelta(Consort.TopicChannel.BEFORE_PLAY, notificationUpdateListener, true);
		consort.listenerDelta(Consort.TopicChannel.ERROR, consortErrorListener, true);
	}

	private void setupLoggers() {
		EntityLayerLogging.setLevel(HandshakeConsort.class, Level.INFO);
	}
}
