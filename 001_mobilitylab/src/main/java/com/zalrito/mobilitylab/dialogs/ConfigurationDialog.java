/*
 * Wraps MonitorSetupComposite in a modal dialog that has only a close box. The composite fills the
 * dialog area and resizes its parent, and it omits measures information. The button bar is given a
 * zero height hint, so no buttons appear and the window's close control dismisses it.
 */
package com.zalrito.mobilitylab.dialogs;

import com.zalrito.mobilitylab.composites.MonitorSetupComposite;
import com.zalrito.mobilitylab.views.ViewBase;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ConfigurationDialog extends Dialog {
    Label validationLabel;
    private ViewBase view;

    public ConfigurationDialog(Shell parent, ViewBase view) {
	super(parent);
	this.view = view;
	setShellStyle(SWT.CLOSE | SWT.APPLICATION_MODAL);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
	parent.setLayout(new GridLayout());
	boolean resizeParent = true;
	boolean forceLeftAndRight = true;
	boolean includeMeasuresInformation = false;
	// The three flags are passed in the composite's parameter order: resize parent, force left and
	// right, then measures information.
	MonitorSetupComposite monitorSetup = new MonitorSetupComposite(parent, view, resizeParent, forceLeftAndRight, includeMeasuresInformation);
	GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
	monitorSetup.setLayoutData(gridData);
	return parent;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
	parent.setLayout(new GridLayout(1, false));
	GridData gridData = new GridData(GridData.END, SWT.FILL, true, false);
	// A zero height hint collapses the bar, because no buttons are added to it.
	gridData.heightHint = 0;
	parent.setLayoutData(gridData);
    }

}
