/*
 * Logs in to the data server using the username, password and server stored in
 * MobilityLabPropertyManager, with "/" appended to the server. The no-argument login prompts
 * through UsernamePasswordDialog and shows errors in message dialogs. login(ReturnStatus) uses the
 * stored values directly and reports errors through returnStatus. On success both versions set
 * loggedIn and call Activator.setAssociatedWithOPDM, and a rejected login clears the stored
 * username and password.
 */
package com.zalrito.mobilitylab.opdm.util;

import com.zalrito.common.util.jvm.ReturnStatus;
import com.zalrito.mobilitylab.Activator;
import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.net.BadLoginException;
import com.zalrito.mobilitylab.opdm.DataServer;
import com.zalrito.mobilitylab.opdm.dialogs.UsernamePasswordDialog;

import java.io.IOException;
import java.net.UnknownHostException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class OpdmLoginUtil {

    /**
     * Set to true when the dialog is cancelled. Neither flag is reset anywhere in this class.
     */
    static boolean canceled;

    static boolean loggedIn;


    public static boolean login() {

	// Needs a running workbench with an active window.
	Shell activeShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	String username = "";
	String password = "";
	String servername = "";
	UsernamePasswordDialog dlg;

	// keep asking until both a username and a password are entered
	while (username.isEmpty() || password.isEmpty()) {
		// The dialog reopens after each OK until the stored username and password are both
		// non-empty. The values are read back from the property manager, not from the dialog.
		dlg = new UsernamePasswordDialog(activeShell);

		int response = dlg.open();

		if (response == UsernamePasswordDialog.CANCEL) {
			canceled = true;
			return false;
		}
		else {
			username = MobilityLabPropertyManager.getInstance().getPropertyValue("username");
			password = MobilityLabPropertyManager.getInstance().getPropertyValue("password");
			servername = MobilityLabPropertyManager.getInstance().getPropertyValue("server");
		}
	}
	try {

	    DataServer.login(servername +"/", username, password);
	    loggedIn = true;
	    Activator.setAssociatedWithOPDM();
	    return true;
	}
	catch (UnknownHostException e) {
	    // UnknownHostException is a subclass of IOException, so it must be caught first to get its
	    // own message.
	    MessageDialog
		    .openError(
			    activeShell,
			    "Communication Error",
			    "Mobility Exchange server not found at "
				    + servername + ". Make sure you are connected to the internet.");
	    e.printStackTrace();
	    return false;
	}
	catch (IOException e) {

		MessageDialog.openError(activeShell, "Communication Error",
				e.getMessage());
	    e.printStackTrace();

	    return false;
	}
	catch (BadLoginException e) {

	    MessageDialog.openError(activeShell, "Authentication Error",
		    "The username and/or password were not accepted");
	    // Clears the stored credentials, so a later login(ReturnStatus) call does not reuse them.
	    MobilityLabPropertyManager.getInstance().setPropertyValue("username", "");
	    MobilityLabPropertyManager.getInstance().setPropertyValue("password", "");


	    return false;
	}
	catch (Exception e) {
	    e.printStackTrace();
	    return false;
	}

    }

    public static void login(ReturnStatus returnStatus) {


	// There is no prompt here: the stored values are passed to DataServer.login as they are, even
	// when empty.
	String username = MobilityLabPropertyManager.getInstance().getPropertyValue("username");
	String password = MobilityLabPropertyManager.getInstance().getPropertyValue("password");
	String servername = MobilityLabPropertyManager.getInstance().getPropertyValue("server");

	try {

	    DataServer.login(servername + "/", username, password);
	    loggedIn = true;
	    Activator.setAssociatedWithOPDM();

	}
	catch (UnknownHostException e) {
	    returnStatus.setFailure("Communication Error\n\n"
		    + "Mobility Exchange server not found at " + servername);
	    e.printStackTrace();
	}
	catch (IOException e) {

	    // The exception is passed along with the message.
	    returnStatus
		    .setFailure(
			    "There was a problem connecting to the OPDM server.\n\n" +
					"Make sure:\n\n" +
					"  * You have an established internet connection.\n\n" +
					"  * The Server field is filled out correctly.",
			    e);

	    e.printStackTrace();
	}
	catch (BadLoginException e) {

	    returnStatus.setFailure("Authentication Error\n\n" + "The username and/or password were not accepted");
	    MobilityLabPropertyManager.getInstance().setPropertyValue("username", "");
	    MobilityLabPropertyManager.getInstance().setPropertyValue("password", "");

	}
	catch (Exception e) {
	    // Other exceptions are only printed, and returnStatus is left unchanged.
	    e.printStackTrace();
	}

    }
}
