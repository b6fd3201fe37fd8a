/*
 * A modal dialog for managing the tests and test sequences of one study, selected in a combo at
 * the bottom. It has two tabs, each with a column of action buttons beside a multi-select table.
 * The dialog is itself the content and label provider for both tables, and getElements re-reads
 * the current study on every refresh, so changing the combo and refreshing shows the other study's
 * lists. Selection listeners store the chosen rows in fields, and the copy, edit, delete and
 * export handlers read those fields. The listeners enable each button only for the selection size
 * its handler expects. Export writes the selection to an XML file chosen by the user; import
 * validates a chosen file and then runs the import under a progress dialog before both tables are
 * refreshed.
 */
package com.zalrito.mobilitylab.dialogs;

import com.zalrito.common.util.jvm.ReturnStatus;
import com.zalrito.common.util.jvm.StringUtil;
import com.zalrito.common.util.jvm.XmlUtilCommon;
import com.zalrito.mobilitylab.cs.export.ExportContentDefinition;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.modelproviders.TestSequenceUtil;
import com.zalrito.mobilitylab.cs.modelproviders.TestTypesUtil;
import com.zalrito.mobilitylab.cs.persistent.ProtocolDefinition;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.export.ModelXMLUtils;
import com.zalrito.mobilitylab.modelproviders.RCPModelProvider;
import com.zalrito.mobilitylab.progress.XMLImportProgress;
import com.zalrito.motionstudio.dialogs.MessageDialogWithDetails;
import com.zalrito.motionstudio.util.FontUtil;
import com.zalrito.motionstudio.util.ImageUtil;
import com.zalrito.motionstudio.util.LoggingUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TestSequenceDialog extends TitleAreaDialog implements IStructuredContentProvider, ITableLabelProvider {

	/**
	 * The study whose tests and sequences are listed. The combo listener replaces it, and
	 * getElements and every button handler read it.
	 */
	Study study;
	/**
	 * The study passed to the constructor, held apart from study, which the combo may replace.
	 */
	Study initialStudySelection;

	FontRegistry fontRegistry;

	/**
	 * Parent shell handed to the add, copy and edit child dialogs and to the import validation
	 * error dialog.
	 */
	Shell shell;
	
	/**
	 * Sequence-tab buttons. Apart from add and import, they start disabled and are switched by the
	 * sequence table's selection listener.
	 */
	Button addSequenceButton;
	Button copySequenceButton;
	Button editSequenceButton;
	Button deleteSequenceButton;
	
	/**
	 * Test-tab buttons, switched by the test table's selection listener in the same way as the
	 * sequence buttons.
	 */
	Button addTestButton;
	Button copyTestButton;
	Button editTestButton;
	Button deleteTestButton;
	
	/**
	 * Export is enabled for any non-empty selection; import is always enabled.
	 */
	Button exportTestsButton;
	Button importTestsButton;
	
	Button exportSequencesButton;
	Button importSequencesButton;

    /**
     * Read-only study chooser in the button bar. Its index is mapped straight into ModelProvider's
     * study list.
     */
    Combo studyCombo;

	/**
	 * Orders sequences by lowercased name, so "alpha" sorts before "Beta" even though uppercase
	 * letters come first in a case-sensitive compare.
	 */
	public class byName implements Comparator<ProtocolDefinition> {
		public int compare(ProtocolDefinition testSequence1, ProtocolDefinition testSequence2) {
			final int diff = testSequence1.getName().toLowerCase()
					.compareTo(testSequence2.getName().toLowerCase());
			return diff;
		}
	}
	
	/**
	 * Orders test definitions by lowercased display name, in the same case-insensitive way as
	 * byName.
	 */
	public class byNameAndCondition implements Comparator<TestDefinition> {
		public int compare(TestDefinition testDefinition1, TestDefinition testDefinition2) {
			final int diff = testDefinition1.displayName().toLowerCase()
					.compareTo(testDefinition2.displayName().toLowerCase());
			return diff;
		}
	}
	
	/**
	 * Formats trial dates in the delete confirmation details as year, month and day digits, a
	 * hyphen, then 24-hour time digits. Locale.US keeps the output independent of the user's
	 * locale.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
	
	/**
	 * Set only when exactly one test row is selected. A later multi-row or empty selection leaves
	 * the old value here, which is why the listener disables the single-row buttons in those
	 * cases.
	 */
	TestDefinition selectedTestDefinition;
	/**
	 * Every selected test row. exportTestDefinitions casts each entry to TestDefinition.
	 */
	Object[] selectedTestDefinitions;

	/**
	 * Single selected sequence, kept under the same rule as selectedTestDefinition: it is set only
	 * when one row is selected.
	 */
	ProtocolDefinition selectedSequence;
	/**
	 * Every selected sequence row, read by exportTestSequences.
	 */
	Object[] selectedSequences;

	
	TableViewer testTableViewer;
	TableViewer sequenceTableViewer;

	/**
	 * Column order must match the column indexes handled in getColumnText and getColumnImage; a
	 * fourth header would reach their default branch and throw.
	 */
	String[] testTableColumnHeaders = { "Test Type", "Condition", "Custom" };
	/**
	 * The second sequence column is filled from provideNumberOfTests in getColumnText.
	 */
	String[] sequenceTableColumnHeaders = { "Name", "Total # of Trials", "Custom" };

	/**
	 * Passed to TestTypesUtil.getTestDefinitions both for the initial input and on every refresh;
	 * nothing in this class changes it.
	 */
	boolean onlyIncludeAddableTrials = true;

	/**
	 * Height hint in pixels applied to every side button on both tabs.
	 */
	int buttonHeight = 50;

	public TestSequenceDialog(Shell parentShell, Study study) {
		super(parentShell);

		this.fontRegistry = FontUtil.getRegistry();
		this.study = study;
		this.initialStudySelection = study;
		// Captured in the constructor, before create() has run, and shared with the child dialogs.
		this.shell = this.getShell();
	}

	public void create() {
		// super.create() must run first, because the title, message and image setters work on
		// widgets it builds.
		super.create();
		setTitle("Test and Test Sequence Manager");
		setMessage("Manage the tests and test sequences available in the study selected below", IMessageProvider.INFORMATION);
		setTitleImage(ImageUtil.SEQUENCE_48);
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		parent.setLayout(new GridLayout());

		fontRegistry = FontUtil.getRegistry();

		Composite mainPanel = new Composite(parent, SWT.NONE);
		mainPanel.setLayout(new GridLayout());
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Width and height hints give the tab area its starting size of 700 by 450 pixels.
		gridData.widthHint = 700;
		gridData.heightHint = 450;
		mainPanel.setLayoutData(gridData);

		CTabFolder tabFolder = new CTabFolder(mainPanel, SWT.NONE);
		tabFolder.setLayout(new GridLayout());
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tabFolder.setLayoutData(gridData);
		tabFolder.setFont(fontRegistry.get("bold"));

		// The tests tab is added first, so it becomes the first tab. Both calls create the table
		// viewers that the study combo's listener refreshes.
		addTestsTab(tabFolder);		
		addSequencesTab(tabFolder);		
		
		return parent;
	}

	/**
	 * Replaces the default button bar with a three-column row holding a label, the study combo and
	 * a single OK button.
	 */
	protected void createButtonsForButtonBar(Composite parent) {

		parent.setLayout(new GridLayout(3, false));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		parent.setLayoutData(gridData);
		
		Label label = new Label(parent, SWT.NONE);
		label.setFont(fontRegistry.get("bold"));
		gridData = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
		label.setLayoutData(gridData);
		label.setText("Select Study");
		
		studyCombo = new Combo(parent, SWT.READ_ONLY);
		gridData = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
		studyCombo.setLayoutData(gridData);
		final String[] studyNames = ModelProvider.getInstance().getStudiesProvider().getStudyNames();
		studyCombo.setItems(studyNames);
		// Preselects the current study by its name. The listener below maps the combo index back
		// into getStudies(), so getStudyNames must list the names in that same order.
		studyCombo.select(StringUtil.findIndex(studyNames, study.getName()));
		studyCombo.addModifyListener(new ModifyListener() {			
			@Override
			public void modifyText(ModifyEvent e) {
				// Switching studies swaps the study field and then refreshes both tables;
				// getElements re-reads the new study's lists on refresh.
				study = ModelProvider.getInstance().getStudies().get(studyCombo.getSelectionIndex());
				testTableViewer.refresh();
				sequenceTableViewer.refresh();
			}
		});

		final Button continueButton = createButton(parent, 9, "OK", true);

		// OK sets the return code and closes; no other value is read back from this dialog.
		continueButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setReturnCode(OK);
				close();
			}
		});

		gridData = new GridData(GridData.END, GridData.CENTER, true, false );
		gridData.widthHint = 100;
		continueButton.setLayoutData(gridData);
	}

	private void addTestsTab(CTabFolder tabFolder) {
		final CTabItem testsTab = new CTabItem(tabFolder, SWT.NONE);
		testsTab.setImage(ImageUtil.LIST_32);
		testsTab.setText("Tests    ");

		Composite composite = new Composite(tabFolder, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gridData);

		testsTab.setControl(composite);

		final Composite buttonComposite = new Composite(composite, SWT.BORDER);
		buttonComposite.setLayout(new GridLayout());
		gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		buttonComposite.setLayoutData(gridData);

		addTestButton = new Button(buttonComposite, SWT.NONE);
		addTestButton.setImage(ImageUtil.PLUS_SIGN_32);
		addTestButton.setText("Add");
		gridData = new GridData(SWT.FILL, GridData.CENTER, false, false);
		gridData.heightHint = buttonHeight;
		addTestButton.setLayoutData(gridData);
		// After the add dialog returns, the table is refreshed so that a newly created definition
		// shows up.
		addTestButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				final CreateTestDefinitionDialog dialog = new CreateTestDefinitionDialog(shell, study);
				dialog.create();
				dialog.open();
				testTableViewer.refresh();
			}
		});

		copyTestButton = new Button(buttonComposite, SWT.NONE);
		copyTestButton.setImage(ImageUtil.COPY_32);
		copyTestButton.setText("Copy");
		gridData = new GridData(SWT.FILL, GridData.CENTER, false, false);
		gridData.heightHint = buttonHeight;
		copyTestButton.setLayoutData(gridData);
		copyTestButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The table is refreshed after the copy dialog returns, so any new definition
				// appears.
				final CopySequenceDialog dialog = new CopySequenceDialog(shell, study, selectedTestDefinition);
				dialog.create();
				dialog.open();
				testTableViewer.refresh();
			}
		});
		// Starts disabled until the selection listener finds exactly one row selected.
		copyTestButton.setEnabled(false);

		editTestButton = new Button(buttonComposite, SWT.NONE);
		editTestButton.setImage(ImageUtil.EDIT_32);
		editTestButton.setText("Edit");
		gridData = new GridData(SWT.FILL, GridData.CENTER, false, false);
		gridData.heightHint = buttonHeight;
		editTestButton.setLayoutData(gridData);
		editTestButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// Built-in tests open read-only, which matches the selection listener relabelling
				// this button "View" for them. Only user-added tests open for editing.
				boolean viewOnly = true;

				if (TestTypesUtil.isAddedByUser(selectedTestDefinition)) {
					viewOnly = false;
				}

				final CreateTestDefinitionDialog dialog = new CreateTestDefinitionDialog(
						shell, study, selectedTestDefinition ,viewOnly);
				dialog.create();
				dialog.open();
				testTableViewer.refresh();
			}
		});
		editTestButton.setEnabled(false);

		deleteTestButton = new Button(buttonComposite, SWT.NONE);
		deleteTestButton.setImage(ImageUtil.MINUS_SIGN_32);
		deleteTestButton.setText("Delete");
		gridData = new GridData(SWT.FILL, GridData.CENTER, false, false);
		gridData.heightHint = buttonHeight;
		deleteTestButton.setLayoutData(gridData);
		deleteTestButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// Scans every sequence for the selected test's name and condition pair. Names and
				// conditions are parallel lists matched by index. The break ends only the scan of
				// the current sequence, but the flag never goes back to false.
				boolean inSequence = false;
				for (final ProtocolDefinition sequence : study.provideProtocolDefinitions()) {
					List<String> testNames = sequence.provideTestNames();
					List<String> testConditions = sequence.provideTestConditions();
					for (int i = 0; i < testNames.size(); i++) {
						String testName = testNames.get(i);
						String testCondition = testConditions.get(i);
						if (testName.equals(selectedTestDefinition.getTestName()) && testCondition.equals(selectedTestDefinition.getConditionName())) {
							inSequence = true;
							break;
						}
					}
				}
				
				// Tests that already have trials get a detailed confirmation that lists them,
				// because accepting also deletes those trials.
				if (!selectedTestDefinition.getTrials().isEmpty()) {

					String details = "Recording dates for trials of this type:\n\n";
					// Builds one bullet line per trial date. For three trials the details hold a
					// header and three bullet lines.
					for (final Trial trial : selectedTestDefinition.getTrials()) {
						details += " \u2022 " + sdf.format(trial.getDate()) + "\n";
					}
					boolean OK = MessageDialogWithDetails.openConfirm(PlatformUI.getWorkbench()
							.getActiveWorkbenchWindow().getShell(), "Confirm Delete?", "You currently have "
							+ selectedTestDefinition.getTrials().size()
							+ " trials of this type.\n\nClicking OK will delete this test type from the study \""
							+ study.getName() + "\", in addition to these trials.\n\n", details, null);

					if (OK) {
						// Each trial is deleted first, and then the test definition itself.
						for (final Trial trial : selectedTestDefinition.getTrials()) {
							ModelProvider.getInstance().deleteTrial(trial);
						}
						ModelProvider.getInstance().deleteTestDefinition(selectedTestDefinition);

						// Sequences are rewritten only when the scan above found the test in one
						// of them.
						if(inSequence){
							TestSequenceUtil.updateTestSequenceDeleteTest(study, selectedTestDefinition);
						}
						
						testTableViewer.refresh();
						// The cast requires the ModelProvider singleton to be an RCPModelProvider;
						// its view is refreshed so the main window stops showing the deleted
						// items.
						RCPModelProvider modelProvider = (RCPModelProvider) ModelProvider.getInstance();
						modelProvider.getView().refresh();
					}
					
				} else {

					// With no recorded trials, a plain confirmation is enough.
					boolean OK = MessageDialog.openConfirm(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
							.getShell(), "Confirm Delete?",
							"Clicking OK will delete this test type from the study \"" + study.getName() + "\"");
					if (OK) {
						ModelProvider.getInstance().deleteTestDefinition(selectedTestDefinition);
						ModelProvider.getInstance().deleteTestDefinition(selectedTestDefinition);

						if(inSequence){
							TestSequenceUtil.updateTestSequenceDeleteTest(study, selectedTestDefinition);
						}

						testTableViewer.refresh();
						RCPModelProvider modelProvider = (RCPModelProvider) ModelProvider.getInstance();
						modelProvider.getView().refresh();
					}
				}

			}
		});
		// Delete is enabled only for a single user-added test; see the selection listener.
		deleteTestButton.setEnabled(false);
		
		exportTestsButton = new Button(buttonComposite, SWT.NONE);
		exportTestsButton.setImage(ImageUtil.UP_ARROW_32);
		exportTestsButton.setText("Export");
		gridData = new GridData(SWT.FILL, GridData.CENTER, false, false);
		gridData.heightHint = buttonHeight;
		exportTestsButton.setLayoutData(gridData);
		exportTestsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				exportTestDefinitions();
			}
		});
		// Unlike edit, copy and delete, export stays enabled for multi-row selections.
		exportTestsButton.setEnabled(false);

		importTestsButton = new Button(buttonComposite, SWT.NONE);
		importTestsButton.setImage(ImageUtil.DOWN_ARROW_32);
		importTestsButton.setText("Import");
		gridData = new GridData(SWT.FILL, GridData.CENTER, false, false);
		gridData.heightHint = buttonHeight;
		importTestsButton.setLayoutData(gridData);
		importTestsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Shares importDefinitions with the sequences tab. Both tables are refreshed
				// because one file may add both tests and sequences.
				importDefinitions();
				testTableViewer.refresh();
				sequenceTableViewer.refresh();
			}
		});
		
		final Composite tableComposite = new Composite(composite, SWT.BORDER);
		tableComposite.setLayout(new GridLayout());
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.heightHint = 250;
		tableComposite.setLayoutData(gridData);

		// Column widths come from the ColumnWeightData that createColumns registers on this
		// layout.
		TableColumnLayout tableColumnLayout = new TableColumnLayout();
		tableComposite.setLayout(tableColumnLayout);

		// SWT.MULTI allows the multi-row selections that export handles and the listener guards
		// against for the other buttons.
		testTableViewer = new TableViewer(tableComposite, SWT.MULTI);
		createColumns(testTableViewer, testTableColumnHeaders, tableColumnLayout);
		// The input list is only used by getElements to tell test rows from sequence rows; the
		// rows themselves are fetched again on every refresh.
		testTableViewer.setContentProvider(this);
		testTableViewer.setLabelProvider(this);
		testTableViewer.setInput(TestTypesUtil.getTestDefinitions(study, onlyIncludeAddableTrials));

		testTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
			}
		});

		// Handles three cases: no rows, more than one row, or exactly one row. Selecting two
		// tests, for example, leaves only export and import enabled.
		testTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {

				// Stored before any branch, so export always sees the full current selection.
				selectedTestDefinitions = ((StructuredSelection) event.getSelection()).toArray();

				if (selectedTestDefinitions.length == 0) {
					editTestButton.setText("Edit");
					editTestButton.setImage(ImageUtil.EDIT_32);
					editTestButton.setEnabled(false);					
					deleteTestButton.setEnabled(false);
					copyTestButton.setEnabled(false);
					exportTestsButton.setEnabled(false);
					return;
				}

				exportTestsButton.setEnabled(true);

				if (((StructuredSelection) event.getSelection()).size() > 1) {
					editTestButton.setText("Edit");
					editTestButton.setImage(ImageUtil.EDIT_32);
					editTestButton.setEnabled(false);					
					deleteTestButton.setEnabled(false);
					copyTestButton.setEnabled(false);
					return;
				}

				// Reached only for a single selection, so this is the sole row.
				selectedTestDefinition = (TestDefinition) ((StructuredSelection) event.getSelection())
						.getFirstElement();

				if (selectedTestDefinition == null) {

					editTestButton.setText("Edit");
					editTestButton.setImage(ImageUtil.EDIT_32);
					editTestButton.setEnabled(false);					
					deleteTestButton.setEnabled(false);
					copyTestButton.setEnabled(false);

				} else {

					// User-added tests can be edited and deleted. Built-in ones get a View button
					// and delete stays off.
					if (TestTypesUtil.isAddedByUser(selectedTestDefinition)) {
						editTestButton.setText("Edit");
						editTestButton.setImage(ImageUtil.EDIT_32);
						deleteTestButton.setEnabled(true);
					} else {
						editTestButton.setText("View");
						editTestButton.setImage(ImageUtil.MAGNIFYING_GLASS_32);
						deleteTestButton.setEnabled(false);
					}

					editTestButton.setEnabled(true);
					// Copy is allowed for both built-in and user-added tests.
					copyTestButton.setEnabled(true);
				}
			}
		});

	}
	
	/**
	 * Builds the sequences tab as a mirror of the tests tab, wired to sequence dialogs and
	 * TestSequenceUtil.
	 */
	private void addSequencesTab(CTabFolder tabFolder) {
		final CTabItem sequencesTab = new CTabItem(tabFolder, SWT.NONE);
		sequencesTab.setImage(ImageUtil.SEQUENCE_48);
		sequencesTab.setText("Test Sequences    ");

		Composite composite = new Composite(tabFolder, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gridData);

		sequencesTab.setControl(composite);

		final Composite buttonComposite = new Composite(composite, SWT.BORDER);
		buttonComposite.setLayout(new GridLayout());
		gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		buttonComposite.setLayoutData(gridData);

		addSequenceButton = new Button(buttonComposite, SWT.NONE);
		addSequenceButton.setImage(ImageUtil.PLUS_SIGN_32);
		addSequenceButton.setText("Add");
		gridData = new GridData(SWT.FILL, GridData.CENTER, false, false);
		gridData.heightHint = buttonHeight;
		addSequenceButton.setLayoutData(gridData);
		addSequenceButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				final CreateTestSequenceDialog dialog = new CreateTestSequenceDialog(shell, study);
				dialog.create();
				dialog.open();
				// Refreshed after the add dialog returns so that a new sequence appears.
				sequenceTableViewer.refresh();
			}
		});

		copySequenceButton = new Button(buttonComposite, SWT.NONE);
		copySequenceButton.setImage(ImageUtil.COPY_32);
		copySequenceButton.setText("Copy");
		gridData = new GridData(SWT.FILL, GridData.CENTER, false, false);
		gridData.heightHint = buttonHeight;
		copySequenceButton.setLayoutData(gridData);
		copySequenceButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				final CopySequenceDialog dialog = new CopySequenceDialog(shell, study, selectedSequence);
				dialog.create();
				dialog.open();
				sequenceTableViewer.refresh();
			}
		});
		copySequenceButton.setEnabled(false);

		editSequenceButton = new Button(buttonComposite, SWT.NONE);
		editSequenceButton.setImage(ImageUtil.EDIT_32);
		editSequenceButton.setText("Edit");
		gridData = new GridData(SWT.FILL, GridData.CENTER, false, false);
		gridData.heightHint = buttonHeight;
		editSequenceButton.setLayoutData(gridData);
		editSequenceButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				boolean viewOnly = true;

				// As with tests, only sequences added by the user open editable.
				if (TestSequenceUtil.isAddedByUser(selectedSequence)) {
					viewOnly = false;
				}

				final CreateTestSequenceDialog dialog = new CreateTestSequenceDialog(
						shell, study, selectedSequence ,viewOnly);
				dialog.create();
				dialog.open();
				sequenceTableViewer.refresh();
			}
		});
		editSequenceButton.setEnabled(false);

		deleteSequenceButton = new Button(buttonComposite, SWT.NONE);
		deleteSequenceButton.setImage(ImageUtil.MINUS_SIGN_32);
		deleteSequenceButton.setText("Delete");
		gridData = new GridData(SWT.FILL, GridData.CENTER, false, false);
		gridData.heightHint = buttonHeight;
		deleteSequenceButton.setLayoutData(gridData);
		deleteSequenceButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Unlike test deletion, no trial or reference check is done here; after
				// confirmation the sequence is removed and the table refreshed.
				boolean OK = MessageDialog.openConfirm(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
						.getShell(), "Delete test sequence?",
						"Clicking OK will delete this test sequence from the study named: " + study.getName());
				if (OK) {
					ModelProvider.getInstance().deleteTestSequence(selectedSequence);
					sequenceTableViewer.refresh();
				}
			}
		});
		deleteSequenceButton.setEnabled(false);
		
		exportSequencesButton = new Button(buttonComposite, SWT.NONE);
		exportSequencesButton.setImage(ImageUtil.UP_ARROW_32);
		exportSequencesButton.setText("Export");
		gridData = new GridData(SWT.FILL, GridData.CENTER, false, false);
		gridData.heightHint = buttonHeight;
		exportSequencesButton.setLayoutData(gridData);
		exportSequencesButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				exportTestSequences();
			}
		});
		// Export is enabled for one or more selected sequences.
		exportSequencesButton.setEnabled(false);

		importSequencesButton = new Button(buttonComposite, SWT.NONE);
		importSequencesButton.setImage(ImageUtil.DOWN_ARROW_32);
		importSequencesButton.setText("Import");
		gridData = new GridData(SWT.FILL, GridData.CENTER, false, false);
		gridData.heightHint = buttonHeight;
		importSequencesButton.setLayoutData(gridData);
		importSequencesButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Same import path as the tests tab, so both tables are refreshed.
				importDefinitions();
				testTableViewer.refresh();
				sequenceTableViewer.refresh();
			}
		});

		final Composite tableComposite = new Composite(composite, SWT.BORDER);
		tableComposite.setLayout(new GridLayout());
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.heightHint = 250;
		tableComposite.setLayoutData(gridData);

		TableColumnLayout tableColumnLayout = new TableColumnLayout();
		tableComposite.setLayout(tableColumnLayout);

		sequenceTableViewer = new TableViewer(tableComposite, SWT.MULTI);
		createColumns(sequenceTableViewer, sequenceTableColumnHeaders, tableColumnLayout);
		sequenceTableViewer.setContentProvider(this);
		sequenceTableViewer.setLabelProvider(this);
		// The input decides, through its first element, which branch getElements takes.
		sequenceTableViewer.setInput(TestSequenceUtil.getTestSequences(study));

		sequenceTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
			}
		});

		// Applies the same three-way enabling rules as the test table listener, using the sequence
		// fields and buttons.
		sequenceTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				selectedSequences = ((StructuredSelection) event.getSelection()).toArray();

				if (selectedSequences.length == 0) {
					editSequenceButton.setText("Edit");
					editSequenceButton.setImage(ImageUtil.EDIT_32);
					editSequenceButton.setEnabled(false);					
					deleteSequenceButton.setEnabled(false);
					copySequenceButton.setEnabled(false);
					exportSequencesButton.setEnabled(false);
					return;
				}
				
				exportSequencesButton.setEnabled(true);				
				
				if (((StructuredSelection) event.getSelection()).size() > 1) {
					editSequenceButton.setText("Edit");
					editSequenceButton.setImage(ImageUtil.EDIT_32);
					editSequenceButton.setEnabled(false);					
					deleteSequenceButton.setEnabled(false);
					copySequenceButton.setEnabled(false);
					return;
				}

				// Reached only when exactly one sequence is selected.
				selectedSequence = (ProtocolDefinition) ((StructuredSelection) event.getSelection())
						.getFirstElement();

				if (selectedSequence == null) {

					editSequenceButton.setText("Edit");
					editSequenceButton.setImage(ImageUtil.EDIT_32);
					editSequenceButton.setEnabled(false);					
					deleteSequenceButton.setEnabled(false);
					copySequenceButton.setEnabled(false);

				} else {

					// Only user-added sequences may be edited or deleted; built-in ones open as
					// View.
					if (TestSequenceUtil.isAddedByUser(selectedSequence)) {
						editSequenceButton.setText("Edit");
						editSequenceButton.setImage(ImageUtil.EDIT_32);
						deleteSequenceButton.setEnabled(true);
					} else {
						editSequenceButton.setText("View");
						editSequenceButton.setImage(ImageUtil.MAGNIFYING_GLASS_32);
						deleteSequenceButton.setEnabled(false);
					}
					editSequenceButton.setEnabled(true);
					copySequenceButton.setEnabled(true);
				}
			}
		});
	}

	/**
	 * Every column gets the same weight of 100, so the table width is split evenly. With three
	 * columns each takes a third, and the user can still resize or reorder them.
	 */
	private void createColumns(TableViewer viewer, String[] titles, TableColumnLayout tableColumnLayout) {

		for (int i = 0; i < titles.length; i++) {
			final TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
			column.getColumn().setText(titles[i]);
			column.getColumn().setResizable(true);
			column.getColumn().setMoveable(true);
			tableColumnLayout.setColumnData(column.getColumn(), new ColumnWeightData(100));
		}

		final Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setFont(fontRegistry.get("bold"));
	}

	/**
	 * Returning false makes the dialog ignore shell close requests such as the title-bar close box
	 * or Escape, leaving OK as the way to close it.
	 */
	@Override
	protected boolean canHandleShellCloseEvent() {
		return false;
	}

	/**
	 * Required by the provider interfaces; the dialog holds no provider resources to release.
	 */
	@Override
	public void dispose() {
	}

	/**
	 * Nothing is cached from the input, because getElements re-reads the study every time.
	 */
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	/**
	 * Labels are computed on demand, so label listeners are not tracked.
	 */
	@Override
	public void addListener(ILabelProviderListener listener) {
	}

	/**
	 * No property change ever forces a relabel; rows are updated through full refreshes.
	 */
	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
	}

	/**
	 * Neither table shows images. Any index beyond the three columns throws.
	 */
	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		switch (columnIndex) {
		case 0:
			return null;
		case 1:
			return null;
		case 2:
			return null;
		default:
			throw new RuntimeException("Should not happen");
		}
	}

	/**
	 * Rows are told apart by type. Anything that is not a TestDefinition is cast to
	 * ProtocolDefinition, so only these two types may be fed to these viewers.
	 */
	@Override
	public String getColumnText(Object element, int columnIndex) {

		if (element instanceof TestDefinition) {

			TestDefinition testDefinition = (TestDefinition) element;
			switch (columnIndex) {
			case 0:
				return testDefinition.getTestName();
			case 1:
				return testDefinition.getConditionName();
			case 2:
				// The Custom column reads "Yes" for tests added by the user and "No" for built-in
				// ones.
				return TestTypesUtil.isAddedByUser(testDefinition) ? "Yes" : "No";
			default:
				throw new RuntimeException("Should not happen");
			}
		} else {
			ProtocolDefinition sessionDefinition = (ProtocolDefinition) element;
			switch (columnIndex) {
			case 0:
				return sessionDefinition.getName();
			case 1:
				// Shows the sequence's test count as text, for example "4".
				return String.valueOf(sessionDefinition.provideNumberOfTests());
			case 2:
				return TestSequenceUtil.isAddedByUser(sessionDefinition) ? "Yes" : "No"; 
			default:
				throw new RuntimeException("Should not happen");
			}
		}
	}

	/**
	 * Uses the input only to pick which kind of rows to build. It then re-fetches that kind from
	 * the current study and sorts it, so a study switch plus a refresh shows the new study's data.
	 */
	@Override
	public Object[] getElements(Object inputElement) {

		List<?> array = (List<?>) inputElement;

		// When the input list is empty, no rows are returned.
		if (array.isEmpty()) {
			return new Object[0];
		} else if (array.get(0) instanceof TestDefinition) {
			final List<TestDefinition> testDefinitions = TestTypesUtil.getTestDefinitions(study, onlyIncludeAddableTrials);
			// Sorting happens here, on every refresh, rather than in the viewer.
			Collections.sort(testDefinitions, new byNameAndCondition());
			return testDefinitions.toArray(new TestDefinition[testDefinitions.size()]);
		} else {
			final List<ProtocolDefinition> sessionDefinitions = TestSequenceUtil.getTestSequences(study);
			Collections.sort(sessionDefinitions, new byName());
			return sessionDefinitions.toArray(new ProtocolDefinition[sessionDefinitions.size()]);
		}
	}

	/**
	 * Asks for a target file, builds a MobilityLabExport document from the selected test rows, and
	 * writes it. setOverwrite(true) makes the save dialog confirm before replacing an existing
	 * file.
	 */
	public void exportTestDefinitions() {

		String xmlFileName = "TestDefinitions.xml";
		final FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
		fileDialog.setText("Select the directory where you would like to backup your test definitions");
		fileDialog.setFilterExtensions(new String[] { "*.xml" });
		fileDialog.setFileName(xmlFileName);
		fileDialog.setOverwrite(true);
		String exportFile = fileDialog.open();

		// A null path means the user cancelled the file dialog.
		if (exportFile == null) {
			return;
		}

		Document doc = null;
		try {

			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			doc = docBuilder.newDocument();

			Element root = doc.createElement("MobilityLabExport");
			doc.appendChild(root);

			// The selection comes from the test table, so every element casts to TestDefinition.
			List<TestDefinition> testDefinitions = new ArrayList<TestDefinition>();
			for (int i = 0; i < selectedTestDefinitions.length; i++) {
				testDefinitions.add((TestDefinition) selectedTestDefinitions[i]);
			}			

			ModelXMLUtils.testDefinitionsToXML(testDefinitions, doc, root, new ExportContentDefinition.ExportOptions());

		} catch (IOException e) {
			LoggingUtil.logError("Error encountered trying to back up test definitions", e);
			MessageDialogWithDetails.openError(getShell(), "Error", "A problem was encountered exporting your test definitions", e.getLocalizedMessage());
			return;
		} catch (ParserConfigurationException e) {
			LoggingUtil.logError("Error encountered trying to back up test definitions", e);
			MessageDialogWithDetails.openError(getShell(), "Error", "A problem was encountered exporting your test definitions", e.getLocalizedMessage());
			return;
		}

		// Runs only once the document has been built without error.
		XmlUtilCommon.persistXMLToDirectory(exportFile, doc);		
	}

	/**
	 * Exports the selected sequences together with every test they reference, so the file can be
	 * imported into a study that lacks those tests.
	 */
	public void exportTestSequences() {

		String xmlFileName = "TestSequences.xml";
		final FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
		fileDialog.setText("Select the directory where you would like to backup your test sequence definitions");
		fileDialog.setFilterExtensions(new String[] { "*.xml" });
		fileDialog.setFileName(xmlFileName);
		fileDialog.setOverwrite(true);
		String exportFile = fileDialog.open();

		if (exportFile == null) {
			return;
		}

		Document doc = null;
		try {

			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			doc = docBuilder.newDocument();

			Element root = doc.createElement("MobilityLabExport");
			doc.appendChild(root);
						
			// Collects the sequences and the distinct test definitions they use. If two sequences
			// both use the same name and condition pair, the contains check keeps one copy of that
			// definition.
			List<ProtocolDefinition> testSequences = new ArrayList<ProtocolDefinition>();
			List<TestDefinition> testDefinitions = new ArrayList<TestDefinition>();
			for (int i = 0; i < selectedSequences.length; i++) {
				ProtocolDefinition testSequence = (ProtocolDefinition) selectedSequences[i];
				testSequences.add(testSequence);
				
				List<String> testNames = testSequence.provideTestNames();
				List<String> testConditions = testSequence.provideTestConditions();
				
				for(int j = 0; j < testNames.size(); j++){					
					// Looks the test up in the current study by the parallel name and condition
					// entries at the same index.
					TestDefinition testDefinition = TestTypesUtil.getTestDefinition(study, testNames.get(j), testConditions.get(j));					
					if (!testDefinitions.contains(testDefinition)){
						testDefinitions.add(testDefinition);
					}					
				}
				
				// Each sequence is appended to the root while it is processed; the collected tests
				// are appended after all the sequences.
				ModelXMLUtils.testSequenceToXML(testSequence, doc, root, new ExportContentDefinition.ExportOptions());
			}
			
			ModelXMLUtils.testDefinitionsToXML(testDefinitions, doc, root, new ExportContentDefinition.ExportOptions());
			

		} catch (IOException e) {
			LoggingUtil.logError("Error encountered trying to back up test definitions", e);
			MessageDialogWithDetails.openError(getShell(), "Error", "A problem was encountered exporting your test sequence definitions", e.getLocalizedMessage());
			return;
		} catch (ParserConfigurationException e) {
			LoggingUtil.logError("Error encountered trying to back up test definitions", e);
			MessageDialogWithDetails.openError(getShell(), "Error", "A problem was encountered exporting your test sequence definitions", e.getLocalizedMessage());
			return;
		}

		XmlUtilCommon.persistXMLToDirectory(exportFile, doc);		
	}

	
	/**
	 * Shared by both tabs' import buttons. The chosen file is validated, then imported into the
	 * current study under a progress dialog. Results and errors travel through a single
	 * ReturnStatus.
	 */
	public void importDefinitions() {
		try {
			final String[] FILTER_NAMES = { "XML File (*.xml)" };
			final String[] FILTER_EXTS = { "*.xml" };
			final FileDialog dlg = new FileDialog(getShell(), SWT.SINGLE);
			dlg.setFilterNames(FILTER_NAMES);
			dlg.setFilterExtensions(FILTER_EXTS);
			dlg.open();
			// If the user didn't select anything, then return.
			if (dlg.getFileName().equals("")) {
				return;
			}
			// Rebuilds the full path from the folder and file name that the dialog reports.
			final File xmlFile = new File(dlg.getFilterPath() + "/" + dlg.getFileName());
			// Filled first by validation and then by the import runnable; both checks below read
			// it.
			final ReturnStatus returnStatus = new ReturnStatus();
			// Validation runs before any import, so an invalid file is reported with details and
			// nothing is imported.
			ModelXMLUtils.validateTestDefinitionImportXML(xmlFile, returnStatus);
			if (returnStatus.failure()) {
				MessageDialogWithDetails.openError(shell, "Import Error",
						"Issues were encountered importing the file you selected. Click on the \"Details\" button for more information.",
						returnStatus.getMessageWithException(), null);
				return;
			}

			// Runs the import in a forked thread with a cancel button while the dialog shows
			// progress; XMLImportProgress reports its outcome into returnStatus.
			new ProgressMonitorDialog(getShell()).run(true, true,
					new XMLImportProgress(returnStatus, getShell(), null, xmlFile, study, null, null));

			// A failed import is logged and shown with the exception text from returnStatus.
			if (!returnStatus.success()) {
				LoggingUtil.logError("Error encountered importing XML data", returnStatus.getException());
				MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						"Error encountered importing XML data", returnStatus.getException().toString());
			}
		} catch (final InvocationTargetException e) {
			LoggingUtil.logError("Error encountered importing XML data", e);
		} catch (final InterruptedException e) {
			LoggingUtil.logError("Error encountered importing XML data", e);
		}
	}
	

}
