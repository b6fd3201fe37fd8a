/*
 * Builds recording file names ending in ".h5" for trials, from a format string of percent tokens.
 * The shorter overloads fill in the trial's own date and the "file_name_format" property value,
 * then delegate to the trial and date overload. If the format has no date token, the name falls
 * back to the timestamp and the test name. Otherwise it gathers the study, subject, test,
 * condition, site and trial number, and the string overload substitutes them token by token.
 */
package com.zalrito.mobilitylab.util;

import com.zalrito.common.util.jvm.StringUtil;
import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.motionstudio.util.LoggingUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecordingFileNameUtil {

	public static String getFileName(Trial trial) {
		return getFileName(trial, trial.getDate());
	}
	public static String getFileName(Trial trial, String formatString) {
		return getFileName(trial, trial.getDate(), formatString);
	}
	public static String getFileName(Trial trial, Date date) {
		String formatString = MobilityLabPropertyManager.getInstance().getPropertyValue("file_name_format");
		return getFileName(trial, date, formatString);
	}
    public static String getFileName(Trial trial, Date date, String formatString) {
    	String fileName = "";
    	
    	
    	// Only %D, %d, %M and %m count as date tokens. A format such as "%S_%T" has none of them
    	// and takes this fallback.
    	if(!formatString.contains("%D") && !formatString.contains("%d") &&
           !formatString.contains("%M")	&& !formatString.contains("%m")) {
    		LoggingUtil.logError("The file name format string did not include the date. Defaulting to date and test type only.");
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
    		String dateString = sdf.format(date);
    		String testType = trial.getTestDefinition().getTestName();
        	fileName = dateString + "_" + StringUtil.makeStringFilenameSafe(testType) + ".h5";
    	} else {
    		String siteName = "";
    		if((formatString.contains("%I") || formatString.contains("%i"))
    				&& trial.getStudySubject() != null && trial.getStudySubject().getSite() != null) {
    			siteName = trial.getStudySubject().getSite().getName();
    		}
        	fileName = getFileName(formatString, 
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
	 * Uppercase tokens insert the value as given and lowercase tokens insert it lowercased; %N
	 * inserts the trial number. Any other percent sequence is left in place before the name is
	 * made filename-safe.
	 */
	public static String getFileName(String formatString, Date date, String studyName, String subjectID, String testType, String conditionName, int trialNumber, String siteName) {
    	
    	// Do not allow use of percents in subject names, test names, etc.
    	studyName = studyName.replace("%", "");
    	// Stripping percent signs from every value means a substituted value cannot form a new
    	// token for a later replacement. A subject "A%T1" becomes "A T1" without the space, "AT1",
    	// rather than being expanded by the %T step.
    	subjectID = subjectID.replace("%", "");
    	testType = testType.replace("%", "");
    	conditionName = conditionName.replace("%", "");
    	siteName = siteName.replace("%", "");
    	
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
		String dateString = sdf.format(date);
		// Pattern "S" writes milliseconds without zero padding, so this string's length varies
		// with the millisecond value.
		SimpleDateFormat sdfMilli = new SimpleDateFormat("yyyyMMdd-HHmmssS", Locale.US);
		String dateStringMilli = sdfMilli.format(date);
		
		String fileName = new String(formatString);
		
		// Date
		fileName = fileName.replaceAll("%D", dateString);
		fileName = fileName.replaceAll("%d", dateString.toLowerCase());
		// DateTime with milliseconds
		fileName = fileName.replaceAll("%M", dateStringMilli);
		fileName = fileName.replaceAll("%m", dateStringMilli.toLowerCase());
		// Study Name
		fileName = fileName.replace("%U", studyName);
		fileName = fileName.replace("%u", studyName.toLowerCase());
		// Subject ID
		fileName = fileName.replace("%S", subjectID);
		fileName = fileName.replace("%s", subjectID.toLowerCase());
		// Test Type
		fileName = fileName.replace("%T", testType);
		fileName = fileName.replace("%t", testType.toLowerCase());
		// Condition Name
		fileName = fileName.replace("%C", conditionName);
		fileName = fileName.replace("%c", conditionName.toLowerCase());
		// Site Name
		fileName = fileName.replace("%I", siteName);
		fileName = fileName.replace("%i", siteName.toLowerCase());
		// Trial Number within Session, formatted as 3-digit padded value
		fileName = fileName.replaceAll("%N", String.format("%03d", trialNumber));

    	// The extension is appended after the call to makeStringFilenameSafe, so the format string
    	// itself should not include ".h5".
    	fileName = StringUtil.makeStringFilenameSafe(fileName) + ".h5";
    	
    	return fileName;
    }
}
