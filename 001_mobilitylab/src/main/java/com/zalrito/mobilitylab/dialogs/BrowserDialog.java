/*
 * Shows a web page in a resizable, application-modal window, with a large close button above an
 * SWT Browser that fills the remaining space. Callers create and open the dialog, then load a page
 * with setURL. The standard button bar is left empty, so the top button is the only control for
 * leaving the dialog.
 */
package com.zalrito.mobilitylab.dialogs;

import com.zalrito.motionstudio.util.FontUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class BrowserDialog extends Dialog {
    Browser browser;
    FontRegistry fontRegistry = FontUtil.getRegistry();

    public BrowserDialog(Shell parentShell) {
	super(parentShell);
	setShellStyle(SWT.CLOSE | SWT.MAX | SWT.RESIZE | SWT.MIN | SWT.APPLICATION_MODAL);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
	GridLayout gridLayout = new GridLayout(2, false);
	gridLayout.marginWidth = 0;
	gridLayout.marginHeight = 0;
	// Zero margins on both levels let the browser reach the dialog edges.
	parent.setLayout(gridLayout);
	parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

	Composite composite = new Composite(parent, SWT.NONE);
	gridLayout = new GridLayout(1, false);
	gridLayout.marginWidth = 0;
	gridLayout.marginHeight = 0;
	composite.setLayout(gridLayout);
	GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
	gridData.horizontalIndent = 0;
	gridData.verticalIndent = 0;
	gridData.horizontalSpan = 2;
	composite.setLayoutData(gridData);

	// CANCEL_ID makes JFace treat a press as cancel, which closes the dialog with the CANCEL
	// return code.
	Button exitButton = createButton(composite, IDialogConstants.CANCEL_ID, "<<< Close Video", true);
	exitButton.setFont(fontRegistry.get("bold"));
	gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
	gridData.heightHint = 70;
	gridData.horizontalSpan = 2;
	exitButton.setLayoutData(gridData);
	exitButton.setFocus();

	browser = new Browser(composite, SWT.NONE);
	gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
	gridData.horizontalIndent = 0;
	gridData.verticalIndent = 0;
	gridData.horizontalSpan = 2;
	browser.setLayoutData(gridData);

	return parent;
    }
    /**
     * Left empty so the dialog shows no OK or Cancel row beneath the browser.
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) 
    {
    }

    @Override
    protected Point getInitialSize() 
    {
	return new Point(1920, 1200);
    }

    /**
     * The browser field is set only in createDialogArea, so this must be called after the dialog
     * contents exist, or browser is still null.
     */
    public void setURL(String URL) 
    {
	browser.setUrl(URL);
    }
}
