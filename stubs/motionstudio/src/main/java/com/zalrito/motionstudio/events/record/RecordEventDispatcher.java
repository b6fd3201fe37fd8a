// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.events.record;

import com.zalrito.APDMException;
import com.zalrito.motionstudio.util.LoggingUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands record events to its listeners, in the order they were added. In
 * the running workbench the listeners (views and dialogs) get them on the
 * user interface thread: synchronous dispatching waits until they have (as
 * Display.syncExec), else not (Display.asyncExec). Without a workbench they
 * get them on the dispatching thread (synchronous) or on a new thread per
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
		org.eclipse.swt.widgets.Display display = userInterfaceDisplay();
		if (display != null && display.getThread() != Thread.currentThread()) {
			if (synchronous) {
				display.syncExec(dispatch);
			} else {
				display.asyncExec(dispatch);
			}
		} else if (synchronous || display != null) {
			dispatch.run();
		} else {
			Thread thread = new Thread(dispatch, "RecordEventDispatcher " + event.getEventType());
			thread.setDaemon(true);
			thread.start();
		}
	}

	private static org.eclipse.swt.widgets.Display userInterfaceDisplay() {
		try {
			if (org.eclipse.ui.PlatformUI.isWorkbenchRunning()) {
				org.eclipse.swt.widgets.Display display = org.eclipse.ui.PlatformUI.getWorkbench().getDisplay();
				return display.isDisposed() ? null : display;
			}
		} catch (RuntimeException e) {
			// no workbench
		}
		return null;
	}

	public void removeRecordEventListener(RecordEventListener listener) {
		listeners.remove(listener);
	}
}
