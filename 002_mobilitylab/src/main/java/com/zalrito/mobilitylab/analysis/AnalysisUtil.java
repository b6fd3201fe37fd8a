/*
 * Turns recorded trial files into analysis results. It builds the command line for an external
 * analysis program chosen by test name, reads that program's HDF output into Metric objects,
 * merges annotations from the raw recording, and grades the trial through a log string. That log
 * string is shared state on the Trial: entries look like Type::Code, are joined by :::, are built
 * by addToLogString and are read back by setTrialAnalysisStatus. Order matters. addMetrics calls
 * parseMessages, which replaces the trial log, so checkIntegrity must run after it, because it
 * appends to that log and reads the metrics addMetrics made. setTrialAnalysisStatus comes last.
 */
package com.zalrito.mobilitylab.analysis;

import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;

import com.zalrito.common.hdf.util.ApdmHDFFile;
import com.zalrito.common.hdf.util.ApdmHDFUtils;
import com.zalrito.common.hdf.util.HDFUtils;
import com.zalrito.common.jvm.util.ArrayUtil;
import com.zalrito.common.jvm.util.JSONPath;
import com.zalrito.common.jvm.util.MathUtil;
import com.zalrito.common.util.Log;
import com.zalrito.mobilitylab.cs.modelproviders.MetricDefinitionsUtil;
import com.zalrito.mobilitylab.cs.modelproviders.TestTypesMoveo;
import com.zalrito.mobilitylab.cs.modelproviders.TestTypesTBI;
import com.zalrito.mobilitylab.cs.models.MetricDefinition;
import com.zalrito.mobilitylab.cs.persistent.HasStudy;
import com.zalrito.mobilitylab.cs.persistent.IntegrityConstraint;
import com.zalrito.mobilitylab.cs.persistent.Metric;
import com.zalrito.mobilitylab.cs.persistent.RecordDurationType;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.cs.persistent.TrialAnnotation;
import com.google.gwt.user.client.rpc.InvocationException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ncsa.hdf.hdf5lib.exceptions.HDF5Exception;
import ncsa.hdf.object.Dataset;
import ncsa.hdf.object.Group;
import ncsa.hdf.object.HObject;
import ncsa.hdf.object.h5.H5File;

/**
 * Stateless collection of static helpers; every method works on the Trial and folder paths passed
 * in, and the only shared data are the constants below.
 */
public class AnalysisUtil {

	/**
	 * Decimal places kept for annotation start times, so times that differ only past the third
	 * decimal collapse into one when merged.
	 */
	public static final int TIME_DECIMAL_PRECISION = 3;

	/**
	 * Message codes written into the trial log as the Code part of Type::Code entries;
	 * getAnalysisMessageSeverity and getAnalysisMessageRecipient look the same codes up in the
	 * study's error maps.
	 */
	public static final String ANALYSIS_ERROR_NULL_DATA_UPLOAD_ID = "NULL_DATA_UPLOAD";
	public static final String ANALYSIS_ERROR_FILENAME_EMPTY_ID = "FILENAME_EMPTY";
	public static final String ANALYSIS_ERROR_RECORDING_NOT_FOUND_ID = "RECORDING_NOT_FOUND";
	public static final String ANALYSIS_ERROR_NO_RESULTS_ID = "NO_RESULTS";
	public static final String ANALYSIS_ERROR_UNKNOWN_ID = "UNKNOWN_ERROR";
	public static final String ANALYSIS_ERROR_NO_TEST_DEFINITION_ID = "NO_TEST_DEFINITION";
	public static final String ANALYSIS_ERROR_CANT_PARSE_MESSAGES_ID = "CANT_PARSE_MESSAGES";
	public static final String INTEGRITY_INCOMPLETE_RECORDING_ID = "INCOMPLETE_RECORDING";
	public static final String INTEGRITY_CHECK_METRIC_DEFINITION_NOT_FOUND_ID = "METRIC_DEFINITION_FOR_INTEGRITY_CHECK_NOT_FOUND";
	public static final String INTEGRITY_CHECK_METRIC_NOT_FOUND_ID = "METRIC_FOR_INTEGRITY_CHECK_NOT_FOUND";

	public static final int PASSIVE_THRESHOLD = 1800;
    /**
     * The four recipient values getAnalysisMessageRecipient accepts from the maps; any other
     * looked-up string is replaced by allRecipient.
     */
    public static final String operatorRecipient = "Operator";
    public static final String analystRecipient = "Analyst";
    public static final String developerRecipient = "Developer";
    public static final String allRecipient = "All";

	 /**
	  * Definitions whose names appear here are never looked up in the HDF output. Only "Trial
	  * Duration" gets a value, computed from the trial itself; the rest produce no metric here.
	  * Because their definitions still exist, metricDefined keeps any metric already stored under
	  * those names.
	  */
	 public static final List<String> NON_HDF_ANALYSIS_METRIC_NAMES = Arrays.asList(new String[] {"Trial Duration",
	"Forehead Sagittal Maximum Velocity/Target", "Forehead Sagittal Maximum Velocity/Target Percentage",
	"Forehead Sagittal ROM/Target", "Forehead Sagittal ROM/Target Percentage",
	"Forehead Transverse Maximum Velocity/Target", "Forehead Transverse Maximum Velocity/Target Percentage",
	"Forehead Transverse ROM/Target", "Forehead Transverse ROM/Target Percentage",
	"Sternum ML Sway Angle Absolute Maximum/Target", "Sternum ML Sway Angle Absolute Maximum/Target Percentage",
	"Sternum ML Sway Angle Absolute Maximum/Target", "Sternum ML Sway Angle Absolute Maximum/Target Percentage",
	"Sternum Sagittal Maximum Velocity/Target Percentage", "Sternum Sagittal ROM/Target Percentage",
	"Sternum Transverse ROM/Target", "Sternum Sagittal ROM/Target",
	"Sternum Transverse Maximum Velocity/Target", "Sternum Transverse Maximum Velocity/Target Percentage",
	"Sternum Transverse ROM/Target Percentage", "Stride Length/Target Percentage" });
	// the above list is used by addMetrics to filter which metrics should not be retrieved from HDF files

	public static void addAnnotations(Trial trial, String dataFolderPath) {
		// Defaults to persist mode, where new annotations are created through the
		// TransformManager.
		boolean persist = true;
		addAnnotations(trial, dataFolderPath, persist);
	}

	/**
	 * Merges the annotation start times found in the raw recording into the trial's annotations
	 * with the same label, creating an annotation for a label the trial lacks. With persist false,
	 * the new annotation is a plain object added to the trial's annotation collection directly.
	 */
	public static void addAnnotations(Trial trial, String dataFolderPath, boolean persist) {

		String inputFilePath = getDataUploadFilePath(trial, dataFolderPath);

		// The map is keyed by label; parseHDFAnnotations returns an empty map when the file can't
		// be parsed, which makes this whole method a no-op.
		Map<String, List<Double>> newAnnotations = parseHDFAnnotations(inputFilePath);

		for (String annotationName : newAnnotations.keySet()) {

			List<Double> startTimes = new ArrayList<Double>();

			TrialAnnotation annotation = trial.provideAnnotationByName(annotationName);

			if (annotation != null) {

				// Existing times are collected first so the file's times add to them rather than
				// replace them.
				double[] startTimesArray = annotation.provideStartTimes();

				for (int i = 0; i < startTimesArray.length; i++) {

					startTimes.add(startTimesArray[i]);

				}

			} else {

				if (persist) {
					annotation = (TrialAnnotation) TransformManager.get().createDomainObject(TrialAnnotation.class);
					annotation.setTrial(trial);
				} else {
					annotation = new TrialAnnotation();
					annotation.setTrial(trial);
					trial.getAnnotations().add(annotation);
				}

				annotation.setLabel(annotationName);

			}

			// Example: existing {1.2}, file {1.2004, 0.5}. Rounding to 3 places gives 1.2, 1.2,
			// 0.5; distinct gives 1.2, 0.5; sorting gives {0.5, 1.2}.
			startTimes.addAll(newAnnotations.get(annotationName));

			// Rounding has to happen before distinct(), otherwise near-equal doubles would survive
			// as separate entries.
			startTimes = MathUtil.roundToDecimalPrecision(startTimes, TIME_DECIMAL_PRECISION);

			startTimes = startTimes.stream().distinct().collect(Collectors.toList());

			Collections.sort(startTimes);

			double[] startTimesArray = new double[startTimes.size()];

			for (int i = 0; i < startTimes.size(); i++) {

				startTimesArray[i] = startTimes.get(i).doubleValue();

			}

			// The whole merged, sorted array is written back, so calling this twice on the same
			// file leaves the times unchanged.
			annotation.putStartTimes(startTimesArray);

		}

	}

	/**
	 * Overload without timings; passes null timings through to putTimings.
	 */
	public static void addMetric(Trial trial, MetricDefinition definition, String qualifier, double[] values,
		boolean persist) throws Exception {

		addMetric(trial, definition, qualifier, values, null, persist);
	
	}

	/**
	 * Creates or updates one Metric whose name is the definition name plus a qualifier ("", " L"
	 * or " R"). An existing metric with the same group and name is reused and un-deleted, so
	 * reanalysis updates values in place instead of duplicating them.
	 */
	public static void addMetric(Trial trial, MetricDefinition definition, String qualifier, double[] values,
			double[] timings, boolean persist) throws Exception {

		String metricName = definition.getName() + qualifier;

		Metric metric = trial.getMetricByGroupAndName(definition.getGroupName(), metricName);

		if (metric == null) {

			if (persist) {
				metric = (Metric) TransformManager.get().createDomainObject(Metric.class);
				metric.setTrial(trial);
			} else {
				metric = new Metric();
				metric.setTrial(trial);
				trial.getMetrics().add(metric);
			}

		} else {

			// Revives a metric an earlier addMetrics run may have marked deleted as out of date.
			metric.setDeleted(false);
		}

		metric.setMetricClass(definition.getMetricClass());
		metric.setMetricGroup(definition.getGroupName());
		metric.setMetricName(metricName);

		// Only "Measure" metrics get rounding and statistics; every other class, such as "Event",
		// stores raw values at 3 decimals with mean and std fixed at 0.
		if (definition.getMetricClass().equals("Measure")) {

			int valuePrecision = definition.getDecimalPrecision();

			// Rounds to the definition's own precision before the statistics, so mean and std are
			// computed from the stored numbers.
			values = MathUtil.roundToDecimalPrecision(values, valuePrecision);

			// NaN entries are excluded from mean and std but kept in the stored values. Example:
			// stored values {1.2, NaN, 2.0} give a mean of 1.6 over {1.2, 2.0}.
			double[] nonNanValues = MathUtil.getNonNanArray(values);

			metric.setMean(ArrayUtil.arrayMean(nonNanValues));
			metric.setStd(ArrayUtil.arrayStdev(nonNanValues));
			metric.putValues(values, definition.getDecimalPrecision());
			metric.putTimings(timings);

		} else {

			metric.setMean(0.0);
			metric.setStd(0.0);

			metric.putValues(values, 3);

			metric.putTimings(timings);

		}

		Log.getInstance().logInfo(
				"Metric added to " + trial.getTestName() + " trial from " + trial.getDate() + " : "
						+ definition.getGroupName() + " : " + metricName + " : Values: "
						+ Arrays.toString(values) + " : Timings: " + Arrays.toString(timings));

	}

	/**
	 * Defaults to persist mode; see the three-argument overload.
	 */
	public static void addMetrics(Trial trial, String outputFolderPath) {
		boolean persist = true;
		addMetrics(trial, outputFolderPath, persist);
	}

	/**
	 * This method reads the HDF file produced by the analysis tool and adds its metrics to the trial. Metrics that
	 * are no longer defined for the test are marked as deleted.
	 */
	public static void addMetrics(Trial trial, String outputFolderPath, boolean persist) {

		// The results file is looked up by the trial's analysis file name inside outputFolderPath.
		// generateAnalysisCommand writes its -o output to the same name, and deletes any old copy
		// first, so a missing file here means the external run produced nothing.
		String analysisFileName = trial.provideAnalysisFileName();

		String outputFilePath = outputFolderPath + File.separator + analysisFileName;

		File analyisFile = new File(outputFilePath);

		if (!analyisFile.exists()) {

			// Both early exits leave the log as a single Error entry and the status NOT_ANALYZED,
			// without touching existing metrics.
			trial.setAnalysisStatus(Trial.TrialAnalysisStatus.NOT_ANALYZED);

			String errorString = AnalysisUtil.ANALYSIS_ERROR_NO_RESULTS_ID;

			trial.setLog("Error::" + errorString);

			Log.getInstance().logInfo("Could not find analyis file named " + analysisFileName);

			return;

		}

		H5File file = null;

		TestDefinition testDefinition = trial.getTestDefinition();

		if (testDefinition == null) {

			trial.setAnalysisStatus(Trial.TrialAnalysisStatus.NOT_ANALYZED);

			String errorString = AnalysisUtil.ANALYSIS_ERROR_NO_TEST_DEFINITION_ID;

			trial.setLog("Error::" + errorString);

			Log.getInstance().logInfo("Could not find test type for trial recorded at " + trial.getDate());

			return;

		}

		String testName = testDefinition.getTestName();

		try {

			file = HDFUtils.openFileReadOnly(outputFilePath);

			// Both maps are JSON strings from the study; parseMessages uses them to give each
			// message code in the file a severity.
			String analysisErrorMapString = trial.provideStudy().properties().provideAnalysisErrorMap();

			String integrityConstraintErrorMapString = trial.provideStudy().properties()
					.provideIntegrityConstraintErrorMap();

			// parseMessages replaces the trial log; a false result means the message group
			// couldn't be read and the log already holds CANT_PARSE_MESSAGES. The finally block
			// still closes the file on this return.
			if (!parseMessages(file, trial, analysisErrorMapString, integrityConstraintErrorMapString)) {

				return;

			}

			// Definitions drive the loop, so a dataset in the file with no matching definition is
			// ignored.
			List<MetricDefinition> metricDefinitions = MetricDefinitionsUtil.getMetricDefinitionsByTestName(testName);

			for (MetricDefinition definition : metricDefinitions) {

				if (NON_HDF_ANALYSIS_METRIC_NAMES.contains(definition.getName())) {

					// read the necessary metrics from somewhere else
					if (definition.getName().equals("Trial Duration")) {

						if (trial.getDuration() == null) {

							Log.getInstance().logInfo("Duration not available for trial: " + trial.displayName());

						} else {

							double[] recordDuration = new double[1];

							// Example: duration 35 s, start delay 3 s, end delay 2 s gives 30 s of
							// recorded test time. The single timing is 0.0.
							recordDuration[0] = trial.getDuration() - trial.getTestDefinition().getStartDelay()
									- trial.getTestDefinition().getEndDelay();

							addMetric(trial, definition, "", recordDuration, new double[1], persist);

						}

					}

					// do nothing for now.
					continue;

				}

				String metricName = definition.getName();

				Dataset valueDataset = null;

				// Without a path no value dataset is read, and the metric ends up with an empty
				// value array.
				if (definition.getPath() != null && !definition.getPath().isEmpty()) {

					// read values
					String primaryDataPath = definition.getPath() + "/values";
					// Event metrics keep their values under "durations" and their times under
					// "startTimes"; other classes use "values" and "seconds".
					if (definition.getMetricClass().equals("Event")) {
						primaryDataPath = definition.getPath() + "/durations";
					}

					valueDataset = (Dataset) HDFUtils.findObjectByPath(file, primaryDataPath);

					if (valueDataset == null) {

						// A missing value dataset is only logged for Measure metrics; the metric
						// is still written, with empty values.
						if (definition.getMetricClass().equals("Measure")) {

							Log.getInstance()
									.logInfo("Could not find value entry in analysis file for metric: "
											+ definition.getGroupName() + " : " + metricName + " : Data Path: "
											+ definition.getPath() + " : File Path: " + file.getAbsolutePath());

						}

					}

				}

				Dataset timingDataset = null;

				// read over times
				String timingDataPath = definition.getPath() + "/seconds";
				if (definition.getMetricClass().equals("Event")) {
					timingDataPath = definition.getPath() + "/startTimes";
				}

				timingDataset = (Dataset) HDFUtils.findObjectByPath(file, timingDataPath);

				if (timingDataset == null) {

					Log.getInstance()
							.logInfo("Could not find timing entry in analysis file for metric: "
									+ definition.getGroupName() + " : " + metricName + " : Data Path: "
									+ definition.getPath() + " : File Path: " + file.getAbsolutePath());

				}

				// This inner try confines a failure to the current definition, so one bad dataset
				// doesn't stop the remaining metrics or the cleanup of out-of-date metrics below.
				try {

					double[][] values = null;

					if (valueDataset != null) {

						// Each row is one side: row 0 is used alone or as left, row 1 as right for
						// bilateral metrics.
						values = HDFUtils.get2DimDoubleArray(valueDataset);

						if ((values == null) && (definition.getPath() != null) && !definition.getPath().isEmpty()) {

							Log.getInstance().logInfo("Found analysis entry for metric: " + definition.getGroupName()
									+ " : " + metricName + ", but no data was found");

						}

					}

					if (values == null) {
						// Two empty rows, so both the unilateral and bilateral branches below can
						// index rows 0 and 1 and store empty value arrays.
						values = new double[2][0];
					}

					double[][] timings = null;

					if (timingDataset != null) {

						timings = HDFUtils.get2DimDoubleArray(timingDataset);

						if ((timings == null) && (timingDataPath != null) && !timingDataPath.isEmpty()) {

							Log.getInstance().logInfo("Found analysis entry for metric: " + definition.getGroupName()
									+ " : " + metricName + ", but no data was found");

						}

					}

					if (timings == null) {
						// Two null rows: the metric is stored with null timings.
						timings = new double[2][];
					}

					int nValCols = values == null ? 0 : values.length;
					int nTimingCols = timings == null ? 0 : timings.length;

					// A mismatch is only logged; values and timings are still stored as they are.
					if (nValCols != nTimingCols) {
						Log.getInstance().logError("Metric data vector length did not match timing vector length for metric: "
								+ definition.provideQualifiedMetricDisplayName());
					}

					// A bilateral definition makes two metrics, named with the suffixes " L" and "
					// R"; metricDefined strips those two characters again when matching.
					if (definition.getSymmetry() == MetricDefinition.MetricSymmetry.BILATERAL) {

						Log.getInstance().logInfo(definition.getGroupName() + " : " + metricName + " L : Values: "
								+ Arrays.toString(values == null ? null : values[0]) + " Timings: "
								+ Arrays.toString(timings == null ? null : timings[0]));
						Log.getInstance().logInfo(definition.getGroupName() + " : " + metricName + " R : Values: "
								+ Arrays.toString(values == null ? null : values[1]) + " Timings: "
								+ Arrays.toString(timings == null ? null : timings[1]));

						// If the file holds only one row, indexing row 1 for the right side
						// throws, and the catch below logs it; the left metric is already stored
						// by then.
						addMetric(trial, definition, " L", values == null ? null : values[0],
								timings == null ? null : timings[0], persist);
						addMetric(trial, definition, " R", values == null ? null : values[1],
								timings == null ? null : timings[1], persist);

					} else {

						Log.getInstance().logInfo(definition.getGroupName() + " : " + metricName + " : Values:"
								+ Arrays.toString(values == null ? null : values[0]) + " Timings: "
								+ Arrays.toString(timings == null ? null : timings[0]));

						addMetric(trial, definition, "", values == null ? null : values[0],
								timings == null ? null : timings[0], persist);

					}

				} catch (java.lang.OutOfMemoryError e) { // not an Exception, so it is caught separately

					e.printStackTrace();

				} catch (Exception e) {

					e.printStackTrace();

				}

			}

			// remove out of date metrics

			for (Metric metric : trial.provideMetricsAsList()) {

				// Runs over every stored metric, including those just written, so anything whose
				// name, class and group don't match a current definition is flagged.
				Log.getInstance().logInfo(metric.getMetricName());

				if (!metricDefined(metric, metricDefinitions)) {

					// Flagged rather than removed, so a later analysis can revive it through
					// addMetric.
					metric.setDeleted(true);

					Log.getInstance().logInfo("Removing out of date metric " + metric.displayName() + " from "
							+ testName + " trial recorded on " + trial.getDate());

				}

			}

			// Recording the current version is what lets trialNeedsReanalyzing skip this trial
			// next time; the early returns above skip it, so those trials stay eligible.
			int analysisVersion = MetricDefinitionsUtil.getAnalysisVersion(trial.getTestName());

			trial.setAnalysisVersion(analysisVersion);

		} catch (Exception ex) {

			Log.getInstance().logError("Error encountered processing computing metrics for trial from " + trial.getDate(),
					ex);

			return;

		} finally {

			if (file != null) {

				try {
					file.close();
				} catch (HDF5Exception e) {
					e.printStackTrace();
				}

			}

		}


	}

	/**
	 * Appends one Type::Entry item to a :::-joined log unless that exact item is already there.
	 * Example: "" plus (Warning, X) gives "Warning::X"; adding (Error, Y) gives
	 * "Warning::X:::Error::Y"; adding (Warning, X) again returns it unchanged.
	 */
	public static String addToLogString(String logString, String logType, String logEntry) {

		// An empty type or entry leaves the log unchanged; null arguments throw, since isEmpty is
		// called on them.
		if (logEntry.isEmpty() || logType.isEmpty()) {
			return logString;
		}

		String newLogString = logType + "::" + logEntry;

		if (logString.isEmpty()) {

			logString = newLogString;

		} else {

			// The duplicate check compares whole items, so the same code with a different type is
			// added as a second item.
			String[] logEntries = logString.split(":::");

			for (String entry : logEntries) {

				if (entry.equals(newLogString)) {
					return logString;
				}

			}

			logString += ":::" + newLogString;

		}

		return logString;

	}

	/**
	 * Checks the trial's stored metrics against its test definition's integrity constraints, plus
	 * recording length for fixed-duration tests, and appends any findings to the trial log. It
	 * reads metrics rather than the file, so it depends on addMetrics having run, and it returns
	 * true on every path.
	 */
	public static boolean checkIntegrity(Trial trial, String dataFolderPath) {

		String log = "";

		Set<IntegrityConstraint> constraints = trial.getTestDefinition().provideIntegrtyConstraints();

		System.out.println("Checking integrity constraints for trial: " + trial.displayName());

		if (constraints.isEmpty()) {
			System.out.println("No integrity constraints found for trial: " + trial.displayName());
		}

		String analysisErrorMapString = trial.provideStudy().properties().provideAnalysisErrorMap();

		String integrityConstraintErrorMapString = trial.provideStudy().properties()
				.provideIntegrityConstraintErrorMap();

		for (IntegrityConstraint constraint : constraints) {

			try {

				MetricDefinition metricDefinition = MetricDefinitionsUtil.getMetricDefinition(constraint.getMetricGroup(),
						constraint.getMetricName());

				if (metricDefinition == null) {

					String errorString = AnalysisUtil.INTEGRITY_CHECK_METRIC_DEFINITION_NOT_FOUND_ID;
					// Errors for missing definitions or metrics go through addToLogString, so
					// repeated failures appear once in the log.
					log = addToLogString(log, "Error", errorString);

					Log.getInstance()
							.logError("Metric definition required for integrity check not found: metric group: "
									+ constraint.getMetricGroup() + " metric name: " + constraint.getMetricName());

				} else {

					// Unilateral metrics are checked once with no suffix; bilateral ones once for
					// each of the " L" and " R" suffixes, so a failure on either side is logged.
					String[] sides = new String[1];
					sides[0] = "";

					if (metricDefinition.getSymmetry() == MetricDefinition.MetricSymmetry.BILATERAL) {

						/* bilateral */

						sides = new String[2];
						sides[0] = " L";
						sides[1] = " R";

					}

					for (String side : sides) {

						Metric metric = trial.getMetricByGroupAndName(constraint.getMetricGroup(),
								constraint.getMetricName() + side);

						if (metric == null) {

							String errorString = AnalysisUtil.INTEGRITY_CHECK_METRIC_NOT_FOUND_ID;
							log = addToLogString(log, "Error", errorString);

							Log.getInstance().logError("Metric required for integrity check not found: "
									+ metricDefinition.getDisplayName());

						} else {

							System.out.println("Testing metric: " + (metric == null ? "null metric" : metric.toString()));
							System.out.println("For constraints: " + (constraint == null ? "null constraint" : constraint.getMessageID()));

							// The constraint's message ID is the log code, with its severity taken
							// from the study maps; a code not found there becomes Error.
							if (!constraint.checkIntegrity(metric)) {

								String messageId = constraint.getMessageID();

								String severity = getAnalysisMessageSeverity(messageId, analysisErrorMapString,
										integrityConstraintErrorMapString);

								log = addToLogString(log, severity, messageId);

								System.out.println("Constraint check failed.");

							} else {

								System.out.println("Constraint check succeeded.");

							}

						}

					}

				}

			} catch (Exception e) {

				// Any unexpected failure while checking a constraint is logged as a missing
				// metric, and the loop moves on to the next constraint.
				String errorString = AnalysisUtil.INTEGRITY_CHECK_METRIC_NOT_FOUND_ID;
				log = addToLogString(log, "Error", errorString);

				Log.getInstance().logError(
						"Unexpected exception encountered processing integrity checks for trial: " + trial.displayName(),
						e);

			}

		}

		boolean isFixedDuration = trial.getTestDefinition().getRecordType() == RecordDurationType.FIXED;

		if (isFixedDuration) {

			// Example: a 30 s test with 3 s start and 2 s end delays expects 35 s, and the 1 s
			// buffer lowers the limit to 34 s, so a 33.5 s recording is flagged
			// INCOMPLETE_RECORDING.
			int buffer = 1; // 1 second buffer

			double testDuration = trial.getTestDefinition().getRecordDurationSeconds();

			// Duration comes from the raw upload file, not the trial field; if it is null, the
			// length check is skipped.
			Double trialDuration = ApdmHDFUtils.getDuration(getDataUploadFilePath(trial, dataFolderPath));

			double startDelay = trial.getTestDefinition().getStartDelay();

			double endDelay = trial.getTestDefinition().getEndDelay();

			if (trialDuration != null && trialDuration < (testDuration + startDelay + endDelay - buffer)) {

				String messageId = AnalysisUtil.INTEGRITY_INCOMPLETE_RECORDING_ID;

				String severity = getAnalysisMessageSeverity(messageId, analysisErrorMapString,
						integrityConstraintErrorMapString);

				log = addToLogString(log, severity, messageId);

				Log.getInstance().logWarning("Trial stopped before full duration.");

			}

		}

		// The new entries are appended after the existing log with :::, with no duplicate check
		// against entries already there.
		if (!log.isEmpty()) {

			if (trial.getLog().isEmpty()) {

				trial.setLog(log);

			} else {

				trial.setLog(trial.getLog() + ":::" + log);

			}

		}

		return true;

	}

	/**
	 * Walks every Trial the TransformManager holds, skipping deleted ones, and marks every metric
	 * of each trial deleted while removing it from the list it iterates.
	 */
	public static void clearPersistedMetrics() {

		Collection<Trial> trials = TransformManager.get().getCollection(Trial.class);

		for (Trial trial : trials) {

			if (trial.provideDeleted()) {

				continue;

			}

			Iterator<Metric> iterator;

			try {

				iterator = trial.provideMetricsAsList().iterator();

			} catch (Exception e) {

				e.printStackTrace();

				// A failure caused by an InvocationException is reported as an offline failure;
				// either way that trial is skipped and the loop continues.
				if (e.getCause() instanceof InvocationException) {

					Log.getInstance().logError("Could not retrieve Trial metrics while offline.");

				} else {

					Log.getInstance().logError("Could not retrieve Trial metrics.");

				}

				continue;

			}

			while (iterator.hasNext()) {

				Metric metric = iterator.next();
				iterator.remove();
				metric.setDeleted(true);

			}

			Log.getInstance().logInfo("Removed metrics from " + trial.getTestDefinition().getTestName()
					+ " trial recorded on " + trial.getDate());

		}

	}

	/**
	 * Builds the argument list for the external analysis program: the program path, then -s start
	 * delay, -e end delay, -i input, -o output and -L warn, an optional second program run, the
	 * joint-angle options, and finally the test-specific arguments collected in
	 * additionalArguments.
	 */
	public static List<String> generateAnalysisCommand(Trial trial, String dataFolderPath, String analysisAppsFolderPath,
			String analysisOutputFolderPath, boolean computeJointAngles) {

		// Paths are made absolute because they are passed as arguments to a separate program.
		File dataFolder = new File(dataFolderPath);
		dataFolderPath = dataFolder.getAbsolutePath();

		File analysisAppsFolder = new File(analysisAppsFolderPath);
		analysisAppsFolderPath = analysisAppsFolder.getAbsolutePath();

		File analysisOutptuFolder = new File(analysisOutputFolderPath);
		analysisOutputFolderPath = analysisOutptuFolder.getAbsolutePath();

		List<String> command = new ArrayList<String>();

		/* the input file path is the path to the file to be analyzed. */
		String inputFilePath = getDataUploadFilePath(trial, dataFolderPath);

		String analysisFileName = trial.provideAnalysisFileName();

		/* the output file path is the path to write the results to */
		String outputFilePath = analysisOutputFolderPath + File.separator + analysisFileName;

		boolean specifyStartAndEndTimes = true;

		/* the script to call */
		String script = "";

		String testName = trial.getTestDefinition().getTestName();

		File outputFile = new File(outputFilePath);

		// An old results file is deleted so that, if the new run writes nothing, addMetrics finds
		// no file and reports NO_RESULTS instead of reading stale results.
		if (outputFile.exists()) {

			outputFile.delete();

		}

		List<String> additionalArguments = new ArrayList<String>();

		// The start delay is kept as a string so some branches can override it with "0".
		String startDelay = String.valueOf(trial.getTestDefinition().getStartDelay());

		if (testName.equals("Sway") || testName.equals("CTSIB") || testName.equals("mBESS")
				|| testName.equals("BESS")) {

			script = "AnalyzeSway";
			String os = System.getProperty("os.name");
			// The empty branch keeps the bare program name on Linux and Mac OS X; on any other OS
			// name ".exe" is appended. Every branch below repeats this pattern.
			if (os.equals("Linux") || os.equals("Mac OS X")) {
			} else {
				script = "AnalyzeSway.exe";
			}

			// Trials timestamped before this cutoff pass 0 as the -s start delay.
			if (trial.getDate().getTime() < 1446336000000L) { // date comparison for Nov 1 2015

				startDelay = "0";

			}

		} else if (testName.equals("Walk")) {

			script = "AnalyzeWalk";
			String os = System.getProperty("os.name");
			if (os.equals("Linux") || os.equals("Mac OS X")) {
			} else {
				script = "AnalyzeWalk.exe";
			}

			if (computeJointAngles) {
				additionalArguments.add("-k");
			}

			// Always passed for Walk, after the optional -k.
			additionalArguments.add("--skipAnkleGait");

		} else if (testName.equals("SAW")) {

			script = "AnalyzeSAW";
			String os = System.getProperty("os.name");
			if (os.equals("Linux") || os.equals("Mac OS X")) {
			} else {
				script = "AnalyzeSAW.exe";
			}
			if (trial.getDate().getTime() < 1446336000000L) { // date comparison for Nov 1 2015

				startDelay = "0";

			}

		} else if (testName.equals("TUG")) {

			script = "AnalyzeTUG";
			String os = System.getProperty("os.name");
			if (os.equals("Linux") || os.equals("Mac OS X")) {
			} else {
				script = "AnalyzeTUG.exe";
			}

		} else if (testName.equals("Sit to Stand")) {

			script = "Analyze5xSitStand";
			String os = System.getProperty("os.name");
			if (os.equals("Linux") || os.equals("Mac OS X")) {
			} else {
				script = "Analyze5xSitStand.exe";
			}

		} else if (testName.equals("Dive")) {

			script = "AnalyzeDive";
			String os = System.getProperty("os.name");
			if (os.equals("Linux") || os.equals("Mac OS X")) {
			} else {
				script = "AnalyzeDive.exe";
			}

		} else if (testName.equals("360 Degree Turn")) {

			script = "Analyze360Turn";
			String os = System.getProperty("os.name");
			if (os.equals("Linux") || os.equals("Mac OS X")) {
			} else {
				script = "Analyze360Turn.exe";
			}

		} else if (testName.equals("Pommel Horse")) {

			script = "AnalyzePommelHorse";
			String os = System.getProperty("os.name");
			if (os.equals("Linux") || os.equals("Mac OS X")) {
			} else {
				script = "AnalyzePommelHorse.exe";
			}

		} else if (testName.equals("Free Form") || testName.equals("Calibration Pose")) {

			script = "AnalyzeJointAngles";
			String os = System.getProperty("os.name");
			if (os.equals("Linux") || os.equals("Mac OS X")) {
			} else {
				script = "AnalyzeJointAngles.exe";
			}

		} else if (TestTypesTBI.getInstance().getTestTypes().contains(testName)) {

			script = "AnalyzeMTBI";
			String os = System.getProperty("os.name");
			if (os.equals("Linux") || os.equals("Mac OS X")) {
			} else {
				script = "AnalyzeMTBI.exe";
			}

			// Example: "Vertical Standing" gets -v and -g, "Vertical Walking" only -v, and a TBI
			// test on neither list gets neither flag.
			if (trial.getTestDefinition().getTestName().equals("Head and Eyes Separate:Up-Down")
					|| trial.getTestDefinition().getTestName().equals("Head and Eyes Together:Up-Down")
					|| trial.getTestDefinition().getTestName().equals("Balance with Head Turns:Up-Down")
					|| trial.getTestDefinition().getTestName().equals("Walking with Head Turns:Up-Down")
					|| trial.getTestDefinition().getTestName().equals("Vertical Standing")
					|| trial.getTestDefinition().getTestName().equals("Vertical Walking")
					|| trial.getTestDefinition().getTestName().equals("Core Vertical Standing")
					|| trial.getTestDefinition().getTestName().equals("Core Vertical Walking")) {

				additionalArguments.add("-v");

			} else if (trial.getTestDefinition().getTestName().equals("Head and Eyes Separate:Side-Side")
					|| trial.getTestDefinition().getTestName().equals("Head and Eyes Together:Side-Side")
					|| trial.getTestDefinition().getTestName().equals("Balance with Head Turns:Side-Side")
					|| trial.getTestDefinition().getTestName().equals("Walking with Head Turns:Side-Side")
					|| trial.getTestDefinition().getTestName().equals("Horizontal Standing")
					|| trial.getTestDefinition().getTestName().equals("Horizontal Walking")
					|| trial.getTestDefinition().getTestName().equals("Core Horizontal Standing")
					|| trial.getTestDefinition().getTestName().equals("Core Horizontal Walking")) {

				additionalArguments.add("-z");

			}

			if (trial.getTestDefinition().getTestName().equals("Head and Eyes Separate:Up-Down")
					|| trial.getTestDefinition().getTestName().equals("Head and Eyes Together:Up-Down")
					|| trial.getTestDefinition().getTestName().equals("Balance with Head Turns:Up-Down")
					|| trial.getTestDefinition().getTestName().equals("Vertical Standing")
					|| trial.getTestDefinition().getTestName().equals("Core Vertical Standing")
					|| trial.getTestDefinition().getTestName().equals("Head and Eyes Separate:Side-Side")
					|| trial.getTestDefinition().getTestName().equals("Head and Eyes Together:Side-Side")
					|| trial.getTestDefinition().getTestName().equals("Balance with Head Turns:Side-Side")
					|| trial.getTestDefinition().getTestName().equals("Horizontal Standing")
					|| trial.getTestDefinition().getTestName().equals("Core Horizontal Standing")) {

				// stationary tests only

				additionalArguments.add("-g");

			}

		} else if (trial.getTestDefinition().getTestName().equals("ROM")) {

			script = "AnalyzePlanarROM";
			String os = System.getProperty("os.name");
			if (os.equals("Linux") || os.equals("Mac OS X")) {
			} else {
				script = "AnalyzePlanarROM.exe";
			}

			additionalArguments.add("-j");

			// -j is followed by a joint name derived from the condition name.
			String jointName = TestTypesMoveo.getInstance()
					.getJointFromConditionName(trial.getTestDefinition().getConditionName());

			additionalArguments.add(jointName);

		} else if (trial.getTestDefinition().getTestName().equals("Hand Pronation-Supination")
				|| trial.getTestDefinition().getTestName().equals("Fast Alternating Hand")) {

			// both of these tests use AnalyzeRotation, with the wrist given by the -x flag

			script = "AnalyzeRotation";
			String os = System.getProperty("os.name");
			if (os.equals("Linux") || os.equals("Mac OS X")) {
			} else {
				script = "AnalyzeRotation.exe";
			}

			additionalArguments.add("-x");

			String conditionName = trial.getTestDefinition().getConditionName();

			// A case-insensitive "left" in the condition selects the left side; every other
			// condition, including one naming no side, gets the right side. The later branches use
			// the same rule.
			if (conditionName.toLowerCase().contains("left")) {

				additionalArguments.add("LEFT_WRIST");

			} else {

				additionalArguments.add("RIGHT_WRIST");

			}

		} else if (trial.getTestDefinition().getTestName().equals("Toe Tapping")) {

			script = "AnalyzeRotation";
			String os = System.getProperty("os.name");
			if (os.equals("Linux") || os.equals("Mac OS X")) {
			} else {
				script = "AnalyzeRotation.exe";
			}

			additionalArguments.add("-x");

			String conditionName = trial.getTestDefinition().getConditionName();

			if (conditionName.toLowerCase().contains("left")) {

				additionalArguments.add("LEFT_FOOT");

			} else {

				additionalArguments.add("RIGHT_FOOT");

			}

		} else if (trial.getTestDefinition().getTestName().equals("Sensor Placement")) {

			script = "DetectLocation";
			String os = System.getProperty("os.name");
			if (os.equals("Linux") || os.equals("Mac OS X")) {
			} else {
				script = "DetectLocation.exe";
			}

			// Condition prefixes are matched in this order; a condition matching none adds no -x
			// argument.
			if (trial.getTestDefinition().getConditionName().startsWith("Left Wrist")) {

				additionalArguments.add("-x");

				additionalArguments.add("LEFT_WRIST");

			} else if (trial.getTestDefinition().getConditionName().startsWith("Right Wrist")) {

				additionalArguments.add("-x");

				additionalArguments.add("RIGHT_WRIST");

			} else if (trial.getTestDefinition().getConditionName().startsWith("Lumbar")) {

				additionalArguments.add("-x");

				additionalArguments.add("LUMBAR");

			} else if (trial.getTestDefinition().getConditionName().startsWith("Left Foot")) {

				additionalArguments.add("-x");

				additionalArguments.add("LEFT_FOOT");

			} else if (trial.getTestDefinition().getConditionName().startsWith("Right Foot")) {

				additionalArguments.add("-x");

				additionalArguments.add("RIGHT_FOOT");

			}

		} else if (trial.getTestDefinition().getTestName().equals("Tremor")) {

			script = "AnalyzeTremor";
			String os = System.getProperty("os.name");
			if (os.equals("Linux") || os.equals("Mac OS X")) {
			} else {
				script = "AnalyzeTremor.exe";
			}

		} else if (trial.getTestDefinition().getTestName().equals("Finger Tapping")) {

			script = "AnalyzeFingerTap";
			String os = System.getProperty("os.name");
			if (os.equals("Linux") || os.equals("Mac OS X")) {
			} else {
				script = "AnalyzeFingerTap.exe";
			}

			additionalArguments.add("-x");

			String conditionName = trial.getTestDefinition().getConditionName();

			if (conditionName.toLowerCase().contains("left")) {

				additionalArguments.add("LEFT_WRIST");

			} else {

				additionalArguments.add("RIGHT_WRIST");

			}

		} else if (trial.getTestDefinition().getTestName().equals("Finger Tapping")) {

			script = "AnalyzeFingerTap";
			String os = System.getProperty("os.name");
			if (os.equals("Linux") || os.equals("Mac OS X")) {
			} else {
				script = "AnalyzeFingerTap.exe";
			}

			additionalArguments.add("-x");

			String conditionName = trial.getTestDefinition().getConditionName();

			if (conditionName.toLowerCase().contains("left")) {

				additionalArguments.add("LEFT_WRIST");

			} else {

				additionalArguments.add("RIGHT_WRIST");

			}

		} else if (trial.getTestDefinition().getTestName().equals("Heel Slide")) {

			script = "AnalyzeHeelShin";
			String os = System.getProperty("os.name");
			if (os.equals("Linux") || os.equals("Mac OS X")) {
			} else {
				script = "AnalyzeHeelShin.exe";
			}

			additionalArguments.add("-x");

			String conditionName = trial.getTestDefinition().getConditionName();

			if (conditionName.toLowerCase().contains("left")) {

				additionalArguments.add("LEFT_FOOT");

			} else {

				additionalArguments.add("RIGHT_FOOT");

			}

		} else if (trial.getTestDefinition().getTestName().equals("Finger to Nose")) {

			script = "AnalyzeFingerToNose";
			String os = System.getProperty("os.name");
			if (os.equals("Linux") || os.equals("Mac OS X")) {
			} else {
				script = "AnalyzeFingerToNose.exe";
			}

			additionalArguments.add("-x");

			String conditionName = trial.getTestDefinition().getConditionName();

			if (conditionName.toLowerCase().contains("left")) {

				additionalArguments.add("LEFT_WRIST");

			} else {

				additionalArguments.add("RIGHT_WRIST");

			}

		} else if (trial.getTestDefinition().getTestName().equals("Heel Tapping")) {

			script = "AnalyzeLegAgility";
			String os = System.getProperty("os.name");
			if (os.equals("Linux") || os.equals("Mac OS X")) {
			} else {
				script = "AnalyzeLegAgility.exe";
			}

			additionalArguments.add("-x");

			String conditionName = trial.getTestDefinition().getConditionName();

			if (conditionName.toLowerCase().contains("left")) {

				additionalArguments.add("LEFT_FOOT");

			} else {

				additionalArguments.add("RIGHT_FOOT");

			}

		} else if (trial.getTestDefinition().getTestName().equals("Actigraphy")) {

			script = "AnalyzeActigraphy";
			String os = System.getProperty("os.name");
			if (os.equals("Linux") || os.equals("Mac OS X")) {
			} else {
				script = "AnalyzeActigraphy.exe";
			}

		} else if (trial.getTestDefinition().getTestName().equals("Passive Lumbar")) {

			script = "AnalyzeLumbarPassive";
			String os = System.getProperty("os.name");
			if (os.equals("Linux") || os.equals("Mac OS X")) {
			} else {
				script = "AnalyzeLumbarPassive.exe";
			}

		} else {

			// if it is anything else, just analyze the default
			script = "AnalyzeDefault";
			String os = System.getProperty("os.name");
			if (os.equals("Linux") || os.equals("Mac OS X")) {
			} else {
				script = "AnalyzeDefault.exe";
			}

		}

		// The program path is the first element of the list, as expected by a process launcher
		// taking an argument list.
		command.add(analysisAppsFolderPath + File.separator + script);

		if (specifyStartAndEndTimes) {

			command.add("-s");
			command.add(startDelay);
			command.add("-e");
			command.add(String.valueOf(trial.getTestDefinition().getEndDelay()));

		}

		command.add("-i");
		command.add(inputFilePath);

		command.add("-o");
		command.add(outputFilePath);

		command.add("-L");
		command.add("warn");

		if (trial.getTestDefinition().getTestName().equals("Passive Lumbar")) {

			// For Passive Lumbar, a && token and a second program run with the same input and
			// output files follow the first run's arguments in the same list.
			command.add("&&");

			script = "RunMobgap";
			String os = System.getProperty("os.name");
			if (os.equals("Linux") || os.equals("Mac OS X")) {
			} else {
				script = "RunMobgap.exe";
			}

			command.add(analysisAppsFolderPath + File.separator + script);

			command.add("-i");
			command.add(inputFilePath);

			command.add("-o");
			command.add(outputFilePath);

			command.add("--metricDefinitions");
			command.add(analysisAppsFolderPath + File.separator + "metric_definitions.json");

			command.add("--messageCodes");
			command.add(analysisAppsFolderPath + File.separator + "message_codes.tsv");

			command.add("--subjectHeight");

			// Height is taken as centimetres and passed in metres, e.g. 175 becomes "1.75"; a null
			// or non-positive height falls back to "1.7".
			Integer subjectHeight = trial.getStudySubject().getHeight();

			if (subjectHeight != null && subjectHeight > 0) {

				Double subjectHeightMeters = ((double) subjectHeight / 100);

				command.add(subjectHeightMeters.toString());

			} else {

				command.add("1.7");

			}

		}

		if (computeJointAngles) {

			// Joint-angle options are only added when a partner trial exists and the test is not
			// Calibration Pose; -p gives the partner's raw file, and Free Form gets -p without -k.
			if (!testName.equals("Calibration Pose")) {

				if (trial.providePartnerTrial() != null) {

					if (!testName.equals("Free Form")) {

						command.add("-k");

					}

					command.add("-p");

					command.add(dataFolderPath + File.separator + trial.providePartnerTrial().getFileName());

				}

			}

		}

		// The test-specific arguments are added last, so for Passive Lumbar anything here would
		// follow the second program's arguments.
		for (String argument : additionalArguments) {

			command.add(argument);

		}

		// The output folder is created so the external program can write its results there.
		new File(analysisOutputFolderPath).mkdirs();

		// sanity checks

		assert (new File(analysisAppsFolderPath).exists());

		Log.getInstance().logInfo("Analysis command: " + command.toString());

		return command;

	}

	/**
	 * The raw recording is the trial's data upload file name inside dataFolderPath; the analysis
	 * command, annotation parsing, the duration check and rawDataExists all use this same path.
	 */
	private static String getDataUploadFilePath(Trial trial, String dataFolderPath) {

		return dataFolderPath + File.separator + trial.getDataUpload().getFileName();

	}

	/**
	 * Looks up eng.<messageId>.Recipient first in the study's analysis error map, then in the
	 * integrity constraint map; a lookup that throws in both maps, or a value other than the four
	 * recipient constants, gives "All".
	 */
	public static String getAnalysisMessageRecipient(HasStudy hasStudy, String messageId) {

		String analysisErrorMapString = hasStudy.provideStudy().properties().provideAnalysisErrorMap();

		String integrityConstraintErrorMapString = hasStudy.provideStudy().properties()
				.provideIntegrityConstraintErrorMap();

		String localeString = "eng";

		String output = "";

		try {

			output = (String) new JSONPath(
					localeString + "." + messageId + ".Recipient").getWithin(analysisErrorMapString).get();

		} catch (Exception e) {

			try {

				output = (String) new JSONPath(
						localeString + "." + messageId + ".Recipient").getWithin(integrityConstraintErrorMapString).get();

			} catch (Exception e1) {

				Log.getInstance()
						.logError("Could not find analysisErrorMap or integrityConstraintErrorMap Recipient lookup for locale: eng key: " + messageId);

			}

		}
        if (!output.equals(operatorRecipient) && !output.equals(analystRecipient) && !output.equals(developerRecipient)
                && !output.equals(allRecipient)) {

            return allRecipient;

        }

		return output;

	}

	/**
	 * Same two-map lookup for eng.<messageId>.Severity. Only "Info", "Warning" and "Error" are
	 * accepted; any other looked-up string, and the empty string left when both lookups throw,
	 * become "Error".
	 */
	public static String getAnalysisMessageSeverity(String messageId, String analysisErrorMapString,
			String integrityConstraintErrorMapString) {

		String localeString = "eng";

		String output = "";

		try {

			output = (String) new JSONPath(
					localeString + "." + messageId + ".Severity").getWithin(analysisErrorMapString).get();

		} catch (Exception e) {

			try {

				output = (String) new JSONPath(
						localeString + "." + messageId + ".Severity").getWithin(integrityConstraintErrorMapString).get();

			} catch (Exception e1) {

				Log.getInstance()
						.logError("Could not find analysisErrorMap or integrityConstraintErrorMap Severity lookup for locale: eng key: " + messageId);

			}

		}

		if (!output.equals("Info") && !output.equals("Warning") && !output.equals("Error")) {

			return "Error";

		}

		return output;

	}

	/**
	 * True when some definition matches the metric's name, class and group. For a bilateral
	 * definition the metric name loses its last two characters before comparing, so "Cadence L"
	 * matches "Cadence".
	 */
	private static boolean metricDefined(Metric metric, List<MetricDefinition> metricDefinitions) {

		for (MetricDefinition metricDefinition : metricDefinitions) {

			String metricDefinitionName = metricDefinition.getName();
			String metricName = metric.getMetricName();

			if (metricDefinition.getSymmetry() == MetricDefinition.MetricSymmetry.BILATERAL) { /* bilateral */
				// if it's bilateral, the name should look like <name> L or <name> R, so
				// strip the last two characters
				if (metricName.length() < 2) { // check for valid length
					continue;
				}
				metricName = metricName.substring(0, metricName.length() - 2);
			}

			if (metricDefinitionName.equals(metricName)) {

				if (metric.getMetricClass().equals(metricDefinition.getMetricClass())) {

					if (metric.getMetricGroup().equals(metricDefinition.getGroupName())) {

						return true;

					}

				}

			}

		}

		return false;

	}

	/**
	 * Reads annotation labels and start times from the raw recording. On a parse failure it logs
	 * and returns an empty map, and the file is closed either way.
	 */
	public static Map<String, List<Double>> parseHDFAnnotations(String hdfRecordingFilePath) {

		Map<String, List<Double>> annotationMap = new HashMap<String, List<Double>>();

		H5File file = HDFUtils.openFileReadOnly(hdfRecordingFilePath);

		try {

			annotationMap = ApdmHDFFile.parseHDFAnnotations(file);

		} catch (Exception e) {

			Log.getInstance().logError("Could not parse file for annotations file at: " + hdfRecordingFilePath);

		} finally {

			if (file != null) {

				try {
					file.close();
				} catch (HDF5Exception e) {
					e.printStackTrace();
				}

			}

		}

		return annotationMap;

	}

	/**
	 * Converts each member of the output file's /Messages group into a Severity::code entry and
	 * replaces the trial log with the result. Returns false only if reading the messages fails.
	 */
	public static boolean parseMessages(H5File file, Trial trial, String analysisErrorMapString,
			String integrityConstraintErrorMapString) {

		String messageString = "";

		try {

			Group messageGroup = (Group) HDFUtils.findObjectByPath(file, "/Messages");

			if (messageGroup == null) {

				// With no /Messages group the method returns before setLog, so the trial log keeps
				// its previous contents.
				return true;

			}

			List<HObject> messages = messageGroup.getMemberList();

			for (HObject message : messages) {

				// Each member's messageCode attribute supplies the code; addToLogString drops
				// repeated codes with the same severity.
				String messageId = HDFUtils.getAttributeStringValue(message, "messageCode");

				/* this looks up the severity for the message code in the study's error maps; unknown codes are
				 * treated as errors */

				String severity = getAnalysisMessageSeverity(messageId, analysisErrorMapString,
						integrityConstraintErrorMapString);

				messageString = addToLogString(messageString, severity, messageId);

			}

		} catch (Exception ex) {

			String errorString = AnalysisUtil.ANALYSIS_ERROR_CANT_PARSE_MESSAGES_ID;
			messageString = addToLogString(messageString, "Error", errorString);

			Log.getInstance().logError("Can't parse the analysis messages", ex);
			// On failure the log holds whatever entries were read before the error plus
			// Error::CANT_PARSE_MESSAGES.
			trial.setLog(messageString);

			return false;

		}

		trial.setLog(messageString);

		return true;

	}

	/**
	 * Only checks that the raw upload file exists; it doesn't open or validate it.
	 */
	public static boolean rawDataExists(Trial trial, String dataFolderPath) {

		String inputFilePath = getDataUploadFilePath(trial, dataFolderPath);

		File rawDataFile = new File(inputFilePath);

		if (!rawDataFile.exists()) {

			return false;

		}

		return true;

	}

	/**
	 * Figures out appropriate TrialAnalysisStatus by parsing the log entries
	 * 
	 * @param trial
	 */
	public static void setTrialAnalysisStatus(Trial trial) {

		// Any Error entry gives ERROR regardless of order; a Warning only raises VALID to WARNING;
		// Info entries change nothing. Example: "Warning::A:::Error::B" gives ERROR, "Info::C"
		// gives VALID, and an empty log splits into one empty entry and stays VALID.
		String[] logEntries = trial.getLog().split(":::");

		Trial.TrialAnalysisStatus status = Trial.TrialAnalysisStatus.VALID;

		for (String logEntry : logEntries) {

			String[] logEntryParts = logEntry.split("::");

			String logType = logEntryParts[0];

			if (logType.equals("Warning") && status == Trial.TrialAnalysisStatus.VALID) {

				status = Trial.TrialAnalysisStatus.WARNING;

			} else if (logType.equals("Error")) {

				status = Trial.TrialAnalysisStatus.ERROR;

			}

		}

		trial.setAnalysisStatus(status);

	}

	/**
	 * Checks run in order: deleted, unrecorded, excluded or missing raw data always give false,
	 * even with force; after that, force gives true.
	 */
	public static boolean trialNeedsReanalyzing(Trial trial, String dataFolderPath, boolean force) {

		if (trial.provideDeleted()) {

			return false;

		}

		if (!trial.recorded()) {

			/* if it has no date, it hasn't been recorded and shouldn't be analyzed */
			return false;

		}

		if (!trial.getIncludeInAnalysis()) {

			return false;

		}

		if (!rawDataExists(trial, dataFolderPath)) {

			/* if the data upload isn't present at the dataUpload path then we can't analyze it */
			return false;

		}

		if (force) {

			/* if the user explicitly says to redo the analysis than we must */
			return true;

		}

		try {
			if (trial.provideMetricsAsList().isEmpty()) {

				/* if it has no metrics then it was probably added before it was analyzed, so we need to analyze it */
				return true;

			}
		} catch (Exception e) {
			// A failure to read the metrics is only printed, and the decision falls through to the
			// version check.
			e.printStackTrace();
		}

		// A trial analysed under a different analysis version than the current one for its test
		// name, or never stamped with one, is analysed again.
		if (trial.getAnalysisVersion() == null
				|| trial.getAnalysisVersion() != MetricDefinitionsUtil.getAnalysisVersion(trial.getTestName())) {

			/* update old trials with same analysis algorithms as the current analysis algorithms */
			return true;

		}

		/* otherwise just run the trial if its local status is set to "not analyzed" */
		if (trial.hasVisibleStatus() && trial.getAnalysisStatus().equals(Trial.TrialAnalysisStatus.NOT_ANALYZED)) {

			// Reached only when the stored version is current, so a visible NOT_ANALYZED status is
			// the last reason to run again.
			return true;

		} else {

			return false;

		}

	}

}
