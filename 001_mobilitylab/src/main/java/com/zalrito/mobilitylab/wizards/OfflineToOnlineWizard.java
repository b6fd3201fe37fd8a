/*
 * A JFace wizard that connects the install to a central server. addPages puts the intro page and
 * two OPDM pages first only while the install is not yet associated with a server; the two
 * Mobility Exchange pages are always added last. The pages steer the wizard through the
 * package-visible fields canFinish and mobilityExchangeMode. doLogin sets the mode to true, so
 * performFinish then runs the offline-to-online conversion. doOpdmLogin sets it to false. dispose
 * blanks the server URL and credentials if the install is still unassociated when the wizard
 * closes.
 */
package com.zalrito.mobilitylab.wizards;

import com.zalrito.common.util.jvm.ReturnStatus;
import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.opdm.progress.OpdmLoginProgress;
import com.zalrito.mobilitylab.progress.LoginProgress;
import com.zalrito.mobilitylab.progress.OfflineToOnlineProgress;
import com.zalrito.motionstudio.Activator;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.wizard.Wizard;

/**
 * <p>
 * Wizard for connecting Mobility Lab to a central server
 * </p>
 */
public class OfflineToOnlineWizard extends Wizard {

	protected OfflineToOnlineWizardPage_Intro intro;
	protected OfflineToOnlineWizardPage_MobilityExchange1 MobilityExchange1;
	protected OfflineToOnlineWizardPage_MobilityExchange2 MobilityExchange2;
	protected OfflineToOnlineWizardPage_OPDM1 OPDM1;
	protected OfflineToOnlineWizardPage_OPDM2 OPDM2;
	
	// set directly by the pages
	boolean canFinish = false;
	/**
	 * Chooses what performFinish does. When it is true, Finish runs the conversion. When it is
	 * false, Finish only closes the wizard.
	 */
	boolean mobilityExchangeMode = false;

	public OfflineToOnlineWizard() {
		setNeedsProgressMonitor(false);
		setDefaultPageImageDescriptor(Activator
				.getImageDescriptor("icons/register_32x32.png"));
	}

	public void addPages() {
		if (!com.zalrito.mobilitylab.Activator.isAssociatedWithServer()) {
			intro = new OfflineToOnlineWizardPage_Intro();
			OPDM1 = new OfflineToOnlineWizardPage_OPDM1();
			OPDM2 = new OfflineToOnlineWizardPage_OPDM2();
			addPage(intro);
			addPage(OPDM1);
			addPage(OPDM2);
		}
		MobilityExchange1 = new OfflineToOnlineWizardPage_MobilityExchange1();
		MobilityExchange2 = new OfflineToOnlineWizardPage_MobilityExchange2();
		addPage(MobilityExchange1);
		addPage(MobilityExchange2);
	}
	
	@Override
	public boolean canFinish() {
		return canFinish;
	}

	@Override
	public boolean performFinish() {
		// A failed conversion returns false, which keeps the wizard open after the error dialog.
		if(mobilityExchangeMode) {
			ReturnStatus returnStatus = new ReturnStatus();
			doOfflineToOnline(returnStatus);
			return returnStatus.success();
		}
		return true;
	}

	public void doLogin(ReturnStatus returnStatus) {
		try {
			boolean loadUserObjectsAtLogin = false;
			boolean firstLogin = true;
			mobilityExchangeMode = true;
			// Unlike the other two progress runs, fork=false keeps LoginProgress on the UI thread.
			// Any exception, including InvocationTargetException, is turned into a failure message
			// and shown in an error dialog.
			new ProgressMonitorDialog(getShell()).run(false, false,
					new LoginProgress(returnStatus, loadUserObjectsAtLogin,
							firstLogin));
		} catch (Exception e) {
			returnStatus.setFailure(e.getMessage());
		}
		if (!returnStatus.success()) {
			MessageDialog.openError(getShell(),
					"Error encountered while attempting to log in",
					returnStatus.getMessageWithException());
		}
	}
	
	public void doOpdmLogin(ReturnStatus returnStatus) {
		try {
			mobilityExchangeMode = false;
			new ProgressMonitorDialog(getShell()).run(true, false,
					new OpdmLoginProgress(returnStatus));
		} catch (Exception e) {
			returnStatus.setFailure(e.getMessage());
		}
		if (!returnStatus.success()) {
			MessageDialog.openError(getShell(),
					"Error encountered while attempting to log in",
					returnStatus.getMessage());
		}
	}

	public void doOfflineToOnline(ReturnStatus returnStatus) {
		try {
			new ProgressMonitorDialog(getShell()).run(true, false,
					new OfflineToOnlineProgress(returnStatus));
		} catch (Exception e) {
			returnStatus.setFailure(e.getMessage());
		}
		if (!returnStatus.success()) {
			MessageDialog.openError(getShell(),
					"Error encountered while connecting to Mobility Exchange",
					returnStatus.getMessageWithException());
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		// Runs after super.dispose, only while the install is still unassociated. The blanked
		// values are set here but not saved.
		if (!com.zalrito.mobilitylab.Activator.isAssociatedWithServer()) {
			MobilityLabPropertyManager.getInstance().setPropertyValue(
					"remote_module_base_url", "");
			MobilityLabPropertyManager.getInstance().setPropertyValue(
					"username", "");
			MobilityLabPropertyManager.getInstance().setPropertyValue(
					"password", "");
			MobilityLabPropertyManager.getInstance().setPropertyValue(
					"password_hash", "");
		}
	}
}
