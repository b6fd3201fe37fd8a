/*
 * Checks the docked-sensor report and power control on simulated hardware. The handler's JSON
 * lists only docked sensors. A ViewBase with empty UI methods sends power off and on, and the test
 * waits for the change by pumping the display until the sensor's state flips.
 */
package com.zalrito.mobilitylab.servlets;

import static com.zalrito.mobilitylab.SimulatedHardwareSupport.hardware;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalrito.SimulatedHardware;
import com.zalrito.mobilitylab.SimulatedHardwareSupport;
import com.zalrito.mobilitylab.views.ViewBase;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * B10: the docked sensors (check_for_docked_monitors) and turning them off and on
 * (power_off_monitors, power_on_monitors through the view). Needs a display.
 */
public class DockedSensorsTest {
	@BeforeClass
	public static void setUp() throws Exception {
		SimulatedHardwareSupport.setUp();
	}

	/**
	 * Calls the handler directly with no parameters and parses its JSON answer.
	 */
	private static JsonNode dockedMonitors() throws Exception {
		return new ObjectMapper().readTree(new MobilityLabServlet.CheckedForDockedMonitorsProtocolHandler()
				.processRequest(Collections.emptyMap()));
	}

	/**
	 * Pumps events, sleeping when idle, until the condition holds or 5 s pass; a timeout returns
	 * silently, and the caller's assertion then reports it.
	 */
	private static void dispatchUntil(Display display, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	@Test
	public void dockedSensorsAreFoundAndTurnedOffAndOn() throws Exception {
		hardware("XI-000101,XI-000102", "AP-000201");
		SimulatedHardware.get().getSensorByCaseId("XI-000102").setDocked(false);
		JsonNode docked = dockedMonitors();
		assertTrue(docked.get("monitorIsDocked").asBoolean());
		// Only the docked sensor is listed, as a one-element JSON array.
		assertEquals("[\"XI-000101\"]", docked.get("dockedMonitors").toString());
		Display display = Display.getDefault();
		// Empty part-control methods: the view exists here only to call its power methods.
		ViewBase view = new ViewBase() {
			@Override
			public void createPartControl(Composite parent) {
			}

			@Override
			public void resetInitialView() {
			}
		};
		SimulatedHardware.Sensor sensor = SimulatedHardware.get().getSensorByCaseId("XI-000101");
		view.powerOffMonitors();
		// Powering off happens through the display's events, so the test pumps until the sensor
		// reports it is off.
		dispatchUntil(display, () -> !sensor.isPoweredOn());
		assertFalse(sensor.isPoweredOn());
		assertTrue("undocked sensors stay on", SimulatedHardware.get().getSensorByCaseId("XI-000102").isPoweredOn());
		view.powerOnMonitors();
		dispatchUntil(display, sensor::isPoweredOn);
		assertTrue(sensor.isPoweredOn());
	}

	@Test
	public void withoutDockedSensorsNoneIsReported() throws Exception {
		hardware("XI-000101", "AP-000201");
		SimulatedHardware.get().getSensorByCaseId("XI-000101").setDocked(false);
		JsonNode docked = dockedMonitors();
		assertFalse(docked.get("monitorIsDocked").asBoolean());
		assertEquals(0, docked.get("dockedMonitors").size());
	}
}
