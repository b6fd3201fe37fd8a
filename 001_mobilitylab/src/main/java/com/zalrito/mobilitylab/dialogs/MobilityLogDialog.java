/*
 * Shows a dialog where the user picks a study, subject and test definition, then starts a
 * LoggedDataPoller on the working data directory and handles the recording events it reports back
 * through recordEventFired. Each converted recording file is stored as a trial under the current
 * subject, in that subject's "Continuous" session, and messages are appended to a colored,
 * timestamped log. The combo listeners keep the study, subject and testType fields current, and
 * saveTrial reads them. Each selection is also written to MobilityLabPropertyManager and read back
 * as the preselection the next time the dialog opens. createDialogArea builds the combos before it
 * starts polling, and close stops polling and raises the closing flag so that late events are
 * ignored.
 */
package com.zalrito.mobilitylab.dialogs;

import com.zalrito.APDMException;
import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.common.jvm.util.StringUtil;
import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.modelproviders.TestTypesUtil;
import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.modelproviders.RCPModelProvider;
import com.zalrito.motionstudio.events.record.RecordEvent;
import com.zalrito.motionstudio.events.record.RecordEvent.RecordEventType;
import com.zalrito.motionstudio.events.record.RecordEventListener;
import com.zalrito.motionstudio.events.record.RecordMessageEvent;
import com.zalrito.motionstudio.events.record.RecordStatusEvent;
import com.zalrito.motionstudio.properties.PropertyManager;
import com.zalrito.motionstudio.util.FontUtil;
import com.zalrito.motionstudio.util.ImageUtil;
import com.zalrito.motionstudio.util.LoggedDataPoller;
import com.zalrito.motionstudio.util.WorkspaceUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Acts as the RecordEventListener of the poller it creates, so recording events come back into
 * this dialog.
 */
public class MobilityLogDialog extends TitleAreaDialog implements RecordEventListener {

	/**
	 * Set in startPolling and reset to null by stopPolling.
	 */
	private LoggedDataPoller dataPoller;
	private FontRegistry fontRegistry;
	/**
	 * Set by close so that recordEventFired drops any event still delivered after the dialog has
	 * started closing.
	 */
	private boolean closing;
	private StyledText info;
	/**
	 * The directory handed to the poller, resolved once when the dialog is constructed.
	 */
	private String savePath = WorkspaceUtil.getWorkingDataDirectoryAsFile().getAbsolutePath();
	/**
	 * The pattern (8 digits, a dash, 6 digits) both stamps log lines and parses the timestamp
	 * embedded in saved file names in saveTrial.
	 */
	private SimpleDateFormat sdf;
	/**
	 * Lets writeToConsole skip a message identical to the one just written.
	 */
	private String lastMessage;
	private Study study;
	private Combo studyCombo;
	private StudySubject subject;
	private Combo subjectCombo;
	private TestDefinition testType;
	private Combo testTypeCombo;

	/**
	 * testDefinitions and testLabels are read with the same combo index, so position i in the test
	 * type combo selects testDefinitions.get(i).
	 */
	List<TestDefinition> testDefinitions;
	String[] testLabels;
	// passed to TestTypesUtil to restrict the offered test definitions
	boolean onlyIncludeAddableTrials = true;
	/**
	 * A comma-separated list that createDialogArea turns into one sensor per line.
	 */
	private String configuredMonitorString = PropertyManager.getInstance()
			.getPropertyValue("configured_monitor_ids");

	/**
	 * The last saved selections are read once at construction and only used to preselect the
	 * combos.
	 */
	private String savedStudyName = MobilityLabPropertyManager.getInstance()
			.getPropertyValue("mobility_log_study");
	private String savedSubjectID = MobilityLabPropertyManager.getInstance()
			.getPropertyValue("mobility_log_subject");
	private String savedTestTypeLabel = MobilityLabPropertyManager.getInstance()
			.getPropertyValue("mobility_log_test_type");
	
	public MobilityLogDialog(Shell parentShell) {
		super(parentShell);

		fontRegistry = FontUtil.getRegistry();
		sdf = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
	}
	
	/**
	 * Returning false keeps the window close and Escape from closing the dialog, so the Done
	 * button is the only way out.
	 */
	@Override
	protected boolean canHandleShellCloseEvent() {
		return false;
	}

	/**
	 * Polling is stopped before the shell is disposed, and the flag makes any event that arrives
	 * afterwards a no-op.
	 */
	@Override
	public boolean close() {
		stopPolling();
		closing = true;
		return super.close();
	}

	@Override

	public void create() {
		super.create();
		setTitle("Mobility Log");
		setTitleImage(ImageUtil.MONITOR_48);

	}

	/**
	 * Creates only the Done button, under the cancel id. Its listener stops polling and then calls
	 * close, which calls stopPolling again; the second call finds dataPoller null and does
	 * nothing.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		parent.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData(GridData.END, SWT.FILL, true, false);
		parent.setLayoutData(gridData);
		Button cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, "Done", false);
		cancelButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				stopPolling();
				setReturnCode(IDialogConstants.CANCEL_ID);
				close();
			}
		});
	}

	/**
	 * Builds the three selection combos in dependency order (study, then its subjects, then its
	 * test types), then the sensor list and status log, and starts polling last so the selection
	 * fields are set before any event can reach saveTrial.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		parent.setLayout(new GridLayout());
		Composite mainComposite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		mainComposite.setLayout(gridLayout);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		mainComposite.setLayoutData(gridData);

		
		Composite optionsComposite = new Composite(mainComposite, SWT.NONE);
		optionsComposite.setLayout(new GridLayout(6, false));
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		optionsComposite.setLayoutData(gridData);

		Label l = new Label(optionsComposite, SWT.NONE);
		l.setFont(fontRegistry.get("bold"));
		
		gridData = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
		l.setLayoutData(gridData);
		l.setText("Select Study");
		studyCombo = new Combo(optionsComposite, SWT.READ_ONLY);
		gridData = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
		gridData.widthHint = 150;
		studyCombo.setLayoutData(gridData);

		String[] studyNames = ModelProvider.getInstance().getStudiesProvider().getStudyNames();
		studyCombo.setItems(studyNames);
		// If the saved study name is no longer present, findIndex returns a negative value and the
		// first study is selected instead.
		int studyIndex = StringUtil.findIndex(studyNames, savedStudyName);
		if (studyIndex < 0)
			studyIndex = 0;
		studyCombo.select(studyIndex);
		MobilityLabPropertyManager.getInstance().setPropertyValue("mobility_log_study", studyCombo.getItem(studyCombo.getSelectionIndex()));

		// Indexes getStudies with the combo position, which relies on getStudyNames listing
		// studies in the same order.
		study = ModelProvider.getInstance().getStudies().get(studyCombo.getSelectionIndex());
		// On a study change, the subject and test type lists are reloaded for the new study and
		// both reset to their first entry. Only the test type choice is persisted here.
		studyCombo.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				study = ModelProvider.getInstance().getStudies().get(studyCombo.getSelectionIndex());
				MobilityLabPropertyManager.getInstance().setPropertyValue("mobility_log_study", studyCombo.getItem(studyCombo.getSelectionIndex()));

				String[] subjectNames = ModelProvider.getInstance().getStudySubjectsProvider()
						.getSubjectIDs(study);
				subjectCombo.setItems(subjectNames);
				subjectCombo.select(0);

				testDefinitions = TestTypesUtil.getTestDefinitions(study, onlyIncludeAddableTrials);				
				List<String[]> testDefinitionStrings = TestTypesUtil.getTestTypesAsStringArray(study, onlyIncludeAddableTrials);
				// Element 2 of the string arrays holds the labels shown in the combo.
				testLabels = testDefinitionStrings.get(2);
				testTypeCombo.setItems(testLabels);
				testTypeCombo.select(0);
				testType = testDefinitions.get(0);
				MobilityLabPropertyManager.getInstance().setPropertyValue("mobility_log_test_type", 
						testTypeCombo.getItem(0));
			}
		});		

		l = new Label(optionsComposite, SWT.NONE);
		l.setFont(fontRegistry.get("bold"));
		gridData = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
		l.setLayoutData(gridData);
		l.setText("Select Subject");
		subjectCombo = new Combo(optionsComposite, SWT.READ_ONLY);
		gridData = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
		gridData.widthHint = 150;
		subjectCombo.setLayoutData(gridData);
		// Subjects are loaded for the study preselected above, so this must run after the study
		// field is set.
		String[] subjectNames = ModelProvider.getInstance().getStudySubjectsProvider()
																													.getSubjectIDs(study);
		
		subjectCombo.setItems(subjectNames);
		int subjectIndex = StringUtil.findIndex(subjectNames, savedSubjectID);
		if (subjectIndex < 0)
			subjectIndex = 0;
		subjectCombo.select(subjectIndex);
		MobilityLabPropertyManager.getInstance().setPropertyValue("mobility_log_subject", 
																																	subjectCombo.getItem((subjectCombo.getSelectionIndex())));

		// Uses the resolved subjectIndex, so a stale saved ID falls back to the first subject.
		subject = ModelProvider.getInstance().getStudySubjects(study).get(subjectIndex);
		subjectCombo.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				// Falls back to the first subject when no item is selected.
				int subjectIndex = subjectCombo.getSelectionIndex();
				if (subjectIndex < 0)
					subjectIndex = 0;
				subject = ModelProvider.getInstance().getStudySubjects(study).get(subjectIndex);
				MobilityLabPropertyManager.getInstance().setPropertyValue("mobility_log_subject", 
											subjectCombo.getItem(subjectIndex));
			}
		});		
		
		
		l = new Label(optionsComposite, SWT.NONE);
		l.setFont(fontRegistry.get("bold"));
		gridData = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
		l.setLayoutData(gridData);
		l.setText("Select Subject");
		testTypeCombo = new Combo(optionsComposite, SWT.READ_ONLY);
		gridData = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
		testTypeCombo.setLayoutData(gridData);
		
		// Same lookup as the study listener, applied to the initially selected study, with the
		// saved label used for preselection.
		testDefinitions = TestTypesUtil.getTestDefinitions(study, onlyIncludeAddableTrials);
		List<String[]> testDefinitionStrings = TestTypesUtil.getTestTypesAsStringArray(study, onlyIncludeAddableTrials);
		testLabels = testDefinitionStrings.get(2);
		testTypeCombo.setItems(testLabels);
		int testTypeIndex = StringUtil.findIndex(testLabels, savedTestTypeLabel);
		if (testTypeIndex < 0)
			testTypeIndex = 0;
		testTypeCombo.select(testTypeIndex);
		MobilityLabPropertyManager.getInstance().setPropertyValue("mobility_log_test_type", 
																																	testTypeCombo.getItem(testTypeCombo.getSelectionIndex()));
		testType = testDefinitions.get(testTypeCombo.getSelectionIndex());
		testTypeCombo.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				// Replacing the items can report a change while nothing is selected yet.
				if (testTypeCombo.getSelectionIndex() < 0)
					return;
				testType = testDefinitions.get(testTypeCombo.getSelectionIndex());
				MobilityLabPropertyManager.getInstance().setPropertyValue("mobility_log_test_type", 
						testTypeCombo.getItem(testTypeCombo.getSelectionIndex()));
			}
		});		

		
		
		// The lower section: the configured sensors on the left and the status log on the right.
		Composite composite = new Composite(mainComposite, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gridData);

		l = new Label(composite, SWT.NONE);
		l.setText("Configured Sensors");

		gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		l.setLayoutData(gridData);
		l.setFont(fontRegistry.get("bold"));

		l = new Label(composite, SWT.NONE);
		l.setText("Status");
		l.setFont(fontRegistry.get("bold"));

		Text configuredMonitors = new Text(composite, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.BORDER);

		configuredMonitors.setText("\n\n\n\n\n");
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.widthHint = 50;
		configuredMonitors.setLayoutData(gridData);

		// Example: "A,B," becomes "A\nB\n", and the trailing newline is then cut, leaving "A\nB".
		configuredMonitorString = configuredMonitorString.replace(',', '\n');
		if (configuredMonitorString.endsWith("\n")) {
			configuredMonitorString = configuredMonitorString.substring(0, configuredMonitorString.length() - 1);
		}

		configuredMonitors.setText(configuredMonitorString);

		
		// The log target for writeToConsole; it is read-only, so text is only added through code.
		info = new StyledText(composite, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		info.setEditable(false);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.heightHint = 300;
		gridData.widthHint = 500;
		info.setLayoutData(gridData);

		startPolling();

		return parent;
	}

	/**
	 * Only DONE_FILE_CONVERSION and MESSAGE events cause any action; every other event type passes
	 * through unchanged.
	 */
	@Override
	public void recordEventFired(RecordEvent recordEvent) throws APDMException {
		if (closing) {
			return;
		}
		RecordEventType recordEventType = recordEvent.getEventType();

		if (recordEvent.getEventType() == RecordEventType.READY_TO_RECORD) {

		} else if (recordEventType == RecordEventType.READY_TO_RECORD_PROGRESS) {

		} else if (recordEventType == RecordEventType.START_RECORDING) {

		} else if (recordEventType == RecordEventType.DONE_FILE_CONVERSION) {
			// A file that no longer exists is reported in red and no trial is created for it.
			File savedFile = ((RecordStatusEvent) recordEvent).getSavedFile();
			if (savedFile.exists()) {
				writeInfo("Saved file: " + savedFile.getName());
				saveTrial(savedFile);
			} else {
				writeError("Saved file not found at: " + savedFile.getAbsolutePath());
			}
		} else if (recordEventType == RecordEventType.BUFFER_PROGRESS) {

		} else if (recordEventType == RecordEventType.RECORD_PROGRESS) {

		} else if (recordEventType == RecordEventType.FAILURE) {

		} else if (recordEventType == RecordEventType.AP_OPEN_FAILURE) {

		} else if (recordEventType == RecordEventType.AP_READ_FAILURE) {

		} else if (recordEventType == RecordEventType.CANNNOT_SYNC_RECORD_HEAD) {

		} else if (recordEventType == RecordEventType.EXTERNAL_SYNC_EVENT_START) {

		} else if (recordEventType == RecordEventType.EXTERNAL_SYNC_EVENT_STOP) {

		} else if (recordEventType == RecordEventType.MESSAGE) {
			// The message severity picks the log color; anything that is not info, warning or
			// error is written as debug.
			String message = ((RecordMessageEvent) recordEvent).getInfo();
			if (((RecordMessageEvent) recordEvent).isInfo()) {
				writeInfo(message);
			} else if (((RecordMessageEvent) recordEvent).isWarning()) {
				writeWarning(message);
			} else if (((RecordMessageEvent) recordEvent).isError()) {
				writeError(message);
			} else {
				// debug-level
				writeDebug(message);
			}
		}

	}

	/**
	 * Looks for the first session of the current subject whose type is "Continuous" and creates
	 * one if there is none. It then adds a trial for the selected test and condition and marks it
	 * KEEP with the recording file attached.
	 */
	private void saveTrial(File savedFile) {
		RCPModelProvider provider = (RCPModelProvider) ModelProvider.getInstance();		
		List<Session> existingSessions = provider.getSessions(subject);
		Session session = null;
		for (Session existingSession : existingSessions) {
			if (existingSession.getType().equals("Continuous")) {
				session = existingSession;
				break;
			}
		}
		if (session == null) {
			session = provider.addSession(subject, "", "Continuous", false);
		}
		Trial trial = provider.addTrialToSession(session, testType.getTestName(),
																									testType.getConditionName());

		Date trialDate = new Date();
		try {
			// A file name containing 8 digits, a dash and 6 digits gives the trial that timestamp.
			// If there is no match, or parsing throws, trialDate stays at the current time.
			String regex = "[0-9][0-9][0-9][0-9][0-9][0-9][0-9][0-9]-[0-9][0-9][0-9][0-9][0-9][0-9]";
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(savedFile.getName());
			if (matcher.find()) {
			  String match =  matcher.group();
			  trialDate = sdf.parse(match);
			}
		} catch (Exception e) {
		}
		provider.setTrialStatus(trial, Trial.TrialConfirmationStatus.KEEP, trialDate, null, savedFile, "");
	}

	/**
	 * dispatchToUI is set so that callbacks reach recordEventFired on the UI thread, where the
	 * write methods' Display.getCurrent() returns a display. loop and onlyProcessNewRecordings
	 * keep the poller watching savePath for new recordings.
	 */
	private void startPolling() {
		ReturnStatus returnStatus = new ReturnStatus();
		boolean dispatchToUI = true;
		boolean loop = true;
		boolean onlyProcessNewRecordings = true;

		dataPoller = new LoggedDataPoller(returnStatus, getShell(), this, dispatchToUI, savePath, loop,
				onlyProcessNewRecordings);
		dataPoller.start();
	}

	/**
	 * Can be called repeatedly, because a second call finds dataPoller already null.
	 */
	private void stopPolling() {
		if (dataPoller != null) {
			dataPoller.stopPolling();
		}
		dataPoller = null;
	}

	/**
	 * Each severity maps to a color: black for debug, red for errors, blue for info and magenta
	 * for warnings.
	 */
	private void writeDebug(String message) {
		writeToConsole(message, Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
	}

	private void writeError(String message) {
		writeToConsole(message, Display.getCurrent().getSystemColor(SWT.COLOR_RED));
	}

	private void writeInfo(String message) {
		writeToConsole(message, Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
	}

	/**
	 * Appends a new line of the form newline, bullet, timestamp, " : ", message, and styles it
	 * bold in the given color. Example: with 10 characters already present and message "ok", the
	 * addition is 4+15+3+2 = 24 characters long, so the new range covers offsets 10 to 34.
	 */
	private void writeToConsole(String message, Color textColor) {

		if (message.equals(lastMessage)) {
			return;
		}

		lastMessage = message;

		// The existing ranges are captured before setText, because replacing the text discards
		// them and they are restored together with the new range below.
		StyleRange[] styleRanges = info.getStyleRanges();

		int oldLength = info.getText().length();

		Date now = new Date();

		String newAddition = "\n \u2022 " + sdf.format(now) + " : " + message;
		int newAdditionLength = newAddition.length();

		StyleRange styleRange = new StyleRange();
		styleRange.start = oldLength;
		styleRange.length = newAdditionLength;
		styleRange.fontStyle = SWT.BOLD;
		styleRange.foreground = textColor;

		List<StyleRange> styleRangeList = new ArrayList<>(Arrays.asList(styleRanges));
		styleRangeList.add(styleRange);

		info.setText(info.getText() + newAddition);

		// Scrolls to the last line so the newest entry is visible.
		info.setTopIndex(info.getLineCount() - 1);

		// set the styles
		info.setStyleRanges(styleRangeList.toArray(new StyleRange[0]));
	}

	private void writeWarning(String message) {
		writeToConsole(message, Display.getCurrent().getSystemColor(SWT.COLOR_MAGENTA));
	}

	
}
