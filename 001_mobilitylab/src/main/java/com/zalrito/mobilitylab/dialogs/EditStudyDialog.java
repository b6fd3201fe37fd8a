/*
 * Lets the user rename a study, edit its description and, when Activator.isAssociatedWithOPDM() is
 * true, set its upload flag. createDialogArea builds the fields and fills them from the study. The
 * Save handler rejects an empty or already used name and keeps the dialog open. Otherwise it
 * copies the fields into the study and closes with OK.
 */
package com.zalrito.mobilitylab.dialogs;

import com.zalrito.mobilitylab.Activator;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.motionstudio.util.FontUtil;
import com.zalrito.motionstudio.util.ImageUtil;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class EditStudyDialog extends TitleAreaDialog {

	private Text nameText;

	private Text descriptionText;

	/**
	 * Mirrors the upload checkbox so Save can read it without touching the widget, which exists
	 * only in the OPDM case. When that row is not built, this keeps its default false.
	 */
	private boolean uploadData;

	Button uploadDataCheckbox;

	private Study study;

	FontRegistry fontRegistry;

	public EditStudyDialog(Shell parentShell, Study study) {
		super(parentShell);
		this.fontRegistry = FontUtil.getRegistry();
		this.study = study;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(500, 300);
	}

	@Override
	public void create() {
		super.create();
		setTitle("Edit Study");
		setMessage("The study description is optional", IMessageProvider.INFORMATION);
		setTitleImage(ImageUtil.MAGNIFYING_GLASS_32);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.setLayout(new GridLayout());
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gridData);

		{
			Label label = new Label(composite, SWT.NONE);
			label.setFont(fontRegistry.get("bold+2"));
			gridData = new GridData(GridData.END, GridData.CENTER, false, false);
			label.setLayoutData(gridData);
			label.setText("Name");

			nameText = new Text(composite, SWT.NONE);
			nameText.setFont(fontRegistry.get("normal+2"));
			gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
			nameText.setLayoutData(gridData);
		}

		if (Activator.isAssociatedWithOPDM()) {
			Label label = new Label(composite, SWT.NONE);
			label.setFont(fontRegistry.get("bold+2"));
			gridData = new GridData(GridData.END, GridData.BEGINNING, false, false);
			label.setLayoutData(gridData);
			label.setText("Upload this study?");

			uploadDataCheckbox = new Button(composite, SWT.CHECK);
			uploadDataCheckbox.setFont(fontRegistry.get("bold+2"));
			uploadDataCheckbox.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Keeps uploadData in step with each click by the user.
					uploadData = uploadDataCheckbox.getSelection();
				}
			});
			uploadDataCheckbox.setSelection(study.getUploadData());
			// Read back here because setting the selection in code does not fire the selection
			// listener, so uploadData would otherwise keep its default.
			uploadData = uploadDataCheckbox.getSelection();
			gridData = new GridData(GridData.BEGINNING, GridData.BEGINNING, false, false);
			uploadDataCheckbox.setLayoutData(gridData);

		}

		{
			Label label = new Label(composite, SWT.NONE);
			label.setFont(fontRegistry.get("bold+2"));
			gridData = new GridData(GridData.END, GridData.BEGINNING, false, false);
			label.setLayoutData(gridData);
			label.setText("Description (optional)");

			descriptionText = new Text(composite, SWT.MULTI | SWT.WRAP);
			descriptionText.setFont(fontRegistry.get("normal+2"));
			gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
			descriptionText.setLayoutData(gridData);
		}

		// Fields are filled only after all widgets exist, so both Text fields are non-null here.
		nameText.setText(study.getName());
		descriptionText.setText(study.getDescription());

		return parent;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		parent.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData(GridData.END, SWT.FILL, true, false);
		parent.setLayoutData(gridData);
		Button continueButton = createButton(parent, 9, "Save", true);
		continueButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Returning without close() leaves the dialog open, so the user can correct the
				// name.
				if (nameText.getText().length() == 0) {
					MessageDialog.openInformation(getShell(), "Cannot save study", "You need to specify a name");
					return;
				}
				// The study being edited is passed along with the candidate name, so the check is
				// made in the context of that study.
				if (ModelProvider.getInstance().studyNameExists(nameText.getText(), study)) {
					MessageDialog.openInformation(getShell(), "Cannot save study", "The study name already exists");
					return;
				}
				// The study is changed only after both checks pass, so a rejected save leaves it
				// untouched.
				study.setName(nameText.getText());
				study.setDescription(descriptionText.getText());
				study.setUploadData(uploadData);
				setReturnCode(OK);
				close();
			}
		});
		Button cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setReturnCode(CANCEL);
				close();
			}
		});
	}
}
