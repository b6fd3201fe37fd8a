/*
 * Builds a form for adding, editing or viewing one test definition of a study, fills it from a
 * TestDefinition, and writes it back when the user confirms. A constructor fixes the mode and
 * builds the list of test type names. create then builds the widgets through the JFace hooks,
 * fills them, attaches listeners and runs a first validation. After that, every edit reruns
 * validateEntries, which enables the continue button only when the form is complete. The class is
 * also the content and label provider for the audio cue table, which reads the shared audioCues
 * list that the cue sub-dialogs change.
 */
package com.zalrito.mobilitylab.dialogs;

import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.modelproviders.TestSequenceUtil;
import com.zalrito.mobilitylab.cs.modelproviders.TestTypesUtil;
import com.zalrito.mobilitylab.cs.models.AudioCue;
import com.zalrito.mobilitylab.cs.persistent.RecordDurationType;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;
import com.zalrito.motionstudio.providers.ImportLabelProvider;
import com.zalrito.motionstudio.providers.ImportTableSorter;
import com.zalrito.motionstudio.util.FontUtil;
import com.zalrito.motionstudio.util.ImageUtil;
import com.zalrito.motionstudio.util.ValidateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog class used to create or edit a test definition
 * 
 */
public class CreateTestDefinitionDialog extends TitleAreaDialog
      implements IStructuredContentProvider, ITableLabelProvider {
   /**
    * Set only by the constructors. It picks the title text and the continue button label, decides
    * whether continue persists a new definition, and in VIEW mode stops validation from ever
    * enabling continue.
    */
   DialogMode dialogMode;
   Label space;
   Combo testTypesCombo;
   /**
    * Sorted, distinct test type names with "Custom..." always last, so selection index
    * testNames.length - 1 means "custom" everywhere in this class.
    */
   String[] testNames;
   String[] conditionNames;
   Label otherTestTypeLabel;
   Text otherTestType;
   Text conditionName;
   Combo recordTypeCombo;

   enum DialogMode {
      ADD, EDIT, VIEW
   }

   /**
    * Index 0 stands for RecordDurationType.FIXED and index 1 for INDETERMINATE; the code compares
    * the combo's selection index against 0 rather than reading the text.
    */
   String[] recordTypes = new String[] { "Fixed", "Indeterminate" };

   Label recordDurationLabel;
   Text recordDuration;
   Text startDelay;
   Text endDelay;
   Text subjectInstructions;
   Text subjectInstructionVideoPath;
   Button addCueButton;
   Button editCueButton;
   Button deleteCueButton;
   Label message;
   /**
    * First element of the current table selection, kept by the selection listener. It is null when
    * nothing is selected, and it is the cue passed to the edit dialog.
    */
   AudioCue selectedAudioCue;
   Label subjectInstructionVideoStatusLabel;
   Button continueButton;
   File subjectVideoFile;
   Study study;
   /**
    * The definition the form reads from and writes into. In EDIT and VIEW mode it is the caller's
    * object, so confirming in EDIT mode changes that object in place.
    */
   TestDefinition testDefinition;

   TableViewer tableViewer;
   /**
    * Column order must match the index cases in getColumnText and getColumnImage: 0 is the time
    * and 1 is the file path.
    */
   String[] tableNames = new String[] { "Start Time", "File" };
   ImportTableSorter tableSorter;
   ImportLabelProvider importLabelProvider;
   int[] columnWeights = new int[] { 2, 2 };
   int buttonHeight = 50;
   /**
    * Shared list behind the cue table. It is handed to AddAudioCueDialog, which may change it, and
    * it is copied into the definition on continue.
    */
   List<AudioCue> audioCues = new ArrayList<AudioCue>();

   FontRegistry fontRegistry = FontUtil.getRegistry();

   /**
    * Constructs a new dialog box for adding a new test definition
    * 
    * @param parentShell
    *        Shell of parent control
    * @param study
    *        Study access
    */
   public CreateTestDefinitionDialog(Shell parentShell, Study study) {
      // A fresh TestDefinition gives populateDialog something to read in ADD mode. testNames is
      // built here, so it is ready before create fills the combo.
      super(parentShell);
      this.study = study;
      dialogMode = DialogMode.ADD;
      testDefinition = new TestDefinition();
      initTestNames();
   }

   /**
    * Constructs a new dialog box for editing an existing test definition
    * 
    * @param parentShell
    *        Shell of parent control
    * @param study
    *        Study access
    * @param testDefinition
    *        Test definition to edit (or view)
    * @param viewOnly
    *        True means do not allow changes, just view them
    */
   public CreateTestDefinitionDialog(Shell parentShell, Study study, TestDefinition testDefinition,
         boolean viewOnly) {
      // Reuses the given definition, so edits land on it directly; viewOnly only changes the mode,
      // which blocks validation from succeeding.
      super(parentShell);
      this.testDefinition = testDefinition;
      this.study = study;
      if (viewOnly) {
         dialogMode = DialogMode.VIEW;
      } else {
         dialogMode = DialogMode.EDIT;
      }
      initTestNames();
   }

   /**
    * Takes the first list returned by TestTypesUtil.getTestTypesAsList for addable trials, drops
    * duplicates, sorts it and appends "Custom...". Example: ["Walk","Sway","Walk"] becomes
    * ["Sway","Walk","Custom..."], and index 2 (length - 1) is the custom entry.
    */
   private void initTestNames() {
      // First, get all the test names and put them into a sorted combo
      boolean onlyIncludeAddableTrials = true;
      List<List<String>> testTypeData = TestTypesUtil.getTestTypesAsList(study,
            onlyIncludeAddableTrials);
      // The HashSet removes repeated names but loses their order, which is why the list is sorted
      // afterwards.
      Set<String> testTypeSet = new HashSet<String>();
      // Add the existing test names
      testTypeSet.addAll(testTypeData.get(0));
      // Move the SET of names to the combo arrays
      List<String> testNameList = new ArrayList<String>();
      testNameList.addAll(testTypeSet);
      Collections.sort(testNameList);
      // Appended after sorting so the custom entry stays last; the custom-index checks depend on
      // that.
      testNameList.add("Custom...");
      testNames = testNameList.toArray(new String[testNameList.size()]);
   }

   @Override
   public void create() {
      // super.create runs createDialogArea and createButtonsForButtonBar, so every widget,
      // including continueButton and message, exists before the steps below use it.
      super.create();
      if (dialogMode == DialogMode.ADD) {
         setTitle("Create a New Test Type");
         setMessage("Use the fields below to define a new test type to use in your study",
               IMessageProvider.INFORMATION);
      } else if (dialogMode == DialogMode.EDIT) {
         setTitle("Edit an Existing Test Type");
         setMessage("Use the fields below to edit the test type to use in your study",
               IMessageProvider.INFORMATION);
      } else {
         setTitle("View an Existing Test Type");
         setMessage("Use the fields below to view the test type in your study",
               IMessageProvider.INFORMATION);
      }
      setTitleImage(ImageUtil.SEQUENCE_48);
      // The form is filled before any modify listener is attached, so the setText calls here
      // trigger no handlers. validateEntries is then called once by hand to set the initial button
      // state and message.
      populateDialog();
      addChangeHandlers();
      addVerifyHandlers();
      validateEntries();
   }

   @Override
   protected Control createDialogArea(Composite parent) {
      // A four-column grid, so label/field pairs sit two to a row; several widgets later span
      // columns to take whole rows.
      parent.setLayout(new GridLayout());
      Composite composite = new Composite(parent, SWT.NONE);
      composite.setLayout(new GridLayout(4, false));
      GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
      composite.setLayoutData(gridData);

      Label label = new Label(composite, SWT.NONE);
      label.setFont(fontRegistry.get("bold"));
      gridData = new GridData(GridData.END, GridData.CENTER, false, false);
      label.setLayoutData(gridData);
      label.setText("Test Type");

      testTypesCombo = new Combo(composite, SWT.READ_ONLY);
      gridData = new GridData(GridData.FILL, GridData.CENTER, false, false);
      testTypesCombo.setLayoutData(gridData);

      otherTestTypeLabel = new Label(composite, SWT.NONE);
      otherTestTypeLabel.setFont(fontRegistry.get("bold"));
      gridData = new GridData(GridData.END, GridData.CENTER, false, false);
      otherTestTypeLabel.setLayoutData(gridData);
      otherTestTypeLabel.setText("Custom Test Type");

      otherTestType = new Text(composite, SWT.BORDER);
      otherTestType.setFont(fontRegistry.get("normal"));
      gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
      otherTestType.setLayoutData(gridData);
      otherTestType.setEnabled(false);
      // The custom name field stays disabled until the last combo entry is chosen; the combo's
      // modify listener toggles it.
      otherTestTypeLabel.setEnabled(false);

      label = new Label(composite, SWT.NONE);
      label.setFont(fontRegistry.get("bold"));
      gridData = new GridData(GridData.END, GridData.CENTER, false, false);
      label.setLayoutData(gridData);
      label.setText("Condition Name");

      conditionName = new Text(composite, SWT.BORDER);
      conditionName.setFont(fontRegistry.get("normal"));
      gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
      conditionName.setLayoutData(gridData);
      // Two empty labels fill the last two cells of the condition row, so Record Type starts a new
      // row.
      space = new Label(composite, SWT.NONE);
      space = new Label(composite, SWT.NONE);

      label = new Label(composite, SWT.NONE);
      label.setFont(fontRegistry.get("bold"));
      gridData = new GridData(GridData.END, GridData.CENTER, false, false);
      label.setLayoutData(gridData);
      label.setText("Record Type");

      recordTypeCombo = new Combo(composite, SWT.READ_ONLY);
      gridData = new GridData(GridData.FILL, GridData.CENTER, false, false);
      recordTypeCombo.setLayoutData(gridData);
      recordTypeCombo.setItems(recordTypes);
      // Defaults to Indeterminate; populateDialog replaces this with the definition's record type.
      recordTypeCombo.select(1);

      recordDurationLabel = new Label(composite, SWT.NONE);
      recordDurationLabel.setFont(fontRegistry.get("bold"));
      gridData = new GridData(GridData.END, GridData.CENTER, false, false);
      recordDurationLabel.setLayoutData(gridData);
      recordDurationLabel.setText("Record Duration (s)");

      recordDuration = new Text(composite, SWT.BORDER);
      recordDuration.setFont(fontRegistry.get("normal"));
      gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
      recordDuration.setLayoutData(gridData);

      // Disabled to match the Indeterminate default; the record type listener and populateDialog
      // turn it on for Fixed.
      recordDurationLabel.setEnabled(false);
      recordDuration.setEnabled(false);

      label = new Label(composite, SWT.NONE);
      label.setFont(fontRegistry.get("bold"));
      gridData = new GridData(GridData.END, GridData.CENTER, false, false);
      label.setLayoutData(gridData);
      label.setText("Start Delay (s)");

      startDelay = new Text(composite, SWT.BORDER);
      startDelay.setFont(fontRegistry.get("normal"));
      gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
      startDelay.setLayoutData(gridData);

      label = new Label(composite, SWT.NONE);
      label.setFont(fontRegistry.get("bold"));
      gridData = new GridData(GridData.END, GridData.CENTER, false, false);
      label.setLayoutData(gridData);
      label.setText("End Delay (s)");

      endDelay = new Text(composite, SWT.BORDER);
      endDelay.setFont(fontRegistry.get("normal"));
      gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
      endDelay.setLayoutData(gridData);

      // Spans all four grid columns so the instruction text gets a full-width row.
      Group instructionGroup = new Group(composite, SWT.BORDER);
      instructionGroup.setLayout(new GridLayout());
      gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
      gridData.horizontalSpan = 4;
      instructionGroup.setLayoutData(gridData);
      instructionGroup.setFont(fontRegistry.get("bold"));

      Group subjectInstructionComposite = new Group(instructionGroup, SWT.NONE);
      subjectInstructionComposite.setText("Instruction Text");
      subjectInstructionComposite.setLayout(new GridLayout(4, false));
      gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
      subjectInstructionComposite.setLayoutData(gridData);
      subjectInstructionComposite.setFont(fontRegistry.get("bold"));

      subjectInstructions = new Text(subjectInstructionComposite,
            SWT.BORDER | SWT.MULTI | SWT.WRAP);
      subjectInstructions.setFont(fontRegistry.get("normal"));
      gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
      gridData.horizontalSpan = 4;
      gridData.heightHint = 100;
      gridData.widthHint = 500;
      subjectInstructions.setLayoutData(gridData);

      // Occupies one grid column beside the cue table, which spans the remaining three.
      Composite audioCueButtonComposite = new Composite(composite, SWT.BORDER);
      audioCueButtonComposite.setLayout(new GridLayout());
      gridData = new GridData(GridData.FILL, GridData.FILL, false, false);

      label = new Label(audioCueButtonComposite, SWT.NONE);
      label.setFont(fontRegistry.get("bold"));
      label.setText("Audio Cues");
      gridData = new GridData(GridData.CENTER, GridData.CENTER, false, false);
      label.setLayoutData(gridData);

      addCueButton = new Button(audioCueButtonComposite, SWT.NONE);
      addCueButton.setImage(ImageUtil.PLUS_SIGN_32);
      addCueButton.setText("Add");
      gridData = new GridData(GridData.FILL, GridData.CENTER, false, false);
      gridData.heightHint = buttonHeight;
      addCueButton.setLayoutData(gridData);
      addCueButton.addSelectionListener(new SelectionAdapter() {

         @Override
         public void widgetSelected(SelectionEvent e) {
            // The sub-dialog gets the shared list itself. refresh afterwards makes the viewer call
            // getElements again, so the table shows any cues that were added.
            AddAudioCueDialog dialog = new AddAudioCueDialog(getShell(), audioCues);
            dialog.create();
            dialog.open();
            tableViewer.refresh();
         }
      });

      editCueButton = new Button(audioCueButtonComposite, SWT.NONE);
      editCueButton.setImage(ImageUtil.EDIT_32);
      editCueButton.setText("Edit");
      gridData = new GridData(GridData.FILL, GridData.CENTER, false, false);
      gridData.heightHint = buttonHeight;
      editCueButton.setLayoutData(gridData);
      editCueButton.addSelectionListener(new SelectionAdapter() {

         @Override
         public void widgetSelected(SelectionEvent e) {
            // Gets the currently selected cue as well; this button is enabled only while
            // selectedAudioCue is non-null.
            AddAudioCueDialog dialog = new AddAudioCueDialog(getShell(), audioCues,
                  selectedAudioCue);
            dialog.create();
            dialog.open();
            tableViewer.refresh();
         }
      });
      editCueButton.setEnabled(false);

      deleteCueButton = new Button(audioCueButtonComposite, SWT.NONE);
      deleteCueButton.setImage(ImageUtil.MINUS_SIGN_32);
      deleteCueButton.setText("Delete");
      gridData = new GridData(GridData.FILL, GridData.CENTER, false, false);
      gridData.heightHint = buttonHeight;
      deleteCueButton.setLayoutData(gridData);
      deleteCueButton.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent e) {
         }
      });

      deleteCueButton.setEnabled(false);

      // Table part
      Composite tableComposite = new Composite(composite, SWT.BORDER);
      tableComposite.setLayout(new GridLayout());
      gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
      gridData.heightHint = 150;
      gridData.horizontalSpan = 3;
      tableComposite.setLayoutData(gridData);
      TableColumnLayout tableColumnLayout = new TableColumnLayout();
      tableComposite.setLayout(tableColumnLayout);

      // The viewer's rows come from getElements and its cells from getColumnText and
      // getColumnImage, all implemented by this class.
      tableViewer = new TableViewer(tableComposite, SWT.MULTI | SWT.SINGLE | SWT.FULL_SELECTION
            | SWT.V_SCROLL | SWT.H_SCROLL);
      // Weights 20 and 100 make the File column about five times as wide as the Start Time column.
      ColumnWeightData[] columnWeightData = new ColumnWeightData[] { new ColumnWeightData(20),
            new ColumnWeightData(100) };

      createColumns(tableViewer, tableNames, tableColumnLayout, columnWeightData);
      tableViewer.setContentProvider(this);
      tableViewer.setLabelProvider(this);
      // The input argument is not read by getElements, which always returns the audioCues field.
      tableViewer.setInput(audioCues);

      tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

         public void selectionChanged(SelectionChangedEvent event) {
            // getFirstElement returns null for an empty selection, and that null switches edit and
            // delete off again.
            selectedAudioCue = (AudioCue) ((StructuredSelection) event.getSelection())
                  .getFirstElement();
            if (selectedAudioCue != null) {
               deleteCueButton.setEnabled(true);
               editCueButton.setEnabled(true);
            } else {
               deleteCueButton.setEnabled(false);
               editCueButton.setEnabled(false);
            }

         }

      });

      return parent;
   }

   /**
    * Copies the definition's values into the widgets. The test type is matched through findIndex,
    * which falls back to index 0, so a name not in the list shows the first type rather than
    * Custom. A fixed record type shows its duration; any other type leaves the duration cleared
    * and disabled.
    */
   private void populateDialog() {
      testTypesCombo.setItems(testNames);
      testTypesCombo.select(0);
      conditionName.setText(testDefinition.getConditionName());
      String currentTestName = testDefinition.getTestName();
      testTypesCombo.select(findIndex(currentTestName, testNames));
      if (testDefinition.getRecordType() == RecordDurationType.FIXED) {
         recordTypeCombo.select(0);
         recordDurationLabel.setEnabled(true);
         recordDuration.setEnabled(true);
         recordDuration.setText("" + testDefinition.getRecordDurationSeconds());
      } else {
         recordTypeCombo.select(1);
         recordDurationLabel.setEnabled(false);
         recordDuration.setEnabled(false);
         recordDuration.setText("");
      }

      startDelay.setText("" + testDefinition.getStartDelay());
      endDelay.setText("" + testDefinition.getEndDelay());
      subjectInstructions.setText(testDefinition.getSubjectInstructions());

      // addAll appends to the list, which starts empty; create runs this once per dialog.
      audioCues.addAll(TestTypesUtil.getAudioCues(testDefinition));
      tableViewer.setInput(audioCues);

   }

   /**
    * Every field that takes part in validation gets a listener that reruns validateEntries, so the
    * continue button and message always match the current form.
    */
   private void addChangeHandlers() {
      otherTestType.addModifyListener(new ModifyListener() {

         public void modifyText(ModifyEvent e) {
            validateEntries();
         }
      });

      conditionName.addModifyListener(new ModifyListener() {

         public void modifyText(ModifyEvent e) {
            validateEntries();
         }
      });

      // Enable the custom test name field only when "Custom..." is selected
      testTypesCombo.addModifyListener(new ModifyListener() {

         public void modifyText(ModifyEvent e) {
            // The last index is the custom entry. Both branches clear the custom text, so a name
            // typed earlier does not carry over when the selection changes.
            if (testTypesCombo.getSelectionIndex() == testNames.length - 1) {
               otherTestType.setEnabled(true);
               otherTestTypeLabel.setEnabled(true);
               otherTestType.setText("");
            } else {
               otherTestType.setEnabled(false);
               otherTestTypeLabel.setEnabled(false);
               otherTestType.setText("");
            }
            validateEntries();
         }
      });

      recordTypeCombo.addModifyListener(new ModifyListener() {

         public void modifyText(ModifyEvent e) {
            if (recordTypeCombo.getSelectionIndex() == 0) {
               recordDurationLabel.setEnabled(true);
               recordDuration.setEnabled(true);
               // Switching back to Fixed refills the duration from the definition's stored
               // seconds, not from any value typed earlier in this dialog.
               recordDuration.setText("" + testDefinition.getRecordDurationSeconds());
            } else {
               recordDurationLabel.setEnabled(false);
               recordDuration.setEnabled(false);
               recordDuration.setText("");
            }
            validateEntries();
         }
      });

      recordDuration.addModifyListener(new ModifyListener() {

         public void modifyText(ModifyEvent e) {
            validateEntries();
         }
      });

      startDelay.addModifyListener(new ModifyListener() {

         public void modifyText(ModifyEvent e) {
            validateEntries();
         }
      });

      endDelay.addModifyListener(new ModifyListener() {

         public void modifyText(ModifyEvent e) {
            validateEntries();
         }
      });

   }

   /**
    * SWT.Verify fires before a text change is applied. Each pending edit to the three numeric
    * fields goes to ValidateUtil.validIntegerEntry first.
    */
   private void addVerifyHandlers() {
      recordDuration.addListener(SWT.Verify, new Listener() {
         @Override
         public void handleEvent(Event event) {
            ValidateUtil.validIntegerEntry(event);
         }
      });
      startDelay.addListener(SWT.Verify, new Listener() {
         @Override
         public void handleEvent(Event event) {
            ValidateUtil.validIntegerEntry(event);
         }
      });
      endDelay.addListener(SWT.Verify, new Listener() {
         @Override
         public void handleEvent(Event event) {
            ValidateUtil.validIntegerEntry(event);
         }
      });
   }

   /**
    * Linear scan that returns the first exact match. A missing name also returns 0, which looks
    * the same as a match at index 0. Example: "Run" in ["Sway","Walk","Custom..."] gives 0. A null
    * stringToFind never matches, because equals(null) is false.
    */
   private int findIndex(String stringToFind, String[] strings) {
      for (int i = 0; i < strings.length; i++) {
         String string = strings[i];
         if (string.equals(stringToFind)) {
            return i;
         }
      }
      return 0;
   }

   /**
    * Adds one resizable, movable column per title and gives it the weight at the same index, so
    * columnWeights needs at least as many entries as titles.
    */
   private void createColumns(TableViewer viewer, String[] titles,
         TableColumnLayout tableColumnLayout, ColumnWeightData[] columnWeights) {

      // Create the columns
      for (int i = 0; i < titles.length; i++) {
         TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);

         column.getColumn().setText(titles[i]);
         column.getColumn().setResizable(true);
         column.getColumn().setMoveable(true);
         tableColumnLayout.setColumnData(column.getColumn(), columnWeights[i]);

      }

      Table table = viewer.getTable();
      table.setHeaderVisible(true);
      table.setLinesVisible(true);
      table.setFont(fontRegistry.get("bold"));
   }

   @Override
   protected void createButtonsForButtonBar(Composite parent) {
      // The message label takes the first cell and grows to fill the width, pushing the buttons to
      // the right.
      parent.setLayout(new GridLayout(3, false));
      GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
      parent.setLayoutData(gridData);

      Color blueColor = Display.getCurrent().getSystemColor(SWT.COLOR_BLUE);

      // validateEntries writes its reason into this label. Every path through it sets the text, so
      // the initial text is replaced before the dialog is shown.
      message = new Label(parent, SWT.NONE);
      gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
      message.setLayoutData(gridData);
      message.setText("Here I am.");
      message.setFont(FontUtil.getRegistry().get("bold+2"));
      message.setForeground(blueColor);

      Button cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", // $NON-NLS-1$
            false);
      cancelButton.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent e) {
            setReturnCode(CANCEL);
            close();
         }
      });
      String buttonLabel = "Add";
      if (dialogMode == DialogMode.EDIT) {
         buttonLabel = "Save";
      }
      // Uses id 9 instead of IDialogConstants.OK_ID, so Dialog.buttonPressed takes no default
      // action. The listener below writes the form back and sets the OK return code itself.
      continueButton = createButton(parent, 9, buttonLabel, true);
      continueButton.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent e) {
            popultateTestDefinitionFromDialog();
            // Only ADD mode persists, through ModelProvider. In EDIT mode the definition given to
            // the constructor is only changed in place.
            if (dialogMode == DialogMode.ADD) {
               ModelProvider.getInstance().copyAndPersistTestDefinition(study, testDefinition);
            }
            setReturnCode(IDialogConstants.OK_ID);
            close();
         }

      });
      // Stays disabled until validateEntries accepts the form.
      continueButton.setEnabled(false);

   }

   @Override
   protected boolean canHandleShellCloseEvent() {
      // JFace ignores a shell close request when this returns false, so Cancel and continue are
      // the only ways out.
      return false; // disallow use of X button on shell.
   }

   /**
    * Empty because the provider holds no resources of its own.
    */
   public void dispose() {
   }

   /**
    * Nothing to do here, because getElements reads the field rather than the viewer input.
    */
   public void inputChanged(Viewer v, Object oldValue, Object newValue) {
   }

   // Return the audio cues as an array of Objects
   public Object[] getElements(Object parent) {
      // The parent argument is ignored; the rows are always the current contents of audioCues, in
      // list order.
      return audioCues.toArray(new AudioCue[audioCues.size()]);
   }

   // Implement the ITableLabelProvider interface
   public void addListener(ILabelProviderListener listener) {
   }

   /**
    * Returning false means no property change on a cue redraws a label; the table updates only
    * through refresh.
    */
   public boolean isLabelProperty(Object element, String property) {
      return false;
   }

   public void removeListener(ILabelProviderListener listener) {
   }

   /**
    * Column 0 shows no image. Column 1 shows a green check when the path is the literal "beep" or
    * names an existing file, and an orange warning otherwise. Example: a path to a deleted file
    * gets the warning icon.
    */
   @SuppressWarnings("cast")
   public Image getColumnImage(Object obj, int index) {
      // only the file column shows whether the audio file is available
      final AudioCue audioCue = (AudioCue) obj;
      switch ((int) index) {
         case 0:
            return null;
         case 1:
            // For "beep" the || short-circuits, so the file system is not checked.
            File audioFile = new File(audioCue.getPath());
            if (audioCue.getPath().equals("beep") || audioFile.exists()) {
               return ImageUtil.CHECK_MARK_GREEN_16;
            } else {
               return ImageUtil.WARNING_ORANGE_16;
            }

         default:
            // Only the two columns defined by tableNames exist; any other index throws.
            throw new RuntimeException("Should not happen");
      }

   }

   @SuppressWarnings("cast")
   public String getColumnText(Object obj, int index) {
      final AudioCue audioCue = (AudioCue) obj;
      switch ((int) index) {
         case 0:
            return audioCue.getTime().toString();
         case 1:
            return audioCue.getPath();

         default:
            throw new RuntimeException("Should not happen");
      }
   }

   /**
    * Resolves the chosen test name, using the typed text for the custom entry, and copies every
    * field into testDefinition. Numeric fields are parsed with Integer.valueOf, which relies on
    * validateEntries having rejected empty text before continue could be pressed.
    */
   private void popultateTestDefinitionFromDialog() {
      // Captured before the setters below overwrite them, because the sequence update has to find
      // entries under the old pair.
      String originalTestName = testDefinition.getTestName();
      String originalConditionName = testDefinition.getConditionName();
      String newTestName;
      if (testTypesCombo.getSelectionIndex() == testNames.length - 1) {
         newTestName = otherTestType.getText();
      } else {
         newTestName = testNames[testTypesCombo.getSelectionIndex()];
      }
      String newConditionName = conditionName.getText();

      // Go thru the test sequence, in case the test ID is different
      if (!originalTestName.equals(newTestName) || !originalConditionName.equals(newConditionName)) {
         // Runs only when the test name or the condition changed. Example: Walk/Fast renamed to
         // Walk/Slow calls it with (Walk, Fast, Walk, Slow).
         TestSequenceUtil.updateTestSequenceTestName(study, originalTestName, originalConditionName,
               newTestName, newConditionName);
      }

      testDefinition.setTestName(newTestName);
      testDefinition.setConditionName(newConditionName);
      // Fixed stores the parsed duration; Indeterminate stores 0 seconds.
      if (recordTypeCombo.getSelectionIndex() == 0) {
         testDefinition.setRecordType(RecordDurationType.FIXED);
         testDefinition.setRecordDurationSeconds(Integer.valueOf(recordDuration.getText()));
      } else {
         testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
         testDefinition.setRecordDurationSeconds(0);
      }
      testDefinition.setStartDelay(Integer.valueOf(startDelay.getText()));
      testDefinition.setEndDelay(Integer.valueOf(endDelay.getText()));
      testDefinition.setSubjectInstructions(subjectInstructions.getText());
      // The cues are split into two lists in the same order, so time i pairs with path i.
      List<Integer> audioCueTimes = new ArrayList<Integer>();
      List<String> audioCueFilePaths = new ArrayList<String>();
      for (AudioCue audioCue : audioCues) {
         audioCueTimes.add(audioCue.getTime());
         audioCueFilePaths.add(audioCue.getPath());
      }
      testDefinition.setAudioCues(audioCueTimes, audioCueFilePaths);

   }

   /**
    * Disables continue first, then runs the checks in a fixed order. The first failing check
    * writes its reason and returns with the button still disabled. Only when every check passes is
    * the message cleared and continue enabled. VIEW mode returns at once, so continue is never
    * enabled there.
    */
   private void validateEntries() {
      continueButton.setEnabled(false);
      if (dialogMode == DialogMode.VIEW) {
         message.setText("You cannot save changes to default tests");
         return;
      }
      // The custom entry is chosen but no custom name has been typed.
      if ((testTypesCombo.getSelectionIndex() == testNames.length - 1)
            && otherTestType.getText().isEmpty()) {
         message.setText("You must specify a custom test name");
         return;
      }
      if (conditionName.getText().isEmpty()) {
         message.setText("You must specify a condition name");
         return;
      }
      String newTestName;
      if (testTypesCombo.getSelectionIndex() == testNames.length - 1) {
         newTestName = otherTestType.getText();
      } else {
         newTestName = testNames[testTypesCombo.getSelectionIndex()];
      }
      // The duplicate name and condition check runs in ADD mode, and in EDIT mode when the name or
      // condition differs from the definition being edited.
      if (dialogMode == DialogMode.ADD || !newTestName.equals(testDefinition.getTestName())
            || !conditionName.getText().equals(testDefinition.getConditionName())) {
         // false is passed as the createStudyEntry argument of this lookup. A non-null result
         // means the name/condition pair already exists. In EDIT mode an unchanged pair skips the
         // lookup, so the definition is not reported as a duplicate of itself.
         boolean createStudyEntry = false;
         TestDefinition existingTestDefinition = TestTypesUtil.getTestDefinition(study, newTestName,
               conditionName.getText(), createStudyEntry);
         if (existingTestDefinition != null) {
            message.setText("Condition name already used");
            return;
         }
      }
      // Only Fixed needs a duration. The empty check comes before the parse below, so
      // Integer.valueOf is never given "".
      if ((recordTypeCombo.getSelectionIndex() == 0) && recordDuration.getText().isEmpty()) {
         message.setText("You must specify a recording duration");
         return;
      }
      // A typed "0" passes the empty check but is rejected here.
      if ((recordTypeCombo.getSelectionIndex() == 0)
            && (Integer.valueOf(recordDuration.getText()) == 0)) {
         message.setText("You must specify a record duration");
         return;
      }

      // The || short-circuits, so an empty field is reported before any parse; a negative value
      // such as -1 is rejected too.
      if (startDelay.getText().isEmpty() || (Integer.valueOf(startDelay.getText()) < 0)) {
         message.setText("You must specify a start delay duration");
         return;
      }

      // Same rule as the start delay: the end delay must be present and not negative.
      if (endDelay.getText().isEmpty() || (Integer.valueOf(endDelay.getText()) < 0)) {
         message.setText("You must specify an end delay duration");
         return;
      }
      message.setText("");
      continueButton.setEnabled(true);
   }

}
