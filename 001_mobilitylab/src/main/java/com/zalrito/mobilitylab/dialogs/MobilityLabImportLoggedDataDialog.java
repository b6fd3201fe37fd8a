/*
 * Turns logged sensor recordings into trials of one session by extending the raw-data conversion
 * dialog. The constructor loads the study's test types and conditions. The dialog area adds a
 * test, condition and notes panel beside the inherited selection, time, queue and message panels.
 * Enqueue stores the chosen test type, condition and notes on each queued conversion. Convert runs
 * the inherited conversion into savePath, adds a trial for each converted file that exists, can
 * analyze those trials, then refreshes the view, publishes the subject and resets for the next
 * import.
 */
package com.zalrito.mobilitylab.dialogs;

import com.zalrito.common.hdf.util.ApdmHDFUtils;
import com.zalrito.common.jvm.util.JSONPath;
import com.zalrito.common.util.events.message.MessageEvent;
import com.zalrito.common.util.events.message.MessageType;
import com.zalrito.mobilitylab.cs.export.ExportContentDefinition;
import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.modelproviders.TestTypesUtil;
import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.Site;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.models.MobilityLabFileConversion;
import com.zalrito.mobilitylab.util.RecordingFileNameUtil;
import com.zalrito.mobilitylab.views.ViewBase;
import com.zalrito.motionstudio.dialogs.ConvertRawDataDialog;
import com.zalrito.motionstudio.events.message.MessageDispatcherRcpImpl;
import com.zalrito.motionstudio.models.FileConversion;
import com.zalrito.motionstudio.util.FontUtil;
import com.zalrito.motionstudio.util.ImageUtil;
import com.zalrito.motionstudio.util.LoggingUtil;
import com.zalrito.motionstudio.util.WorkspaceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class MobilityLabImportLoggedDataDialog extends ConvertRawDataDialog
{
	private FontRegistry fontRegistry = FontUtil.getRegistry();
	private Combo testTypesCombo;
	private Combo testConditionsCombo;
	private Button automaticallyStartAnalysisCheckBox;
	private Text notesText;
	/**
	 * Maps each test type to its conditions: the keys fill the test type combo and the selected
	 * key's list fills the condition combo.
	 */
	Map<String, List<String>> testDefinitions;

	private Session currentSession;
	/**
	 * Converted files are written under the working data directory's monitor data folder; the path
	 * is computed once, when the dialog is constructed.
	 */
	private String savePath = WorkspaceUtil.getWorkingDataDirectoryAsFile().getPath() + File.separator
			+ ModelProvider.MONITOR_DATA_FOLDER;
	private ViewBase view;
	private Shell shell;
	/**
	 * Taken from Display.getCurrent(), so the dialog must be built on the UI thread. customUpdates
	 * compares the message colour against this value.
	 */
	Color blueColor = Display.getCurrent().getSystemColor(SWT.COLOR_BLUE);

	/**
	 * The session must be non-null and have a study, because the constructor reads test
	 * definitions from it. The flags set here are consumed by the parent dialog.
	 */
	public MobilityLabImportLoggedDataDialog(Shell parentShell, ViewBase view, com.zalrito.mobilitylab.cs.persistent.Session session)
	{
		super(parentShell);
		this.setShellStyle(SWT.APPLICATION_MODAL | SWT.TITLE);
		this.view = view;
		this.shell = parentShell;
		this.includeMonitorId = false;
		this.includeMonitorLabel = false;
		this.addDateSelection = 1;
        currentSession = session;

        // Loaded before any widget exists because addTrialImportPanel reads this map to fill the
        // test type combo.
        testDefinitions = TestTypesUtil.getTestTypesAsMap(currentSession.getStudy());
	}

	/**
	 * Replaces the parent's message panel with a read-only, wrapping text that spans both columns
	 * of the dialog area, drawn bold and blue on the widget background.
	 */
	@Override
	protected void addMessagePanel(Composite parent)
	{
		Composite messagePanel = new Composite(parent, SWT.NONE);
		messagePanel.setLayout(new GridLayout(1, false));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 2;
		messagePanel.setLayoutData(gridData);
		message = new Text(messagePanel, SWT.MULTI | SWT.WRAP);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		message.setLayoutData(gridData);
		// The OS name is matched exactly; any value other than the two checked, Windows included,
		// gets the "bold+1" font.
		String os = System.getProperty("os.name");
		if(os.equals("Linux"))
		{
			message.setFont(FontUtil.getRegistry().get("bold"));
		}
		else if(os.equals("Mac OS X"))
		{
			message.setFont(FontUtil.getRegistry().get("bold+4"));
		}
		else
		{
			message.setFont(FontUtil.getRegistry().get("bold+1"));
		}
		message.setForeground(blueColor);
		message.setEditable(false);
		message.setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
	}
	
	private void addTrialImportPanel(Composite parent)
	{
		Group trialGroup = new Group(parent, SWT.NONE);
		trialGroup.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		trialGroup.setLayoutData(gridData);
		trialGroup.setText("Choose a test and condition");
		trialGroup.setFont(fontRegistry.get("bold"));
		
		// Test Type
		Label tralTypeLabel = new Label(trialGroup, SWT.NONE);
		tralTypeLabel.setText("Test Type");
		tralTypeLabel.setFont(fontRegistry.get("bold"));
		testTypesCombo = new Combo(trialGroup, SWT.READ_ONLY);
		gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		gridData.widthHint = 250;
		testTypesCombo.setLayoutData(gridData);
		// The test types are sorted alphabetically, so the combo order does not depend on the
		// map's iteration order.
		testTypesCombo.setItems(testDefinitions.keySet().stream().sorted().toArray(String[]::new));
		// An empty test type empties the condition list. Otherwise that type's conditions are
		// loaded sorted and the first is selected, so choosing a type also chooses a condition.
		// updateState then re-evaluates the buttons.
		testTypesCombo.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				String selectedTest = testTypesCombo.getText();
				if(selectedTest.isEmpty())
				{
					testConditionsCombo.setItems(new String[0]);
				}
				else
				{
					// Because the combo is read-only, it offers only map keys, so this lookup
					// finds the type's condition list.
					testConditionsCombo.setItems(
							testDefinitions.get(selectedTest).stream().sorted().toArray(String[]::new));
					testConditionsCombo.select(0);
				}	
				updateState();
			}
		});
		
		// Test Condition
		Label tralConditionLabel = new Label(trialGroup, SWT.NONE);
		tralConditionLabel.setText("Test Condition");
		tralConditionLabel.setFont(fontRegistry.get("bold"));
		// The listener above refers to this field; it is assigned here, before any user selection
		// can fire that listener.
		testConditionsCombo= new Combo(trialGroup, SWT.READ_ONLY);
		gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		gridData.widthHint = 250;
		testConditionsCombo.setLayoutData(gridData);
		
		// Notes
		Label label = new Label(trialGroup, SWT.NONE);
		gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		gridData.horizontalSpan = 2;
		label.setLayoutData(gridData);
		label.setText("Notes");
		label.setFont(fontRegistry.get("bold"));
		// Notes belong to the next enqueued item and are cleared after each Enqueue.
		notesText = new Text(trialGroup, SWT.MULTI | SWT.WRAP);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.horizontalSpan = 2;
		gridData.heightHint = 100;
		notesText.setLayoutData(gridData);
	}

	@Override
	public void create()
	{
		// The title, image and message are set after super.create() because the title area exists
		// only once the dialog has been created.
		super.create();
		setTitleImage(ImageUtil.DATA_IMPORT_32);
		setTitle("Mobility Lab Import and Conversion Manager");
		setMessage("Import logged data stored on your sensors and convert them into Mobility Lab trials",
				IMessageProvider.INFORMATION);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		parent.setLayout(new GridLayout(7, false));
		GridData gridData = new GridData(SWT.FILL, SWT.END, true, false);
		parent.setLayoutData(gridData);
		this.allowNonOverlapingCheckBox = new Button(parent, SWT.CHECK);
		this.allowNonOverlapingCheckBox.setText("Allow Non-Overlapping");
		gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, true);
		this.allowNonOverlapingCheckBox.setLayoutData(gridData);
		// Toggling recomputes the start and end times. Unchecking also unchecks "use all data",
		// which the parent dialog owns.
		this.allowNonOverlapingCheckBox.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				setStartAndEndTime();
				if (!((Button) e.getSource()).getSelection())
				{
					useAllDataCheckbox.setSelection(false);
				}
				updateState();
			}
		});

		Button info = new Button(parent, SWT.PUSH);
		gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, true);
		info.setLayoutData(gridData);
		info.setText("?");
		info.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				MessageDialog.openInformation(getParentShell(), "Information",
						"This option may be useful if the clock on one or more Opals that were part of a synchronized group was unset due to previous power loss. When this happens, the start time of the recording(s) will appear to come from 1970. As long as one Opal in the selection retained its clock, you should be able to extract synchronized data from these logged recordings.");
			}
		});

		automaticallyStartAnalysisCheckBox = new Button(parent, SWT.CHECK);
		automaticallyStartAnalysisCheckBox.setText("Auto-Analyze");
		gridData = new GridData(SWT.BEGINNING, SWT.FILL, true, true);
		automaticallyStartAnalysisCheckBox.setLayoutData(gridData);
		// On by default; when it is unchecked, the user is asked after conversion whether to
		// analyze.
		automaticallyStartAnalysisCheckBox.setSelection(true);

		this.enqueueButton = createButton(parent, IDialogConstants.IGNORE_ID, "Enqueue", false);
		this.enqueueButton.setToolTipText("If clicked, your current selection will be added to the conversion queue.");
		this.enqueueButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// The test type, condition and notes are read from the widgets at the moment
				// Enqueue is pressed, so each queued item keeps the choices made for it.
				MobilityLabFileConversion fileConversion = new MobilityLabFileConversion();
				enqueueFileConversion(fileConversion);
				fileConversion.setTestType(testTypesCombo.getText());
				fileConversion.setTestCondition(testConditionsCombo.getText());
				fileConversion.setTestNotes(notesText.getText());		
				notesText.setText("");
			}
		});
		this.enqueueButton.setEnabled(false);

		this.dequeueButton = createButton(parent, IDialogConstants.IGNORE_ID, "Dequeue", false);
		this.dequeueButton.setToolTipText("If clicked, your current selection will be removed from the conversion queue.");
		this.dequeueButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				dequeueFileConversion();
			}
		});
		this.dequeueButton.setEnabled(false);

		this.convertButton = createButton(parent, IDialogConstants.IGNORE_ID, "Convert", true);
		this.convertButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// A null result clears the queue silently, while an empty result shows an error
				// and clears it; in both cases no trial is created.
				List<FileConversion> completeFileConversions = convertData(savePath);
				if (completeFileConversions == null)
				{
					getEnqueuedConversions().clear();
					return;
				}
				else if (completeFileConversions.isEmpty())
				{
					MessageDialog.openError(getShell(), "Error encountered importing logged data",
							"An unspecified error was encountered converting your logged data into on or more Mobility Lab trials");
					LoggingUtil.logError("Conversion of logged data into Mobility Lab trial failed");
					getEnqueuedConversions().clear();
					return;
				}
		        if(!completeFileConversions.isEmpty())
		        {
					ArrayList<Trial> trialsToAnalyze = new ArrayList<Trial>();
					// Each converted file becomes a trial only if its file exists. A missing file
					// shows its own error and the loop carries on with the remaining conversions.
					completeFileConversions.stream().forEach(fileConversion ->
					{
						File savedFile = new File(fileConversion.getConvertedFilePath());
						// The cast relies on the queue holding MobilityLabFileConversion objects,
						// which Enqueue creates.
						MobilityLabFileConversion mlFileConversion = (MobilityLabFileConversion)fileConversion;
						if(savedFile.exists())
						{
							Trial trial = ModelProvider.getInstance().addTrialToSession(currentSession,
									mlFileConversion.getTestType(), mlFileConversion.getTestCondition());
							String notes = mlFileConversion.getTestNotes();						
							Date startRecordDate = null;
							
							{
								String filePath = savedFile.getAbsolutePath();
								// Reads the first case ID in the HDF file, so the file must
								// contain at least one case.
								String[] caseIds = ApdmHDFUtils.getCaseIDs(filePath);
								long microseconds = ApdmHDFUtils.getStartTime(filePath, caseIds[0]);
								// The start time is in microseconds and Date takes milliseconds,
								// so 1,500,000,000,000,000 µs becomes 1,500,000,000,000 ms.
								startRecordDate = new Date(microseconds / 1000l);
							}

							Trial.TrialConfirmationStatus status = Trial.TrialConfirmationStatus.KEEP;
							// Each trial is marked KEEP with its recording start, file and notes,
							// and is then made the selected trial, so the last trial created stays
							// selected.
							ModelProvider.getInstance().setTrialStatus(trial, status, startRecordDate, null, savedFile, notes);
							trialsToAnalyze.add(trial);
							ModelProvider.getInstance().setSelectedTrial(trial);
						}
						else
						{
							MessageDialog.openError(getShell(), "Error encountered importing logged data",
									"An unspecified error was encountered converting your logged data into a Mobility Lab trial");
							LoggingUtil.logError("Conversion of logged data into Mobility Lab trial failed");
						}					
					});
					// The user is asked only when auto-analysis is off; otherwise every created
					// trial is reanalyzed without a prompt.
					boolean anlayzeNow = false;
					if(!automaticallyStartAnalysisCheckBox.getSelection())
					{
						anlayzeNow = MessageDialog.openConfirm(getShell(), "Analyze Data",	"Your imported data needs to be analyzed. If you skip analysis now, you can restart it later through the Tools menu.\n\nReanalyze Now?");
					}
					if(automaticallyStartAnalysisCheckBox.getSelection() || anlayzeNow)
						ViewBase.reanalizeTrials(shell, trialsToAnalyze, false);

		        }
				// Reached only after a non-empty conversion: the session view is refreshed and the
				// subject is published as a SUBJECT message whose JSON includes metrics.
				view.refreshSessions(currentSession);
				// publish the updated subject data
				ExportContentDefinition.ExportOptions exportOptions = new ExportContentDefinition.ExportOptions();
				exportOptions.setIncludeMetricsInMetadata(true);
				MessageDispatcherRcpImpl.cast().dispatchMessageEvent(
						new MessageEvent(MessageType.SUBJECT, 
								currentSession.provideStudySubject().generateJsonMap(true, exportOptions)));
				// The queue is cleared and the dialog reset but left open, ready for another
				// import.
				MobilityLabImportLoggedDataDialog.this.getEnqueuedConversions().clear();
				resetDialog();
			}
		});
		this.convertButton.setEnabled(false);

		Button refreshButton = createButton(parent, IDialogConstants.IGNORE_ID, "Refresh", false);
		refreshButton.setToolTipText(
				"If clicked, docked sensors and your backup folder will be searched for logged data files that can be converted.");
		refreshButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				refreshData();
			}
		});

		Button continueButton = createButton(parent, IDialogConstants.CANCEL_ID, "Exit", false);
		continueButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Sets CANCEL_ID explicitly before closing, so callers see the dialog as
				// cancelled.
				MobilityLabImportLoggedDataDialog.this.setReturnCode(IDialogConstants.CANCEL_ID);
				close();
			}
		});

		// The inherited time fields start blank, and updateState sets the initial enabled state of
		// the buttons created above.
		this.startTime.setText("");
		this.endTime.setText("");
		updateState();
	}

	/**
	 * The two-column area holds the main panel on the left (selection, time range and trial panel)
	 * and the queue on the right, with the message panel added last beneath them. The method
	 * returns the given parent rather than the composite it built.
	 */
	@Override
	protected Control createDialogArea(final Composite parent)
	{
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		Composite composite = new Composite(parent, SWT.BORDER);
		composite.setLayout(new GridLayout(2, false));
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gridData);
		
		Composite mainPanel = new Composite(composite, SWT.NONE);
		mainPanel.setLayout(new GridLayout(2, false));
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		mainPanel.setLayoutData(gridData);

		Composite rightPanel = new Composite(composite, SWT.NONE);
		rightPanel.setLayout(new GridLayout(1, false));
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		rightPanel.setLayoutData(gridData);

		addSelectionPanel(mainPanel);
		addTimeSelection(mainPanel);
		addQueuePanel(rightPanel);
		addTrialImportPanel(mainPanel);
		addMessagePanel(composite);
		
		return parent;
	}

	/**
	 * Hook from the parent dialog's update cycle. While files are checked, the message is still
	 * blue and no test type is chosen, it prompts for a test and disables Convert and Enqueue.
	 */
	@Override
	protected void customUpdates()
	{
		if(!checkedFiles.isEmpty())
		{
			if(message.getForeground().equals(blueColor) && testTypesCombo.getSelectionIndex() < 0)
			{
				message.setText("Select a test type and condition");
				convertButton.setEnabled(false);
				enqueueButton.setEnabled(false);
			}
		}
	}
	
	/**
	 * Returning true turns on the parent's queue of conversions, which Enqueue and Dequeue operate
	 * on.
	 */
	@Override
	protected boolean enableQueue()
	{
		return true;
	}

	/**
	 * Returning true lets the parent accept unsynchronized recordings, which the non-overlapping
	 * option relies on.
	 */
	@Override
	protected boolean enableUnsynchronized()
	{
		return true;
	}
	
	/**
	 * The study's recording file name format is used when it can be read. Any exception, a null or
	 * an empty value falls back to the global "file_name_format" property. The trial number is the
	 * session's trial count plus one, so a session with 3 trials yields 4. A missing site becomes
	 * an empty string, and the test names come from the combos as they are at the time of the
	 * call.
	 */
	@Override
	public String generateFileName(FileConversion fileConversion, String fileNameBase, int addDate)
	{
		String formatString = "";
		try {
			formatString = (String)new JSONPath("recordingFileNameFormat").
				getWithin(currentSession.getStudy().properties().provideRecordingFileNameFormat()).get();
		}catch (Exception x) {
			// fall back to the global property below
		}		
		if(formatString == null || formatString.isEmpty())
		{
			formatString = MobilityLabPropertyManager.getInstance().getPropertyValue("file_name_format");
		}	
		Site site = currentSession.getStudySubject().getSite();
		String fileName =  RecordingFileNameUtil.getFileName(formatString, fileConversion.getStartDate(), currentSession.getStudy().getName(), 
				currentSession.getStudySubject().getPublicID(), testTypesCombo.getText(), testConditionsCombo.getText(), currentSession.getTrials().size()+1, site == null ? "" : site.getName());
		return fileName;
	}
	
	@Override
	protected void refreshData()
	{
		// Clears the test type selection before the parent rescans for files, so the user must
		// choose a test again for the new data.
		testTypesCombo.deselectAll();
		super.refreshData();
	}
}
