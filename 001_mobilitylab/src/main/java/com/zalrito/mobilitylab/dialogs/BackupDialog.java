/*
 * Shows a modal title-area dialog that confirms a workspace backup before it runs. The base class
 * builds the shell, then create() fills in the title, message and image. createDialogArea shows a
 * read-only bulleted explanation, and createButtonsForButtonBar adds an Export button and a Cancel
 * button, each with its own close listener. The caller opens the dialog and reads its return code
 * to decide whether to export.
 */
package com.zalrito.mobilitylab.dialogs;

import com.zalrito.motionstudio.util.FontUtil;
import com.zalrito.motionstudio.util.ImageUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class BackupDialog extends TitleAreaDialog {
	
	Button exportRawDataCheckbox;                                     // whether to export the raw data files
	Button exportXMLCheckbox;                                         // whether to export the metadata to XML
	Button compressExportCheckbox;	                                  // whether to compress the export
	
	FontRegistry fontRegistry = FontUtil.getRegistry();

	public BackupDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Returning false makes the shell ignore a window-close request, so the dialog can only be
	 * left through the Export or Cancel buttons.
	 */
	protected boolean canHandleShellCloseEvent() {
		return false; // This disables the X button
	}

	@Override
	public void create() {
		// The title area widgets exist only after super.create(), so the title, message and image
		// must be set after it.
		super.create();		
		setTitle("Incremental Backup");
		setMessage("You are about to back up your workspace", IMessageProvider.INFORMATION);
		setTitleImage(ImageUtil.BACKUP_RESTORE_48);
	}
	

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Button bar layout, aligned to the right end of the dialog.
		parent.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData(GridData.END, SWT.FILL, true, false);
		parent.setLayoutData(gridData);

		// IGNORE_ID is not handled by Dialog's own OK or cancel logic, so this button's listener
		// closes the dialog itself without setting a return code. Passing true makes it the
		// shell's default button.
		Button continueButton = createButton(parent, IDialogConstants.IGNORE_ID, "Export", true);
		continueButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {				
				BackupDialog.this.close();
			}
		});
		continueButton.setFocus();
		
		Button cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The return code is set to CANCEL before closing so that the caller can tell this
				// path apart from Export.
				BackupDialog.this.setReturnCode(Dialog.CANCEL);
				BackupDialog.this.close();
			}
		});
	}

	/**
	 * Create contents of the dialog
	 * 
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		parent.setLayout(new GridLayout());
		
		
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gridData);
		
		// Multi-line, wrapping and read-only, so the long bullet text fits the fixed dialog width
		// and cannot be edited.
		Text info = new org.eclipse.swt.widgets.Text(composite, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.BORDER);
		String infoString = "\n \u2022 The backup includes metadata and raw recorded data from all subject groups in your workspace" +
				"\n\n \u2022 If you have chosen the same folder as a previous backup, only recordings that are new will be copied" +
				"\n\n \u2022 An XML file detailing the all of your metadata will be generated during each backup, and only the most recent one is required to import your backed up data into another workspace or computer" +
				"\n";
		info.setText(infoString);
		info.setEditable(false);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		info.setLayoutData(gridData);		

		// empty spacer below the info text
		new Label(composite, SWT.NONE);
				
		return parent;
		
	}

	
	/**
	 * A fixed 500 by 350 pixel size replaces the size computed from the contents.
	 */
	protected Point getInitialSize() {
		return new Point(500, 350);
	}
}
