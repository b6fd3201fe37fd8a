package com.zalrito.mobilitylab.opdm.events;

import java.util.EventListener;

/**
 * Listener class for synchronization event 
 */
public interface SynchronizationEventListener extends EventListener { 
    /**
     * @param evt - event object
     * @return true if we should continue, false if processing should stop
     */
    public boolean synchronizationEventFired(SynchronizationEvent evt);
}
