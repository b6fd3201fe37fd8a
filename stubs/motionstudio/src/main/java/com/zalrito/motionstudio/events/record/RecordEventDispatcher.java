// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.events.record;

import com.zalrito.APDMException;
import com.zalrito.motionstudio.util.LoggingUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands record events to its listeners, in the order they were added:
 * on the dispatching thread (synchronous) or, if not, on a new thread per
 * event. A listener that fails is logged; the others still get the event.
 */
public class RecordEventDispatcher {
	private final boolean synchronous;

	private final List<RecordEventListener> listeners = new CopyOnWriteArrayList<>();

	public RecordEventDispatcher(boolean synchronous) {
		this.synchronous = synchronous;
	}

	public void addRecordEventListener(RecordEventListener listener) {
		listeners.add(listener);
	}

	public void dispatchRecordEvent(RecordEvent event) {
		Runnable dispatch = () -> {
			for (RecordEventListener listener : listeners) {
				try {
					listener.recordEventFired(event);
				} catch (APDMException | RuntimeException e) {
					LoggingUtil.logError("Record event " + event.getEventType() + " failed in " + listener, e);
				}
			}
		};
		if (synchronous) {
			dispatch.run();
		} else {
			Thread thread = new Thread(dispatch, "RecordEventDispatcher " + event.getEventType());
			thread.setDaemon(true);
			thread.start();
		}
	}

	public void removeRecordEventListener(RecordEventListener listener) {
		listeners.remove(listener);
	}
}
