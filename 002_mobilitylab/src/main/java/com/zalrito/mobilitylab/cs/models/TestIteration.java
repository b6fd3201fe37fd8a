/*
 * Mutable holder that pairs a test name and test condition with an iteration count; the
 * constructor sets all three, and the plain getters and setters apply no checks, so the count may
 * be zero or negative.
 */
package com.zalrito.mobilitylab.cs.models;

public class TestIteration {
	private String testName;
	private String testCondition;
	private int nIterations;

	public TestIteration(String testName, String testCondition, int nIterations) {
		this.testName = testName;
		this.testCondition = testCondition;
		this.nIterations = nIterations;
	}

	public int getnIterations() {
		return nIterations;
	}

	public String getTestCondition() {
		return testCondition;
	}

	public String getTestName() {
		return testName;
	}

	public void setnIterations(int nIterations) {
		this.nIterations = nIterations;
	}

	public void setTestCondition(String testCondition) {
		this.testCondition = testCondition;
	}

	public void setTestName(String testName) {
		this.testName = testName;
	}

}
