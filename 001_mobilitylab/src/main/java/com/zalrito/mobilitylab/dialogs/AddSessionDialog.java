/*
 * Creates a new Session for a StudySubject and can seed it with one trial or one predefined test
 * sequence. Before any widgets exist, the constructor loads parallel test arrays and a sorted
 * sequence list, which fill two read-only combos. Two checkboxes act as mutually exclusive
 * switches: each enables its combo and copies that combo's text into the editable Type field. On
 * Add, ModelProvider creates the session, the type is set, and then the chosen trial or sequence
 * is added. The last chosen trial label and the current test and sequence names are stored through
 * MobilityLabPropertyManager.
 */
package com.zalrito.mobilitylab.dialogs;

import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.modelproviders.TestSequenceUtil;
import com.zalrito.mobilitylab.cs.modelproviders.TestTypesUtil;
import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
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
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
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

public class AddSessionDialog extends TitleAreaDialog {

	private Text notesText;
	private Text typeText;
	
	FontRegistry fontRegistry = FontUtil.getRegistry();
	StudySubject studySubject;
	
	/**
	 * Indexed together: the combo shows testLabels, and its selection index picks the matching
	 * entries in testNames and conditionNames.
	 */
	String [] testNames;
	String [] conditionNames;
	String [] testLabels;
	/**
	 * Kept in sorted order, so a sequence combo index maps straight back into this array.
	 */
	String [] testSequenceDefinitions;
	
	private Combo testTypesCombo;
	private Combo sequenceTypesCombo;
	Button addSequenceCheckbox;
	Button addTestCheckbox;

	public AddSessionDialog(Shell parentShell, StudySubject studySubject) {
		super(parentShell);
		this.studySubject = studySubject;
		// Runs before createDialogArea, because the combos are filled from the arrays it sets.
		initData();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(500, 300);
	}

	@Override
	public void create() {
		super.create();
		setTitle("Add a Session");
		setMessage("Choose the test sequence to initialize this new session with", IMessageProvider.INFORMATION);
		setTitleImage(ImageUtil.SESSION_32);
	}
	
	private void initData() {
		// Expects names at position 0, conditions at 1 and labels at 2.
		List<String []> testDefinitions = TestTypesUtil.getTestTypesAsStringArray(studySubject.getStudy());
		testNames = testDefinitions.get(0);
		conditionNames = testDefinitions.get(1);
		testLabels = testDefinitions.get(2);
		// This local shadows the field, which is assigned only after sorting.
		String[] testSequenceDefinitions = TestSequenceUtil.getTestSequenceDefinitionsAsStringArray(studySubject.getStudy(), true);
		
		// Sorts the test sequence definitions alphabetically
		List<String> testSequenceList = new ArrayList<String>();
		testSequenceList.addAll(Arrays.asList(testSequenceDefinitions));
		// Natural String order is case-sensitive, so "Walk" sorts before "sway" because uppercase
		// letters come first.
		Collections.sort(testSequenceList);
		testSequenceDefinitions = testSequenceList.toArray(new String[testSequenceList.size()]);
		
		this.testSequenceDefinitions = testSequenceDefinitions;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.setLayout(new GridLayout());

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gridData);
		
		// Test Group
		Group testGroup = new Group(composite, SWT.NONE);
		testGroup.setLayout(new GridLayout(2, false));
		gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		gridData.horizontalSpan = 2;
		testGroup.setLayoutData(gridData);
		testGroup.setFont(fontRegistry.get("bold+2"));
		
		// Add single test option
		addTestCheckbox = new Button(testGroup, SWT.CHECK);
		addTestCheckbox.setText("Add Single Trial");
		addTestCheckbox.setSelection(false);
		addTestCheckbox.addSelectionListener(new SelectionAdapter() {			
			public void widgetSelected(SelectionEvent e) {
				if (addTestCheckbox.getSelection()) {
					testTypesCombo.setEnabled(true);
					// setSelection does not fire a selection event, so the other checkbox's
					// listener never runs and its combo must be disabled here.
					if (addSequenceCheckbox.getSelection()) {
						addSequenceCheckbox.setSelection(false);
						sequenceTypesCombo.setEnabled(false);
					}
					typeText.setText(testTypesCombo.getText());
				} else {
					testTypesCombo.setEnabled(false);
					typeText.setText("");
				}
			}
		});		
		
		// Test options
		testTypesCombo = new Combo(testGroup, SWT.READ_ONLY);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		testTypesCombo.setLayoutData(gridData);
			
		testTypesCombo.setItems(testLabels);

		// Select currently selected test
		String currentTrialType = MobilityLabPropertyManager.getInstance().getPropertyValue("last_selected_trial_type");
		// The -1 case covers a saved label that no longer appears in testLabels, and the first
		// test is then selected.
		int currentTrialTypeIndex = MobilityLabPropertyManager.findIndex(testLabels, currentTrialType);
		if (currentTrialTypeIndex == -1) {
			currentTrialTypeIndex = 0;
		}
		// The listener is attached after this select, so the initial selection does not rewrite
		// the stored property.
		testTypesCombo.select(currentTrialTypeIndex);

		// Set listener for when a different option is chosen
		testTypesCombo.addModifyListener(new ModifyListener() {			
			public void modifyText(ModifyEvent e) {
				int iTest = testTypesCombo.getSelectionIndex();
				// Stores the chosen label for the next time the dialog opens and mirrors it into
				// Type.
				String selection = testLabels[iTest];
				MobilityLabPropertyManager.getInstance().setPropertyValue("last_selected_trial_type", selection);
				typeText.setText(testTypesCombo.getText());
			}
		});
		
		// Stays disabled until the checkbox is ticked, even though an item is already selected.
		testTypesCombo.setEnabled(false);
		addTestCheckbox.setToolTipText("Initialize your session with a single test.");
		testTypesCombo.setToolTipText("Initialize your session with a single test.");

		// Add sequence option
		addSequenceCheckbox = new Button(testGroup, SWT.CHECK);
		addSequenceCheckbox.setText("Add Sequence");
		addSequenceCheckbox.setSelection(false);
		addSequenceCheckbox.addSelectionListener(new SelectionAdapter() {			
			public void widgetSelected(SelectionEvent e) {
				if (addSequenceCheckbox.getSelection()) {
					sequenceTypesCombo.setEnabled(true);
					if (addTestCheckbox.getSelection()) {
						addTestCheckbox.setSelection(false);
						testTypesCombo.setEnabled(false);
					}
					// Copies the sequence name as the default type, which the user may still edit.
					typeText.setText(sequenceTypesCombo.getText());
				} else {
					sequenceTypesCombo.setEnabled(false);
					typeText.setText("");
				}
			}
		});		
		
		// Test sequence options
		sequenceTypesCombo = new Combo(testGroup, SWT.READ_ONLY);
		gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		sequenceTypesCombo.setLayoutData(gridData);
			
		sequenceTypesCombo.setItems(testSequenceDefinitions);

		// Select currently selected test sequence
		sequenceTypesCombo.select(TestSequenceUtil.getCurrentSelectedIndex(studySubject.getStudy(), testSequenceDefinitions));
		sequenceTypesCombo.setEnabled(false);
		addSequenceCheckbox.setToolTipText("Initialize your session with a sequence of predetermined tests.");
		sequenceTypesCombo.setToolTipText("Initialize your session with a sequence of predetermined tests.");

		// Set listener for when a different option is chosen
		sequenceTypesCombo.addModifyListener(new ModifyListener() {			
			public void modifyText(ModifyEvent e) {
				typeText.setText(sequenceTypesCombo.getText());
			}
		});				
		
		// Type
		Label label = new Label(composite, SWT.NONE);
		label.setFont(fontRegistry.get("bold+2"));
		gridData = new GridData(GridData.END, SWT.BEGINNING, false, false);
		label.setLayoutData(gridData);
		label.setText("Type");
		
		// Type text
		typeText = new Text(composite, SWT.NONE);
		typeText.setFont(fontRegistry.get("normal+2"));
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		typeText.setLayoutData(gridData);
		typeText.setToolTipText("You can specify a type for the session, such as \"Baseline\". This can help you manage your data during analysis.");
		
		// Notes
		label = new Label(composite, SWT.NONE);
		label.setFont(fontRegistry.get("bold+2"));
		gridData = new GridData(GridData.END, SWT.BEGINNING, false, false);
		label.setLayoutData(gridData);
		label.setText("Notes");
		
		// Notes text
		notesText = new Text(composite, SWT.MULTI  | SWT.WRAP);
		notesText.setFont(fontRegistry.get("normal+2"));
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		notesText.setLayoutData(gridData);
			
		return parent;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		
		parent.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData(GridData.END, SWT.FILL, true, false);
		parent.setLayoutData(gridData);
		
		// IGNORE_ID carries no built-in OK handling, so the listener sets the return code and
		// closes.
		Button continueButton = createButton(parent, IDialogConstants.IGNORE_ID, "Add", true);
		continueButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {

				// Add the session
				Session session = ModelProvider.getInstance().addSession(studySubject, notesText.getText());
				session.setType(typeText.getText());
				
				// Only one branch can run: the checkboxes clear each other, and a ticked test box
				// is checked first.
				if (addTestCheckbox.getSelection()) {

					// Add the selected test
					String selectedTestName = testTypesCombo.getText();

					// Set the current test type
					MobilityLabPropertyManager.getInstance().setPropertyValue("current_test_type", selectedTestName);
					// The index maps a label back into the parallel arrays, e.g. index 2 uses
					// testNames[2] and conditionNames[2].
					int iTestSelection = testTypesCombo.getSelectionIndex();
					ModelProvider.getInstance().addTrialToSession(session, testNames[iTestSelection], conditionNames[iTestSelection]);	

				} else if (addSequenceCheckbox.getSelection()) {

					// Set current test sequence
					String selectedTestSequenceName = sequenceTypesCombo.getText();
					MobilityLabPropertyManager.getInstance().setPropertyValue("current_test_sequence_type", selectedTestSequenceName);

					int iSequenceSelection = sequenceTypesCombo.getSelectionIndex();
					// Passes the sorted sequence string at the selected combo index.
					ModelProvider.getInstance().addSequenceToSession(session, testSequenceDefinitions[iSequenceSelection]);	
				}

				setReturnCode(OK);
				close();
			}
		});

		Button cancelButton = createButton(parent, CANCEL, "Cancel", false);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				setReturnCode(CANCEL);
				close();
			}
		});
	}

	@Override
	protected boolean canHandleShellCloseEvent() {
		// Ignores the window-frame close request, so the dialog ends only through Add or Cancel.
		return false;
	}
}
