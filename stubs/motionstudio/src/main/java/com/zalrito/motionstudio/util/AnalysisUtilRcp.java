// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.util;

import com.zalrito.motionstudio.Activator;

import java.io.File;

/**
 * Where the analysis programs and their data live: the programs in
 * "analysis2" of the install folder, the recordings in "monitorData" and the
 * results in "analysis" of the working data folder. Fixed when the class
 * loads (after the working folder is set).
 */
public class AnalysisUtilRcp {
	public static final String ANALYSIS_APP_FOLDER = "analysis2";

	public static final String ANALYSIS_OUTPUT_FOLDER = "analysis";

	public static final String MONITOR_DATA_FOLDER = "monitorData";

	public static String ANALYSIS_APPS_FOLDER_PATH = Activator.getInstallDirectory() + ANALYSIS_APP_FOLDER;

	public static String ANALYSIS_LIBRARY_PATH = ANALYSIS_APPS_FOLDER_PATH + File.separator;

	public static String DATA_FOLDER_PATH = WorkspaceUtil.getWorkingDataDirectoryAsFile().getPath() + File.separator
			+ MONITOR_DATA_FOLDER;

	public static String ANALYSIS_OUTPUT_FOLDER_PATH = WorkspaceUtil.getWorkingDataDirectoryAsFile().getPath()
			+ File.separator + ANALYSIS_OUTPUT_FOLDER;
}
