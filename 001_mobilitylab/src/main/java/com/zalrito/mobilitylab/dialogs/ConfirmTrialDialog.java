/*
 * Shows a dialog after a recording ends, asking whether to keep the trial, and turns the user's
 * choice into a trial status saved through ModelProvider and a return code. The constructor
 * already saves the trial as COMPLETE, so the recording exists even if the user does nothing. Each
 * button's handler then overwrites that status and refreshes the view. createDialogArea builds the
 * external ID and notes fields, and their modify listeners copy the typed text into the fields the
 * handlers save. Every exit path sets buttonUsed before close(), and close() falls back to
 * handleSaveAndExit when it is still false, so closing the window keeps the recording.
 */
package com.zalrito.mobilitylab.dialogs;

import com.zalrito.mobilitylab.cs.export.AnalysisType;
import com.zalrito.mobilitylab.cs.export.GraphScope;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.cs.persistent.Trial.TrialStatus;
import com.zalrito.mobilitylab.events.ConfirmTrialRemoteListener;
import com.zalrito.mobilitylab.export.ReportUtil;
import com.zalrito.mobilitylab.modelproviders.RCPModelProvider;
import com.zalrito.mobilitylab.util.ExternalIdUtil;
import com.zalrito.mobilitylab.views.ResearchView;
import com.zalrito.mobilitylab.views.ViewBase;
import com.zalrito.motionstudio.events.IgnoreCancelKeyTraverseListener;
import com.zalrito.motionstudio.properties.PropertyManager;
import com.zalrito.motionstudio.properties.UserOptionsPropertyManager;
import com.zalrito.motionstudio.util.DialogUtil;
import com.zalrito.motionstudio.util.FontUtil;
import com.zalrito.motionstudio.util.ImageUtil;

import java.io.File;
import java.util.Date;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ConfirmTrialDialog extends TitleAreaDialog {

	private Text notesText;
	private String notes = "";
	private Text externalIdText;
	private String externalId = "";
	private Double elapsedTrialTime;
	private Date recordDate;
	private File file;
	Composite parent;
	/**
	 * Set once in the constructor from the user option. It decides whether the external ID group
	 * is built and whether setExternalId stores the typed ID or an empty string.
	 */
	boolean useExternalId = false;
	/**
	 * Set to true once a handler has saved or reset the trial. Without it, close() would call
	 * handleSaveAndExit again, which would save COMPLETE and replace REDO, DISCARD_EXIT or NEXT
	 * with KEEP_EXIT.
	 */
	boolean buttonUsed = false;

	private Trial trial;
	private ViewBase view;

	FontRegistry fontRegistry;
	
	/**
	 * Passed to setReturnCode, so the caller gets one of these values back from open().
	 */
	public static int REDO = 0;
	public static int KEEP_EXIT = 1;
	public static int DISCARD_EXIT = 2;
	public static int NEXT = 3;
	public static int VALIDATE_TRIAL = 4;
	public static int VALIDATE_SESSION = 5;
	private static final int buttonHeight = 74;

	/**
	 * Set by the Validate Trial button and by session validation. It makes handleSaveAndExit keep
	 * the trial's current status instead of forcing COMPLETE.
	 */
	boolean trialValidated = false;
	
	ConfirmTrialRemoteListener confirmTrialRemoteListener = new ConfirmTrialRemoteListener();
	IgnoreCancelKeyTraverseListener ignoreCancelKeyTraverseListener = new IgnoreCancelKeyTraverseListener();
	/**
	 * Read once per dialog instance. Only the exact string "true" turns on the remote icons and
	 * listeners.
	 */
	boolean remoteEnabled = PropertyManager.getInstance().getPropertyValue("enable_remote").equals("true");
	
	/**
	 * Filled in createButtonsForButtonBar. It chooses the last button's label and which branch
	 * handleNextTrial takes.
	 */
	private boolean hasNextTrial = false;
	
	public ConfirmTrialDialog(Shell parentShell, ViewBase view, Trial trial, Date recordDate, File file, Double elapsedTrialTime) {
		super(parentShell);
		this.recordDate = recordDate;
		this.file = file;
		this.trial = trial;
		this.elapsedTrialTime = elapsedTrialTime;
		this.view = view;
		fontRegistry = FontUtil.getRegistry();
		// Save the recording as soon as the dialog is built
		ModelProvider.getInstance().setTrialStatus(trial, TrialStatus.COMPLETE, recordDate, file, null);
		// Notes are null at this point. The real notes are written later by whichever handler ends
		// the dialog.
		view.refreshTrials(trial);
		if (UserOptionsPropertyManager.getInstance().isEnabled(UserOptionsPropertyManager.MOBILITY_LAB_USE_EXTERNAL_ID)){
			useExternalId = true;
		}
	}
	
	public void create() {
		super.create();
		// One decimal place is shown, so an elapsed time of 12.34 becomes "Trial Duration: 12.3s".
		setTitle("Recording Complete. Trial Duration: " + String.format("%.1f", elapsedTrialTime) + "s");
		setMessage("Do you wish to keep this recording?", IMessageProvider.INFORMATION);
		setTitleImage(ImageUtil.TRIAL_32);
	}

	/**
	 * Returns true whatever super.close() reports.
	 */
	public boolean close() {
		if (!buttonUsed) {
			handleSaveAndExit();
		}		
		// Detaches the listeners that createDialogArea added to the same parent, so
		// createDialogArea must have run before this.
		DialogUtil.removeListenerRecursive(parent, confirmTrialRemoteListener, ignoreCancelKeyTraverseListener);
		super.close();
		return true;
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		this.parent = parent;
		parent.setLayout(new GridLayout());
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gridData);			
		
		if (useExternalId){
			Group externalIdComposite = new Group(composite, SWT.BORDER);
			gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
			gridData.horizontalSpan = 3;
			externalIdComposite.setLayoutData(gridData);
			externalIdComposite.setLayout(new GridLayout(4, false));
			Label label = new Label(externalIdComposite, SWT.NONE);
			label.setFont(fontRegistry.get("bold+2"));
			gridData = new GridData(GridData.END, GridData.BEGINNING, false, false);
			label.setLayoutData(gridData);
			label.setText("External ID");
			externalIdText = new Text(externalIdComposite, SWT.NONE);
			externalIdText.setFont(fontRegistry.get("normal+2"));
			gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
			externalIdText.setLayoutData(gridData);
			// Keeps externalId in step with typing. setExternalIdString later overwrites both the
			// field and the text.
			externalIdText.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					externalId = externalIdText.getText();
				}
			});
			
			Button changeFormatButton = new Button(externalIdComposite, SWT.NONE);
			changeFormatButton.setImage(ImageUtil.UPDATE_32);
			changeFormatButton.setText("Change Format");
			gridData = new GridData(GridData.CENTER, GridData.END, false, false);
			changeFormatButton.setLayoutData(gridData);
			changeFormatButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// After the format dialog closes, the ID is generated again from the trial and
					// record date, which replaces any manual edit.
					SetExternalIdDialog dialog = new SetExternalIdDialog(parent.getShell());
					dialog.create();
					dialog.open();
					setExternalIdString();
				}
			});
			// Prefills the ID as soon as the field exists.
			setExternalIdString();
		}
		Label label = new Label(composite, SWT.NONE);
		label.setFont(fontRegistry.get("bold+2"));
		gridData = new GridData(GridData.END, GridData.BEGINNING, false, false);
		label.setLayoutData(gridData);
		label.setText("Notes");
		notesText = new Text(composite, SWT.MULTI | SWT.WRAP);
		notesText.setFont(fontRegistry.get("normal+2"));
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.heightHint = 100;
		notesText.setLayoutData(gridData);
		// Mirrors the text into the notes field, which is the value every saving handler passes to
		// setTrialStatus.
		notesText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				notes = notesText.getText();
			}
		});
		notesText.setFocus();
		// The prefill comes from ModelProvider's selected trial, not from the trial field, and
		// null becomes empty. This local shadows the field, but setText fires the modify listener,
		// so the field gets the prefilled text too.
		String notes = ModelProvider.getInstance().getSelectedTrial().getNotes();
		if (notes == null) { 
			notes = "";
		}
		notesText.setText(notes);
		// Attaches the listeners to the whole dialog area tree. close() removes them again.
		if (remoteEnabled){
			DialogUtil.addListenerRecursive(parent, confirmTrialRemoteListener, ignoreCancelKeyTraverseListener);
		} 
		return parent;
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		// Computed once while the buttons are built, so handleNextTrial uses the state from dialog
		// creation.
		hasNextTrial = getClinicView().hasNextTrial();
		parent.setLayout(new GridLayout(1, true));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		parent.setLayoutData(gridData);
		Composite buttonBar = new Composite(parent, SWT.NONE);
		buttonBar.setLayout(new GridLayout());
		gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
		buttonBar.setLayoutData(gridData);
		// The ids given to createButton do not pick the action, because buttonPressed is empty.
		// Each button's own selection listener does the work.
		Button redoButton = createButton(buttonBar, 1, "Redo Trial", false);
		if (remoteEnabled) {
			redoButton.setImage(ImageUtil.LEFT_ARROW_REMOTE);
		} else {
			redoButton.setImage(ImageUtil.LEFT_ARROW_32);
		}		
		gridData = new GridData(SWT.BEGINNING, SWT.FILL, true, false);
		gridData.heightHint = buttonHeight;
		redoButton.setLayoutData(gridData);
		redoButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleRedo();
			}
		});
		Button cancelButton = createButton(buttonBar, 1, "Discard and Exit", false);
		cancelButton.setImage(ImageUtil.WARNING_ORANGE_32);
		gridData = new GridData(SWT.BEGINNING, SWT.FILL, true, false);
		gridData.heightHint = buttonHeight;
		cancelButton.setLayoutData(gridData);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleDiscardAndExit();
			}
		});
		
		Button validateTrialButton = createButton(buttonBar, VALIDATE_TRIAL, "Validate Trial", false);		
		validateTrialButton.setImage(ImageUtil.CHECK_MARK_GREEN_32);
		gridData = new GridData(SWT.BEGINNING, SWT.FILL, true, false);
		gridData.heightHint = buttonHeight;
		validateTrialButton.setLayoutData(gridData);
		validateTrialButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Saves the current notes and opens the trial-scope validation report, but leaves
				// this dialog open. trialValidated then makes the final save keep whatever status
				// the trial has by then.
				ModelProvider.getInstance().setTrialStatus(trial, TrialStatus.COMPLETE, recordDate, file, notes);
				view.refreshTrials(trial);
				trialValidated = true;
				boolean applyFilters = false;
				ReportUtil.openReportDialog(AnalysisType.Validation, GraphScope.Trial, applyFilters);
			}
		});
		
		
		Button continueButton = createButton(buttonBar, 0, "Keep and Exit", false);
		continueButton.setImage(ImageUtil.CHECK_MARK_GREEN_32);
		gridData = new GridData(SWT.BEGINNING, SWT.FILL, true, false);
		gridData.heightHint = buttonHeight;
		continueButton.setLayoutData(gridData);
		continueButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// handleSaveAndExit sets buttonUsed, so the close() that follows does not save a
				// second time.
				handleSaveAndExit();
				close();
			}
		});
		Button nextButton;
		if (hasNextTrial){
			// Passing true makes this the shell's default button, so Enter triggers it. Both
			// labels call handleNextTrial, which branches on hasNextTrial itself.
			nextButton = createButton(buttonBar, 0, "Next Trial", true);
			nextButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					handleNextTrial();
				}
			});	
		} else {
			nextButton = createButton(buttonBar, 0, "Validate Session and Exit", true);
			nextButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					handleNextTrial();
				}
			});
		}
		
		if (remoteEnabled){
			nextButton.setImage(ImageUtil.RIGHT_ARROW_REMOTE);
		} else {
			nextButton.setImage(ImageUtil.RIGHT_ARROW_32);
		}
		gridData = new GridData(SWT.BEGINNING, SWT.FILL, true, false);
		gridData.heightHint = buttonHeight;
		nextButton.setLayoutData(gridData);
	}

	/**
	 * This event is not meant to be used, as the click events on the buttons are
	 * intercepted by the buttonbar operations.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
	}

	/**
	 * If the user confirms, the trial goes back to NOT_STARTED with its date, file and notes
	 * cleared. Any other answer leaves the dialog open and the trial unchanged.
	 */
	public void handleRedo() {
		ConfirmRedoDialog confirmRedoDialog = new ConfirmRedoDialog(getShell());
		int response = confirmRedoDialog.open();
		if (response == ConfirmRedoDialog.REDO) {
			ModelProvider.getInstance().setTrialStatus(trial, TrialStatus.NOT_STARTED, null, null, null);
			view.refreshTrials(trial);
			view.refreshSessions(trial.getSession());
			setReturnCode(REDO);
			buttonUsed = true;
			close();
		}
	}
	/**
	 * Does the same reset as a confirmed redo, but without asking first.
	 */
	public void handleDiscardAndExit() {
		ModelProvider.getInstance().setTrialStatus(trial, TrialStatus.NOT_STARTED, null, null, null);
		view.refreshTrials(trial);
		view.refreshSessions(trial.getSession());
		setReturnCode(DISCARD_EXIT);
		buttonUsed = true;
		close();
	}
	/**
	 * Does not close the dialog; callers do that. For example, after Validate Trial,
	 * trialValidated is true and the trial's current status is saved with the notes instead of
	 * COMPLETE.
	 */
	public void handleSaveAndExit() {
		Trial.TrialStatus status = TrialStatus.COMPLETE;
		Trial.TrialStatus currentStatus = trial.getStatus();
		if (trialValidated) {
			status = currentStatus;
		}
		setExternalId(trial);
		ModelProvider.getInstance().setTrialStatus(trial, status, recordDate, file, notes);
		view.refreshTrials(trial);
		view.refreshSessions(trial.getSession());
		setReturnCode(KEEP_EXIT);
		buttonUsed = true;

	}
	public void handleNextTrial() {
		if (hasNextTrial){
			Trial.TrialStatus status = TrialStatus.COMPLETE;
			Trial.TrialStatus currentStatus = trial.getStatus();
			// VALID or INVALID is kept, and any other status becomes COMPLETE. Only the session
			// list is refreshed in this branch.
			if (currentStatus == TrialStatus.VALID || currentStatus == TrialStatus.INVALID) {
				status = currentStatus;
			}
			setExternalId(trial);
			ModelProvider.getInstance().setTrialStatus(trial, status, recordDate, file, notes);
			view.refreshSessions(trial.getSession());
			setReturnCode(NEXT);
			buttonUsed = true;
			close();
		} else {
			// Saves COMPLETE, then opens the session-scope validation report. The
			// handleSaveAndExit that follows runs with trialValidated true, so it keeps the status
			// as it stands after the report. The return code ends as KEEP_EXIT, not NEXT.
			ModelProvider.getInstance().setTrialStatus(trial, TrialStatus.COMPLETE, recordDate, file, notes);
			view.refreshTrials(trial);
			boolean applyFilters = false;
			ReportUtil.openReportDialog(AnalysisType.Validation, GraphScope.Session, applyFilters);
			trialValidated = true;
			handleSaveAndExit();
			close();
		}
	}
	
	/**
	 * Requires the provider to be an RCPModelProvider and its view a ResearchView; otherwise the
	 * casts throw ClassCastException.
	 */
	private ResearchView getClinicView(){
		ModelProvider provider = RCPModelProvider.getInstance();
		ResearchView clinicView = (ResearchView)((RCPModelProvider)provider).getView();
		return clinicView;
	}
	

	/**
	 * Needs externalIdText to exist, which only happens when useExternalId is true. Both callers
	 * run inside that branch.
	 */
	private void setExternalIdString(){
		externalId = ExternalIdUtil.getExportId(trial, recordDate);
		externalIdText.setText(externalId);
	}
	/**
	 * Stores an empty string when the option is off, so the trial never keeps an ID from a
	 * disabled field.
	 */
	private void setExternalId(Trial trial) {
		if (useExternalId) {
			trial.setExternalId(externalId);
		} else {
			trial.setExternalId("");
		}
	}

}
