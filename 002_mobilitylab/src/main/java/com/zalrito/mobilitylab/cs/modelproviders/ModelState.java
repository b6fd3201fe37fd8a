/*
 * Holds the current UI selection: study, subject, session, trial and calibration partner trial,
 * plus the selected test and condition and the default study and session names. It is a plain
 * mutable holder with matching getters and setters. Setters store whatever they are given,
 * including null, without checks. Nothing here ties the selections to one another, so callers must
 * keep them consistent.
 */
package com.zalrito.mobilitylab.cs.modelproviders;

import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.Trial;

public class ModelState {
	/**
	 * Starts unset; no trial is selected until setSelectedTrial is called.
	 */
	private Trial selectedTrial = null;

	/**
	 * These four strings are the starting values until a setter replaces them: study "AppStudy",
	 * session "Ad-Hoc", test "Walk", condition "Open-ended".
	 */
	private String defaultStudyName = "AppStudy";

	private String defaultSessionName = "Ad-Hoc";

	private String selectedTest = "Walk";

	private String selectedCondition = "Open-ended";

	/**
	 * Study, subject and session start as null, so getters can return null before anything is
	 * selected.
	 */
	private Study selectedStudy;

	private StudySubject selectedStudySubject;

	private Session selectedSession;

	/**
	 * Read and written only through getCurrentCalibrationPartnerTrial and
	 * setCurrentCalibrationPartnerTrial, despite the different field name.
	 */
	private Trial calibrationTrial = null;

	public Trial getCurrentCalibrationPartnerTrial() {
		return calibrationTrial;
	}

	public String getDefaultSessionName() {
		return defaultSessionName;
	}

	public String getDefaultStudyName() {
		return defaultStudyName;
	}

	public String getSelectedCondition() {
		return selectedCondition;
	}

	public Session getSelectedSession() {
		return selectedSession;
	}

	public Study getSelectedStudy() {
		return selectedStudy;
	}

	public StudySubject getSelectedStudySubject() {
		return selectedStudySubject;
	}

	public String getSelectedTest() {
		return selectedTest;
	}

	public Trial getSelectedTrial() {
		return selectedTrial;
	}

	public void setCurrentCalibrationPartnerTrial(Trial calibrationTrial) {
		this.calibrationTrial = calibrationTrial;
	}

	public void setDefaultSessionName(String defaultSessionName) {
		this.defaultSessionName = defaultSessionName;
	}

	public void setDefaultStudyName(String defaultStudyName) {
		this.defaultStudyName = defaultStudyName;
	}

	public void setSelectedCondition(String selectedCondition) {
		this.selectedCondition = selectedCondition;
	}

	public void setSelectedSession(Session session) {
		this.selectedSession = session;
	}

	public void setSelectedStudy(Study study) {
		this.selectedStudy = study;
	}

	public void setSelectedStudySubject(StudySubject studySubject) {
		this.selectedStudySubject = studySubject;
	}

	public void setSelectedTest(String selectedTest) {
		this.selectedTest = selectedTest;
	}

	public void setSelectedTrial(Trial trial) {
		this.selectedTrial = trial;
	}
}
