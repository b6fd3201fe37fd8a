/*
 * Runs the stand-alone firmware check and the hardware configuration against simulated sensors
 * whose firmware and bootloader versions are set per test, and checks which firmware state and
 * configuration states are reached. Each test sets the shipped versions as system properties,
 * describes the hardware, and starts a consort. It then polls until a named state is reached and
 * answers any update prompt with a cancel sent through the servlet's UI-state handler. The @After
 * method clears the properties, so one test's versions never carry into the next.
 */
package com.zalrito.mobilitylab.hwconfiguration;

import static com.zalrito.mobilitylab.SimulatedHardwareSupport.hardware;
import static com.zalrito.mobilitylab.SimulatedHardwareSupport.reached;
import static com.zalrito.mobilitylab.SimulatedHardwareSupport.startConsort;
import static com.zalrito.mobilitylab.SimulatedHardwareSupport.waitFor;
import static com.zalrito.mobilitylab.hwconfiguration.ConfigurationState.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrito.SimulatedHardware;
import com.zalrito.common.util.FirmwareState;
import com.zalrito.mobilitylab.SimulatedHardwareSupport;
import com.zalrito.mobilitylab.servlets.MobilityLabServlet;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * B9: the stand-alone firmware check (check_firmware) of the docked sensors against the firmware
 * shipped with the program (system property firmware.version).
 */
public class FirmwareCheckTest {
	@BeforeClass
	public static void setUp() throws Exception {
		SimulatedHardwareSupport.setUp();
	}

	@After
	public void shippedFirmware() {
		// The shipped versions and the simulated-hardware bootloader property are all cleared, so
		// a test that sets only firmware.version runs against the defaults.
		System.clearProperty("firmware.version");
		System.clearProperty("firmware.bootloaderVersion");
		System.clearProperty(SimulatedHardware.PROPERTY_PREFIX + "bootloaderVersion");
	}

	@Test
	public void aShorterOlderBootloaderAsksForTheUpdate() throws Exception {
		// Firmware matches (210 and 210), but the sensor's bootloader 99 is below the shipped 100.
		// Expecting BOOTLOADER_NEEDS_UPDATE shows the versions are compared as numbers: as text,
		// "99" would sort after "100" and no update would be asked for.
		System.setProperty("firmware.version", "210");
		System.setProperty("firmware.bootloaderVersion", "100");
		hardware("XI-000101", "AP-000201", "firmwareVersion", "210", "bootloaderVersion", "99");
		startConsort(ConfigurationConsortType.STANDALONE_FIRMWARE_CHECK);
		waitFor(() -> reached(FIRMWARE_UPDATE_REQUIRED), 10000);
		assertEquals(FirmwareState.State.BOOTLOADER_NEEDS_UPDATE, FirmwareState.getFirmwareState());
		// Cancelling the prompt as the page would; the stand-alone check still ends at
		// FIRMWARE_CHECK_COMPLETED_END rather than in a failure state.
		new MobilityLabServlet.SetConfigurationUIStateProtocolHandler().processRequest(
				Collections.singletonMap("configUIState", new String[] { "CANCEL_CONFIGURATION" }));
		waitFor(() -> reached(FIRMWARE_CHECK_COMPLETED_END), 10000);
	}

	@Test
	public void upToDateFirmwareEndsTheCheck() throws Exception {
		System.setProperty("firmware.version", "210");
		// Both sensors report 210, equal to the shipped version, so no update prompt appears.
		hardware("XI-000101,XI-000102", "AP-000201", "firmwareVersion", "210");
		List<ConfigurationState> states = startConsort(ConfigurationConsortType.STANDALONE_FIRMWARE_CHECK);
		waitFor(() -> reached(FIRMWARE_CHECK_COMPLETED_END), 10000);
		// Comparing the whole list returned by startConsort pins the exact sequence, including
		// VCOM_CHECK_COMPLETED coming after FIRMWARE_CHECK_REQUIRED.
		assertEquals(Arrays.asList(VCOM_CHECK, FIRMWARE_CHECK_REQUIRED, VCOM_CHECK_COMPLETED,
				FIRMWARE_CHECK_COMPLETED_END), states);
		assertEquals(FirmwareState.State.UP_TO_DATE, FirmwareState.getFirmwareState());
	}

	@Test
	public void oldFirmwareAsksForTheUpdateAndCancelEndsTheCheck() throws Exception {
		System.setProperty("firmware.version", "210");
		hardware("XI-000101,XI-000102", "AP-000201", "firmwareVersion", "209");
		List<ConfigurationState> states = startConsort(ConfigurationConsortType.STANDALONE_FIRMWARE_CHECK);
		waitFor(() -> reached(FIRMWARE_UPDATE_REQUIRED), 10000);
		// an older sensor firmware brings an update of its bootloader with it
		assertEquals(FirmwareState.State.FIRMWARE_AND_BOOTLOADER_NEEDS_UPDATE, FirmwareState.getFirmwareState());
		new MobilityLabServlet.SetConfigurationUIStateProtocolHandler().processRequest(
				Collections.singletonMap("configUIState", new String[] { "CANCEL_CONFIGURATION" }));
		waitFor(() -> reached(FIRMWARE_CHECK_COMPLETED_END), 10000);
		// Cancelling an update of out-of-date firmware leaves a message saying so as the first
		// model message.
		assertTrue(ConfigurationModel.get().getAllMessages().get(0).getMessage().contains("out of date firmware"));
		assertEquals(FIRMWARE_CHECK_COMPLETED_END, states.get(states.size() - 1));
	}

	@Test
	public void oldFirmwareStopsTheConfigurationWhenNotUpdated() throws Exception {
		System.setProperty("firmware.version", "210");
		hardware("XI-000101", "AP-000201", "firmwareVersion", "209");
		// The same old firmware under CONFIGURE_HW: there, cancelling fails the whole
		// configuration, and the current configuration is never read.
		List<ConfigurationState> states = startConsort(ConfigurationConsortType.CONFIGURE_HW);
		waitFor(() -> reached(FIRMWARE_UPDATE_REQUIRED), 10000);
		new MobilityLabServlet.SetConfigurationUIStateProtocolHandler().processRequest(
				Collections.singletonMap("configUIState", new String[] { "CANCEL_CONFIGURATION" }));
		waitFor(() -> reached(HW_CONFIGURATION_FAILED), 10000);
		assertTrue(!states.contains(GET_CURRENT_CONFIGURATION_COMPLETE));
	}
}
