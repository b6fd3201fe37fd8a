// Stand-in for the maker's analysis programs <install>/analysis2/Analyze* (AnalyzeSway, AnalyzeWalk, AnalyzeSAW,
// AnalyzeTUG, ... and the native library they load; not here): one plain program, started by a launch script of each
// name (install.sh) with the arguments 002 analysis/AnalysisUtil.generateAnalysisCommand gives.
package com.zalrito.analysis2;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.jhdf.HdfFile;
import io.jhdf.WritableHdfFile;
import io.jhdf.api.WritableGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * usage: Analyze PROGRAM -s START_DELAY -e END_DELAY -i RECORDING.h5 -o RESULT.h5 [-L LEVEL] [other options]
 * <p>
 * Reads the recording (sensors by placement, cut to the window between the delays), computes the
 * measures and events that the metric definitions (metric_definitions.json and
 * event_definitions.json beside the launch scripts, system property analysis2.home) name for the
 * program's test and writes them to RESULT.h5:
 * <ul>
 * <li>{@code <path>/values} and {@code <path>/seconds} for a measure, {@code <path>/durations} and
 * {@code <path>/startTimes} for an event: one column, or [sample][left, right] for a bilateral
 * one (the shorter side padded with NaN); a result without values is left out;
 * <li>{@code /Data/Lumbar Spine/Stabilogram}, {@code /Data/Sternum/Stabilogram}: [sample][coronal,
 * sagittal] horizontal acceleration (sway tests);
 * <li>{@code /Messages/<n>} groups with attribute {@code messageCode} for what kept measures from
 * being computed (SENSORS_MISSING, RECORDING_TOO_SHORT, NO_GAIT_CYCLES).
 * </ul>
 * Exit code 0 when the result file is written, 1 on bad arguments or an unreadable recording.
 */
public class Analyze {
	/** The tests (as the metric definitions name them) each program analyses. */
	static final Map<String, String> TESTS = Map.of("AnalyzeSway", "Sway", "AnalyzeWalk", "Walk", "AnalyzeSAW", "SAW",
			"AnalyzeTUG", "TUG", "Analyze5xSitStand", "Sit to Stand", "Analyze360Turn", "360 Degree Turn");

	/** Options followed by a value; the others are flags. */
	static final List<String> WITH_VALUE = List.of("-s", "-e", "-i", "-o", "-L", "-p", "-x", "-j", "--metricDefinitions",
			"--messageCodes", "--subjectHeight");

	public static void main(String[] args) {
		try {
			System.exit(run(args));
		} catch (Exception e) {
			System.err.println(args.length > 0 ? args[0] + ": " + e : e.toString());
			System.exit(1);
		}
	}

	static int run(String[] args) throws Exception {
		Map<String, String> options = new LinkedHashMap<>();
		for (int i = 1; i < args.length; i++) {
			if (WITH_VALUE.contains(args[i]) && i + 1 < args.length) {
				options.put(args[i], args[++i]);
			} else {
				options.put(args[i], "");
			}
		}
		String program = args.length == 0 ? "" : args[0];
		if (!options.containsKey("-i") || !options.containsKey("-o")) {
			System.err.println("usage: " + program + " -s START -e END -i RECORDING.h5 -o RESULT.h5 [-L LEVEL]");
			return 1;
		}
		File input = new File(options.get("-i"));
		if (!input.isFile()) {
			System.err.println(program + ": no recording at " + input);
			return 1;
		}
		double start = Double.parseDouble(options.getOrDefault("-s", "0"));
		double end = Double.parseDouble(options.getOrDefault("-e", "0"));
		Recording recording = Recording.read(input, start, end);
		List<JsonNode> definitions = definitions(TESTS.get(program));
		List<String> messages = new ArrayList<>();
		Map<String, Measures.Result> results = new TreeMap<>();
		boolean tooShort = recording.sensors.values().stream().allMatch(s -> s.n() < 2);
		if (tooShort && !recording.sensors.isEmpty()) {
			messages.add("RECORDING_TOO_SHORT");
		} else if (!definitions.isEmpty()) {
			Measures measures = new Measures(recording);
			Map<String, Measures.Result> computed = measures.compute();
			boolean missing = false;
			for (JsonNode definition : definitions) {
				List<String> required = new ArrayList<>();
				definition.path("requiredSensors").forEach(n -> required.add(n.asText()));
				String path = definition.path("path").asText();
				if (!recording.has(required)) {
					missing = true;
				} else if (computed.containsKey(path)) {
					results.put(path, computed.get(path));
				}
			}
			if (missing && results.isEmpty()) {
				messages.add("SENSORS_MISSING");
			}
			Measures.Result cycles = computed.get(Measures.GAIT + "N");
			if (definitions.stream().anyMatch(d -> d.path("path").asText().startsWith(Measures.GAIT)) && cycles != null
					&& cycles.values[0][0] == 0) {
				messages.add("NO_GAIT_CYCLES");
			}
			for (String data : new String[] { "/Data/Lumbar Spine/Stabilogram", "/Data/Sternum/Stabilogram" }) {
				if (computed.containsKey(data) && "Sway".equals(TESTS.get(program))) {
					results.put(data, computed.get(data));
				}
			}
		}
		write(new File(options.get("-o")), program, input, results, messages);
		if (!"error".equals(options.get("-L"))) {
			System.out.println(program + ": " + results.size() + " results, messages " + messages + " -> " + options.get("-o"));
		}
		return 0;
	}

	/** The measure and event definitions that name the test and have a path. */
	static List<JsonNode> definitions(String test) throws Exception {
		List<JsonNode> result = new ArrayList<>();
		if (test == null) {
			return result;
		}
		File home = new File(System.getProperty("analysis2.home", "."));
		ObjectMapper mapper = new ObjectMapper();
		for (String name : new String[] { "metric_definitions.json", "event_definitions.json" }) {
			for (JsonNode definition : mapper.readTree(new File(home, name))) {
				boolean named = false;
				for (JsonNode supported : definition.path("supportedTests")) {
					named |= supported.asText().equals(test);
				}
				if (named && !definition.path("path").asText().isEmpty()) {
					result.add(definition);
				}
			}
		}
		return result;
	}

	static void write(File output, String program, File input, Map<String, Measures.Result> results,
			List<String> messages) {
		File parent = output.getAbsoluteFile().getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		// the groups of every path, so that each is made once
		Map<String, WritableGroup> groups = new LinkedHashMap<>();
		try (WritableHdfFile file = HdfFile.write(output.toPath())) {
			file.putAttribute("Program", program);
			file.putAttribute("Recording", input.getName());
			groups.put("", file);
			for (Map.Entry<String, Measures.Result> entry : results.entrySet()) {
				String path = entry.getKey();
				Measures.Result result = entry.getValue();
				if (result.values[0].length == 0 && (result.values.length == 1 || result.values[1].length == 0)) {
					continue;
				}
				boolean event = path.startsWith("/Events/");
				if (path.startsWith("/Data/")) {
					int split = path.lastIndexOf('/');
					group(groups, path.substring(0, split)).putDataset(path.substring(split + 1), rows(result.values));
				} else {
					WritableGroup group = group(groups, path);
					group.putDataset(event ? "durations" : "values", rows(result.values));
					group.putDataset(event ? "startTimes" : "seconds", rows(result.times));
				}
			}
			for (int i = 0; i < messages.size(); i++) {
				group(groups, "/Messages/" + i).putAttribute("messageCode", messages.get(i));
			}
		}
	}

	private static WritableGroup group(Map<String, WritableGroup> groups, String path) {
		if (path.isEmpty() || path.equals("/")) {
			return groups.get("");
		}
		WritableGroup group = groups.get(path);
		if (group == null) {
			int split = path.lastIndexOf('/');
			group = group(groups, path.substring(0, split)).putGroup(path.substring(split + 1));
			groups.put(path, group);
		}
		return group;
	}

	/** One row: the column itself; two rows (left, right): [sample][2], the shorter padded with NaN. */
	private static Object rows(double[][] columns) {
		if (columns.length == 1) {
			return columns[0];
		}
		int n = Arrays.stream(columns).mapToInt(c -> c.length).max().orElse(0);
		double[][] result = new double[n][columns.length];
		for (int i = 0; i < n; i++) {
			for (int c = 0; c < columns.length; c++) {
				result[i][c] = i < columns[c].length ? columns[c][i] : Double.NaN;
			}
		}
		return result;
	}
}
