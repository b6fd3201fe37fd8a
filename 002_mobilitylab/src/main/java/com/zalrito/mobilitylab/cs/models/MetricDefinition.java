/*
 * Describes one metric as a bean: its names and group, units, precision, value and visualization
 * ranges, required sensors and supported tests, plus flags for scraping, export and report. Every
 * field is set and read through plain accessors with no checks, so any of them may stay null, and
 * the int precision starts at -1. The only derived value is the qualified display name, which
 * joins the group display name and the display name. Both the nested comparator and the suggestion
 * text reuse it, so sorted lists and suggestions show the same string.
 */
package com.zalrito.mobilitylab.cs.models;

import cc.alcina.framework.common.client.csobjects.Bindable;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.gwt.client.gwittir.widget.BoundSuggestOracleResponseType;

import java.util.Comparator;
import java.util.List;

@Bean
public class MetricDefinition extends Bindable implements BoundSuggestOracleResponseType {
	private static final long serialVersionUID = 1L;


	/**
	 * Sorts definitions by their qualified display name ignoring case, so "gait - Cadence" and
	 * "Gait - cadence" compare equal and "Balance - Sway" comes before "gait - Cadence".
	 */
	public static class MetricDefinitionByFullyQualifiedDisplayName implements Comparator<MetricDefinition> {

		@Override
		public int compare(MetricDefinition def1, MetricDefinition def2) {
			// provideQualifiedMetricDisplayName never returns null, so a definition with no names
			// still sorts, as the text "null"; only a null definition argument fails here.
			String group1 = def1.provideQualifiedMetricDisplayName().toLowerCase();
			String group2 = def2.provideQualifiedMetricDisplayName().toLowerCase();

			int sdif = group1.compareTo(group2);
			return sdif;
		}
	}

	public static final String X = "X";

	public static final String Z = "Z";

	public static final String Y = "Y";

	public static final String MEASURE = "Measure";

	public static final String EVENT = "Event";

	/**
	 * Starts at -1 and keeps that value until setDecimalPrecision is called; neither accessor
	 * changes or checks it.
	 */
	private int decimalPrecision = -1;

	private String definition;

	private String displayName;

	private String eventColor;
	
	private String groupDisplayName;

	private String groupName;

	private MetricCardinality cardinality;

	private String groupDisplayColor;

	private boolean scrape;

	private boolean includeInExport;

	private boolean includeInReport;

	private String jointAxis;

	private String latexUnits;

	private String metricClass;

	private String identifier;

	private String name;

	private String path;

	/**
	 * All four list fields are stored and returned as the very instances passed in, so a change
	 * made through either reference shows in the other.
	 */
	private List<String> requiredSensors;

	private List<String> supportedTests;

	private String svgPath;

	private MetricSymmetry symmetry;

	private String units;

	/**
	 * No size or order is enforced on either range list, and nothing in this class reads their
	 * elements.
	 */
	private List<Double> valueRange;

	private String visualizationClass;

	private List<Double> visualizationRange;

	private String visualizationType;

	public MetricCardinality getCardinality() {
		return cardinality;
	}

	public int getDecimalPrecision() {
		return decimalPrecision;
	}

	public String getDefinition() {
		return definition;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getEventColor() {
		return eventColor;
	}

	public String getGroupDisplayColor() {
		return groupDisplayColor;
	}

	public String getGroupDisplayName() {
		return groupDisplayName;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getJointAxis() {
		return jointAxis;
	}

	public String getLatexUnits() {
		return latexUnits;
	}

	public String getMetricClass() {
		return metricClass;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public List<String> getRequiredSensors() {
		return requiredSensors;
	}

	public List<String> getSupportedTests() {
		return supportedTests;
	}

	public String getSvgPath() {
		return svgPath;
	}

	public MetricSymmetry getSymmetry() {
		return symmetry;
	}

	public String getUnits() {
		return units;
	}

	public List<Double> getValueRange() {
		return valueRange;
	}

	public String getVisualizationClass() {
		return visualizationClass;
	}

	public List<Double> getVisualizationRange() {
		return visualizationRange;
	}

	public String getVisualizationType() {
		return visualizationType;
	}

	public boolean isIncludeInExport() {
		return includeInExport;
	}

	public boolean isIncludeInReport() {
		return includeInReport;
	}

	public boolean isScrape() {
		return scrape;
	}

	public String provideQualifiedMetricDisplayName() {
		// The group prefix and its " - " separator appear only when groupDisplayName is non-null
		// and non-empty. Group "Gait" with name "Cadence" gives "Gait - Cadence", while a null or
		// "" group gives just "Cadence". A null displayName is appended as the text "null".
		String qualifiedDisplayName = (groupDisplayName != null && !(groupDisplayName.isEmpty()) ? (groupDisplayName + " - ") : "") + displayName;
		return qualifiedDisplayName;
	}

	public void setCardinality(MetricCardinality cardinality) {
		this.cardinality = cardinality;
	}

	public void setDecimalPrecision(int decimalPrecision) {
		this.decimalPrecision = decimalPrecision;
	}

	public void setDefinition(String definition) {
		this.definition = definition;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setEventColor(String eventColor) {
		this.eventColor = eventColor;
	}

	public void setGroupDisplayColor(String groupDisplayColor) {
		this.groupDisplayColor = groupDisplayColor;
	}

	public void setGroupDisplayName(String groupDisplayName) {
		this.groupDisplayName = groupDisplayName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public void setIncludeInExport(boolean includeInExport) {
		this.includeInExport = includeInExport;
	}

	public void setIncludeInReport(boolean includeInReport) {
		this.includeInReport = includeInReport;
	}

	public void setJointAxis(String jointAxis) {
		this.jointAxis = jointAxis;
	}

	public void setLatexUnits(String latexUnits) {
		this.latexUnits = latexUnits;
	}

	public void setMetricClass(String metricClass) {
		this.metricClass = metricClass;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setRequiredSensors(List<String> requiredSensors) {
		this.requiredSensors = requiredSensors;
	}

	public void setScrape(boolean scrape) {
		this.scrape = scrape;
	}

	public void setSupportedTests(List<String> supportedTests) {
		this.supportedTests = supportedTests;
	}

	public void setSvgPath(String svgPath) {
		this.svgPath = svgPath;
	}

	public void setSymmetry(MetricSymmetry symmetry) {
		this.symmetry = symmetry;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public void setValueRange(List<Double> valueRange) {
		this.valueRange = valueRange;
	}

	public void setVisualizationClass(String visualizationClass) {
		this.visualizationClass = visualizationClass;
	}

	public void setVisualizationRange(List<Double> visualizationRange) {
		this.visualizationRange = visualizationRange;
	}

	public void setVisualizationType(String visualizationType) {
		this.visualizationType = visualizationType;
	}

	@Override
	public String toSuggestionString() {
		// Returns the same qualified name the comparator sorts by, so suggestion text and sorted
		// order agree.
		return this.provideQualifiedMetricDisplayName();
	}

	/**
	 * Held in the cardinality field, which stays null until setCardinality is called.
	 */
	public enum MetricCardinality {
		ONE, MANY;
	}

	public enum MetricRange {
		NEGATIVE, POSITIVE_NEGATIVE, POSITIVE;
	}

	/**
	 * Held in the symmetry field, which stays null until setSymmetry is called.
	 */
	public enum MetricSymmetry {
		UNILATERAL, BILATERAL;
	}
}
