/*
 * Exports trials to CSV, to generated norm-definition source text, to copied recording and
 * analysis files, and to XML metadata. The three CSV modes share one flow: group the included
 * trials by test name, load that test's metric definitions, sort them with MetricDefinitionByPath,
 * then walk the definitions in that order, expanding bilateral metrics into " L" and " R" entries.
 * Each `*WithProgress` method wraps its matching worker in a scheduled Eclipse Job. Dialogs are
 * run on the display thread through syncExec or asyncExec, since the workers run off it. The CSV
 * exporters share the static `sdf` formatter, and each resets its time zone to UTC before use.
 */
package com.zalrito.mobilitylab.util;

import au.com.bytecode.opencsv.CSVWriter;

import com.zalrito.common.util.hdf.HDFUtils;
import com.zalrito.common.util.jvm.ArrayUtil;
import com.zalrito.common.util.jvm.MathUtil;
import com.zalrito.common.util.jvm.ReturnStatus;
import com.zalrito.common.util.jvm.StringUtil;
import com.zalrito.mobilitylab.Activator;
import com.zalrito.mobilitylab.cs.modelproviders.MetricDefinitions;
import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.modelproviders.TestTypesUtil;
import com.zalrito.mobilitylab.cs.models.MetricDefinition;
import com.zalrito.mobilitylab.cs.models.MetricDefinition.MetricCardinality;
import com.zalrito.mobilitylab.cs.models.MetricDefinition.MetricType;
import com.zalrito.mobilitylab.cs.norms.MetricNorm;
import com.zalrito.mobilitylab.cs.persistent.DomainBase;
import com.zalrito.mobilitylab.cs.persistent.Metric;
import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.cs.persistent.TrialAnnotation;
import com.zalrito.mobilitylab.modelproviders.ModelXMLUtils;
import com.zalrito.mobilitylab.views.ViewBase;
import com.zalrito.motionstudio.dialogs.MessageDialogWithDetails;
import com.zalrito.motionstudio.util.AnalysisUtilRcp;
import com.zalrito.motionstudio.util.FileUtil;
import com.zalrito.motionstudio.util.LoggingUtil;
import com.zalrito.motionstudio.util.WorkspaceUtil;
import com.zalrito.motionstudio.util.XmlUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import ncsa.hdf.object.h5.H5File;
import ncsa.hdf.object.h5.H5Group;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.Assert;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Static helpers only: no instance state is used, and every export method is static.
 */
public class ExportUtil
{

    public ExportUtil() {}

    /**
     * Prefixed to the first header cell, so a format tag leads the summary header row and is the
     * first label in each detailed file.
     */
    final static String CSV_VERSION = "CSV.4";

    /**
     * Eight columns whose order must match the per-trial `baseColumns` and `baseValues` arrays
     * built in toCSV and toDetailedCSV; both methods clone this before appending optional headers,
     * so the constant itself is never extended.
     */
    final static String[] BASE_HEADERS = new String[] { CSV_VERSION + " | Subject Group", "Subject Public ID",
	 "Record Date/Time (UTC)", "Condition", "File Name", "Trial Notes", "Analysis Log", "Analysis Version" };
    /**
     * Leading columns of every detailed metric row; its length (5) is also the offset where
     * per-iteration values and annotation start times begin, so iteration 1 lands at index 5.
     */
    final static String[] DETAILED_METRIC_HEADERS = new String[] { "Measure", "Normative Mean", "Normative StDev",
	"Mean", "StDev" };
    final static String EXTERNAL_ID_HEADER = "External ID";
    final static String NUMBER_WITHIN_SESSION_HEADER = "Trial Number Within Session";

    /**
     * Shared by all CSV exports, both for the date column and for detailed file names; the pattern
     * gives a second-resolution stamp and the zone is set to UTC at the start of each export.
     */
    static SimpleDateFormat sdf = new SimpleDateFormat( "yyyyMMdd-HHmmss", Locale.US );
    /**
     * Passed to every MathUtil.getStringToDecimalPrecision call in this class, so all formatted
     * numbers use one setting.
     */
    private static final boolean treatNanAsEmptyString = true;

    /**
     * Shows a directory chooser on the view's display thread and blocks until it closes. Returns
     * the chosen path, or "" when the user cancels, and remembers a chosen path in the
     * "export_folder" property so the next dialog opens there.
     */
    public static String getExportDirectory( final ViewBase view )
    {
	// A holder is needed because the anonymous Runnable cannot assign a local variable of this
	// method.
	final ReturnStatus status = new ReturnStatus();
	// Seeded with "" so a cancelled dialog still yields a non-null result.
	status.setReturnObject( "" );
	view.parent.getDisplay().syncExec( new Runnable()
	    {
		@Override
		public void run()
		{
		    DirectoryDialog directoryDialog = new DirectoryDialog( view.parent.getShell() );
		    directoryDialog.setMessage( "Select a directory to export your data to." );

		    String filterPath = MobilityLabPropertyManager.getInstance().getPropertyValue( "export_folder" );
		    // A remembered folder that no longer exists is ignored and the dialog falls back to
		    // its default start location.
		    if ( new File( filterPath ).exists() )
		    {
			directoryDialog.setFilterPath( filterPath );
		    }

		    String exportDirectory = directoryDialog.open();
		    // Cancel returns null; leaving early keeps the "" seed and leaves the stored property
		    // untouched.
		    if ( exportDirectory == null )
			return;

		    status.setReturnObject( exportDirectory );
		    MobilityLabPropertyManager.getInstance().setPropertyValue( "export_folder", exportDirectory );

		}
	    } );

	return (String) status.getReturnObject();
    }



    /**
     * Picks the branch taken by toCSVwithProgress and toDetailedCSV: SUMMARY_METRICS writes one
     * file per test type, the other two write one file per trial.
     */
    public enum ExportType
    {
	SUMMARY_METRICS, DETAILED_METRICS, JOINT_ANGLES
    };

    /**
     * Extra per-trial columns; the order of the caller's list decides the order in which they are
     * appended after the base columns.
     */
    public enum OPTIONAL_COLUMNS
    {
	EXTERNAL_ID, NUMBER_WITHIN_SESSION
    }

    /**
     * Builds, marks as user-initiated and schedules the job, then returns at once without waiting.
     * Any exception is logged and the job still returns OK_STATUS, so a listener on the job result
     * cannot tell success from failure.
     */
    public static Job toCSVwithProgress( final List<Trial> trials, final String folderPath,
	    final List<OPTIONAL_COLUMNS> optionalColumns, final ExportType exportType )
    {
	Job job = new Job( "Exporting To CSV" )
	    {
		@Override
		protected IStatus run( final IProgressMonitor monitor )
		{
		    try
		    {
			switch ( exportType )
			{
			case SUMMARY_METRICS:
			    // -1 is IProgressMonitor.UNKNOWN, giving an indeterminate progress bar.
			    monitor.beginTask( "Exporting metric data", -1 );
			    toCSV( trials, folderPath, optionalColumns, monitor );
			    break;
			case DETAILED_METRICS:
			    monitor.beginTask( "Exporting detailed metric data", -1 );
			    // Both detailed modes use the same method, which branches internally on
			    // `exportType`.
			    toDetailedCSV( trials, folderPath, optionalColumns, monitor, exportType );
			    break;
			case JOINT_ANGLES:
			    monitor.beginTask( "Exporting joint angle data", -1 );
			    toDetailedCSV( trials, folderPath, optionalColumns, monitor, exportType );
			    break;

			}
		    }
		    catch ( Exception ex )
		    {
			LoggingUtil.logError( "Error encountered exporting to CSV", ex );
		    }
		    return Status.OK_STATUS;
		}
	    };

	job.setUser( true );
	job.schedule();

	return job;
    }

    /**
     * Collects distinct test names in first-seen order; trials with no test definition are
     * skipped. This order sets which file is written first by the CSV exporters.
     */
    public static List<String> getTrialTestTypes( final List<Trial> trials )
    {
	List<String> testTypes = new ArrayList<String>();
	for ( Trial trial : trials )
	{
	    if ( trial.getTestDefinition() != null )
	    {
		String testType = trial.getTestDefinition().getTestName();
		if ( !testTypes.contains( testType ) )
		{
		    testTypes.add( testType );
		}
	    }
	}
	return testTypes;
    }

    /**
     * Convenience overload: no optional columns and no progress monitor.
     */
    public static void toCSV( final List<Trial> trials, String folderPath ) throws Exception
    {
	toCSV( trials, folderPath, null, null );
    }

    /**
     * Convenience overload without a progress monitor.
     */
    public static void toCSV( final List<Trial> trials, String folderPath, final List<OPTIONAL_COLUMNS> optionalColumns )
	    throws Exception
    {
	toCSV( trials, folderPath, optionalColumns, null );
    }

    /**
     * Writes one "<testType>_trials.csv" per test type that has included trials: a header row,
     * then one row per trial. Columns are the eight base fields, then any optional fields, then
     * the metric columns. A unilateral metric with ONE cardinality takes one column; a bilateral
     * MANY metric takes four (L mean, L std, R mean, R std).
     */
    public static void toCSV( final List<Trial> trials, String folderPath,
	    final List<OPTIONAL_COLUMNS> optionalColumns, final IProgressMonitor monitor ) throws Exception
    {
	// Makes the written timestamps UTC, matching the "(UTC)" header text.
	sdf.setTimeZone( TimeZone.getTimeZone( "UTC" ) );

	List<String> testTypes = getTrialTestTypes( trials );

	// Cloned so appending optional headers never alters the shared constant.
	String[] baseHeaders = BASE_HEADERS.clone();
	if ( optionalColumns != null && !optionalColumns.isEmpty() )
	{
	    // Header i belongs to optional column i; the per-trial loop below fills its values at the
	    // same indices, so header and value columns line up.
	    String[] optionalHeaders = new String[optionalColumns.size()];
	    for ( int i = 0; i < optionalColumns.size(); i++ )
	    {
		if ( optionalColumns.get( i ).equals( OPTIONAL_COLUMNS.EXTERNAL_ID ) )
		    optionalHeaders[i] = EXTERNAL_ID_HEADER;
		else if ( optionalColumns.get( i ).equals( OPTIONAL_COLUMNS.NUMBER_WITHIN_SESSION ) )
		    optionalHeaders[i] = NUMBER_WITHIN_SESSION_HEADER;
		else
		{
		    LoggingUtil.logError( "Could not find optional metric export column: "
			    + optionalColumns.get( i ).toString() );
		}
	    }

	    baseHeaders = ArrayUtil.arrayMergeGeneric( new String[][] { baseHeaders, optionalHeaders } );
	}

	for ( String testType : testTypes )
	{
	    // Only trials flagged for inclusion in analysis are exported; a test type left with none
	    // is skipped, and no file is created for it.
	    List<Trial> trialsOfType = new ArrayList<Trial>();
	    for ( Trial trial : trials )
	    {
		if ( trial.getTestDefinition() != null && trial.getTestDefinition().getTestName().equals( testType ) )
		{
		    if ( trial.getIncludeInAnalysis() == true )
			trialsOfType.add( trial );
		}
	    }

	    if ( trialsOfType.isEmpty() )
		continue;

	    File exportFolder = new File( folderPath );
	    // Creates the whole folder path if needed; an existing folder is left as it is.
	    exportFolder.mkdirs();

	    if ( monitor != null )
	    {
		monitor.subTask( "Exporting " + testType + " results" );
	    }

	    List<MetricDefinition> metricDefinitions = null;
	    try
	    {
		// If loading the definitions throws, `metricDefinitions` stays null and the test type is
		// skipped below, so that test type gets no file.
		metricDefinitions = MetricDefinitions.getMetricDefinitionsByTestNameAndClass( testType,
			MetricDefinition.MEASURE );
	    }
	    catch ( Exception ex )
	    {
		ex.printStackTrace();
	    }

	    if ( metricDefinitions == null )
		continue;

	    // Required for column alignment: the header loop and the per-trial value loop both walk
	    // this list, and both rely on the same fixed order.
	    Collections.sort( metricDefinitions, new MetricDefinitionByPath() );

	    CSVWriter writer = null;

	    try
	    {
		// FileWriter without append truncates any existing file of the same name, so re-exporting
		// to a folder replaces earlier results; values are separated by commas.
		writer = new CSVWriter( new FileWriter( folderPath + File.separator + testType
			+ "_trials.csv" ), new Character( ',' ) );

	    } catch ( IOException e )
	    {
		e.printStackTrace();
	    }

	    List<String> metricNames = new ArrayList<String>();
	    for ( MetricDefinition metricDefinition : metricDefinitions )
	    {
		// Bilateral definitions expand to two entries; the suffix goes both into the display name
		// and into the stored metric name used for lookup.
		String[] sides = { "" };
		if ( metricDefinition.getMetricType() == MetricType.BILATERAL )
		    sides = new String[] { " L", " R" };

		for ( String side : sides )
		{
		    // MANY-cardinality metrics get a mean column and a std column; units, when present,
		    // are shown in parentheses.
		    if ( metricDefinition.getMetricCardinality().equals( MetricCardinality.MANY ) )
		    {
			metricNames.add( metricDefinition.provideQualifiedMetricDisplayName() + side
				+ ( metricDefinition.getUnits().isEmpty() ? "" : " ("
					+ metricDefinition.getUnits() + ") [mean]" ) );
			metricNames.add( metricDefinition.provideQualifiedMetricDisplayName() + side
				+ ( metricDefinition.getUnits().isEmpty() ? "" : " ("
					+ metricDefinition.getUnits() + ") [std]" ) );
		    }
		    else
		    {
			metricNames.add( metricDefinition.provideQualifiedMetricDisplayName() + side
				+ ( metricDefinition.getUnits().isEmpty() ? "" : " ("
					+ metricDefinition.getUnits() + ")" ) );
		    }
		}
		System.out.println( metricDefinition.provideHdfObjectPath() );
	    }

	    // The value loop below must fill exactly this many cells per trial, or values would shift
	    // under the wrong headers.
	    int nMetrics = metricNames.size();

	    String[] metricNamesArray = metricNames.toArray( new String[nMetrics] );
	    String[] headers = ArrayUtil.arrayMergeGeneric( new String[][] { baseHeaders, metricNamesArray } );

	    writer.writeNext( headers );

	    for ( Trial trial : trialsOfType )
	    {

		String subjectGroup = trial.getStudy().getName();
		String publicID = trial.getStudySubject().getPublicID();
		String trialDate = sdf.format( trial.getDate() );
		String trialCondition = trial.getTestDefinition().getConditionName();
		String externalId = trial.getExternalId();
		String fileName = trial.getDataUpload().getFileName();
		String notes = trial.getNotes();
		String log = trial.getLog();
		Integer analysisVersion = trial.getAnalysisVersion();
		// Trials with no analysis version are written as version "0".
		String version = "0";
		if ( analysisVersion != null )
		    version = analysisVersion.toString();

		String[] baseColumns = new String[] { subjectGroup, publicID, trialDate, trialCondition, fileName, notes,
			log, version };
		if ( optionalColumns != null && !optionalColumns.isEmpty() )
		{
		    String[] optionalCols = new String[optionalColumns.size()];
		    for ( int i = 0; i < optionalColumns.size(); i++ )
		    {
			if ( optionalColumns.get( i ).equals( OPTIONAL_COLUMNS.EXTERNAL_ID ) )
			    optionalCols[i] = externalId;
			else if ( optionalColumns.get( i ).equals( OPTIONAL_COLUMNS.NUMBER_WITHIN_SESSION ) )
			    optionalCols[i] = String.valueOf( ModelProvider.getInstance().getTrialNumberWithinSession( trial ) );
			else
			{
			    LoggingUtil.logError( "Could not find optional metric export column: "
				    + optionalColumns.get( i ).toString() );
			}
		    }

		    baseColumns = ArrayUtil.arrayMergeGeneric( new String[][] { baseColumns, optionalCols } );
		}

		// `iMetric` advances in the same pattern as the header names. Example: a unilateral ONE
		// metric followed by a bilateral MANY metric fills index 0, then 1 L mean, 2 L std, 3 R
		// mean, 4 R std.
		String[] metricValues = new String[nMetrics];
		int iMetric = 0;
		for ( MetricDefinition metricDefinition : metricDefinitions )
		{
		    int precision = metricDefinition.getDecimalPrecision();

		    String[] sides = { "" };
		    if ( metricDefinition.getMetricType() == MetricType.BILATERAL )
			sides = new String[] { " L", " R" };

		    for ( String side : sides )
		    {
			// Looks up by group plus name with the side suffix, e.g. the name followed by " L".
			Metric metric = trial.getMetricByGroupAndName( metricDefinition.getMetricGroup(),
				metricDefinition.getMetricName() + side );
			// A missing metric still takes its cell as an empty string, so the columns after it
			// keep their positions.
			String meanValue = "";
			if ( metric != null )
			{
			    Double mean = metric.getMean();
			    meanValue = MathUtil.getStringToDecimalPrecision( mean, precision, treatNanAsEmptyString );
			}
			metricValues[iMetric++] = meanValue;

			if ( metricDefinition.getMetricCardinality().equals( MetricCardinality.MANY ) )
			{
			    // The std cell is reserved for MANY metrics even when the metric is missing, again
			    // to keep the column count fixed.
			    String stdValue = "";
			    if ( metric != null )
			    {
				Double std = metric.getStd();
				stdValue = MathUtil.getStringToDecimalPrecision( std, precision, treatNanAsEmptyString );
			    }
			    metricValues[iMetric++] = stdValue;
			}
		    }
		}
		String[] row = ArrayUtil.arrayMergeGeneric( new String[][] { baseColumns, metricValues } );

		writer.writeNext( row );
	    }

	    try
	    {
		// Closing flushes the buffered rows to disk.
		writer.close();
	    }
	    catch ( IOException e )
	    {
		e.printStackTrace();
	    }

	}
    }

    /**
     * Writes one CSV per included trial. The file starts with the base and optional fields as
     * label/value pairs, one pair per row. DETAILED_METRICS then adds an iteration header, one row
     * per metric side, an optional Event section and annotations. JOINT_ANGLES adds annotations,
     * then the joint angle data from the trial's HDF5 analysis file. Exceptions inside one trial
     * are caught and printed, so the remaining trials are still exported.
     */
    public static void toDetailedCSV( final List<Trial> trials, String folderPath,
	    final List<OPTIONAL_COLUMNS> optionalColumns, final IProgressMonitor monitor, final ExportType exportType )
    {
	sdf.setTimeZone( TimeZone.getTimeZone( "UTC" ) );

	List<String> testTypes = getTrialTestTypes( trials );

	String[] baseHeaders = BASE_HEADERS.clone();
	if ( optionalColumns != null && !optionalColumns.isEmpty() )
	{
	    String[] optionalHeaders = new String[optionalColumns.size()];
	    for ( int i = 0; i < optionalColumns.size(); i++ )
	    {
		if ( optionalColumns.get( i ).equals( OPTIONAL_COLUMNS.EXTERNAL_ID ) )
		    optionalHeaders[i] = EXTERNAL_ID_HEADER;
		else if ( optionalColumns.get( i ).equals( OPTIONAL_COLUMNS.NUMBER_WITHIN_SESSION ) )
		    optionalHeaders[i] = NUMBER_WITHIN_SESSION_HEADER;
		else
		{
		    LoggingUtil.logError( "Could not find optional metric export column: "
			    + optionalColumns.get( i ).toString() );
		}
	    }

	    baseHeaders = ArrayUtil.arrayMergeGeneric( new String[][] { baseHeaders, optionalHeaders } );
	}

	for ( String testType : testTypes )
	{
	    List<Trial> trialsOfType = new ArrayList<Trial>();
	    for ( Trial trial : trials )
	    {
		if ( trial.getTestDefinition() != null && trial.getTestDefinition().getTestName().equals( testType ) )
		{
		    if ( trial.getIncludeInAnalysis() == true )
			trialsOfType.add( trial );
		}
	    }

	    if ( trialsOfType.isEmpty() )
		continue;

	    File exportFolder = new File( folderPath );
	    exportFolder.mkdirs();

	    // These stay null in JOINT_ANGLES mode, which never reads them.
	    List<MetricDefinition> eventDefinitions = null;
	    List<MetricDefinition> metricDefinitions = null;

	    if ( exportType == ExportType.DETAILED_METRICS )
	    {
		if ( monitor != null )
		{
		    monitor.subTask( "Exporting " + testType + " results" );
		}

		
		try
		{
		    metricDefinitions = MetricDefinitions.getMetricDefinitionsByTestNameAndClass( testType,
			    MetricDefinition.MEASURE );
		    Collections.sort( metricDefinitions, new MetricDefinitionByPath() );
		}
		catch ( Exception ex )
		{
		    ex.printStackTrace();
		}
		
		try
		{
		    // Events are optional; a lookup failure is logged as information and the Event section
		    // is then left out.
		    eventDefinitions = MetricDefinitions.getMetricDefinitionsByTestNameAndClass( testType,
			    MetricDefinition.EVENT );
		}
		catch ( Exception e )
		{
		    LoggingUtil.logInfo( "No events found for test type " + testType + "." );
		}

		// Unlike events, measures are required in detailed mode; without them the whole test type
		// is skipped.
		if ( metricDefinitions == null )
		{
		    LoggingUtil
			    .logWarning( "No metrics found for test type " + testType + ". Skipping detailed CSV export." );
		    continue;
		}
	    }


	    for ( Trial trial : trialsOfType )
	    {
		CSVWriter writer = null;

		try
		{
		    // The name depends only on the second-resolution date stamp and the test type. Two
		    // trials sharing both get the same path, and the later one replaces the earlier.
		    String filePathName = ( folderPath + File.separator + sdf.format( trial.getDate() ) + "_" + testType
			    + "_Trial.csv" );
		    if ( exportType == ExportType.JOINT_ANGLES )
			filePathName = folderPath + File.separator + sdf.format( trial.getDate() ) + "_" + testType
				+ "_Trial_Joint_Angles.csv";

		    writer = new CSVWriter( new FileWriter( filePathName ), new Character( ',' ) );

		    String subjectGroup = trial.getStudy().getName();
		    String publicID = trial.getStudySubject().getPublicID();
		    String trialDate = sdf.format( trial.getDate() );
		    String trialCondition = trial.getTestDefinition().getConditionName();
		    String fileName = trial.getDataUpload().getFileName();
		    String notes = trial.getNotes();
		    String log = trial.getLog();
		    Integer analysisVersion = trial.getAnalysisVersion();
		    String version = "0";
		    if ( analysisVersion != null )
			version = analysisVersion.toString();

		    String[] baseValues = new String[] { subjectGroup, publicID, trialDate, trialCondition, fileName, notes, log, version };
		    if ( optionalColumns != null && !optionalColumns.isEmpty() )
		    {
			String[] optionalVals = new String[optionalColumns.size()];
			for ( int i = 0; i < optionalColumns.size(); i++ )
			{
			    if ( optionalColumns.get( i ).equals( OPTIONAL_COLUMNS.EXTERNAL_ID ) )
				optionalVals[i] = trial.getExternalId();
			    else if ( optionalColumns.get( i ).equals( OPTIONAL_COLUMNS.NUMBER_WITHIN_SESSION ) )
				optionalVals[i] = String.valueOf( ModelProvider.getInstance().getTrialNumberWithinSession( trial ) );
			    else
			    {
				LoggingUtil.logError( "Could not find optional metric export column: "
					+ optionalColumns.get( i ).toString() );
			    }
			}

			baseValues = ArrayUtil.arrayMergeGeneric( new String[][] { baseValues, optionalVals } );
		    }

		    // Writes each header with its value as a two-cell row; `baseValues` has the same
		    // length because both arrays are built from the same optional-column list.
		    for ( int i = 0; i < baseHeaders.length; i++ )
		    {
			String[] out = { baseHeaders[i], baseValues[i] };
			writer.writeNext( out );
		    }

		    if ( exportType == ExportType.DETAILED_METRICS )
		    {
			// `iMax` is the longest per-iteration value array across all measure sides and sets
			// how many iteration columns each row gets. Example: L with 12 values and R with 11
			// gives 12.
			int iMax = 0;
			for ( MetricDefinition metricDefinition : metricDefinitions )
			{
			    String[] sides = { "" };
			    if ( metricDefinition.getMetricType() == MetricType.BILATERAL )
				sides = new String[] { " L", " R" };

			    for ( String side : sides )
			    {
				Metric metric = trial.getMetricByGroupAndName( metricDefinition.getMetricGroup(),
					metricDefinition.getMetricName() + side );
				if ( metric != null && metric.provideValues() != null
					&& metric.provideValues().length > iMax )
				    iMax = metric.provideValues().length;
			    }

			}

			// Six cells, with only the last one set, so "Iteration #" sits above the first
			// iteration column at index 5.
			String[] cycleRow = new String[DETAILED_METRIC_HEADERS.length + 1];
			if ( iMax > 0 )
			    cycleRow[DETAILED_METRIC_HEADERS.length] = "Iteration #";

			String[] iterationNumbers = new String[iMax];
			// Iteration numbers 1..iMax are written only when there is more than one iteration;
			// with exactly one, its header cell is left unset.
			if ( iMax > 1 )
			{
			    for ( int k = 0; k < iMax; k++ )
				iterationNumbers[k] = String.valueOf( k + 1 );
			}

			writer.writeNext( cycleRow );
			writer.writeNext( ArrayUtil.arrayMergeGeneric( new String[][] { DETAILED_METRIC_HEADERS,
				iterationNumbers } ) );

			// Measures are written with their trial mean and std; the events below pass false, so
			// their mean and std cells stay empty.
			writeDetailedMetrics( writer, metricDefinitions, iMax, trial, true );

			if ( eventDefinitions != null && !eventDefinitions.isEmpty() )
			{
			    // An empty row and an "Event" label row separate events from measures; events
			    // reuse the measures' `iMax` width.
			    writer.writeNext( new String[]{} );
			    writer.writeNext( new String[]{"Event"} );
			    
			    writeDetailedMetrics( writer, eventDefinitions, iMax, trial, false );
			}
			
			writeAnnotations( writer, trial );

		    } // end if exportType == ExportType.DETAILED_METRICS

		    if ( exportType == ExportType.JOINT_ANGLES )
		    {
			// In joint angle mode, annotations come before the angle data, separated from it by an
			// empty row.
			writeAnnotations( writer, trial );

			writer.writeNext( new String[0] );

			String analysisFileName = trial.provideAnalysisFileName();
			// The analysis file is looked up by name in the shared analysis output folder; if it
			// is absent, `continue` skips the angle data, and the finally block still closes a
			// file that holds only base fields and annotations.
			String analysisFilePath = AnalysisUtilRcp.ANALYSIS_OUTPUT_FOLDER_PATH + File.separator
				+ analysisFileName;
			File analyisFile = new File( analysisFilePath );
			if ( !analyisFile.exists() )
			{
			    continue;
			}

			H5File analysisH5File = null;
			try
			{
			    analysisH5File = HDFUtils.openFileReadOnly( analysisFilePath );
			    // Trials whose analysis file has no "/Processed/Joint Angles" group get no angle
			    // data.
			    H5Group dataset = (H5Group) HDFUtils.findObjectByPath( analysisH5File, "/Processed/Joint Angles" );
			    if ( dataset == null )
			    {
				System.out.println( "" );
				continue;
			    }
			    JointAngleFile jointAngleFile = new JointAngleFile( analysisH5File );
			    // JointAngleFile reads the opened HDF5 file and appends its rows to the same
			    // writer.
			    jointAngleFile.toCSV( writer );
			}
			finally
			{
			    analysisH5File.close();
			}
		    } // end if exportType == ExportType.JOINT_ANGLES
		}
		catch ( Exception e )
		{
		    e.printStackTrace();
		}
		finally
		{
		    try
		    {
			// Runs for every trial, including the early `continue` paths above, so each trial's
			// writer is closed.
			writer.close();
		    }
		    catch ( IOException e )
		    {
			e.printStackTrace();
		    }
		}
	    }
	}
    }

    /**
     * Generates Java source text of norm definitions. For each test type listed by TestTypesUtil
     * and each condition found among its included trials, it writes a method named
     * add<Type><Condition>() containing one MetricNorm.addNorm call per metric definition, and
     * ends with a list of calls to those methods. Each norm is built from the finite trial means,
     * turned into 100 percentiles; the emitted mean and standard deviation are computed over those
     * percentiles, not over the raw samples.
     */
    public static void toNorms( final List<Trial> trials ) throws Exception
    {
	List<String> testTypes = TestTypesUtil.getTestTypes();

	File defFile = new File( "/blaze/output/defFile.txt" );

	PrintWriter defWriter = null;
	try
	{
	    // Any earlier output is deleted first, so each run starts a fresh file.
	    if ( defFile.exists() )
		defFile.delete();
	    defWriter = new PrintWriter( new FileOutputStream( defFile ) );
	}
	catch ( FileNotFoundException ex )
	{
	    ex.printStackTrace();
	}

	// Holds one condition list per test type, in the same order as `testTypes`; the second loop
	// takes them off with remove(0), so both loops must walk `testTypes` in the same order.
	List<ArrayList<String>> testTypesAndConditions = new ArrayList<ArrayList<String>>();

	for ( String testType : testTypes )
	{
	    ArrayList<String> conditions = new ArrayList<String>();
	    testTypesAndConditions.add( conditions );
	    for ( Trial trial : trials )
	    {
		// Every trial is assumed to have a test definition; unlike getTrialTestTypes, there is no
		// null check here.
		if ( trial.getTestDefinition().getTestName().equals( testType ) )
		{
		    if ( trial.getIncludeInAnalysis() && !conditions.contains( trial.getTestDefinition().getConditionName() ) )
			conditions.add( trial.getTestDefinition().getConditionName() );
		}
	    }
	}

	List<String> functionCalls = new ArrayList<String>();
	for ( String testType : testTypes )
	{
	    List<String> conditions = testTypesAndConditions.remove( 0 );

	    for ( String condition : conditions )
	    {
		String testTypeVariableName = getTestTypeVariable( testType );
		String conditionVariableName = getConditionVariable( condition );

		List<Trial> trialsOfType = new ArrayList<Trial>();
		for ( Trial trial : trials )
		{
		    if ( trial.getTestDefinition().getTestName().equals( testType )
			    && trial.getTestDefinition().getConditionName().equals( condition ) )
		    {
			if ( trial.getIncludeInAnalysis() == true )
			    trialsOfType.add( trial );
		    }
		}

		// Builds the method name by removing spaces and colons from the test type, and spaces,
		// commas and colons from the condition. Example: "Sway" with "Feet Apart, Eyes Open, Firm
		// Surface" gives "addSwayFeetApartEyesOpenFirmSurface()".
		String functionCall = "add" + testType.replace( " ", "" ).replace( ":", "" )
			+ condition.replace( " ", "" ).replace( ",", "" ).replace( ":", "" ) + "()";
		functionCalls.add( functionCall );
		defWriter.println( "private static void " + functionCall + " {\n" );
		defWriter.println( "// " + testType + " : " + condition + "\n" );

		List<MetricDefinition> metricDefinitions;
		metricDefinitions = null;
		try
		{
		    metricDefinitions = MetricDefinitions.getMetricDefinitionsByTestNameAndClass( testType,
			    MetricDefinition.MEASURE );
		}
		catch ( Exception ex )
		{
		    ex.printStackTrace();
		}

		if ( metricDefinitions == null )
		    continue;

		Collections.sort( metricDefinitions, new MetricDefinitionByPath() );

		// Counts sample slots: two per bilateral definition (L then R) and one otherwise; the
		// collection and emit loops below walk the slots in this same order.
		int nMetrics = 0;
		for ( MetricDefinition metricDefinition : metricDefinitions )
		{
		    if ( metricDefinition.getMetricType() == MetricType.BILATERAL )
			nMetrics += 2;
		    else
			nMetrics += 1;
		}

		List<ArrayList<Double>> allTestTypeData = new ArrayList<ArrayList<Double>>();
		for ( int i = 0; i < nMetrics; i++ )
		{
		    allTestTypeData.add( new ArrayList<Double>() );
		}

		for ( Trial trial : trialsOfType )
		{
		    int iMetric = 0;
		    for ( MetricDefinition metricDefinition : metricDefinitions )
		    {
			String[] sides = { "" };
			if ( metricDefinition.getMetricType() == MetricType.BILATERAL )
			    sides = new String[] { " L", " R" };

			for ( String side : sides )
			{
			    Metric metric = trial.getMetricByGroupAndName( metricDefinition.getMetricGroup(),
				    metricDefinition.getMetricName() + side );

			    if ( metric != null )
			    {
				Double mean = metric.getMean();
				// Null, infinite and NaN means are dropped, so a metric can have fewer samples
				// than there are trials.
				if ( mean != null && !mean.isInfinite() && !mean.isNaN() )
				    allTestTypeData.get( iMetric ).add( mean );
			    }
			    iMetric++;
			}

		    }
		}

		int iMetric = 0;
		for ( MetricDefinition metricDefinition : metricDefinitions )
		{
		    String metricClass = getMetricClassVariable( metricDefinition.getMetricClass() );
		    String metricGroup = getGroupVariable( metricDefinition );
		    String metricName = metricDefinition.getMetricName();
		    int precision = metricDefinition.getDecimalPrecision();

		    int nSamples = 0;
		    Double[] normsTemp = null;
		    if ( metricDefinition.getMetricType() == MetricType.UNILATERAL )
		    {
			// A unilateral metric uses one slot.
			normsTemp = allTestTypeData.get( iMetric++ ).toArray( new Double[0] );
			nSamples = normsTemp.length;
		    }
		    else
		    {
			// A bilateral metric's L and R samples are merged into one pool, but `nSamples`
			// reports the L count only. Example: 10 left and 9 right values give a 19-value pool
			// with nSamples 10.
			Double[] normsTempL = allTestTypeData.get( iMetric++ ).toArray( new Double[0] );
			Double[] normsTempR = allTestTypeData.get( iMetric++ ).toArray( new Double[0] );
			normsTemp = ArrayUtil.arrayMergeGeneric( new Double[][] { normsTempL, normsTempR } );

			nSamples = normsTempL.length;
		    }

		    // With no samples, the array stays empty, and the percentile array, mean and sd are
		    // all emitted as the literal text "null".
		    if ( normsTemp.length > 0 )
			normsTemp = getPercentilesFromNorms( normsTemp );

		    double[] norms = new double[normsTemp.length];
		    String normsString = "null";
		    if ( normsTemp.length > 0 )
		    {
			StringBuilder sb = new StringBuilder( 2048 );
			sb.append( "new Double[]{" );
			for ( int j = 0; j < normsTemp.length; j++ )
			{
			    norms[j] = normsTemp[j];
			    // Each percentile is written at the metric's own decimal precision, inside a `new
			    // Double[]{...}` literal.
			    sb.append( MathUtil.getStringToDecimalPrecision( normsTemp[j], precision, treatNanAsEmptyString ) );
			    if ( j < ( normsTemp.length - 1 ) )
				sb.append( "," );
			}
			sb.append( "}" );
			normsString = sb.toString();
		    }

		    String meanNorm = "null";
		    String sdNorm = "null";
		    if ( norms.length > 0 )
		    {
			// Mean and stdev are taken over the 100 percentile values held in `norms`.
			meanNorm = MathUtil.getStringToDecimalPrecision( ArrayUtil.arrayMean( norms ), precision, treatNanAsEmptyString );
			sdNorm = MathUtil.getStringToDecimalPrecision( ArrayUtil.arrayStdev( norms ), precision, treatNanAsEmptyString );
		    }

		    // Emits a MetricNorm.addNorm line that references class, group, test type and
		    // condition by the constant names found by the helpers below.
		    defWriter.println( "MetricNorm.addNorm(" + testTypeVariableName + "," + conditionVariableName
			    + ",new MetricNorm(MetricDefinition." + metricClass + ",MetricDefinition." + "MetricGroup."
			    + metricGroup + ".getPath(),\"" + metricName + "\"," + nSamples + "," + meanNorm + "," + sdNorm + ","
			    + normsString + "));" );

		}

		defWriter.println( "\n" + "}\n" );

	    }

	}

	// After all method bodies, each generated method name is written once more as a call
	// statement, in the order the methods were generated.
	defWriter.println( "\n" );
	for ( String functionCall : functionCalls )
	{
	    defWriter.println( functionCall + ";" );
	}

	defWriter.flush();
	defWriter.close();
    }

    /**
     * Writes nothing when the trial has no annotations. Otherwise it writes an empty row, an
     * "Annotation" label row, then one row per annotation: the label in the first cell and its
     * start times from index 5 on, under the iteration columns. Example: three start times give an
     * eight-cell row with cells 1 to 4 unset.
     */
    public static void writeAnnotations( final CSVWriter writer, final Trial trial )
    {
	List<TrialAnnotation> annotations = trial.provideAnnotations();
	if ( annotations.isEmpty() )
	    return;
	
	writer.writeNext( new String[]{} );
	writer.writeNext( new String[]{"Annotation"} );
	
	for ( TrialAnnotation annotation : annotations )
	{
	  double[] startTimes = annotation.provideStartTimes();
	  String[] row = new String[DETAILED_METRIC_HEADERS.length + startTimes.length];
	  int iTime = 0;
	  // `iTime` is still 0 here, so the label always goes in the first cell; the loop below resets
	  // it before use.
	  row[iTime] = annotation.getLabel(); 
	  
	  for ( iTime = 0; iTime < startTimes.length; iTime++ )
	  {
	      row[iTime+DETAILED_METRIC_HEADERS.length] = String.valueOf( startTimes[iTime] );

	  }
	  
	  writer.writeNext( row );
	}
	
    }

    /**
     * Sorts the input array in place, so the caller's array is reordered, then returns 100 values
     * for percentiles 1 through 100 using prctile. The input must be non-empty.
     */
    public static Double[] getPercentilesFromNorms( final Double[] norms )
    {
	Arrays.sort( norms );
	Double[] percentiles = new Double[100]; // 1 thru 100
	for ( int percentile = 1; percentile <= 100; percentile++ )
	{
	    percentiles[percentile - 1] = prctile( norms, percentile );
	}
	return percentiles;
    }

    /**
     * Expects `data` sorted ascending and non-empty. Element i sits at percentile 100*(i+0.5)/n;
     * requests at or below the first position return the minimum, at or above the last position
     * return the maximum, and anything between is linearly interpolated. Example with
     * [10,20,30,40]: positions are 12.5, 37.5, 62.5 and 87.5, so 50 falls between 37.5 and 62.5
     * with weight 0.5, giving 25; a request of 10 returns 10.
     */
    public static Double prctile( final Double[] data, int percent )
    {
	// Held as a double so the position formulas divide without integer truncation.
	double nValues = data.length;

	// This early return guarantees the first position lies below `percent`, so the interpolation
	// branch is never taken at i = 0 and `data[i-1]` stays in range.
	if ( percent <= 100 * ( 0.5d / nValues ) )
	    return data[0];

	if ( percent >= 100 * ( ( ( (double) nValues - 0.5d ) ) / nValues ) )
	    return data[data.length - 1];

	double lowPercentile = 0;
	double percentile;
	for ( int i = 0; i < data.length; i++ )
	{
	    percentile = 100 * ( ( ( i + 1 ) - 0.5d ) / nValues );

	    if ( percentile == percent )
		return data[i];
	    else if ( percentile > percent)
	    {
		// Fraction of the way from the previous position to this one, used to blend the two
		// neighbouring sorted values.
		double interp = ( percent - lowPercentile ) / ( percentile - lowPercentile );
		double value = data[i-1] + interp * ( data[i] - data[i-1] );
		return value;
	    }

	    lowPercentile = percentile;
	}

	return data[data.length - 1];
    }

    /**
     * Maps a metric class name to the constant name written into the generated source. An
     * unrecognised value makes Assert.assertTrue(false) throw an AssertionError, which aborts
     * toNorms.
     */
    private static String getMetricClassVariable( String value )
    {
	if ( value.equals( "Measures" ) )
	    return "MEASURE";
	if ( value.equals( "Events" ) )
	    return "EVENT";
	if ( value.equals( "Data" ) )
	    return "DATA";

	Assert.assertTrue( false );

	return "UNKNOWN_METRIC_CLASS";
    }

    /**
     * Maps a metric group path to the group constant name used in the generated source.
     * "Gait/Lower Limb" is further split by bilateral versus unilateral type, "Turns" is split by
     * whether the metric is named "Steps", and an empty group maps to "COMMON". Any other group
     * fails the assertion.
     */
    private static String getGroupVariable( MetricDefinition metricDefinition )
    {
	String value = metricDefinition.getMetricGroup();
	switch ( value )
	{
	case "Postural Sway/Angles":
	    return "POSTURAL_SWAY_ANGLES";
	case "Postural Sway/Acc":
	    return "POSTURAL_SWAY_ACC";
	case "Gait/Trunk":
	    return "GAIT_TRUNK";
	case "Gait/Head":
	    return "GAIT_HEAD";
	case "Gait/Lumbar":
	    return "GAIT_LUMBAR";
	case "Gait/Upper Limb":
	    return "GAIT_UPPER";
	case "Gait/Lower Limb":
	    if ( metricDefinition.getMetricType() == MetricType.BILATERAL )
		return "GAIT_LOWER_BI";
	    else
		return "GAIT_LOWER_UNI";
	case "Turns":
	    if ( metricDefinition.getMetricName().equals( "Steps" ) )
		return "TURNING_GAIT";
	    else
		return "TURNING";
	case "Anticipatory Postural Adjustment":
	    return "APA";
	case "Sit to Stand":
	    return "SIT_TO_STAND";
	case "Stand to Sit":
	    return "STAND_TO_SIT";
	case "":
	    return "COMMON";
	default:
	    Assert.assertTrue( false );
	    return "UNKNOWN GROUP: " + value;
	}
    }

    /**
     * Returns a qualified TestTypesUtil constant reference as text; an unlisted condition is
     * returned unchanged, so the raw condition text is written into the generated code where a
     * constant would go.
     */
    private static String getConditionVariable( String condition )
    {
	switch ( condition )
	{
	case "One Foot, Eyes Closed, Firm Surface":
	    return "TestTypesUtil.SWAY_ONE_FOOT_EYES_CLOSED_FIRM_SURFACE";
	case "One Foot, Eyes Closed, Foam Surface":
	    return "TestTypesUtil.SWAY_ONE_FOOT_EYES_CLOSED_FOAM_SURFACE";
	case "Tandem Feet, Eyes Closed, Firm Surface":
	    return "TestTypesUtil.SWAY_TANDEM_FEET_EYES_CLOSED_FIRM_SURFACE";
	case "Tandem Feet, Eyes Closed, Foam Surface":
	    return "TestTypesUtil.SWAY_TANDEM_FEET_EYES_CLOSED_FOAM_SURFACE";
	case "Feet Together, Eyes Closed, Firm Surface":
	    return "TestTypesUtil.SWAY_FEET_TOGETHER_EYES_CLOSED_FIRM_SURFACE";
	case "Feet Together, Eyes Closed, Foam Surface":
	    return "TestTypesUtil.SWAY_FEET_TOGETHER_EYES_CLOSED_FOAM_SURFACE";
	case "Feet Apart, Eyes Closed, Firm Surface":
	    return "TestTypesUtil.SWAY_FEET_APART_EYES_CLOSED_FIRM_SURFACE";
	case "Feet Apart, Eyes Closed, Foam Surface":
	    return "TestTypesUtil.SWAY_FEET_APART_EYES_CLOSED_FOAM_SURFACE";
	case "Feet Apart, Eyes Open, Firm Surface":
	    return "TestTypesUtil.SWAY_FEET_APART_EYES_OPEN_FIRM_SURFACE";
	case "Feet Apart, Eyes Open, Foam Surface":
	    return "TestTypesUtil.SWAY_FEET_APART_EYES_OPEN_FOAM_SURFACE";
	case "7m Walkway":
	    return "TestTypesUtil.SAW_7M";
	case "Open Ended":
	    return "TestTypesUtil.WALK_OPEN_ENDED";
	case "2-minute":
	    return "TestTypesUtil.WALK_2_MINUTE";
	case "3m Walkway":
	    return "TestTypesUtil.TUG_3M_WALKWAY";
	case "5x":
	    return "TestTypesUtil.SIT_TO_STAND_5X";
	case "1x":
	    return "TestTypesUtil.TURN_1X";
	case "Cycles":
	    return "TestTypesUtil.POMMEL_HORSE_CYCLES";
	default:
	    return condition;
	}
    }

    /**
     * Same scheme as getConditionVariable for test types: listed names become TestTypesUtil
     * constant references and others pass through as is.
     */
    private static String getTestTypeVariable( String testType )
    {
	switch ( testType )
	{
	case "Sway":
	    return "TestTypesUtil.SWAY";
	case "SAW":
	    return "TestTypesUtil.SAW";
	case "Walk":
	    return "TestTypesUtil.WALK";
	case "MLK Walk":
	    return "TestTypesUtil.MLK_WALK";
	case "TUG":
	    return "TestTypesUtil.TUG";
	case "360 Degree Turn":
	    return "TestTypesUtil.TURN";
	case "Sit to Stand":
	    return "TestTypesUtil.SIT_TO_STAND";
	default:
	    return testType;
	}
    }

    /**
     * Schedules exportRawData as a user job and returns at once; errors are logged and the job
     * still reports OK_STATUS.
     */
    public static Job exportRawDataWithProgress( final List<Trial> trials, final String folderPath )
    {
	Job job = new Job( "Exporting Raw Data" )
	    {
		@Override
		protected IStatus run( final IProgressMonitor monitor )
		{
		    try
		    {
			// The trial count set here is replaced later, because exportRawData restarts the task
			// with an unknown amount of work.
			monitor.beginTask( "Exporting raw data", trials.size() );
			exportRawData( trials, folderPath, monitor );
		    }
		    catch ( Exception ex )
		    {
			LoggingUtil.logError( "Error encountered exporting raw data", ex );
		    }
		    return Status.OK_STATUS;
		}
	    };

	job.setUser( true );
	job.schedule();

	return job;
    }

    public static void exportRawData( final List<Trial> trials, String folderPath )
    {
	exportRawData( trials, folderPath, null );
    }

    /**
     * Copies each trial's recording file from the working data folder into "<folderPath>/rawData".
     * When none or only some files are found, the user is asked on the UI thread, either to
     * retrieve the missing ones through DownloadUtil when the exchange state is "TRUE", or
     * otherwise to confirm continuing. Existing destination files are not overwritten.
     */
    public static void exportRawData( final List<Trial> trials, String folderPath, final IProgressMonitor monitor )
    {
	final int nInitialTrials = trials.size();
	List<File> rawDataFiles = new ArrayList<File>();
	final StringBuilder warningMessage = new StringBuilder();
	final List<Trial> missingTrials = checkForMissingFiles( trials, warningMessage, rawDataFiles );
	// Counts the files found, which is compared below with the number of trials requested.
	final int nAfterTrials = rawDataFiles.size();

	if ( nAfterTrials == 0 )
	{
	    // syncExec blocks this job thread until the user has answered.
	    Display.getDefault().syncExec( new Runnable()
		{
		    public void run()
		    {
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			if ( Activator.getMobilityExchangeState().equals( "TRUE" ) )
			{
			    boolean ok = MessageDialog
				    .openConfirm(
					    shell,
					    "Export Warning",
					    "Recording data could not be found for any of the selected trials. Attempt to retrieve them from the Mobility Exchange server?" );
			    if ( ok )
			    {
				DownloadUtil.downloadMobilityExchange( false, false, shell, missingTrials );
				// The list was empty before this call, so after the download it holds only files
				// found now, and the copy step below uses them.
				checkForMissingFiles( trials, warningMessage, rawDataFiles );

				return;
			    }
			}
			else
			    MessageDialog.openWarning( shell, "Export Warning",
				    "Recording data could not be found for any of the selected trials" );

		    }
		} );
	}
	else if ( nInitialTrials != nAfterTrials )
	{
	    // Only the dialog without a download option sets this; choosing cancel there stops the
	    // export before anything is copied.
	    final ReturnStatus returnStatus = new ReturnStatus();
	    Display.getDefault().syncExec( new Runnable()
		{
		    public void run()
		    {
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			if ( Activator.getMobilityExchangeState().equals( "TRUE" ) )
			{
			    boolean ok = MessageDialog
				    .openConfirm(
					    shell,
					    "Export Warning",
					    "Recording data could not be found for "
						    + ( nInitialTrials - nAfterTrials )
						    + " of "
						    + nInitialTrials
						    + " trials. Attempt to retrieve them from the Mobility Exchange server?" );
			    if ( ok )
			    {
				DownloadUtil.downloadMobilityExchange( false, false, shell, missingTrials );
				checkForMissingFiles( trials, warningMessage, rawDataFiles );
			    }
			}
			else
			{
			    boolean ok = MessageDialogWithDetails
				    .openConfirm(
					    shell,
					    "Export Warning",
					    "Recording data could not be found for "
						    + ( nInitialTrials - nAfterTrials ) + " of " + nInitialTrials
						    + " trials. Continue?", warningMessage.toString() );

			    if ( ok )
			    {
				returnStatus.setSuccess();
			    }
			    else
			    {
				returnStatus.setFailure();
			    }

			}
		    }
		} );

	    if ( returnStatus.failure() )
		return;
	}

	// Copying runs whenever any file is known, including files added by a retry after a download.
	if ( !rawDataFiles.isEmpty() )
	{

	    File rawDataOutputFolder = new File( folderPath + File.separator + "rawData" );
	    rawDataOutputFolder.mkdirs();

	    if ( monitor != null )
	    {
		monitor.beginTask( "Exporting raw data files", -1 );
	    }

	    String destPath = rawDataOutputFolder.getAbsolutePath();
	    for ( File file : rawDataFiles )
	    {
		// Cancellation is checked once per file, so a copy already in progress finishes first.
		if ( monitor != null && monitor.isCanceled() )
		    return;

		if ( monitor != null )
		    monitor.subTask( "Copying file " + file.getName() );

		String destFilePath = destPath + File.separator + file.getName();
		File destinationFile = new File( destFilePath );

		try
		{
		    // No checksum is used, and a file already at the destination is kept rather than
		    // replaced.
		    boolean useChecksum = false;
		    boolean overwriteIfExists = false;
		    FileUtil.copyFile( file, destinationFile, useChecksum, overwriteIfExists );
		}
		catch ( IOException e )
		{
		    LoggingUtil.logError( "Error encountered copying raw data files", e );
		}
	    }
	}
    }

    /**
     * Splits trials by whether their recording file exists in the working data folder. Found files
     * are appended to the caller's `rawDataFiles`; each missing trial adds a line to
     * `warningMessage` naming its test, date and file name, and is returned in the list.
     */
    private static List<Trial> checkForMissingFiles( final List<Trial> trials, final StringBuilder warningMessage,
	    final List<File> rawDataFiles )
    {
	List<Trial> missingFiles = new ArrayList<Trial>();
	for ( Iterator<Trial> it = trials.iterator(); it.hasNext(); )
	{
	    Trial trial = it.next();
	    String rawDataFilePath = ( WorkspaceUtil.getWorkingDataDirectoryAsFile().getPath() + File.separator
		    + ModelProvider.MONITOR_DATA_FOLDER + File.separator + trial.getDataUpload().getFileName() );
	    File rawDataFile = new File( rawDataFilePath );
	    if ( !rawDataFile.exists() )
	    {
		warningMessage.append( "\n" + "" + (char) 8226 + " " + trial.getTestDefinition().getTestName()
			+ " trial from " + trial.provideDateString() + ": " + rawDataFile.getName() );
		missingFiles.add( trial );

	    }
	    else
	    {
		rawDataFiles.add( rawDataFile );
	    }
	}
	return missingFiles;
    }

    /**
     * Schedules exportRawJointData as a user job; errors are logged and OK_STATUS is returned
     * either way.
     */
    public static Job exportRawJointDataWithProgress( final List<Trial> trials, final String folderPath )
    {
	Job job = new Job( "Exporting Joint Angle Data" )
	    {
		@Override
		protected IStatus run( final IProgressMonitor monitor )
		{
		    try
		    {
			monitor.beginTask( "Exporting joint angle data", trials.size() );
			exportRawJointData( trials, folderPath, monitor );
		    }
		    catch ( Exception ex )
		    {
			LoggingUtil.logError( "Error encountered exporting joint angle data", ex );
		    }
		    return Status.OK_STATUS;
		}
	    };

	job.setUser( true );
	job.schedule();

	return job;
    }

    public static void exportRawJointData( final List<Trial> trials, String folderPath )
    {
	exportRawJointData( trials, folderPath, null );
    }

    /**
     * Copies the trials' HDF5 analysis files straight into `folderPath`, with no subfolder, after
     * the same none/some-missing prompts as exportRawData but without a download option.
     * Destination files that already exist are kept.
     */
    public static void exportRawJointData( final List<Trial> trials, String folderPath, final IProgressMonitor monitor )
    {
	final int nInitialTrials = trials.size();
	List<File> jointDataFiles = new ArrayList<File>();
	final StringBuilder warningMessage = new StringBuilder();

	// Fills `jointDataFiles` with the analysis files that exist; their count decides which prompt,
	// if any, is shown.
	checkForMissingJointDataFiles( trials, warningMessage, jointDataFiles );
	final int nAfterTrials = jointDataFiles.size();

	if ( nAfterTrials == 0 )
	{
	    Display.getDefault().syncExec( new Runnable()
		{
		    public void run()
		    {
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

			MessageDialog.openWarning( shell, "Export Warning",
				"Joint angle data could not be found for any of the selected trials." );
		    }
		} );
	}
	else if ( nInitialTrials != nAfterTrials )
	{
	    // Cancelling this dialog returns before any copying starts.
	    final ReturnStatus returnStatus = new ReturnStatus();
	    Display.getDefault().syncExec( new Runnable()
		{
		    public void run()
		    {
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

			boolean ok = MessageDialogWithDetails.openConfirm( shell, "Export Warning",
				"Recording data could not be found for " + ( nInitialTrials - nAfterTrials ) + " of "
					+ nInitialTrials + " trials. Continue?", warningMessage.toString() );

			if ( ok )
			{
			    returnStatus.setSuccess();
			}
			else
			{
			    returnStatus.setFailure();
			}

		    }
		} );

	    if ( returnStatus.failure() )
		return;
	}

	if ( !jointDataFiles.isEmpty() )
	{

	    File jointDataOutputFolder = new File( folderPath );
	    jointDataOutputFolder.mkdirs();

	    if ( monitor != null )
	    {
		monitor.beginTask( "Exporting joint data files", -1 );
	    }

	    String destPath = jointDataOutputFolder.getAbsolutePath();
	    for ( File file : jointDataFiles )
	    {
		// Cancellation is checked between files only.
		if ( monitor != null && monitor.isCanceled() )
		    return;

		if ( monitor != null )
		    monitor.subTask( "Copying file " + file.getName() );

		String destFilePath = destPath + File.separator + file.getName();
		File destinationFile = new File( destFilePath );

		try
		{
		    boolean useChecksum = false;
		    boolean overwriteIfExists = false;
		    FileUtil.copyFile( file, destinationFile, useChecksum, overwriteIfExists );
		}
		catch ( IOException e )
		{
		    LoggingUtil.logError( "Error encountered copying joint data files", e );
		}
	    }
	}
    }

    /**
     * Collects the analysis files from the analysis output folder for trials whose file exists. A
     * trial whose file is absent is passed over by the first check.
     */
    private static List<Trial> checkForMissingJointDataFiles( final List<Trial> trials,
	    final StringBuilder warningMessage, List<File> jointAngleDataFiles )
    {
	List<Trial> missingFiles = new ArrayList<Trial>();
	for ( Iterator<Trial> it = trials.iterator(); it.hasNext(); )
	{
	    Trial trial = it.next();

	    String analysisFileName = trial.provideAnalysisFileName();
	    String analysisFilePath = AnalysisUtilRcp.ANALYSIS_OUTPUT_FOLDER_PATH + File.separator + analysisFileName;
	    File analyisFile = new File( analysisFilePath );
	    if ( !analyisFile.exists() )
	    {
		continue;
	    }

	    if ( !analyisFile.exists() )
	    {
		warningMessage.append( "\n" + "" + (char) 8226 + " " + trial.getTestDefinition().getTestName()
			+ " trial from " + trial.provideDateString() + ": " + analyisFile.getName() );
		missingFiles.add( trial );

	    }
	    else
	    {
		jointAngleDataFiles.add( analyisFile );
	    }
	}
	return missingFiles;
    }

    /**
     * Schedules exportXML as a user job; exportXML handles its own errors, and this wrapper logs
     * anything else and returns OK_STATUS.
     */
    public static Job exportXMLWithProgress( final ReportUtil.AnalysisScope analysisScope,
	    final DomainBase reportObject, final String folderPath, final List<Trial> trials )
    {
	Job job = new Job( "Exporting XML Metadata" )
	    {
		@Override
		protected IStatus run( final IProgressMonitor monitor )
		{
		    try
		    {
			monitor.beginTask( "Exporting XML Metadata", -1 );
			exportXML( analysisScope, reportObject, folderPath, trials );
		    }
		    catch ( Exception ex )
		    {
			LoggingUtil.logError( "Error encountered exporting XML metadata", ex );
		    }
		    return Status.OK_STATUS;
		}
	    };

	job.setUser( true );
	job.schedule();

	return job;
    }

    /**
     * Builds a DOM rooted at "MobilityLabExport". The scope decides both the file name and which
     * ModelXMLUtils serializer fills the tree, and the result is written to that file in
     * `folderPath`. A failure is logged and then reported in an error dialog.
     */
    public static void exportXML( final ReportUtil.AnalysisScope analysisScope, final DomainBase reportObject,
	    final String folderPath, final List<Trial> trials )
    {
	try
	{
	    DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
	    DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

	    // root elements
	    Document doc = docBuilder.newDocument();

	    Element root = doc.createElement( "MobilityLabExport" );
	    doc.appendChild( root );

	    String xmlFileName = null;
	    // Passed as false to every serializer, so the metadata is written without metric values.
	    boolean exportMetricsInXML = false;
	    switch ( analysisScope )
	    {
	    case Study:
		xmlFileName = "StudyMetadata.xml";
		// `reportObject` must be of the type that matches the scope, or this cast throws and the
		// error path below runs.
		ModelXMLUtils.studyToXML( (Study) reportObject, doc, root, trials, exportMetricsInXML );
		break;
	    case Subject:
		xmlFileName = "SubjectMetadata.xml";
		ModelXMLUtils.studySubjectToXML( (StudySubject) reportObject, doc, root, trials, exportMetricsInXML );
		break;
	    case Session:
		xmlFileName = "SessionMetadata.xml";
		ModelXMLUtils.sessionToXML( (Session) reportObject, doc, root, trials, exportMetricsInXML );
		break;
	    case Trial:
		xmlFileName = "TrialMetadata.xml";
		ModelXMLUtils.trialToXML( (Trial) reportObject, doc, root, exportMetricsInXML );
		break;
	    default:
		break;

	    }

	    XmlUtil.persistXMLToDirectory( folderPath + File.separator + xmlFileName, doc );
	}
	catch ( final Exception ex )
	{

	    LoggingUtil.logError( "Error encountered exporting XML data", ex );
	    // asyncExec queues the error dialog without blocking the calling thread.
	    PlatformUI.getWorkbench().getDisplay().asyncExec( new Runnable()
		{
		    @Override
		    public void run()
		    {
			String message = ex.getLocalizedMessage();
			// When the exception has no message, the stack trace text is shown in the details
			// instead.
			if ( ( message == null || message.isEmpty() ) && ( ex != null ) )
			{
			    message = StringUtil.getStackTraceAsString( ex );
			}
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

			MessageDialogWithDetails.openError( shell, "Error",
				"A problem was encountered exporting your metadata to the XML format", message );
		    }
		} );
	}
    }

    /**
     * Writes one row per metric side: display name with units, normative mean and stdev, trial
     * mean and stdev, then one cell per iteration value. Row width is 5 + `iMax`, so all rows line
     * up under the iteration numbers.
     */
    private static void writeDetailedMetrics( final CSVWriter writer, final List<MetricDefinition> metricDefinitions,
	    final int iMax, final Trial trial, final boolean writeStatistics ) throws Exception
    {
	for ( MetricDefinition metricDefinition : metricDefinitions )
	{
	    String[] sides = { "" };
	    if ( metricDefinition.getMetricType() == MetricType.BILATERAL )
		sides = new String[] { " L", " R" };

	    int precision = metricDefinition.getDecimalPrecision();
	    for ( String side : sides )
	    {
		String metricName = metricDefinition.provideQualifiedMetricDisplayName() + side
			+ ( metricDefinition.getUnits().isEmpty() ? "" : " (" + metricDefinition.getUnits() + ")" );
		String[] metricDetails = new String[DETAILED_METRIC_HEADERS.length + iMax];

		int iMetricDetail = 0;
		metricDetails[iMetricDetail++] = metricName;

		Metric metric = trial.getMetricByGroupAndName( metricDefinition.getMetricGroup(),
			metricDefinition.getMetricName() + side );

		// Looks for a norm specific to test and condition first, then falls back to the test's
		// default norm; if neither exists, the norm cells stay empty.
		MetricNorm norm = MetricNorm.getNorm( trial.getTestDefinition().getTestName(), trial.getTestDefinition()
			.getConditionName(), metricDefinition );
		String meanNormValue = "";
		String stdNormValue = "";
		if ( norm == null )
		    norm = MetricNorm.getDefaultNorm( trial.getTestDefinition().getTestName(), metricDefinition );
		if ( norm != null )
		{
		    Double meanNorm = norm.getMeanNorm();
		    Double meanStd = norm.getSdNorm();
		    meanNormValue = MathUtil.getStringToDecimalPrecision( meanNorm, precision, treatNanAsEmptyString );
		    stdNormValue = MathUtil.getStringToDecimalPrecision( meanStd, precision, treatNanAsEmptyString );
		}
		metricDetails[iMetricDetail++] = meanNormValue;
		metricDetails[iMetricDetail++] = stdNormValue;

		String meanValue = "";
		String stdValue = "";
		// With `writeStatistics` false, as for events, the mean and std cells stay empty even when
		// the metric exists.
		if ( metric != null && writeStatistics )
		{
		    Double mean = metric.getMean();
		    Double std = metric.getStd();
		    meanValue = MathUtil.getStringToDecimalPrecision( mean, precision, treatNanAsEmptyString );
		    stdValue = MathUtil.getStringToDecimalPrecision( std, precision, treatNanAsEmptyString );
		}

		metricDetails[iMetricDetail++] = meanValue;
		metricDetails[iMetricDetail++] = stdValue;

		// Only MANY-cardinality metrics get per-iteration values; value k goes to column 5 + k.
		if ( metric != null && metricDefinition.getMetricCardinality().equals( MetricCardinality.MANY ) )
		{
		    double[] metricValues = metric.provideValues();
		    for ( int iVal = 0; iVal < metricValues.length; iVal++ )
		    {
			int metricOffset = iVal + DETAILED_METRIC_HEADERS.length;
			// An index past the row width throws, and the exception is caught and printed here, so
			// that value is left out and the rest of the row is still written.
			try
			{
			    metricDetails[metricOffset] = MathUtil.getStringToDecimalPrecision( metricValues[iVal],
				    precision, treatNanAsEmptyString );
			}
			catch ( Exception ex )
			{
			    ex.printStackTrace();
			}
		    }
		}

		writer.writeNext( metricDetails );
	    }
	}
    }

    /**
     * Orders definitions by the case-sensitive natural String order of their HDF object path,
     * giving the fixed sequence that header and value loops throughout this class depend on.
     */
    public static class MetricDefinitionByPath implements Comparator<MetricDefinition>
    {
	public MetricDefinitionByPath()
	{

	}

	public int compare( final MetricDefinition def1, final MetricDefinition def2 )
	{
	    String group1 = def1.provideHdfObjectPath();
	    String group2 = def2.provideHdfObjectPath();

	    int sdif = group1.compareTo( group2 );
	    return sdif;
	}

    }

}
