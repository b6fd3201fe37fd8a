/*
 * Builds a dialog in which the user names a test sequence and assembles an ordered table of test
 * type, condition and iteration-count rows, then writes that table back into a ProtocolDefinition.
 * The class is its own content and label provider, so the table reads straight from the
 * testIterations list that the Add, Insert and Delete buttons change. Each change refreshes the
 * viewer and then calls validateEntries, which decides whether the continue button is enabled. In
 * ADD mode the finished definition is also registered on the study through ModelProvider.
 */
package com.zalrito.mobilitylab.dialogs;

import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.modelproviders.TestTypesUtil;
import com.zalrito.mobilitylab.cs.models.TestIteration;
import com.zalrito.mobilitylab.cs.persistent.ProtocolDefinition;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.motionstudio.util.FontUtil;
import com.zalrito.motionstudio.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.viewers.ColumnWeightData;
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
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * This dialog presents a table and associated controls for generating a test sequence to add
 * to a study or edit within a study
 */
public class CreateTestSequenceDialog extends TitleAreaDialog
		implements IStructuredContentProvider, ITableLabelProvider {

	/**
	 * ADD comes from the two-argument constructor, and EDIT or VIEW from the four-argument one
	 * depending on viewOnly; the mode picks the title text, the continue label and whether saving
	 * is ever allowed.
	 */
	enum DialogMode {
		ADD, EDIT, VIEW
	}

	/*
	 * Item reference for use in validation
	 */
	Text testSequenceName;
	
	/*
	 * Label references for use in creating columns
	 */
	String[] tableNames = {"Type", "Condition", "#"};
	/**
	 * Entry i holds the text of i+1, so a combo selection index plus one gives the iteration count
	 * shown to the user.
	 */
	String[] iterationLabels = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
	
	
	/*
	 * Button references for use in enabling/disabling
	 */
	Button addTestDefinitionButton;
	Button insertTestDefinitionButton;
	Button deleteButton;
	
	/*
	 * Mode
	 */
	DialogMode dialogMode;

	/*
	 * Retained information
	 */
	Study study;
	/**
	 * Parallel arrays from TestTypesUtil, where one index means the same test type in all three;
	 * the combo shows testLabels, and its selection index reads the matching name and condition.
	 */
	String[] testNames;
	String[] conditionNames;
	String[] testLabels;

	/*
	 * GUI elements for updating
	 */
	Combo testTypesCombo;
	Combo iterationsCombo;

	Text iterations;
	/**
	 * Set by the table's selection listener and null when nothing is selected; Insert and Delete
	 * use it as their anchor row.
	 */
	TestIteration selectedTestIteration;
	TableViewer tableViewer;
	/**
	 * A fresh empty definition in ADD mode, otherwise the caller's object, which
	 * popultateSequenceDefinitionFromDialog overwrites in place.
	 */
	ProtocolDefinition testSequenceDefinition;
	Label message;
	FontRegistry fontRegistry;

	/**
	 * The working model of the sequence; the viewer's input, getElements and the save step all
	 * read this one list in order.
	 */
	List<TestIteration> testIterations = new ArrayList<TestIteration>();
	/*
	 * Buton references
	 */
	Button continueButton;
	int buttonHeight = 50;

	/**
	 * Starts an empty sequence in ADD mode.
	 */
	public CreateTestSequenceDialog(Shell parentShell, Study study) {
		super(parentShell);
		this.testSequenceDefinition = new ProtocolDefinition();
		this.study = study;
		dialogMode = DialogMode.ADD;
		initData();
	}

	/**
	 * Opens an existing definition for editing, or for viewing only when viewOnly is true.
	 */
	public CreateTestSequenceDialog(Shell parentShell, Study study, ProtocolDefinition testSequenceDefinition,
			boolean viewOnly) {
		super(parentShell);
		this.testSequenceDefinition = testSequenceDefinition;
		this.study = study;
		if (viewOnly) {
			dialogMode = DialogMode.VIEW;
		} else {
			dialogMode = DialogMode.EDIT;
		}
		initData();
	}

	/**
	 * Loads fonts and the three test-type arrays before any widgets are built, because
	 * createDialogArea uses both.
	 */
	private void initData() {
		fontRegistry = FontUtil.getRegistry();
		List<String[]> testDefinitions = TestTypesUtil.getTestTypesAsStringArray(study);
		testNames = testDefinitions.get(0);
		conditionNames = testDefinitions.get(1);
		testLabels = testDefinitions.get(2);

	}

	@Override
	public void create() {
		// super.create builds the dialog area and then the button bar, so the continue button and
		// message label exist only after this call; the steps below depend on that.
		super.create();

		if (dialogMode == DialogMode.ADD) {
			setTitle("Create a New Test Sequence");
			setMessage("Use the fields below to define a new test sequence to use in your study", IMessageProvider.INFORMATION);
		} else if (dialogMode == DialogMode.EDIT) {
			setTitle("Edit an Existing Test Sequence");
			setMessage("Use the fields below to edit the test sequence to use in your study", IMessageProvider.INFORMATION);
		} else {
			setTitle("View an Existing Test Sequence");
			setMessage("Use the fields below to view the test sequence to use in your study", IMessageProvider.INFORMATION);
		}
		setTitleImage(ImageUtil.SEQUENCE_48);
		// The name listener is attached after setInitialTestIterations has already filled the name
		// field, so that programmatic setText cannot fire validateEntries during createDialogArea,
		// while continueButton is still null.
		addChangeHandlers();
		// Sets the initial message and continue state, for example the missing-name message for a
		// new sequence.
		validateEntries();
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		/*
		 * Set layout
		 */
		parent.setLayout(new GridLayout());

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gridData);

		Composite testSequenceNameComposite = new Composite(composite, SWT.NONE);
		testSequenceNameComposite.setLayout(new GridLayout());
		gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		gridData.horizontalSpan = 2;
		testSequenceNameComposite.setLayoutData(gridData);
		Label label = new Label(testSequenceNameComposite, SWT.NONE);
		label.setFont(fontRegistry.get("bold"));
		gridData = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
		label.setLayoutData(gridData);
		label.setText("Test Sequence Name");
		testSequenceName = new Text(testSequenceNameComposite, SWT.BORDER);
		testSequenceName.setFont(fontRegistry.get("normal"));
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		testSequenceName.setLayoutData(gridData);


		Composite topSelectionComposite = new Composite(composite, SWT.NONE | SWT.BORDER);
		topSelectionComposite.setLayout(new GridLayout(2, false));
		gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		gridData.horizontalSpan = 2;
		topSelectionComposite.setLayoutData(gridData);

		Composite selectionComposite = new Composite(topSelectionComposite, SWT.NONE);
		selectionComposite.setLayout(new GridLayout(2, false));
		gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		selectionComposite.setLayoutData(gridData);

		label = new Label(selectionComposite, SWT.NONE);
		label.setFont(fontRegistry.get("bold"));
		gridData = new GridData(GridData.END, GridData.CENTER, false, false);
		label.setLayoutData(gridData);
		label.setText("Test Type");

		testTypesCombo = new Combo(selectionComposite, SWT.READ_ONLY);
		gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		testTypesCombo.setLayoutData(gridData);
		testTypesCombo.setItems(testLabels);
		// Selecting index 0 guarantees the Add and Insert handlers never read index -1 from this
		// combo.
		testTypesCombo.select(0);

		label = new Label(selectionComposite, SWT.NONE);
		label.setFont(fontRegistry.get("bold"));
		gridData = new GridData(GridData.END, GridData.CENTER, false, false);
		label.setLayoutData(gridData);
		label.setText("Iterations");

		iterationsCombo = new Combo(selectionComposite, SWT.READ_ONLY);
		gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		iterationsCombo.setLayoutData(gridData);
		iterationsCombo.setItems(iterationLabels);
		// Index 0 means one iteration by default.
		iterationsCombo.select(0);


		Composite addComposite = new Composite(topSelectionComposite, SWT.NONE);
		addComposite.setLayout(new GridLayout(2, true));
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		addComposite.setLayoutData(gridData);


		insertTestDefinitionButton = new Button(addComposite, SWT.NONE);
		insertTestDefinitionButton.setImage(ImageUtil.RIGHT_ARROW_32);
		insertTestDefinitionButton.setText("Insert Above Selection");
		gridData = new GridData(SWT.FILL, GridData.CENTER, false, false);
		gridData.heightHint = buttonHeight;
		gridData.verticalSpan = 2;
		insertTestDefinitionButton.setLayoutData(gridData);
		// Stays disabled until a row is selected, because inserting needs an anchor row.
		insertTestDefinitionButton.setEnabled(false);
		insertTestDefinitionButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int iTestSelection = testTypesCombo.getSelectionIndex();
				TestIteration testIteration = new TestIteration(testNames[iTestSelection],
						conditionNames[iTestSelection], iterationsCombo.getSelectionIndex() + 1);
				// The new row goes at the selected row's position, pushing it down; with [A, B]
				// and B selected, index 1 gives [A, new, B].
				int iSelection = testIterations.indexOf(selectedTestIteration);
				testIterations.add(iSelection, testIteration);
				tableViewer.refresh();
				validateEntries();
			}
		});

		addTestDefinitionButton = new Button(addComposite, SWT.NONE);
		addTestDefinitionButton.setImage(ImageUtil.PLUS_SIGN_32);
		addTestDefinitionButton.setText("Add to End of Sequence");
		gridData = new GridData(SWT.FILL, GridData.CENTER, false, false);
		gridData.heightHint = buttonHeight;
		gridData.verticalSpan = 2;
		addTestDefinitionButton.setLayoutData(gridData);
		addTestDefinitionButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int iTestSelection = testTypesCombo.getSelectionIndex();
				TestIteration testIteration = new TestIteration(testNames[iTestSelection],
						conditionNames[iTestSelection], iterationsCombo.getSelectionIndex() + 1);
				// Appends regardless of any table selection.
				testIterations.add(testIteration);
				tableViewer.refresh();
				validateEntries();
			}
		});

		Composite buttonComposite = new Composite(composite, SWT.NONE | SWT.BORDER);
		buttonComposite.setLayout(new GridLayout(2, false));
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.horizontalSpan = 2;
		buttonComposite.setLayoutData(gridData);

		deleteButton = new Button(buttonComposite, SWT.NONE);
		deleteButton.setImage(ImageUtil.MINUS_SIGN_32);
		deleteButton.setText("Delete");
		gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		gridData.heightHint = buttonHeight;
		deleteButton.setLayoutData(gridData);
		deleteButton.setEnabled(false);
		deleteButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// List.remove(Object) removes the first element equal to the selection.
				testIterations.remove(selectedTestIteration);
				tableViewer.refresh();
				validateEntries();
			}
		});

		Composite tableComposite = new Composite(buttonComposite, SWT.NONE | SWT.BORDER);
		tableComposite.setLayout(new GridLayout(2, false));
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Gives the table a minimum visible height inside the grid.
		gridData.heightHint = 150;
		tableComposite.setLayoutData(gridData);
		TableColumnLayout tableColumnLayout = new TableColumnLayout();
		// TableColumnLayout replaces the GridLayout just set, because the column weights only take
		// effect under this layout.
		tableComposite.setLayout(tableColumnLayout);

		tableViewer = new TableViewer(tableComposite,
				SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE | SWT.FULL_SELECTION | SWT.MULTI);
		createColumns(tableViewer, tableNames, tableColumnLayout);
		// Both providers are this dialog, so getElements and getColumnText below drive what the
		// table shows.
		tableViewer.setContentProvider(this);
		tableViewer.setLabelProvider(this);
		tableViewer.setInput(testIterations);
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(final SelectionChangedEvent event) {
				// getFirstElement returns null when the selection is cleared, which turns Insert
				// and Delete back off.
				selectedTestIteration = (TestIteration) ((StructuredSelection) event.getSelection()).getFirstElement();
				if (selectedTestIteration != null) {
					insertTestDefinitionButton.setEnabled(true);
					deleteButton.setEnabled(true);
				} else {
					insertTestDefinitionButton.setEnabled(false);
					deleteButton.setEnabled(false);
				}
				validateEntries();

			}
		});

		// Loads the stored rows before the first refresh, so EDIT and VIEW open with the existing
		// sequence.
		setInitialTestIterations();
		tableViewer.refresh();
		return parent;

	}
	
	private void addChangeHandlers() {
		
		testSequenceName.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				
				// This enable state is provisional, because validateEntries runs next, disables
				// the button first and applies every rule again.
				if (testSequenceName.getText().isEmpty()) {
					continueButton.setEnabled(false);
				} else {
					continueButton.setEnabled(true);
				}
				
				validateEntries();
			}
		});
		
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		/*
		 * Reset layout to right-size
		 */
		parent.setLayout(new GridLayout(3, false));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		parent.setLayoutData(gridData);

		Color blueColor = Display.getCurrent().getSystemColor(SWT.COLOR_BLUE);

		message = new Label(parent, SWT.NONE);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		message.setLayoutData(gridData);
		message.setFont(FontUtil.getRegistry().get("bold+2"));
		message.setForeground(blueColor);

		Button cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);

		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Sets the cancel return code and closes directly from its own listener.
				setReturnCode(IDialogConstants.CANCEL_ID);
				close();
			}
		});


		// "Save" only in EDIT; ADD and VIEW both keep "Add", though validateEntries never enables
		// the button in VIEW.
		String buttonLabel = "Add";
		
		if (dialogMode == DialogMode.EDIT) {
			buttonLabel = "Save";
		}
		// The return code and close happen in this button's listener rather than through the
		// dialog's standard OK handling.
		continueButton = createButton(parent,9,buttonLabel,true);
	    continueButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// The definition is filled before the ADD branch, so the object passed to
				// ModelProvider already holds the name and rows; in EDIT only the caller's object
				// changes.
				popultateSequenceDefinitionFromDialog();
				if (dialogMode == DialogMode.ADD) {
					ModelProvider.getInstance().addTestSequenceDefinition(study, testSequenceDefinition);
				}
				setReturnCode(IDialogConstants.OK_ID);
				close();
			}
		});
	    
	    if (dialogMode == DialogMode.ADD) {
	    	// A new sequence starts with no name and no rows, so the button stays off until
	    	// validation passes.
	    	continueButton.setEnabled(false);
	    }
	}
	
	/**
	 * Flattens the row list into three parallel arrays in table order; rows (Walk, Fast, 2) and
	 * (Turn, Slow, 1) become names [Walk, Turn], conditions [Fast, Slow] and iterations [2, 1].
	 */
	private void popultateSequenceDefinitionFromDialog() {
		testSequenceDefinition.setName(testSequenceName.getText());
		
		int nIterations = testIterations.size();
		String[] testNames = new String[nIterations];
		String[] testConditions = new String[nIterations];
		Integer [] testNumIterations = new Integer[nIterations];
    	for (int i=0; i<nIterations; i++) {
    		TestIteration testIteration = testIterations.get(i);
    		testNames[i] = testIteration.getTestName();
    		testConditions[i] = testIteration.getTestCondition();
    		testNumIterations[i] = testIteration.getnIterations();
    	}
    	
    	testSequenceDefinition.putTestNames(testNames);
    	testSequenceDefinition.putTestConditions(testConditions);
    	testSequenceDefinition.putTestIterations(testNumIterations);
    	
	}

	private void validateEntries() {

		// Disabling first means each early return below leaves the button off, and only passing
		// every check turns it on.
		continueButton.setEnabled(false);
		
		// VIEW mode is rejected before the other checks, so its message wins even when the name
		// and rows are valid.
		if (dialogMode == DialogMode.VIEW) {
			message.setText("You cannot save changes to default test sequences");
			return;
		}

		if (testSequenceName.getText().isEmpty()) {
			message.setText("You must specify a test sequence name");
			return;
		}
		if (testIterations.isEmpty()) {
			message.setText("You must include at least one test in your test sequence");
			return;
		}

		// An empty message marks a valid state.
		message.setText("");
		continueButton.setEnabled(true);

	}
	private void createColumns(TableViewer viewer, String[] titles, TableColumnLayout tableColumnLayout) {
		// Each column gets weight 100, so the three columns share the table width equally.
		for (int i = 0; i < titles.length; i++) {
			TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
			column.getColumn().setText(titles[i]);
			column.getColumn().setResizable(true);
			column.getColumn().setMoveable(true);
			tableColumnLayout.setColumnData(column.getColumn(), new ColumnWeightData(100));
		}
		Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setFont(fontRegistry.get("bold"));

	}
	
	/**
	 * Rebuilds rows from the definition's three lists; the loop length comes from the names list,
	 * so the condition and iteration lists must be at least as long.
	 */
	private void setInitialTestIterations() {
		testSequenceName.setText(testSequenceDefinition.getName());
		List<String> testNames = testSequenceDefinition.provideTestNames();
		List<Integer> numIterations = testSequenceDefinition.provideTestIterations();
		List<String> testConditions = testSequenceDefinition.provideTestConditions();
		for (int i=0; i<testNames.size(); i++) {
			TestIteration testIteration = new TestIteration(testNames.get(i),testConditions.get(i),numIterations.get(i));
			testIterations.add(testIteration);
		}
	}


	/**
	 * The dialog holds nothing the viewer needs to release here.
	 */
	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	@Override
	public void addListener(ILabelProviderListener listener) {
	}

	/**
	 * Returning false tells the viewer that no property change requires a label update.
	 */
	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		// Rows are text-only.
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		TestIteration testIteration = (TestIteration) element;
		// Columns 0 to 2 follow the order of tableNames; any other index throws, since
		// createColumns builds exactly as many columns as tableNames has.
		switch (columnIndex) {
		case 0:
			return testIteration.getTestName();
		case 1:
			return testIteration.getTestCondition();
		case 2:
			return Integer.toString(testIteration.getnIterations());
		default:
			throw new RuntimeException("Should not happen");
		}
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// Returns a fresh array of the current list each time, so a refresh picks up every insert,
		// append or removal.
		return testIterations.toArray(new TestIteration[testIterations.size()]);
	}


}
