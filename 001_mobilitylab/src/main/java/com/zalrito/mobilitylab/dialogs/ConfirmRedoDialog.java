/*
 * Asks whether to redo the trial just recorded and reports the answer through the return code:
 * REDO or CANCEL. Two large arrow buttons in a custom button bar call handleRedo or handleCancel.
 * When the enable_remote property is "true", the buttons show remote-style images, and a remote
 * listener and a key-traverse listener are attached recursively to the bar. close detaches them
 * again through DialogUtil before the usual close.
 */
package com.zalrito.mobilitylab.dialogs;

import com.zalrito.mobilitylab.events.ConfirmRedoRemoteListener;
import com.zalrito.motionstudio.events.IgnoreCancelKeyTraverseListener;
import com.zalrito.motionstudio.properties.PropertyManager;
import com.zalrito.motionstudio.util.DialogUtil;
import com.zalrito.motionstudio.util.FontUtil;
import com.zalrito.motionstudio.util.ImageUtil;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ConfirmRedoDialog extends TitleAreaDialog {

    FontRegistry fontRegistry;
    Composite parent;
    Composite buttonBar;
    /**
     * These values are the return codes seen by the caller of open; REDO is 0, the same value as
     * Window.OK, and CANCEL is 1, the same as Window.CANCEL.
     */
    public static int REDO = 0;
    public static int CANCEL = 1;
    private final static int buttonHeight = 74;
    /**
     * The listener receives this dialog instance when it is built, during field initialisation,
     * before the constructor body runs.
     */
    ConfirmRedoRemoteListener confirmRedoRemoteListener = new ConfirmRedoRemoteListener(this);
    IgnoreCancelKeyTraverseListener ignoreCancelKeyTraverseListener = new IgnoreCancelKeyTraverseListener();
    
    /**
     * Read once per dialog, when the fields are initialised; it selects the button images and
     * whether the listeners are attached.
     */
    boolean remoteEnabled = PropertyManager.getInstance().getPropertyValue("enable_remote").equals("true") ? true : false;

    public ConfirmRedoDialog(Shell parent) {
	super(parent);
	fontRegistry = FontUtil.getRegistry();
	this.parent = parent;
    }

    @Override
    public void create() {
	super.create();
	setTitle("Confirm Redo Trial");
	setMessage("Do you wish to redo this trial?", IMessageProvider.INFORMATION);
    }
    
    @Override
    public boolean close() {
	// Removes both listeners before disposal by walking down from the stored parent;
	// createDialogArea has replaced that field with the dialog area composite.
	DialogUtil.removeListenerRecursive(parent, confirmRedoRemoteListener, ignoreCancelKeyTraverseListener);
	return super.close();
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
	// Overwrites the Shell stored by the constructor, so close starts its removal from the dialog
	// area.
	this.parent = parent;
	parent.setLayout(new GridLayout());
	Composite composite = new Composite(parent, SWT.NONE);
	composite.setLayout(new GridLayout(2, false));
	GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
	composite.setLayoutData(gridData);
	return parent;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
	
	parent.setLayout(new GridLayout(1, true));
	GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
	parent.setLayoutData(gridData);

	buttonBar = new Composite(parent, SWT.NONE);
	buttonBar.setLayout(new GridLayout());
	gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
	buttonBar.setLayoutData(gridData);
	
	// The return code comes from handleRedo, called by the listener, not from the button id passed
	// here.
	Button redoButton = createButton(buttonBar, CANCEL, "Redo Trial", false);
	if (remoteEnabled) {
	    redoButton.setImage(ImageUtil.LEFT_ARROW_REMOTE);
	} else {
	    redoButton.setImage(ImageUtil.LEFT_ARROW_32);
	}
	gridData = new GridData(GridData.CENTER, SWT.FILL, true, false);
	gridData.heightHint = buttonHeight;
	redoButton.setLayoutData(gridData);
	redoButton.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent e) {
	    	handleRedo();
	    }
	});
	
	Button cancelButton = createButton(buttonBar, CANCEL, "Keep Trial", false);
	if (remoteEnabled) {
	    cancelButton.setImage(ImageUtil.RIGHT_ARROW_REMOTE);
	} else {
	    cancelButton.setImage(ImageUtil.RIGHT_ARROW_32);
	}
	gridData = new GridData(GridData.CENTER, SWT.FILL, true, false);
	gridData.heightHint = buttonHeight;
	cancelButton.setLayoutData(gridData);
	cancelButton.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent e) {
		handleCancel();
	    }
	});
	
	if (remoteEnabled) {
	    // Attached only in remote mode, and only to the buttons' own bar and its children.
	    DialogUtil.addListenerRecursive(buttonBar, confirmRedoRemoteListener, ignoreCancelKeyTraverseListener);
	}

    }

    /**
     * Public, so code outside the button listeners can end the dialog with the same result as
     * pressing Redo.
     */
    public void handleRedo() {
   	    setReturnCode(REDO);
   	    close();
    }

    /**
     * Sets CANCEL, meaning the trial is kept, and closes; close also removes the listeners.
     */
    public void handleCancel() {
	    setReturnCode(CANCEL);
	    close();
    }

}
