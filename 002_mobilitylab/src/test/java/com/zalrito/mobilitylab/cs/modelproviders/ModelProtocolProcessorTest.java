package com.zalrito.mobilitylab.cs.modelproviders;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cc.alcina.framework.common.client.logic.reflection.registry.Registry;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalrito.mobilitylab.RegistryScan;
import com.zalrito.mobilitylab.cs.device.AsyncHardwareStateMachine;
import com.zalrito.mobilitylab.cs.device.HardwareAccessor;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A page request reaches the handler that its @Registration declares, found by the start-up
 * registry scan of the class-path roots marked by registry.properties.
 */
public class ModelProtocolProcessorTest {
	@BeforeClass
	public static void scanRegistry() throws Exception {
		RegistryScan.ensure();
		// the start-up player registers the virtual hardware in asynchronous-hardware mode
		Registry.register().singleton(HardwareAccessor.class, new AsyncHardwareStateMachine());
	}

	@Test
	public void requestIsAnsweredByItsRegisteredHandler() throws Exception {
		ModelProtocolProcessor.ModelProtocolResult result = new ModelProtocolProcessor()
				.processRequest(ModelProtocol.is_configured, Collections.emptyMap(), null);
		assertFalse(result.wasAsync);
		JsonNode json = new ObjectMapper().readTree(result.json);
		assertTrue(json.has("isConfigured"));
		assertTrue(json.has("firmwareChecked"));
	}
}
