/*
 * Asks the user how to resolve a name clash found during an XML import, either a study name or a
 * subject public ID, depending on which constructor ran. Five radio options each record a
 * resolution response, enable or disable the new-name field, enable Continue, and show or hide the
 * remember checkbox. Continue checks a typed replacement name when "add as new" is chosen. It then
 * appends one ImportConflictResolution to the caller's list and closes with OK. Cancel is offered
 * as a radio option rather than a button, and the window's close box is refused, so every exit
 * goes through Continue.
 */
package com.zalrito.mobilitylab.dialogs;

import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.progress.XMLImportProgress;
import com.zalrito.mobilitylab.progress.XMLImportProgress.ImportConflictResolution;
import com.zalrito.motionstudio.util.FontUtil;
import com.zalrito.motionstudio.util.ImageUtil;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ImportConflictDialog extends TitleAreaDialog {

	Text newStringText;
	Button button1;
	Button continueButton;
	Button rememberButton;
	/**
	 * Owned by the caller. Each successful Continue appends exactly one entry, and the dialog
	 * never reads or removes entries.
	 */
	ArrayList<XMLImportProgress.ImportConflictResolution> resolutions;
	/**
	 * Set by the constructor. It picks the remember-checkbox wording and which uniqueness check
	 * Continue performs.
	 */
	ImportConflictResolution.ResolutionType resolutionType;
	/**
	 * Null until a radio is chosen. Continue stays disabled until then, so it is set by the time
	 * Continue runs.
	 */
	ImportConflictResolution.ResolutionResponse resolutionResponse;
	boolean remember;

	Button uploadDataCheckbox;

	FontRegistry fontRegistry = FontUtil.getRegistry();
	Study conflictingStudy;
	StudySubject conflictingStudySubject;

	String title;
	String button1Label;
	String button2Label;
	String button3Label;
	String skipLabel;
	String rememberLabel;

	/**
	 * 
	 * 
	 * @param parentShell
	 *            The parent shell
	 * @param conflictingStudy
	 *            The existing study whose name conflicts with the imported one
	 * @param resolutions
	 *            The list the chosen resolution is added to
	 */
	public ImportConflictDialog(Shell parentShell, Study conflictingStudy,
			ArrayList<XMLImportProgress.ImportConflictResolution> resolutions) {
		// Only the object matching the clash type is stored. The other conflicting field stays
		// null, and the STUDY_SUBJECT branch of Continue relies on conflictingStudySubject being
		// set.
		super(parentShell);

		this.conflictingStudy = conflictingStudy;
		this.resolutions = resolutions;
		resolutionType = ImportConflictResolution.ResolutionType.STUDY;

		title = "A study with the name " + conflictingStudy.getName() + " already exists";
		button1Label = "Add as a new study with study name:";
		button2Label = "Merge with existing study, and keep the existing study's properties";
		button3Label = "Merge with existing study, and keep the imported study's properties";
		skipLabel = "Skip importing this study";
		rememberLabel = "Rember this action for remaining studies in this import operation";
	}

	public ImportConflictDialog(Shell parentShell, StudySubject conflictingStudySubject,
			ArrayList<XMLImportProgress.ImportConflictResolution> resolutions) {
		super(parentShell);

		this.conflictingStudySubject = conflictingStudySubject;
		this.resolutions = resolutions;
		resolutionType = ImportConflictResolution.ResolutionType.STUDY_SUBJECT;

		title = "A subject with the publicID " + conflictingStudySubject.getPublicID()
				+ " already exists";
		button1Label = "Add as a new subject with public ID:";
		button2Label = "Merge with existing subject, and keep the existing subject's properties";
		button3Label = "Merge with existing subject, and keep the imported subject's properties";
		skipLabel = "Skip importing this subject";
		rememberLabel = "Rember this action for remaining subjects in this import operation";
	}

	/**
	 * Returning false means the dialog cannot be dismissed without adding a resolution through
	 * Continue.
	 */
	protected boolean canHandleShellCloseEvent() {
		return false; // This disables the X button
	}

	@Override
	public void create() {
		super.create();
		setTitle(title);
		setMessage("Choose from the options below to resolve this conflict",
				IMessageProvider.INFORMATION);
		setTitleImage(ImageUtil.WARNING_ORANGE_32);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Button bar layout, aligned to the right end, holding the remember checkbox and the
		// Continue button.
		parent.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData(GridData.END, SWT.FILL, true, false);
		parent.setLayoutData(gridData);

		rememberButton = new Button(parent, SWT.CHECK);
		rememberButton.setText("Remember this choice");
		// The generic label is replaced by wording for the clash type, split over two lines.
		switch (resolutionType) {
		case STUDY:
			rememberButton
					.setText("Remember this choice for other study name\nconflicts during this import session");
			break;
		case STUDY_SUBJECT:
			rememberButton
					.setText("Remember this choice for other subject public ID\nconflicts during this import session");
			break;
		default:
			break;
		}
		// The checkbox starts hidden. Only the two merge options and skip make it visible.
		rememberButton.setVisible(false);

		// IGNORE_ID keeps Dialog from closing on its own, so this listener can reject a clashing
		// name with an early return and leave the dialog open.
		continueButton = createButton(parent, IDialogConstants.IGNORE_ID, "Continue", true);
		continueButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the "add as new" option supplies a name that needs checking.
				if (button1.getSelection()) {

					switch (resolutionType) {
					case STUDY:
						// check the name they supplied, alert user if already
						// exists
						Study matchingStudy = ModelProvider.getInstance().getStudyByName(
								newStringText.getText());
						if (matchingStudy != null) {
							MessageDialog
									.openInformation(
											getShell(),
											"Import warning",
											"A study with the name "
													+ newStringText.getText()
													+ " already exists. Please choose another name.");
							// Returning here adds no resolution and keeps the dialog open so the
							// user can type another name.
							return;
						}
						break;
					case STUDY_SUBJECT:
						StudySubject matchingStudySubject = conflictingStudySubject.getStudy()
								.getStudySubjectByPublicId(newStringText.getText());
						if (matchingStudySubject != null) {
							MessageDialog
									.openInformation(
											getShell(),
											"Import warning",
											"A subject with the public ID "
													+ newStringText.getText()
													+ " already exists in the study with name "
													+ conflictingStudySubject.getStudy().getName()
													+ " . Please choose another public ID.");
							return;
						}
						break;
					default:
						break;
					}

				}

				// OK is set for every option, including skip and cancel. The caller has to tell
				// them apart by the resolution's response.
				setReturnCode(Dialog.OK);
				// collect a resolution and store it
				ImportConflictResolution resolution = new ImportConflictResolution(resolutionType,
						resolutionResponse, newStringText.getText(),
						rememberButton.getVisible() && rememberButton.getSelection());
				resolutions.add(resolution);
				ImportConflictDialog.this.close();
			}
		});
		// Continue stays disabled until one of the radio options is selected.
		continueButton.setEnabled(false);

	}

	/**
	 * Create contents of the dialog
	 * 
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		parent.setLayout(new GridLayout());

		Group composite = new Group(parent, SWT.NONE);
		// Two columns: the first radio button and the name field share a row, and every other
		// option spans both columns.
		composite.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gridData);

		button1 = new Button(composite, SWT.RADIO);
		button1.setText(button1Label);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
		button1.setLayoutData(gridData);

		button1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Continue is enabled only if a name has already been typed. An empty field keeps
				// it disabled until the modify listener sees text.
				newStringText.setEnabled(true);

				if (!newStringText.getText().isEmpty()) {
					continueButton.setEnabled(true);
				} else {
					continueButton.setEnabled(false);
				}
				resolutionResponse = ImportConflictResolution.ResolutionResponse.NEW;
				rememberButton.setVisible(false);
			}
		});

		newStringText = new Text(composite, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, true);
		newStringText.setLayoutData(gridData);
		newStringText.setEnabled(false);

		newStringText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// Both conditions are needed. For example, clearing the field while "add as new"
				// is selected disables Continue again.
				if (!newStringText.getText().isEmpty() && button1.getSelection()) {
					continueButton.setEnabled(true);
				} else {
					continueButton.setEnabled(false);
				}
			}
		});

		Button button2 = new Button(composite, SWT.RADIO);
		button2.setText(button2Label);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
		gridData.horizontalSpan = 2;
		button2.setLayoutData(gridData);
		button2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				newStringText.setEnabled(false);
				continueButton.setEnabled(true);
				// The merge and skip options need no name, so the field is disabled and Continue
				// is enabled at once.
				resolutionResponse = ImportConflictResolution.ResolutionResponse.OURS;
				rememberButton.setVisible(true);
			}
		});

		Button button3 = new Button(composite, SWT.RADIO);
		button3.setText(button3Label);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
		gridData.horizontalSpan = 2;
		button3.setLayoutData(gridData);
		button3.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				newStringText.setEnabled(false);
				continueButton.setEnabled(true);
				resolutionResponse = ImportConflictResolution.ResolutionResponse.THEIRS;
				rememberButton.setVisible(true);
			}
		});

		Button button4 = new Button(composite, SWT.RADIO);
		button4.setText(skipLabel);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
		gridData.horizontalSpan = 2;
		button4.setLayoutData(gridData);
		button4.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				newStringText.setEnabled(false);
				continueButton.setEnabled(true);
				resolutionResponse = ImportConflictResolution.ResolutionResponse.SKIP;
				rememberButton.setVisible(true);
			}
		});

		Button button5 = new Button(composite, SWT.RADIO);
		button5.setText("Cancel the import operation");
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
		gridData.horizontalSpan = 2;
		button5.setLayoutData(gridData);
		button5.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				newStringText.setEnabled(false);
				continueButton.setEnabled(true);
				resolutionResponse = ImportConflictResolution.ResolutionResponse.CANCEL;
				// Cancelling the whole import hides the remember option, because there are no
				// remaining conflicts for it to apply to.
				rememberButton.setVisible(false);
			}
		});

		return parent;
	}
}
