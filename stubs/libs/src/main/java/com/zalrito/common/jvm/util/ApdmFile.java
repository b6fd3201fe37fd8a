// Stand-in for the maker's library class com.zalrito.common.jvm.util.ApdmFile (not published): written from its callers in this project.
package com.zalrito.common.jvm.util;

import java.io.File;
import java.util.Date;

/**
 * A recording file logged on a sensor: where it is, the sensor's case id
 * (e.g. "XI-000123") and label, and when the recording started and ended.
 */
public class ApdmFile {
	/**
	 * The number of a case id: the digits after its last '-' ("XI-000123"
	 * gives 123); -1 if there are none.
	 */
	public static int getCaseIdNumber(String caseId) {
		if (caseId == null) {
			return -1;
		}
		String digits = caseId.substring(caseId.lastIndexOf('-') + 1).trim();
		try {
			return Integer.parseInt(digits);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private final File file;

	private final String caseIdString;

	private final String label;

	private final Date startDate;

	private final Date endDate;

	public ApdmFile(File file, String caseIdString, String label, Date startDate, Date endDate) {
		this.file = file;
		this.caseIdString = caseIdString;
		this.label = label;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public String getAbsolutePath() {
		return file.getAbsolutePath();
	}

	public String getCaseIdString() {
		return caseIdString;
	}

	/**
	 * Length of the recording in seconds.
	 */
	public long getDuration() {
		return (endDate.getTime() - startDate.getTime()) / 1000;
	}

	public Date getEndDate() {
		return endDate;
	}

	public File getFile() {
		return file;
	}

	public String getLabel() {
		return label;
	}

	public Date getStartDate() {
		return startDate;
	}
}
