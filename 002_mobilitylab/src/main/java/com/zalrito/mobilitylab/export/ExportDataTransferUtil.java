/*
 * Writes trial results as CSV data transfer files, along with a CSV specification (a data
 * dictionary describing each column and metric) and a plain-text notes file, in one of five format
 * versions chosen by the export options. The public entry points toDataTransferCSV and
 * printDataTransferSpecifications read the version from the ExportContentDefinition options and
 * dispatch to a per-version writer; an unknown version is rewritten to 5 in those shared options
 * before dispatch. Data writers group trials by test type and look up Measure definitions, plus
 * Event definitions in verbose mode. They expand bilateral metrics into left and right entries and
 * emit one row per metric value, or per mean and standard deviation. When the options ask for it,
 * the data writers also call the specification and notes writers, which share
 * printDataTransferMetricsSpecification for the metric table. I/O and lookup exceptions are
 * printed, and the export then continues or returns instead of propagating them.
 */
package com.zalrito.mobilitylab.export;

import au.com.bytecode.opencsv.CSVWriter;

import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.util.CommonUtils;

import com.zalrito.common.jvm.util.ArrayUtil;
import com.zalrito.common.jvm.util.MathUtil;
import com.zalrito.common.jvm.util.StringUtil;
import com.zalrito.common.util.AppContext;
import com.zalrito.common.util.Log;
import com.zalrito.mobilitylab.cs.export.ExportContentDefinition;
import com.zalrito.mobilitylab.cs.jobsbridge.JobToken;
import com.zalrito.mobilitylab.cs.modelproviders.MetricDefinitionsUtil;
import com.zalrito.mobilitylab.cs.modelproviders.TestTypesUtil;
import com.zalrito.mobilitylab.cs.models.MetricDefinition;
import com.zalrito.mobilitylab.cs.persistent.FileNameFormatter;
import com.zalrito.mobilitylab.cs.persistent.Metric;
import com.zalrito.mobilitylab.cs.persistent.Trial;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Handles the data transfer export. Contains
 * some top level delegator methods that invoke the correct
 * version of an export.
 */
public class ExportDataTransferUtil {
	/**
	 * The newest format number; the dispatchers below fall back to the same number, 5, for any
	 * version they do not recognise.
	 */
	static final int CURRENT_DATA_TRANSFER_CSV_VERSION = 5;		
	/**
	 * Version 1 base columns, eight in all. Their order must match the baseValues array built for
	 * version 1 in toDataTransferCSV_v1_v2 and the description rows in the v1/v2 specification.
	 */
	static final String[] DATA_TRANSFER_SPECIFICATION_BASE_HEADERS_v1 =
			new String[] {"STUDYID", "SUBJECTID", "DATETIME", "FILENAME", "CONDITION", "NOTES", "LOG", "VERSION"};
	/**
	 * Version 2 base columns: the v1 set with TIMEZONE inserted after DATETIME, nine in all.
	 */
	static final String[] DATA_TRANSFER_SPECIFICATION_BASE_HEADERS_v2 =
			new String[] {"STUDYID", "SUBJECTID", "DATETIME", "TIMEZONE", "FILENAME", "CONDITION", "NOTES", "LOG", "VERSION"};
	/**
	 * Versions 3 and 4 are long-format files whose only base column is the trial ID. Every other
	 * trial field is written as a metadata row instead of a column.
	 */
	static final String[] DATA_TRANSFER_SPECIFICATION_BASE_HEADERS_v3_v4 =
			new String[] {"TRIAL_ID"};
	/**
	 * Version 5 base columns, nineteen in all. TRIAL_UPLOAD_DATE is removed from a copy at export
	 * time when upload dates are not exported, leaving eighteen. The order must match baseValues1,
	 * the optional upload date and baseValues2 in toDataTransferCSV_v5.
	 */
	static final String[] DATA_TRANSFER_SPECIFICATION_BASE_HEADERS_v5 =
			new String[] {"STUDY_ID", "SUBJECT_ID", "SUBJECT_DOB", "TEST_SEQUENCE", "TEST_NAME", "TEST_CONDITION",
					"TEST_REPETITION", "TRIAL_ID", "TRIAL_DATETIME", "TRIAL_TIMEZONE", "TRIAL_FILENAME", "TRIAL_DURATION",
					"TRIAL_CHECKSUM", "TRIAL_UPLOAD_DATE", "TRIAL_NOTES", "TRIAL_CONFIRMATION_STATUS", "TRIAL_CONFIRMATION_REASON",
					"TRIAL_ANALYSIS_LOG", "TRIAL_ANALYSIS_STATUS"};

	/**
	 * Fixed instant used only to build example cells in the specifications, so the example stays
	 * the same from run to run.
	 */
	static long exampleTimeMS = 1543350234123l;
	/**
	 * The same instant in whole seconds: 1543350234123 / 1000 truncates to 1543350234.
	 */
	static long exampleTimeS = 1543350234l;
	
	/**
	 * Formats a trial or upload date for a data row. The two epoch keywords bypass
	 * SimpleDateFormat. For 1543350234123 ms, "epochMilliseconds" gives "1543350234123" and
	 * "epochSeconds" gives "1543350234", because integer division truncates. Any other string is
	 * used as a SimpleDateFormat pattern in the US locale. dateTimeFormat must be non-null, since
	 * equals is called on it. exportDef is only consulted on the pattern path.
	 */
	public static String getDateTimeString(ExportContentDefinition exportDef, String dateTimeFormat, Date date, String timeZoneString) {
		String dateTimeString;
		if ( dateTimeFormat.equals("epochMilliseconds") ) {
			dateTimeString = Long.toString(date.getTime());
		} else if ( dateTimeFormat.equals("epochSeconds") ) {
			dateTimeString = Long.toString(date.getTime()/1000);
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat(dateTimeFormat, Locale.US);
			// UTC is the starting zone, so the UTC option needs no further work. Every branch
			// below runs only when that option is off.
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			if (!exportDef.getExportOptions().isTrialDateFormatUTC()) {
				// A trial with no stored zone name is formatted in the JVM default zone, so such
				// trials can format differently on machines with different default zones.
				if (CommonUtils.isNullOrEmpty(timeZoneString)) {
					TimeZone timezone = TimeZone.getDefault();
					sdf.setTimeZone(TimeZone.getTimeZone(timezone.getID()));
				} else if (Arrays.asList(TimeZone.getAvailableIDs()).contains(timeZoneString)) {
					sdf.setTimeZone(TimeZone.getTimeZone(timeZoneString));
				} else {
					// Map abbreviated US timezone names to their region timezones
					switch(timeZoneString) {
						case "EST":
						case "EDT":
							sdf.setTimeZone(TimeZone.getTimeZone("EST5EDT"));
							break;
						case "CST":
						case "CDT":
							sdf.setTimeZone(TimeZone.getTimeZone("CST6CDT"));
							break;
						case "MST":
						case "MDT":
							sdf.setTimeZone(TimeZone.getTimeZone("MST7MDT"));
							break;
						case "PST":
						case "PDT":
							sdf.setTimeZone(TimeZone.getTimeZone("PST8PDT"));
							break;
						default:
							TimeZone timezone = TimeZone.getDefault();
							sdf.setTimeZone(TimeZone.getTimeZone(timezone.getID()));
					}
				}

			}
			// A new SimpleDateFormat is built on every call, so no formatter state is shared
			// between calls or threads.
			dateTimeString = sdf.format(date);
		}
		return dateTimeString;
	}

	/**
	 * Print the data dictionary to a CSV file
	 * @param headers The data transfer specification headers
	 * @param csvWriter The CSV writer
	 */
	private static void printDataTransferMetricsSpecification(ExportContentDefinition exportDef, String testType, String[] headers, CSVWriter csvWriter) {
		// Passes no written-metrics list, so nothing is deduplicated. Each v1–v4 specification
		// file describes a single test type, so repeats cannot arise there.
		printDataTransferMetricsSpecification(exportDef, testType, headers, csvWriter, null);
	}

	/**
	 * Print the data dictionary to a CSV file
	 * @param writtenMetrics Optional list of metric identifiers that have already been written, used to skip
	 * metrics that have already been printed
	 */
	private static void printDataTransferMetricsSpecification(ExportContentDefinition exportDef, String testType, String[] headers, CSVWriter csvWriter, List<String> writtenMetrics) {
		List<MetricDefinition> metricDefinitions = null;
		List<MetricDefinition> eventDefinitions = null;
		try {
			// A lookup or filter failure is printed and treated as "no measures", so the method
			// then returns quietly for this test type.
			metricDefinitions = MetricDefinitionsUtil.getMetricDefinitionsByTestNameAndClass(testType, "Measure");
			metricDefinitions  = exportDef.getExportOptions().filterMetricDefinitionsForExport(metricDefinitions);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if ( metricDefinitions == null ) {
			metricDefinitions = new ArrayList<>();
		}
		// Sort by full name
		Collections.sort(metricDefinitions, new MetricDefinition.MetricDefinitionByFullyQualifiedDisplayName());
		// A test type with no exportable measures writes nothing, even if it has event
		// definitions, because events are fetched only after this check.
		if ( metricDefinitions.isEmpty() ) {
			return;
		}

		// get events
		try {
			eventDefinitions = MetricDefinitionsUtil.getMetricDefinitionsByTestNameAndClass(testType, "Event");
			eventDefinitions  = exportDef.getExportOptions().filterMetricDefinitionsForExport(eventDefinitions);
			if ( eventDefinitions != null ) {
				metricDefinitions.addAll(eventDefinitions);
			}
		} catch (Exception e) {
			Log.getInstance().logInfo("No events found for test type " + testType + ".");
		}

		
		if ( metricDefinitions == null || metricDefinitions.isEmpty() ) {
			Log.getInstance().logWarning(
					"No metrics found for test type " + testType + ". Skipping data dictionary generation.");
			return;
		}

		for ( MetricDefinition metricDefinition : metricDefinitions) {
			// A single empty side means the metric is written once with no suffix. A bilateral
			// metric is written twice, once per side.
			String[] sides = new String[] { "" };
			
			// If metric is bilateral, handle left and right sides
			if ( metricDefinition.getSymmetry() == MetricDefinition.MetricSymmetry.BILATERAL ) {
				sides = new String[] { "L", "R" };
			}

			for (String side: sides) {
				String[] values = new String[headers.length];
				String metricName;
				if (metricDefinition.getMetricClass() == "Measure") {
					metricName = metricDefinition.provideQualifiedMetricDisplayName();
				} else {
					metricName = metricDefinition.provideQualifiedMetricDisplayName() + " Timing";
				}
				values[0] = metricName;
				values[1] = metricDefinition.getIdentifier();
				// Zero decimal precision marks an integer metric. Any other precision is
				// documented as a float, and the example cell is set to match ("123" or "123.45").
				if ( metricDefinition.getDecimalPrecision() == 0 ) {
					values[2] = "Integer";
					values[8] = "123";
				} else {
					values[2] = "Float";
					values[8] = "123.45";
				}
				// Every metric is documented as 64bit, whether it is an integer or a float.
				values[3] = "64bit";
				values[4] = metricDefinition.getDefinition();
				// Missing units are written as an empty cell, not the text null.
				values[5] = metricDefinition.getUnits() == null ? "" : metricDefinition.getUnits();
				values[6] =	metricDefinition.getCardinality().name();
				values[7] = metricDefinition.getSymmetry().name();
				// Side suffixes are added after the base cells are filled. A bilateral metric with
				// ID "GLCC" is documented as "GLCC_L" and "GLCC_R", with " (Left)" and " (Right)"
				// added to its name. These IDs have the same form as the side IDs built by the
				// data writers.
				if ( side.equals("L") ) {
					values[0] += " (Left)";
					values[1] += "_L";
				} else if ( side.equals("R") ){
					values[0] += " (Right)";
					values[1] += "_R";
				}
				
				// Deduplication compares the suffixed ID. In a v5 specification, a metric shared
				// by several test types is therefore listed once, under the first type processed.
				// The list is updated in place and shared across calls, so the caller owns it for
				// the whole file.
				if ( writtenMetrics != null ) {
					if( writtenMetrics.contains(values[1]) )
						continue;
					writtenMetrics.add(values[1]);
				}
				csvWriter.writeNext(values);
			}
		}
		return;
	}
		
	/**
	 * Print the data transfer specification. Just calls one of the sub-methods based on version
	 */
	private static void printDataTransferSpecification(ExportContentDefinition exportDef, List<String> testTypes, String folderPath, List<Trial> trials) {
		// Versions 1 and 2, and versions 3 and 4, share a writer that branches internally on the
		// version number.
		int dtVersion = exportDef.getExportOptions().getDataTransferSpecificationVersion();
		switch (dtVersion) {
		case 1:
		case 2:
			printDataTransferSpecification_v1_v2(exportDef, testTypes, folderPath, trials);
			break;
		case 3:
		case 4:
			printDataTransferSpecification_v3_v4(exportDef, testTypes, folderPath, trials);
			break;
		case 5:
			printDataTransferSpecification_v5(exportDef, testTypes, folderPath);
			break;
		// An out-of-range version is replaced with 5 in the shared export options. Later reads of
		// the version, such as in file names or the notes file, also see 5.
		default:
			exportDef.getExportOptions().setDataTransferSpecificationVersion(5);
			printDataTransferSpecification_v5(exportDef, testTypes, folderPath);
			break;
		}
		
	}

	/**
	 * Generate a specification for the data transfers
	 * @param testTypes The test types to write a specification for
	 * @param folderPath The folder path to write the file
	 */
	private static void printDataTransferSpecification_v1_v2(ExportContentDefinition exportDef, List<String> testTypes, String folderPath, List<Trial> trials) {
		// Each test type gets its own specification file. The writer is created and closed inside
		// the loop, so each file is closed before the next one opens.
		for ( String testType : testTypes ) {
			CSVWriter csvWriter = null;
			try {
				// Percent signs are stripped before the name is made filename-friendly. This name
				// is used only when no custom format is set, giving for example "Walk_DTSv2.csv"
				// for test type Walk at version 2.
				String safeTestType = StringUtil.makeStringFilenameSafe( testType.replace("%", "") );
				String customFileNameFormat = exportDef.getExportOptions().getDataTransferSpecificationFileNameFormat();
				int dtVersion = exportDef.getExportOptions().getDataTransferSpecificationVersion();

				// Use the custom file name format if one is set
				String filePathName;

				if (customFileNameFormat == null || customFileNameFormat.isEmpty()) {
					filePathName = safeTestType + "_DTSv"+dtVersion;
				} else {
					// A custom format is expanded by the registered FileNameFormatter using the
					// given trials. The test type is not passed in, so if the format yields the
					// same name for several types, each type writes to that same path in turn.
					FileNameFormatter formatter = Registry.impl(FileNameFormatter.class);
					filePathName = formatter.generateCustomFileName(customFileNameFormat, exportDef, trials);
				}
				// Both the default and the custom name go through makeStringFilenameSafe before
				// the folder and ".csv" are added, so the folder path itself is left as given.
				filePathName = StringUtil.makeStringFilenameSafe(filePathName);
				filePathName = folderPath + File.separator + filePathName + ".csv";

				try {
					// UTF-8 is set explicitly so the output does not depend on the platform
					// default encoding. The notes file counts character lengths in UTF-8.
					Writer fstream = new OutputStreamWriter(new FileOutputStream(filePathName), StandardCharsets.UTF_8);
					csvWriter = new CSVWriter(fstream, ',');
				} catch (IOException e) {
					e.printStackTrace();
					// Returning here abandons the remaining test types too. The finally block
					// still runs but has no writer to close.
					return;
				}

				// Write headers
				String[] headers = {"Column Name", "Variable ID", "Data Type", "Length", "Description", "Units", "Example"};
				csvWriter.writeNext(headers);

				csvWriter.writeNext(new String[] {"Study Name","STUDYID",       "Char",    "255",  "The name of the exported study", "", "PharmaXK1"});
				csvWriter.writeNext(new String[] {"Subject Public ID","SUBJECTID","Char",    "255",  "The public (non-identifying) ID of the subject", "", "S12345"});
				// The DATETIME row depends on the configured trial date format. A null format or
				// "epochMilliseconds" is documented as a 64-bit integer with example
				// 1543350234123, and "epochSeconds" with example 1543350234. Any other pattern is
				// documented as a 255-character string, with the pattern in the units cell and the
				// example instant formatted with it.
				String trialDateFormat = exportDef.getExportOptions().getTrialDateFormat();
				String type = "Integer";
				String size = "64bit";
				String exampleDateFormat = "";
				String exampleDateValue = "";
				if ( trialDateFormat == null || trialDateFormat.equals("epochMilliseconds") ) {
					exampleDateFormat = "Milliseconds since midnight, January 1, 1970 (epoch/unix time)";
					exampleDateValue = Long.toString(exampleTimeMS);
				} else if ( trialDateFormat.equals("epochSeconds") ) { 
					exampleDateFormat = "Seconds since midnight, January 1, 1970 (epoch/unix time)";
					exampleDateValue = Long.toString(exampleTimeS);
				} else {
					// The example is formatted in UTC only when the UTC option is on. Otherwise
					// SimpleDateFormat keeps the JVM default zone, so the example cell can differ
					// between machines.
					Date exampleDate = new Date(exampleTimeMS);
					SimpleDateFormat sdf = new SimpleDateFormat(trialDateFormat, Locale.US);
					if ( exportDef.getExportOptions().isTrialDateFormatUTC() ) {
						sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					}
					type = "Char";
					size = "255";
					exampleDateFormat = trialDateFormat;
					exampleDateValue = sdf.format(exampleDate);
				}
				csvWriter.writeNext(new String[] {"Trial Date/Time", "DATETIME",       type,    size,  "The time of the start of the trial", 
						exampleDateFormat, exampleDateValue});
				// Only version 2 data files have a TIMEZONE column, so its description row is
				// added only for that version.
				if ( dtVersion == 2 ) {
					csvWriter.writeNext(new String[] {"Trial Timezone", "TIMEZONE",       "Char",    "40",  "Timezone identifier from the TZ database", "", "America/Los_Angeles"});
				}
				csvWriter.writeNext(new String[] {"Trial Filename","FILENAME",     "Char",    "255",  "The file name of the raw recording", "", "20181127-122354123_Sway.h5"});
				csvWriter.writeNext(new String[] {"Trial Condition", "CONDITION",    "Char",    "255",  "The condition name for the test being administered", "", "Eyes Closed, Firm Surface"});
				csvWriter.writeNext(new String[] {"Trial Notes", "NOTES",        "Char",    "2048", "User entered notes about the recorded trial", "", "Subject stumbled after first turn"});
				csvWriter.writeNext(new String[] {"Trial Analysis Log", "LOG",          "Char",    "2048", "Automated information, warnings, or errors provided about the recording", "", 
						"Info::No sternum sensor found in recording. Lean angle will not be calculated."});
				csvWriter.writeNext(new String[] {"Trial Analysis Version","VERSION",      "Integer", "32bit", "The version of the algorithm applied to the recording", "", "3"});
				csvWriter.writeNext(new String[] {"Variable Name", "VARIABLE_NAME", "Char",    "255",  "The full name of the output variable", "", "Gait/Lower Limb - Cadence (Left)"});
				csvWriter.writeNext(new String[] {"Variable ID", "VARIABLE_ID",   "Char",    "255",  "The compact, machine readable variable ID", "", "GLCC_L"});
				csvWriter.writeNext(new String[] {"Variable Value", "VALUE",         "Integer or Float","64bit","The value of the output variable", "", "123 or 123.45"});
				csvWriter.writeNext(new String[] {"Variable Sequence", "SEQUENCE",      "Integer", "32bit", "(Verbose export only) For metrics with multiple values within one trial (cardinality==MANY), " +
						"this indicates the sequence of the metric within the trial", "", "4"});
				// Two empty rows separate the column section from the metric table that follows.
				csvWriter.writeNext(new String[] {});
				csvWriter.writeNext(new String[] {});

				// Write headers
				headers = new String[]{"Metric Name", "Metric ID","Data Type","Length","Description","Units","Cardinality","Symmetry", "Example"};
				csvWriter.writeNext(headers);
				printDataTransferMetricsSpecification(exportDef, testType, headers, csvWriter);
			} finally {
				// Closing the opencsv writer flushes it and closes the underlying file stream. A
				// close failure is printed and does not stop the next test type.
				try {
					if ( csvWriter != null ) {
						csvWriter.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Generate a specification for the data transfers
	 * @param testTypes The test types to write a specification for
	 * @param folderPath The folder path to write the file
	 */
	private static void printDataTransferSpecification_v3_v4(ExportContentDefinition exportDef, List<String> testTypes, String folderPath, List<Trial> trials) {
		// Uses the same per-test-type file naming as v1/v2 but has three sections. The first
		// covers the columns of the long-format data file, the second the trial metadata variables
		// that appear there as rows, and the third the metric table.
		for ( String testType : testTypes ) {
			CSVWriter csvWriter = null;
			try {
				String safeTestType = StringUtil.makeStringFilenameSafe( testType.replace("%", "") );
				String customFileNameFormat = exportDef.getExportOptions().getDataTransferSpecificationFileNameFormat();
				int dtVersion = exportDef.getExportOptions().getDataTransferSpecificationVersion();

				// Use the custom file name format if one is set
				String filePathName;

				if (customFileNameFormat == null || customFileNameFormat.isEmpty()) {
					filePathName = safeTestType + "_DTSv"+dtVersion;
				} else {
					FileNameFormatter formatter = Registry.impl(FileNameFormatter.class);
					filePathName = formatter.generateCustomFileName(customFileNameFormat, exportDef, trials);
				}
				filePathName = StringUtil.makeStringFilenameSafe(filePathName);
				filePathName = folderPath + File.separator + filePathName + ".csv";

				try {
					Writer fstream = new OutputStreamWriter(new FileOutputStream(filePathName), StandardCharsets.UTF_8);
					csvWriter = new CSVWriter(fstream, ',');
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}

				// Write headers
				String[] headers = {"Column Name", "Column ID", "Data Type", "Length", "Description", "Units", "Example"};
				csvWriter.writeNext(headers);

				csvWriter.writeNext(new String[] {"Trial ID", "TRIAL_ID", "Integer","64bit",  "The unique identifier for the trial", "", "342"});
				csvWriter.writeNext(new String[] {"Variable Name", "VARIABLE_NAME", "Char",    "255",  "The full name of the output variable", "", "Gait/Lower Limb - Cadence (Left)"});
				csvWriter.writeNext(new String[] {"Variable ID", "VARIABLE_ID",   "Char",    "255",  "The compact, machine readable variable ID", "", "GLCC_L"});
				csvWriter.writeNext(new String[] {"Variable Value", "VALUE",         "Integer or Float","64bit","The value of the output variable", "", "123 or 123.45"});
				csvWriter.writeNext(new String[] {"Variable Sequence", "SEQUENCE",      "Integer", "32bit", "(Verbose export only) For metrics with multiple values within one trial (cardinality==MANY), " +
						"this indicates the sequence of the metric within the trial", "", "4"});
				csvWriter.writeNext(new String[] {});
				csvWriter.writeNext(new String[] {});

				// Metadata Headers
				String[] mheaders = {"Metadata Name", "Metadata ID", "Data Type", "Length", "Description", "Units", "Example"};
				csvWriter.writeNext(mheaders);

				csvWriter.writeNext(new String[] {"Study Name","STUDYID",       "Char",    "255",  "The name of the exported study", "", "PharmaXK1"});
				// Version 4 adds the test protocol, duration, analysis status and confirmation
				// rows, and allows the upload date row; version 3 leaves them out.
				if ( dtVersion >= 4 ) {
					csvWriter.writeNext(new String[] {"Test Protocol", "TESTPROTO", "Char",    "255",  "The name of the test protocol being run", "", "Week 1 Series"});
				}
				csvWriter.writeNext(new String[] {"Subject Public ID","SUBJECTID","Char",    "255",  "The public (non-identifying) ID of the subject", "", "S12345"});
				csvWriter.writeNext(new String[] {"Subject Date of Birth","SUBJECTDOB","Char",    "255",  "The date of birth of the subject (if and how specified)", "yyyy-MM-dd, yyyy-MM, YYYY", "1962-11-27"});
				String trialDateFormat = exportDef.getExportOptions().getTrialDateFormat();
				String type = "Integer";
				String size = "64bit";
				String exampleDateFormat = "";
				String exampleDateValue = "";
				String ISOFormat = "";
				// Same three date cases as v1/v2. For a custom pattern, though, the units cell
				// stays empty apart from the " [ISO 8601]" tag, which is added only for the exact
				// pattern yyyy-MM-dd'T'HH:mm:ssZ.
				if ( trialDateFormat == null || trialDateFormat.equals("epochMilliseconds") ) {
					exampleDateFormat = "Milliseconds since midnight, January 1, 1970 (epoch/unix time)";
					exampleDateValue = Long.toString(exampleTimeMS);
				} else if ( trialDateFormat.equals("epochSeconds") ) { 
					exampleDateFormat = "Seconds since midnight, January 1, 1970 (epoch/unix time)";
					exampleDateValue = Long.toString(exampleTimeS);
				} else {
					Date exampleDate = new Date(exampleTimeMS);
					SimpleDateFormat sdf = new SimpleDateFormat(trialDateFormat, Locale.US);
					if ( exportDef.getExportOptions().isTrialDateFormatUTC() ) {
						sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					}
					type = "Char";
					size = "255";
					exampleDateFormat = "";
					exampleDateValue = sdf.format(exampleDate);
					if ( trialDateFormat.equals("yyyy-MM-dd'T'HH:mm:ssZ") ) {
						ISOFormat = " [ISO 8601]";
					}
				}
				
				csvWriter.writeNext(new String[] {"Trial Date/Time", "DATETIME",       type,    size,  "The time of the start of the trial. This format is customizable.", exampleDateFormat+ISOFormat, exampleDateValue});
				csvWriter.writeNext(new String[] {"Trial Timezone", "TIMEZONE",       "Char",    "40",  "Timezone identifier from the TZ database", "", "America/Los_Angeles"});
				csvWriter.writeNext(new String[] {"Trial Filename","FILENAME",       "Char",    "255",  "The file name of the raw recording", "", "20181127-122354123_Sway.h5"});
				if ( dtVersion >= 4 ) {
					csvWriter.writeNext(new String[] {"Trial Duration", "DURATION", "Float", "64bit", "The recording duration of the trial", "s", "24.975"});
				}
				csvWriter.writeNext(new String[] {"File Checksum", "CHECKSUM", "Char", "32", "The md5 checksum the raw recording", "", "82f3df5058ed751fa2d70c608fb3527d"});	
				// The upload date row appears for version 4 when running on the server or linked
				// to the exchange, or for any version when the upload date is forced. It reuses
				// the type, size and example chosen above, because upload dates use the trial date
				// format.
				if (( dtVersion >= 4 && (AppContext.isServer() || AppContext.isAssociatedWithMobilityExchange())) || 
						exportDef.getExportOptions().isForceUploadDate() ) {
					csvWriter.writeNext(new String[] {"Trial Upload Date",       "UPLOAD_DATE",      type, size,  "The date the raw recording file was uploaded to the Mobility Exchange server." +
							" An empty field indicates that the file has not been uploaded.", exampleDateFormat + ISOFormat, exampleDateValue});
				}
				csvWriter.writeNext(new String[] {"Trial Condition", "CONDITION",    "Char",    "255",  "The condition name for the test being administered", "", "Eyes Closed, Firm Surface"});
				csvWriter.writeNext(new String[] {"Trial Notes", "NOTES",        "Char",    "2048", "User entered notes about the recorded trial", "", "Subject stumbled after first turn"});
				csvWriter.writeNext(new String[] {"Trial Analysis Log", "LOG",          "Char",    "2048", "Automated information, warnings, or errors provided about the recording", "", 
						"Info::No sternum sensor found in recording. Lean angle will not be calculated."});
				csvWriter.writeNext(new String[] {"Trial Analysis Version","VERSION",      "Integer", "32bit", "The version of the algorithm applied to the recording", "", "3"});
				if ( dtVersion >= 4 ) {
					csvWriter.writeNext(new String[] {"Trial Analysis Status","ANLYSTAT", "Char", "255", "The analysis status of the trial", "", "VALID"});
					csvWriter.writeNext(new String[] {"Trial Confirmation Status","CONFSTAT", "Char", "255", "What the data collector decided to do with the trial " +
							"immediately after recording", "", "KEEP_AND_REDO"});
					csvWriter.writeNext(new String[] {"Trial Confirmation Reason","CONFREAS", "Char", "2048", "The reason the data collector provided for this decicion " +
							"(from a pre-configured list)", "", "The subject is incapable of performing the test"});
				}
				csvWriter.writeNext(new String[] {});
				csvWriter.writeNext(new String[] {});

				// Write headers
				headers = new String[]{"Metric Name", "Metric ID","Data Type","Length","Description","Units","Cardinality","Symmetry", "Example"};
				csvWriter.writeNext(headers);
				printDataTransferMetricsSpecification(exportDef, testType, headers, csvWriter);
			} finally {
				try {
					if ( csvWriter != null ) {
						csvWriter.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}



	}
	
	/**
	 * Generate a specification for the data transfers
	 * @param testTypes The test types whose metrics are described
	 * @param folderPath The folder path to write the file
	 */
	private static void printDataTransferSpecification_v5(ExportContentDefinition exportDef, List<String> testTypes, String folderPath) {

		// Version 5 writes one specification for all test types. The writer and the list of
		// already-written metric IDs therefore live outside the test type loop and are shared by
		// every call to the metric writer.
		CSVWriter csvWriter = null;
		List<String> processedMetrics = new ArrayList<String> ();
		try {
			String customFileNameFormat = exportDef.getExportOptions().getDataTransferSpecificationFileNameFormat();

			// Use the custom file name format if one is set
			String filePathName;

			// With no custom format the file is DTSv5.csv. A custom format is expanded without any
			// trials, because this writer receives none.
			if (customFileNameFormat == null || customFileNameFormat.isEmpty()) {
				filePathName = "DTSv5";
			} else {
				FileNameFormatter formatter = Registry.impl(FileNameFormatter.class);
				filePathName = formatter.generateCustomFileName(customFileNameFormat, exportDef);
			}
			filePathName = folderPath + File.separator + filePathName + ".csv";

			try {
				Writer fstream = new OutputStreamWriter(new FileOutputStream(filePathName), StandardCharsets.UTF_8);
				csvWriter = new CSVWriter(fstream, ',');
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}

			// Write headers
			String[] headers = {"Column Name", "Column ID", "Data Type", "Length", "Description", "Units", "Example"};
			csvWriter.writeNext(headers);

			csvWriter.writeNext(new String[] {"Study Name","STUDY_ID",       "Char",    "255",  "The name of the exported study", "", "PharmaXK1"});
			csvWriter.writeNext(new String[] {"Subject Public ID","SUBJECT_ID","Char",    "255",  "The public (non-identifying) ID of the subject", "", "S12345"});
			csvWriter.writeNext(new String[] {"Subject Date of Birth","SUBJECT_DOB","Char",    "255",  "The date of birth of the subject (if and how specified)", "yyyy-MM-dd, yyyy-MM, YYYY", "1962-11-27"});
			csvWriter.writeNext(new String[] {"Test Sequence","TEST_SEQUENCE","Char",    "255",  "The name of the test sequence being run", "", "Week 1 Series"});
			csvWriter.writeNext(new String[] {"Test Name","TEST_NAME","Char",    "255",  "The type of test that was performed", "", "Sway"});
			csvWriter.writeNext(new String[] {"Test Condition","TEST_CONDITION","Char",    "255",  "The condition name for the test being administered", "", "Eyes Closed, Firm Surface"});
			csvWriter.writeNext(new String[] {"Test Repetition", "TEST_REPETITION", "Integer","32bit",  "The repetition of the test type + test condition within the test sequence", "", "123 or 123.45"});
			csvWriter.writeNext(new String[] {"Trial ID", "TRIAL_ID", "Integer","64bit",  "The unique identifier for the trial", "", "342"});
			String trialDateFormat = exportDef.getExportOptions().getTrialDateFormat();
			String type = "Integer";
			String size = "64bit";
			String exampleDateFormat = "";
			String exampleDateValue = "";
			String ISOFormat = "";
			// Same date description rules as the other versions. A custom pattern goes in the
			// units cell, with " [ISO 8601]" appended only for the exact pattern
			// yyyy-MM-dd'T'HH:mm:ssZ.
			if ( trialDateFormat == null || trialDateFormat.equals("epochMilliseconds") ) {
				exampleDateFormat = "Milliseconds since midnight, January 1, 1970 (epoch/unix time)";
				exampleDateValue = Long.toString(exampleTimeMS);
			} else if ( trialDateFormat.equals("epochSeconds") ) { 
				exampleDateFormat = "Seconds since midnight, January 1, 1970 (epoch/unix time)";
				exampleDateValue = Long.toString(exampleTimeS);
			} else {
				Date exampleDate = new Date(exampleTimeMS);
				SimpleDateFormat sdf = new SimpleDateFormat(trialDateFormat, Locale.US);
				if ( exportDef.getExportOptions().isTrialDateFormatUTC() ) {
					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				}
				type = "Char";
				size = "255";
				exampleDateFormat = trialDateFormat.toString();
				exampleDateValue = sdf.format(exampleDate);
				if ( trialDateFormat.equals("yyyy-MM-dd'T'HH:mm:ssZ") ) {
					ISOFormat = " [ISO 8601]";
				}
			}

			csvWriter.writeNext(new String[] {"Trial Date/Time", "TRIAL_DATETIME",       type,    size,  "The time of the start of the trial. This format is customizable.", exampleDateFormat+ISOFormat, exampleDateValue});
			csvWriter.writeNext(new String[] {"Trial Timezone", "TRIAL_TIMEZONE",       "Char",    "40",  "Timezone identifier from the TZ database", "", "America/Los_Angeles"});
			csvWriter.writeNext(new String[] {"Trial Filename","TRIAL_FILENAME",       "Char",    "255",  "The file name of the raw recording", "", "20181127-122354123_Sway.h5"});
			csvWriter.writeNext(new String[] {"Trial Duration", "TRIAL_DURATION", "Float", "64bit", "The recording duration of the trial", "s", "24.975"});
			csvWriter.writeNext(new String[] {"File Checksum", "TRIAL_CHECKSUM", "Char", "32", "The md5 checksum the raw recording", "", "82f3df5058ed751fa2d70c608fb3527d"});	
			// This matches the condition toDataTransferCSV_v5 uses to keep or drop the
			// TRIAL_UPLOAD_DATE column, so the specification and the data file agree on whether
			// that column exists.
			if ( AppContext.isServer() || AppContext.isAssociatedWithMobilityExchange() || 
					exportDef.getExportOptions().isForceUploadDate() ) {
				csvWriter.writeNext(new String[] {"File Upload Date",       "TRIAL_UPLOAD_DATE",      type, size,  "The date the raw recording file was " +
						"uploaded to the Mobility Exchange server. An empty field indicates that the file has not been uploaded. " +
						"This format is customizable.", exampleDateFormat + ISOFormat, exampleDateValue});
			}
			csvWriter.writeNext(new String[] {"Trial Notes", "TRIAL_NOTES",        "Char",    "2048", "User entered notes about the recorded trial", "", "Subject stumbled after first turn"});
			csvWriter.writeNext(new String[] {"Trial Confirmation Status","TRIAL_CONFIRMATION_STATUS", "Char", "255", "What the data collector decided to do with the trial " +
					"immediately after recording", "", "KEEP_AND_REDO"});
			csvWriter.writeNext(new String[] {"Trial Confirmation Reason","TRIAL_CONFIRMATION_REASON", "Char", "2048", "The reason the data collector provided for this decicion " +
					"(from a pre-configured list)", "", "The subject is incapable of performing the test"});
			csvWriter.writeNext(new String[] {"Trial Analysis Log", "TRIAL_ANALYSIS_LOG",          "Char",    "2048", "Automated information, warnings, or errors provided about the recording", "", 
					"Info::No sternum sensor found in recording. Lean angle will not be calculated."});
			csvWriter.writeNext(new String[] {"Trial Validity","TRIAL_ANALYSIS_STATUS", "Char", "255", "The analysis status of the trial", "", "VALID"});

			csvWriter.writeNext(new String[] {"Metric Name", "METRIC_NAME", "Char",    "255",  "The full name of the output metric", "", "Gait/Lower Limb - Cadence (Left)"});
			csvWriter.writeNext(new String[] {"Metric ID", "METRIC_ID",   "Char",    "255",  "The compact, machine readable metric ID", "", "GLCC_L"});
			csvWriter.writeNext(new String[] {"Metric Units", "METRIC_UNITS", "Char",    "255",  "The units used to represent the metric", "", "m/s^2, cm, etc."});
			csvWriter.writeNext(new String[] {"Metric Mean", "METRIC_VALUE_MEAN", "Float", "64bit", "(Compact export only) The mean value of the metric within the trial", "", "23.45"});
			csvWriter.writeNext(new String[] {"Metric Standard Deviation", "METRIC_VALUE_STD", "Float", "64bit", "(Compact export only) The standard deviation of the metric within the trial", "", "123.45"});
			csvWriter.writeNext(new String[] {"Metric Value", "METRIC_VALUE",         "Integer or Float","64bit","(Verbose export only) The value of the metric", "", "123 or 123.45"});
			csvWriter.writeNext(new String[] {"Metric Sequence", "METRIC_SEQUENCE",      "Integer", "32bit", "(Verbose export only) For metrics with multiple values within one trial (e.g. gait metrics, where there is one value per gait cycle), " +
					"this indicates the sequence of the metric within the trial. Metrics with multiple values are those with Cardinality==MANY in the table below", "", "4"});
			csvWriter.writeNext(new String[] {});
			csvWriter.writeNext(new String[] {});

			// Write headers
			headers = new String[]{"Metric Name", "Metric ID","Data Type","Length","Description","Units","Cardinality","Symmetry", "Example"};
			csvWriter.writeNext(headers);
			for ( String testType : testTypes ) {
				printDataTransferMetricsSpecification(exportDef, testType, headers, csvWriter, processedMetrics);
			}
		} finally {
			try {
				if ( csvWriter != null ) {
					csvWriter.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}




	}

	/**
	 * Print out a notes text file to the folder containing the data transfers
	 */
	private static void printDataTransferSpecificationNotes(String folderPath, ExportContentDefinition exportDef) {
		PrintWriter writer;
		try {
			// The version is embedded in the file name, e.g.
			// DataTransferSpecificationNotes.DTSv4.txt. The file is overwritten each time,
			// including once per test type when the v1–v4 data writers call this.
			int dtVersion = exportDef.getExportOptions().getDataTransferSpecificationVersion();
			writer = new PrintWriter(folderPath + File.separator + "DataTransferSpecificationNotes.DTSv"+dtVersion+".txt", "UTF-8");
			// Versions 1–4 share one text. Version 5 and any other value use the v5 text, and
			// unlike the other dispatchers this one leaves the stored version unchanged.
			switch (dtVersion) {
			case 1:
			case 2:
			case 3:
			case 4:
				writer.println(printDataTransferSpecificationNotes_v1_v2_v3_v4(dtVersion));
				break;
			case 5:
				writer.println(printDataTransferSpecificationNotes_v5(dtVersion));
				break;
			default:
				writer.println(printDataTransferSpecificationNotes_v5(dtVersion));
				break;
			}
		} catch (FileNotFoundException | UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
		// The PrintWriter opened on a file name buffers its output, so the close here flushes the
		// notes to disk.
		writer.close();
	}
	
	/**
	 * Builds the notes shared by versions 1–4. dtVersion is inserted into the example file name
	 * and decides whether the middle-section sentence is included.
	 */
	private static String printDataTransferSpecificationNotes_v1_v2_v3_v4(int dtVersion) {		
		String notes =
				"Data Transfer Specification (DTS) Notes:\n"+
						"\n" + 
						" * The file containing these notes, the data transfer specifications, and the exported data transfer files embed the version number of this specification within the file name.\n" +
						" * Each test type has a corresponding data transfer specification. For example, the version "+dtVersion+" specification for Walk trials is in a file named Walk_DTS.v"+dtVersion+".csv.\n" +
						" * The top section of the DTS is common to all test types, and describes the column headers of the exported CSV.\n";

		// Only the version 3 text has the sentence about a middle metadata section.
		if ( dtVersion == 3 ) {
			notes +=
					" * The middle section of the DTS is also common to all test types, and describes the trial metadata variables.\n";
		}

		notes +=
				" * The bottom section of the DTS is specific to the test type, and describes all of the metrics that may be output.\n" + 
						" * Length is interpreted as the maximum number of UTF-8 characters used to encode character values, and the bit depth for numeric values.\n" +
						" * Cardinality indicates whether the metric has a single value for a single trial, or (possibly) multiple values. For example, " +
						"we compute the stride length for each detected gait cycle within a trial, and can report each individual value (verbose output) or " +
						"the mean and standard deviation of the output (compact output).\n" + 
						" * Variable IDs that end with \"_L\" in the CSV export are the left handed version of the metric. This only applies to bilateral metrics.\n" +
						" * Variable IDs that end with \"_R\" in the CSV export are the right handed version of the metric. This only applies to bilateral metrics.\n" +	
						" * Variable IDs that end with \"_T\" are timing metrics for unilateral metrics (e.g., the time that a turn is initiated).\n" +
						" * Variable IDS that are appended with \"_T_L\" in the CSV export are the left handed version of timing metrics (e.g., the time of the left foot's initial contact within detected gait cycles). This only applies to bilateral metrics.\n" + 
						" * Variable IDS that are appended with \"_T_R\" in the CSV export are the left handed version of timing metrics (e.g., the time of the right foot's initial contact within detected gait cycles). This only applies to bilateral metrics.\n" +
						" * Subject name and date of birth fields are not exported in this format. This is based on the assumption that this is a fully de-identified data set.\n" +
						" * Annotations made during recordings are not provided in this format.\n" +
						"\n" +
						"Compact Format:\n" +
						" * In this format, each single valued metric of each trial has a single row in the exported CSV file.\n" +
						" * Multiple valued metrics (metrics with cardinality of \"MANY\") have one row specifying the mean and one row specifying the standard deviation of the metric.\n" +
						" * Variable IDs that are appended with \"_MEAN\" in the CSV export report the mean of the multiple values for the given metric within the trial.\n" + 
						" * Variable IDs that are appended with \"_STD\" in the CSV export report the standard deviation of the multiple values for the given metric within the trial.\n" +
						" * You may therefore have variable IDs of the format \"BASEID_L_MEAN\", which would hold the mean value of the left sided version of the \"BASEID\" metric.\n" +
						" * Timing events are not output in the compact format, as the mean and standard deviation of the timing is meaningless.\n" + 
						"\n" + 
						"Verbose Format:\n" + 
						" * In this format, a single metric with the same Variable ID may occupy multiple rows of the exported CSV format. There will be one row for each distinct value of the metric.\n" + 
						" * The mean and standard deviation are not provided in this format.\n" +
						" * The sequence of a multi-valued metric within a single trial is indicated by the \"SEQUENCE\" variable.\n" +
						" * Timing events are output in this format.\n" +
						"\n" +
						"Definitions:\n" + 
						"Gait Cycle: The period from the foot's initial contact (typically a heel strike) to the next initial contact of the same foot.\n" +
						"Step: The phase of a gait cycle spanning the opposite foot's initial contact (typically a heel strike) to the initial contact for the given foot.\n" +
						"Stride: The movement of a foot during a single gait cycle.";
		return notes;

	}
	
	/**
	 * Returns the fixed v5 notes text, which names DTSv5 in its first bullet and describes the
	 * single combined transfer file.
	 */
	private static String printDataTransferSpecificationNotes_v5(int dtVersion) {		
		String notes =
				"Data Transfer Specification (DTS) Notes:\n"+
						"\n" + 
						" * The file containing these notes, the data transfer specification, and the exported data transfer file embed the version number of this specification (DTSv5) within the file name.\n" +
						" * The top section of the DTS describes the column headers of the exported CSV.\n"+
						" * The bottom section of the DTS describes all of the metric variables that may be output.\n" + 
						" * The metrics present in the data transfer is dependent on the types of tests whose results are included within the transfer.\n" +
						" * Length is interpreted as the maximum number of UTF-8 characters used to encode character values, and the bit depth for numeric values.\n" +
						" * Metric Cardinality indicates whether the metric has a single value for a single trial, or (possibly) multiple values. For example, " +
						"the stride length is computed for each detected gait cycle within a trial.  Each individual value (verbose output) or " +
						"the mean and standard deviation of the output (compact output) can be exported.\n" + 
						" * Metric IDs that end with \"_L\" are the left handed version of the metric. This only applies to bilateral metrics.\n" +
						" * Metric IDs that end with \"_R\" are the right handed version of the metric. This only applies to bilateral metrics.\n" +	
						" * Metric IDs that end with \"_T\" are timing metrics for unilateral metrics, represented as the time elapsed since " +
						"the beginning of the trial in seconds (e.g., the time that a turn is initiated).\n" +
						" * Metric IDS that are appended with \"_T_L\" are the left handed version of timing metrics (e.g., the time of the left foot's initial contact within detected gait cycles). This only applies to bilateral metrics.\n" + 
						" * Metric IDS that are appended with \"_T_R\" are the left handed version of timing metrics (e.g., the time of the right foot's initial contact within detected gait cycles). This only applies to bilateral metrics.\n" +
						" * Annotations made during recordings are not provided in this transfer format.\n" +
						"\n" +
						"Compact Format:\n" +
						" * In this format, each single valued metric of each trial has a single row in the exported CSV file.\n" +
						" * Multiple valued metrics (metrics with cardinality of \"MANY\") are represented on a single row and have one column specifying the mean and one column specifying the standard deviation of the metric.\n" +
						" * Timing events are not output in the compact format, as the mean and standard deviation of the timing is meaningless.\n" + 
						"\n" + 
						"Verbose Format:\n" + 
						" * In this format, a single metric with the same Metric ID may occupy multiple rows of the exported CSV format for a single trial. There will be one row for each distinct value of the metric.\n" + 
						" * The mean and standard deviation are not provided in this format, but can be computed from the output.\n" +
						" * The sequence of a multi-valued metric within a single trial is indicated by the \"METRIC_SEQUENCE\" variable.\n" +
						" * Timing events are output in this format.\n" +
						"\n" +
						"Definitions:\n" + 
						"Gait Cycle: The period from the foot's initial contact (typically a heel strike) to the next initial contact of the same foot.\n" +
						"Step: The phase of a gait cycle spanning the opposite foot's initial contact (typically a heel strike) to the initial contact for the given foot.\n" +
						"Stride: The movement of a foot during a single gait cycle.";
		return notes;

	}

	/**
	 * Writes specifications for every test type TestTypesUtil returns, not only those present in
	 * the trials. The trials are passed on only for custom file name expansion in v1–v4.
	 */
	public static void printDataTransferSpecifications(ExportContentDefinition exportDef, String folderPath, List<Trial> trials) {
		List<String> testTypes = TestTypesUtil.getTestTypes();

		printDataTransferSpecification(exportDef, testTypes, folderPath, trials);
	}

	/**
	 * Saves a transfer of the given trials' data for specified trial and writes all trials of the given type to a CSV.
	 * @param isVerbose Indicate whether to output one line per metric value, or collapse values and write statistics of them
	 */
	public static void toDataTransferCSV(
			ExportContentDefinition exportDef, List<Trial> trials, String folderPath, JobToken monitor,
			boolean isVerbose) {
		int dtVersion = exportDef.getExportOptions().getDataTransferSpecificationVersion();

		// Versions 1 and 2, and versions 3 and 4, share a writer that reads the version again to
		// decide which columns and rows to include.
		switch ( dtVersion ) {
		case 1:
		case 2:
			toDataTransferCSV_v1_v2(exportDef, trials, folderPath, monitor, isVerbose);
			break;
		case 3:
		case 4:
			toDataTransferCSV_v3_v4(exportDef, trials, folderPath, monitor, isVerbose);
			break;
		case 5:
			toDataTransferCSV_v5(exportDef, trials, folderPath, monitor, isVerbose);
			break;
		default:
			// The fallback to 5 is stored in the options before the call, so the v5 writer's
			// default file name, such as DataTransfer.DTSv5.compact.csv, and the notes file both
			// use 5.
			exportDef.getExportOptions().setDataTransferSpecificationVersion(5);
			toDataTransferCSV_v5(exportDef, trials, folderPath, monitor, isVerbose);
			break;
		}
	}
	
	/**
	 * Saves a transfer of the given trials' data for specified trial and writes all trials of the given type to a CSV.
	 * @param isVerbose Indicate whether to output one line per metric value, or collapse values and write statistics of them
	 */
	private static void toDataTransferCSV_v1_v2(
			ExportContentDefinition exportDef, List<Trial> trials, String folderPath, JobToken monitor,
			boolean isVerbose) {
		// The optional subfolder name is made filename-friendly and appended to the folder path.
		// Every output of this export, including the specification and notes, then goes there.
		String customFolderName = StringUtil.makeStringFilenameSafe( exportDef.getExportOptions().getDataTransferFolderName() );

		// Use the custom sub-folder if one is set
		if ( customFolderName != null && !customFolderName.isEmpty() ) {
			folderPath = folderPath + File.separator + customFolderName;			
		}
		int dtVersion = exportDef.getExportOptions().getDataTransferSpecificationVersion();

		// Each test type returned by ExportUtil yields a separate data file. The file is named
		// after the type unless a custom format is set.
		List<String> testTypes = ExportUtil.getTrialTestTypes(trials);
		String[] baseHeaders;
		// The static header arrays are cloned so this export works on its own copy instead of the
		// shared static array.
		if ( dtVersion == 1 ) {
			baseHeaders = DATA_TRANSFER_SPECIFICATION_BASE_HEADERS_v1.clone();
		} else {
			baseHeaders = DATA_TRANSFER_SPECIFICATION_BASE_HEADERS_v2.clone();
		}

		for ( String testType : testTypes ) {
			// Find all trials of this type
			List<Trial> trialsOfType = new ArrayList<>();
			// A trial is exported only if it has a test definition whose test name equals the
			// current type and it is marked for inclusion in analysis. A type with no such trials
			// produces no file.
			for ( Trial trial : trials ) {
				if ( trial.getTestDefinition() != null && trial.getTestDefinition().getTestName().equals(testType) && trial.getIncludeInAnalysis() ) {
					trialsOfType.add(trial);
				}
			}
			if ( trialsOfType.isEmpty() ) {
				continue;				
			}

			// Setup folder
			File exportFolder = new File(folderPath);
			// The output folder, possibly the custom subfolder, is created before the
			// specification or data file for this type is opened in it.
			exportFolder.mkdirs();
			List<MetricDefinition> eventDefinitions = null;
			List<MetricDefinition> metricDefinitions = null;
			if ( monitor != null ) {
				monitor.subTask("Exporting "+testType+" results");
			}
			// Measure definitions are filtered by the export options and sorted by qualified
			// display name. This fixes the order of variable rows within each trial.
			try {
				metricDefinitions = MetricDefinitionsUtil.getMetricDefinitionsByTestNameAndClass(testType, "Measure");
				
				// Filter relevant metrics
				metricDefinitions  = exportDef.getExportOptions().filterMetricDefinitionsForExport(metricDefinitions);
				
				// Sort metric definitions
				Collections.sort(metricDefinitions, new MetricDefinition.MetricDefinitionByFullyQualifiedDisplayName());
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// get events
			if (isVerbose) {
				try {
					eventDefinitions = MetricDefinitionsUtil.getMetricDefinitionsByTestNameAndClass(testType, "Event");
					eventDefinitions = exportDef.getExportOptions().filterMetricDefinitionsForExport(eventDefinitions);
					metricDefinitions.addAll(eventDefinitions);
				} catch (Exception e) {
					Log.getInstance().logInfo("No events found for test type " + testType + ".");
				}
			}
			// If the Measure lookup failed, the type is skipped with a warning and no data file is
			// written for it.
			if ( metricDefinitions == null ) {
				Log.getInstance().logWarning(
						"No metrics found for test type " + testType + ". Skipping detailed CSV export.");
				continue;
			}
			List<String> testTypesArray = new ArrayList<>();
			testTypesArray.add(testType);

			// When requested, the notes and a specification for this single test type are written
			// beside the data. This type's trials are available to custom file name formats.
			if ( exportDef.getExportOptions().isIncludeDataTransferSpecification() ) {
				printDataTransferSpecificationNotes(folderPath, exportDef);
				printDataTransferSpecification(exportDef, testTypesArray, folderPath, trialsOfType);
			}

			String filePathName;
			String customFileFormat;
			if (isVerbose) {
				customFileFormat = exportDef.getExportOptions().getVerboseDataTransferFileNameFormat();
			} else {
				customFileFormat = exportDef.getExportOptions().getCompactDataTransferFileNameFormat();
			}
			// The verbose or compact name format is expanded with this type's trials. A null
			// result selects the default name, e.g. "Walk_Trials.DTSv2.compact.csv"; a custom name
			// gets only ".csv" appended.
			FileNameFormatter formatter = Registry.impl(FileNameFormatter.class);
			filePathName = formatter.generateCustomFileName(customFileFormat, exportDef, trialsOfType);
			if (filePathName == null) {
				filePathName = testType +
						"_Trials.DTSv"+exportDef.getExportOptions().getDataTransferSpecificationVersion()+
						"."+(isVerbose?"verbose":"compact") + ".csv";
			} else {
				filePathName = filePathName + ".csv";
			}
			filePathName = StringUtil.makeStringFilenameSafe(filePathName);

			String trialDateFormat = exportDef.getExportOptions().getTrialDateFormat();
			filePathName = folderPath + File.separator + filePathName;
			CSVWriter csvWriter = null;
			// headersWritten makes sure the header row is written once per file, on the first
			// trial, even though it is built inside the trial loop.
			boolean headersWritten = false;
			try {
				Writer fstream = new OutputStreamWriter(new FileOutputStream(filePathName), StandardCharsets.UTF_8);
				csvWriter = new CSVWriter(fstream, ',');

				// Data values
				for ( Trial trial : trialsOfType ) {
					// Base metrics
					String subjectGroup = trial.getStudy() != null && trial.getStudy().getName() != null ? trial.getStudy().getName() : "";
					String publicID = trial.getStudySubject() != null && trial.getStudySubject().getPublicID() != null ? trial.getStudySubject().getPublicID() : "";
					String trialDate = "";
					if ( trial.getDate() != null ) {
						// Unlike getDateTimeString, this formatting does not map US abbreviations.
						// An unknown or empty trial zone falls back to the JVM default zone unless
						// the UTC option is on.
						if ( trialDateFormat.equals("epochMilliseconds") ) {
							trialDate = Long.toString(trial.getDate().getTime());
						} else if ( trialDateFormat.equals("epochSeconds") ) {
							trialDate = Long.toString(trial.getDate().getTime()/1000);
						} else {
							SimpleDateFormat sdf = new SimpleDateFormat(trialDateFormat, Locale.US);
							sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
							if (!exportDef.getExportOptions().isTrialDateFormatUTC()) {
								if ((!CommonUtils.isNullOrEmpty(trial.getTimezone())) && (Arrays.asList(TimeZone.getAvailableIDs()).contains(trial.getTimezone()))) {
									sdf.setTimeZone(TimeZone.getTimeZone(trial.getTimezone()));
								} else {
									TimeZone timezone = TimeZone.getDefault();
									sdf.setTimeZone(TimeZone.getTimeZone(timezone.getID()));
								}
							}
							trialDate = sdf.format(trial.getDate());
						}
					}
					// The TIMEZONE cell falls back to the JVM default zone ID when the trial has
					// none. This is independent of the UTC option used for DATETIME.
					String trialTimezone = trial.getTimezone();
					if (CommonUtils.isNullOrEmpty(trialTimezone)) {
						TimeZone timezone = TimeZone.getDefault();
						trialTimezone = timezone.getID();
					}
					String trialCondition = trial.getTestDefinition() != null && trial.getTestDefinition().getConditionDisplayName() != null ? trial.getTestDefinition().getConditionDisplayName() : "";
					FileNameFormatter txtFormatter = Registry.impl(FileNameFormatter.class);
					// When the recording file name format produces a name, ".h5" is appended.
					// Otherwise the uploaded file's own name is used, or an empty cell if there is
					// none.
					String fileName = txtFormatter.generateCustomFileName(exportDef.getExportOptions().getRecordingDataFileNameFormat(), exportDef, trials);
					if ( fileName == null ) {
						fileName = trial.getDataUpload() != null && trial.getDataUpload().getFileName() != null ? 
								trial.getDataUpload().getFileName() : "";
					} else {
						fileName = fileName + ".h5";
					}
					fileName = StringUtil.makeStringFilenameSafe(fileName);
					String notes = trial.getNotes() != null ? trial.getNotes() : "";
					String log = trial.getLog() != null ? trial.getLog() : "";
					// With lookup keys resolved, ExportUtil produces the analysis log text for
					// output in place of the stored text.
					if ( exportDef.getExportOptions().isResolveLookupKeys() ) {
						log = ExportUtil.resolveAnalysisLog(exportDef, trial, monitor);
					}
					Integer analysisVersion = trial.getAnalysisVersion();
					String version = "0";
					if ( analysisVersion != null ) {
						version = analysisVersion.toString();
					}
					// Add base metrics
					String[] baseValues;
					// The value order must match the v1 or v2 base header arrays column for
					// column, because rows are written by position.
					if ( dtVersion == 1 ) {
						baseValues = new String[] {subjectGroup, publicID, trialDate, fileName,
								trialCondition, notes, log, version};
					} else {
						baseValues = new String[] {subjectGroup, publicID, trialDate, trialTimezone, fileName,
								trialCondition, notes, log, version};
					}


					// metricIDs, metricNames, values and activeMetricDefinitions are filled in
					// lockstep, so index i in each list refers to the same output variable. The
					// writing loop below depends on this.
					int iMax = 0;
					List<String> metricIDs = new ArrayList<>();
					List<String> metricNames = new ArrayList<>();
					List<double[]> values = new ArrayList<>();
					List<MetricDefinition> activeMetricDefinitions = new ArrayList<>();
					for ( MetricDefinition metricDefinition : metricDefinitions ) {
						String[] sides = new String[] { "" };
						// If metric is bilateral, handle left and right sides
						if ( metricDefinition.getSymmetry() == MetricDefinition.MetricSymmetry.BILATERAL ) {
							sides = new String[] { "L", "R" };
						}

						for ( String side: sides ) {
							// The stored metric name carries the side after a space, so "Cadence"
							// is looked up as "Cadence L" and "Cadence R". A metric the trial
							// lacks is skipped, so different trials can contribute different
							// variables.
							Metric metric = trial.getMetricByGroupAndName(metricDefinition.getGroupName(), metricDefinition.getName()+( side.isEmpty() ? "" : " "+side ));
							if ( metric == null ) {
								continue;
							}
							String metricName;
							if (metricDefinition.getMetricClass() == "Measure") {
								metricName = metricDefinition.provideQualifiedMetricDisplayName();
							} else {
								metricName = metricDefinition.provideQualifiedMetricDisplayName() + " Timing";
							}
							// Verbose output and single-valued metrics keep every value. Only
							// compact output of MANY-cardinality metrics is reduced to a mean and
							// a standard deviation.
							if ( isVerbose || metricDefinition.getCardinality() == MetricDefinition.MetricCardinality.ONE ) {
								if ( side.isEmpty() ) {
									metricIDs.add(metricDefinition.getIdentifier());
									metricNames.add(metricName);
								} else {
									metricIDs.add(metricDefinition.getIdentifier()+"_"+side);
									metricNames.add(metricName+" "+side);
								}
								activeMetricDefinitions.add(metricDefinition);
								double[] metricValues = null;
								if ( metric != null ) {
									// Measure definitions read metric values and all other classes
									// read timings. A null array is stored as an empty one, so the
									// writer emits no rows for it.
									metricValues = metricDefinition.getMetricClass().equals("Measure") ? metric.provideValues() : metric.provideTimings();
								}
								if ( metric != null && metricValues != null ) {
									values.add(metricValues);
									if ( metricValues.length > iMax ) {
										iMax = metricValues.length;
									}
								} else {
									values.add(new double[0]);
								}
							} else {
								// A compact MANY metric becomes two variables with the side placed
								// before "_MEAN" or "_STD", e.g. "GLCC_L_MEAN" and "GLCC_L_STD".
								// The definition is added twice to keep the lists aligned with
								// these two entries.
								if ( side.isEmpty() ) {
									metricIDs.add(metricDefinition.getIdentifier()+"_MEAN");
									metricIDs.add(metricDefinition.getIdentifier()+"_STD");
									metricNames.add(metricName+" (mean)");
									metricNames.add(metricName+" (std)");
								} else {
									metricIDs.add(metricDefinition.getIdentifier()+"_"+side+"_MEAN");
									metricIDs.add(metricDefinition.getIdentifier()+"_"+side+"_STD");
									metricNames.add(metricName+" "+side+" (Mean)");
									metricNames.add(metricName+" "+side+" (Standard Deviation)");
								}
								activeMetricDefinitions.add(metricDefinition);
								activeMetricDefinitions.add(metricDefinition);
								if ( metric != null && metric.provideValues() != null ) {
									values.add( new double[] {metric.getMean().doubleValue()});
									values.add( new double[] {metric.getStd().doubleValue()});


									iMax = 1;
								} else {
									// Without values, both entries are empty arrays, so the IDs
									// are registered but produce no rows.
									values.add(new double[0]);
									values.add(new double[0]);
								}
							}
						}

					}

					boolean oneMetricPerRow = true;
					if ( oneMetricPerRow ) {
						// Write the headers
						String[] headers;
						// Verbose files add a SEQUENCE column that numbers values within a trial;
						// compact files have one value per variable and no SEQUENCE column.
						if ( !headersWritten ) {
							if ( isVerbose ) {
								headers = ArrayUtil.arrayMergeGeneric(new String[][] {baseHeaders, 
									new String[] {"VARIABLE_NAME", "VARIABLE_ID", "VALUE", "SEQUENCE"}});
							} else {
								headers = ArrayUtil.arrayMergeGeneric(new String[][] {baseHeaders, 
									new String[] {"VARIABLE_NAME", "VARIABLE_ID", "VALUE"}});
							}
							headersWritten = true;
							csvWriter.writeNext(headers);
						}

						// Write one variable per line
						for ( int iMetric=0; iMetric < metricIDs.size(); iMetric++ ) {
							// First add base values, metric name, ID, and value
							double[] metricValues = values.get(iMetric);
							String metricName = metricNames.get(iMetric);
							String metricID = metricIDs.get(iMetric);
							MetricDefinition metricDefinition = activeMetricDefinitions.get(iMetric);
							String value = "";
							for ( int iIteration = 0; iIteration < metricValues.length; iIteration++ ) {
								int precision = metricDefinition.getDecimalPrecision();
								value = MathUtil.getStringToDecimalPrecision(metricValues[iIteration],precision,true);
								if ( !value.isEmpty() ) {
									List<String> metricRow = new ArrayList<>();
									metricRow.addAll(Arrays.asList(baseValues));
									metricRow.add(metricName);
									metricRow.add(metricID);
									metricRow.add(value);
									if ( isVerbose ) {
										metricRow.add(String.valueOf(iIteration+1));	
									}
									csvWriter.writeNext(metricRow.stream().toArray(String[]::new));
								}
							}
						}
					} else {
						// Write the headers
						String[] headers;
						if ( !headersWritten ) {
							headers = ArrayUtil.arrayMergeGeneric(new String[][] {baseHeaders, metricIDs.stream().toArray(String[]::new)});
							headersWritten = true;
							csvWriter.writeNext(headers);
						}

						for ( int iIteration = 0; iIteration < iMax; iIteration++ ) {
							// First add base values
							List<String> metricRow = new ArrayList<>();
							metricRow.addAll(Arrays.asList(baseValues));
							for ( int iMetric=0; iMetric < metricIDs.size(); iMetric++ ) {
								double[] metricValues = values.get(iMetric);
								MetricDefinition metricDefinition = activeMetricDefinitions.get(iMetric);

								String value = "";
								if ( iIteration < metricValues.length ) {
									int precision = metricDefinition.getDecimalPrecision();
									value = MathUtil.getStringToDecimalPrecision(metricValues[iIteration],precision,true);
								}

								metricRow.add(value);
							}
							csvWriter.writeNext(metricRow.stream().toArray(String[]::new));	
						}
					}



				}

			} catch (Exception e) {
				// Any failure while writing is printed and ends this type's file early. The writer
				// is still closed, and the next test type is still processed.
				e.printStackTrace();
			} finally {
				try {
					if ( csvWriter != null ) {
						csvWriter.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Saves a transfer of the given trials' data for specified trial and writes all trials of the given type to a CSV.
	 * @param isVerbose Indicate whether to output one line per metric value, or collapse values and write statistics of them
	 */
	private static void toDataTransferCSV_v3_v4(
			ExportContentDefinition exportDef, List<Trial> trials, String folderPath, JobToken monitor,
			boolean isVerbose) {
		// Long-format export: one file per test type, where each row holds a trial ID and one
		// named variable. Trial metadata is written as extra variables before the metrics of that
		// trial. The optional subfolder is appended first, as in the other versions.
		String customFolderName = StringUtil.makeStringFilenameSafe( exportDef.getExportOptions().getDataTransferFolderName() );

		// Use the custom sub-folder if one is set
		if ( customFolderName != null && !customFolderName.isEmpty() ) {
			folderPath = folderPath + File.separator + customFolderName;			
		}
		ExportContentDefinition.ExportOptions options = exportDef.getExportOptions();
		int dtVersion = options.getDataTransferSpecificationVersion();

		List<String> testTypes = ExportUtil.getTrialTestTypes(trials);
		String[] baseHeaders = DATA_TRANSFER_SPECIFICATION_BASE_HEADERS_v3_v4.clone();
		if ( !AppContext.isServer() && !AppContext.isAssociatedWithMobilityExchange() && 
				!options.isForceUploadDate()) {
			// Upload dates are not exported, so drop their column
			List<String> baseHeadersList = new ArrayList<String>(Arrays.asList(baseHeaders));
			baseHeadersList.remove("TRIAL_UPLOAD_DATE");
			baseHeaders = baseHeadersList.toArray(new String[baseHeadersList.size()]);
		}
		
		// The sequential ID counter is shared by all test types. With sequential IDs the first
		// trial gets 0, and numbering continues across the per-type files instead of restarting.
		int trialNumber = 0;

		for ( String testType : testTypes ) {
			// Find all trials of this type
			List<Trial> trialsOfType = new ArrayList<>();
			for ( Trial trial : trials ) {
				if ( trial.getTestDefinition() != null && trial.getTestDefinition().getTestName().equals(testType) && trial.getIncludeInAnalysis() ) {
					trialsOfType.add(trial);
				}
			}
			if ( trialsOfType.isEmpty() ) {
				continue;				
			}

			// Setup folder
			File exportFolder = new File(folderPath);
			exportFolder.mkdirs();
			List<MetricDefinition> eventDefinitions = null;
			List<MetricDefinition> metricDefinitions = null;
			if ( monitor != null ) {
				monitor.subTask("Exporting "+testType+" results");
			}
			try {
				metricDefinitions = MetricDefinitionsUtil.getMetricDefinitionsByTestNameAndClass(testType, "Measure");
				
				// Filter relevant metrics
				metricDefinitions = exportDef.getExportOptions().filterMetricDefinitionsForExport(metricDefinitions);
				
				// Sort metric definitions
				Collections.sort(metricDefinitions, new MetricDefinition.MetricDefinitionByFullyQualifiedDisplayName());
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// get events
			if (isVerbose) {
				try {
					eventDefinitions = MetricDefinitionsUtil.getMetricDefinitionsByTestNameAndClass(testType, "Event");
					eventDefinitions = exportDef.getExportOptions().filterMetricDefinitionsForExport(eventDefinitions);
					metricDefinitions.addAll(eventDefinitions);
				} catch (Exception e) {
					Log.getInstance().logInfo("No events found for test type " + testType + ".");
				}
			}
			if ( metricDefinitions == null ) {
				Log.getInstance().logWarning(
						"No metrics found for test type " + testType + ". Skipping detailed CSV export.");
				continue;
			}
			List<String> testTypesArray = new ArrayList<>();
			testTypesArray.add(testType);

			if ( exportDef.getExportOptions().isIncludeDataTransferSpecification() ) {
				printDataTransferSpecificationNotes(folderPath, exportDef);
				printDataTransferSpecification(exportDef, testTypesArray, folderPath, trialsOfType);
			}

			String filePathName;
			String customFileFormat;
			if (isVerbose) {
				customFileFormat = exportDef.getExportOptions().getVerboseDataTransferFileNameFormat();
			} else {
				customFileFormat = exportDef.getExportOptions().getCompactDataTransferFileNameFormat();
			}
			FileNameFormatter formatter = Registry.impl(FileNameFormatter.class);
			filePathName = formatter.generateCustomFileName(customFileFormat, exportDef, trialsOfType);
			if (filePathName == null) {
				filePathName = testType +
						"_Trials.DTSv"+exportDef.getExportOptions().getDataTransferSpecificationVersion()+
						"."+(isVerbose?"verbose":"compact") + ".csv";
			} else {
				filePathName = filePathName + ".csv";
			}
			filePathName = StringUtil.makeStringFilenameSafe(filePathName);
			filePathName = folderPath + File.separator + filePathName;

			String trialDateFormat = exportDef.getExportOptions().getTrialDateFormat();
			CSVWriter csvWriter = null;
			boolean headersWritten = false;
			try {
				Writer fstream = new OutputStreamWriter(new FileOutputStream(filePathName), StandardCharsets.UTF_8);
				csvWriter = new CSVWriter(fstream, ',');

				// Data values
				for ( Trial trial : trialsOfType ) {
					// By default the trial's database or local ID is used. The sequential option
					// replaces it with the running counter, so IDs then depend on trial order.
					String trialID = String.valueOf(trial.provideIdOrLocalId());
					if (options.isUseSequentialDBIDsInDTA()) 
						trialID = Integer.toString(trialNumber++);
					
					// Base metrics
					String subjectGroup = trial.getStudy() != null && trial.getStudy().getName() != null ? 
							trial.getStudy().getName() : "";
					// The session type is written as the TESTPROTO variable, which only version 4
					// outputs.
					String sessionName = trial.getSession().getType();
					String publicID = trial.getStudySubject() != null && trial.getStudySubject().getPublicID() != null ? trial.getStudySubject().getPublicID() : "";
					// The date of birth format is chosen for each trial by the registered
					// FileNameFormatter. A missing date of birth gives an empty cell.
					SimpleDateFormat sdfDOB = ((FileNameFormatter) Registry.impl(FileNameFormatter.class)).
							getTrialDOBFormat(trial);
					String subjectDOB = trial.getStudySubject().getDateOfBirth() != null ? 
							sdfDOB.format(trial.getStudySubject().getDateOfBirth()) : "";
					String trialDate = "";
					if ( trial.getDate() != null ) {
						// Trial and upload dates both go through getDateTimeString with the
						// trial's zone name, so both follow the same format, abbreviation mapping
						// and UTC option.
						trialDate = getDateTimeString(exportDef, trialDateFormat, trial.getDate(), trial.getTimezone());
					}
					String trialTimezone = trial.getTimezone();
					if (CommonUtils.isNullOrEmpty(trialTimezone)) {
						TimeZone timezone = TimeZone.getDefault();
						trialTimezone = timezone.getID();
					}
					String trialCondition = trial.getTestDefinition() != null && trial.getTestDefinition().getConditionDisplayName() != null ? trial.getTestDefinition().getConditionDisplayName() : "";
					FileNameFormatter txtFormatter = Registry.impl(FileNameFormatter.class);
					String fileName = txtFormatter.generateCustomFileName(exportDef.getExportOptions().getRecordingDataFileNameFormat(), exportDef, trials);
					if ( fileName == null ) {
						fileName = trial.getDataUpload() != null && trial.getDataUpload().getFileName() != null ? 
								trial.getDataUpload().getFileName() : "";
					} else {
						fileName = fileName + ".h5";
					}
					fileName = StringUtil.makeStringFilenameSafe(fileName);
					Double duration = trial.getDuration();
					String durationStr = "";
					if (duration != null) {
						// Duration is formatted to four decimal places when present and left empty
						// otherwise.
						durationStr = MathUtil.getStringToDecimalPrecision(duration, 4, true);
					}
					String notes = trial.getNotes() != null ? trial.getNotes() : "";
					String log = trial.getLog() != null ? trial.getLog() : "";
					if ( exportDef.getExportOptions().isResolveLookupKeys() ) {
						log = ExportUtil.resolveAnalysisLog(exportDef, trial, monitor);
					}
					Integer analysisVersion = trial.getAnalysisVersion();
					String version = "0";
					if ( analysisVersion != null ) {
						version = analysisVersion.toString();
					}
					String analysisStatus = trial.getAnalysisStatus() == null ? "" : trial.getAnalysisStatus().toString();
					String confirmationStatus = trial.getConfirmationStatus() == null ? "" : trial.getConfirmationStatus().toString();
					String confirmationReason = trial.getConfirmationStatusString() == null ? "" : trial.getConfirmationStatusString();
					if ( exportDef.getExportOptions().isResolveLookupKeys() ) {
						// With lookup keys resolved, the confirmation reason is replaced by the
						// text ExportUtil derives from the confirmation status and the stored
						// reason.
						confirmationReason = ExportUtil.resolveConfirmationStatusReason(trial, confirmationStatus, confirmationReason, monitor);
					}
					String md5 = trial.getMd5();
					String uploadDate = "";
					if ( trial.getUploadDate() != null ) {
						uploadDate = getDateTimeString(exportDef, trialDateFormat, trial.getUploadDate(), trial.getTimezone());
					}
					// Add base metrics
					String[] baseValues = new String[] {String.valueOf(trialID)};


					// The same lockstep lists as in the v1/v2 writer. Missing metrics are skipped
					// here too, so each list holds only variables the trial actually has.
					int iMax = 0;
					List<String> metricIDs = new ArrayList<>();
					List<String> metricNames = new ArrayList<>();
					List<double[]> values = new ArrayList<>();
					List<MetricDefinition> activeMetricDefinitions = new ArrayList<>();
					for ( MetricDefinition metricDefinition : metricDefinitions ) {
						String[] sides = new String[] { "" };
						// If metric is bilateral, handle left and right sides
						if ( metricDefinition.getSymmetry() == MetricDefinition.MetricSymmetry.BILATERAL ) {
							sides = new String[] { "L", "R" };
						}

						for ( String side: sides ) {
							Metric metric = trial.getMetricByGroupAndName(metricDefinition.getGroupName(), metricDefinition.getName()+( side.isEmpty() ? "" : " "+side ));
							if ( metric == null ) {
								continue;
							}
							String metricName;
							if (metricDefinition.getMetricClass() == "Measure") {
								metricName = metricDefinition.provideQualifiedMetricDisplayName();
							} else {
								metricName = metricDefinition.provideQualifiedMetricDisplayName() + " Timing";
							}
							if ( isVerbose || metricDefinition.getCardinality() == MetricDefinition.MetricCardinality.ONE ) {
								if ( side.isEmpty() ) {
									metricIDs.add(metricDefinition.getIdentifier());
									metricNames.add(metricName);
								} else {
									metricIDs.add(metricDefinition.getIdentifier()+"_"+side);
									metricNames.add(metricName+" "+side);
								}
								activeMetricDefinitions.add(metricDefinition);
								double[] metricValues = null;
								if ( metric != null ) {
									metricValues = metricDefinition.getMetricClass().equals("Measure") ? metric.provideValues() : metric.provideTimings();
								}
								if ( metric != null && metricValues != null ) {
									values.add(metricValues);
									if ( metricValues.length > iMax ) {
										iMax = metricValues.length;
									}
								} else {
									values.add(new double[0]);
								}
							} else {
								if ( side.isEmpty() ) {
									metricIDs.add(metricDefinition.getIdentifier()+"_MEAN");
									metricIDs.add(metricDefinition.getIdentifier()+"_STD");
									metricNames.add(metricName+" (mean)");
									metricNames.add(metricName+" (std)");
								} else {
									metricIDs.add(metricDefinition.getIdentifier()+"_"+side+"_MEAN");
									metricIDs.add(metricDefinition.getIdentifier()+"_"+side+"_STD");
									metricNames.add(metricName+" "+side+" (mean)");
									metricNames.add(metricName+" "+side+" (std)");
								}
								activeMetricDefinitions.add(metricDefinition);
								activeMetricDefinitions.add(metricDefinition);
								if ( metric != null && metric.provideValues() != null ) {
									values.add( new double[] {metric.getMean().doubleValue()});
									values.add( new double[] {metric.getStd().doubleValue()});


									iMax = 1;
								} else {
									values.add(new double[0]);
									values.add(new double[0]);
								}
							}
						}
					}

					String[] headers;
					// Write the headers
					if ( !headersWritten ) {
						// Verbose headers end with SEQUENCE. The metadata and metric rows below
						// add the same number of cells as their header row.
						if ( isVerbose ) {
							headers = ArrayUtil.arrayMergeGeneric(new String[][] {baseHeaders, 
								new String[] {"VARIABLE_NAME", "VARIABLE_ID", "VALUE", "SEQUENCE"}});
						} else {
							headers = ArrayUtil.arrayMergeGeneric(new String[][] {baseHeaders, 
								new String[] {"VARIABLE_NAME", "VARIABLE_ID", "VALUE"}});
						}
						headersWritten = true;
						csvWriter.writeNext(headers);
					}

					// Write the trial metadata variables
					if ( isVerbose ) { 
						// Metadata rows reuse the variable layout: trial ID, display name,
						// variable ID and value. Verbose files add a fixed sequence of "1", so
						// every row matches the header's column count.
						csvWriter.writeNext(new String[] {trialID, "Study ID", "STUDYID", subjectGroup, "1"});
						if ( dtVersion >= 4 ) { 
							csvWriter.writeNext(new String[] {trialID, "Test Protocol", "TESTPROTO", sessionName, "1"});
						}
						csvWriter.writeNext(new String[] {trialID, "Subject ID", "SUBJECTID", publicID, "1"});
						csvWriter.writeNext(new String[] {trialID, "Subject Date of Birth", "SUBJECTDOB", subjectDOB, "1"});
						csvWriter.writeNext(new String[] {trialID, "Trial Date", "DATETIME", trialDate, "1"});
						csvWriter.writeNext(new String[] {trialID, "File Name", "FILENAME", fileName, "1"});
						csvWriter.writeNext(new String[] {trialID, "Trial Duration", "DURATION", durationStr, "1"});
						csvWriter.writeNext(new String[] {trialID, "File Checksum", "CHECKSUM", md5, "1"}); 
						// On any version, the upload date row follows the same server, exchange or
						// forced-upload condition as the specification.
						if ( AppContext.isServer() || AppContext.isAssociatedWithMobilityExchange() ||
								options.isForceUploadDate() ) {
							csvWriter.writeNext(new String[] {trialID, "Trial Upload Date", "TRIAL_UPLOAD_DATE", uploadDate, "1"});
						}
						csvWriter.writeNext(new String[] {trialID, "Time Zone", "TIMEZONE", trialTimezone, "1"});
						csvWriter.writeNext(new String[] {trialID, "Test Condition", "CONDITION", trialCondition, "1"});
						csvWriter.writeNext(new String[] {trialID, "Notes", "NOTES", notes, "1"});
						csvWriter.writeNext(new String[] {trialID, "Log", "LOG", log, "1"});
						csvWriter.writeNext(new String[] {trialID, "Analysis Version", "VERSION", version, "1"});
						if ( dtVersion >= 4 ) { 
							// Version 4 adds analysis status and confirmation rows after the
							// analysis version, in the same order on both the verbose and compact
							// paths.
							csvWriter.writeNext(new String[] {trialID, "Analysis Status", "ANLSSTAT", analysisStatus, "1"});
							csvWriter.writeNext(new String[] {trialID, "Confirmation Status", "CONFSTAT", confirmationStatus, "1"});
							csvWriter.writeNext(new String[] {trialID, "Confirmation Reason", "CONFREAS", confirmationReason, "1"});
						}
					} else {
						csvWriter.writeNext(new String[] {trialID, "Study ID", "STUDYID", subjectGroup});
						if ( dtVersion >= 4 ) { 
							csvWriter.writeNext(new String[] {trialID, "Test Protocol", "TESTPROTO", sessionName});
						}
						csvWriter.writeNext(new String[] {trialID, "Subject ID", "SUBJECTID", publicID});
						csvWriter.writeNext(new String[] {trialID, "Subject Date of Birth", "SUBJECTDOB", subjectDOB});
						csvWriter.writeNext(new String[] {trialID, "Trial Date", "DATETIME", trialDate});
						csvWriter.writeNext(new String[] {trialID, "File Name", "FILENAME", fileName});
						csvWriter.writeNext(new String[] {trialID, "Trial Duration", "DURATION", durationStr});
						csvWriter.writeNext(new String[] {trialID, "File Checksum", "CHECKSUM", md5}); 
						if ( AppContext.isServer() || AppContext.isAssociatedWithMobilityExchange() || 
								options.isForceUploadDate() ) {
							csvWriter.writeNext(new String[] {trialID, "Trial Upload Date", "TRIAL_UPLOAD_DATE", uploadDate});
						}
						csvWriter.writeNext(new String[] {trialID, "Time Zone", "TIMEZONE", trialTimezone});
						csvWriter.writeNext(new String[] {trialID, "Test Condition", "CONDITION", trialCondition});
						csvWriter.writeNext(new String[] {trialID, "Notes", "NOTES", notes});
						csvWriter.writeNext(new String[] {trialID, "Log", "LOG", log});
						csvWriter.writeNext(new String[] {trialID, "Analysis Version", "VERSION", version});
						if ( dtVersion >= 4 ) { 
							csvWriter.writeNext(new String[] {trialID, "Analysis Status", "ANLSSTAT", analysisStatus});
							csvWriter.writeNext(new String[] {trialID, "Confirmation Status", "CONFSTAT", confirmationStatus});
							csvWriter.writeNext(new String[] {trialID, "Confirmation Reason", "CONFREAS", confirmationReason});
						}
					}

					// Write one variable per line
					for ( int iMetric=0; iMetric < metricIDs.size(); iMetric++ ) {
						// First add base values, metric name, ID, and value
						double[] metricValues = values.get(iMetric);
						String metricName = metricNames.get(iMetric);
						String metricID = metricIDs.get(iMetric);
						MetricDefinition metricDefinition = activeMetricDefinitions.get(iMetric);
						String value = "";
						// Each value becomes a row of trial ID, name, ID and formatted value, plus
						// a 1-based sequence in verbose mode. Values that format to an empty
						// string are skipped.
						for ( int iIteration = 0; iIteration < metricValues.length; iIteration++ ) {
							int precision = metricDefinition.getDecimalPrecision();
							value = MathUtil.getStringToDecimalPrecision(metricValues[iIteration],precision,true);
							if ( !value.isEmpty() ) {
								List<String> metricRow = new ArrayList<>();
								metricRow.addAll(Arrays.asList(baseValues));
								metricRow.add(metricName);
								metricRow.add(metricID);
								metricRow.add(value);
								if ( isVerbose ) {
									metricRow.add(String.valueOf(iIteration+1));	
								}
								csvWriter.writeNext(metricRow.stream().toArray(String[]::new));
							}
						}
					}
				}

			} catch (Exception e) {
				// A failure ends this type's file early. The writer is closed in finally, and the
				// loop moves on to the next test type.
				e.printStackTrace();
			} finally {
				try {
					if ( csvWriter != null ) {
						csvWriter.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	
	/**
	 * Saves a transfer of the given trials' data for specified trial and writes all trials of the given type to a CSV.
	 * @param isVerbose Indicate whether to output one line per metric value, or collapse values and write statistics of them
	 */
	private static void toDataTransferCSV_v5(
			ExportContentDefinition exportDef, List<Trial> trials, String folderPath, JobToken monitor,
			boolean isVerbose) {
		ExportContentDefinition.ExportOptions options = exportDef.getExportOptions();
		// Writes one file covering every test type, with one wide row per metric (verbose: per
		// value) that repeats all trial fields. The optional subfolder is appended first.
		String customFolderName = StringUtil.makeStringFilenameSafe( exportDef.getExportOptions().getDataTransferFolderName() );

		// Use the custom sub-folder if one is set
		if ( customFolderName != null && !customFolderName.isEmpty() ) {
			folderPath = folderPath + File.separator + customFolderName;			
		}
		File exportFolder = new File(folderPath);
		// The folder is created once, up front, because every test type shares the single file
		// opened below.
		exportFolder.mkdirs();

		List<String> testTypes = ExportUtil.getTrialTestTypes(trials);
		// Test types are sorted case-insensitively, so blocks of rows and the later specification
		// follow that order.
		Collections.sort(testTypes, String.CASE_INSENSITIVE_ORDER);
		List<String> exportedTestTypes = new ArrayList<String> ();
		String[] baseHeaders = DATA_TRANSFER_SPECIFICATION_BASE_HEADERS_v5.clone();
		// When upload dates are not exported, TRIAL_UPLOAD_DATE is removed from the copied
		// headers, leaving 18 columns instead of 19. The per-trial values use the same condition,
		// so cells stay aligned with headers.
		if ( !AppContext.isServer() && !AppContext.isAssociatedWithMobilityExchange() && 
				!exportDef.getExportOptions().isForceUploadDate() ) {
			// Upload dates are not exported, so drop their column
			List<String> baseHeadersList = new ArrayList<String>(Arrays.asList(baseHeaders));
			baseHeadersList.remove("TRIAL_UPLOAD_DATE");
			baseHeaders = baseHeadersList.toArray(new String[baseHeadersList.size()]);
		}
		
		String filePathName;
		String customFileFormat;
		if (isVerbose) {
			customFileFormat = exportDef.getExportOptions().getVerboseDataTransferFileNameFormat();
		} else {
			customFileFormat = exportDef.getExportOptions().getCompactDataTransferFileNameFormat();
		}
		FileNameFormatter formatter = Registry.impl(FileNameFormatter.class);
		// The custom name is expanded with all trials. The default name is
		// DataTransfer.DTSv5.verbose.csv or DataTransfer.DTSv5.compact.csv.
		filePathName = formatter.generateCustomFileName(customFileFormat, exportDef, trials);
		if (filePathName == null) {
			filePathName = "DataTransfer" +
					".DTSv"+exportDef.getExportOptions().getDataTransferSpecificationVersion()+
					"."+(isVerbose?"verbose":"compact") + ".csv";
		} else {
			filePathName = filePathName + ".csv";
		}
		filePathName = StringUtil.makeStringFilenameSafe(filePathName);

		String trialDateFormat = exportDef.getExportOptions().getTrialDateFormat();
		filePathName = folderPath + File.separator + filePathName;
		CSVWriter csvWriter = null;
		boolean headersWritten = false;
		
		try {
			Writer fstream = new OutputStreamWriter(new FileOutputStream(filePathName), StandardCharsets.UTF_8);
			csvWriter = new CSVWriter(fstream, ',');
			
			// The sequential ID counter spans all test types in the file, starting at 0.
			int trialNumber = 0;
			for ( String testType : testTypes ) {
				// Find all trials of this type
				List<Trial> trialsOfType = new ArrayList<>();
				for ( Trial trial : trials ) {
					if ( trial.getTestDefinition() != null && trial.getTestDefinition().getTestName().equals(testType) && trial.getIncludeInAnalysis() ) {
						trialsOfType.add(trial);
					}
				}
				if ( trialsOfType.isEmpty() ) {
					continue;				
				}
				// Trials of a type are sorted with the Trial comparator named here, which fixes
				// the row order within that type's block.
				Collections.sort(trialsOfType, new Trial.TrialTestNameTestConditionTrialDateComparotor());
				// Only types with at least one exported trial are recorded, and only those appear
				// in the specification written after the data.
				exportedTestTypes.add(testType);

				List<MetricDefinition> eventDefinitions = null;
				List<MetricDefinition> metricDefinitions = null;
				if ( monitor != null ) {
					monitor.subTask("Exporting "+testType+" results");
				}
				try {
					metricDefinitions = MetricDefinitionsUtil.getMetricDefinitionsByTestNameAndClass(testType, "Measure");

					// Filter relevant metrics
					metricDefinitions = exportDef.getExportOptions().filterMetricDefinitionsForExport(metricDefinitions);
					// A null filter result becomes an empty list, so in verbose mode a type whose
					// only exportable definitions are events can still receive them.
					if ( metricDefinitions == null ) {
						metricDefinitions = new ArrayList<>();
					}
					// Sort metric definitions
					Collections.sort(metricDefinitions, new MetricDefinition.MetricDefinitionByFullyQualifiedDisplayName());
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// get events
				if (isVerbose) {
					try {
						eventDefinitions = MetricDefinitionsUtil.getMetricDefinitionsByTestNameAndClass(testType, "Event");
						eventDefinitions = exportDef.getExportOptions().filterMetricDefinitionsForExport(eventDefinitions);
						if ( eventDefinitions != null ) { 
							metricDefinitions.addAll(eventDefinitions);
						}
					} catch (Exception e) {
						Log.getInstance().logInfo("No events found for test type " + testType + ".");
					}
				}
				// Skips the type with a warning when metricDefinitions is still null at this
				// point; the type has already been recorded in exportedTestTypes.
				if ( metricDefinitions == null ) {
					Log.getInstance().logWarning(
							"No metrics found for test type " + testType + ". Skipping detailed CSV export.");
					continue;
				}


				// Data values
				for ( Trial trial : trialsOfType ) {
					String trialID = String.valueOf(trial.provideIdOrLocalId());
					if (options.isUseSequentialDBIDsInDTA()) 
						trialID = Integer.toString(trialNumber++);
					
					// Base metrics
					String subjectGroup = trial.getStudy() != null && trial.getStudy().getName() != null ?
							trial.getStudy().getName() : "";
					String publicID = trial.getStudySubject() != null && trial.getStudySubject().getPublicID() != null ? 
							trial.getStudySubject().getPublicID() : "";
					SimpleDateFormat sdfDOB = ((FileNameFormatter) Registry.impl(FileNameFormatter.class)).
							getTrialDOBFormat(trial);
					// The date of birth format comes from the registered FileNameFormatter for
					// each trial. An absent date gives an empty cell.
					String subjectDOB = trial.getStudySubject().getDateOfBirth() != null ?
							sdfDOB.format(trial.getStudySubject().getDateOfBirth()) : "";
					String trialDate = "";
					if ( trial.getDate() != null ) {
						trialDate = getDateTimeString(exportDef, trialDateFormat, trial.getDate(), trial.getTimezone());
					}
					String trialTimezone = trial.getTimezone();
					String sessionName = trial.getSession().getType();
					// The repetition is the trial's iteration within its session, counted with or
					// without invisible trials according to the options.
					String testRepetition = Integer.toString(
							trial.getSession().provideTestIteration(trial, exportDef.getExportOptions().isIncludeInvisibleTrials()));
					if (CommonUtils.isNullOrEmpty(trialTimezone)) {
						TimeZone timezone = TimeZone.getDefault();
						trialTimezone = timezone.getID();
					}
					FileNameFormatter txtFormatter = Registry.impl(FileNameFormatter.class);
					String fileName = txtFormatter.generateCustomFileName(
							exportDef.getExportOptions().getRecordingDataFileNameFormat(), exportDef, trials);
					// With a recording file name format set, ".h5" is appended to the generated
					// name. Otherwise the upload's own file name, or an empty string, is used.
					if ( fileName == null ) {
						fileName = StringUtil.makeStringFilenameSafe(trial.getDataUpload() != null && trial.getDataUpload().getFileName() != null ? 
								trial.getDataUpload().getFileName() : "");
					} else {
						fileName = fileName + ".h5";
					}
					fileName = StringUtil.makeStringFilenameSafe(fileName);
					Double duration = trial.getDuration();
					String durationStr = "";
					if (duration != null) {
						durationStr = MathUtil.getStringToDecimalPrecision(duration, 4, true);
					}
					String md5 = trial.getMd5();
					String uploadDate = "";
					if ( trial.getUploadDate() != null ) {
						uploadDate = getDateTimeString(exportDef, trialDateFormat, trial.getUploadDate(), trial.getTimezone());
					}
					String trialCondition = trial.getTestDefinition() != null && trial.getTestDefinition().getConditionDisplayName() != null ? 
							trial.getTestDefinition().getConditionDisplayName() : "";
					String notes = trial.getNotes() != null ? trial.getNotes() : "";
					String confirmationStatus = trial.getConfirmationStatus() == null ? "" : trial.getConfirmationStatus().toString();
					String confirmationReason = trial.getConfirmationStatusString() == null ? "" : trial.getConfirmationStatusString();
					if ( exportDef.getExportOptions().isResolveLookupKeys() ) {
						confirmationReason = ExportUtil.resolveConfirmationStatusReason(trial, confirmationStatus, confirmationReason, monitor);
					}
					String log = trial.getLog() != null ? trial.getLog() : "";
					if ( exportDef.getExportOptions().isResolveLookupKeys() ) {
						log = ExportUtil.resolveAnalysisLog(exportDef, trial, monitor);
					}
					String analysisStatus = trial.getAnalysisStatus() == null ? "" : trial.getAnalysisStatus().toString();
					
					// Add base metrics
					String[] baseValues = null;					
					// baseValues1 covers STUDY_ID through TRIAL_CHECKSUM (13 cells) and
					// baseValues2 covers TRIAL_NOTES through TRIAL_ANALYSIS_STATUS (5 cells). When
					// exported, the upload date sits between them, giving 19 cells in header
					// order.
					String[] baseValues1 = new String[] {
							subjectGroup, publicID, subjectDOB, sessionName, 
							testType, trialCondition, testRepetition, trialID, 
							trialDate, trialTimezone, fileName, durationStr, md5};
					String[] baseValues2 = new String[] {
							notes, confirmationStatus, confirmationReason, log, 
							analysisStatus};
					if ( AppContext.isServer() || AppContext.isAssociatedWithMobilityExchange() ||
							options.isForceUploadDate()) {
						// Include the upload date between the two groups of base values
						List<String> baseValuesList = new ArrayList<String>(Arrays.asList(baseValues1));
						baseValuesList.add(uploadDate);
						baseValuesList.addAll(Arrays.asList(baseValues2));
						baseValues = baseValuesList.toArray(new String[baseValuesList.size()]);
					} else {
						List<String> baseValuesList = new ArrayList<String>(Arrays.asList(baseValues1));
						baseValuesList.addAll(Arrays.asList(baseValues2));
						baseValues = baseValuesList.toArray(new String[baseValuesList.size()]);
					}

					String[] headers;

					int iMax = 0;
					List<String> metricIDs = new ArrayList<>();
					List<String> metricNames = new ArrayList<>();
					List<String> metricUnits = new ArrayList<>();
					List<double[]> values = new ArrayList<>();
					List<double[]> values_std = new ArrayList<>();
					List<MetricDefinition> activeMetricDefinitions = new ArrayList<>();
					// Every definition and side gets an entry even when the trial lacks the
					// metric. Units, names, IDs, values and definitions therefore stay
					// index-aligned, and missing metrics get empty value arrays.
					for ( MetricDefinition metricDefinition : metricDefinitions ) {
						String[] sides = new String[] { "" };
						// If metric is bilateral, handle left and right sides
						if ( metricDefinition.getSymmetry() == MetricDefinition.MetricSymmetry.BILATERAL ) {
							sides = new String[] { "L", "R" };
						}

						for ( String side: sides ) {
							Metric metric = trial.getMetricByGroupAndName(metricDefinition.getGroupName(), 
									metricDefinition.getName()+( side.isEmpty() ? "" : " "+side ));
							String metricName;
							if (metricDefinition.getMetricClass() == "Measure") {
								metricName = metricDefinition.provideQualifiedMetricDisplayName();
							} else {
								metricName = metricDefinition.provideQualifiedMetricDisplayName() + " Timing";
							}
							// Units are added once per side in both modes, so metricUnits stays
							// aligned with metricIDs.
							metricUnits.add(metricDefinition.getUnits() == null ? "" : metricDefinition.getUnits());
							if ( isVerbose ) {
								if ( side.isEmpty() ) {
									metricIDs.add(metricDefinition.getIdentifier());
									metricNames.add(metricName);
								} else {
									metricIDs.add(metricDefinition.getIdentifier()+"_"+side);
									metricNames.add(metricName+" "+side);
								}
								activeMetricDefinitions.add(metricDefinition);
								double[] metricValues = null;
								if ( metric != null ) {
									metricValues = metricDefinition.getMetricClass().equals("Measure") ? metric.provideValues() : metric.provideTimings();
								}
								if ( metric != null && metricValues != null ) {
									values.add(metricValues);
									if ( metricValues.length > iMax ) {
										iMax = metricValues.length;
									}
								} else {
									values.add(new double[0]);
								}
							} else {
								// Compact v5 keeps the plain ID, or the ID with _L or _R, and puts
								// mean and standard deviation in separate columns of one row.
								// values and values_std are filled together and hold one element
								// or none.
								if ( side.isEmpty() ) {
									metricIDs.add(metricDefinition.getIdentifier());
									metricNames.add(metricName);
								} else if ( side.equals("L") ) {
									metricIDs.add(metricDefinition.getIdentifier()+"_"+side);
									metricNames.add(metricName+" (Left)");
								} else {
									metricIDs.add(metricDefinition.getIdentifier()+"_"+side);
									metricNames.add(metricName+" (Right)");
								}
								activeMetricDefinitions.add(metricDefinition);
								if ( metric != null && metric.provideValues() != null ) {
									values.add( new double[] {metric.getMean().doubleValue()});
									values_std.add( new double[] {metric.getStd().doubleValue()});
									iMax = 1;
								} else {
									values.add(new double[0]);
									values_std.add(new double[0]);
								}
							}
						}
					}

					// Write the headers
					if ( !headersWritten ) {
						// Verbose headers put METRIC_SEQUENCE before METRIC_VALUE, and the row
						// building below adds cells in that order. Compact headers end with the
						// mean and std columns.
						if ( isVerbose ) {
							headers = ArrayUtil.arrayMergeGeneric(new String[][] {baseHeaders, 
								new String[] {"METRIC_NAME", "METRIC_ID", "METRIC_UNITS", "METRIC_SEQUENCE", "METRIC_VALUE"}});
						} else {
							headers = ArrayUtil.arrayMergeGeneric(new String[][] {baseHeaders, 
								new String[] {"METRIC_NAME", "METRIC_ID", "METRIC_UNITS", "METRIC_VALUE_MEAN", "METRIC_VALUE_STD"}});
						}
						headersWritten = true;
						csvWriter.writeNext(headers);
					}

					// Write one variable per line
					for ( int iMetric=0; iMetric < metricIDs.size(); iMetric++ ) {
						// First add base values, metric name, ID, and value
						double[] metricValues = values.get(iMetric);
						double[] metricValuesStd = null;
						if ( !isVerbose ) {
							metricValuesStd = values_std.get(iMetric);
						}
						String metricName = metricNames.get(iMetric);
						String metricID = metricIDs.get(iMetric);
						String metricUnit = metricUnits.get(iMetric);
						MetricDefinition metricDefinition = activeMetricDefinitions.get(iMetric);
						// A metric with values produces one row per value in verbose mode. In
						// compact mode it produces one row with mean and std, since compact arrays
						// hold a single element.
						if ( metricValues.length != 0 ) {
							String value = "";
							for ( int iIteration = 0; iIteration < metricValues.length; iIteration++ ) {
								int precision = metricDefinition.getDecimalPrecision();
								if ( !isVerbose ) {
									// Compact export uses a fixed precision for mean and std
									precision = 5;
								}
								value = MathUtil.getStringToDecimalPrecision(metricValues[iIteration],precision,true);
								if ( !value.isEmpty() ) {
									List<String> metricRow = new ArrayList<>();
									metricRow.addAll(Arrays.asList(baseValues));
									metricRow.add(metricName);
									metricRow.add(metricID);
									metricRow.add(metricUnit);
									if ( isVerbose ) {
										metricRow.add(String.valueOf(iIteration+1));	
									}
									metricRow.add(value);
									if ( !isVerbose ) {
										// The std array is read at the same index as the mean.
										// This is valid because, in compact mode, both arrays were
										// filled together with one element each or none.
										metricRow.add(MathUtil.getStringToDecimalPrecision
												(Double.valueOf(metricValuesStd[iIteration]),precision,true));
									}
									csvWriter.writeNext(metricRow.stream().toArray(String[]::new));
								}
							}
						} else if ( trial.hasInvisibleStatus() ) {
							// Invisible trials without values still get an empty row per metric
							List<String> metricRow = new ArrayList<>();
							metricRow.addAll(Arrays.asList(baseValues));
							metricRow.add(metricName);
							metricRow.add(metricID);
							metricRow.add(metricUnit);
							if ( isVerbose ) {
								// Sequence "0" marks the placeholder, since real values are
								// numbered from 1.
								metricRow.add("0");	
							}
							metricRow.add("");
							if ( !isVerbose ) {
								metricRow.add("");
							}
							csvWriter.writeNext(metricRow.stream().toArray(String[]::new));
						}
					}
				}
			}

			// The specification and notes are written after all data, so they cover exactly the
			// test types that had exported trials. The specification receives no trials.
			if ( exportDef.getExportOptions().isIncludeDataTransferSpecification() ) {
				printDataTransferSpecificationNotes(folderPath, exportDef);
				printDataTransferSpecification(exportDef, exportedTestTypes, folderPath, null);
			}
		} catch (Exception e) {
			// Any failure ends the whole export file early, because all test types share one
			// writer. The writer is still closed in finally.
			e.printStackTrace();
		} finally {
			try {
				if ( csvWriter != null ) {
					csvWriter.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	
}
