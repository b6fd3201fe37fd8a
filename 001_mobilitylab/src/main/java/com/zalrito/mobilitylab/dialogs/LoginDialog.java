/*
 * Asks for a username and password, pre-filled from the property manager, and keeps OK disabled
 * while either field is empty. On OK it stores the username, the password and the CryptUtil.md5
 * value of the password through the property manager before the base dialog closes.
 */
package com.zalrito.mobilitylab.dialogs;

import com.zalrito.common.util.jvm.CryptUtil;
import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.motionstudio.util.FontUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class LoginDialog extends Dialog {

	private Text usernameField;
	private Text passwordField;

	/**
	 * Creates the login dialog
	 * 
	 * @param parentShell
	 */
	public LoginDialog(Shell parentShell) {
		super(parentShell);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets
	 * .Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		FontRegistry fontRegistry = FontUtil.getRegistry();

		// The base dialog area comes with a GridLayout; setting two columns puts each label beside
		// its field.
		Composite comp = (Composite) super.createDialogArea(parent);
		final GridLayout layout = (GridLayout) comp.getLayout();
		layout.numColumns = 2;

		/* Create a label for the dialog */
		Label title = new Label(comp, SWT.CENTER);
		title.setText("Please enter your login credentials");
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		// The title and the spacer below it span both columns so they each take a full row.
		data.horizontalSpan = 2;
		title.setLayoutData(data);

		title.setFont(fontRegistry.get("bold"));

		Label space = new Label(comp, SWT.NONE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		space.setLayoutData(data);
		space.setText("");

		Label usernameLabel = new Label(comp, SWT.RIGHT);
		usernameLabel.setText("Username: ");

		usernameField = new Text(comp, SWT.SINGLE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 200;
		usernameField.setLayoutData(data);
		usernameField.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				setOkEnabled();
			}
		});

		Label passwordLabel = new Label(comp, SWT.RIGHT);
		passwordLabel.setText("Password: ");

		passwordField = new Text(comp, SWT.PASSWORD | SWT.SINGLE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		passwordField.setLayoutData(data);
		passwordField.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				setOkEnabled();
			}
		});

		// Extra empty cell below the fields, used as spacing.
		space = new Label(comp, SWT.NONE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
		space.setLayoutData(data);
		space.setText("");

		// Tab moves only between the two text fields, skipping the labels.
		comp.setTabList(new Control[] { usernameField, passwordField });

		return comp;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse
	 * .swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// OK starts disabled, then setting the stored values fires the modify listeners, which
		// enable it only if both values are non-empty. The fields are filled here and not in
		// createDialogArea because setOkEnabled needs the OK button, which exists only once the
		// button bar is built.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
		
		usernameField.setText(MobilityLabPropertyManager.getInstance().getPropertyValue("username"));
		passwordField.setText(MobilityLabPropertyManager.getInstance().getPropertyValue("password"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		// Values are read before super.buttonPressed, because the OK handling there closes the
		// dialog and disposes the text fields.
		if (buttonId == IDialogConstants.OK_ID) {
			MobilityLabPropertyManager.getInstance().setPropertyValue("username", usernameField.getText());
			MobilityLabPropertyManager.getInstance().setPropertyValue("password", passwordField.getText());
			MobilityLabPropertyManager.getInstance().setPropertyValue("password_hash", CryptUtil.md5(passwordField.getText()));
			super.buttonPressed(buttonId);
		} else {
			super.buttonPressed(buttonId);
		}
	}

	/**
	 * Disables/Enables the OK button depending on whether the text fields are
	 * empty
	 */
	private void setOkEnabled() {
		// For example, username "a" with an empty password leaves OK disabled; entering any
		// password character enables it.
		if (usernameField.getText().isEmpty() || passwordField.getText().isEmpty()) {
			getButton(IDialogConstants.OK_ID).setEnabled(false);
		} else {
			getButton(IDialogConstants.OK_ID).setEnabled(true);
		}
	}
}
