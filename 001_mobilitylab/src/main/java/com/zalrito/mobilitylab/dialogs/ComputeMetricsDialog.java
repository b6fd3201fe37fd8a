/*
 * Asks the user to confirm recomputing metrics for all trials, with an option to force the update.
 * A caller-supplied ReturnStatus carries the choice back as a Boolean. create() resets it to
 * false, and the checkbox listener overwrites it on every toggle. The Continue and Cancel buttons
 * use the standard OK and CANCEL ids, so the caller checks the value returned by open() and then
 * reads the flag.
 */
package com.zalrito.mobilitylab.dialogs;

import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.motionstudio.util.FontUtil;
import com.zalrito.motionstudio.util.ImageUtil;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ComputeMetricsDialog extends TitleAreaDialog {

	Button forceCheckbox;
	FontRegistry fontRegistry = FontUtil.getRegistry();
	/**
	 * Owned by the caller. The dialog only writes a Boolean force flag into it.
	 */
	ReturnStatus returnStatus;

	public ComputeMetricsDialog(Shell parentShell, ReturnStatus returnStatus) {
		super(parentShell);
		this.returnStatus = returnStatus;
	}

	@Override
	public void create() {
		super.create();
		setTitleImage(ImageUtil.UPDATE_32);
		setTitle("Compute all metrics");
		setMessage("This action will recompute metrics for all of your trials.",
				IMessageProvider.INFORMATION);
		// Resetting the flag to false means a caller that never sees the checkbox toggled reads
		// false, not a value left over from an earlier use of the same ReturnStatus.
		returnStatus.setReturnObject(new Boolean(false));
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		parent.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData(GridData.END, GridData.END, true, false);
		parent.setLayoutData(gridData);

		forceCheckbox = new Button(parent, SWT.CHECK);
		forceCheckbox.setText("Force update even if versions match");
		forceCheckbox
				.setToolTipText("If selected, the existing firmware will be overwritten even if the version numbers match.");

		forceCheckbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The flag always mirrors the checkbox's current state. For example, checking and
				// then unchecking the box leaves false.
				returnStatus.setReturnObject(new Boolean(forceCheckbox.getSelection()));

			}
		});

		// Both buttons are created as default buttons. The shell keeps the last one set, so
		// Continue ends up as the default, and it also receives focus.
		createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", true);
		Button updateButton = createButton(parent, IDialogConstants.OK_ID, "Continue", true);
		updateButton.setFocus();
	}

	/**
	 * Create contents of the dialog
	 * 
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite group = new Composite(parent, SWT.NONE);
		group.setLayout(new GridLayout(1, true));
		group.setFont(fontRegistry.get("bold"));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		group.setLayoutData(gridData);

		String message = " \u2022 By default, metrics will only be computed for trials whose analysis is out of date"
						+ "\n\n"
						+ " \u2022 Select the \"Force Update\" option if you wish to compute the metrics for all of your trials";

		StyledText text = new StyledText(group, SWT.MULTI | SWT.WRAP);
		text.setEditable(false);
		// The text's background is set to the widget background colour so the read-only text reads
		// like a label, not an input field.
		text.setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		text.setText(message);

		// formatting
		text.setLeftMargin(5);
		text.setRightMargin(5);
		text.setTopMargin(5);
		text.setBottomMargin(5);

		return parent;
	}

}
