// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.models;

import java.util.Date;

/**
 * A recording file converted from a sensor's logged data: the file it was
 * converted to and when the recording started.
 */
public class FileConversion {
	private String convertedFilePath;

	private Date startDate;

	public FileConversion() {
	}

	public FileConversion(FileConversion other) {
		this.convertedFilePath = other.convertedFilePath;
		this.startDate = other.startDate;
	}

	public String getConvertedFilePath() {
		return convertedFilePath;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setConvertedFilePath(String convertedFilePath) {
		this.convertedFilePath = convertedFilePath;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
}
