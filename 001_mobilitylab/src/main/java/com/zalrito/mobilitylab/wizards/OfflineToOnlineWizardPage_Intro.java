/*
 * First wizard page, offering three radio choices: Mobility Exchange, OPDM, or staying offline. A
 * read-only text area explains whichever choice is selected. Each selection listener writes the
 * owning wizard's canFinish and this page's own pageComplete flag. canFlipToNextPage returns that
 * flag, so Next is enabled only for the two server choices and Finish only for offline.
 * getNextPage then routes the user. Mobility Exchange goes to MobilityExchange1, but only if the
 * workspace has no studies. OPDM goes to OPDM1. Every other case calls performFinish and returns
 * null.
 */
package com.zalrito.mobilitylab.wizards;

import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.motionstudio.util.FontUtil;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class OfflineToOnlineWizardPage_Intro extends WizardPage 
{
	private Button mobilityExchange;
	private Button OPDM;
	private Button offline;
	private Text infoText;
	private Composite parent;
	/**
	 * Kept apart from WizardPage's own complete flag because every listener calls
	 * setPageComplete(true). Only this field decides whether Next is enabled.
	 */
	private boolean pageComplete = false;

	protected OfflineToOnlineWizardPage_Intro() {
		super("First Page");
		setTitle("Connect Mobility Lab to a centralized server");
		setDescription("Connecting to a centralized server enables you to share your Mobility Lab\n" +
				"data with others and to manage your studies from a central location");
	}

	public void createControl(Composite parent) {
		this.parent = parent;
		// Final so the anonymous listeners can use it. The cast requires this page to have been
		// added to an OfflineToOnlineWizard.
		final OfflineToOnlineWizard wizard = (OfflineToOnlineWizard) getWizard();

		FontRegistry fontRegistry = FontUtil.getRegistry();

		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		comp.setLayout(layout);
		GridData gridData = new GridData(GridData.CENTER, GridData.CENTER, false,
				false);
		comp.setLayoutData(gridData);

		Label title = new Label(comp, 1);
		title.setText("What type of server do you want to connect to?");
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		title.setLayoutData(data);
		title.setFont(fontRegistry.get("bold+2"));

		mobilityExchange = new Button(comp, SWT.RADIO);
		mobilityExchange.setText("Mobility Exchange (beta)");
		mobilityExchange.setFont(fontRegistry.get("bold"));
		mobilityExchange.setSelection(false);
		mobilityExchange.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// An SWT radio button also fires widgetSelected when it loses its selection, so
				// this check ignores the event from the button being deselected.
				if (mobilityExchange.getSelection()) {
					infoText.setText("Mobility Exchange is APDM's centralized data management system, enabling you to:"
							+ "\n\n"
							+ " * Upload and manage all of your data to a central location"
							+ "\n"
							+ " * Perform multi-site studies, with all of the data going to a single location"
							+ "\n"
							+ " * Secure your Mobilty Lab installations through user roles and logins");
					// Finish is cleared so a server choice must go through its own pages.
					// setPageComplete also refreshes the buttons when this is the current page, so
					// the new pageComplete value takes effect.
					wizard.canFinish = false;
					getWizard().getContainer().updateButtons();
					pageComplete = true;
					setPageComplete(true);
				} 
			}
		});
			
		OPDM = new Button(comp, SWT.RADIO);
		OPDM.setText("Kinetics OPDM (legacy)");
		OPDM.setFont(fontRegistry.get("bold"));
		OPDM.setSelection(false);
		OPDM.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (OPDM.getSelection()) {
					infoText.setText("Kinetics OPDM is a centralized data management system created by the Kinetics foundation and APDM, enabling you to:"
							+ "\n\n"
							+ " * Upload and manage all of your data to a central location"
							+ "\n"
							+ " * Perform multi-site studies, with all of the data going to a single location"
							+ "\n"
							+ " ** If you are currently uploading your data in an ongoing study, choose this option"
							+ "\n");
					// Same handling as the Mobility Exchange choice: Next is enabled and Finish is
					// disabled.
					wizard.canFinish = false;
					getWizard().getContainer().updateButtons();
					pageComplete = true;
					setPageComplete(true);
				} 
			}
		});

		offline = new Button(comp, SWT.RADIO);
		offline.setText("Do not connect to a central server at this time");
		offline.setFont(fontRegistry.get("bold"));
		offline.setSelection(false);
		offline.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (offline.getSelection()) {
					infoText.setText("If you do not wish to connect Mobility Lab to a central server at this time, you can open this Wizard in the future through the \"MobilityExchange\" menu item");
					// The reverse of the server choices: Finish becomes available and Next stays
					// disabled, because pageComplete is false.
					wizard.canFinish = true;
					pageComplete = false;
					setPageComplete(true);
				} 
			}
		});
		
		// Created after the buttons so it lays out below them in the single column. The listeners
		// read the infoText field only when an event fires, so they see the created widget.
		infoText = new Text(comp, SWT.BORDER | SWT.WRAP | SWT.MULTI);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		infoText.setFont(fontRegistry.get("bold"));
		infoText.setLayoutData(gridData);
		infoText.setEditable(false);
		infoText.setBackground(getShell().getDisplay().getSystemColor(
				SWT.COLOR_WIDGET_BACKGROUND));
		infoText
				.setText("\nMobility Lab supports several options for managing the data you collect"
						+ "\n\n * Make your choice from the options above."
						+ "\n * You can open this Wizard in the future through the \"MobilityExchange\" menu item");

		setControl(comp);
	}

	@Override
	public IWizardPage getNextPage() {

		OfflineToOnlineWizard wizard = (OfflineToOnlineWizard) getWizard();
		// The warning dialog and the performFinish call are side effects that happen each time
		// this method runs.
		if (mobilityExchange.getSelection()) {
			List<Study> studies = ModelProvider.getInstance().getStudies();
			// Any existing study blocks Mobility Exchange, because the page requires a workspace
			// with no data. For example, with one study loaded the user sees the warning and gets
			// no next page.
			if (!studies.isEmpty()) {
				String title = "Cannot Connect to Mobility Exchange Server";
				String message = "\u2022You can only connect to a Mobility Exchange"
					+ " server from a clean workspace with no existing data."
					+ "\n"
					+ "\u2022If you have existing data that you wish to upload to the "
					+ "Mobility Exchange server, export the data you wish to keep ("
					+ "XML & HDF formats), connect to Mobility Exchange from a "
					+ "clean workspace, and re-import your data into the new workspace"
					+ "\n"
					+ "\u2022To create a clean workspace, click on File->"
					+ "\"Switch Workspace\" in the menu bar";
				
				MessageDialog.openWarning(parent.getShell(),
						title, message);
				// performFinish runs the conversion only if mobilityExchangeMode is already true;
				// otherwise it just returns true. Returning null gives the dialog no page to move
				// to.
				wizard.performFinish();
				return null;
			} else {
				return wizard.MobilityExchange1;
			}
		} else if(OPDM.getSelection()) {
			return wizard.OPDM1;
		} else {
			// Covers the offline choice and the case where no button is selected. In both, the
			// result is no next page.
			wizard.performFinish();
			return null;
		}
		
	}

	@Override
	public boolean canFlipToNextPage() {
		return pageComplete;
	}
	
}
