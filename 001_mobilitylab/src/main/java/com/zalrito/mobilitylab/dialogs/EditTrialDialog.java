/*
 * Lets the user edit one Trial in a title-area dialog: its test type, date, optional external ID,
 * notes and include-in-analysis flag, with its analysis log shown read-only. While the dialog is
 * open, widget listeners copy edits into the fields notes, includeInAnalysis and newDate. Only the
 * Save handler writes those fields, the external ID and the chosen test type back to the Trial.
 * The "Associate Raw Data" button is different: it changes the Trial at once. It may copy a chosen
 * .h5 file into the monitor data folder, then resets the upload flags and sets the file name,
 * date, status and log.
 */
package com.zalrito.mobilitylab.dialogs;

import com.zalrito.common.util.jvm.FileUtil;
import com.zalrito.common.util.jvm.ReturnStatus;
import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.modelproviders.TestTypesUtil;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.motionstudio.dialogs.DateTimeDialog;
import com.zalrito.motionstudio.properties.UserOptionsPropertyManager;
import com.zalrito.motionstudio.util.FontUtil;
import com.zalrito.motionstudio.util.ImageUtil;
import com.zalrito.motionstudio.util.WorkspaceUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Edit trial dialog
 */
public class EditTrialDialog extends TitleAreaDialog {

    private Text notesText;
    /**
     * Kept current by the notes field's modify listener; setText in createDialogArea fires that
     * listener, so this holds the trial's notes even if the user never types.
     */
    private String notes = "";
    private Text logText;
    private Trial trial;
    private Combo testTypesCombo;
    /**
     * testNames, conditionNames and testLabels are parallel arrays: index i of each describes the
     * same test type. Combo selection indices are used directly as indices into all three.
     */
    String testNames[];
    String conditionNames[];
    String testLabels[];
    /**
     * Stays null unless the calendar dialog returns a time; Save replaces the trial date only when
     * this is non-null.
     */
    Date newDate = null;
    Label dateLabel;
    private Text externalIdText;
    /**
     * Mirrors the checkbox: it is set from the trial when the area is built and updated on each
     * toggle, and Save copies it to the trial.
     */
    private boolean includeInAnalysis;
    Button includeInAnalysisDataCheckbox;
    /**
     * sdf renders the date label as a full timestamp with milliseconds and zone. importSdf parses
     * an eight-digit date, a dash and a six-digit time taken from a raw data file name.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z", Locale.US);
    SimpleDateFormat importSdf = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
    FontRegistry fontRegistry = FontUtil.getRegistry();

    public EditTrialDialog(Shell parentShell, Trial trial) {
        super(parentShell);
        this.trial = trial;
        // Element 0 of the returned list holds test names, element 1 condition names and element 2
        // display labels; the combo shows only the labels.
        List<String[]> testDefinitions = TestTypesUtil.getTestTypesAsStringArray(trial.getStudy(), false);
        testNames = testDefinitions.get(0);
        conditionNames = testDefinitions.get(1);
        testLabels = testDefinitions.get(2);        
    }

    @Override
    public void create() {
        super.create();
        setTitle("Edit Trial");
        setTitleImage(ImageUtil.TRIAL_32);
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        composite.setLayoutData(gridData);

        Group testGroup = new Group(composite, SWT.NONE);
        testGroup.setLayout(new GridLayout());
        gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        gridData.horizontalSpan = 2;
        testGroup.setLayoutData(gridData);
        testGroup.setText("Trial Type");
        testGroup.setFont(fontRegistry.get("bold+2"));

        testTypesCombo = new Combo(testGroup, SWT.READ_ONLY);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        testTypesCombo.setLayoutData(gridData);
        testTypesCombo.setItems(testLabels);

        // get the current trial type
        String currentTestName = "";
        String currentTestCondition = "";
        // With no test definition, name and condition stay empty, so the label built below is "
        // ()", which the lookup is not expected to find.
        if (trial.getTestDefinition() != null) {
            currentTestName = trial.getTestDefinition().getTestName();
            currentTestCondition = trial.getTestDefinition().getConditionName();
        }
        String testLabel = currentTestName;

        // the label carries the condition in parentheses unless it is the default condition
        if (!currentTestCondition.equals("default")) {
            testLabel += " (" + currentTestCondition + ")";
        }

        // A label that is not found (-1) falls back to the first entry, so pressing Save would
        // then assign that first test type to the trial.
        int currentTrialTypeIndex = MobilityLabPropertyManager.findIndex(testLabels, testLabel);
        if (currentTrialTypeIndex == -1) {
            currentTrialTypeIndex = 0;
        }
        testTypesCombo.select(currentTrialTypeIndex);

        // The listener is added after the initial select, so only user changes are recorded. It
        // stores the chosen label as the last selected trial type property and leaves the trial
        // unchanged until Save.
        testTypesCombo.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                int iTest = testTypesCombo.getSelectionIndex();
                String selection = testLabels[iTest];
                MobilityLabPropertyManager.getInstance().setPropertyValue(
                    "last_selected_trial_type", selection);

            }
        });

        Group dateComposite = new Group(composite, SWT.NONE);
        gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
        gridData.horizontalSpan = 2;
        dateComposite.setLayoutData(gridData);
        dateComposite.setText("Date/Time");
        dateComposite.setFont(fontRegistry.get("bold+2"));
        dateComposite.setLayout(new GridLayout(2, false));
        dateLabel = new Label(dateComposite, SWT.NONE);
        gridData = new GridData(SWT.BEGINNING, GridData.CENTER, true, false);
        gridData.widthHint = 300;
        dateLabel.setText(sdf.format(trial.getDate()));

        Button startTimeCustomCalendar = new Button(dateComposite, SWT.PUSH);
        startTimeCustomCalendar.setImage(ImageUtil.CALENDAR_16);
        gridData = new GridData(SWT.BEGINNING, GridData.CENTER, true, false);
        startTimeCustomCalendar.setFont(FontUtil.getRegistry().get("normal"));
        startTimeCustomCalendar.setLayoutData(gridData);
        startTimeCustomCalendar.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // DateTimeDialog reports back through ReturnStatus as epoch milliseconds; a null
                // result is treated as "no change". The picker always starts from the trial's
                // stored date, not from an earlier pick.
                ReturnStatus returnStatus = new ReturnStatus();
                DateTimeDialog dialog = new DateTimeDialog(composite.getShell(), returnStatus, trial.getDate().getTime());
                dialog.open();
                Long newEpochDate = (Long) returnStatus.getReturnObject();
                if (newEpochDate != null) {
                    newDate = new Date(newEpochDate);
                    dateLabel.setText(sdf.format(newDate));
                }
            }
        });

        // The external ID field exists only when this user option is on; Save checks the same
        // option before reading externalIdText.
        if (UserOptionsPropertyManager.getInstance()
                .isEnabled(UserOptionsPropertyManager.MOBILITY_LAB_USE_EXTERNAL_ID)) {

            Group externalIdComposite = new Group(composite, SWT.NONE);
            gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
            gridData.horizontalSpan = 2;
            externalIdComposite.setLayoutData(gridData);
            externalIdComposite.setText("External ID");
            externalIdComposite.setFont(fontRegistry.get("bold+2"));
            externalIdComposite.setLayout(new GridLayout(1, false));

            externalIdText = new Text(externalIdComposite, SWT.NONE);
            gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
            externalIdText.setLayoutData(gridData);
            externalIdText.setText(this.trial.getExternalId());
        }

        Label label;

        label = new Label(composite, SWT.NONE);
        label.setFont(fontRegistry.get("bold+2"));
        gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
        gridData.horizontalSpan = 2;
        label.setLayoutData(gridData);
        label.setText("Notes");

        notesText = new Text(composite, SWT.WRAP | SWT.MULTI);
        notesText.setFont(fontRegistry.get("normal+2"));
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        gridData.horizontalSpan = 2;
        gridData.heightHint = 100;
        gridData.widthHint = 500;
        notesText.setLayoutData(gridData);
        notesText.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                notes = notesText.getText();
            }
        });
        // Set after the listener is attached, so the notes field starts in sync with the trial.
        notesText.setText(trial.getNotes());

        // The log section appears only for a non-null, non-empty log.
        if (trial.getLog() != null && !trial.getLog().isEmpty()) {
            label = new Label(composite, SWT.NONE);
            label.setFont(fontRegistry.get("bold+2"));
            gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
            gridData.horizontalSpan = 2;
            label.setLayoutData(gridData);
            label.setText("Analysis Log");

            logText = new Text(composite, SWT.WRAP | SWT.MULTI | SWT.READ_ONLY);
            logText.setFont(fontRegistry.get("normal+2"));
            gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
            gridData.horizontalSpan = 2;
            gridData.heightHint = 100;
            gridData.widthHint = 500;
            logText.setLayoutData(gridData);
            logText.setText(trial.getLog());
        }

        includeInAnalysisDataCheckbox = new Button(composite, SWT.CHECK);
        includeInAnalysisDataCheckbox.setFont(fontRegistry.get("bold+2"));
        includeInAnalysisDataCheckbox.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                includeInAnalysis = includeInAnalysisDataCheckbox.getSelection();
            };
        });
        includeInAnalysisDataCheckbox.setText("Include trial in exports and reports?");
        // The field is seeded from the checkbox here, because the selection listener fires only on
        // user clicks.
        includeInAnalysisDataCheckbox.setSelection(trial.getIncludeInAnalysis());
        includeInAnalysis = includeInAnalysisDataCheckbox.getSelection();
        gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
        includeInAnalysisDataCheckbox.setLayoutData(gridData);

        return parent;

    }

    /**
     * Runs when "Associate Raw Data" is pressed. After the user confirms, it asks for one .h5 file
     * and makes sure a file with that name is in the workspace monitor data folder, copying it
     * there if needed. It then points the trial's data upload at that file. Every later change is
     * made directly on the trial, so pressing Cancel afterwards does not undo it.
     */
    private void associateData() {
        Shell activeShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        boolean b = MessageDialog.openConfirm(activeShell, "Associate Data",
            "This functionality enables you to associate a new raw data file with this trial. Do you wish to proceed?");

        if (!b) {
            return;
        }

        String[] FILTER_NAMES = { "Raw data files (*.h5)" };

        // These filter extensions are used to filter which files are displayed.
        String[] FILTER_EXTS = { "*.h5" };

        // Create a subdialog that selects a single *.h5 file.
        FileDialog dlg = new FileDialog(activeShell, SWT.SINGLE);
        dlg.setFilterNames(FILTER_NAMES);
        dlg.setFilterExtensions(FILTER_EXTS);
        dlg.open();

        // If the user selects cancel, the file name is empty
        if (dlg.getFileName().equals("")) {
            return;
        }

        // Rebuilds the full source path from the folder and name the dialog selected.
        File sourceFile = new File(dlg.getFilterPath() + File.separator + dlg.getFileName());

        String monitorDataFolder = WorkspaceUtil.getWorkingDataDirectoryAsFile().getPath() + File.separator
                + ModelProvider.MONITOR_DATA_FOLDER + File.separator;

        // first copy the file to the data directory if needed
        File targetFile = new File(monitorDataFolder + sourceFile.getName());
        // The file is copied only when no file of that name is already in the folder. An existing
        // file with the same name is reused as it is.
        if (!targetFile.exists()) {
            b = MessageDialog.openConfirm(activeShell, "Copy Data",
                "The file you are associating with this trial does not exist in your raw data folder and will be copied there.");
            if (!b) {
                return;
            }

            boolean success = false;
            // A false return and an IOException both end in the error message, and in both cases
            // the trial is left unchanged.
            try {
                success = FileUtil.copyFile(sourceFile, targetFile, true);
            } catch (IOException e) {
                success = false;
                e.printStackTrace();
            }
            if (!success) {
                MessageDialog.openError(
                    activeShell,
                    "Error Copying Data",
                    "The file you are associating with this trial could not be copied to your raw data folder.");
                return;
            }
        }

        // Clearing both upload flags marks the newly associated file as not yet uploaded anywhere.
        trial.getDataUpload().setFileName(dlg.getFileName());
        trial.getDataUpload().setUploaded(false);
        trial.getDataUpload().setUploadedToHttpBackup(false);

        // The date defaults to now. It is replaced only if the file name contains an 8-digit,
        // dash, 6-digit run that importSdf can parse; a parse failure is swallowed and the current
        // time is kept.
        Date trialDate = new Date();
        try {

            String regex = "[0-9][0-9][0-9][0-9][0-9][0-9][0-9][0-9]-[0-9][0-9][0-9][0-9][0-9][0-9]";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(dlg.getFileName());
            if (matcher.find()) {
                String match = matcher.group();
                trialDate = importSdf.parse(match);
            }
        } catch (Exception e) { // do nothing.
        }
        // The label shows the new date. If newDate was set earlier with the calendar, Save still
        // overrides this date with it.
        trial.setDate(trialDate);
        dateLabel.setText(sdf.format(trial.getDate()));
        // The trial is marked COMPLETE and its analysis log is cleared.
        trial.setStatus(Trial.TrialStatus.COMPLETE);
        trial.setLog("");
        MessageDialog.openInformation(activeShell, "Trial Data Associated",
            "The raw data file you chose is now associated with this trial.");

    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {

        // The blank label below stretches to fill the row, pushing "Associate Raw Data" to the
        // left and the other buttons to the right.
        parent.setLayout(new GridLayout(3, false));
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        parent.setLayoutData(gridData);

        // IGNORE_ID is not handled as OK or Cancel by the base dialog, so the attached listener
        // does all of this button's work.
        Button importButton = createButton(parent, IDialogConstants.IGNORE_ID, "Associate Raw Data", false);
        importButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                associateData();
            }
        });
        gridData = new GridData(SWT.BEGINNING, SWT.FILL, true, false);
        gridData.widthHint = 150;
        importButton.setLayoutData(gridData);

        Label space = new Label(parent, SWT.NONE);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        space.setLayoutData(gridData);

        // Save also uses IGNORE_ID, so it skips the base OK handling; its listener applies the
        // edits, sets the OK return code itself and closes the dialog.
        Button continueButton = createButton(parent, IDialogConstants.IGNORE_ID, "Save", true);
        continueButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Field edits are applied first. The test type change then goes through
                // ModelProvider, using the same combo index into testNames and conditionNames.
                trial.setNotes(notes);
                trial.setIncludeInAnalysis(includeInAnalysis);
                if (newDate != null) {
                    trial.setDate(newDate);
                }

                if (UserOptionsPropertyManager.getInstance().isEnabled(
                    UserOptionsPropertyManager.MOBILITY_LAB_USE_EXTERNAL_ID)) {
                    trial.setExternalId(externalIdText.getText());
                }

                int iTestSelection = testTypesCombo.getSelectionIndex();
                ModelProvider.getInstance().changeTrialTestType(trial, testNames[iTestSelection],
                    conditionNames[iTestSelection]);

                setReturnCode(IDialogConstants.OK_ID);
                close();
            }
        });

        Button cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
        cancelButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setReturnCode(IDialogConstants.CANCEL_ID);
                close();
            }
        });

    }

}
