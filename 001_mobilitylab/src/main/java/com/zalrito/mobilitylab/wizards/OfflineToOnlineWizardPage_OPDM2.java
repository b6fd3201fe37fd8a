/*
 * Builds the single-column confirmation page shown after a successful login to the contribution
 * server. It holds a blue bold heading, a spacer row, a bold caption and one read-only note that
 * uploaded data can no longer be edited. The page takes no input: createControl marks it complete,
 * while canFlipToNextPage reports a flag that nothing here changes.
 */
package com.zalrito.mobilitylab.wizards;

import com.zalrito.motionstudio.util.FontUtil;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class OfflineToOnlineWizardPage_OPDM2 extends WizardPage {
    private boolean pageComplete = false;

    protected OfflineToOnlineWizardPage_OPDM2() {
        // The title and description appear in the wizard header; the newline splits the
        // description over two lines.
        super("First Page");
        this.setTitle("Connect to a Kinetics OPDM server");
        this
                .setDescription("Use the Kinetics OPDM server to contribute your Mobility Lab\ndata to studies sponsored by the Kinetics Foundation.");
    }

    public void createControl(Composite parent) {
        FontRegistry fontRegistry = FontUtil.getRegistry();
        GridData data;
        Composite comp = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        comp.setLayout(layout);

        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        comp.setLayoutData(gridData);

        Label title = new Label(comp, 1);
        title.setText("Login Successful!");
        data = new GridData(GridData.FILL_HORIZONTAL);
        title.setLayoutData(data);
        title.setFont(fontRegistry.get("bold+2"));
        title.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_BLUE));

        Label space = new Label(comp, SWT.NONE);
        data = new GridData(GridData.FILL_HORIZONTAL);
        space.setLayoutData(data);
        space.setText("");

        Label infoLabel = new Label(comp, SWT.NONE);
        data = new GridData(GridData.FILL_HORIZONTAL);
        infoLabel.setLayoutData(data);
        infoLabel.setText("Please note the following details about\nworking with the Kinetics OPDM server:");
        infoLabel.setFont(fontRegistry.get("bold+2"));

        // Read-only with the widget background so it reads like a label, while SWT.WRAP plus the
        // horizontal fill lets a long note wrap to the column width.
        Text infoText = new Text(comp, SWT.MULTI | SWT.WRAP);
        gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        infoText.setFont(fontRegistry.get("bold"));
        infoText.setLayoutData(gridData);
        infoText.setEditable(false);
        infoText.setBackground(this.getShell().getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        infoText
                .setText("* Once data is uploaded, it is no longer editable (e.g., study name, subject public ID, etc.)");

        this.setControl(comp);
        // Complete as soon as it is built, since the page has nothing to validate.
        this.setPageComplete(true);
    }

    /**
     * Nothing in this class changes the field, so Next is never offered from this page.
     */
    @Override
    public boolean canFlipToNextPage() {
        return pageComplete;
    }
}
