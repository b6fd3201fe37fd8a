package com.zalrito.mobilitylab.composites;

import cc.alcina.framework.common.client.Reflections;

import com.zalrito.common.util.jvm.ReturnStatus;
import com.zalrito.mobilitylab.cs.export.ExportContentDefinition;
import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.cs.modelproviders.TestSequenceUtil;
import com.zalrito.mobilitylab.cs.modelproviders.TestTypesUtil;
import com.zalrito.mobilitylab.cs.persistent.ProtocolDefinition;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.motionstudio.Activator;
import com.zalrito.motionstudio.dialogs.DateTimeDialog;
import com.zalrito.motionstudio.util.FontUtil;
import com.zalrito.motionstudio.util.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Composite that allows the user to create a set of filters used to exclude
 * trials with various characteristics.
 */

public class TrialFilterComposite extends Composite {
	/**
	 * The "bold" and "normal" entries used below must be registered in this font registry.
	 */
	FontRegistry fontRegistry = FontUtil.getRegistry();
	// GUI controls
	Button filterBySessionTypeCheckbox, filterByTestTypeCheckbox, filterByTestConditionCheckbox, excludeBeforeCheckbox,
			excludeAfterCheckbox;
	Button startDateCalendar, endDateCalendar;
	Combo sequenceTypesCombo, testTypesCombo, testConditionsCombo;
	String[] sequenceNames, testNames, testConditions;
	Label startDateLabel, endDateLabel;
	Date startDate, endDate;
	// needed to create the list of trial types
	Study study;
	// for displaying the dates properly
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z", Locale.US);

	/**
	 * The filters object is written back only by save(); until then it keeps its original values.
	 */
	private ExportContentDefinition.TrialFilters trialFilters;

	public TrialFilterComposite(final Composite parent, Study study, ExportContentDefinition.TrialFilters trialFilters) {
		super(parent, SWT.NONE);
		this.study = study;
		this.trialFilters = trialFilters;
		// The dates are copied so that picks in the date dialogs change only these fields until
		// save(). Both stored dates must be non-null or construction fails here.
		this.startDate = new Date(trialFilters.getStartDate().getTime());
		this.endDate = new Date(trialFilters.getEndDate().getTime());

		// Captured once to serve as the parent shell for the date dialogs opened from the calendar
		// buttons.
		final Shell activeShell = this.getShell();

		// init test sequence types and names
		initData();

		// The data arrays must be filled before this point because the combos below load their
		// items from them.
		GridLayout gridLayout = new GridLayout();
		this.setLayout(gridLayout);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		this.setLayoutData(gridData);

		Composite filterGroup = new Composite(this, SWT.NONE);
		// Four columns per row: label, checkbox, then either a combo spanning two columns or a
		// calendar button plus a date label.
		filterGroup.setLayout(new GridLayout(4, false));
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		filterGroup.setLayoutData(gridData);

		Label label = new Label(filterGroup, SWT.NONE);
		label.setText("You can use the following options to further "
				+ "refine the trials that are included");
		gridData = new GridData(GridData.CENTER, GridData.CENTER, true, false);
		gridData.horizontalSpan = 4;
		label.setLayoutData(gridData);
		label.setFont(fontRegistry.get("bold"));

		Label space = new Label(filterGroup, SWT.NONE);
		space.setText(" ");
		gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		gridData.horizontalSpan = 4;
		space.setLayoutData(gridData);

		// controls to filter based upon the sequence type
		label = new Label(filterGroup, SWT.NONE);
		// Only the label wording depends on the application state; the filter it controls is the
		// same.
		if (Activator.getApplicationState().equals("MOBILITY_CLINIC")) {
			label.setText("Include sequence type?");
		} else {
			label.setText("Include session type?");
		}
		gridData = new GridData(GridData.END, GridData.CENTER, false, false);
		label.setLayoutData(gridData);
		label.setFont(fontRegistry.get("bold"));
		// negative or positive filter, boolean
		filterBySessionTypeCheckbox = new Button(filterGroup, SWT.CHECK);
		gridData = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
		filterBySessionTypeCheckbox.setLayoutData(gridData);
		// set listener to show the type and check boxes when checked
		filterBySessionTypeCheckbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				sequenceTypesCombo.setEnabled(filterBySessionTypeCheckbox.getSelection());
			}

		});
		// a combo to display the names of the session types
		sequenceTypesCombo = new Combo(filterGroup, SWT.READ_ONLY);
		gridData = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
		gridData.horizontalSpan = 2;
		sequenceTypesCombo.setLayoutData(gridData);
		sequenceTypesCombo.setItems(sequenceNames);
		// Combos start at the first item and disabled. initControls later moves the selection to
		// the stored value.
		sequenceTypesCombo.select(0);
		sequenceTypesCombo.setEnabled(false);

		// select based upon a particular test type
		label = new Label(filterGroup, SWT.NONE);
		label.setText("Include test type?");
		gridData = new GridData(GridData.END, GridData.CENTER, false, false);
		label.setLayoutData(gridData);
		label.setFont(fontRegistry.get("bold"));
		// negative or positive filter, boolean
		filterByTestTypeCheckbox = new Button(filterGroup, SWT.CHECK);
		gridData = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
		filterByTestTypeCheckbox.setLayoutData(gridData);
		// set listener to show the type and check boxes when checked
		filterByTestTypeCheckbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				testTypesCombo.setEnabled(filterByTestTypeCheckbox.getSelection());
			}

		});
		// a combo to display the names of the test types
		testTypesCombo = new Combo(filterGroup, SWT.READ_ONLY);
		gridData = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
		gridData.horizontalSpan = 2;
		testTypesCombo.setLayoutData(gridData);
		testTypesCombo.setItems(testNames);
		testTypesCombo.select(0);
		testTypesCombo.setEnabled(false);

		// select based upon a particular test condition
		label = new Label(filterGroup, SWT.NONE);
		label.setText("Include test condition?");
		gridData = new GridData(GridData.END, GridData.CENTER, false, false);
		label.setLayoutData(gridData);
		label.setFont(fontRegistry.get("bold"));
		// negative or positive filter, boolean
		filterByTestConditionCheckbox = new Button(filterGroup, SWT.CHECK);
		gridData = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
		filterByTestConditionCheckbox.setLayoutData(gridData);
		// set listener to show the type and check boxes when checked
		filterByTestConditionCheckbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				testConditionsCombo.setEnabled(filterByTestConditionCheckbox.getSelection());
			}

		});
		// a combo to display the names of the test conditions
		testConditionsCombo = new Combo(filterGroup, SWT.READ_ONLY);
		gridData = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
		gridData.horizontalSpan = 2;
		testConditionsCombo.setLayoutData(gridData);
		testConditionsCombo.setItems(testConditions);
		testConditionsCombo.select(0);
		testConditionsCombo.setEnabled(false);

		// check box and calendar/clock for start date of trials to be
		// included
		label = new Label(filterGroup, SWT.NONE);
		label.setText("Exclude trials before date/time?");
		gridData = new GridData(GridData.END, GridData.CENTER, false, false);
		label.setLayoutData(gridData);
		label.setFont(fontRegistry.get("bold"));
		// negative or positive filter, boolean
		excludeBeforeCheckbox = new Button(filterGroup, SWT.CHECK);
		gridData = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
		excludeBeforeCheckbox.setLayoutData(gridData);
		// set listener to show the type and check boxes when checked
		excludeBeforeCheckbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				startDateCalendar.setEnabled(excludeBeforeCheckbox.getSelection());
				startDateLabel.setEnabled(excludeBeforeCheckbox.getSelection());
			}

		});
		// a button that brings up a calendar/clock for selecting the start
		// date
		startDateCalendar = new Button(filterGroup, SWT.FLAT);
		startDateCalendar.setImage(ImageUtil.CALENDAR_16);
		gridData = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
		startDateCalendar.setFont(FontUtil.getRegistry().get("normal"));
		startDateCalendar.setLayoutData(gridData);
		startDateCalendar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ReturnStatus returnStatus = new ReturnStatus();
				// The dialog is seeded with the current start time in epoch milliseconds and hands
				// back its result through returnStatus.
				DateTimeDialog dialog = new DateTimeDialog(activeShell, returnStatus, startDate.getTime());
				dialog.open();
				Long newEpochDate = (Long) returnStatus.getReturnObject();
				// A null result leaves both the start date and its label unchanged.
				if (newEpochDate != null) {
					startDate = new Date(newEpochDate);
					startDateLabel.setText(sdf.format(startDate));
				}
			}

		});
		// The calendar button and date label stay disabled until the checkbox is ticked.
		startDateCalendar.setEnabled(false);
		// display the selected start date and time
		startDateLabel = new Label(filterGroup, SWT.NONE);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		startDateLabel.setText(sdf.format(startDate));
		startDateLabel.setLayoutData(gridData);
		startDateLabel.setEnabled(false);

		// check box and calendar/clock for end date of trials to be included
		label = new Label(filterGroup, SWT.NONE);
		label.setText("Exclude trials after date/time?");
		gridData = new GridData(GridData.END, GridData.CENTER, false, false);
		label.setLayoutData(gridData);
		label.setFont(fontRegistry.get("bold"));
		// negative or positive filter, boolean
		excludeAfterCheckbox = new Button(filterGroup, SWT.CHECK);
		gridData = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
		excludeAfterCheckbox.setLayoutData(gridData);
		// set listener to show the type and check boxes when checked
		excludeAfterCheckbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				endDateCalendar.setEnabled(excludeAfterCheckbox.getSelection());
				endDateLabel.setEnabled(excludeAfterCheckbox.getSelection());
			}

		});
		// a button that brings up a calendar/clock for selecting the end date
		endDateCalendar = new Button(filterGroup, SWT.FLAT);
		endDateCalendar.setImage(ImageUtil.CALENDAR_16);
		gridData = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
		endDateCalendar.setFont(FontUtil.getRegistry().get("normal"));
		endDateCalendar.setLayoutData(gridData);
		endDateCalendar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ReturnStatus returnStatus = new ReturnStatus();
				DateTimeDialog dialog = new DateTimeDialog(activeShell, returnStatus, endDate.getTime());
				dialog.open();
				Long newEpochDate = (Long) returnStatus.getReturnObject();
				if (newEpochDate != null) {
					endDate = new Date(newEpochDate);
					endDateLabel.setText(sdf.format(endDate));
				}
			}

		});
		endDateCalendar.setEnabled(false);
		// display the selected end date and time
		endDateLabel = new Label(filterGroup, SWT.NONE);
		gridData = new GridData(SWT.BEGINNING, GridData.CENTER, true, true);
		endDateLabel.setText(sdf.format(endDate));
		endDateLabel.setLayoutData(gridData);
		endDateLabel.setEnabled(false);
		// This must run after every control exists, because it selects combo items and writes the
		// labels.
		initControls();
		// done creating, display the composite
		this.layout();
	}

	private void initData() {
		// get the session types
		boolean includeICTSIB = true;
		// The list order from getTestSequences is kept, so each combo index matches the position
		// in that list.
		List<ProtocolDefinition> studySequences = TestSequenceUtil.getTestSequences(study, includeICTSIB,
				false);
		sequenceNames = new String[studySequences.size()];
		int i = 0;
		for (ProtocolDefinition studySequence : studySequences) {
			sequenceNames[i] = studySequence.getName();
			++i;
		}
		// get the test types
		boolean onlyIncludeAddableTrials = false; // include disabled trials?
		List<List<String>> testTypeData = TestTypesUtil.getTestTypesAsList(study, onlyIncludeAddableTrials);
		// use a set to prevent duplicate names
		Set<String> testTypeSet = new HashSet<String>();
		// first term in our returned list is what we want here
		testTypeSet.addAll(testTypeData.get(0));
		// create an alphabetized list of test types
		List<String> testNameList = new ArrayList<String>();
		testNameList.addAll(testTypeSet);
		// Sorting follows the HashSet copy, so the combo order is alphabetical no matter what
		// order the set iterates in.
		Collections.sort(testNameList);
		testNames = testNameList.toArray(new String[testNameList.size()]);

		// get the ordered set of test conditions
		onlyIncludeAddableTrials = true;
		// Conditions come from index 2 of the string-array result, restricted to addable trials.
		// They keep the returned order and are not sorted or de-duplicated.
		testConditions = TestTypesUtil.getTestTypesAsStringArray(study, onlyIncludeAddableTrials).get(2);
	}

	/**
	 * Initialize the controls based upon what was previously stored
	 */
	private void initControls() {
		// did we filter on session types at all?
		bindWithSelection(filterBySessionTypeCheckbox, "sessionTypeSelected", sequenceTypesCombo, null, "sessionType");
		bindWithSelection(filterByTestTypeCheckbox, "sessionTypeSelected", testTypesCombo, null, "sessionType");
		bindWithSelection(filterByTestConditionCheckbox, "sessionTypeSelected", testConditionsCombo, null,
				"sessionType");
		// did we filter on start date at all?
		bindWithSelection(excludeBeforeCheckbox, "sessionTypeSelected", startDateCalendar, startDateLabel,
				"sessionType");
		// did we filter on end date at all?
		bindWithSelection(excludeAfterCheckbox, "sessionTypeSelected", endDateCalendar, endDateLabel, "sessionType");

		String sequenceType = trialFilters.getSessionType();
		// findIndex returns -1 when the stored name is absent from the current list, for example
		// when a type is no longer in the study.
		int currentSequenceTypeIndex = MobilityLabPropertyManager.findIndex(sequenceNames, sequenceType);
		// default to the first entry if not found
		if (currentSequenceTypeIndex == -1) {
			currentSequenceTypeIndex = 0;
		}
		sequenceTypesCombo.select(currentSequenceTypeIndex);

		String testType = trialFilters.getTestType();
		int currentTestTypeIndex = MobilityLabPropertyManager.findIndex(testNames, testType);
		// default to the first entry if not found
		if (currentTestTypeIndex == -1) {
			currentTestTypeIndex = 0;
		}
		testTypesCombo.select(currentTestTypeIndex);

		String conditionType = trialFilters.getConditionType();
		int currentConditionTypeIndex = MobilityLabPropertyManager.findIndex(testConditions, conditionType);
		// default to the first entry if not found
		if (currentConditionTypeIndex == -1) {
			currentConditionTypeIndex = 0;
		}
		testConditionsCombo.select(currentConditionTypeIndex);

		// These labels are repopulated from the copied dates, not from the filters object.
		startDateLabel.setText(sdf.format(this.startDate));
		endDateLabel.setText(sdf.format(this.endDate));
	}

	/**
	 * Records which checkbox and which property names save() writes back. The optional second
	 * control is used only for enabling and is not kept here.
	 */
	private class Binding {
		private Button selectionControl;
		private String selectionPropertyName;
		private Control boundControl1;
		private String valuePropertyName;

		public Binding(Button selectionControl, String selectionPropertyName, Control control,
				String valuePropertyName) {
			this.selectionControl = selectionControl;
			this.selectionPropertyName = selectionPropertyName;
			this.boundControl1 = control;
			this.valuePropertyName = valuePropertyName;
		}
	}

	private List<Binding> bindings = new ArrayList<Binding>();

	private void bindWithSelection(Button selectionControl, String selectionPropertyName, final Control boundControl1,
			final Control boundControl2, String valuePropertyName) {
		Binding binding = new Binding(selectionControl, selectionPropertyName, boundControl1, valuePropertyName);
		// The reflective value is cast to a primitive boolean, so the named property must hold a
		// Boolean; a null value throws on unboxing. setSelection does not fire selection
		// listeners.
		selectionControl.setSelection(
				(boolean) Reflections.propertyAccessor().getPropertyValue(trialFilters, selectionPropertyName));
		// This listener toggles the bound controls alongside the checkbox; the second control is
		// optional and may be null.
		selectionControl.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean selected = selectionControl.getSelection();
				boundControl1.setEnabled(selected);
				if (boundControl2 != null) {
					boundControl2.setEnabled(selected);
				}
			}
		});
		bindings.add(binding);
	}

	public void save() {
		// The checkbox state is written for every binding, including the date ones.
		for (Binding binding : bindings) {
			Reflections.propertyAccessor().setPropertyValue(trialFilters, binding.selectionPropertyName,
					binding.selectionControl.getSelection());
			// Only combo-bound bindings write a value, namely the combo's displayed text. Date
			// bindings write just their checkbox state.
			if (binding.boundControl1 instanceof Combo) {
				Combo combo = (Combo) binding.boundControl1;
				Reflections.propertyAccessor().setPropertyValue(trialFilters, binding.valuePropertyName,
						combo.getText());
			}
		}
		// Both dates are written every time, whether or not the matching exclude checkbox is
		// ticked.
		this.trialFilters.setEndDate(this.endDate);
		this.trialFilters.setStartDate(this.startDate);
	}
}
