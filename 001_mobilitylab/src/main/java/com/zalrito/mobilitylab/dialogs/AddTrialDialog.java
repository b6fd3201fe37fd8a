/*
 * Builds a modal dialog that adds a single trial, a named trial sequence, or both to an existing
 * session, with optional notes applied to every trial it creates. The constructor runs initData
 * first, which loads the parallel test name, condition and label arrays and the sequence list;
 * createDialogArea then builds its widgets from those arrays. ICTSIB sessions get only the
 * sequence controls, and the single-trial widgets stay null for them. Pressing Add reads both
 * checkboxes, creates the trials through ModelProvider, sets their notes and closes with OK.
 */
package com.zalrito.mobilitylab.dialogs;

import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.modelproviders.TestSequenceUtil;
import com.zalrito.mobilitylab.cs.modelproviders.TestTypesUtil;
import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.motionstudio.util.FontUtil;
import com.zalrito.motionstudio.util.ImageUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.window.Window;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Fields that are not private are still used only inside this dialog; isCTSIB decides which
 * widgets exist and which branches of the Add handler may touch them.
 */
public class AddTrialDialog extends TitleAreaDialog {

    private FontRegistry fontRegistry;
    private Combo testTypesCombo;
    private Combo sequenceTypesCombo;
    private Text notesText;

    Button addSequenceCheckbox;
    Button addTestCheckbox;
    
    boolean isCTSIB = false;

    /**
     * Parallel arrays from TestTypesUtil: the same index in testNames, conditionNames and
     * testLabels describes one test type, and that index is the combo selection.
     */
    String testNames[];
    String conditionNames[];
    String testLabels[];

    /**
     * Holds the sorted sequence names, with the ad hoc entry first, or just "ICTSIB" for an ICTSIB
     * session.
     */
    String testSequenceDefinitions[];

	private Session session;

    public AddTrialDialog(Shell parentShell, Session session) {
	super(parentShell);
	fontRegistry = FontUtil.getRegistry();
	this.session = session;
	// Must run before the dialog area is built, because createDialogArea fills the combos from
	// these arrays.
	initData();
    }

    @Override
    public void create() {
	super.create();
	setTitle("Add Trials");
	setMessage("Add Trials or Trial Sequences to an Existing Session", IMessageProvider.INFORMATION);
	setTitleImage(ImageUtil.TRIAL_32);
    }

    private void initData(){
	// The returned list is read by position: 0 holds the test names, 1 the condition names and 2
	// the display labels.
	List<String[]> testDefinitions = TestTypesUtil.getTestTypesAsStringArray(session.getStudy());
	testNames = testDefinitions.get(0);
	conditionNames = testDefinitions.get(1);
	testLabels = testDefinitions.get(2);
	
        // ICTSIB sessions only offer the ICTSIB sequence and no single trials
        List<Trial> sessionTrials = session.provideDateSortedTrials();
        // Only the earliest trial by date is inspected; an empty session always takes the general
        // branch.
        if (!sessionTrials.isEmpty() && sessionTrials.get(0).getTestDefinition().getTestName().equals("ICTSIB")) {
            isCTSIB = true;
            testSequenceDefinitions = new String[] {"ICTSIB"};
        } else {
            // Sorts the definitions and puts the ad hoc entry at index 0; for example {"B","A"}
            // becomes {"None (add-hoc)","A","B"}.
            testSequenceDefinitions = TestSequenceUtil.getTestSequenceDefinitionsAsStringArray(session.getStudy(), false);
            List<String> testSequenceList = new ArrayList<>();
            testSequenceList.addAll(Arrays.asList(testSequenceDefinitions));
            Collections.sort(testSequenceList);
            testSequenceList.add(0, "None (add-hoc)");
            testSequenceDefinitions = testSequenceList.toArray(new String[testSequenceList.size()]);
        }
    }

    @Override
    protected Control createDialogArea(Composite parent) {
	parent.setLayout(new GridLayout());
	Composite composite = new Composite(parent, SWT.NONE);
	composite.setLayout(new GridLayout(1, false));
	GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
	composite.setLayoutData(gridData);

	Group testGroup = new Group(composite, SWT.NONE);
	testGroup.setLayout(new GridLayout(2, false));
	gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
	testGroup.setLayoutData(gridData);
	testGroup.setFont(fontRegistry.get("bold+2"));

        // For ICTSIB sessions, addTestCheckbox and testTypesCombo are never created and stay null,
        // so every later use must be guarded by isCTSIB.
        if (!(isCTSIB)) {
            addTestCheckbox = new Button(testGroup, SWT.CHECK);
            addTestCheckbox.setText("Add Single Trial");
            addTestCheckbox.setSelection(false);

            addTestCheckbox.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent e) {
        	    if (addTestCheckbox.getSelection()) {
        		testTypesCombo.setEnabled(true);
        	    } else {
        		testTypesCombo.setEnabled(false);
        	    }
        	}
            });

            testTypesCombo = new Combo(testGroup, SWT.READ_ONLY);
            gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
            testTypesCombo.setLayoutData(gridData);
            testTypesCombo.setItems(testLabels);

            // Restores the last chosen trial type by label; findIndex gives -1 when the stored
            // label is absent, and the first entry is used instead.
            String currentTrialType = MobilityLabPropertyManager.getInstance().getPropertyValue("last_selected_trial_type");
            int currentTrialTypeIndex = MobilityLabPropertyManager.findIndex(testLabels, currentTrialType);
            if (currentTrialTypeIndex == -1) {
                currentTrialTypeIndex = 0;
            }
            testTypesCombo.select(currentTrialTypeIndex);

            // Saves the chosen label back to the property store on each change, so the next dialog
            // opens with it preselected.
            testTypesCombo.addModifyListener(new ModifyListener() {
        	public void modifyText(ModifyEvent e) {
        	    int iTest = testTypesCombo.getSelectionIndex();
        	    String selection = testLabels[iTest];
        	    MobilityLabPropertyManager.getInstance().setPropertyValue("last_selected_trial_type", selection);
        	}
            });

    	// Both combos start disabled and are enabled only while their checkbox is ticked, by the
    	// selection listeners above.
    	testTypesCombo.setEnabled(false);
        }
	addSequenceCheckbox = new Button(testGroup, SWT.CHECK);
	addSequenceCheckbox.setText("Add Sequence");
	addSequenceCheckbox.setSelection(false);
	addSequenceCheckbox.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent e) {
		if (addSequenceCheckbox.getSelection()) {
		    sequenceTypesCombo.setEnabled(true);
		} else {
		    sequenceTypesCombo.setEnabled(false);
		}
	    }
	});

	sequenceTypesCombo = new Combo(testGroup, SWT.READ_ONLY);
	gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
	sequenceTypesCombo.setLayoutData(gridData);
	sequenceTypesCombo.setItems(testSequenceDefinitions);
	// The starting sequence index comes from TestSequenceUtil and is based on the study and the
	// combined list, including the ad hoc entry where present.
	sequenceTypesCombo.select(TestSequenceUtil.getCurrentSelectedIndex(session.getStudy(), testSequenceDefinitions));
	sequenceTypesCombo.setEnabled(false);

	Label label = new Label(composite, SWT.NONE);
	label.setFont(fontRegistry.get("bold+2"));
	gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
	label.setLayoutData(gridData);
	label.setText("Notes");

	notesText = new Text(composite, SWT.MULTI | SWT.WRAP);
	notesText.setFont(fontRegistry.get("normal+2"));
	gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
	gridData.heightHint = 150;
	notesText.setLayoutData(gridData);

	return parent;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {

	parent.setLayout(new GridLayout(2, false));
	GridData gridData = new GridData(GridData.END, SWT.FILL, true, false);
	parent.setLayoutData(gridData);
	// IGNORE_ID is passed, so the default Dialog button handling does not close the dialog; this
	// listener does all the work and sets the return code itself.
	Button continueButton = createButton(parent, IDialogConstants.IGNORE_ID, "Add", true);
	continueButton.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent e) {
		// The isCTSIB test is evaluated first and short-circuits, so the null addTestCheckbox of
		// an ICTSIB session is never read.
		if (!isCTSIB && addTestCheckbox.getSelection()) {
		    int iTestSelection = testTypesCombo.getSelectionIndex();
		    // The combo index picks matching entries from the name and condition arrays, because
		    // all three arrays share their order.
		    Trial trial = ModelProvider.getInstance().addTrialToSession(session, testNames[iTestSelection], conditionNames[iTestSelection]);
		    if (!notesText.getText().isEmpty()) {
			trial.setNotes(notesText.getText());
		    } else {
			trial.setNotes("");
		    }
		}
		// A sequence may be added in the same press as a single trial; the notes text is copied to
		// each trial that is created.
		if (addSequenceCheckbox.getSelection()) {
		    int iSequenceSelection = sequenceTypesCombo.getSelectionIndex();
		    List<Trial> trials = ModelProvider.getInstance().addSequenceToSession(session, testSequenceDefinitions[iSequenceSelection]);
		    // addSequenceToSession may return null, in which case no notes are set.
		    if (trials != null) {
			if (!notesText.getText().isEmpty()) {
			    for (Trial trial : trials) {
				trial.setNotes(notesText.getText());
			    }
			} else {
			    for (Trial trial : trials) {
				trial.setNotes("");
			    }
			}
		    }
		}
		// Closes with OK even when neither checkbox is ticked and nothing was added.
		setReturnCode(Window.OK);
		close();
	    }
	});

	Button cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
	cancelButton.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent e) {
		setReturnCode(Window.CANCEL);
		close();
	    }
	});
    }

}
