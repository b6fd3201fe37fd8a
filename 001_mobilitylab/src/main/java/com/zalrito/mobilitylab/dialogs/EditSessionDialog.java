/*
 * Lets the user edit a session's type and notes and, on saving, optionally add either one trial or
 * one predefined test sequence to it. The constructor calls initData, which fills the parallel
 * test arrays and the sequence list before createDialogArea builds widgets from them. If the
 * session's earliest trial is an ICTSIB test, only one sequence is offered and no single-trial
 * controls are built. The two add checkboxes exclude each other, and the Save handler reads
 * whichever combo is active and passes the choice to ModelProvider.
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

public class EditSessionDialog extends TitleAreaDialog {

	private Text notesText;
	
	private Text typeText;

	FontRegistry fontRegistry;
	
	Session session;
	
	/**
	 * testNames, conditionNames and testLabels are parallel: the trial combo shows testLabels, so
	 * selection index i maps to testNames[i] and conditionNames[i].
	 */
	String[] testNames;
	String[] conditionNames;
	String[] testLabels;
	String[] testSequenceDefinitions;
	
	/**
	 * Once set in initData, this decides whether createDialogArea builds the single-trial checkbox
	 * and combo, and whether the Save handler reads them.
	 */
	boolean isCTSIB = false;

	private Combo testTypesCombo;
	
	private Combo sequenceTypesCombo;
	
	/**
	 * addTestCheckbox and testTypesCombo stay null when isCTSIB is true, so code that may run in
	 * that mode must check before using them.
	 */
	Button addSequenceCheckbox;
	Button addTestCheckbox;

	public EditSessionDialog(Shell parentShell, Session session) {
		super(parentShell);
		this.fontRegistry = FontUtil.getRegistry();
		this.session = session;
		// Must run before create(), because createDialogArea reads the arrays filled here.
		initData();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(500, 300);
	}
	
	@Override
	public void create() {
        super.create();
        setTitle("Edit Session");
        setTitleImage(ImageUtil.SESSION_32);
    }
	
	private void initData() {
		// The returned list is read by position: names at 0, conditions at 1, labels at 2.
		List<String[]> testDefinitions = TestTypesUtil.getTestTypesAsStringArray(session.getStudy());
		testNames = testDefinitions.get(0);
		conditionNames = testDefinitions.get(1);
		testLabels = testDefinitions.get(2);

		List<Trial> sessionTrials = session.provideDateSortedTrials();
		// Only the first date-sorted trial is checked, so the ICTSIB mode depends on the session's
		// earliest trial.
		if (!sessionTrials.isEmpty() && sessionTrials.get(0).getTestDefinition().getTestName().equals("ICTSIB")) {
			isCTSIB = true;
			testSequenceDefinitions = new String[] { "ICTSIB" };
		} else {
			testSequenceDefinitions = TestSequenceUtil.getTestSequenceDefinitionsAsStringArray(session.getStudy(), false);
			List<String> testSequenceList = new ArrayList<>();
			testSequenceList.addAll(Arrays.asList(testSequenceDefinitions));
			// The placeholder is inserted after sorting so it stays first: definitions {"B","A"}
			// become {"None (add-hoc)","A","B"}.
			Collections.sort(testSequenceList);
			testSequenceList.add(0, "None (add-hoc)");
			testSequenceDefinitions = testSequenceList.toArray(new String[testSequenceList.size()]);
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.setLayout(new GridLayout());
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gridData);
		
		{
			/*
			 * create optional test
			 */

			// create group
			Group testGroup = new Group(composite, SWT.NONE);
			testGroup.setLayout(new GridLayout(2, false));
			gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
			gridData.horizontalSpan = 2;
			testGroup.setLayoutData(gridData);
			testGroup.setFont(fontRegistry.get("bold+2"));

			if (!isCTSIB) {
				// create 'add test' checkbox
				addTestCheckbox = new Button(testGroup, SWT.CHECK);
				addTestCheckbox.setText("Add Single Trial");
				addTestCheckbox.setSelection(false);
				addTestCheckbox.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// Checking this box unchecks the sequence box and disables its combo, so
						// at most one of the two additions is selected at Save time.
						if (addTestCheckbox.getSelection()) {
							testTypesCombo.setEnabled(true);
							if (addSequenceCheckbox.getSelection()) {
								addSequenceCheckbox.setSelection(false);
								sequenceTypesCombo.setEnabled(false);
							}
						} else {
							testTypesCombo.setEnabled(false);
						}
					}
				});

				// create test combo
				testTypesCombo = new Combo(testGroup, SWT.READ_ONLY);
				gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
				testTypesCombo.setLayoutData(gridData);
				testTypesCombo.setItems(testLabels);
				String currentTrialType = MobilityLabPropertyManager.getInstance().getPropertyValue("last_selected_trial_type");
				// A label that is no longer among testLabels gives -1, and the combo falls back to
				// the first entry.
				int currentTrialTypeIndex = MobilityLabPropertyManager.findIndex(testLabels, currentTrialType);
				if (currentTrialTypeIndex == -1) {
					currentTrialTypeIndex = 0; // re-default
				}
				// Selecting before the modify listener is attached keeps this restored value from
				// being written back to the property.
				testTypesCombo.select(currentTrialTypeIndex);
				testTypesCombo.addModifyListener(new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent e) {
						int iTest = testTypesCombo.getSelectionIndex();
						// Saves the label, not the test name, so the next dialog can look it up in
						// testLabels again.
						String selection = testLabels[iTest];
						MobilityLabPropertyManager.getInstance().setPropertyValue("last_selected_trial_type", selection);
					}
				});
				// The combo starts disabled and is enabled only while its checkbox is checked.
				testTypesCombo.setEnabled(false);

				addTestCheckbox.setToolTipText("Initialize your session with a single test.");
				testTypesCombo.setToolTipText("Initialize your session with a single test.");
			}
			
			// create 'add sequence' checkbox
			addSequenceCheckbox = new Button(testGroup, SWT.CHECK);
			addSequenceCheckbox.setText("Add Sequence");
			addSequenceCheckbox.setSelection(false);
			addSequenceCheckbox.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (addSequenceCheckbox.getSelection()) {
						sequenceTypesCombo.setEnabled(true);
						// The null check covers the ICTSIB mode, where the single-trial checkbox
						// is never created.
						if (addTestCheckbox != null && addTestCheckbox.getSelection()) {
							addTestCheckbox.setSelection(false);
							testTypesCombo.setEnabled(false);
						}
					} else {
						sequenceTypesCombo.setEnabled(false);
					}
				}
			});

			// create sequence combo
			sequenceTypesCombo = new Combo(testGroup, SWT.READ_ONLY);
			gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
			sequenceTypesCombo.setLayoutData(gridData);
			sequenceTypesCombo.setItems(testSequenceDefinitions);
			sequenceTypesCombo.select(TestSequenceUtil.getCurrentSelectedIndex(session.getStudy(), testSequenceDefinitions));
			sequenceTypesCombo.setEnabled(false);

			addSequenceCheckbox.setToolTipText("Initialize your session with a sequence of predetermined tests.");
			sequenceTypesCombo.setToolTipText("Initialize your session with a sequence of predetermined tests.");
		}
		
		{
			Label label = new Label(composite, SWT.NONE);
			label.setFont(fontRegistry.get("bold+2"));
			gridData = new GridData(GridData.END, GridData.BEGINNING, false, false);
			label.setLayoutData(gridData);
			label.setText("Type");
			
			typeText = new Text(composite, SWT.NONE);
			typeText.setFont(fontRegistry.get("normal+2"));
			gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
			typeText.setLayoutData(gridData);
			typeText.setToolTipText("You can specify a type for the session, such as \"Baseline\". This can help you manage your data during analysis.");
			// Type and notes are filled from the session here and written back only when Save is
			// pressed.
			typeText.setText(session.getType());
		}
		
		{
			Label label = new Label(composite, SWT.NONE);
			label.setFont(fontRegistry.get("bold+2"));
			gridData = new GridData(GridData.END, GridData.BEGINNING, false, false);
			label.setLayoutData(gridData);
			label.setText("Notes");
			
			notesText = new Text(composite, SWT.MULTI | SWT.WRAP);
			notesText.setFont(fontRegistry.get("normal+2"));
			gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
			notesText.setLayoutData(gridData);
			notesText.setText(session.getNotes());
		}
		
		return parent;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		parent.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData(GridData.END, SWT.FILL, true, false);
		parent.setLayoutData(gridData);
		Button continueButton = createButton(parent, 9, "Save", true);
		continueButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Type and notes are saved whether or not a trial or sequence is added.
				session.setNotes(notesText.getText());
				session.setType(typeText.getText());
				
				// The isCTSIB test comes first and short-circuits, so addTestCheckbox is read only
				// when it was built.
				if (!isCTSIB && addTestCheckbox.getSelection()) {
					String selectedTestName = testTypesCombo.getText();
					MobilityLabPropertyManager.getInstance().setPropertyValue("current_test_type", selectedTestName);

					int iTestSelection = testTypesCombo.getSelectionIndex();
					// The combo index picks the matching entries in the parallel name and
					// condition arrays.
					ModelProvider.getInstance().addTrialToSession(session, testNames[iTestSelection], conditionNames[iTestSelection]);
				}
				
				if (addSequenceCheckbox.getSelection()) {
					String selectedTestSequenceName = sequenceTypesCombo.getText();
					MobilityLabPropertyManager.getInstance().setPropertyValue("current_test_sequence_type", selectedTestSequenceName);

					int iSequenceSelection = sequenceTypesCombo.getSelectionIndex();
					// The sequence is passed by its displayed string, which can be the "None
					// (add-hoc)" placeholder at index 0.
					ModelProvider.getInstance().addSequenceToSession(session, testSequenceDefinitions[iSequenceSelection]);
				}
				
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
}
