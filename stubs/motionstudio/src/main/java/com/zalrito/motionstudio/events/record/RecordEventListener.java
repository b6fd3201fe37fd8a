// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.events.record;

import com.zalrito.APDMException;

import java.util.EventListener;

/**
 * Gets the events of the recording pipeline; handling one may talk to the
 * hardware, and fail.
 */
public interface RecordEventListener extends EventListener {
	void recordEventFired(RecordEvent recordEvent) throws APDMException;
}
