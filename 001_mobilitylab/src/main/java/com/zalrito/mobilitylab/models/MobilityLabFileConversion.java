/*
 * Extends FileConversion with three free-text strings describing a test (its type, condition and
 * notes), each held as a package-visible field and read or replaced through a plain getter and
 * setter.
 */
package com.zalrito.mobilitylab.models;

import com.zalrito.motionstudio.models.FileConversion;

public class MobilityLabFileConversion extends FileConversion {

	String testType;
	String testCondition;
	String testNotes;

	public String getTestCondition() {
		return testCondition;
	}

	public String getTestNotes() {
		return testNotes;
	}

	public String getTestType() {
		return testType;
	}

	public void setTestCondition(String testCondition) {
		this.testCondition = testCondition;
	}

	public void setTestNotes(String testNotes) {
		this.testNotes = testNotes;
	}

	public void setTestType(String testType) {
		this.testType = testType;
	}
}
