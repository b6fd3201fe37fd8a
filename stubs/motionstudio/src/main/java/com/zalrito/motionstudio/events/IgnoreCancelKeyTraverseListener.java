// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.events;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

/**
 * Keeps the Escape key from closing a dialog (a presentation remote sends
 * it as its "stop" key).
 */
public class IgnoreCancelKeyTraverseListener implements TraverseListener {
	@Override
	public void keyTraversed(TraverseEvent e) {
		if (e.detail == SWT.TRAVERSE_ESCAPE) {
			e.doit = false;
		}
	}
}
