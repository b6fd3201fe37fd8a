package com.zalrito.mobilitylab.util;

import com.zalrito.common.util.jvm.StringUtil;
import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.motionstudio.util.LoggingUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileNameUtil {
	/**
	 * Gets the file name that a trial should be saved as, using the
	 * configured file name format and the date of the trial.
	 * Falls back to date and test type only if the format
	 * does not contain the date.
	 * 
	 * @param trial a trial object
	 * @return the file name, including the h5 extension
	 */
	public static String getFileName(Trial trial) {
		return getFileName(trial, trial.getDate());
	}
	
	/**
	 * Gets the file name that a trial should be saved as, using the
	 * given format and the date of the trial.
	 * Falls back to date and test type only if the format
	 * does not contain the date.
	 * 
	 * @param trial a trial object
	 * @param formatString file name format string
	 * @return the file name, including the h5 extension
	 */
	public static String getFileName(Trial trial, String formatString) {
		return getFileName(trial, trial.getDate(), formatString);
	}

	/**
	 * Gets the file name that a trial should be saved as, using the
	 * configured file name format.
	 * Falls back to date and test type only if the format
	 * does not contain the date.
	 * 
	 * @param trial a trial object
	 * @param date a date to be used instead of the date contained by the trial
	 * @return the file name, including the h5 extension
	 */
	public static String getFileName(Trial trial, Date date) {
		String formatString = MobilityLabPropertyManager.getInstance().getPropertyValue(
				"file_name_format");
		return getFileName(trial, date, formatString);
	}
	
	/**
	 * Gets the file name that a trial should be saved as.
	 * Falls back to date and test type only if the format
	 * does not contain the date.
	 * 
	 * @param trial a trial object
	 * @param date a date to be used instead of the date contained by the trial
	 * @param formatString file name format string
	 * @return the file name, including the h5 extension
	 */
	public static String getFileName(Trial trial, Date date, String formatString) {
		String fileName = "";
		// validate the format string
		if(!formatString.contains("%D") && !formatString.contains("%d")) {
			LoggingUtil.logError("The file name format string did not include the date. " +
					"Defaulting to date and test type only.");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
			String dateString = sdf.format(date);
			String testType = trial.getTestDefinition().getTestName();
			fileName = dateString + "_" + StringUtil.makeStringFilenameSafe(testType) + ".h5";
		} else {
			String siteName = "";
			// site name only when requested and available
			if((formatString.contains("%I") || formatString.contains("%i")) &&
					trial.getStudySubject() != null && trial.getStudySubject().getSite() != null) {
				siteName = trial.getStudySubject().getSite().getName();
			}
			// all other fields should not return null
			// if they do, then the trial object is not loaded properly
			fileName = getFileName(
					formatString, 
					date, 
					trial.getStudy().getName(),
					trial.getStudySubject().getPublicID(),
					trial.getTestDefinition().getTestDisplayName(),
					trial.getTestDefinition().getConditionDisplayName(),
					ModelProvider.getInstance().getTrialNumberWithinSession(trial),
					siteName);
		}	
		return fileName;
	}
	
	/**
	 * Returns a file name given the format and the other parameters.
	 * The parameters must not be null.
	 * 
	 * @param formatString a string describing the file name format, see preference page for details
	 * @param date date of the trial
	 * @param studyName study name
	 * @param subjectID subject ID
	 * @param testType test type/navigator name
	 * @param conditionName condition or protocol name
	 * @param trialNumber trial number, see {@link ModelProvider#getTrialNumberWithinSession}
	 * @param siteName name of the study site of the subject
	 * @return the file name, including the h5 extension
	 */
	public static String getFileName(String formatString, Date date, String studyName, String subjectID,
			String testType, String conditionName, int trialNumber, String siteName) {
		// remove % from user strings so they cannot introduce format codes
		studyName = studyName.replace("%", "");
		subjectID = subjectID.replace("%", "");
		testType = testType.replace("%", "");
		conditionName = conditionName.replace("%", "");
		siteName = siteName.replace("%", "");
		
		/*
		 * check date for the date format strings:
		 * %D - date as yyyyMMdd-HHmmss 		(ex. 20140920-014723)
		 * %d - date as yyyyMMdd-HHmmss, lower case	(ex. 20140920-014723)
		 */
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
		String dateString = sdf.format(date);		
		String fileName = new String(formatString);
		fileName = fileName.replaceAll("%D", dateString); 	// date string
		fileName = fileName.replaceAll("%d", dateString.toLowerCase()); 	// date string lower case
		
		/* replace matches for study name */
		fileName = fileName.replace("%U", studyName);		// study name
		fileName = fileName.replace("%u", studyName.toLowerCase());	// study name lower case
		
		/* replace matches for subject ID */
		fileName = fileName.replace("%S", subjectID);		// subject ID
		fileName = fileName.replace("%s", subjectID.toLowerCase());	// subject ID lower case
		
		/* replace matches for test type */
		fileName = fileName.replace("%T", testType);		// test type
		fileName = fileName.replace("%t", testType.toLowerCase());	// test type lower case
		
		/* replace matches for condition or protocol name */
		fileName = fileName.replace("%C", conditionName);	// condition or protocol
		fileName = fileName.replace("%c", conditionName.toLowerCase());	// condition or protocol lower case
		
		/* replace matches for site name */
		fileName = fileName.replace("%I", siteName);	// site name
		fileName = fileName.replace("%i", siteName.toLowerCase());	// site name lower case
		
		/* replace matches for trial number */
		fileName = fileName.replaceAll("%N", String.format("%03d", trialNumber));
		
		/* make the filename safe for all operating systems by replacing the illegal characters */
		fileName = StringUtil.makeStringFilenameSafe(fileName);
		
		/* add the h5 extension */
		fileName = fileName + ".h5";

		return fileName;
	}
}
