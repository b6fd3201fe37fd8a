/*
 * Base for the blocking license activation dialogs, where subclasses supply only the message text.
 * Every button press goes to the owning LicenseCheckPlayer before the normal dialog handling runs.
 * The title reads Update during an upgrade check and Activation otherwise, taken from the shared
 * LicenseCheckModel when the dialog is created.
 */
package com.zalrito.mobilitylab.license;

import com.zalrito.mobilitylab.views.ViewBase;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

abstract class ActivationDialog extends TitleAreaDialog{

	protected LicenseCheckPlayer player;

	protected ActivationDialog(LicenseCheckPlayer player) {
		// The dialog is parented on the shell of ViewBase's progress monitor dialog, so that
		// static field must already be set when a subclass is constructed.
		super(ViewBase.progressMonitorDialog.getShell());
		this.player = player;
		// With blocking open, open() returns only after the dialog closes, so callers can read the
		// return code as soon as it returns.
		setBlockOnOpen(true);
	}
	@Override
	public void create() {
		super.create();
		if(LicenseCheckModel.get().consortType==LicenseCheckConsortType.UPGRADE_CHECK){
			setTitle("Mobility Lab Update");
		}else{
			setTitle("Mobility Lab Activation");
		}
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// The player sees the press first, and for the ids it handles it may set the return code
		// and close the dialog before the superclass handling runs.
		player.dialogButtonPressed(buttonId, this);
		super.buttonPressed(buttonId);
	}
	@Override
	protected void handleShellCloseEvent() {
		// Dismissing a dialog that has a Close button (Esc, the window's close box) is its Close.
		if (getButton(IDialogConstants.CLOSE_ID) != null) {
			buttonPressed(IDialogConstants.CLOSE_ID);
		} else {
			super.handleShellCloseEvent();
		}
	}
	/**
	 * Widened to public so the player, which is not a subclass, can set the code.
	 */
	@Override
	public void setReturnCode(int code) {
		super.setReturnCode(code);
	}
	@Override
	protected Control createDialogArea(Composite parent) {
		parent.setLayout(new GridLayout());
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		composite.setLayout(layout);
		GridData gridData1 = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gridData1);
		Label label = new Label(composite, SWT.WRAP);
		// The label gets its own GridData, aligned to the end of its cell and centred vertically;
		// the widthHint set below applies to this object because it is the one attached to the
		// label.
		gridData1 = new GridData(GridData.END, GridData.CENTER, false, false);
		label.setLayoutData(gridData1);
		label.setText(getDialogText());
		// A width hint of 550 gives the SWT.WRAP label a fixed width to wrap long text at.
		gridData1.widthHint = 550;
		return parent;
	}

	protected abstract String getDialogText();

}
