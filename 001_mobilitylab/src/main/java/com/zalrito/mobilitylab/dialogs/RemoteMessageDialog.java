package com.zalrito.mobilitylab.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A MessageDialog that responds to key events
 */
public class RemoteMessageDialog extends MessageDialog implements KeyListener, TraverseListener {

	/**
	 * key codes for the left, right, start and stop buttons
	 */
	static int LEFT_KEY = SWT.PAGE_UP;
	static int RIGHT_KEY = SWT.PAGE_DOWN;
	static int START_KEY = SWT.F5;
	static int STOP_KEY = 46; // .
	static int ENTER_KEY = 13; // enter
	public KeyEvent e;

	/**
	 * Ignore escape traversal. Otherwise the dialog will be dismissed as soon
	 * as such a traverse event occurs.
	 */
	public void keyTraversed(TraverseEvent e) {
		if (e.detail == SWT.TRAVERSE_ESCAPE) {
			e.doit = false;
		}
	}

	/**
	 * The KeyListener. If a left, right, start, stop or enter key is
	 * detected, then the corresponding handler is called.
	 */
	public void keyPressed(KeyEvent e) {
		this.e = e;
		if (isLeftKey(e)) {
			handleLeftKey();
			e.doit = false;
		} else if (isRightKey(e)) {
			handleRightKey();
			e.doit = false;
		} else if (isStartKey(e)) {
			handleStartKey();
			e.doit = false;
		} else if (isStopKey(e)) {
			handleStopKey();
			e.doit = false;
		} else if (isEnterKey(e)) {
			handleEnterKey();
			e.doit = false;
		}
	}

	public void keyReleased(KeyEvent e) {
	}
	
	public void handleLeftKey() {
		setReturnCode(1);
		close();
	}
	
	public void handleRightKey() {
		setReturnCode(0);
		close();
	}
	
	public void handleStartKey() {
	}
	
	public void handleStopKey() {
	}
	
	public void handleEnterKey() {
		
	}
	

	boolean isEnterKey(KeyEvent e) {
		if (e.keyCode == ENTER_KEY) {
			return true;
		}
		return false;
	}
	boolean isLeftKey(KeyEvent e) {
		if (e.keyCode == LEFT_KEY) {
			return true;
		}
		return false;
	}
	
	boolean isRightKey(KeyEvent e) {
		if (e.keyCode == RIGHT_KEY) {
			return true;
		}
		return false;
	}

	boolean isStartKey(KeyEvent e) {
		if (e.keyCode == START_KEY) {
			return true;
		}
		return false;
	}

	boolean isStopKey(KeyEvent e) {
		if (e.keyCode == STOP_KEY) {
			return true;
		}
		return false;
	}

	/**
	 * Creates a message dialog with the given title and image. The given dialog
	 * label string is displayed in this dialog's message. The given dialog
	 * label image is used when the message type is not
	 * <code>SimpleMessageType#NONE</code>.
	 * 
	 * @param parentShell
	 *            the parent shell, or <code>null</code> to create a top-level
	 *            shell
	 * @param dialogTitle
	 *            the dialog's title, or <code>null</code> if none
	 * @param dialogTitleImage
	 *            the dialog's title image, or <code>null</code> if none
	 * @param dialogMessage
	 *            the message
	 * @param dialogImageType
	 *            one of the following values:
	 *            <ul>
	 *            <li><code>MessageDialog.NONE</code> for a dialog with no image</li>
	 *            <li><code>MessageDialog.ERROR</code> for a dialog with an
	 *            error image</li>
	 *            <li><code>MessageDialog.INFORMATION</code> for a dialog with
	 *            an information image</li>
	 *            <li><code>MessageDialog.QUESTION </code> for a dialog with a
	 *            question image</li>
	 *            <li><code>MessageDialog.WARNING</code> for a dialog with a
	 *            warning image</li>
	 *            </ul>
	 * @param dialogButtonLabels
	 *            an array of labels for the buttons in the button bar
	 * @param defaultIndex
	 *            the index in the button label array of the default button
	 */
	public RemoteMessageDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage,
			String dialogMessage, int dialogImageType, String[] dialogButtonLabels, int defaultIndex) {
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels,
				defaultIndex);
	}

	/**
	 * Creates a message dialog with an information image, "Cancel" and "OK"
	 * buttons ("OK" being the default) and the given message.
	 * 
	 * @param parentShell
	 *            the parent shell, or <code>null</code> to create a top-level
	 *            shell
	 * @param dialogTitle
	 *            the dialog's title, or <code>null</code> if none
	 * @param dialogMessage
	 *            the message
	 */
	public RemoteMessageDialog(Shell parentShell, String dialogTitle, String dialogMessage) {
		super(parentShell, dialogTitle, null, dialogMessage, MessageDialog.INFORMATION,
				new String[] { "Cancel", "OK"}, 1);
	}

	/**
	 * Add listeners for the OK and cancel buttons
	 */
	protected Control createButtonBar(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		GridData gridData = new GridData(GridData.END, GridData.FILL, false, false);
		gridData.horizontalSpan = 2;
		composite.setLayoutData(gridData);
		Button continueButton = createButton(composite, IDialogConstants.OK_ID, "OK", false);
		continueButton.addKeyListener(this);
		continueButton.addTraverseListener(this);
		continueButton.setFocus();
		Button cancelButton = createButton(composite, IDialogConstants.CANCEL_ID, "Cancel", false);
		cancelButton.addKeyListener(this);
		cancelButton.addTraverseListener(this);
		return composite;
	}
}
