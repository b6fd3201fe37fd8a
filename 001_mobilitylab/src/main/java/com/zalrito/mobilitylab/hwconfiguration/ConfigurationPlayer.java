package com.zalrito.mobilitylab.hwconfiguration;

import cc.alcina.framework.common.client.consort.EndpointPlayer;
import cc.alcina.framework.common.client.consort.Player;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * This interface adds more functionality to consort players. The
 * player provides some methods for sending signals from consort players to their
 * parent consort.
 */
public interface ConfigurationPlayer {

    /**
     * Signal a state and continue
     * @param signal
     */
    default void signal(ConfigurationSignal signal) {
        // An endpoint player is told to continue without exiting before the signal goes out. The
        // consort must be a ConfigurationConsort, or the cast below fails.
        if (this instanceof EndpointPlayer) {
            ((EndpointPlayer) this).continueWithNoExit();
        }

        ((ConfigurationConsort) ((Player) this).getConsort()).signal(signal);
    }

    /**
     * Set a signal state on a the player's consort and continue
     * @param signal
     * @param callback
     */
    default void signal(ConfigurationSignal signal,
            AsyncCallback callback) {
        // Same continue-then-signal order as above, with the callback handed to the consort.
        if (this instanceof EndpointPlayer) {
            ((EndpointPlayer) this).continueWithNoExit();
        }
        ((ConfigurationConsort) ((Player) this).getConsort()).signal(signal, callback);
    }

}
