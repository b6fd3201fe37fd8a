/*
 * An Eclipse command handler whose execute entry point runs only testOdsExport; the other public
 * methods are developer routines that read or change domain entities. Those entities come from the
 * ModelProvider singleton or the TransformManager object store, and setters change them in place.
 * Results go to standard output, the log, or files under fixed directories. calculateV2Metrics
 * chains several steps: it starts an analysis Job, a background thread polls that job, and then
 * exportCSV and generateNorms run. Several methods take studies.get(0) and so need at least one
 * study to exist.
 */
package com.zalrito.mobilitylab.commands;

import au.com.bytecode.opencsv.CSVWriter;

import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;

import com.zalrito.common.jvm.util.CryptUtil;
import com.zalrito.common.jvm.util.XmlUtilCommon;
import com.zalrito.mobilitylab.cs.export.ExportContentDefinition;
import com.zalrito.mobilitylab.cs.export.GraphScope;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.modelproviders.TestSequenceUtil;
import com.zalrito.mobilitylab.cs.modelproviders.TestTypesUtil;
import com.zalrito.mobilitylab.cs.persistent.DataUpload;
import com.zalrito.mobilitylab.cs.persistent.IntegrityConstraint;
import com.zalrito.mobilitylab.cs.persistent.Metric;
import com.zalrito.mobilitylab.cs.persistent.ProtocolDefinition;
import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudyProperty;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.export.ExportUtil;
import com.zalrito.mobilitylab.export.ModelXMLODSUtils;
import com.zalrito.mobilitylab.modelproviders.RCPModelProvider;
import com.zalrito.mobilitylab.util.AnalysisJob;
import com.zalrito.motionstudio.device.proxy.gen.com.apdm.swig.UCharArray_;
import com.zalrito.motionstudio.device.proxy.gen.com.apdm.swig.apdm_;
import com.zalrito.motionstudio.util.LoggingUtil;
import com.zalrito.swig.UCharArray;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;

public class TestHandler implements IHandler {
	/**
	 * Sorts trials by recorded date, earliest first, and puts trials with no date after every
	 * dated one. For example, comparing a dated trial with an undated one returns -1, and the
	 * reverse order returns 1.
	 */
	public class TrialByRecordDate implements Comparator<Trial> {
		@Override
		public int compare(Trial trial1, Trial trial2) {
			Date date1 = trial1.getDate();
			Date date2 = trial2.getDate();
			if (date1 == null) {
				if (date2 == null) {
					// When neither trial has a date, the entity comparator decides, so the
					// ordering stays total and the same on every run.
					return Entity.EntityComparator.INSTANCE.compare(trial1, trial2);
				} else {
					// Only the first trial is undated, so it sorts after the second.
					return 1;
				}
			}
			if (date2 == null) {
				return -1;
			}
			// Both dates are present, so the natural Date order applies and the earlier recording
			// comes first.
			int sdif = date1.compareTo(date2);
			return sdif;
		}
	}

	/**
	 * Writes three name/value properties to the first study, and does nothing if there are no
	 * studies. The third call reuses the name "foo", so the value stored for "foo" depends on how
	 * setStudyProperty treats a name that already exists.
	 */
	public static void addStudyProperties() {
		List<Study> studies = ModelProvider.getInstance().getStudies();
		if (studies.isEmpty()) {
			return;
		}
		Study study = studies.get(0);
		ModelProvider.getInstance().setStudyProperty(study, "foo", "bar");
		ModelProvider.getInstance().setStudyProperty(study, "bizzle", "baz");
		ModelProvider.getInstance().setStudyProperty(study, "foo", "foobar");
	}

	/**
	 * Turns the CryptUtil CRC32 of the input into lowercase hex with Long.toHexString, which drops
	 * leading zeros. For example, a checksum of 255 gives "ff", not "000000ff".
	 */
	public static String getHexCRC32(String input) {
		String hex = Long.toHexString(CryptUtil.crc32(input));
		return hex;
	}

	int nStudies = 5;
	int nSubjectsPerStudy = 5;
	int nSessionsPerSubject = 5;
	int nTrialsPerSession = 5;
	int nStud = 1;
	int nSubjects = 1;
	int nSessions = 1;
	int nTrials = 1;

	/**
	 * Listeners are not kept, so this handler never sends handler-changed events;
	 * removeHandlerListener likewise does nothing.
	 */
	public void addHandlerListener(IHandlerListener handlerListener) {
	}

	public void assignPartnerTrials() {
		Collection<Trial> trails = TransformManager.get().getCollection(Trial.class);
		for (Trial trial: trails){
			System.out.println("");
		}
	}

	/**
	 * Collects the first study's trials whose test and condition names match a fixed set of pairs,
	 * and normalises some test names on the way. It then runs the analysis as a Job. A background
	 * thread waits for that job and afterwards writes the CSV export and calls generateNorms.
	 */
	private void calculateV2Metrics() {
		List<Study> studies = ModelProvider.getInstance().getStudies();
		Study controlStudy = studies.get(0);
		List<Trial> trials = controlStudy.provideTrials();
		List<Trial> trialsToCompute = new ArrayList<Trial>();
		for (Trial trial : trials) {
			boolean processOriginals = false;
			if (processOriginals) {
				// old condition name
				if ((trial.getTestDefinition().getTestName().contains("Sway")) && (trial.getTestDefinition().getConditionName().equals("EO Firm"))) {
					trial.getTestDefinition().setTestName("CTSIB");
					trial.getTestDefinition().setConditionName("Eyes Open, Firm Surface");
					trialsToCompute.add(trial);
				}
				// old condition name
				if ((trial.getTestDefinition().getTestName().contains("Sway")) && (trial.getTestDefinition().getConditionName().equals("EC Firm"))) {
					trial.getTestDefinition().setTestName("CTSIB");
					trial.getTestDefinition().setConditionName("Eyes Closed, Firm Surface");
					trialsToCompute.add(trial);
				}
				// old condition name
				if ((trial.getTestDefinition().getTestName().contains("Sway")) && (trial.getTestDefinition().getConditionName().equals("EO Airex"))) {
					trial.getTestDefinition().setTestName("CTSIB");
					trial.getTestDefinition().setConditionName("Eyes Open, Foam Surface");
					trialsToCompute.add(trial);
				}
				// old condition name
				if ((trial.getTestDefinition().getTestName().contains("Sway")) && (trial.getTestDefinition().getConditionName().equals("EC Airex"))) {
					trial.getTestDefinition().setTestName("CTSIB");
					trial.getTestDefinition().setConditionName("Eyes Closed, Foam Surface");
					trialsToCompute.add(trial);
				}
				// old condition name
				if ((trial.getTestDefinition().getTestName().contains("SAW")) && (trial.getTestDefinition().getConditionName().equals("Dominant"))) {
					trial.getTestDefinition().setTestName("SAW");
					trial.getTestDefinition().setConditionName("default");
					trialsToCompute.add(trial);
				}
				// old condition name
				if ((trial.getTestDefinition().getTestName().contains("TUG")) && (trial.getTestDefinition().getConditionName().equals("default"))) {
					trial.getTestDefinition().setTestName("TUG");
					trial.getTestDefinition().setConditionName("7-meter");
					trialsToCompute.add(trial);
				}
			}
			// both new and old condition names
			if ((trial.getTestDefinition().getTestName().contains("CTSIB")) && (trial.getTestDefinition().getConditionName().equals("Eyes Open, Firm Surface"))) {
				trialsToCompute.add(trial);
			}
			if ((trial.getTestDefinition().getTestName().contains("CTSIB")) && (trial.getTestDefinition().getConditionName().equals("Eyes Closed, Firm Surface"))) {
				trialsToCompute.add(trial);
			}
			if ((trial.getTestDefinition().getTestName().contains("CTSIB")) && (trial.getTestDefinition().getConditionName().equals("Eyes Open, Foam Surface"))) {
				trialsToCompute.add(trial);
			}
			if ((trial.getTestDefinition().getTestName().contains("CTSIB")) && (trial.getTestDefinition().getConditionName().equals("Eyes Closed, Foam Surface"))) {
				trialsToCompute.add(trial);
			}
			// The test name is rewritten to exactly "SAW", so "ISAW" with condition "default"
			// becomes "SAW" before analysis. The active branches each require a different
			// condition name, so a trial is added at most once.
			if ((trial.getTestDefinition().getTestName().contains("SAW")) && (trial.getTestDefinition().getConditionName().equals("default"))) {
				trial.getTestDefinition().setTestName("SAW");
				trialsToCompute.add(trial);
			}
			if ((trial.getTestDefinition().getTestName().contains("TUG")) && (trial.getTestDefinition().getConditionName().equals("7-meter"))) {
				trial.getTestDefinition().setTestName("TUG");
				trialsToCompute.add(trial);
			}
			// A name such as "IWalk" with condition "2-Minute" is shortened to "Walk" and queued
			// for analysis.
			if ((trial.getTestDefinition().getTestName().contains("Walk")) && (trial.getTestDefinition().getConditionName().equals("2-Minute"))) {
				trial.getTestDefinition().setTestName("Walk");
				trialsToCompute.add(trial);
			}
		}
		// The shell is passed to the analysis job. In Eclipse, getActiveWorkbenchWindow returns
		// null off the UI thread, so this method has to run on the UI thread.
		Shell activeShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		final Job job = AnalysisJob.performAnalysisAndPersistResults(activeShell, trialsToCompute);
		// Job.getResult() stays null until the job finishes. This thread checks it every 500 ms,
		// so the export starts only after the analysis results have been persisted, and the UI
		// thread is never blocked while waiting.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (job.getResult() == null) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						// An interrupt is printed and polling goes on, so the thread ends only
						// once the job has a result.
						e.printStackTrace();
					}
				}
				exportCSV();
				generateNorms();
			}
		});
		thread.start();
	}

	/**
	 * Reads the metric name of every integrity constraint on each test definition of the first
	 * study. The first exception is printed and ends the walk over all remaining definitions.
	 */
	public void checkConstraints() {
		List<Study> studies = ModelProvider.getInstance().getStudies();
		Study study = studies.get(0);
		Set<TestDefinition> testDefinitions = study.getTestDefinitions();
		try {
			for (TestDefinition def : testDefinitions) {
				Set<IntegrityConstraint> constraints = def.provideIntegrtyConstraints();
				for (IntegrityConstraint constraint : constraints) {
					constraint.getMetricName();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matching properties in every study are flagged as deleted rather than removed from the
	 * collection, so they stay reachable until the flag is acted on elsewhere.
	 */
	public void cleanUpDeprecatedProperties() {
		List<Study> studies = ModelProvider.getInstance().getStudies();
		for (Study study : studies) {
			for (StudyProperty prop : study.getStudyProperties()) {
				if (prop.getName().equals("allowDeviceAllocationConfiguration")) {
					prop.setDeleted(true);
				}
			}
		}
	}

	/**
	 * Every trial in the object store gets an empty string, not null, for both its timezone and
	 * its MD5 value. Deleted trials are included.
	 */
	public void clearTrialTimezonesAndMd5s() {
		Collection<Trial> trials = TransformManager.get().getCollection(Trial.class);
		for (Trial trial : trials) {
			trial.setTimezone("");
			trial.setMd5("");
		}
	}

	/**
	 * Creates up to 10000 DataUpload domain objects through TransformManager, one per loop pass. A
	 * failed creation is reported and the loop goes on, so later uploads are still attempted.
	 */
	public void createABunchOfDataUploads() {
		for (int i = 0; i < 10000; i++) {
			try {
				DataUpload upload = TransformManager.get().createDomainObject(DataUpload.class);
				System.out.println("Created dataUpload # " + (i + 1));
			} catch (Exception e) {
				System.out.println("Exception encountered");
			}
		}
	}

	/**
	 * Flags every integrity constraint of the first study's test definitions as deleted. An
	 * exception stops the loop and leaves the remaining constraints unflagged.
	 */
	public void deleteConstraints() {
		List<Study> studies = ModelProvider.getInstance().getStudies();
		Study study = studies.get(0);
		Set<TestDefinition> testDefinitions = study.getTestDefinitions();
		try {
			for (TestDefinition def : testDefinitions) {
				Set<IntegrityConstraint> constraints = def.provideIntegrtyConstraints();
				for (IntegrityConstraint constraint : constraints) {
					constraint.setDeleted(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dispose() {
	}

	/**
	 * Prints each study's name and then every property's name and value to standard output, with
	 * banner lines between them.
	 */
	public void doStuff() {
		List<Study> studies = ModelProvider.getInstance().getStudies();
		for (Study study : studies) {
			System.out.println("****************");
			System.out.println("Study: " + study.getName());
			System.out.println("****************");
			for (StudyProperty prop : study.getStudyProperties()) {
				System.out.println("------------------");
				System.out.println("Property Key: " + prop.getName());
				System.out.println("Property Value: " + prop.getValue());
			}
		}
	}

	/**
	 * The command's only action is the structured export; null is the result value returned to the
	 * command framework.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		testOdsExport();
		return null;
	}

	/**
	 * Writes a compact CSV of all trials of the first study to /blaze/output without
	 * de-identification. It is also called from the polling thread in calculateV2Metrics, so it
	 * can run off the UI thread. Export failures are only printed.
	 */
	public void exportCSV() {
		List<Study> studies = ModelProvider.getInstance().getStudies();
		Study controlStudy = studies.get(0);
		List<Trial> trials = controlStudy.provideTrials();
		ExportContentDefinition exportDef = new ExportContentDefinition();
		ExportContentDefinition.ExportOptions exportOptions = new ExportContentDefinition.ExportOptions();
		exportDef.setExportOptions(exportOptions);
		exportOptions.setDeIdentify(false);
		try {
			ExportUtil.toCompactCSV(exportDef, trials, "/blaze/output");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes whichever study the object store's iteration yields first and exports its first
	 * recorded trial twice, as JAXB XML and then as JAXB JSON, into /tmp with study graph scope.
	 * This needs at least one study that has at least one recorded trial.
	 */
	public void exportJsonTrial() {
		ExportContentDefinition exportDef = new ExportContentDefinition();
		exportDef.setGraphScope(GraphScope.Study);
		exportDef.getExportOptions();
		Collection<Study> studies = TransformManager.get().getCollection(Study.class);
		Study study = null;
		for (Study studyX : studies) {
			study = studyX;
			break;
		}
		ExportUtil.exportStructured(exportDef, study, "/tmp", (study.provideRecordedTrials().subList(0, 1)),
				ExportUtil.StructuredExportType.jaxb_xml);
		ExportUtil.exportStructured(exportDef, study, "/tmp", (study.provideRecordedTrials().subList(0, 1)),
				ExportUtil.StructuredExportType.jaxb_json);
	}

	/**
	 * Only a null includeBeeps becomes true; a definition already set to false keeps false.
	 */
	public void fixTestDefinitionIncludeBeepProperty() {
		Collection<TestDefinition> testDefinitions = TransformManager.get().getCollection(TestDefinition.class);
		for (TestDefinition testDefinition : testDefinitions) {
			Boolean includeBeeps = testDefinition.getIncludeBeeps();
			if (includeBeeps == null) {
				testDefinition.setIncludeBeeps(true);
			}
		}
	}

	public void generateNorms() {
	}

	/**
	 * Always true, so the command is enabled no matter what the selection or state is.
	 */
	public boolean isEnabled() {
		return true;
	}

	/**
	 * Always true, so the framework always routes the command to this handler.
	 */
	public boolean isHandled() {
		return true;
	}

	/**
	 * Runs only when an object store exists. For each study it first deletes user-added test
	 * sequences that name one of the four I-prefixed tests. It then remaps test definitions using
	 * the tables below. Finally, for each subject it deletes unstarted trials, makes sure an
	 * "Ad-Hoc" session exists, renames session types, deletes empty sessions, and moves single
	 * trials into the Ad-Hoc session.
	 */
	public void migrateMLv2ToMLv2() {
		if (TransformManager.get().getObjectStore() != null) {
			Collection<Study> studies = TransformManager.get().getCollection(Study.class);
			// migrate test definitions
			List<List<String>> testConversions = new ArrayList<List<String>>();
			testConversions.add(new ArrayList<String>(Arrays.asList("IWalk", "default", "Walk", "Open Ended")));
			testConversions.add(new ArrayList<String>(Arrays.asList("IWalk", "2-Minute", "Walk", "2-Minute")));
			testConversions.add(new ArrayList<String>(Arrays.asList("ITUG", "default", "TUG", "7m Walkway")));
			testConversions.add(new ArrayList<String>(Arrays.asList("ITUG", "3-meter", "TUG", "3m Walkway")));
			testConversions.add(new ArrayList<String>(Arrays.asList("ISway", "default", "Sway", "Feet Apart, Eyes Open, Firm Surface")));
			testConversions.add(new ArrayList<String>(Arrays.asList("ISAW", "default", "SAW", "7m Walkway")));
			testConversions.add(new ArrayList<String>(Arrays.asList("ICTSIB", "Eyes Open - Firm Surface", "Sway", "Feet Apart, Eyes Open, Firm Surface")));
			testConversions.add(new ArrayList<String>(Arrays.asList("ICTSIB", "Eyes Open - Foam Pad", "Sway", "Feet Apart, Eyes Open, Foam Surface")));
			testConversions.add(new ArrayList<String>(Arrays.asList("ICTSIB", "Eyes Closed - Firm Surface", "Sway", "Feet Apart, Eyes Closed, Firm Surface")));
			testConversions.add(new ArrayList<String>(Arrays.asList("ICTSIB", "Eyes Closed - Foam Pad", "Sway", "Feet Apart, Eyes Closed, Foam Surface")));
			testConversions.add(new ArrayList<String>(Arrays.asList("ISway", "Double Support - Firm Surface", "Sway", "Feet Together, Eyes Closed, Firm Surface")));
			testConversions.add(new ArrayList<String>(Arrays.asList("ISway", "1 Leg - Firm Surface", "Sway", "One Foot, Eyes Closed, Firm Surface")));
			testConversions.add(new ArrayList<String>(Arrays.asList("ISway", "Tandem Stance - Firm Surface", "Sway", "Tandem Feet, Eyes Closed, Firm Surface")));
			testConversions.add(new ArrayList<String>(Arrays.asList("ISway", "Double Support - Foam Pad", "Sway", "Feet Together, Eyes Closed, Foam Surface")));
			testConversions.add(new ArrayList<String>(Arrays.asList("ISway", "1 Leg - Foam Pad", "Sway", "One Foot, Eyes Closed, Foam Surface")));
			testConversions.add(new ArrayList<String>(Arrays.asList("ISway", "Tandem Stance - Foam Pad", "Sway", "Tandem Feet, Eyes Closed, Foam Surface")));
			testConversions.add(new ArrayList<String>(Arrays.asList("ISway", "Firm; Eyes Open", "Sway", "Feet Apart, Eyes Open, Firm Surface")));
			testConversions.add(new ArrayList<String>(Arrays.asList("ISway", "Firm; Eyes Closed", "Sway", "Feet Apart, Eyes Closed, Firm Surface")));
			testConversions.add(new ArrayList<String>(Arrays.asList("ISway", "5\" Foam; Eyes Open", "Sway", "Feet Apart, Eyes Open, Foam Surface")));
			testConversions.add(new ArrayList<String>(Arrays.asList("ISway", "5\" Foam; Eyes Closed", "Sway", "Feet Apart, Eyes Closed, Foam Surface")));
			testConversions.add(new ArrayList<String>(Arrays.asList("ISway", "Firm; Eyes Closed; Nudge", "Sway", "Feet Together, Eyes Closed, Firm Surface")));
			testConversions.add(new ArrayList<String>(Arrays.asList("ISway", "default (copy)", "Sway", "Feet Apart, Eyes Open, Firm Surface")));
			testConversions.add(new ArrayList<String>(Arrays.asList("ISway", "5\" Foam; Eyes Open; Nudge", "Sway", "Feet Together, Eyes Open, Foam Surface")));
			testConversions.add(new ArrayList<String>(Arrays.asList("ISway", "5\" Foam; Eyes Closed; Nudge", "Sway", "Feet Together, Eyes Closed, Foam Surface")));
			testConversions.add(new ArrayList<String>(Arrays.asList("ISway", "5\" Foam; Eyes Open; Nudge", "Sway", "Feet Together, Eyes Open, Foam Surface")));
			testConversions.add(new ArrayList<String>(Arrays.asList("ISway", "Firm; Eyes Open; Nudge", "Sway", "Feet Together, Eyes Open, Firm Surface")));
			testConversions.add(new ArrayList<String>(Arrays.asList("ISway", "5\" Foam; Eyes Closed; Tandem", "Sway", "Tandem Feet, Eyes Closed, Firm Surface")));
			testConversions.add(new ArrayList<String>(Arrays.asList("ISway", "Tandem Stance - Foam Pad", "Sway", "Tandem Feet, Eyes Closed, Foam Surface")));
			testConversions.add(new ArrayList<String>(Arrays.asList("ISway", "Double Support - Foam Pad", "Sway", "Feet Apart, Eyes Closed, Foam Surface")));
			testConversions.add(new ArrayList<String>(Arrays.asList("ISway", "2\" Foam; Eyes Open", "Sway", "Feet Apart, Eyes Open, 2\" Foam Surface")));
			testConversions.add(new ArrayList<String>(Arrays.asList("ISway", "2\" Foam; Eyes Closed", "Sway", "Feet Apart, Eyes Closed, 2\" Foam Surface")));
			testConversions.add(new ArrayList<String>(Arrays.asList("ISway", "1 Leg - Foam Pad", "Sway", "One Foot, Eyes Closed, Foam Surface")));
			// migrate custom test definitions
			List<List<String>> customTestConversions = new ArrayList<List<String>>();
			// These rows match on the test name alone and keep the condition. For example, "IWalk"
			// with condition "Custom X" becomes "Walk" with "Custom X".
			customTestConversions.add(new ArrayList<String>(Arrays.asList("IWalk", "", "Walk", "")));
			customTestConversions.add(new ArrayList<String>(Arrays.asList("ITUG", "", "TUG", "")));
			customTestConversions.add(new ArrayList<String>(Arrays.asList("ISway", "", "Sway", "")));
			customTestConversions.add(new ArrayList<String>(Arrays.asList("ISAW", "", "SAW", "")));
			// migrate default sequences
			List<List<String>> sequenceConversions = new ArrayList<List<String>>();
			// Both old session types collapse to "CTSIB"; sessions with any other type go through
			// the empty or single-trial handling below.
			sequenceConversions.add(new ArrayList<String>(Arrays.asList("Single ICTSIB", "CTSIB")));
			sequenceConversions.add(new ArrayList<String>(Arrays.asList("ICTSIB", "CTSIB")));
			for (Study study : studies) {
				// delete custom test sequences that have v1 types
				List<ProtocolDefinition> sequenceDefinitions = study.provideProtocolDefinitions();
				for (ProtocolDefinition sequenceDefinition : sequenceDefinitions) {
					// Built-in sequences are left alone, because only sequences for which
					// TestSequenceUtil.isAddedByUser holds are deleted.
					if (TestSequenceUtil.isAddedByUser(sequenceDefinition)
							&& (sequenceDefinition.getTestNames().contains("ISway") || sequenceDefinition.getTestNames().contains("IWalk")
									|| sequenceDefinition.getTestNames().contains("ITUG") || sequenceDefinition.getTestNames().contains("ISAW"))) {
						LoggingUtil.logInfo("Deleting MLv1 TestSequence with name \"" + sequenceDefinition.getName() + "\"");
						ModelProvider.getInstance().deleteTestSequence(sequenceDefinition);
					}
				}
				List<TestDefinition> testDefinitions = study.provideTestDefinitions();
				for (TestDefinition testDefinition : testDefinitions) {
					boolean found = false;
					// convert default test definitions
					for (List<String> testConversion : testConversions) {
						// An exact match on both the test name and the condition name is needed;
						// unlike calculateV2Metrics, there is no substring matching here.
						if (testDefinition.getTestName().equals(testConversion.get(0))
								&& testDefinition.getConditionName().equals(testConversion.get(1))) {
							boolean createStudyEntry = true;
							TestDefinition updatedTestDefinition = TestTypesUtil.getTestDefinition(study, testConversion.get(2),
									testConversion.get(3), createStudyEntry);
							// No target definition was returned, so the existing definition is
							// renamed in place and sequences are repointed to the new names. found
							// stays false, but the renamed test name no longer starts with I, so
							// the custom table will not match it.
							if (updatedTestDefinition == null) {
								LoggingUtil.logError("Attempted to migrate TestDefinition from \"" + testDefinition.displayName() + "\" to \""
										+ testConversion.get(2) + " (" + testConversion.get(3) + ")\", but the new TestDefinition could not be found");
								LoggingUtil.logInfo("Updating TestDefinition test name from \"" + testDefinition.getTestName() + "\" to \""
										+ testConversion.get(2) + "\" and condition name from " + testDefinition.getConditionName() + "\" to \""
										+ testConversion.get(3) + "\"");
								testDefinition.setTestName(testConversion.get(2));
								testDefinition.setConditionName(testConversion.get(3));
								TestSequenceUtil.updateTestSequenceTestName(study, testConversion.get(0), testConversion.get(1),
										testConversion.get(2), testConversion.get(3));
							} else {
								// A target exists. Trials are moved to it first, and then
								// sequences are updated using the old definition's names before
								// that definition is flagged deleted. break stops later rows from
								// being tried against the definition.
								LoggingUtil.logInfo(
										"Migrating TestDefinition from \"" + testDefinition.displayName() + "\" to \"" + updatedTestDefinition.displayName() + "\"");
								List<Trial> trials = testDefinition.provideTrials();
								for (Trial trial : trials) {
									trial.setTestDefinition(updatedTestDefinition);
								}
								TestSequenceUtil.updateTestSequenceTestName(study, testDefinition.getTestName(), testDefinition.getConditionName(),
										testConversion.get(2), testConversion.get(3));
								testDefinition.setDeleted(true);
								found = true;
								break;
							}
						}
					}
					// convert custom test definitions
					if (!found) {
						for (List<String> testConversion : customTestConversions) {
							// The test name is the only key here. The sequence update passes the
							// unchanged condition name as both the old and the new value.
							if (testDefinition.getTestName().equals(testConversion.get(0))) {
								LoggingUtil.logInfo("Updating TestDefinition test name from \"" + testDefinition.getTestName() + "\" to \"" + testConversion.get(2)
										+ "\"");
								testDefinition.setTestName(testConversion.get(2));
								TestSequenceUtil.updateTestSequenceTestName(study, testConversion.get(0), testDefinition.getConditionName(),
										testConversion.get(2), testDefinition.getConditionName());
							}
						}
					}
				}
				List<StudySubject> subjects = study.provideStudySubjects();
				for (StudySubject subject : subjects) {
					List<Trial> trials = subject.provideTrials();
					for (Trial trial : trials) {
						// delete unstarted trials
						if (trial.notStarted()) {
							LoggingUtil.logInfo("Deleting unstarted trial");
							ModelProvider.getInstance().deleteTrial(trial);
						}
					}
					// The first session typed "Ad-Hoc" becomes the target for moved trials; if
					// none exists, one is added, so the move below always has a destination.
					Session adHocSession = null;
					List<Session> sessions = subject.provideSessions();
					for (Session session : sessions) {
						if (session.getType().equals("Ad-Hoc")) {
							adHocSession = session;
							break;
						}
					}
					if (adHocSession == null) {
						adHocSession = ModelProvider.getInstance().addSession(subject, "", "Ad-Hoc", false);
					}
					// Renamed sessions and Ad-Hoc sessions are kept. Any other session is deleted
					// if it has no trials. If it has exactly one trial, that trial moves to the
					// Ad-Hoc session and the session is deleted. Sessions with two or more trials
					// are left unchanged.
					for (Session session : sessions) {
						boolean found = false;
						// convert default session types
						for (List<String> sequenceConversion : sequenceConversions) {
							if (session.getType().equals(sequenceConversion.get(0))) {
								LoggingUtil.logInfo("Migrating session type from \"" + session.getType() + "\" to \"" + sequenceConversion.get(1) + "\"");
								session.setType(sequenceConversion.get(1));
								found = true;
								break;
							}
						}
						// delete empty sessions and move solo trials into Ad-Hoc
						// session
						if ((!found) && (!session.getType().equals("Ad-Hoc"))) {
							if (session.provideTrials().isEmpty()) {
								LoggingUtil.logInfo("Deleting empty session of type \"" + session.getType() + "\"");
								ModelProvider.getInstance().deleteSession(session);
							} else if (session.getTrials().size() == 1) {
								LoggingUtil.logInfo("Moving solo trial to Ad-Hoc session");
								session.provideTrials().get(0).setSession(adHocSession);
								ModelProvider.getInstance().deleteSession(session);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Needs the ModelProvider instance to be an RCPModelProvider, otherwise the cast throws
	 * ClassCastException. It then calls the view's afterDataReady hook.
	 */
	public void performUpdateTasks() {
		RCPModelProvider provider = (RCPModelProvider) ModelProvider.getInstance();
		provider.getView().afterDataReady();
	}

	/**
	 * Deleted trials are skipped. If reading a trial's metrics throws, the list stays empty, so
	 * that trial prints nothing and the loop moves on. Each line reads test : class : group : name
	 * : mean : std : [values].
	 */
	public void printCalculatedMetrics() {
		Collection<Trial> trials = TransformManager.get().getCollection(Trial.class);
		for (Trial trial : trials) {
			if (trial.provideDeleted()) {
				continue;
			}
			List<Metric> metrics = new ArrayList<Metric>();
			try {
				metrics = trial.provideMetricsAsList();
			} catch (Exception e) {
				e.printStackTrace();
			}
			for (Metric metric : metrics) {
				System.out.println(metric.getTrial().getTestDefinition().getTestName() + " : " + metric.getMetricClass() + " : " + metric.getMetricGroup()
						+ " : " + metric.getMetricName() + " : " + String.valueOf(metric.getMean()) + " : " + String.valueOf(metric.getStd()) + " : "
						+ Arrays.toString(metric.provideValues()));
			}
		}
	}

	/**
	 * Writes one header row and then one row per default test definition to
	 * /blaze/temp/test_definitions.csv, using a comma separator. Each row's four columns follow
	 * the header order, and close() flushes the file.
	 */
	public void printTestDefinitions() {
		CSVWriter writer = null;
		try {
			FileWriter fileWriter = new FileWriter("/blaze/temp" + File.separator + "test_definitions.csv");
			writer = new CSVWriter(fileWriter, ',');
		} catch (IOException e) {
			e.printStackTrace();
		}
		String[] headers = { "Test Name", "Test Condition", "Admin Instructions", "Subject Instructions" };
		writer.writeNext(headers);
		List<TestDefinition> testDefinitions = TestTypesUtil.getDefaultTestDefinitions();
		for (TestDefinition testDefinition : testDefinitions) {
			String[] values = new String[headers.length];
			values[0] = testDefinition.getTestName();
			values[1] = testDefinition.getConditionName();
			values[2] = testDefinition.getAdminInstructions();
			values[3] = testDefinition.getSubjectInstructions();
			writer.writeNext(values);
		}
		try {
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prints the admin and subject instructions for three default definitions: Walk "6-minute",
	 * Sway "Feet Together, Eyes Open, Firm Surface" and Sway "Tandem Feet, Eyes Open, Firm
	 * Surface". Because && binds tighter than ||, each test/condition pair is checked as one unit.
	 */
	public void printTestDefs() {
		List<TestDefinition> defs = TestTypesUtil.getDefaultTestDefinitions();
		for (TestDefinition def : defs) {
			if ((def.getTestName().equals("Walk")) && (def.getConditionName().equals("6-minute"))
					|| ((def.getTestName().equals("Sway") && (def.getConditionName().equals("Feet Together, Eyes Open, Firm Surface")))
							|| (def.getTestName().equals("Sway") && (def.getConditionName().equals("Tandem Feet, Eyes Open, Firm Surface"))))) {
				System.out.println("***" + def.displayName() + "\n");
				System.out.println(def.getAdminInstructions());
				System.out.println("_____________________");
				System.out.println(def.getSubjectInstructions());
			}
		}
	}

	public void removeHandlerListener(IHandlerListener handlerListener) {
	}

	/**
	 * The following code is used as a test for a bug that caused a segfault
	 */
	public void reproduceCalSegfault() {
		String filePath = "/Users/jdoe/APDM/GitRepositories/mobility_lab/Software/tests/com.zalrito.motionstudio.test/data/v1_gyro_recalibration.h5";
		int calBlockSize = 2048;
		// Allocates a native unsigned-char array of calBlockSize elements. Its cast() handle and
		// the file's absolute path are then passed to the native gyroscope recalibration call.
		UCharArray calibration_block = UCharArray_.__newInstance(calBlockSize);
		File file = new File(filePath);
		apdm_.apdm_recalibrate_gyroscopes_from_h5(file.getAbsolutePath(), calibration_block.cast());
	}

	/**
	 * Sets the analysis version to 0 on every trial in the object store, deleted ones included.
	 */
	public void resetMetricVersions() {
		Collection<Trial> trials = TransformManager.get().getCollection(Trial.class);
		for (Trial trial : trials) {
			trial.setAnalysisVersion(0);
		}
	}

	/**
	 * Prints every trial's display name in TrialByRecordDate order, earliest recording first and
	 * undated trials last. The sorted collection returned by ModelProvider.sort replaces the
	 * original reference.
	 */
	public void searchThroughTrials() {
		Collection<Trial> trials = TransformManager.get().getCollection(Trial.class);
		trials = ModelProvider.sort(trials, new TrialByRecordDate());
		for (Trial trial : trials) {
			System.out.println(trial.displayName());
			if (trial.displayName().contains("09:53:05")) {
			}
		}
	}

	/**
	 * Every trial in the store must have a non-null DataUpload. Each upload is marked not uploaded
	 * and its upload date is cleared.
	 */
	public void setDataAsUnUploaded() {
		Collection<Trial> trials = TransformManager.get().getCollection(Trial.class);
		for (Trial trial : trials) {
			trial.getDataUpload().setUploaded(false);
			trial.getDataUpload().setUploadDate(null);
		}
	}

	/**
	 * Exports selected records of the study with id 1 as XML files under /tmp/ODSExport:
	 * study.xml, subject.xml (subject id 1), trial_1.xml and trial_2.xml (trial ids 6 and 7),
	 * member.xml (member id 2 with a linked user) and site.xml (site id 1). Each trial, member and
	 * site write has its own try/catch, so one failure does not stop the others. The outer catch
	 * covers builder creation and the study and subject files.
	 */
	public void testOdsExport() {
		TransformManager.get().getCollection(Study.class).stream().filter(s -> s.getId() == 1).forEach(study -> {
			try {
				DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
				Document doc = docBuilder.newDocument();
				ModelXMLODSUtils.studyToXML(study, doc);
				XmlUtilCommon.persistXMLToDirectory("/tmp/ODSExport" + File.separator + "study.xml", doc);
				for (StudySubject subject : study.provideStudySubjects()) {
					if (subject.getId() != 1) {
						continue;
					}
					// A new document is needed because the previous one already holds the study's
					// XML; reusing it would add a second root.
					doc = docBuilder.newDocument();
					ModelXMLODSUtils.studySubjectToXML(subject, doc);
					XmlUtilCommon.persistXMLToDirectory("/tmp/ODSExport" + File.separator + "subject.xml", doc);
				}
				// The trial id decides the file name, so trial 6 goes to trial_1.xml and trial 7
				// to trial_2.xml; every other trial is skipped.
				study.provideTrials().stream().forEach(trial -> {
					try {
						if (trial.getId() == 6) {
							Document doc2 = docBuilder.newDocument();
							ModelXMLODSUtils.trialToXML(trial, doc2);
							XmlUtilCommon.persistXMLToDirectory("/tmp/ODSExport" + File.separator + "trial_1.xml", doc2);
						} else if (trial.getId() == 7) {
							Document doc2 = docBuilder.newDocument();
							ModelXMLODSUtils.trialToXML(trial, doc2);
							XmlUtilCommon.persistXMLToDirectory("/tmp/ODSExport" + File.separator + "trial_2.xml", doc2);
						}
					} catch (Exception ex1) {
						ex1.printStackTrace();
					}
				});
				// Only memberships with a linked user are considered, and of those only id 2 is
				// written.
				study.getMembers().stream().filter(m -> m.getMobilityLabUser() != null).filter(m -> m.getId() == 2).forEach(member -> {
					try {
						Document doc2 = docBuilder.newDocument();
						ModelXMLODSUtils.membershipToXML(member, doc2);
						XmlUtilCommon.persistXMLToDirectory("/tmp/ODSExport" + File.separator + "member.xml", doc2);
					} catch (Exception ex1) {
						ex1.printStackTrace();
					}
				});
				// Site export also takes the study, because siteToXML is given both the site and
				// its study.
				study.provideSites().stream().filter(s -> s.getId() == 1).forEach(site -> {
					try {
						Document doc2 = docBuilder.newDocument();
						ModelXMLODSUtils.siteToXML(site, study, doc2);
						XmlUtilCommon.persistXMLToDirectory("/tmp/ODSExport" + File.separator + "site.xml", doc2);
					} catch (Exception ex1) {
						ex1.printStackTrace();
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		});
	}
}
