/*
 * Wires every registered ConfigurationPlayer into one consort run and links the run to the shared
 * ConfigurationModel, which it resets and tags with the run's type.
 */
package com.zalrito.mobilitylab.hwconfiguration;

import cc.alcina.framework.common.client.consort.ConsortWithSignals;
import cc.alcina.framework.common.client.consort.Player;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.util.TopicListener;

@Registration.Singleton
public class ConfigurationConsort
		extends ConsortWithSignals<ConfigurationState, ConfigurationSignal> {

	/**
	 * pass updates directly to the UI through the model
	 */
	private TopicListener<ConfigurationState> stateChangeListener = ConfigurationModel
			.get()::setCurrentState;

	/**
	 * Constructor
	 */
	public ConfigurationConsort(ConfigurationConsortType consortType) {
		// Reset comes first because it nulls the consort type that is set next.
		ConfigurationModel.get().reset();
		
		ConfigurationModel.get().setConsortType(consortType);
		
		Registry.query(ConfigurationPlayer.class).implementations()
				.forEach(player -> addPlayer((Player) player));
		this.setThrowOnUnableToResolveDependencies(true);
	}

	/**
	 * Only states registered here are forwarded to the model's current state.
	 */
	public void registerState(ConfigurationState state) {
		addStateListener(stateChangeListener, state);
	}
	
}
