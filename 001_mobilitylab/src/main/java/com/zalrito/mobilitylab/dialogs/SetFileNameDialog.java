/*
 * Lets the user edit the format string used to name saved recording files, with a live preview and
 * a check that the format is usable. JFace builds the dialog area and the button bar inside
 * super.create(). After that, create() loads the stored "file_name_format" property and runs
 * validation and the preview. Each edit reruns validateEntries, which enables Save only when the
 * format contains "%D", and setExample, which renders a sample name through RecordingFileNameUtil.
 * Save stores and persists the format and marks the caller-supplied ReturnStatus with
 * Boolean.TRUE.
 */
package com.zalrito.mobilitylab.dialogs;

import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.util.RecordingFileNameUtil;
import com.zalrito.motionstudio.util.FontUtil;
import com.zalrito.motionstudio.util.ImageUtil;

import java.util.Date;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SetFileNameDialog extends TitleAreaDialog {

	private Text formatText;
	private Text exampleText;
	private Label message;
	private Button saveButton;
	/**
	 * Supplied by the caller and shared with it; this dialog only writes into it, and only on
	 * Save.
	 */
	private ReturnStatus returnStatus;

	public SetFileNameDialog(Shell parentShell, ReturnStatus returnStatus) {
		super(parentShell);
		this.returnStatus = returnStatus;
	}

	@Override
	public void create() {
		// Builds the widgets, including saveButton, so validateEntries below can use the button.
		super.create();
		setTitle("File Name Format");
		setMessage("Set your prefernce for the file names of your saved recordings", IMessageProvider.INFORMATION);
		setTitleImage(ImageUtil.DOCUMENT_32);
		// setText fires the modify listener, so validation and the preview run for the loaded
		// value as well.
		formatText.setText(MobilityLabPropertyManager.getInstance().getPropertyValue(
				"file_name_format"));
		// Sets the initial state of Save from the stored format, since Save starts out disabled.
		validateEntries();
		setExample();
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// A two-column grid holds Cancel and Save side by side, aligned to the bottom right of the
		// dialog.
		parent.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData(GridData.END, GridData.END, true, false);
		parent.setLayoutData(gridData);
		Button cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
		// Cancel closes without storing anything and leaves returnStatus untouched, so it never
		// receives TRUE on this path.
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setReturnCode(CANCEL);
				close();
			}
		});

		// Save is the default button, so pressing Enter triggers it, but only while validation has
		// it enabled.
		saveButton = createButton(parent, 9, "Save", true);
		saveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The property is set before saveProperties is called, so the persisted value is
				// the edited one.
				MobilityLabPropertyManager.getInstance().setPropertyValue("file_name_format",
						formatText.getText());
				MobilityLabPropertyManager.getInstance().saveProperties();
				// hands the save on to the command, which offers to rename the existing recordings
				returnStatus.setReturnObject(Boolean.TRUE);
				setReturnCode(OK);
				close();
			}
		});
		// Save stays disabled until validateEntries, first run from create(), finds "%D" in the
		// format.
		saveButton.setEnabled(false);

	}

	/**
	 * Same layout as the external ID dialog: a two-column Group in which full-width rows span both
	 * columns and label/field pairs share a row.
	 */
	protected Control createDialogArea(Composite parent) {

		String instructions = "\nSpecify your format string below. Use the following options to insert the desired components:\n\n";
		instructions += " %D   Time of the recording (required)\n";
		instructions += " %U   Study Name\n";
		instructions += " %S   Subject ID\n";
		instructions += " %T   Test Type\n";
		instructions += " %C   Condition Name\n";
		instructions += " %N   Trial Number\n\n";
		instructions += " Notes:\n";
		instructions += "  \u2022 Invalid file name characters will be converted to '_'\n";
		// Describes lower-case codes such as %u; the actual substitution is done by
		// RecordingFileNameUtil, not here.
		instructions += "  \u2022 The lower case options from above (e.g., %u) result in an all lower-case substitution\n";
		instructions += "  \u2022 Once saved, file names are not modified automatically if, for example, the subject ID or condition name of the trial is changed at a later time\n";

		String exampleInstructions = "\nBelow is example file name assuming the following values:\n\n";
		exampleInstructions += " Time of the recording (required): " + "Now\n";
		exampleInstructions += " Study Name: " + "My Study\n";
		exampleInstructions += " Subject ID: " + "S01\n";
		exampleInstructions += " Test Type: " + "Sway\n";
		exampleInstructions += " Condition Name: " + "Eyes Open\n";
		exampleInstructions += " Trial Number: " + "3\n";

		FontRegistry fontRegistry = FontUtil.getRegistry();
		GridLayout layout = new GridLayout();
		parent.setLayout(layout);
		Composite comp = new Group(parent, SWT.NONE);
		comp.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		comp.setLayoutData(gridData);

		Text instructionText = new Text(comp, SWT.WRAP | SWT.BORDER | SWT.MULTI);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 2;
		gridData.widthHint = 400;
		instructionText.setLayoutData(gridData);
		instructionText.setFont(fontRegistry.get("bold"));
		instructionText.setEditable(false);
		instructionText.setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		instructionText.setText(instructions);

		Label space = new Label(comp, SWT.NONE);
		gridData = new GridData(SWT.BEGINNING);
		gridData.horizontalSpan = 2;
		space.setLayoutData(gridData);
		space.setText("");

		Label formatLabel = new Label(comp, SWT.RIGHT);
		formatLabel.setText("Format: ");
		gridData = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
		formatLabel.setLayoutData(gridData);
		formatLabel.setFont(fontRegistry.get("bold"));

		formatText = new Text(comp, SWT.SINGLE);
		gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		formatText.setLayoutData(gridData);

		// Both steps run on every change, so the enabled state of Save and the preview always
		// match the current text.
		formatText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateEntries();
				setExample();
			}
		});

		Color blueColor = Display.getCurrent().getSystemColor(SWT.COLOR_BLUE);
		// Shows the validation message in bold blue below the format field; an empty string means
		// the format passed.
		message = new Label(comp, SWT.NONE);
		gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		gridData.horizontalSpan = 2;
		message.setLayoutData(gridData);
		message.setText("");
		message.setFont(FontUtil.getRegistry().get("bold"));
		message.setForeground(blueColor);

		Text exampleTextInstructions = new Text(comp, SWT.WRAP | SWT.BORDER | SWT.MULTI);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 2;
		gridData.widthHint = 400;
		exampleTextInstructions.setLayoutData(gridData);
		exampleTextInstructions.setFont(fontRegistry.get("bold"));
		exampleTextInstructions.setEditable(false);
		exampleTextInstructions.setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		exampleTextInstructions.setText(exampleInstructions);

		space = new Label(comp, SWT.NONE);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		space.setLayoutData(gridData);
		space.setText("");

		Label exampleLabel = new Label(comp, SWT.RIGHT);
		exampleLabel.setText("Example: ");
		gridData = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
		exampleLabel.setLayoutData(gridData);
		exampleLabel.setFont(fontRegistry.get("bold"));

		exampleText = new Text(comp, SWT.SINGLE);
		gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		exampleText.setLayoutData(gridData);
		exampleText.setEditable(false);
		exampleText.setText("");

		space = new Label(comp, SWT.NONE);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		space.setLayoutData(gridData);
		space.setText("");

		return comp;
	}

	/**
	 * Renders a sample name from the current format, the current time and fixed sample values,
	 * with trial number 3 and an empty final argument.
	 */
	private void setExample() {
		exampleText.setText(RecordingFileNameUtil.getFileName(formatText.getText(), new Date(), "My Study", "S01",
				"Sway", "Eyes Closed", 3, ""));
	}

	/**
	 * Disables Save first, then enables it only when the format passes. The check runs before
	 * anything is stored, so Save can never persist a format without "%D".
	 */
	private void validateEntries() {
		saveButton.setEnabled(false);
		// The check is case-sensitive. For example, "%D_%S" passes and enables Save, while "%d_%S"
		// fails and shows the message.
		if (!formatText.getText().contains("%D")) {
			message.setText("You must include at least the date symbol (%D)");
			saveButton.setEnabled(false);
		} else {
			message.setText("");
			saveButton.setEnabled(true);
		}

	}
}
