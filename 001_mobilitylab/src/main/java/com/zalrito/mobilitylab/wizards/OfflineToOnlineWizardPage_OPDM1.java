/*
 * Collects a username, password and server for an online login, prefilled from the shared property
 * manager, along with a default-server checkbox and a save-credentials checkbox. Every edit to the
 * three text fields runs setOkEnabled, which keeps pageComplete and the page's complete state
 * equal to whether all three are non-empty. When the wizard asks for the next page, getNextPage
 * writes all five values back to the property manager and asks the owning OfflineToOnlineWizard to
 * log in. It advances only on success; otherwise it returns itself so the user stays on the form.
 */
package com.zalrito.mobilitylab.wizards;

import com.zalrito.common.util.jvm.ReturnStatus;
import com.zalrito.mobilitylab.Activator;
import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.motionstudio.util.FontUtil;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class OfflineToOnlineWizardPage_OPDM1 extends WizardPage {
    private Text usernameField;
    private Text passwordField;
    private Text serverField;
    private Button saveSettingsCheckBox;
    /**
     * Mirrors the page's complete state so canFlipToNextPage can answer without calling
     * getNextPage.
     */
    private boolean pageComplete = false;
    private Button defaultCheckbox;

    protected OfflineToOnlineWizardPage_OPDM1() {
        super("First Page");
        this.setTitle("Connect to a Kinetics OPDM server");
        this
                .setDescription("Use the Kinetics OPDM server to contribute your Mobility Lab data to studies sponsored by the Kinetics Foundation.");
    }

    public void createControl(Composite parent) {
        final FontRegistry fontRegistry = FontUtil.getRegistry();
        GridData data;
        Composite comp = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        comp.setLayout(layout);

        // Centred and not grabbing, so the form keeps its natural size in the middle of the page
        // rather than stretching.
        GridData gridData = new GridData(GridData.CENTER, GridData.CENTER, false, false);
        comp.setLayoutData(gridData);

        Label title = new Label(comp, 1);
        title.setText("Specify your login credentials for the Mobility Exchange Server");
        data = new GridData(GridData.FILL_HORIZONTAL);
        // Spanning both columns gives the heading and the spacer rows of their own, so each label
        // and field pair below lines up in the two-column grid.
        data.horizontalSpan = 2;
        title.setLayoutData(data);
        title.setFont(fontRegistry.get("bold+2"));

        Label space = new Label(comp, SWT.NONE);
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;
        space.setLayoutData(data);
        space.setText("");

        Label usernameLabel = new Label(comp, SWT.RIGHT);
        usernameLabel.setText("Username: ");
        usernameField = new Text(comp, SWT.SINGLE);
        data = new GridData(GridData.FILL_HORIZONTAL);
        usernameField.setLayoutData(data);
        // The saved text is set before the listener is attached, so it does not run setOkEnabled;
        // the explicit call at the end of createControl covers it. SWT's Text.setText rejects
        // null, so this relies on the property manager returning a non-null value.
        usernameField.setText(MobilityLabPropertyManager.getInstance().getPropertyValue("username"));
        usernameField.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                setOkEnabled();
            }
        });

        Label passwordLabel = new Label(comp, SWT.RIGHT);
        passwordLabel.setText("Password: ");
        passwordField = new Text(comp, SWT.PASSWORD | SWT.SINGLE);
        data = new GridData(GridData.FILL_HORIZONTAL);
        passwordField.setLayoutData(data);
        passwordField.setText(MobilityLabPropertyManager.getInstance().getPropertyValue("password"));
        passwordField.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                setOkEnabled();
            }
        });

        Label serverLabel = new Label(comp, SWT.RIGHT);
        serverLabel.setText("Server: ");
        serverField = new Text(comp, SWT.SINGLE);
        data = new GridData(GridData.FILL_HORIZONTAL);
        serverField.setLayoutData(data);
        serverField.setText(MobilityLabPropertyManager.getInstance().getPropertyValue("server"));
        serverField.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                setOkEnabled();
            }
        });

        // An empty filler cell in the first column pushes the checkbox into the second column,
        // under the text fields.
        space = new Label(comp, SWT.NONE);
        data = new GridData(1);
        data.horizontalSpan = 1;
        space.setLayoutData(data);
        space.setText("");
        defaultCheckbox = new Button(comp, SWT.CHECK);
        defaultCheckbox.setText("Use default");
        defaultCheckbox.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
        defaultCheckbox.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Checking replaces the server text with the default and locks the field; that
                // setText fires the server modify listener, so completeness is checked again.
                // Unchecking only unlocks the field and leaves the default text in it.
                if (defaultCheckbox.getSelection()) {
                    serverField.setText(MobilityLabPropertyManager.getInstance().getDefaultPropertyValue(
                            "default_opdm_server"));
                    serverField.setEnabled(false);
                } else {
                    serverField.setEnabled(true);
                }
            }
        });
        // Boolean.valueOf yields true only for the text "true" in any letter case; null, empty or
        // any other value, e.g. "yes", gives false, leaving the box unchecked and the server field
        // editable.
        boolean defaultChecked = Boolean.valueOf(
                MobilityLabPropertyManager.getInstance().getPropertyValue("default_server_selected")).booleanValue();
        defaultCheckbox.setSelection(defaultChecked);
        // Runs after the server listener exists and after all three fields are created, so the
        // setText here can trigger setOkEnabled with every field in place.
        if (defaultChecked) {
            serverField.setText(MobilityLabPropertyManager.getInstance().getDefaultPropertyValue("default_opdm_server"));
            serverField.setEnabled(false);
        }

        space = new Label(comp, SWT.NONE);
        data = new GridData(1);
        data.horizontalSpan = 1;
        space.setLayoutData(data);
        space.setText("");
        saveSettingsCheckBox = new Button(comp, SWT.CHECK);
        saveSettingsCheckBox.setText("Save credentials");
        saveSettingsCheckBox.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
        boolean saveSettingsChecked = Boolean.valueOf(
                MobilityLabPropertyManager.getInstance().getPropertyValue("save_credentials")).booleanValue();
        saveSettingsCheckBox.setSelection(saveSettingsChecked);

        // The explicit tab order skips the labels and filler cells and moves through the three
        // fields, then both checkboxes.
        comp.setTabList(new Control[] { usernameField, passwordField, serverField, defaultCheckbox, saveSettingsCheckBox });

        this.setControl(comp);
        // Needed because the saved values were filled in before the listeners existed. For
        // example, a prefilled username and password with an empty server leaves the page
        // incomplete and Next disabled.
        setOkEnabled();
    }

    /**
     * A field counts as filled when its text is non-empty, so a value of only spaces passes. All
     * three fields must exist here, which holds for every call: the listeners fire only after the
     * fields are created, and the direct call comes last in createControl.
     */
    private void setOkEnabled() {
        if (usernameField.getText().isEmpty() || passwordField.getText().isEmpty() || serverField.getText().isEmpty()) {
            pageComplete = false;
            this.setPageComplete(false);
        } else {
            pageComplete = true;
            this.setPageComplete(true);
        }

    }

    @Override
    public IWizardPage getNextPage() {
        // All five values are stored before the login attempt, whatever its outcome; the two
        // checkbox states are written as "true" or "false" so the Boolean.valueOf reads in
        // createControl restore them.
        MobilityLabPropertyManager.getInstance().setPropertyValue("username", usernameField.getText());
        MobilityLabPropertyManager.getInstance().setPropertyValue("password", passwordField.getText());
        MobilityLabPropertyManager.getInstance().setPropertyValue("save_credentials",
                String.valueOf(saveSettingsCheckBox.getSelection()));
        MobilityLabPropertyManager.getInstance().setPropertyValue("default_server_selected",
                String.valueOf(defaultCheckbox.getSelection()));
        MobilityLabPropertyManager.getInstance().setPropertyValue("server", serverField.getText());
        // The wizard's doOpdmLogin reports its outcome through this status object, which is
        // checked right after the call.
        ReturnStatus returnStatus = new ReturnStatus();
        // The cast assumes this page belongs to an OfflineToOnlineWizard; added to any other
        // wizard it throws ClassCastException.
        OfflineToOnlineWizard wizard = (OfflineToOnlineWizard) this.getWizard();
        wizard.doOpdmLogin(returnStatus);
        if (returnStatus.success()) {
            // On success the association is recorded through Activator, the wizard's canFinish
            // field is set, and super.getNextPage asks the wizard for the page that follows this
            // one.
            Activator.setAssociatedWithOPDM();
            pageComplete = true;
            wizard.canFinish = true;
            return super.getNextPage();
        } else {
            // Returning this page keeps the dialog on the form after a failed login, so the user
            // can correct the entries and press Next again.
            return this;
        }
    }

    /**
     * Overridden to read the flag; the inherited WizardPage version calls getNextPage, which here
     * would store the properties and try a login every time the buttons are updated.
     */
    @Override
    public boolean canFlipToNextPage() {
        return pageComplete;
    }
}
