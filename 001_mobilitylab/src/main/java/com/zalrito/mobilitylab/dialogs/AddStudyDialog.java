/*
 * Shows a form that collects a study name, an optional description and, only when
 * Activator.isAssociatedWithOPDM() holds, an upload flag, then passes them to
 * ModelProvider.addStudy. As the user edits, listeners on each widget copy its current value into
 * a field, so the Add handler works only from those fields. The Add handler rejects an empty or
 * already used name with a message box and leaves the dialog open. Otherwise it adds the study,
 * sets OK and closes. Cancel sets CANCEL and closes, and the window's own close control is
 * ignored, so those two buttons are the only ways out.
 */
package com.zalrito.mobilitylab.dialogs;

import com.zalrito.mobilitylab.Activator;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.motionstudio.util.FontUtil;
import com.zalrito.motionstudio.util.ImageUtil;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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

/**
 * Allows the user to add a study.
 */
public class AddStudyDialog extends TitleAreaDialog {

    //
    // Fields
    //
    private Text nameText;
    private Text descriptionText;
    /**
     * Both strings start empty and are replaced on every text change, so pressing Add without
     * typing a name is caught by the length check.
     */
    private String name = "";
    private String description = "";
    /**
     * Stays false unless the upload checkbox exists and is ticked, and is passed to addStudy
     * either way.
     */
    private boolean uploadData = false;
    Button uploadDataCheckbox;
    /**
     * Source of the "bold+2" label font and the "normal+2" input font used for every row below.
     */
    FontRegistry fontRegistry = FontUtil.getRegistry();

    //
    // Constructor
    //

    public AddStudyDialog(Shell parentShell) {
        super(parentShell);
    }

    //
    // Methods override
    //
    @Override
    protected Point getInitialSize() {
        // Fixed starting size in pixels: 500 wide by 300 high.
        return new Point(500, 300);
    }

    @Override
    public void create() {
        // super.create() must run first because it builds the shell and title area that setTitle,
        // setMessage and setTitleImage write into.
        super.create();
        setTitle("Add a Study");
        setMessage("The study description is optional", IMessageProvider.INFORMATION);
        setTitleImage(ImageUtil.MAGNIFYING_GLASS_32);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        parent.setLayout(new GridLayout());
        Composite composite = new Composite(parent, SWT.NONE);
        // Two columns hold the right-aligned labels on the left and their inputs on the right, and
        // the grid fills in creation order.
        composite.setLayout(new GridLayout(2, false));
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        composite.setLayoutData(gridData);

        Label label = new Label(composite, SWT.NONE);
        label.setFont(fontRegistry.get("bold+2"));
        gridData = new GridData(GridData.END, GridData.CENTER, false, false);
        label.setLayoutData(gridData);
        label.setText("Name");

        this.nameText = new Text(composite, SWT.NONE);
        this.nameText.setFont(fontRegistry.get("normal+2"));
        gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
        this.nameText.setLayoutData(gridData);
        this.nameText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                name = nameText.getText();
            }
        });

        // The upload row is added only in this case, and because it is created here it lands
        // between the name and description rows.
        if (Activator.isAssociatedWithOPDM()) {
            label = new Label(composite, SWT.NONE);
            label.setFont(fontRegistry.get("bold+2"));
            gridData = new GridData(GridData.END, GridData.BEGINNING, false, false);
            label.setLayoutData(gridData);
            label.setText("Upload this study?");
            uploadDataCheckbox = new Button(composite, SWT.CHECK);
            uploadDataCheckbox.setFont(fontRegistry.get("bold+2"));
            uploadDataCheckbox.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    uploadData = uploadDataCheckbox.getSelection();
                }
            });
            // Shows the field's value as the initial tick state, which is false on first open.
            uploadDataCheckbox.setSelection(uploadData);
            gridData = new GridData(GridData.BEGINNING, GridData.BEGINNING, false, false);
            uploadDataCheckbox.setLayoutData(gridData);
        }

        label = new Label(composite, SWT.NONE);
        label.setFont(fontRegistry.get("bold+2"));
        gridData = new GridData(GridData.END, GridData.BEGINNING, false, false);
        label.setLayoutData(gridData);
        label.setText("Description (optional)");

        this.descriptionText = new Text(composite, SWT.MULTI | SWT.WRAP);
        this.descriptionText.setFont(fontRegistry.get("normal+2"));
        // Only the description grabs spare vertical space, so it is the row that grows with the
        // dialog.
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        this.descriptionText.setLayoutData(gridData);
        this.descriptionText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                description = descriptionText.getText();
            }
        });

        return parent;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        parent.setLayout(new GridLayout(3, false));
        GridData gridData = new GridData(GridData.END, SWT.FILL, true, false);
        parent.setLayoutData(gridData);
        // All of the Add button's behaviour lives in this listener, which closes the dialog only
        // after both checks pass.
        Button continueButton = createButton(parent, 9, "Add", true);
        continueButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Only a zero-length name is rejected. Each failed check shows a message and
                // returns, leaving the dialog open for correction.
                if (name.length() == 0) {
                    MessageDialog.openInformation(getShell(), "Cannot add study", "You need to specify a name");
                    return;
                }
                else if (ModelProvider.getInstance().studyNameExists(name, null)) {
                    MessageDialog.openInformation(getShell(), "Cannot add study", "The study name already exists");
                    return;
                }
                // The study is created before the return code is set, so a caller that sees OK
                // knows addStudy has already run.
                ModelProvider.getInstance().addStudy(name, description, uploadData);
                setReturnCode(OK);
                close();
            }
        });
        Button cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
        cancelButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setReturnCode(CANCEL);
                close();
            }
        });

    }

    @Override
    protected boolean canHandleShellCloseEvent() {
        // Returning false makes the window ignore the shell's own close request, so Add or Cancel
        // must be used.
        return false;
    }
}
