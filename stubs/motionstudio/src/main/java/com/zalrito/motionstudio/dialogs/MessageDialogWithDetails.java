// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.dialogs;

import com.zalrito.motionstudio.properties.UserOptionsPropertyManager;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A message dialog with optional details (a string, or an exception shown
 * with its stack trace) in a read-only text area, and an optional "Do not
 * show this again" box bound to a user option (toggleKey): once ticked the
 * option is "disabled" and the dialog is no longer shown (a confirm then
 * answers yes). The static open methods may be called from any thread.
 */
public class MessageDialogWithDetails extends MessageDialog {
	public static String[] getButtonLabels(int kind) {
		switch (kind) {
		case CONFIRM:
			return new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL };
		case QUESTION:
			return new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL };
		default:
			return new String[] { IDialogConstants.OK_LABEL };
		}
	}

	public static boolean openConfirm(Shell parent, String title, String message, Object details) {
		return open(CONFIRM, parent, title, message, details, null);
	}

	public static boolean openConfirm(Shell parent, String title, String message, Object details,
			String toggleKey) {
		return open(CONFIRM, parent, title, message, details, toggleKey);
	}

	public static void openError(Shell parent, String title, String message, Object details) {
		open(ERROR, parent, title, message, details, null);
	}

	public static void openError(Shell parent, String title, String message, Object details, String toggleKey) {
		open(ERROR, parent, title, message, details, toggleKey);
	}

	public static void openInformation(Shell parent, String title, String message, Object details) {
		open(INFORMATION, parent, title, message, details, null);
	}

	public static void openInformation(Shell parent, String title, String message, Object details,
			String toggleKey) {
		open(INFORMATION, parent, title, message, details, toggleKey);
	}

	public static void openWarning(Shell parent, String title, String message, Object details) {
		open(WARNING, parent, title, message, details, null);
	}

	public static void openWarning(Shell parent, String title, String message, Object details,
			String toggleKey) {
		open(WARNING, parent, title, message, details, toggleKey);
	}

	static String detailsText(Object details) {
		if (details == null) {
			return null;
		}
		if (details instanceof Throwable) {
			StringWriter writer = new StringWriter();
			((Throwable) details).printStackTrace(new PrintWriter(writer));
			return writer.toString();
		}
		String text = details.toString();
		return text.isEmpty() ? null : text;
	}

	private static boolean open(int kind, Shell parent, String title, String message, Object details,
			String toggleKey) {
		if (toggleKey != null && !UserOptionsPropertyManager.getInstance().isEnabled(toggleKey)) {
			return true;
		}
		boolean[] result = new boolean[1];
		Runnable runnable = () -> {
			MessageDialogWithDetails dialog = new MessageDialogWithDetails(parent, title, null, message, kind,
					getButtonLabels(kind), 0, details, toggleKey);
			result[0] = dialog.open() == 0;
		};
		Display display = Display.getCurrent();
		if (display != null) {
			runnable.run();
		} else {
			Display.getDefault().syncExec(runnable);
		}
		return result[0];
	}

	private final String details;

	private final String toggleKey;

	private Button toggle;

	public MessageDialogWithDetails(Shell parentShell, String dialogTitle, Image dialogTitleImage,
			String dialogMessage, int dialogImageType, String[] dialogButtonLabels, int defaultIndex,
			Object details, String toggleKey) {
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, defaultIndex,
				dialogButtonLabels);
		this.details = detailsText(details);
		this.toggleKey = toggleKey;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (toggle != null && toggle.getSelection()) {
			UserOptionsPropertyManager.getInstance().setEnabled(toggleKey, false);
		}
		super.buttonPressed(buttonId);
	}

	@Override
	protected Control createCustomArea(Composite parent) {
		if (details == null && toggleKey == null) {
			return null;
		}
		Composite area = new Composite(parent, SWT.NONE);
		area.setLayout(new org.eclipse.swt.layout.GridLayout(1, false));
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		if (details != null) {
			Text text = new Text(area, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
			text.setText(details);
			GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
			data.heightHint = 120;
			data.widthHint = 400;
			text.setLayoutData(data);
		}
		if (toggleKey != null) {
			toggle = new Button(area, SWT.CHECK);
			toggle.setText("Do not show this again");
		}
		return area;
	}
}
