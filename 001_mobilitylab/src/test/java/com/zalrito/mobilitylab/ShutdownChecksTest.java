/*
 * Drives one Activator through close and stop against a started page session. It changes the file
 * name format property for the run, so the properties file read back afterwards can show that stop
 * wrote it. The finally block restores the format, registers a new dispatcher and starts
 * structured event logging again for later tests.
 */
package com.zalrito.mobilitylab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalrito.common.util.events.message.MessageDispatcher;
import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.events.structured.StructuredEventLogging;
import com.zalrito.mobilitylab.servlets.PageSession;
import com.zalrito.motionstudio.events.message.MessageDispatcherRcpImpl;

import java.io.FileReader;
import java.io.Reader;
import java.util.Properties;

import org.junit.Test;

/**
 * A2: before the workbench closes, the plug-in's checks run once (standalone: nothing to upload,
 * no sign-on to end) and never keep the program open; the page's message polls stop waiting; on
 * stop the properties are saved.
 */
public class ShutdownChecksTest {
	@Test
	public void closingRunsTheChecksOnceAndStopSavesTheProperties() throws Exception {
		PageSession.start();
		MobilityLabPropertyManager properties = MobilityLabPropertyManager.getInstance();
		String format = properties.getPropertyValue("file_name_format");
		try {
			// A value set only here, so finding it in the file afterwards shows that stop saved
			// it.
			properties.setPropertyValue("file_name_format", "%T-%D");
			Activator activator = new Activator();
			assertTrue(activator.checkBeforeClose());
			assertTrue(MessageDispatcherRcpImpl.cast().isShutdown());
			// With the dispatcher shut down, a poll must return null at once instead of waiting
			// out POLL_WAIT_MS.
			long before = System.currentTimeMillis();
			assertNull(MessageDispatcherRcpImpl.cast().getPendingMessage(99));
			assertTrue(System.currentTimeMillis() - before < MessageDispatcherRcpImpl.POLL_WAIT_MS);
			// A second call must still allow the program to close.
			assertTrue(activator.checkBeforeClose());
			activator.stop(null);
			Properties saved = new Properties();
			try (Reader reader = new FileReader(properties.getPropertiesFile())) {
				saved.load(reader);
			}
			assertEquals("%T-%D", saved.getProperty("file_name_format"));
		} finally {
			properties.setPropertyValue("file_name_format", format);
			properties.saveProperties();
			// The registered dispatcher was left shut down, so a new one takes its place, and
			// event logging is started again.
			MessageDispatcher.registerInstance(new MessageDispatcherRcpImpl());
			StructuredEventLogging.get().start();
		}
	}
}
