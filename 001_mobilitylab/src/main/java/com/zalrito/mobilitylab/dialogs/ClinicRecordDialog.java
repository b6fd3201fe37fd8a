/*
 * Runs a full-screen modal dialog that takes one study subject through recording a trial, with an
 * upper instruction panel and a lower recording panel. The upper panel holds the instructions,
 * options, annotation fields and the Exit, Video and Record buttons. The lower panel holds a large
 * status text, the Stop button, live plot controls and statistics. A SashForm shows one panel at a
 * time by changing its weights. Once the dialog is built it checks for configured sensors, starts
 * a DataStream and then drives everything from the RecordEvents passed to recordEventFired: it
 * enables Record after the sensors synchronize, counts down the start and end delays, plays audio
 * cues and passes each saved file to a confirmation dialog. Streaming is restarted after every
 * recording, so several trials can be recorded without reopening the dialog.
 */
package com.zalrito.mobilitylab.dialogs;

import com.zalrito.APDMAPOpenException;
import com.zalrito.APDMException;
import com.zalrito.Context;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.events.RecordDialogRemoteListener;
import com.zalrito.mobilitylab.events.RecordDialogTraverseListener;
import com.zalrito.mobilitylab.events.SubjectInstructionsRemoteListener;
import com.zalrito.mobilitylab.modelproviders.RCPModelProvider;
import com.zalrito.mobilitylab.util.FileNameUtil;
import com.zalrito.mobilitylab.views.ResearchView;
import com.zalrito.motionstudio.Activator;
import com.zalrito.motionstudio.composites.GoProStatusComposite;
import com.zalrito.motionstudio.composites.VideographyStatusComposite;
import com.zalrito.motionstudio.datastream.DataStream;
import com.zalrito.motionstudio.datastream.HdfRecordingClient;
import com.zalrito.motionstudio.datastream.PlotStreamingClient;
import com.zalrito.motionstudio.dialogs.StreamDialogBase;
import com.zalrito.motionstudio.events.IgnoreCancelKeyTraverseListener;
import com.zalrito.motionstudio.events.record.RecordBufferProgressEvent;
import com.zalrito.motionstudio.events.record.RecordEvent;
import com.zalrito.motionstudio.events.record.RecordEvent.RecordEventType;
import com.zalrito.motionstudio.events.record.RecordEventListener;
import com.zalrito.motionstudio.events.record.RecordProgressEvent;
import com.zalrito.motionstudio.events.record.RecordStatusEvent;
import com.zalrito.motionstudio.models.DataIntegrityStatus;
import com.zalrito.motionstudio.models.SystemConfig;
import com.zalrito.motionstudio.progress.WaitForDataStreamProgress;
import com.zalrito.motionstudio.properties.PropertyManager;
import com.zalrito.motionstudio.properties.UserOptionsPropertyManager;
import com.zalrito.motionstudio.util.DialogUtil;
import com.zalrito.motionstudio.util.FontUtil;
import com.zalrito.motionstudio.util.ImageUtil;
import com.zalrito.motionstudio.util.LoggingUtil;
import com.zalrito.motionstudio.util.MediaUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

import javax.sound.sampled.AudioInputStream;

/**
 * Registers itself as the listener of each DataStream it creates, so every change in streaming or
 * recording state arrives on the UI thread through recordEventFired and is reflected in the
 * widgets built by addInstructionPanel and addRecordingPanel.
 */
public class ClinicRecordDialog extends StreamDialogBase implements RecordEventListener {
	
	long totalDroppedSamples = 0;
	/**
	 * Set to true on READY_TO_RECORD and back to false by startStreaming. External sync start and
	 * stop events are ignored while it is false, so they cannot start a recording before the
	 * sensors have synchronized.
	 */
	boolean doneSynching;
	private Button updatePlotCheckBox;
	private Combo device_combo_box;
	private Button stopButton;
	/**
	 * This status field contains messages to the subject about next steps or
	 * actions. For example, "Press the remote button to begin the test"
	 */
	private Text recordStatus;
	private Text latencyText;
	private Text recordingDroppedSamples;
	private Button startButton;
	public Button videoButton;
	private Composite bottomPanel;
	
	private SashForm sash;
	private Label waitLabel;
	private Label headerLabel;
	private Label currentTrialLabel;
	public ConfirmTrialDialog confirmTrialDialog;
	private Composite instructionSash;
	private Composite recordSash;
	private Button enableRemoteCheckBox;
	private Button cancelButton;
	/**
	 * Parallel lists, with the cue time and file path at the same index. RECORD_PROGRESS consumes
	 * them from the front as each cue becomes due, and setTrialData reloads both from the test
	 * definition before each trial.
	 */
	private List<Integer> audioCueTimes;
	private List<String> audioCueFilePaths;
	
	/**
	 * Holds the streams of the cue sounds that have been started, so that stopAudio can close them
	 * when a recording ends, fails or the dialog closes.
	 */
	private ArrayList<AudioInputStream> audioStreams = new ArrayList<AudioInputStream>();
	/**
	 * The "a" fields sit in the instruction panel and the "b" fields in the recording panel.
	 * startRecording2 copies a to b and stopRecording2 copies b back to a.
	 */
	private Text annotationText1a;
	private Text annotationText2a;
	private Button annotationButton1b;
	private Button annotationButton2b;
	public Text annotationText1b;
	public Text annotationText2b;
	private Composite optionsGroup;
	/**
	 * Dialog asking whether to abort the trial while buffered data is still
	 * being streamed
	 */
	private MessageDialog bufferingDialog;
	/**
	 * Flag indicating whether buffered data is still being streamed over
	 */
	private boolean buffering = false;
	/**
	 * Makes the end beep sound once per recording, whether the end delay of a fixed-duration trial
	 * or the start of buffering comes first. READY_TO_RECORD resets it.
	 */
	private boolean endBeepPlayed = false;
	private static final String annotationTip = "Write annotations in these text fields that " +
			"you may want to tag your recording with. While recording, use the remote or press " +
			"the button next to the annotation. Timestamps of your button press and the annotation " +
			"text will be saved in the in the recording";

	/**
	 * Filled from the model provider's current selection by setTrialData, and refreshed whenever
	 * the dialog moves to another trial.
	 */
	StudySubject subject;
	Session session;
	private Trial trial;
	Date recordStartDate = null;
	String testName;
	String instructions;
	private Text instructionText;
	String videoPath;
	String fileName;
	
	/**
	 * Return code set when the access point cannot be opened or read. It lets the caller tell a
	 * reconfiguration request apart from the normal JFace OK and Cancel codes.
	 */
	public static final int returnCodeReconfigure = -1;

	/**
	 * The duration and both delays are in seconds, the same unit as the elapsed time they are
	 * compared with in recordEventFired. startRecording2 multiplies their sum by 1000 only for
	 * fixed-duration trials.
	 */
	private int recordDuration = 0;
	private int startDelay = 0;
	private int endDelay = 0;
	/**
	 * Seconds since recording began, start delay included, taken from the latest RECORD_PROGRESS
	 * event.
	 */
	private Double elapsedTime;
	
	/**
	 * Trial time with the delays removed. It is shown while recording and handed to
	 * ConfirmTrialDialog once the file has been saved.
	 */
	private Double elapsedTrialTime;
	
	/** true when stop button has been pressed and before data aquisition stops. Used to stop updating
	* the recording status while the stop sequence is shown to the subject
	*/
	private boolean stopPressed = false;	
	
	/**
	 * Set when the user chooses redo or discard, so that resetDialogForRecording2 skips its
	 * overwrite question for that trial. It is cleared again at the end of that method.
	 */
	private boolean abortRequested = false;
	private ResearchView researchView;
	/**
	 * Line separator inserted into multi-line status texts. It is picked from the operating system
	 * name in the constructor.
	 */
	String newlineString = "";
	
	// whether the remote is enabled, persisted in the properties
	boolean remoteEnabled = PropertyManager.getInstance().getPropertyValue("enable_remote").equals("true");
	/**
	 * The listeners are created once here and then attached to or detached from both panels by
	 * enableRemote and close. The remote listener pairs and the ignore-cancel listener are never
	 * attached at the same time.
	 */
	RecordDialogRemoteListener recordDialogRemoteListener;
	RecordDialogTraverseListener recordDialogTraverseListener;
	IgnoreCancelKeyTraverseListener ignoreCancelKeyTraverseListener;
	SubjectInstructionsRemoteListener subjectInstructionsRemoteListener;
	
	public ClinicRecordDialog(Shell parentShell, ResearchView researchView) {
		super(parentShell);
		// Application modal, and resizable with minimize and maximize, so the subject cannot use
		// the workbench behind it while a trial runs.
		this.setShellStyle(SWT.MAX | SWT.MIN | SWT.RESIZE | SWT.APPLICATION_MODAL);
		this.researchView = researchView;
		
		// listeners
		recordDialogRemoteListener = new RecordDialogRemoteListener(this);
		recordDialogTraverseListener = new RecordDialogTraverseListener(this);
		ignoreCancelKeyTraverseListener = new IgnoreCancelKeyTraverseListener();
		subjectInstructionsRemoteListener = new SubjectInstructionsRemoteListener();
		
		fontRegistry = FontUtil.getRegistry();                                   	   
		this.parent = parentShell;												 	   
		parent.setFont(fontRegistry.get("bold+10"));           						   
		
		// Linux gets a bare line feed and every other system a carriage return plus line feed. For
		// example, on Windows the status reads "Recording...\r\nElapsed time: 5 s".
		String os = System.getProperty("os.name");
		if (os.equals("Linux")) {
			newlineString = "\n";
		} else {
			newlineString = "\r\n";
		}		   																		   
	}
	
	/**
	 * Fixed 1920 by 1200 start size, so the large status fonts fit without the user resizing the
	 * window.
	 */
	protected Point getInitialSize() {
		return new Point(1920, 1200);
	}
	
	/**
	 * Detaches every listener that enableRemote may have attached, in both the remote and the
	 * keyboard set, and stops any cue audio before JFace disposes the shell. The error paths in
	 * recordEventFired and getDeviceIDs go through here too.
	 */
	@Override
	public boolean close() {
		DialogUtil.removeListenerRecursive(instructionSash, subjectInstructionsRemoteListener, recordDialogTraverseListener);
		DialogUtil.removeListenerRecursive(recordSash, recordDialogRemoteListener, recordDialogTraverseListener);
		DialogUtil.removeListenerRecursive(instructionSash, null, ignoreCancelKeyTraverseListener);
		DialogUtil.removeListenerRecursive(recordSash, null, ignoreCancelKeyTraverseListener);
		stopAudio();
		return super.close();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		try {
			GridData gridData;
			parent.setLayout(new GridLayout());
			sash = new SashForm(parent, SWT.NONE);
			sash.setLayout(new GridLayout());
			gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
			sash.setLayoutData(gridData);

			addInstructionPanel();
			boolean success = addRecordingPanel();
			if (!success) {
				// remove listeners so dialog can be closed
				close();
				return parent;
			}
			
			// apply the stored remote setting to the buttons and listeners
			if (remoteEnabled) {
				// Both branches matter: enableRemote(false) is what attaches the ignore-cancel
				// listener when the remote is off.
				enableRemote(true);
			} else {
				enableRemote(false);
			}

			
			// Weight 1 for the instruction panel and 0 for the recording panel hides the recording
			// panel. startRecording2 swaps these weights.
			sash.setWeights(new int[] { 1, 0 });
		} catch (Exception ex) {
			// Any failure while building is logged and then rethrown through fillInStackTrace,
			// caught right away and logged a second time. The exception never leaves this method,
			// and the partly built parent is still returned.
			LoggingUtil.logEntry(4, "com.zalrito.mobilitylab", "", ex);
			try {
				throw ex.fillInStackTrace();
			} catch (Throwable e) {
				LoggingUtil.logEntry(4, "com.zalrito.mobilitylab", "", e);
			}
		}
				
		return parent;
	}
	
	/**
	 * Adds the subject instruction panel with its options, annotations and buttons to the top of the sash.
	 */
	private void addInstructionPanel() {		
		GridData gridData;
		
		// set main instructionSash for unsetting listeners
		instructionSash = new Composite(sash, SWT.NONE);
		instructionSash.setLayout(new GridLayout(2, false));
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		instructionSash.setLayoutData(gridData);
		
		// header label
		headerLabel = new Label(instructionSash, SWT.NONE);
		headerLabel.setFont(fontRegistry.get("bold+2"));
		gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false,2,1);
		headerLabel.setLayoutData(gridData);
		headerLabel.setFont(fontRegistry.get("bold+20"));
		
		// Read-only, wrapping blue text that shows the subject instructions set in setTrialData.
		instructionText = new Text(instructionSash, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
		instructionText.setEditable(false);
		instructionText.setFont(fontRegistry.get("bold+20"));
		instructionText.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
		gridData = new GridData(SWT.FILL, SWT.FILL, false, true);
		gridData.widthHint = 1100;
		instructionText.setLayoutData(gridData);
		
		// filler
		Label filler = new Label(instructionSash, SWT.NONE);
		gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		gridData.widthHint = 50;
		filler.setLayoutData(gridData);

		// control bar 
		Composite controlBar = new Composite(instructionSash, SWT.NONE);
		controlBar.setLayout(new GridLayout(4, false));
		gridData = new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1);
		controlBar.setLayoutData(gridData);

		// optionsGroup group
		optionsGroup = new Composite(controlBar, SWT.NONE);
		optionsGroup.setLayout(new GridLayout());
		gridData = new GridData(SWT.FILL, SWT.FILL, false, true);
		Group options = new Group(optionsGroup, SWT.NONE);
		options.setLayout(new GridLayout(2,false));
		gridData = new GridData(SWT.FILL,GridData.CENTER,false,false);
		options.setLayoutData(gridData);
		options.setText("Options");
		options.setFont(fontRegistry.get("bold"));

		// enable remote
		enableRemoteCheckBox = new Button(options, SWT.CHECK);
		if (remoteEnabled) {
			enableRemoteCheckBox.setSelection(true);
		} else {
			enableRemoteCheckBox.setSelection(false);
		}
		enableRemoteCheckBox.setText("Enable Remote");
		gridData = new GridData(SWT.BEGINNING, SWT.FILL, true, false);
		gridData.horizontalSpan = 2;
		enableRemoteCheckBox.setLayoutData(gridData);
		enableRemoteCheckBox.setFont(fontRegistry.get("bold"));
		enableRemoteCheckBox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (enableRemoteCheckBox.getSelection()) {
					enableRemote(true);
				} else {
					enableRemote(false);
				}
			}
		});

		//
		// video components if enabled
		//
		Composite videoGroup = new Composite(controlBar,SWT.NONE);
		videoGroup.setLayout(new GridLayout(1,false));
		gridData = new GridData(SWT.BEGINNING,GridData.CENTER,false,true);
		videoGroup.setLayoutData(gridData);

		// video
		if (UserOptionsPropertyManager.getInstance().isEnabled(
				UserOptionsPropertyManager.ENABLE_VIDEOGRAPHY)) {
			VideographyStatusComposite videoComposite = new VideographyStatusComposite(videoGroup);
			gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
			videoComposite.setLayoutData(gridData);
		}

		// gopro
		if (UserOptionsPropertyManager.getInstance().isEnabled(
				UserOptionsPropertyManager.ENABLE_GOPRO)) {
			GoProStatusComposite videoComposite = new GoProStatusComposite(videoGroup);
			gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
			videoComposite.setLayoutData(gridData);
		}
		
		// annotation text 
		Group annotationGroup = new Group(controlBar, SWT.NONE);
		annotationGroup.setText("Annotations");
		annotationGroup.setLayout(new GridLayout(2,false));
		gridData = new GridData(SWT.FILL,GridData.CENTER,false,true);
		gridData.widthHint = 200;
		annotationGroup.setLayoutData(gridData);
		annotationGroup.setFont(fontRegistry.get("bold"));

		Label annotationLabel1 = new Label(annotationGroup, SWT.NONE);
		annotationLabel1.setText("#1");
		annotationText1a = new Text(annotationGroup, SWT.NONE);
		gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		annotationText1a.setLayoutData(gridData);
		annotationText1a.setText(PropertyManager.getInstance().getPropertyValue("annotation_1"));
		// Each keystroke writes the annotation text to the properties, so it carries over to the
		// next trial and the next session.
		annotationText1a.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				PropertyManager.getInstance().setPropertyValue("annotation_1", annotationText1a.getText());
			}
		});
		
		Label annotationLabel2 = new Label(annotationGroup, SWT.NONE);
		annotationLabel2.setText("#2");
		annotationText2a = new Text(annotationGroup, SWT.NONE);
		gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		annotationText2a.setLayoutData(gridData);
		annotationText2a.setText(PropertyManager.getInstance().getPropertyValue("annotation_2"));
		annotationText2a.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				PropertyManager.getInstance().setPropertyValue("annotation_2", annotationText2a.getText());
			}
		});
		
		annotationLabel1.setToolTipText(annotationTip);
		annotationText1a.setToolTipText(annotationTip);
		annotationLabel2.setToolTipText(annotationTip);
		annotationText2a.setToolTipText(annotationTip);
		
		// button bar 
		Composite buttonBar = new Composite(controlBar,SWT.NONE);
		buttonBar.setLayout(new GridLayout(4,true));
		gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		buttonBar.setLayoutData(gridData);
		

		// cancel button - exits the dialog
		cancelButton = createButton(buttonBar, IDialogConstants.CANCEL_ID, "Exit", false);
		gridData = new GridData(SWT.FILL, SWT.FILL, false, true);
		gridData.heightHint = 95;

		cancelButton.setLayoutData(gridData);
		cancelButton.setFont(fontRegistry.get("bold"));
		if (remoteEnabled) {
			cancelButton.setImage(ImageUtil.LEFT_ARROW_REMOTE);
		} else {
			cancelButton.setImage(ImageUtil.EXIT_CROSS_RED_32);
		}
		
		// video for the subject to see instructions for the test
		videoButton = createButton(buttonBar, IDialogConstants.IGNORE_ID, "Subject Video", false);
		gridData = new GridData(SWT.FILL, SWT.FILL, false, true);
		gridData.heightHint = 95;

		videoButton.setLayoutData(gridData);
		videoButton.setFont(fontRegistry.get("bold"));
		videoButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				showVideo();
			}
		});
		if (remoteEnabled) {
			videoButton.setImage(ImageUtil.VIDEO_REMOTE);
		} else {
			videoButton.setImage(ImageUtil.VIDEO);
		}
		
		// record button - starts recording
		startButton = createButton(buttonBar, IDialogConstants.IGNORE_ID, "Record", false);
		startButton.setFont(fontRegistry.get("bold"));
		gridData = new GridData(SWT.FILL, SWT.FILL, false, true);
		gridData.heightHint = 95;
		startButton.setLayoutData(gridData);
		// Stays disabled until READY_TO_RECORD. startRecording and startRecording2 both check this
		// flag, so the remote and external sync cannot start a recording before synchronization
		// either.
		startButton.setEnabled(false);
		startButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				startRecording();
			}
		});


		
		//wait label	
		waitLabel = new Label(buttonBar,SWT.NONE);
		waitLabel.setText("Waiting for sensors\nto synchronize...");
		waitLabel.setFont(fontRegistry.get("bold+4"));

		// make top panel read only until all devices are synchronized
		DialogUtil.toggleControl(optionsGroup, false, true);
	}
	
	/**
	 * Adds components to the bottom sash for recording panel data
	 * @return true when the panel was added
	 * @throws APDMException 
	 */
	private boolean addRecordingPanel() throws APDMException{		
		GridData gridData;

		// set main inner sash for unsetting listeners
		recordSash = new Composite(sash, SWT.NONE);
		recordSash.setLayout(new GridLayout());
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		recordSash.setLayoutData(gridData);

		
		// record status panel (tells them what to do next)
		recordStatus = new Text(recordSash,SWT.MULTI);
		
		String status = "Press the record button\n";
		status += " to start recording data.";
		recordStatus.setText(status);
		gridData = new GridData(GridData.CENTER, GridData.CENTER, true, true);
		gridData.widthHint = 1280;
		gridData.heightHint = 300;
		recordStatus.setLayoutData(gridData);
		recordStatus.setEditable(false);
		recordStatus.setFont(fontRegistry.get("bold+48"));
		
		// bottom handling subcontrol bar area
		bottomPanel = new Composite(recordSash, SWT.NONE);
		bottomPanel.setLayout(new GridLayout(2, false));
		gridData = new GridData(SWT.FILL,SWT.FILL,true,true);
		bottomPanel.setLayoutData(gridData);

		// control panel
		Composite controlPanel = new Composite(bottomPanel, SWT.NONE);
		controlPanel.setLayout(new GridLayout(2, true));
		gridData = new GridData(GridData.CENTER, SWT.BEGINNING, false, true);
		controlPanel.setLayoutData(gridData);
		
		// Disabled until recording starts, which is when START_RECORDING arrives or
		// startRecording2 runs. stopRecording only acts while it is enabled.
		stopButton = new Button(controlPanel, SWT.PUSH);
		stopButton.setText("Stop");
		stopButton.setEnabled(false);
		stopButton.setFont(fontRegistry.get("bold"));
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.horizontalSpan = 2;
		gridData.heightHint = 95;
		stopButton.setLayoutData(gridData);
		
		stopButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				assert (dataStream != null);
				stopButtonPushed();
			}
		});
		if (remoteEnabled) {
			stopButton.setImage(ImageUtil.GREEN_SQUARE_REMOTE_RIGHT);
		} else {
			stopButton.setImage(ImageUtil.GREEN_SQUARE);
		}
		
		//Plot controls
		Group plotOptions = new Group(controlPanel,SWT.NONE);
		plotOptions.setText("Real Time Data Plot");
		plotOptions.setFont(fontRegistry.get("bold_group_title"));
		plotOptions.setLayout(new GridLayout(2,false));
		gridData = new GridData(SWT.FILL,SWT.FILL,true,true);
		gridData.horizontalSpan = 2;
		plotOptions.setLayoutData(gridData);
		plotOptions.setFont(fontRegistry.get("bold"));

		// update plot checkbox
		updatePlotCheckBox = new Button(plotOptions, SWT.CHECK);
		updatePlotCheckBox.setText("Enable");
		// The plot setting is stored as the string "true" or "false" under update_plot, and the
		// check box only reads and writes that property.
		if (PropertyManager.getInstance().getPropertyValue("update_plot").equals("true")) {
			updatePlotCheckBox.setSelection(true);
		} else {
			updatePlotCheckBox.setSelection(false);
		}
		gridData = new GridData(SWT.BEGINNING,SWT.FILL,true,true);
		gridData.horizontalSpan = 2;
		updatePlotCheckBox.setLayoutData(gridData);
		updatePlotCheckBox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (updatePlotCheckBox.getSelection()) {
					PropertyManager.getInstance().setPropertyValue("update_plot", "true");
				} else {
					PropertyManager.getInstance().setPropertyValue("update_plot", "false");
				}
			}
		});

		// monitor sensor selection combo box
		Label device_label = new Label(plotOptions, SWT.LEFT);
		device_label.setText("Select Sensor");
		// Starts with a single placeholder item. getDeviceIDs fills it with the configured sensors
		// through SystemConfig.setMonitorComboFromContext.
		device_combo_box = new Combo(plotOptions, SWT.DROP_DOWN | SWT.READ_ONLY);
		device_combo_box.setLayoutData(new GridData(SWT.FILL,SWT.BEGINNING,true,false));
		String[] temp = {"No Sensor Found"};
		device_combo_box.setItems(temp);
		device_combo_box.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Resets the plot only when another sensor is actually selected. Choosing the same
				// entry again leaves the plot as it is.
				int iDevice = device_combo_box.getSelectionIndex(); 
				if (iDevice != iPlotDevice) {
					iPlotDevice = iDevice;
					resetPlot();
				}
			}
		});

		// stats - latency, dropped samples
		Group statisticsPanel = new Group(controlPanel, SWT.NONE);
		statisticsPanel.setLayout(new GridLayout(2, false));
		statisticsPanel.setText("Statistics");
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.horizontalSpan = 2;
		statisticsPanel.setLayoutData(gridData);
		statisticsPanel.setFont(fontRegistry.get("bold"));

		// latency
		Label label = new Label(statisticsPanel, SWT.NONE);
		label.setText("Latency:");
		gridData = new GridData(SWT.BEGINNING, GridData.CENTER, false, true);
		label.setLayoutData(gridData);
		// Updated with one decimal during recording and with two decimals while buffered data
		// streams in.
		latencyText = new Text(statisticsPanel, SWT.LEFT);
		latencyText.setText("0.0 s");
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		latencyText.setLayoutData(gridData);
		latencyText.setEditable(false);

		// dropped samples
		label = new Label(statisticsPanel, SWT.NONE);
		label.setText("Dropped Samples (Recording):");
		gridData = new GridData(SWT.BEGINNING, GridData.CENTER, false, true);
		label.setLayoutData(gridData);
		recordingDroppedSamples = new Text(statisticsPanel, SWT.LEFT);
		recordingDroppedSamples.setText("0");
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		recordingDroppedSamples.setLayoutData(gridData);
		recordingDroppedSamples.setEditable(false);

		// annotation text during recording
		Group annotationGroup = new Group(controlPanel, SWT.NONE);
		annotationGroup.setText("Annotations");
		annotationGroup.setLayout(new GridLayout(3,false));
		gridData = new GridData(SWT.FILL,SWT.FILL,true,true);
		gridData.horizontalSpan = 2;
		annotationGroup.setLayoutData(gridData);
		annotationGroup.setFont(fontRegistry.get("bold"));

		// Annotation buttons stay disabled outside recording. startRecording2 enables them and
		// stopRecording2 disables them again.
		annotationButton1b = new Button(annotationGroup, SWT.PUSH);
		if (remoteEnabled) {
			annotationButton1b.setImage(ImageUtil.REMOTE_PLAY);
		} else {
			annotationButton1b.setImage(ImageUtil.TEXT_BUBBLE_16);
		}
		Label annotationLabel1 = new Label(annotationGroup, SWT.NONE);
		annotationLabel1.setText("#1");
		annotationText1b = new Text(annotationGroup, SWT.NONE);
		gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		annotationText1b.setLayoutData(gridData);
		annotationButton1b.setEnabled(false);
		// Writes the annotation text into the running recording through dataStream.
		annotationButton1b.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				dataStream.writeAnnotation(annotationText1a.getText());
			}			
		});
		// Starts from the stored annotation_1 value. The "b" fields are then overwritten from the
		// "a" fields when recording begins.
		annotationText1b.setText(PropertyManager.getInstance().getPropertyValue("annotation_1"));
		annotationText1b.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				PropertyManager.getInstance().setPropertyValue("annotation_1", annotationText1a.getText());
			}
		});
		
		annotationButton2b = new Button(annotationGroup, SWT.PUSH);
		if (remoteEnabled) {
			annotationButton2b.setImage(ImageUtil.REMOTE_SCREEN);
		} else {
			annotationButton2b.setImage(ImageUtil.TEXT_BUBBLE_16);
		}
		Label annotationLabel2b = new Label(annotationGroup, SWT.NONE);
		annotationLabel2b.setText("#2");
		annotationText2b = new Text(annotationGroup, SWT.NONE);
		gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		annotationText2b.setLayoutData(gridData);
		annotationButton2b.setEnabled(false);
		annotationButton2b.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				dataStream.writeAnnotation(annotationText2a.getText());
			}			
		});
		annotationText2b.setText(PropertyManager.getInstance().getPropertyValue("annotation_2"));
		annotationText2b.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				PropertyManager.getInstance().setPropertyValue("annotation_2", annotationText2a.getText());
			}
		});

		annotationLabel1.setToolTipText(annotationTip);
		annotationText1b.setToolTipText(annotationTip);
		annotationButton1b.setToolTipText(annotationTip);
		annotationLabel2b.setToolTipText(annotationTip);
		annotationText2b.setToolTipText(annotationTip);
		annotationButton2b.setToolTipText(annotationTip);
		
		// The strip chart takes the second column of bottomPanel, to the right of the control
		// column.
		ShowStripChart(bottomPanel);
		
		//initialize access point
		getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				try {
					boolean success = getDeviceIDs();
					if (!success) {
						// remove listeners so dialog can be closed
						close();
						return;
					}
					startStreaming();
				} catch (APDMException e) {
					LoggingUtil.logEntry(4, "com.zalrito.mobilitylab", "", e);
				}
			}
		});
		// Always true here. Failures in the device check are handled inside the deferred runnable,
		// which closes the dialog itself.
		return true;
	}
	
	/**
	 * Loads the selected subject, session and trial from the model provider and copies the test
	 * definition's instructions, cue lists, video path, duration and delays into the fields used
	 * while recording. A trial must be selected, or the test definition lookup throws.
	 * instructionText and currentTrialLabel must already exist.
	 */
	public void setTrialData()
	{
		RCPModelProvider provider = ((RCPModelProvider) ModelProvider.getInstance());
		subject = provider.getSelectedStudySubject();
		session = provider.getSelectedSession();
		trial = provider.getSelectedTrial();
		testName = trial.getTestDefinition().getTestName();
		instructions = trial.getTestDefinition().getSubjectInstructions();
		audioCueTimes = trial.getTestDefinition().provideAudioCueTimes();
		audioCueFilePaths = trial.getTestDefinition().provideAudioCueFilePathList();
		videoPath = trial.getTestDefinition().getSubjectInstructionVideoPath();
		
		instructionText.setText(instructions);

		recordDuration = trial.getTestDefinition().getRecordDurationSeconds();
		startDelay = trial.getTestDefinition().getStartDelay();
		endDelay = trial.getTestDefinition().getEndDelay();
		headerLabel.setText("Subject Instructions for " + testName + " test");
		String title = "The current test is " + researchView.getSelectedTrialString() + ".";
		String nextTrial = researchView.getNextTrialString();
		// A null next-trial string marks the last trial of the session.
		if (nextTrial == null) {
			currentTrialLabel.setText(title + "  This is the last trial in the session.");
		} else {
			currentTrialLabel.setText(title + "  The next test is " + nextTrial + ".");
		}
		// Shows only the instruction panel, ready for the next trial.
		sash.setWeights(new int[] { 1, 0 });

		// check if video is available
		if (trial.getTestDefinition().getSubjectInstructionVideoPath().isEmpty()) {
			videoButton.setEnabled(false);
		} else {
			videoButton.setEnabled(true);
		}
	}
	
	
	@Override
	protected Control createButtonBar(Composite parent) {
		Composite buttonComposite = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		buttonComposite.setLayoutData(gridData);
		buttonComposite.setLayout(new GridLayout());

		currentTrialLabel = new Label(buttonComposite, SWT.NONE);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		currentTrialLabel.setLayoutData(gridData);
		currentTrialLabel.setFont(fontRegistry.get("bold+10"));
		
		setTrialData();

		return parent;
	}

	/**
	 * Reacts to each event type from the DataStream by updating widgets, sounds and state. While
	 * the dialog is closing, events are dropped, so nothing touches widgets that may already be
	 * disposed.
	 */
	public void recordEventFired(RecordEvent recordEvent) throws APDMException {
		if (closing) {
			return;
		}
		RecordEventType recordEventType = recordEvent.getEventType();
		
		// Synchronization finished: enable recording, hide the wait label, unlock the options and
		// store the device list and derived plot settings taken from the first sensor.
		if (recordEventType == RecordEventType.READY_TO_RECORD) {
			doneSynching = true;
			endBeepPlayed = false;
			elapsedTime = 0.0;
						
			recordStatus.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_BLACK));
			startButton.setEnabled(true);
			waitLabel.setVisible(false);
			
			deviceInfos = ((RecordStatusEvent) recordEvent).getDeviceInfoArray();
			// plot update period derived from the sample rate of the first sensor
			samplePeriod = (int) (128.0f * 20.0f / deviceInfos.getitem(0).getSample_rate());
			sdEnabled = deviceInfos.getitem(0).getSd_card_enabled_flag();
			
			DialogUtil.toggleControl(optionsGroup, true, true);
			
			resetPlot();

		} else if (recordEventType == RecordEventType.READY_TO_RECORD_PROGRESS) {
			// nothing to do
			
		} else if (recordEventType == RecordEventType.START_RECORDING) {
			stopButton.setEnabled(true);
		} else if (recordEventType == RecordEventType.DONE_RECORDING) {
			buffering = false;
			if (bufferingDialog != null) {
				bufferingDialog.close();
			}
			stopAudio();

			recordStatus.setText("Done Recording");
			File savedFile = ((RecordStatusEvent) recordEvent).getSavedFile();
			// Example: a reported duration of 35400 ms with a start delay of 3 and an end delay of
			// 2 gives 35.4 - 3 - 2 = 30.4 seconds.
			Double recordTime = new Long(((RecordStatusEvent) recordEvent).getRecordDuration()).doubleValue() / 1000.0;
			elapsedTrialTime = recordTime - startDelay - endDelay;
			
			if (elapsedTrialTime < startDelay) {
				elapsedTrialTime = 0.0;
			}
			System.out.println("Elapsed trial time (accounting for fixed start and end delay): " + String.format("%.3f", elapsedTrialTime) 
					 + " : " + String.format("%.1f", elapsedTrialTime));		
			// processRecording first restarts streaming and then opens the confirmation dialog
			// modally, so the integrity check below runs only after that dialog returns.
			processRecording(savedFile);
			
			DataIntegrityStatus dataIntegrityStatus = ((RecordStatusEvent) recordEvent).getDataIntegrityStatus();
			if (!dataIntegrityStatus.isEmpty()) {
				LoggingUtil.logError(dataIntegrityStatus.toString());
			}
		} else if (recordEventType == RecordEventType.START_BUFFERING) {
			if (!endBeepPlayed) {
				endBeepPlayed = true;
				playBeep();
			}
			startBuffering();
		} else if (recordEventType == RecordEventType.BUFFER_PROGRESS) {
			// Example: progress 40 on Windows shows "Streaming buffered data:\r\n40 percent".
			String newStatus = "Streaming buffered data:" + newlineString
					+ ((RecordBufferProgressEvent) recordEvent).getProgress() + " percent";

			if (!recordStatus.getText().equals(newStatus)) {
				recordStatus.setText(newStatus);
			}
			Double latency = new Long(((RecordBufferProgressEvent) recordEvent).getLatency()).doubleValue() / 1000.0;
			latencyText.setText(String.format("%.2f", latency) + " s");
			plot();
		} else if (recordEventType == RecordEventType.RECORD_PROGRESS) {
			// while recording
			if (stopPressed == false) {
				
				elapsedTime = new Long(((RecordProgressEvent) recordEvent).getElapsedTime()).doubleValue() / 1000.0;
				Double recordTime = new Long(((RecordProgressEvent) recordEvent).getRecordTime()).doubleValue() / 1000.0;
				Double latency = new Long(((RecordProgressEvent) recordEvent).getLatency()).doubleValue() / 1000.0;
				long recordingSessionDroppedSamples = ((RecordProgressEvent) recordEvent).getNumOmittedSamples();

				// Each setText runs only when the text actually changes, which avoids redundant
				// widget updates on every progress event.
				String latencyString = String.format("%.1f", latency) + " s";
				if (!latencyText.getText().equals(latencyString)) {
					latencyText.setText(latencyString);
				}
				
				recordingDroppedSamples.setText(String.format("%d", recordingSessionDroppedSamples));

				
				// start and end delay handling
				String newStatus = "";
				// Example with start delay 3, duration 30 and end delay 2 on a fixed-duration
				// trial: at 1.2 s the status reads "Starting in: 2 s" (1.8 rounded), at 10 s it
				// reads "Remaining time: 23 s", and past 33 s the end-delay branch applies.
				if (elapsedTime < startDelay) {
					elapsedTrialTime = 0.0;
					recordStatus.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));
					newStatus = "Starting in: " + String.format("%.0f", startDelay - elapsedTime) + " s";
				} else if (elapsedTime > recordDuration + startDelay && trial.getTestDefinition().isFixedDuration()) {
					elapsedTrialTime = recordTime - startDelay;
					if (!endBeepPlayed) {
						endBeepPlayed = true;
						playBeep();
					}
					// fixed duration trial in its end delay
					recordStatus.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));
					// The remaining time counts down the end delay as well. In the example, at 34
					// s it is 30 + 3 + 2 - 34 = 1, and it never goes below 0.
					Double leftTime = trial.getTestDefinition().getRecordDurationSeconds() + startDelay + endDelay - elapsedTime;
					if (leftTime <= 0) {
						leftTime = 0.0;
					}
					newStatus = "Recording..." + newlineString + "Remaining time: " + String.format("%.0f", leftTime) + " s";
				} else {
					elapsedTrialTime = recordTime - startDelay;
					if (elapsedTrialTime < 0.0) {
						elapsedTrialTime = 0.0;
					}
					recordStatus.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_BLACK));
					if (trial.getTestDefinition().isFixedDuration()) {
						// During the trial itself the countdown leaves out the end delay: at 10 s,
						// 30 + 3 - 10 = 23.
						Double leftTime = trial.getTestDefinition().getRecordDurationSeconds() + startDelay - elapsedTime;
						if (leftTime <= 0) {
							leftTime = 0.0;
						}
						newStatus = "Recording..." + newlineString + "Remaining time: " + String.format("%.0f", leftTime) + " s";
					} else {
						newStatus = "Recording..." + newlineString + "Elapsed time: " + String.format("%.0f", elapsedTrialTime) + " s";
					}

				}
				if (!recordStatus.getText().equals(newStatus)) {
					recordStatus.setText(newStatus);
				}
				
				// play audio cue if time is right
				while (!audioCueTimes.isEmpty() && !audioCueFilePaths.isEmpty()) {
					// Example: with a start delay of 3, a cue at 5 plays once elapsedTime reaches
					// 8.
					if (audioCueTimes.get(0) <= (elapsedTime - startDelay)) {
						if (audioCueFilePaths.get(0).equals("beep")) {
							playBeep();
						} else {
							audioStreams.add(MediaUtil.playSoundFromDirectory(audioCueFilePaths.get(0)));
						}
						audioCueTimes.remove(0);
						audioCueFilePaths.remove(0);

					} else {
						break;
					}
				}

			}
			plot();
		} else if (recordEventType == RecordEventType.FAILURE) {
			stopAudio();
			Shell activeShell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
			MessageDialog.openError(activeShell, "Recording Error",
					"Check that:\n\n"
							+ " \u2022 The access point and all sensors have been configured \n"
							+ " \u2022 The access point is attached to your computer\n" 
							+ " \u2022 All sensors are undocked\n"
							+ " \u2022 The light on the access point is blinking green\n"
							+ " \u2022 If there are multiple sensors, they are all blinking in unison\n\n"
							+ "Then:\n\n"
							+ " \u2022 Attempt another streaming session\n\n" 
							+ "If that does not work:\n\n" 
							+ " \u2022 Click the \"Re-apply\" button to re-appply your current configuration" +
							"\n--or--\n \u2022 Click the \"New\" button to create a new configuration");
			close();
		} else if (recordEventType == RecordEventType.AP_OPEN_FAILURE) {
			stopAudio();
			Shell activeShell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
			MessageDialog.openError(activeShell, "Recording Error", "The access point could not be opened.\n\n"
					+ "Check that:\n\n" + " \u2022 The access point is attached to your computer\n\n" + "Then:\n\n"
					+ " \u2022 Click the \"Re-apply\" button to re-appply your current configuration" +
							"\n--or--\n \u2022 Click the \"New\" button to create a new configuration");
			setReturnCode(returnCodeReconfigure);
			close();
		} else if (recordEventType == RecordEventType.AP_READ_FAILURE) {
			stopAudio();
			Shell activeShell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
			MessageDialog.openError(activeShell, "Recording Error", "The access point could not be read from.\n\n"
					+ "Check that:\n\n" + " \u2022 The access point is attached to your computer\n\n" + "Then:\n\n"
					+ " \u2022 Click the \"Re-apply\" button to re-appply your current configuration" +
							"\n--or--\n \u2022 Click the \"New\" button to create a new configuration");
			setReturnCode(returnCodeReconfigure);
			close();
		} else if (recordEventType == RecordEventType.CANNNOT_SYNC_RECORD_HEAD) {
			stopAudio();
			Shell activeShell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
			MessageDialog.openError(activeShell,
									"Could not synchronize data from all sensors",
									"Check that:\n\n" 
										+ " \u2022 All sensors are undocked\n"
										+ " \u2022 The light on the access point is blinking green\n"
										+ " \u2022 If there are multiple sensors, make sure they are all powered on and blinking in unison\n\n" 
									+ "Then:\n\n"
										+ " \u2022 Attempt another streaming session\n\n" 
									+ "If that does not work:\n\n"
										+ " \u2022 Click the \"Re-apply\" button to re-appply your current configuration" 
										+ "\n--or--\n \u2022 Click the \"New\" button to create a new configuration");
			close();
		} else if (recordEventType == RecordEventType.EXTERNAL_SYNC_EVENT_START) {
			if (doneSynching) {
				startRecording();
			}
		} else if (recordEventType == RecordEventType.EXTERNAL_SYNC_EVENT_STOP) {
			if (doneSynching) {
				stopRecording();
			}
		}
	}

	/**
	 * Creates a new plot client and DataStream every time it is called, including after each
	 * recording. The UI returns to the waiting state until the next READY_TO_RECORD.
	 */
	protected void startStreaming() throws APDMException  {
		streamingClient = new PlotStreamingClient();
		doneSynching = false;
		waitLabel.setVisible(true);
		startButton.setEnabled(false);
		recordStatus.setText("Get Ready...");
		dataStream = new DataStream(1000, this, true);
		dataStream.registerStreamingClient(streamingClient);
		dataStream.start();		
	}
	
	/**
	 * Public entry point shared by the Record button, external sync and any listener. It does
	 * nothing until synchronization has enabled the Record button.
	 */
	public void startRecording() {
		if (startButton.isEnabled())
			startRecording2();
	}
	
	private void startRecording2() {
		if (!startButton.getEnabled()) return;
		
		// Copies the instruction-panel annotations into the recording fields and locks those
		// fields, so the texts written during recording cannot change mid-trial.
		annotationText1b.setText(annotationText1a.getText());
		annotationText2b.setText(annotationText2a.getText());
		annotationText1b.setEnabled(false);
		annotationText2b.setEnabled(false);
		annotationButton1b.setEnabled(true);
		annotationButton2b.setEnabled(true);
		// hide record button
		sash.setWeights(new int[] { 0, 1 });
		stopButton.setEnabled(true);
		recordStatus.setFocus();
		
		// Fixed-duration trials pass their whole length in milliseconds, for example (30 + 3 + 2)
		// × 1000 = 35000. Open-ended trials pass recordDuration unchanged, with the flag set to
		// false.
		long recordMilliseconds = recordDuration;
		boolean fixedDuration = false;
		if (trial.getTestDefinition().isFixedDuration()) {
			fixedDuration = true;
			recordMilliseconds =  (trial.getTestDefinition().getRecordDurationSeconds() + startDelay + endDelay) * 1000;
		}

		// The start date is kept both for the file name and for ConfirmTrialDialog later.
		recordStartDate = new Date();
		fileName = FileNameUtil.getFileName(trial, recordStartDate);
		
		dataStream.registerRecordingClient(new HdfRecordingClient(
				fileName, 
				getFolderName(),
				true, false, false));
		dataStream.startRecording(fixedDuration, recordMilliseconds);
	}	
	
	/**
	 * Public stop entry point. It acts only while the Stop button is enabled, that is, while a
	 * recording is running.
	 */
	public void stopRecording() {
		if (stopButton.isEnabled())
			stopRecording2();
	}
		
	/**
	 * Copies any annotation edits back to the instruction panel, disables the annotation buttons
	 * and asks the stream to stop. DONE_RECORDING follows once the file is saved.
	 */
	private void stopRecording2() {
		annotationButton1b.setEnabled(false);
		annotationButton2b.setEnabled(false);
		annotationText1a.setText(annotationText1b.getText());
		annotationText2a.setText(annotationText2b.getText());
		dataStream.stopRecording();
	}
	
	/**
	 * return - the name of the folder where the recorded data will be stored
	 */
	protected String getFolderName(){
		return ModelProvider.getMonitorDataFolder();
	}
	
	/**
	 * Checks that at least one sensor is configured and fills the sensor combo from the access
	 * point. It first waits, in a cancellable progress dialog, until the DataStream is ready. It
	 * returns true only when devices were found. The error cases show a message and return false.
	 */
	protected boolean getDeviceIDs() {
		Context context = null;
		try {
			if (!DataStream.isReady()) {
				new ProgressMonitorDialog(parent.getShell()).run(true, true, new WaitForDataStreamProgress());				
			}
			context = Context.getInstance();
			context.open();
			long nDevices = context.getNumberOfConfiguredDevices();
			if(nDevices == 0) {
				Shell activeShell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
				MessageDialog.openError(activeShell, "Recording Error", "No configured sensors were found to record from");
				return false;
			} else {
				// Fills the combo and selects index 0, matching the first sensor that
				// READY_TO_RECORD uses for its plot settings.
				SystemConfig.setMonitorComboFromContext(device_combo_box, 0);
				return true;
			}
		} catch (APDMAPOpenException e) {
			Shell activeShell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
			MessageDialog.openError(activeShell, "Access Point Error", "The access point could not be opened\n\n" +
					"Make sure that:\n * The access point is attached to your computer");
			return false;
		} catch (InterruptedException e) {
			//dialog was cancelled
		} catch (Exception ex) {
			Shell activeShell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
			MessageDialog.openError(activeShell, "Undetermined Error", "Make sure that:\n" +
					" * The access point and all sensors have been Autoconfigured \n" +
					" * The access point is attached to your computer\n" +
					" * Sensors are not attached to their cables or docking stations\n" +
					" * The light on the access point and the sensors are blinking green");
			LoggingUtil.logEntry(4, "com.zalrito.mobilitylab", "", ex);
			return false;
		} finally {
			// The Context opened here is always closed before returning, whether the check
			// succeeded or failed.
			try {
				if (context != null) {
					context.close();
				}
			} catch (APDMException e) {
				LoggingUtil.logEntry(4, "com.zalrito.mobilitylab", "", e);
				System.err.println("Could not close Access Point");
			} 
		}
		return false;
	}

	/**
	 * Restarts streaming and resets the stop button and sash for the next recording.
	 */
	private void resetDialogForRecording1() throws APDMException {
		// Streaming restarts first, so the sensors are synchronizing again while the user is still
		// in the confirmation dialog.
		startStreaming();
		// Clearing stopPressed lets the next recording show progress again and accept a new stop
		// press.
		stopPressed = false;
		if (remoteEnabled) {
			stopButton.setImage(ImageUtil.GREEN_SQUARE_REMOTE_RIGHT);
		} else {
			stopButton.setImage(ImageUtil.GREEN_SQUARE);
		}
		sash.setWeights(new int[] { 1, 0 });
	}

	/**
	 * Asks before overwriting an existing trial unless the recording was aborted.
	 */
	private void resetDialogForRecording2() throws APDMException {
		if (!abortRequested) {
			// confirm overwrite of existing trial
			if (trial.complete() || trial.valid()) {
				RemoteMessageDialog dialog = new RemoteMessageDialog(getShell(), "Overwrite Recording?", "You are about to overwrite an existing trial. Proceed?");
				int response = dialog.open();
				// Index 1 is treated as declining, which closes the dialog instead of letting it
				// record over the trial.
				if (response == 1) {
					// declined, leave the dialog
					close();
				}
			}
		} 
		instructionText.setFocus();
		// Clears abortRequested so that only the next redo or discard suppresses the question
		// again.
		abortRequested = false;	
		
	}

	/**
	 * Lets the user confirm the recorded trial and acts on the chosen option.
	 * 
	 * @param savedFile the recorded file
	 */
	protected void processRecording(File savedFile) throws APDMException {
		// Restarting the stream and storing the last recorded file both happen before the user
		// chooses anything, so they happen for every outcome.
		resetDialogForRecording1();
		Activator.setLastRecordedFile(savedFile);

		if (savedFile != null) {
			confirmTrialDialog = new ConfirmTrialDialog(getShell(), researchView, trial, recordStartDate, savedFile, elapsedTrialTime);
			confirmTrialDialog.create();
			int response = confirmTrialDialog.open();
			// Redo and discard both mark the trial as aborted and reselect it in the model. The
			// saved file stays on disk. Only redo reloads the trial data to record again.
			if (response == ConfirmTrialDialog.REDO || response == ConfirmTrialDialog.DISCARD_EXIT) {
				abortRequested = true;
				ModelProvider.getInstance().setSelectedTrial(trial);
				LoggingUtil.logInfo("On redo or discard request, *NOT* deleting file: "
										+ savedFile.getName());
				if(response != ConfirmTrialDialog.DISCARD_EXIT) setTrialData();
			}
			// Discard or keep then exits the dialog and skips the overwrite question. NEXT
			// advances the research view to the following trial and reloads it.
			if (response == ConfirmTrialDialog.DISCARD_EXIT || response == ConfirmTrialDialog.KEEP_EXIT) {
				close();
				return;
			} else if (response == ConfirmTrialDialog.NEXT) {
				 researchView.selectNextTrialById(trial.provideIdOrLocalId());
				 setTrialData();
			}
		} else {
			// A missing saved file closes the dialog without asking the user anything.
			assert (false);
			close();
		}

		resetDialogForRecording2();		
	}


	
	/**
	 * Marks that buffered data is still arriving, which changes how stopButtonPushed behaves, and
	 * turns the stop button yellow as a sign of it.
	 */
	void startBuffering() {
		buffering = true;
		if (remoteEnabled) {
			stopButton.setImage(ImageUtil.YELLOW_SQUARE_REMOTE_RIGHT);
		} else {
			stopButton.setImage(ImageUtil.YELLOW_SQUARE);
		}  
	}
	
	/**
	 * During buffering, asks whether to abort and stops at once only on OK. Otherwise it starts
	 * the end-delay countdown once, ignoring further presses until resetDialogForRecording1 clears
	 * stopPressed.
	 */
	public void stopButtonPushed() {
		if (buffering) {
			bufferingDialog = new MessageDialog(getShell(), "Terminate Recording?", null,
					"Buffered data is still streaming and will be lost if you press \"OK\".\n\nAbort the current trial?",
					MessageDialog.CONFIRM, new String[]{IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, 1);
			
			int response = bufferingDialog.open();
			// Cleared right after the dialog returns, so a later DONE_RECORDING does not try to
			// close it again.
			bufferingDialog = null;
			// Buffering is checked again because DONE_RECORDING may have arrived and closed the
			// prompt while it was open, in which case nothing is left to stop.
			if (response == 0 && buffering) {
				stopRecording();
			}
			return;
		}
		
		if (stopPressed) return;
		stopPressed = true;

		final Display display = parent.getDisplay();
		// count down the end delay, then stop recording
		Thread stopButtonThread = new Thread() {
			public void run() {
				try {
					// Example: with an end delay of 2 it shows "Stop in: 2 seconds", then "Stop
					// in: 1 seconds", one second apart, and then stops. With an end delay of 0 the
					// loop is skipped and it stops at once.
					for (int i = endDelay; i >= 1; i--) {
						final int timeLeft = i;
						display.asyncExec(new Runnable() {
							public void run() {
								recordStatus.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));
								String newText = "Stop in: " + timeLeft + " seconds";
								String oldText = recordStatus.getText();
								if (!newText.equals(oldText)) {
									recordStatus.setText(newText);
								}
								
							}
						});
						Thread.sleep(1000);
					}
					display.asyncExec(new Runnable() {
						public void run() {
							recordStatus.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_BLACK));
							stopRecording();
						}
					});
				} catch (InterruptedException e1) {
					LoggingUtil.logEntry(4, "com.zalrito.mobilitylab", "", e1);
				}
			}
		};
		stopButtonThread.start();
	}

	/**
	 * Public way to close the dialog as if Exit were pressed. cancelPressed sets the cancel return
	 * code and closes through the close override.
	 */
	public void cancel() {	
		cancelPressed();
	}
	
	/**
	 * Opens the subject video in a browser dialog served by the local Jetty port. If the port is
	 * null the dialog opens without a URL.
	 */
	public void showVideo() {
		BrowserDialog dialog = new BrowserDialog(getShell());
		dialog.create();
		Integer jettyPort = Activator.getJettyPort();
		if (jettyPort != null) {
			String url = "";
			// "default" means the test's own HTML page, named after the test. Any other path is
			// passed to the showVideo handler as the query string.
			if (trial.getTestDefinition().getSubjectInstructionVideoPath().equals("default")) {
				// no video specified so show default
				url = "http://localhost:" + jettyPort + "/media/content/"
						+ trial.getTestDefinition().getTestName() + ".html";
			} else {
				// video path specified
				url = "http://localhost:" + jettyPort + "/showVideo?" + videoPath;
			}

			System.out.println("URL: " + url);
			dialog.setURL(url);
		}
		dialog.open();
	}
	
    /**
     * Stops all audio streams that were ongoing. Use this method to cancel ongoing
     * audio when the overall recording session has been cancelled.
     */
    private void stopAudio() {
    	// The head entry is removed even when closing it fails, so the loop always ends with the
    	// list empty. Null entries are skipped.
    	while (!audioStreams.isEmpty()) {
    		try {
    			AudioInputStream audioStream = audioStreams.get(0); 
    			if (audioStream != null) {
    				audioStream.close();
    			}    			
			} catch (IOException e) {
				e.printStackTrace();
			}
    		audioStreams.remove(0);
    	}
    }	

    
    /**
     * Switches the dialog between remote and keyboard control, updating the
     * button images and key listeners and storing the setting.
     * 
     * @param enabled
     */
    private void enableRemote(boolean enabled) {
		if (enabled) {
			PropertyManager.getInstance().setPropertyValue("enable_remote", "true");
			cancelButton.setImage(ImageUtil.LEFT_ARROW_REMOTE);
			startButton.setImage(ImageUtil.RED_CIRCLE_REMOTE_RIGHT);
			videoButton.setImage(ImageUtil.VIDEO_REMOTE);
			stopButton.setImage(ImageUtil.GREEN_SQUARE_REMOTE_RIGHT);
			// Also changes the start button image in the research view, so both views show the
			// same control scheme.
			researchView.startButton.setImage(ImageUtil.RIGHT_ARROW_REMOTE);
			annotationButton1b.setImage(ImageUtil.REMOTE_PLAY);
			annotationButton2b.setImage(ImageUtil.REMOTE_SCREEN);
			
			// With the remote on, both panels get the remote and traverse listeners and lose the
			// ignore-cancel listener. The other branch does the reverse, so only one set is
			// attached at a time.
			DialogUtil.addListenerRecursive(instructionSash, subjectInstructionsRemoteListener, recordDialogTraverseListener);
			DialogUtil.addListenerRecursive(recordSash, recordDialogRemoteListener, recordDialogTraverseListener);
			DialogUtil.removeListenerRecursive(instructionSash, null, ignoreCancelKeyTraverseListener);
			DialogUtil.removeListenerRecursive(recordSash, null, ignoreCancelKeyTraverseListener);
			
			remoteEnabled = true;
		} else {
			PropertyManager.getInstance().setPropertyValue("enable_remote", "false");
			cancelButton.setImage(ImageUtil.EXIT_CROSS_RED_32);
			startButton.setImage(ImageUtil.RED_CIRCLE);
			videoButton.setImage(ImageUtil.VIDEO);
			stopButton.setImage(ImageUtil.GREEN_SQUARE);
			researchView.startButton.setImage(ImageUtil.RIGHT_ARROW_32);
			annotationButton1b.setImage(ImageUtil.TEXT_BUBBLE_16);
			annotationButton2b.setImage(ImageUtil.TEXT_BUBBLE_16);
			
			DialogUtil.removeListenerRecursive(instructionSash, subjectInstructionsRemoteListener, recordDialogTraverseListener);
			DialogUtil.removeListenerRecursive(recordSash, recordDialogRemoteListener, recordDialogTraverseListener);
			DialogUtil.addListenerRecursive(instructionSash, null, ignoreCancelKeyTraverseListener);
			DialogUtil.addListenerRecursive(recordSash, null, ignoreCancelKeyTraverseListener);
						
			remoteEnabled = false;
		}
    
    }

	/**
	 * Starts playing a beep sound in a separate thread so it does not block
	 * program flow.
	 */
	private void playBeep() {
		// Runs on a new thread for each call, so several beeps may overlap. The sound is the
		// beep.wav file in the plugin's media folder.
		Thread beepThread = new Thread() {
			public void run() {
				final String pluginId = "com.zalrito.mobilitylab";
				final String directory = "media";
				final String audioFileName = "beep.wav";
				MediaUtil.playSoundFromPlugin(pluginId, directory, audioFileName);
			}
		};
		beepThread.start();
	}
	
	/**
	 *  Writes annotation #1 to the recording if its button is enabled
	 */
	public void writeAnnotation1() {
		// The button is enabled only between startRecording2 and stopRecording2, so remote presses
		// outside a recording write nothing.
		if (annotationButton1b.isEnabled()) {
			dataStream.writeAnnotation(annotationText1b.getText());	
		}
	}
	
	/**
	 *  Writes annotation #2 to the recording if its button is enabled
	 */
	public void writeAnnotation2() {
		// Uses the same recording window as writeAnnotation1, but writes the second
		// recording-panel text.
		if (annotationButton2b.isEnabled()) {
			dataStream.writeAnnotation(annotationText2b.getText());	
		}
	}
}
