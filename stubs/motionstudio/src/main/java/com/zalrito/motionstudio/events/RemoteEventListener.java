// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.events;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

/**
 * Listens to a presentation remote (it types keys): left arrow or page up is
 * "left", right arrow or page down "right", F5 "start", Escape "stop",
 * Enter "enter". The key event being handled is in e, so a handler can
 * consume it (e.doit = false).
 */
public abstract class RemoteEventListener implements KeyListener {
	protected KeyEvent e;

	public abstract void handleEnterKey();

	public abstract void handleLeftKey();

	public abstract void handleRightKey();

	public abstract void handleStartKey();

	public abstract void handleStopKey();

	@Override
	public void keyPressed(KeyEvent event) {
		this.e = event;
		switch (event.keyCode) {
		case SWT.ARROW_LEFT:
		case SWT.PAGE_UP:
			handleLeftKey();
			break;
		case SWT.ARROW_RIGHT:
		case SWT.PAGE_DOWN:
			handleRightKey();
			break;
		case SWT.F5:
			handleStartKey();
			break;
		case SWT.ESC:
			handleStopKey();
			break;
		case SWT.CR:
		case SWT.KEYPAD_CR:
			handleEnterKey();
			break;
		default:
			break;
		}
	}

	@Override
	public void keyReleased(KeyEvent event) {
	}
}
