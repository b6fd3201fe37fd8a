/*
 * Collects a username, password and server address in a three-column grid and writes them to the
 * MobilityLab property store when OK is pressed. createDialogArea builds the widgets, and
 * createButtonsForButtonBar, which JFace calls afterwards, fills them from stored properties, so
 * the fields already exist by then. Each text field's modify listener calls setOkEnabled, which
 * keeps OK disabled while any of the three fields is empty. An extra Erase button clears stored
 * credentials without closing the dialog, and a Use default box swaps in the default server and
 * locks the field.
 */
package com.zalrito.mobilitylab.opdm.dialogs;

import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.motionstudio.util.FontUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A compact little dialog with labeled fields for username, password and server.
 */
public class UsernamePasswordDialog extends Dialog {

	// fields
	private static final int RESET_ID = 22;
	private Text usernameField;
	private Text passwordField;
	private Text serverField;
	/**
	 * Checked means the server field shows the default server and is disabled; its state is saved
	 * as default_server_selected.
	 */
	private Button defaultCheckbox;
	/**
	 * Its state is stored as save_credentials, and Erase resets it to false.
	 */
	private Button saveSettingsCheckBox;

	public UsernamePasswordDialog(Shell parentShell) {
		super(parentShell);

	}

	@Override
	protected Control createDialogArea(Composite parent) {
		FontRegistry fontRegistry = FontUtil.getRegistry();
		Composite comp = (Composite) super.createDialogArea(parent);
		GridLayout layout = (GridLayout) comp.getLayout();
		// Each row holds a right-aligned label, a stretching field, and a checkbox or spacer, so
		// every row must add exactly three cells or later widgets shift.
		layout.numColumns = 3;

		Label title = new Label(comp, SWT.CENTER);
		title.setText("Specify your login credentials for the Kinetics OPDM Server");
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 3;
		title.setLayoutData(data);
		title.setFont(fontRegistry.get("bold"));

		// Empty full-width row separating the title from the fields.
		Label space = new Label(comp, SWT.NONE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 3;
		space.setLayoutData(data);
		space.setText("");

		Label usernameLabel = new Label(comp, SWT.RIGHT);
		usernameLabel.setText("Username: ");

		usernameField = new Text(comp, SWT.SINGLE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		usernameField.setLayoutData(data);

		usernameField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setOkEnabled();
			}
		});
		
        saveSettingsCheckBox = new Button(comp, SWT.CHECK);
        saveSettingsCheckBox.setText("Save credentials");
        saveSettingsCheckBox.setLayoutData( new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false) );
        // Boolean.valueOf yields false for a null value or anything other than "true" ignoring
        // case, so the box starts unchecked unless the property holds that word.
        boolean saveSettingsChecked =  Boolean.valueOf(MobilityLabPropertyManager.getInstance().getPropertyValue("save_credentials"));
		saveSettingsCheckBox.setSelection(saveSettingsChecked);	

		Label passwordLabel = new Label(comp, SWT.RIGHT);
		passwordLabel.setText("Password: ");

		passwordField = new Text(comp, SWT.PASSWORD | SWT.SINGLE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		passwordField.setLayoutData(data);
		passwordField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setOkEnabled();
			}
		});

		// Fills the third cell of the password row, which has no checkbox, so the server label
		// starts a new row.
		space = new Label(comp, SWT.NONE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
		space.setLayoutData(data);
		space.setText("");

		Label serverLabel = new Label(comp, SWT.RIGHT);
		serverLabel.setText("Server: ");

		serverField = new Text(comp, SWT.SINGLE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		serverField.setLayoutData(data);
        
		serverField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setOkEnabled();
			}
		});		
				
		defaultCheckbox = new Button(comp, SWT.CHECK);
		defaultCheckbox.setText("Use default");
		defaultCheckbox.setLayoutData( new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false) );
		// Unchecking re-enables editing but leaves the default address in the field for the user
		// to change.
		defaultCheckbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(defaultCheckbox.getSelection()) {
					serverField.setText(MobilityLabPropertyManager.getInstance().getDefaultPropertyValue("default_opdm_server"));
					serverField.setEnabled(false);
				} else {
					serverField.setEnabled(true);
				}
			}
		});		

		// Tab order moves through both text fields before the save box, rather than following the
		// row layout where the save box sits between username and password.
		comp.setTabList(new Control[] { usernameField, passwordField, saveSettingsCheckBox, serverField, defaultCheckbox });

		return comp;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		createButton(parent, RESET_ID, "Erase", false);
		// OK starts disabled, and the setText calls below fire the modify listeners, so the final
		// setOkEnabled call leaves the button matching the loaded values; a stored empty password,
		// for example, keeps it disabled.
		this.getButton(IDialogConstants.OK_ID).setEnabled(false);
		usernameField.setText(MobilityLabPropertyManager.getInstance().getPropertyValue("username"));
		passwordField.setText(MobilityLabPropertyManager.getInstance().getPropertyValue("password"));
		
		boolean defaultChecked = Boolean.valueOf(MobilityLabPropertyManager.getInstance().getPropertyValue("default_server_selected"));
		defaultCheckbox.setSelection(defaultChecked);

		// With the default selected, the stored server property is ignored and the field is filled
		// from the default value instead.
		if (defaultChecked) {
			serverField.setText(MobilityLabPropertyManager.getInstance().getDefaultPropertyValue("default_opdm_server"));
			serverField.setEnabled(false);
		} else {
			serverField.setText(MobilityLabPropertyManager.getInstance().getPropertyValue("server"));
			serverField.setEnabled(true);
		}
		setOkEnabled();
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Erase clears both credential fields and their stored properties but not the server. It
		// skips super, so the dialog stays open, and clearing the fields also disables OK through
		// the modify listeners.
		if (buttonId == RESET_ID) {
			usernameField.setText("");
			passwordField.setText("");
	        saveSettingsCheckBox.setSelection(false);
			MobilityLabPropertyManager.getInstance().setPropertyValue("username", "");
			MobilityLabPropertyManager.getInstance().setPropertyValue("password","");
			MobilityLabPropertyManager.getInstance().setPropertyValue("save_credentials","false");			
		} else if (buttonId == OK) {
			// Stores all five values before super.buttonPressed closes the dialog, reading the
			// server text even when the field is disabled.
			MobilityLabPropertyManager.getInstance().setPropertyValue("username", usernameField.getText());
			MobilityLabPropertyManager.getInstance().setPropertyValue("password", passwordField.getText());   
			MobilityLabPropertyManager.getInstance().setPropertyValue("save_credentials",String.valueOf(saveSettingsCheckBox.getSelection()));
			MobilityLabPropertyManager.getInstance().setPropertyValue("default_server_selected", String.valueOf(defaultCheckbox.getSelection()));
			MobilityLabPropertyManager.getInstance().setPropertyValue("server", serverField.getText());	
			super.buttonPressed(buttonId);			
		} else {
			// Cancel and any other button fall through to the default handling without touching
			// the properties.
			super.buttonPressed(buttonId);
		}
	}
	
	private void setOkEnabled() {		
		// The null check covers modify events that arrive before the button bar has created the OK
		// button.
		if (getButton(IDialogConstants.OK_ID) != null) {
			
			if (usernameField.getText().isEmpty() || passwordField.getText().isEmpty() || serverField.getText().isEmpty() ) {
				getButton(IDialogConstants.OK_ID).setEnabled(false);
			} else {
				getButton(IDialogConstants.OK_ID).setEnabled(true);
			}
		}
	}	

}
