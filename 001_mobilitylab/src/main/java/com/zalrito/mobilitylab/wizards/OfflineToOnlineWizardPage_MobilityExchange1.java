/*
 * The Mobility Exchange credentials step. It collects a username, password and server URL,
 * prefilled from stored properties. Each text field's modify listener re-runs the completeness
 * check, so Next is enabled only when all three fields are non-empty. getNextPage saves the values
 * and an MD5 hash of the password, then runs the wizard's doLogin and afterwards blanks the stored
 * plaintext password. On success it enables Finish and moves to the next page in wizard order. On
 * failure it resets the sync proxy and stays on this page.
 */
package com.zalrito.mobilitylab.wizards;

import com.zalrito.common.util.jvm.CryptUtil;
import com.zalrito.common.util.jvm.ReturnStatus;
import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.motionstudio.util.FontUtil;
import com.gdevelop.gwt.syncrpc.AutoSyncProxy;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * <p>
 * Handles user entry of credentials for authenticating to a MobilityExchange
 * instance. Values may be pre-populated based on the configuration properties
 * within {@link MobilityLabPropertyManager}.
 * </p>
 */
public class OfflineToOnlineWizardPage_MobilityExchange1 extends WizardPage {

	private Text usernameField;
	private Text passwordField;
	private Text serverField;
	/**
	 * Tracks the result of setOkEnabled and of the last login attempt. Only this field, returned
	 * by canFlipToNextPage, decides whether Next is enabled.
	 */
	private boolean pageComplete = false;

	protected OfflineToOnlineWizardPage_MobilityExchange1() {
		super("First Page");
		setTitle("Connect to a Mobility Exchange server");
		setDescription("Use Mobility Exchange to share your Mobility Lab data with others and to\n"
				+ "manage your studies from a central location");
	}

	public void createControl(Composite parent) {

		FontRegistry fontRegistry = FontUtil.getRegistry();

		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		comp.setLayout(layout);
		GridData gridData = new GridData(GridData.CENTER, GridData.CENTER, false,
				false);
		comp.setLayoutData(gridData);

		Label title = new Label(comp, 1);
		title.setText("Specify your login credentials for the Mobility Exchange Server");
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		title.setLayoutData(data);
		title.setFont(fontRegistry.get("bold+2"));

		Label space = new Label(comp, SWT.NONE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		space.setLayoutData(data);
		space.setText("");

		Label usernameLabel = new Label(comp, SWT.RIGHT);
		usernameLabel.setText("Username: ");
		usernameField = new Text(comp, SWT.SINGLE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		usernameField.setLayoutData(data);
		// SWT's Text.setText rejects null, so the username, password and remote_module_base_url
		// properties must resolve to non-null strings here.
		usernameField.setText(MobilityLabPropertyManager.getInstance()
				.getPropertyValue("username"));
		usernameField.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				setOkEnabled();
			}

		});

		Label passwordLabel = new Label(comp, SWT.RIGHT);
		passwordLabel.setText("Password: ");
		passwordField = new Text(comp, SWT.SINGLE | SWT.PASSWORD);
		data = new GridData(GridData.FILL_HORIZONTAL);
		passwordField.setLayoutData(data);
		passwordField.setText(MobilityLabPropertyManager.getInstance()
				.getPropertyValue("password"));
		passwordField.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				setOkEnabled();
			}

		});

		Label serverLabel = new Label(comp, SWT.RIGHT);
		serverLabel.setText("Server: ");
		serverField = new Text(comp, SWT.SINGLE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		serverField.setLayoutData(data);
		serverField.setText(MobilityLabPropertyManager.getInstance()
				.getPropertyValue("remote_module_base_url"));
		serverField.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				setOkEnabled();
			}

		});

		space = new Label(comp, SWT.NONE);
		data = new GridData(1);
		data.horizontalSpan = 1;
		space.setLayoutData(data);
		space.setText("");

		// Tab moves only through the three input fields and skips the labels.
		comp.setTabList(new Control[] { usernameField, passwordField,
				serverField });

		setControl(comp);
		// The listeners were added after setText, so prefilling did not fire them. This explicit
		// call enables Next straight away when all three stored values are present.
		setOkEnabled();
	}

	/*
	 * enable ok button if we have non-empty values for all fields
	 */
	private void setOkEnabled() {
		// Only a zero-length string counts as empty. A field holding just spaces passes the check.
		if (usernameField.getText().isEmpty()
				|| passwordField.getText().isEmpty()
				|| serverField.getText().isEmpty()) {
			pageComplete = false;
			setPageComplete(false);
		} else {
			pageComplete = true;
			setPageComplete(true);
		}
	}

	@Override
	public IWizardPage getNextPage() {
		// store username, password and server info to properties
		MobilityLabPropertyManager.getInstance()
				.setPropertyValue(
						"username",
						usernameField.getText());
		MobilityLabPropertyManager.getInstance()
				.setPropertyValue(
						"password",
						passwordField.getText());
		// The hash is computed from the password as typed and, unlike the plaintext password,
		// stays in storage after login.
		MobilityLabPropertyManager.getInstance().setPropertyValue("password_hash", 
				CryptUtil.md5(passwordField.getText()));
		MobilityLabPropertyManager.getInstance().setPropertyValue(
				"remote_module_base_url",
				serverField.getText());
		// Everything is saved before the login attempt. Afterwards the password alone is blanked
		// and saved again, whether login succeeded or failed.
		MobilityLabPropertyManager.getInstance().saveProperties();		
		ReturnStatus returnStatus = new ReturnStatus();
		OfflineToOnlineWizard wizard = (OfflineToOnlineWizard) getWizard();
		wizard.doLogin(returnStatus);
		// the password was needed only for this login
		MobilityLabPropertyManager.getInstance().setPropertyValue("password", "");
		MobilityLabPropertyManager.getInstance().saveProperties();
		// On success Finish becomes available, and super.getNextPage returns the page added after
		// this one, MobilityExchange2.
		if(returnStatus.success()) {
			pageComplete = true;
			wizard.canFinish = true;
			return super.getNextPage();
		} else {
			// Discards the shared AutoSyncProxy instance. Returning this keeps the user on the
			// page, with the fields still filled, to try again.
			AutoSyncProxy.nullifyInstance();
			return this;
		}
	}

	@Override
	public boolean canFlipToNextPage() {
		return pageComplete;
	}


}
