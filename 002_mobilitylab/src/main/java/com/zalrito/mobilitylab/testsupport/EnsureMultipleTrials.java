/*
 * Builds trial fixtures from recording files described in JSON. ensure prepares the study and
 * subject, creates two walk test conditions and a sequence that names them, and creates one shared
 * ad-hoc session. For each JSON trial it copies the recording into the monitor directory, reads
 * its start time, and links a trial to a test definition, the session and a new data upload. After
 * all trials exist, reanalizeTrials runs the external analysis on each trial and records the
 * outcome.
 */
package com.zalrito.mobilitylab.testsupport;

import cc.alcina.framework.common.client.domain.Domain;

import com.zalrito.common.hdf.util.ApdmHDFFile;
import com.zalrito.common.hdf.util.ApdmHDFUtils;
import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.common.jvm.util.RunUtil;
import com.zalrito.common.util.Log;
import com.zalrito.mobilitylab.analysis.AnalysisUtil;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.modelproviders.TestTypesUtil;
import com.zalrito.mobilitylab.cs.persistent.DataUpload;
import com.zalrito.mobilitylab.cs.persistent.ProtocolDefinition;
import com.zalrito.mobilitylab.cs.persistent.RecordDurationType;
import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;
import com.zalrito.mobilitylab.cs.persistent.Trial;

import elemental.json.Json;
import elemental.json.JsonArray;
import elemental.json.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class EnsureMultipleTrials {

	/**
	 * The two constants below are the condition names created by ensure and placed in the
	 * sequence.
	 */
	public static final String FIRST_WALK_ORIGINAL = "Walk to rename";
	public static final String SECOND_WALK_ORIGINAL = "Second walk to rename";
	public static final String TEST_SEQUENCE_NAME = "Rename walks";
	
	
	/**
	 * Private constructor: the class is used only through its static methods.
	 */
	private EnsureMultipleTrials() {
	}

	/**
	 * Returns the given file itself, not the copy, on success. Returns null when the file is
	 * missing, is a directory, is not an HDF file of the recognised kind, or the copy throws.
	 */
	public static File copyRecordingFile(String fileName, File monitorDataDir) {
		File recordingFile = new File(fileName);

		if (recordingFile.exists() && !recordingFile.isDirectory()) {
			if (ApdmHDFFile.isApdmHDFFile(recordingFile.getAbsolutePath())) {
				try {
					if (!monitorDataDir.isDirectory()) {
						monitorDataDir.mkdirs();
					}
					// The copy is skipped when the file already sits in the monitor directory,
					// which avoids copying a file onto itself.
					if (!recordingFile.getParentFile().getAbsolutePath()
							.equals(monitorDataDir.getAbsolutePath())) {
						FileUtils.copyFileToDirectory(recordingFile,
								monitorDataDir);
					}
				} catch (Exception e) {
					return null;
				}
			} else {
				return null;
			}
		} else {
			return null;
		}
		return recordingFile;
	}
	
	
	/**
	 * The three arrays are matched by index: a Walk test with the first condition, then a Walk
	 * test with the second, one iteration each.
	 */
	public static void createTestSequence(Study study) {
		ProtocolDefinition sequence = Domain.ensure(ProtocolDefinition.class,
				"name", TEST_SEQUENCE_NAME);
		
		//Rename trials and test sequence
		String[] testNames = {"Walk", "Walk"};
		String[] testConditions = {FIRST_WALK_ORIGINAL, SECOND_WALK_ORIGINAL};
		Integer[] iterations = {1, 1};
		sequence.setName(TEST_SEQUENCE_NAME);
		sequence.putTestNames(testNames);
		sequence.putTestConditions(testConditions);
		sequence.putTestIterations(iterations);		
		sequence.setStudy(study);
	}
	
	
	/**
	 * Every field is overwritten after the lookup. Duration 0 goes with the INDETERMINATE record
	 * type, and the definition is attached to the given study.
	 */
	public static TestDefinition createWalkTestCondition(String conditionName, Study study) {
		TestDefinition testDef = Domain.ensure(TestDefinition.class,
				"conditionName", conditionName);
		testDef.setTestName("Walk");
		testDef.setTestDisplayName("Walk");
		testDef.setConditionDisplayName(conditionName);
		testDef.setAdminInstructions("Test condition administrator instructions");
		testDef.setSubjectInstructions("Test condition subject instructions");
		testDef.setIncludeBeeps(true);
		testDef.setRecordDurationSeconds(0);
		testDef.setRecordType(RecordDurationType.INDETERMINATE);
		testDef.setStartDelay(3);
		testDef.setDisplayColor("#ce11e0");
		testDef.setStudy(study);
		return testDef;

	}
	
	/**
	 * trialsJson is expected to look like
	 * {"trials":[{"fileName":"rec1","testDefinition":{"testName":"Walk","conditionName":"Walk to
	 * rename"}}]}. Each fileName is resolved under rawDataDir.
	 */
	public static List<Trial> ensure(File monitorDataDir, File rawDataDir,
			String trialsJson, String analysisLibraryPath, String dataFolderPath,
			String analysisAppsFolderPath, String analysisOutputFolderPath)
			throws IOException {

		List<Trial> trials = new ArrayList<>();
		StudySubject subject = EnsureStudySubject.ensure();
		Study study = ModelProvider.getInstance().getSelectedStudy();
		
		//Create test conditions for trials rename
		EnsureMultipleTrials.createWalkTestCondition(FIRST_WALK_ORIGINAL, study);
		EnsureMultipleTrials.createWalkTestCondition(SECOND_WALK_ORIGINAL, study);
		//Create test sequence for rename trials and test sequence
		EnsureMultipleTrials.createTestSequence(study);
		
		
		// One session is shared by every trial in this run and linked to the fixture subject.
		Session adHoc = Domain.ensure(Session.class, "type", "Ad-Hoc");
		adHoc.setStudySubject(subject);
		JsonObject jsonObj = Json.parse(trialsJson);
		JsonArray trialArray = jsonObj.getArray("trials");
		
		for (int i = 0; i < trialArray.length(); i++) {
			
			JsonObject trialJson = trialArray.getObject(i);
			// For example, rawDataDir "/data" and fileName "rec1" give "/data/rec1".
			File recordingFile = copyRecordingFile(rawDataDir.getAbsolutePath()+
					File.separator + trialJson.getString("fileName"), monitorDataDir);
			// The start time is read from the source file's path, not from the copy in the monitor
			// directory.
			Date startDate = getRecordingDate(recordingFile.getAbsolutePath());
			JsonObject testDefJson = trialJson.getObject("testDefinition");
	
			// The definition is found by the JSON test and condition names, so it must already
			// exist for the study, for example one of the two created above.
			TestDefinition testDef = TestTypesUtil.getTestDefinition(study,
					testDefJson.getString("testName"), testDefJson.getString("conditionName"));

			// Trials are looked up by their recording start date.
			Trial trial = Domain.ensure(Trial.class, "date", startDate);
			trial.setTestDefinition(testDef);
			trial.setSession(adHoc);

			DataUpload dataUpload = Domain.create(DataUpload.class);
			trial.setDataUpload(dataUpload);
			// Marks the trial as kept, with its start date and recording file.
			ModelProvider.getInstance().setTrialStatus(trial,
					Trial.TrialConfirmationStatus.KEEP, startDate, null,
					recordingFile, "");
			trials.add(trial);
		}
		// Analysis runs only after every trial has been built and linked.
		reanalizeTrials(trials, analysisLibraryPath, dataFolderPath, analysisAppsFolderPath, 
				analysisOutputFolderPath);
		Log.getInstance()
				.logInfo("Multiple trials created");
		return trials;
	}

	/**
	 * The start time of the first case ID is in microseconds. Integer division by 1000 gives
	 * milliseconds, for example 1500000000000123 becomes 1500000000000, dropping the
	 * sub-millisecond part.
	 */
	public static Date getRecordingDate(String fileName) {
		String[] caseIds = ApdmHDFUtils.getCaseIDs(fileName);
		long microseconds = ApdmHDFUtils.getStartTime(fileName, caseIds[0]);
		return new Date(microseconds / 1000);
	}
	
	/**
	 * For each trial, builds the analysis command, resets the status and log, and runs the command
	 * with the single library path. On failure the error is logged and the trial is marked ERROR
	 * with a generic log text. On success metrics, annotations and an integrity check are added.
	 */
	public static void reanalizeTrials(Collection<Trial> trials, String analysisLibraryPath,
			String dataFolderPath, String analysisAppsFolderPath, String analysisOutputFolderPath) {
		List<String> libraryPaths = new ArrayList<>();
		libraryPaths.add(analysisLibraryPath);

		for (Trial trial : trials) {
			ReturnStatus returnStatus = new ReturnStatus();
			List<String> command = AnalysisUtil.generateAnalysisCommand(trial,
					dataFolderPath, analysisAppsFolderPath, analysisOutputFolderPath,
					false);
			// Resetting before the run keeps an earlier status or log from surviving a failed run.
			trial.setAnalysisStatus(Trial.TrialAnalysisStatus.NOT_ANALYZED);
			trial.setLog("");
			RunUtil.run(command, returnStatus, libraryPaths);
			if (returnStatus.failure()) {
				Log.getInstance().logError(returnStatus.getMessage(),
						returnStatus.getException());
				trial.setAnalysisStatus(Trial.TrialAnalysisStatus.ERROR);
				String errorString = "UNKNOWN_ERROR";
				trial.setLog("Error::" + errorString);
			} else {
				AnalysisUtil.addMetrics(trial, analysisOutputFolderPath);
				AnalysisUtil.addAnnotations(trial, dataFolderPath);
				AnalysisUtil.checkIntegrity(trial, dataFolderPath);
				// Runs last, after metrics, annotations and the integrity check have been applied.
				AnalysisUtil.setTrialAnalysisStatus(trial);
			}
		}
	}
}
