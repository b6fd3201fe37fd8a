/*
 * Creates a new AudioCue or edits an existing one by collecting a start time in whole seconds and
 * an audio path, which can be typed or picked as a .wav file. The constructor used sets isEditing,
 * which picks the title and button label and decides whether the cue is appended to the shared
 * list. Modify listeners copy the two text fields into the time and audioPath strings, and the
 * Add/Save handler validates and stores only those strings. The dialog ends only through its
 * buttons.
 */
package com.zalrito.mobilitylab.dialogs;

import com.zalrito.mobilitylab.cs.models.AudioCue;
import com.zalrito.motionstudio.util.FontUtil;
import com.zalrito.motionstudio.util.ImageUtil;
import com.zalrito.motionstudio.util.ValidateUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AddAudioCueDialog extends TitleAreaDialog {

	private Text timeText;
	private Text audioPathText;
	/**
	 * Start empty so that a field the user never touched fails the length check in the Add/Save
	 * handler.
	 */
	private String time = "";
	private String audioPath = "";
	private File audioFile;

	List<AudioCue> audioCues;
	AudioCue audioCue;
	FontRegistry fontRegistry;
	/**
	 * Always overwritten by whichever constructor runs.
	 */
	boolean isEditing = true;
	
	/**
	 * Add mode: the fresh cue reaches the list only after Add passes validation, so cancelling
	 * leaves the list unchanged.
	 */
	public AddAudioCueDialog(Shell parentShell, List<AudioCue> cues) {
		super(parentShell);
		this.fontRegistry = FontUtil.getRegistry();
		this.audioCues = cues;
		this.audioCue = new AudioCue();
		isEditing = false;
	}

	/**
	 * Edit mode: Save changes the passed cue in place and does not append it to the list.
	 */
	public AddAudioCueDialog(Shell parentShell, List<AudioCue> cues, AudioCue audioCue) {
		super(parentShell);
		this.fontRegistry = FontUtil.getRegistry();
		this.audioCues = cues;
		this.audioCue = audioCue;
		isEditing = true;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(500, 300);
	}

	@Override
	public void create() {
		super.create();
		if(isEditing == true) {
			setTitle("Edit Audio Cue");
		}
		else {
			setTitle("Add Audio Cue");
		}
		setMessage("Specify audio clips to play at certain times during the test.", IMessageProvider.INFORMATION);
		setTitleImage(ImageUtil.AUDIO_32);
		// Must follow super.create(), because timeText only exists once createDialogArea has run
		// inside it.
		addVerifyHandlers();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.setLayout(new GridLayout());

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gridData);

		// Component Label
		Label label = new Label(composite, SWT.NONE);
		label.setFont(fontRegistry.get("bold"));
		gridData = new GridData(GridData.END, GridData.CENTER, false, false);
		label.setLayoutData(gridData);
		label.setText("Time (s)");
		
		// Value text
		timeText = new Text(composite, SWT.NONE);
		timeText.setFont(fontRegistry.get("normal"));
		gridData = new GridData(SWT.BEGINNING, GridData.CENTER, true, false);
		gridData.widthHint = 100;
		timeText.setLayoutData(gridData);
		if (isEditing) {
			// setText here runs before the modify listener is attached, so time is set by hand or
			// an unedited field would fail validation.
			timeText.setText(audioCue.getTime().toString());
			time = timeText.getText();
		}
		timeText.addModifyListener(new ModifyListener() {			
			public void modifyText(ModifyEvent e) {
				time = timeText.getText();	
			}
		});
			
		// Instruction text
				new Label(composite, SWT.NONE);
				Text text = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.BORDER);
				gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
				gridData.horizontalSpan = 3;
				text.setLayoutData(gridData);
				text.setEditable(false);
				text.setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
				text.setText(" \u2022 " + "Write \"beep\" for the system beep.\n" + 
							"     -or-\n" +
							" \u2022 " + "Choose a custom audio clip. Audio clips must be in *.wav format.");
				text.setFont(fontRegistry.get("bold"));	
				
		// Component Label
		label = new Label(composite, SWT.NONE);
		label.setFont(fontRegistry.get("bold"));
		gridData = new GridData(GridData.END, SWT.BEGINNING, false, false);
		label.setLayoutData(gridData);
		label.setText("Audio");
				
		// Value text
		audioPathText = new Text(composite, SWT.SINGLE);
		audioPathText.setFont(fontRegistry.get("normal"));
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		audioPathText.setLayoutData(gridData);
		if (isEditing) {
			audioPathText.setText(audioCue.getPath());
			// Set by hand for the same reason as time: the listener below is not attached yet.
			audioPath = audioPathText.getText();
		}
		audioPathText.addModifyListener(new ModifyListener() {			
			public void modifyText(ModifyEvent e) {
				audioPath = audioPathText.getText();	
			}
		});
				
		// File search button
		Button fileSearch = new Button(composite, SWT.NONE);
		fileSearch.setImage(ImageUtil.FOLDER_BLACK_16);
		fileSearch.addSelectionListener(new SelectionAdapter() {			
			public void widgetSelected(SelectionEvent e) {
				setAudioFile();
			}
		});
		
		return parent;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		parent.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData(GridData.END, SWT.FILL, true, false);
		parent.setLayoutData(gridData);
		Button cancelButton = createButton(parent, CANCEL, "Cancel", false);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				setReturnCode(CANCEL);
				close();
			}
		});
		
		String buttonLabel; 
		String warningLabel;
		if(isEditing == true) {
			buttonLabel = "Save";
			warningLabel = "Cannot edit audio cue";
		}
		else {
			buttonLabel = "Add";
			warningLabel = "Cannot add audio cue";
		}
		
		// IGNORE_ID has no built-in close behaviour, so a failed check can return and keep the
		// dialog open, while success sets OK and closes explicitly.
		Button continueButton = createButton(parent, IDialogConstants.IGNORE_ID, buttonLabel, true);
		continueButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				
				// Input validation			
				if (time.length() == 0) {
					MessageDialog.openInformation(getShell(), warningLabel, "You need to specify when you want the audio cue to start playing, in seconds from the start of the recording.");
					return;
				}
				
				if (audioPath.length() == 0) {
					MessageDialog.openInformation(getShell(), warningLabel, "You need to specify the audio file that will be played. The audio file must be in WAV format.");		
					return;
				}
				
				
				// Parses the digits kept by the verify handler, e.g. "12" becomes 12 seconds.
				audioCue.setTime(Integer.valueOf(time));
				audioCue.setPath(audioPath);
				// An edited cue is already changed in place, so only a new cue is appended.
				if(isEditing == false) {
					audioCues.add(audioCue);
				}
				

				
				setReturnCode(OK);
				close();
			}
		});
	}

	private void addVerifyHandlers() {
		// Every proposed edit to the time field passes through ValidateUtil.validIntegerEntry
		// before it is applied.
		timeText.addListener(SWT.Verify, new Listener() {
			public void handleEvent(Event event) {
				ValidateUtil.validIntegerEntry(event);
			}
		});
	}

	@Override
	protected boolean canHandleShellCloseEvent() {
		// Returning false ignores the window-frame close request, so only Cancel or Add/Save can
		// end the dialog.
		return false;
	}
	
	private void setAudioFile() {
		String[] FILTER_NAMES = {"Audio files (*.wav)"};
		String[] FILTER_EXTS = {"*.wav"};

		FileDialog dlg = new FileDialog(getShell(), SWT.SINGLE);
		dlg.setFilterNames (FILTER_NAMES);
		dlg.setFilterExtensions (FILTER_EXTS);
		
		dlg.open();

		// A cancelled file chooser returns an empty name, and the current path is then left as it
		// was.
		if (dlg.getFileName().equals("")) {
			return;
		}
		
		audioFile = new File(dlg.getFilterPath() + "/" + dlg.getFileName());
		String path = audioFile.getAbsolutePath();
		try {
			// Resolves "." and ".." parts, and keeps the absolute path if resolution throws.
			path = audioFile.getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// setText fires the modify listener, which also updates audioPath.
		audioPathText.setText(path);		
	}
}
