/*
 * Loads metric and event definitions from two bundled JSON resources into MetricDefinition
 * objects, derives the metric groups from them, and fills a fixed table of latest analysis
 * versions per test type. The constructor runs the load once, and the three getters return
 * whatever the last successful load produced; reloadFromJS repeats the load and replaces those
 * lists. Measures are filtered and sorted before events are appended, and groups are built from
 * that combined list, so the order of these steps decides which definition supplies each group's
 * fields.
 */
package com.zalrito.mobilitylab.metric;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.entity.Io;

import com.zalrito.common.util.AppContext;
import com.zalrito.common.util.Log;
import com.zalrito.mobilitylab.cs.modelproviders.MetricDefinitionsUtil;
import com.zalrito.mobilitylab.cs.models.MetricDefinition;
import com.zalrito.mobilitylab.cs.models.MetricGroup;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@Registration.Singleton(MetricDefinitionsUtil.MetricDefinitionLoader.class)
public class MetricDefinitionLoaderJs implements
		MetricDefinitionsUtil.MetricDefinitionLoader {
	/**
	 * Assigned together with metricGroups only after both resources parse and the groups are
	 * built, so a load that throws leaves the previous lists in place.
	 */
	private List<MetricDefinition> metricDefinitions = null;
	private List<MetricGroup> metricGroups = null;
	/**
	 * Insertion-ordered map from test type name to its latest analysis version, rebuilt at the end
	 * of each successful load.
	 */
	private Map<String, Integer> analysisVersions = null;

	/**
	 * A failed load is rethrown unchecked, so the registered singleton is never constructed
	 * without data.
	 */
	public MetricDefinitionLoaderJs() {
		try {
			loadFromJs();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	@Override
	public Map<String, Integer> getAnalysisVersions() {
		return analysisVersions;
	}

	@Override
	public List<MetricDefinition> getMetricDefinitions() {
		return metricDefinitions;
	}

	@Override
	public List<MetricGroup> getMetricGroups() {
		return metricGroups;
	}

	void loadFromJs() throws Exception {
		loadFromJs(false);
	}

	/**
	 * With includeNonScraped false only definitions whose scrape flag is set are kept; true admits
	 * every measure to the test-name filtering below. Events are never filtered.
	 */
	void loadFromJs(boolean includeNonScraped) throws Exception {
		List<MetricDefinition> metricDefinitions = new ArrayList<MetricDefinition>();
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			// Unknown JSON properties are ignored, so extra fields in the resources do not abort
			// parsing.
			objectMapper.configure(
					DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			JsonNode root = null;
			try {
				root = objectMapper.readTree(Io.read()
						.resource("metric_definitions.json").asString());
			} catch (JsonProcessingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			ArrayNode arrayNode = (ArrayNode) root;
			for (int i = 0; i < arrayNode.size(); i++) {
				JsonNode arrayElement = arrayNode.get(i);
				// Each array element is written back to a string and read as one MetricDefinition.
				String json = objectMapper.writeValueAsString(arrayElement);
				MetricDefinition metricDefinition = objectMapper.readValue(
						json, MetricDefinition.class);
				// Every entry from metric_definitions.json is tagged as a measure; the events loop
				// below tags its entries "Event".
				metricDefinition.setMetricClass("Measure");

				// A missing display name falls back to the internal name, here and for events.
				if (metricDefinition.getDisplayName() == null)
					metricDefinition
							.setDisplayName(metricDefinition.getName());
                if(metricDefinition.isScrape() || includeNonScraped) {
                    // In metric-registry test mode a definition that passed the scrape check is
                    // kept with its tests unchanged.
                    if(AppContext.isMetricRegistryTest()) {
                        metricDefinitions.add(metricDefinition);
                    }else{
                        // Tests prefixed "Moveo" are copied into a separate list, so the loop
                        // below can edit getSupportedTests without iterating over it.
                        List<String> moveoTests = metricDefinition.getSupportedTests().stream()
                                .filter(t -> t.startsWith("Moveo")).collect(Collectors.toList());
                        // In Moveo explorer mode each such test is renamed by dropping everything
                        // up to the last "::", e.g. "MoveoX::Walk" becomes "Walk", and the
                        // definition is kept; adding before removing moves renamed tests to the
                        // end of the list. Otherwise a definition is kept only if it supports at
                        // least one test without the prefix.
                        if (AppContext.isMoveoExplorer() && moveoTests.size() > 0) {
                            moveoTests.forEach(t -> {
                                        String convertedTestName = t.replaceFirst(".*::", "");
                                        metricDefinition.getSupportedTests().add(convertedTestName);
                                        metricDefinition.getSupportedTests().remove(t);
                                    }
                            );
                            metricDefinitions.add(metricDefinition);
                        } else if (metricDefinition.getSupportedTests().size() > moveoTests.size()) {
                            metricDefinitions.add(metricDefinition);
                        }
                    }
				}
			}
			// Only measures are sorted here; events appended afterwards stay in file order at the
			// end of the list.
			Collections
					.sort(metricDefinitions,
							new MetricDefinition.MetricDefinitionByFullyQualifiedDisplayName());

			/*
			 * Next do the events
			 */
			root = null;
			try {
				root = objectMapper.readTree(Io.read()
						.resource("event_definitions.json").asString());
			} catch (JsonProcessingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			arrayNode = (ArrayNode) root;
			for (int i = 0; i < arrayNode.size(); i++) {
				JsonNode arrayElement = arrayNode.get(i);
				String json = objectMapper.writeValueAsString(arrayElement);
				MetricDefinition metricDefinition = objectMapper.readValue(
						json, MetricDefinition.class);
				metricDefinition.setMetricClass("Event");

				if (metricDefinition.getDisplayName() == null)
					metricDefinition
							.setDisplayName(metricDefinition.getName());

				metricDefinitions.add(metricDefinition);
			}

			/*
			 * Now build the list of metric groups
			 */
			List<String> metricGroupNames = new ArrayList<String>();
			List<MetricGroup> metricGroups = new ArrayList<MetricGroup>();
			// The first definition with a given group name supplies that group's color and display
			// name, and later ones are skipped, so a group's fields come from its earliest measure
			// in sorted order, or from an event if no measure uses it.
			for (MetricDefinition metricDefinition : metricDefinitions) {
				if (metricGroupNames.contains(metricDefinition.getGroupName()))
					continue;
				metricGroupNames.add(metricDefinition.getGroupName());
				MetricGroup metricGroup = new MetricGroup();
				metricGroup.setDisplayColor(metricDefinition
						.getGroupDisplayColor());
				metricGroup
						.setDisplayName(metricDefinition.getGroupDisplayName());
				metricGroup.setName(metricDefinition.getGroupName());
				metricGroups.add(metricGroup);
			}
			// Groups are sorted by display name, independent of definition order.
			Collections.sort(metricGroups,
					new MetricGroup.MetricGroupByDisplayName());
			this.metricDefinitions = metricDefinitions;
			this.metricGroups = metricGroups;

		} catch (Exception e) {
			Log.getInstance().logError(
					"Error encountered parsing MetricDefinitions", e);
			// Logged, then rethrown so the constructor or reloadFromJS caller sees the failure.
			throw e;
		}

		/*
		 * Latest analysis version for each test type.
		 */
		analysisVersions = new LinkedHashMap<String, Integer>();
		// Versions are fixed here rather than read from the resources; looking up a test type not
		// listed returns null.
		analysisVersions.put("Walk", 8);
		analysisVersions.put("Sway", 4);
		analysisVersions.put("TUG", 5);
		analysisVersions.put("SAW", 7);
		analysisVersions.put("Sit to Stand", 4);
		analysisVersions.put("360 Degree Turn", 3);
		analysisVersions.put("Free Form", 3);
		analysisVersions.put("Custom Test", 1);
		analysisVersions.put("Hand Pronation-Supination", 3);
		analysisVersions.put("Toe Tapping", 3);
		analysisVersions.put("Sensor Placement", 1);
		
    	analysisVersions.put("Tremor", 2);
		analysisVersions.put("Finger Tapping", 2);
		analysisVersions.put("Heel Slide", 2);
		analysisVersions.put("Finger to Nose", 2);
		analysisVersions.put("Heel Tapping", 2);
		analysisVersions.put("Actigraphy", 2);
		analysisVersions.put("Passive Lumbar", 1);
		analysisVersions.put("Fast Alternating Hand", 1);
	}

	/**
	 * Public entry for a repeat load; on success it replaces the lists the getters return.
	 */
	public void reloadFromJS(boolean includeNonScraped) throws Exception {
		loadFromJs(includeNonScraped);
	}
}
