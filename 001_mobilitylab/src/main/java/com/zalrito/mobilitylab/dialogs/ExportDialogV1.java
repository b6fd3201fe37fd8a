/*
 * A deprecated data-export dialog: create sets its title, an information message and an image.
 * Building the dialog area throws UnsupportedOperationException, and so does adding the filter
 * group. Since JFace builds the area inside create, creating the dialog fails at that point. The
 * remaining fields hold the export option checkboxes, the trial filter panel and its toggle state.
 */
package com.zalrito.mobilitylab.dialogs;

import com.zalrito.mobilitylab.composites.TrialFilterComposite;
import com.zalrito.mobilitylab.cs.export.GraphScope;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.motionstudio.util.DialogUtil;
import com.zalrito.motionstudio.util.FontUtil;
import com.zalrito.motionstudio.util.ImageUtil;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

/**
 * Export data dialog.
 */
@Deprecated
public class ExportDialogV1 extends TitleAreaDialog {

    Composite mainComposite;
    Button exportSummaryAnalysisResultsCheckbox;
    Button exportDetailedAnalysisResultsCheckbox;
    Button exportRawDataCheckbox;
    Button exportXMLCheckbox;
    Button compressExportCheckbox;
    Button includeAllGaitCyclesCheckbox;
    GraphScope analysisScope;
    Group filterGroup;
    Button filtersConfigButton;
    boolean filterConfigViewable = false;
    TrialFilterComposite trialFilter;
    Study study;
    FontRegistry fontRegistry = FontUtil.getRegistry();
    Composite parent;

    public ExportDialogV1(Shell parentShell, GraphScope analysisScope, Study study) {
        super(parentShell);
        this.analysisScope = analysisScope;
        this.study = study;
    }

    @Override
    public void create() {
        super.create();
        setTitle("Export Data");
        setMessage("You are about to export data from your study", IMessageProvider.INFORMATION);
        setTitleImage(ImageUtil.SPREADSHEET_32);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returning false makes the dialog ignore the shell's own close request, so it can only be
     * closed through its buttons.
     */
    @Override
    protected boolean canHandleShellCloseEvent() {
        return false;
    }

    private void addFilterGroup() {
        throw new UnsupportedOperationException();
    }

    /*
     * Remove the filter category panel from the dialog.
     */
    private void removeFilterGroup() {
        // The filter is saved before its widgets are disposed, so its settings outlive the panel.
        trialFilter.save();
        Control[] children = filterGroup.getChildren();
        for (int i = 0; i < children.length; i++) {
            Control child = children[i];
            child.dispose();
        }
        filterGroup.dispose();
        trialFilter = null;
        DialogUtil.repackComposite(parent);
        DialogUtil.repackComposite(parent);
        // Clearing the flag and restoring the EXPAND icon mark the filter panel as closed, so the
        // toggle button can open it again.
        filterConfigViewable = false;
        filtersConfigButton.setImage(ImageUtil.EXPAND);
    }

}
