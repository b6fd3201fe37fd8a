/*
 * Lets the user edit the format string used for trial external IDs and shows a live preview of the
 * result. JFace builds the dialog area and the button bar inside super.create(). After that,
 * create() loads the stored "export_id_format" property into the format field. Each edit of that
 * field reruns setExample, which passes the current text, the current time and fixed sample values
 * to ExternalIdUtil. Save writes the field back through the property manager and persists it,
 * while Cancel leaves the property as it was.
 */
package com.zalrito.mobilitylab.dialogs;

import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.util.ExternalIdUtil;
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

public class SetExternalIdDialog extends TitleAreaDialog {

	/**
	 * Holds the format string being edited; whatever it contains when Save is pressed becomes the
	 * stored property.
	 */
	private Text formatText;
	/**
	 * Read-only preview that only setExample writes to.
	 */
	private Text exampleText;
	private Label message;
	private Button saveButton;

	public SetExternalIdDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	public void create() {
		// Must come first: createDialogArea and createButtonsForButtonBar run inside
		// super.create(), so formatText does not exist until this returns.
		super.create();
		setTitle("External ID Format");
		setMessage("Set your prefernce for the external IDs that will be set for each trial", IMessageProvider.INFORMATION);
		setTitleImage(ImageUtil.DOCUMENT_32);
		// Filling the field with setText fires its modify listener, so the preview is refreshed
		// from the stored format.
		formatText.setText(MobilityLabPropertyManager.getInstance().getPropertyValue(
				"export_id_format"));
		setExample();
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// Cancel sets the CANCEL return code and closes without touching the property, so the
		// caller of open() sees CANCEL.
		Button cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setReturnCode(CANCEL);
				close();
			}
		});

		// The last argument makes Save the default button, so pressing Enter in the dialog
		// triggers it.
		saveButton = createButton(parent, 9, "Save", true);
		saveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The value is set before saveProperties is called, so the persisted properties
				// include this edit.
				MobilityLabPropertyManager.getInstance().setPropertyValue("export_id_format",
						formatText.getText());
				MobilityLabPropertyManager.getInstance().saveProperties();
				// OK tells the caller of open() that a new format was stored.
				setReturnCode(OK);
				close();
			}
		});

	}

	/**
	 * Lays out a single Group with a two-column grid of read-only instruction text, the format
	 * field, the status label, the sample-value text and the preview field.
	 */
	protected Control createDialogArea(Composite parent) {

		// The placeholder list is display text only; the actual substitution of these codes is
		// done by ExternalIdUtil.
		String instructions = "\nSpecify your format string below. Use the following options to insert the desired components:\n\n";
		instructions += " %D   Time of the recording (required)\n";
		instructions += " %Y   Study Name\n";
		instructions += " %Z   Session #\n";
		instructions += " %S   Subject ID\n";
		instructions += " %T   Test Type\n";
		instructions += " %C   Condition Name\n";
		instructions += " %N   Trial Number\n\n";
		instructions += " Notes:\n";
		instructions += "  \u2022 Spaces and characters that are not valid in a file name will be converted to '_'\n";
		instructions += "  \u2022 Once saved, external IDs are not updated even if, for example, the subject ID or condition name of the trial is changed at a later time.\n";

		String exampleInstructions = "\nBelow is example file name assuming the following values:\n\n";
		exampleInstructions += " Time of the recording (required): " + "Now\n";
		exampleInstructions += " Study Name: " + "My Study\n";
		exampleInstructions += " Session #: " + "2\n";
		exampleInstructions += " Subject ID: " + "S01\n";
		exampleInstructions += " Test Type: " + "Sway\n";
		exampleInstructions += " Condition Name: " + "Eyes Open\n";
		exampleInstructions += " Trial Number: " + "3\n";

		FontRegistry fontRegistry = FontUtil.getRegistry();
		GridLayout layout = new GridLayout();
		parent.setLayout(layout);
		// Rows with horizontalSpan 2 take the full width of this two-column grid, while label and
		// field pairs share one row. For example, "Format:" sits in column one and formatText
		// fills column two.
		Composite comp = new Group(parent, SWT.NONE);
		comp.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		comp.setLayoutData(gridData);

		Text instructionText = new Text(comp, SWT.WRAP | SWT.BORDER | SWT.MULTI);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 2;
		// With SWT.WRAP, this width hint makes the text wrap at about 400 pixels instead of
		// widening the dialog to the longest instruction line.
		gridData.widthHint = 400;
		instructionText.setLayoutData(gridData);
		instructionText.setFont(fontRegistry.get("bold"));
		instructionText.setEditable(false);
		// The widget background makes the read-only text blend in like a label.
		instructionText.setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		instructionText.setText(instructions);

		// An empty label spanning both columns acts as a vertical spacer.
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

		// Every change to the format, typed or set in code, regenerates the preview.
		formatText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setExample();
			}
		});

		Color blueColor = Display.getCurrent().getSystemColor(SWT.COLOR_BLUE);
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
	 * Builds the preview from the current format, the current time and fixed samples: "My Study",
	 * session 2, "S01", trial 3. exampleText must already exist when the first modify event
	 * arrives. That holds because formatText only gets text in create(), after the whole dialog
	 * area is built.
	 */
	private void setExample() {
		exampleText.setText(ExternalIdUtil.getExternalId(formatText.getText(), new Date(), "My Study", 2, "S01",
				"ISway", "Eyes Closed", 3));
	}
}
