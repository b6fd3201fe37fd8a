/*
 * Exercises the HW_CHECK and CONFIGURE_HW consorts on simulated docks. It checks the states they
 * reach and in what order, what ends up in ConfigurationModel and on the sensors, and the failure
 * paths for a missing sensor, no docked sensor, no access point and a full SD card. The user's
 * answers go through the same SetConfigurationUIStateProtocolHandler the page calls, by way of
 * answer. The configuration tests pass feet() to the model as the proposed configuration before
 * they start the consort.
 */
package com.zalrito.mobilitylab.hwconfiguration;

import static com.zalrito.mobilitylab.SimulatedHardwareSupport.hardware;
import static com.zalrito.mobilitylab.SimulatedHardwareSupport.reached;
import static com.zalrito.mobilitylab.SimulatedHardwareSupport.startConsort;
import static com.zalrito.mobilitylab.SimulatedHardwareSupport.waitFor;
import static com.zalrito.mobilitylab.hwconfiguration.ConfigurationState.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalrito.Device;
import com.zalrito.SimulatedHardware;
import com.zalrito.common.util.ReservedLabels;
import com.zalrito.mobilitylab.SimulatedHardwareSupport;
import com.zalrito.mobilitylab.cs.device.UserHardwareConfiguration;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceMode;
import com.zalrito.mobilitylab.servlets.MobilityLabServlet;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * B8: the hardware check and the configuration of the sensors, as the configuration consort plays
 * them on the simulated hardware, with the user's answers given as the page gives them
 * (set_configuration_ui_state).
 */
public class HardwareConfigurationTest {
	@BeforeClass
	public static void setUp() throws Exception {
		SimulatedHardwareSupport.setUp();
	}

	/**
	 * Wraps one UI state in the single-entry map the handler reads under configUIState, with the
	 * value as a one-element array, as a servlet request parameter would carry it.
	 */
	private static void answer(String uiState) throws Exception {
		new MobilityLabServlet.SetConfigurationUIStateProtocolHandler()
				.processRequest(Collections.singletonMap("configUIState", new String[] { uiState }));
	}

	/**
	 * Places XI-000101 on the left foot and XI-000102 on the right, on wireless channel 20, in
	 * synchronized streaming. Both ids must be docked for CONFIGURE_HW to succeed, as the
	 * missing-sensor test shows.
	 */
	private static UserHardwareConfiguration feet() {
		UserHardwareConfiguration config = new UserHardwareConfiguration();
		Map<ReservedLabels, String> placements = new LinkedHashMap<>();
		placements.put(ReservedLabels.LEFT_FOOT, "XI-000101");
		placements.put(ReservedLabels.RIGHT_FOOT, "XI-000102");
		config.setPlacements(placements);
		config.setWirelessChannel((short) 20);
		config.setDeviceMode(DeviceMode.SYNCHRONIZED_STREAMING);
		return config;
	}

	@Test
	public void hardwareCheckPlaysItsStatesInOrder() throws Exception {
		hardware("XI-000101,XI-000102", "AP-000201");
		List<ConfigurationState> states = startConsort(ConfigurationConsortType.HW_CHECK);
		waitFor(() -> reached(HW_CHECK_COMPLETED_END), 10000);
		// Requested and completed states interleave: all three checks are requested before any of
		// them completes.
		assertEquals(Arrays.asList(VCOM_CHECK, HW_CHECK_REQUIRED, FIRMWARE_CHECK_REQUIRED, GET_CURRENT_CONFIGURATION,
				VCOM_CHECK_COMPLETED, FIRMWARE_CHECK_COMPLETED, GET_CURRENT_CONFIGURATION_COMPLETE,
				HW_CHECK_COMPLETED_END), states);
		// Sorted first, so the test does not depend on the order in which sensors are detected.
		assertEquals(Arrays.asList("XI-000101", "XI-000102"),
				ConfigurationModel.get().getDetectedSensorIds().stream().sorted().toList());
		assertEquals(Arrays.asList("AP-000201"), ConfigurationModel.get().getDetectedAPIds());
	}

	@Test
	public void configurationWritesThePlacementsToTheSensors() throws Exception {
		hardware("XI-000101,XI-000102", "AP-000201");
		ConfigurationModel.get().setProposedConfig(feet());
		List<ConfigurationState> states = startConsort(ConfigurationConsortType.CONFIGURE_HW);
		waitFor(() -> reached(HW_CONFIGURATION_COMPLETED), 20000);
		List<ConfigurationState> order = Arrays.asList(GET_CURRENT_CONFIGURATION_COMPLETE, HW_CHECK_COMPLETED,
				HW_PROPOSED_SYSTEM_CONFIG_COMPLETE, SENSORS_CONFIGURED, HW_CONFIGURATION_COMPLETED);
		// Only consecutive pairs are compared, so other states may fall between them; for example,
		// index 1 requires HW_CHECK_COMPLETED to come after GET_CURRENT_CONFIGURATION_COMPLETE. A
		// later state that is absent gives indexOf -1 and fails its pair.
		for (int index = 1; index < order.size(); index++) {
			assertTrue(order.get(index) + " after " + order.get(index - 1),
					states.indexOf(order.get(index - 1)) < states.indexOf(order.get(index)));
		}
		assertTrue(states.indexOf(SENSOR_SD_CHECK_COMPLETED) < states.indexOf(SENSORS_CONFIGURED));
		assertFalse(states.contains(HW_CONFIGURATION_FAILED));
		// Read back from the sensors through Device: the LEFT_FOOT placement shows as the label
		// "Left Foot", and 128 is the output_select that the feet() configuration leaves on
		// XI-000102.
		assertEquals("Left Foot", new Device("XI-000101").getConfiguration().getLabel());
		assertEquals(128, new Device("XI-000102").getConfiguration().getOutput_select());
		assertFalse(ConfigurationModel.get().hasErrorMessage());
	}

	@Test
	public void aSensorMissingFromTheDocksFailsTheConfiguration() throws Exception {
		// Only XI-000101 is present while feet() also places XI-000102, so a message must name the
		// missing id in brackets.
		hardware("XI-000101", "AP-000201");
		ConfigurationModel.get().setProposedConfig(feet());
		List<ConfigurationState> states = startConsort(ConfigurationConsortType.CONFIGURE_HW);
		waitFor(() -> reached(HW_CONFIGURATION_FAILED), 10000);
		assertFalse(states.contains(SENSORS_CONFIGURED));
		assertTrue(ConfigurationModel.get().getAllMessages().stream()
				.anyMatch(m -> m.getMessage().contains("[XI-000102]")));
	}

	@Test
	public void noDockedSensorFailsTheCheck() throws Exception {
		hardware("XI-000101", "AP-000201");
		// The sensor is still known, but once undocked there is no docked sensor for the check to
		// find.
		SimulatedHardware.get().getSensorByCaseId("XI-000101").setDocked(false);
		startConsort(ConfigurationConsortType.HW_CHECK);
		waitFor(() -> reached(HW_CHECK_FAILED), 10000);
		assertTrue(ConfigurationModel.get().hasErrorMessage());
	}

	@Test
	public void noAccessPointFailsTheCheck() throws Exception {
		// An empty access point id gives a run with no access point, and the first message reports
		// it.
		hardware("XI-000101", "");
		startConsort(ConfigurationConsortType.HW_CHECK);
		waitFor(() -> reached(HW_CHECK_FAILED), 10000);
		assertTrue(ConfigurationModel.get().getAllMessages().get(0).getMessage().contains("No access point"));
	}

	@Test
	public void aFullSdCardIsClearedWhenTheUserSaysSo() throws Exception {
		// 7800 MB of used SD space is enough to make the configuration stop at
		// SENSOR_SD_CLEAR_REQUIRED.
		hardware("XI-000101,XI-000102", "AP-000201", "sdUsedMb", "7800");
		ConfigurationModel.get().setProposedConfig(feet());
		List<ConfigurationState> states = startConsort(ConfigurationConsortType.CONFIGURE_HW);
		// Polls the returned list for the prompt state before answering, since the answer only
		// matters once the consort is waiting for it.
		waitFor(() -> states.contains(SENSOR_SD_CLEAR_REQUIRED), 10000);
		answer("CLEAR_SD_CARD");
		waitFor(() -> reached(HW_CONFIGURATION_COMPLETED), 20000);
		// Clearing brings the used space on XI-000101 down to 0 MB.
		assertEquals(0, new Device("XI-000101").getStatus().getSd_mbytes_used());
	}

	@Test
	public void aFullSdCardLeftAsItIsFailsTheConfiguration() throws Exception {
		hardware("XI-000101,XI-000102", "AP-000201", "sdUsedMb", "7800");
		ConfigurationModel.get().setProposedConfig(feet());
		List<ConfigurationState> states = startConsort(ConfigurationConsortType.CONFIGURE_HW);
		waitFor(() -> states.contains(SENSOR_SD_CLEAR_REQUIRED), 10000);
		answer("CANCEL_CONFIGURATION");
		waitFor(() -> reached(HW_CONFIGURATION_FAILED), 10000);
		assertFalse(states.contains(SENSORS_CONFIGURED));
		// Cancelling leaves the card untouched at 7800 MB.
		assertEquals(7800, new Device("XI-000101").getStatus().getSd_mbytes_used());
	}
}
