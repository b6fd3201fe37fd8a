// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.models;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.zalrito.common.jvm.util.ApdmFile;

/**
 * A recording file converted from a sensor's logged data: the logged
 * recordings it is made of, the span taken from them, and the file it was
 * converted to.
 */
public class FileConversion {
	private String convertedFilePath;

	private Date startDate;

	private Date endDate;

	private List<ApdmFile> sourceFiles = new ArrayList<>();

	public FileConversion() {
	}

	public FileConversion(FileConversion other) {
		this.convertedFilePath = other.convertedFilePath;
		this.startDate = other.startDate;
		this.endDate = other.endDate;
		this.sourceFiles = new ArrayList<>(other.sourceFiles);
	}

	public Date getEndDate() {
		return endDate;
	}

	public List<ApdmFile> getSourceFiles() {
		return sourceFiles;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setSourceFiles(List<ApdmFile> sourceFiles) {
		this.sourceFiles = new ArrayList<>(sourceFiles);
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
