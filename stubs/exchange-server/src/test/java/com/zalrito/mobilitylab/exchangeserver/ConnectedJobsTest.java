package com.zalrito.mobilitylab.exchangeserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.TextNode;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolProcessor;
import com.zalrito.mobilitylab.cs.persistent.device.Device;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocation;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceDataFile;

import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;

/**
 * B11, B25 and B26 with the program connected to this server: the program in its own JVM (as in
 * ExchangeCommandsTest), its start-up, and the page's requests to its model-protocol processor.
 * A first run connects, makes a study with two subjects and trials and the device allocation
 * groups (B11, on simulated sensors); a second run connects a new workspace as the same user, so
 * the study comes from the server: its reports (B25), and the recordings of the configured group
 * (B26), whose device data files the program commits to the server as it commits all its objects.
 * The program connects as the server's administrator, who may read the subjects of every study.
 */
public class ConnectedJobsTest {
	static Map<String, JsonNode> groups;

	static Map<String, JsonNode> reports;

	@BeforeClass
	public static void runProgram() throws Exception {
		groups = run("groups", "");
		JsonNode allocation = groups.get("group").get("deviceAllocations").get(0);
		reports = run("reports",
				allocation.get("id").asText() + ":" + allocation.get("device").get("id").asText());
	}

	@Test
	public void deviceAllocationGroupsConnected() {
		String first = groups.get("group").get("id").asText();
		assertEquals("CONFIGURED", groups.get("configured").get("status").asText());
		assertEquals(first, groups.get("active").get("id").asText());
		// the sensor is in the first subject's group: the second subject's is refused
		assertTrue(groups.get("conflict").get("newDeviceAllocationGroup").isNull());
		assertEquals(first, groups.get("conflict").get("conflictingGroups").get(0).get("id").asText());
		assertEquals(2, groups.get("all").get("deviceAllocationGroups").size());
		for (JsonNode group : groups.get("deactivated").get("deviceAllocationGroups")) {
			assertEquals(group.get("subjectPublicId").asText().equals("S-2"),
					!group.get("to").asText().isEmpty());
		}
	}

	@Test
	public void reportsOfTheServer() {
		assertTrue(reports.get("noStudy").asText().startsWith("refused"));
		String report = reports.get("report").get("statusHtml").asText();
		assertTrue(report, report.contains("Walk") && report.contains("TUG"));
		String specification = reports.get("specification").get("pdsHtml").asText();
		assertTrue(specification, specification.contains("<td>Walk</td><td>2-Minute</td><td>1</td>"));
	}

	@Test
	public void convertibleRecordings() {
		JsonNode convertible = reports.get("convertible").get("deviceDataFileHandlerResponses");
		// the recording not yet uploaded is not offered
		assertEquals(2, convertible.size());
		for (JsonNode recording : convertible) {
			assertEquals("S-1", recording.get("deviceAllocationGroup").get("subjectPublicId").asText());
			assertTrue(recording.get("deviceDataFiles").get(0).get("fileName").asText()
					.matches("home-[12].apdm"));
		}
	}

	/**
	 * Runs Program in a new JVM, with two simulated docked sensors; its "result key=json" lines.
	 */
	static Map<String, JsonNode> run(String command, String allocation) throws Exception {
		Map<String, JsonNode> result = new HashMap<>();
		for (Map.Entry<String, String> entry : ExchangeCommandsTest.run(Program.class,
				List.of("-Ddevice.simulation.sensors=XI-000101,XI-000102",
						"-Ddevice.simulation.accessPoints=AP-000201"),
				command, TestServers.baseUrl() + "/module", allocation).entrySet()) {
			result.put(entry.getKey(), new ObjectMapper().readTree(entry.getValue()));
		}
		return result;
	}

	/**
	 * The program without the workbench (as ExchangeCommandsTest's), connected as the server's
	 * administrator: args command, server URL, device allocation (id:device id).
	 */
	public static class Program extends ExchangeCommandsTest.Program {
		static final String STUDY = "Home study";

		public static void main(String[] args) throws Exception {
			start();
			post("new_exchange_connection", "username", "admin@nodomain.com", "password", "admin",
					"serverAddress", args[1]);
			if (args[0].equals("groups")) {
				String study = json(post("add_study", "name", STUDY, "description", "",
						"isResearchRelease", "false")).get("localId").asText();
				String first = subject("S-1");
				post("create_skipped_trials", "testDefinitions", "{\"testDefinitions\":["
						+ "{\"testName\":\"Walk\",\"conditionName\":\"2-Minute\"},"
						+ "{\"testName\":\"TUG\",\"conditionName\":\"3m Walkway\"}]}",
						"confirmationStatusString", "Skipped", "trialNotes", "");
				String second = subject("S-2");
				String lumbar = null;
				for (JsonNode configuration : json(post("load_sensor_configuration"))
						.get("deviceAllocationConfigurations")) {
					if (configuration.get("name").asText().equals("Passive Lumbar")) {
						lumbar = configuration.get("localId").asText();
					}
				}
				flush();
				JsonNode group = create(study, first, lumbar, "XI-000101")
						.get("newDeviceAllocationGroup");
				result("group", group);
				post("configure_hardware", "hasDeviceAllocationGroup", "true",
						"deviceAllocationGroupId", group.get("id").asText(),
						"deviceAllocationGroupLocalId", "0", "configuration",
						"{\"placements\":{\"LUMBAR\":\"XI-000101\",\"STERNUM\":\"XI-000102\"},"
								+ "\"deviceMode\":\"PASSIVE_LUMBAR\",\"wirelessChannel\":20}");
				result("configured", message("DEVICE_ALLOCATION_GROUP"));
				post("get_device_allocation_group", "subjectId", "0", "subjectLocalId", first);
				result("active", message("DEVICE_ALLOCATION_GROUP"));
				result("conflict", create(study, second, lumbar, "XI-000101"));
				JsonNode other = create(study, second, lumbar, "XI-000102")
						.get("newDeviceAllocationGroup");
				post("get_all_device_allocation_groups");
				result("all", message("DEVICE_ALLOCATION_GROUP_TABLE"));
				post("deactivate_device_allocation_group", "id", other.get("id").asText(),
						"localId", "0");
				result("deactivated", message("DEVICE_ALLOCATION_GROUP_TABLE"));
			} else {
				result("noStudy", post("get_trial_oversight_report"));
				post("get_study", "studyName", STUDY);
				post("get_trial_oversight_report");
				result("report", message("TRIAL_OVERSIGHT_REPORT"));
				post("get_project_design_specification");
				result("specification", message("PROJECT_DESIGN_SPECIFICATION"));
				String[] allocation = args[2].split(":");
				long start = System.currentTimeMillis();
				recording("home-1.apdm", allocation, start + 60000, true);
				recording("home-2.apdm", allocation, start + 180000, true);
				recording("home-3.apdm", allocation, start + 300000, false);
				flush();
				post("get_convertible_recordings");
				result("convertible", message("CONVERTIBLE_RECORDINGS_TABLE"));
			}
			System.exit(0);
		}

		static JsonNode create(String study, String subject, String configuration,
				String sensor) throws Exception {
			post("create_device_allocation_group", "configuration",
					"{\"placements\":{\"LUMBAR\":\"" + sensor + "\"}}", "force", "false",
					"subjectId", "0", "subjectLocalId", subject, "studyId", "0", "studyLocalId",
					study, "allocationConfigurationId", "0", "allocationConfigurationLocalId",
					configuration);
			return message("DEVICE_ALLOCATION_GROUP");
		}

		static String subject(String publicId) throws Exception {
			return json(post("add_study_subject", "isSiteQualificationSubject", "false",
					"publicId", publicId)).get("subject").get("localId").asText();
		}

		/**
		 * A recording of the sensor that the device allocation names, a minute long, as the
		 * program keeps it (in its domain, committed to the server).
		 */
		static void recording(String name, String[] allocation, long start, boolean uploaded) {
			DeviceDataFile file = TransformManager.get().createDomainObject(DeviceDataFile.class);
			DeviceAllocation deviceAllocation = new DeviceAllocation();
			deviceAllocation.setId(Long.parseLong(allocation[0]));
			Device device = new Device();
			device.setId(Long.parseLong(allocation[1]));
			file.setDevice(device);
			file.setDeviceAllocation(deviceAllocation);
			file.setFileName(name);
			file.setType(DeviceDataFile.Type.RECORDING);
			file.setValidity(DeviceDataFile.Validity.VALID);
			file.setRecordingStart(new Date(start));
			file.setRecordingEnd(new Date(start + 60000));
			file.setUploadCompleted(uploaded);
		}

		/**
		 * The page's request (as the servlet hands it on, on a thread of its own); the answer,
		 * or "refused: message".
		 */
		static String post(String type, String... nameValues) {
			Map<String, String[]> parameters = new HashMap<>();
			for (int index = 0; index < nameValues.length; index += 2) {
				parameters.put(nameValues[index], new String[] { nameValues[index + 1] });
			}
			String[] answer = new String[1];
			inBackground(() -> {
				try {
					answer[0] = new ModelProtocolProcessor()
							.processRequest(ModelProtocol.valueOf(type), parameters, null).json;
				} catch (ModelProtocolException e) {
					answer[0] = "refused: " + e.getMessage();
				}
			});
			return answer[0];
		}

		/**
		 * The data of the next message of the type that the program sends the page.
		 */
		static JsonNode message(String type) throws Exception {
			long end = System.currentTimeMillis() + 60000;
			while (System.currentTimeMillis() < end) {
				JsonNode message = json(post("get_message", "messageClientId", "1"));
				if (message.isNull()) {
					Thread.sleep(100);
				} else if (message.get("type").asText().equals(type)) {
					return message.get("data");
				}
			}
			throw new AssertionError("No message " + type);
		}

		static JsonNode json(String text) throws Exception {
			return new ObjectMapper().readTree(text);
		}

		static void result(String key, Object value) {
			System.out.println("result " + key + "="
					+ (value instanceof String ? new TextNode((String) value) : value));
		}
	}
}
