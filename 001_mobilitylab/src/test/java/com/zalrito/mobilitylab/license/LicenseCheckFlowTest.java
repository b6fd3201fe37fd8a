/*
 * Runs the start-up licence check consort on a background thread while a repeating SWT timer on
 * the UI thread answers whichever licence dialogs are visible, chosen by the class of each shell's
 * data. CheckRun swaps out the consort's licence-server player for one the test supplies, and its
 * no-connection exit for one that only records the exit. That lets a test see the run end without
 * the JVM leaving. Class setup points the licence preferences at a test node, starts the page
 * session with one simulated sensor and no access point, and gives ViewBase a progress dialog;
 * teardown undoes each of these.
 */
package com.zalrito.mobilitylab.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cc.alcina.framework.common.client.state.Consort.TopicChannel;
import cc.alcina.framework.common.client.state.EndpointPlayer;
import cc.alcina.framework.common.client.state.Player;

import com.zalrito.license.api.client.ClientApiCaller;
import com.zalrito.license.api.client.StoredPreferences;
import com.zalrito.license.api.model.ApiRequest;
import com.zalrito.license.api.model.ApiRequestAction;
import com.zalrito.mobilitylab.SimulatedHardwareSupport;
import com.zalrito.mobilitylab.servlets.PageSession;
import com.zalrito.mobilitylab.views.ViewBase;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The start-up licence check with one docked (simulated) sensor and nothing stored: the licence
 * server refuses, and an offline activation string that fails the code's check is refused. The
 * consort runs off the UI thread, as in the start-up progress; the dialogs are answered on the UI
 * thread. There is no workbench here: the host bundle's version (no OSGi) is left out of the
 * request, and leaving the program is recorded through exitPlatform.
 */
public class LicenseCheckFlowTest {
	/**
	 * Licence data is stored under this node rather than the program's own, and tearDown removes
	 * it.
	 */
	static final String PREFERENCES_NODE = "com/zalrito/mobilitylab/test/license";

	static Display display;

	static Shell workbenchShell;

	@BeforeClass
	public static void setUp() throws Exception {
		System.setProperty("license.preferences.node", PREFERENCES_NODE);
		// the players are registered by the start-up's registry scan
		PageSession.start();
		SimulatedHardwareSupport.hardware("SI-000101", "");
		display = Display.getDefault();
		workbenchShell = new Shell(display);
		ViewBase.progressMonitorDialog = new ProgressMonitorDialog(workbenchShell);
		ViewBase.progressMonitorDialog.create();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		// removeNode deletes the node together with anything the checks stored in it.
		Preferences.userRoot().node(PREFERENCES_NODE).removeNode();
		System.clearProperty("license.preferences.node");
		workbenchShell.dispose();
		ViewBase.progressMonitorDialog = null;
	}

	@Test
	public void refusingLicenceServerEndsInNoLicenceEndpoint() throws Exception {
		// Builds the UPDATE_CLIENT_ACTIVATIONS request from the connected device ids and the
		// stored client machine id, and sends it through ClientApiCaller's send; the test expects
		// the server to refuse it.
		CheckRun run = new CheckRun(new LicensePlayer_TalkToServer() {
			@Override
			protected JSONObject updateActivations() throws Exception {
				ApiRequest request = new ApiRequest();
				request.setAction(ApiRequestAction.UPDATE_CLIENT_ACTIVATIONS);
				request.setConnectedDeviceIds(LicenseCheckModel.get().connectedDevices.stream()
						.map(DeviceInfo::getDeviceId).collect(Collectors.toList()));
				request.setClientMachineId(StoredPreferences.get().getClientLicenseData().getClientMachineId());
				return new JSONObject(new ClientApiCaller() {
					String call() throws Exception {
						return send(request);
					}
				}.call());
			}
		});
		// its dialog names the product from the workbench window's title: held back here
		Player noLicence = run.consort.withhold(LicensePlayer_Exit_NoLicensesForDeviceIds.class);
		// Only the no-licence dialog is answered, with OK; any other dialog would stay open until
		// play's 60 s pump limit.
		run.play(Map.of(LicensePlayer_WaitForDeviceConnection.NoLicenseDialog.class,
				dialog -> dialog.buttonPressed(IDialogConstants.OK_ID)));
		assertEquals(List.of("SI-000101"), deviceIds());
		// The withheld player is still inspected: it is an endpoint, and it requires exactly the
		// last state reached, so the run got as far as the point where it would have taken over.
		assertTrue(noLicence instanceof EndpointPlayer);
		List<LicenseCheckState> reached = new ArrayList<>(run.consort.getReachedStates());
		LicenseCheckState last = reached.get(reached.size() - 1);
		assertEquals(LicenseCheckState.NO_LICENSES_FOR_DEVICE_IDS, last);
		assertEquals(List.of(last), noLicence.getRequires());
		assertFalse(LicenseCheckModel.get().hasPersistedActivation());
	}

	@Test
	public void offlineActivationStringFailingTheCheckIsRefused() throws Exception {
		String otherSensor = "A1B2-0000-C3D4-E5F6-G7H8";
		// Free text and a well-formed string meant for another sensor, each in a fresh CheckRun,
		// since the consort and the exited flag belong to one run.
		for (String offline : List.of("not a licence", otherSensor)) {
			CheckRun run = new CheckRun(new LicensePlayer_TalkToServer() {
				@Override
				protected JSONObject updateActivations() throws Exception {
					// An unreachable server sends the check down the no-connection path, where the
					// offline activation button is offered.
					throw new ConnectException("licence server not reachable");
				}
			});
			List<String> failures = new ArrayList<>();
			run.play(Map.of(LicensePlayer_WaitForDeviceConnection.NoLicenseDialog.class,
					dialog -> dialog.buttonPressed(IDialogConstants.OK_ID),
					LicensePlayer_ActivationNoConnection.ExitDialog.class,
					dialog -> dialog.buttonPressed(DialogConstants.OFFLINE_ACTIVATION_ID),
					LicensePlayer_GetOfflineActivation.OfflineDialog.class, dialog -> {
						// Fills the first editable Text of the offline dialog; read-only fields
						// are skipped.
						find(dialog.getShell(), Text.class).stream().filter(Text::getEditable).findFirst().get()
								.setText(offline);
						// Button CLIENT_ID + 2 is pressed after the text is filled, which leads to
						// the validation dialog that the next entry answers.
						dialog.buttonPressed(IDialogConstants.CLIENT_ID + 2);
					}, LicensePlayer_OfflineValidation.OfflineValidationDialog.class, dialog -> {
						// Keeps the failure label's text and then cancels; the later assertion
						// expects exactly one such failure per run.
						failures.add(find(dialog.getShell(), Label.class).stream().map(Label::getText)
								.filter(t -> t.startsWith("Offline validation failed")).findFirst().get());
						dialog.buttonPressed(IDialogConstants.CANCEL_ID);
					}));
			assertEquals(List.of("SI-000101"), deviceIds());
			assertEquals(1, failures.size());
			assertTrue(run.consort.getReachedStates().contains(LicenseCheckState.EXIT_NO_LICENSE_NO_CONNECTION));
			// Cancelling ends at the no-connection exit, which is seen only through the overridden
			// exitPlatform.
			assertTrue(run.exited);
			assertFalse(run.consort.getReachedStates().contains(LicenseCheckState.OFFLINE_VALIDATED));
			assertFalse(LicenseCheckModel.get().hasPersistedActivation());
			// Only the other sensor's string is checked for the hardware-mismatch reason; for the
			// free text, only the generic prefix is checked.
			if (offline.equals(otherSensor)) {
				assertTrue(failures.get(0).endsWith("Hardware ID does not match license."));
			}
		}
	}

	static List<String> deviceIds() {
		return LicenseCheckModel.get().connectedDevices.stream().map(DeviceInfo::getDeviceId)
				.collect(Collectors.toList());
	}

	/**
	 * Depth-first walk that collects every control of the type, the root included, in child order;
	 * callers take the first match.
	 */
	static <C extends Control> List<C> find(Control control, Class<C> type) {
		List<C> result = new ArrayList<>();
		if (type.isInstance(control)) {
			result.add(type.cast(control));
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				result.addAll(find(child, type));
			}
		}
		return result;
	}

	/*
	 * A start-up check whose licence server is the given player, and whose no-connection exit
	 * records leaving the program.
	 */
	static class CheckRun {
		/**
		 * Subclass that lets the test reach the consort's inherited players list.
		 */
		class CheckConsort extends LicenseCheckConsort {
			CheckConsort() {
				super(LicenseCheckConsortType.STARTUP_CHECK);
			}

			/**
			 * Removes and returns the first player of exactly this class: getClass() == means
			 * subclasses never match, and get() throws if there is none.
			 */
			Player withhold(Class<?> playerClass) {
				Player player = players.stream().filter(p -> p.getClass() == playerClass).findFirst().get();
				players.remove(player);
				return player;
			}
		}

		CheckConsort consort = new CheckConsort();

		boolean exited;

		/**
		 * The originals are withheld before the replacements are added; because withhold matches
		 * exact classes, the anonymous subclasses added here are never picked up by it.
		 */
		CheckRun(LicensePlayer_TalkToServer server) {
			consort.withhold(LicensePlayer_TalkToServer.class);
			consort.withhold(LicensePlayer_Exit_NoLicensesNoConnection.class);
			consort.addPlayer((Player) server);
			consort.addPlayer(new LicensePlayer_Exit_NoLicensesNoConnection() {
				@Override
				public void exitPlatform() {
					exited = true;
				}
			});
			// Throwables on the consort's ERROR channel are printed, so failures on the background
			// thread show in the test output.
			consort.listenerDelta(TopicChannel.ERROR, thrown -> ((Throwable) thrown).printStackTrace(), true);
		}

		void play(Map<Class<?>, Consumer<ActivationDialog>> answers) throws Exception {
			Thread thread = new Thread(consort::start);
			Runnable answer = new Runnable() {
				@Override
				public void run() {
					for (Shell shell : display.getShells()) {
						// Shells without data, or whose data class has no answer, are skipped, and
						// hidden shells are never answered.
						Consumer<ActivationDialog> action = shell.getData() == null ? null
								: answers.get(shell.getData().getClass());
						if (shell.isVisible() && action != null) {
							action.accept((ActivationDialog) shell.getData());
						}
					}
					// The answer reschedules itself every 100 ms until play cancels it with a
					// negative delay.
					display.timerExec(100, this);
				}
			};
			display.timerExec(100, answer);
			thread.start();
			// The UI thread pumps events for up to 60 s while the consort runs, so the timer and
			// the dialogs are served.
			PageSession.pumpUntil(() -> !thread.isAlive(), 60000);
			display.timerExec(-1, answer);
		}
	}
}
