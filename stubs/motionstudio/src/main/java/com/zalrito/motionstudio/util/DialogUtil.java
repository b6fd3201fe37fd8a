// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.util;

import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Helpers for dialogs: listeners on a control and all its descendants,
 * enabling a group of controls, and re-laying out after a change.
 */
public class DialogUtil {
	/**
	 * Adds the key listener and the traverse listener (either may be null)
	 * to the control and every control inside it.
	 */
	public static void addListenerRecursive(Control control, KeyListener keyListener,
			TraverseListener traverseListener) {
		if (keyListener != null) {
			control.addKeyListener(keyListener);
		}
		if (traverseListener != null) {
			control.addTraverseListener(traverseListener);
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				addListenerRecursive(child, keyListener, traverseListener);
			}
		}
	}

	public static void removeListenerRecursive(Control control, KeyListener keyListener,
			TraverseListener traverseListener) {
		if (control.isDisposed()) {
			return;
		}
		if (keyListener != null) {
			control.removeKeyListener(keyListener);
		}
		if (traverseListener != null) {
			control.removeTraverseListener(traverseListener);
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				removeListenerRecursive(child, keyListener, traverseListener);
			}
		}
	}

	/**
	 * Lays the composite out again and resizes its shell to fit.
	 */
	public static void repackComposite(Composite composite) {
		composite.layout(true, true);
		Shell shell = composite.getShell();
		shell.pack(true);
		shell.layout(true, true);
	}

	/**
	 * Lays the composite out again, and its parents up to (and including)
	 * container, without resizing the shell.
	 */
	public static void repackComposite(Composite composite, Composite container) {
		composite.layout(true, true);
		Composite current = composite;
		while (current != null && current != container) {
			current = current.getParent();
			if (current != null) {
				current.layout(true, true);
			}
		}
	}

	/**
	 * Enables or disables the control (and, if recursive, every control
	 * inside it).
	 */
	public static void toggleControl(Control control, boolean enabled, boolean recursive) {
		control.setEnabled(enabled);
		if (recursive && control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				toggleControl(child, enabled, true);
			}
		}
	}
}
