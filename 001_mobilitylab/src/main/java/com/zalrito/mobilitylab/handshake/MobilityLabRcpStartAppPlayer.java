/*
 * Final handshake step of the RCP client, run in a fixed order. It checks for anonymous login and
 * does standalone-only database upkeep. It then records the Mobility Exchange and research-release
 * states, marks the model load completed and registers one hardware manager under three Registry
 * roles. After that it marks the servlet ready, adds remote exception logging and finally calls
 * Activator.handshakeFinished.
 */
package com.zalrito.mobilitylab.handshake;

import cc.alcina.framework.common.client.consort.EndpointPlayer;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.gwt.client.logic.handshake.HandshakeState;
import cc.alcina.framework.gwt.client.logic.handshake.StartAppPlayer;

import com.zalrito.common.util.AppContext;
import com.zalrito.mobilitylab.Activator;
import com.zalrito.mobilitylab.cs.device.AppUIStateReceiver;
import com.zalrito.mobilitylab.cs.device.AsyncHardwareStateMachine;
import com.zalrito.mobilitylab.cs.device.HardwareAccessor;
import com.zalrito.mobilitylab.cs.device.HardwareStateProvider;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.modelproviders.modelprotocol.HardwareConfigurationPropertyManagerProvider;
import com.zalrito.mobilitylab.modelproviders.DerbyDtrCompactor;
import com.zalrito.mobilitylab.modelproviders.RCPModelProvider;
import com.zalrito.mobilitylab.modelproviders.StandaloneLazyMetrics;
import com.zalrito.mobilitylab.servlets.MobilityLabServlet;
import com.zalrito.mobilitylab.util.LoginUtil;
import com.zalrito.motionstudio.properties.ApplicationPropertyManager;

@Registration.Singleton(value = StartAppPlayer.class, priority = Registration.Priority.APP)
public class MobilityLabRcpStartAppPlayer extends EndpointPlayer<HandshakeState> {
	
	public MobilityLabRcpStartAppPlayer() {
		super(HandshakeState.SETUP_AFTER_OBJECTS_LOADED);
	}

	@Override
	public void run() {
		LoginUtil.checkForAnonymousLogin();

		// Standalone installs upgrade lazy metrics and may compact the local Derby database before
		// recording "FALSE"; associated installs only record "TRUE".
		if (!(com.zalrito.mobilitylab.Activator.isAssociatedWithMobilityExchange())) {
			StandaloneLazyMetrics.get().maybeUpgrade();
			// maybe compact the local database
			DerbyDtrCompactor compactor = new DerbyDtrCompactor();
			compactor.maybeCompact();
			Activator.setMobilityExchangeState("FALSE");
		} else {
			Activator.setMobilityExchangeState("TRUE");
		}
		Activator.setResearchReleaseState();
		// The model is marked as loaded before any hardware singleton is registered or the servlet
		// is told it may serve.
		ModelProvider.getInstance().loadCompleted();

		/*
		 * AsyncHardwareStateMachine or the view, depending on configuration
		 */
		HardwareConfigurationPropertyManagerProvider.get()
				.setPropertyManagerBase(ApplicationPropertyManager.getInstance());
		// A single object fills all three roles: a new AsyncHardwareStateMachine when
		// AppContext.isAsyncHardware is true, otherwise the RCP model provider's view.
		Object hardwareManager = AppContext.isAsyncHardware() ? new AsyncHardwareStateMachine()
				: RCPModelProvider.cast().getView();
		// Only HardwareAccessor is checked. If it is already present, none of the three singletons
		// is registered again, so a repeated run keeps the first manager.
		if (!Registry.optional(HardwareAccessor.class).isPresent()) {
			Registry.register().singleton(HardwareAccessor.class,
					hardwareManager);
			Registry.register().singleton(HardwareStateProvider.class, hardwareManager);
			Registry.register().singleton(AppUIStateReceiver.class, hardwareManager);
		}

		MobilityLabServlet.readyToServeMaster();
		
		Activator.addRemoteExceptionLoggingFirstTime();
		
		// handshakeFinished is the last call, after the servlet is ready and exception logging is
		// added.
		Activator.handshakeFinished();
	}

}
