package com.zalrito.mobilitylab;

import cc.alcina.framework.entity.registry.RegistryScanner;
import cc.alcina.framework.entity.util.ClasspathScanner;

import com.zalrito.SimulatedHardware;
import com.zalrito.common.util.FirmwareState;
import com.zalrito.mobilitylab.hwconfiguration.ConfigurationConsort;
import com.zalrito.mobilitylab.hwconfiguration.ConfigurationConsortType;
import com.zalrito.mobilitylab.hwconfiguration.ConfigurationModel;
import com.zalrito.mobilitylab.hwconfiguration.ConfigurationState;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.logging.Logger;

/**
 * For the tests on the simulated sensor hardware: the start-up registry scan, a workspace of
 * their own, and simulated hardware set by the simulation's system properties.
 */
public class SimulatedHardwareSupport {
	private static boolean scanned;

	public static synchronized void setUp() throws Exception {
		if (!scanned) {
			File workspace = Files.createTempDirectory("mobilitylab-test-workspace").toFile();
			System.setProperty("osgi.instance.area", workspace.toURI().toString());
			new RegistryScanner().scan(new ClasspathScanner.ServletClasspathScanner("*", true, false,
					Logger.getLogger(SimulatedHardwareSupport.class.getName()), "registry.properties",
					Arrays.asList("WEB-INF/classes", "WEB-INF/lib")).getClasses(), null, "mobilityLab");
			scanned = true;
		}
	}

	/**
	 * Sensors (one dock each) and access points as the properties give them; the firmware of the
	 * sensors is the shipped one unless given.
	 */
	public static void hardware(String sensors, String accessPoints, String... more) {
		for (String name : new String[] { "sensors", "accessPoints", "firmwareVersion", "sdUsedMb",
				"loggedRecordings", "undockAfterConfigurationMs", "driveFolder" }) {
			System.clearProperty(SimulatedHardware.PROPERTY_PREFIX + name);
		}
		System.setProperty(SimulatedHardware.PROPERTY_PREFIX + "sensors", sensors);
		System.setProperty(SimulatedHardware.PROPERTY_PREFIX + "accessPoints", accessPoints);
		for (int index = 0; index + 1 < more.length; index += 2) {
			System.setProperty(SimulatedHardware.PROPERTY_PREFIX + more[index], more[index + 1]);
		}
		SimulatedHardware.reset();
		FirmwareState.setFirmwareState(FirmwareState.State.UNKNOWN);
	}

	/**
	 * Runs a configuration consort of the type, as ConfigurationManager does, on a thread of its
	 * own: the states it reaches, in order.
	 */
	public static List<ConfigurationState> startConsort(ConfigurationConsortType type) {
		List<ConfigurationState> states = Collections.synchronizedList(new ArrayList<>());
		ConfigurationConsort consort = new ConfigurationConsort(type);
		consort.listenerDelta(ConfigurationConsort.TopicChannel.STATES, state -> states.add((ConfigurationState) state),
				true);
		Thread thread = new Thread(consort::start, "configuration consort");
		thread.setDaemon(true);
		thread.start();
		return states;
	}

	public static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
		}
	}

	public static boolean reached(ConfigurationState state) {
		return ConfigurationModel.get().getCurrentState() == state;
	}
}
