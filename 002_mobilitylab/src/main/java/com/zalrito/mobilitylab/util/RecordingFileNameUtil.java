package com.zalrito.mobilitylab.util;

import com.zalrito.common.jvm.util.StringUtil;
import com.zalrito.common.util.Log;
import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.Trial;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecordingFileNameUtil {

	/**
	 * All string arguments and the date must be non-null, or replace/format throws.
	 */
	public static String getFileName(String formatString, Date date, String studyName, String subjectID, String testType, String conditionName, int trialNumber, String siteName) {
		// Make sure the parameters don't have any % in them, because that is how we are using it.
		String safeStudyName = studyName.replace("%", "");
		// Stripping '%' keeps a substituted value from being expanded by a later token, e.g.
		// subject ID "%T" becomes "T", not the test type.
		String safeSubjectID = subjectID.replace("%", "");
		String safeTestType = testType.replace("%", "");
		String safeConditionName = conditionName.replace("%", "");
		String safeSiteName = siteName.replace("%", "");

		// Format the date and time
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
		String dateString = sdf.format(date);

		// A single 'S' prints milliseconds unpadded, so 12:30:45.007 gives "1230457" and
		// 12:30:45.250 gives "123045250".
		SimpleDateFormat sdfMilli = new SimpleDateFormat("yyyyMMdd-HHmmssS", Locale.US);
		String dateStringMilli = sdfMilli.format(date);

		// Put all the string together.
		String fileName = new String(formatString);
		// replaceAll is safe here only because the date strings hold just digits and '-', so
		// nothing is read as a regex group reference.
		fileName = fileName.replaceAll("%D",dateString);
		// The date holds no letters, so lowercasing it leaves %d identical to %D.
		fileName = fileName.replaceAll("%d",dateString.toLowerCase());
		fileName = fileName.replaceAll("%M",dateStringMilli);
		fileName = fileName.replaceAll("%m",dateStringMilli.toLowerCase());

		// Names use literal replace, so a '$' or '\' in a name is inserted as-is rather than
		// breaking the replacement.
		fileName = fileName.replace("%U",safeStudyName);
		fileName = fileName.replace("%u",safeStudyName.toLowerCase());

		fileName = fileName.replace("%S",safeSubjectID);
		fileName = fileName.replace("%s",safeSubjectID.toLowerCase());

		fileName = fileName.replace("%T",safeTestType);
		fileName = fileName.replace("%t",safeTestType.toLowerCase());

		fileName = fileName.replace("%C",safeConditionName);
		fileName = fileName.replace("%c",safeConditionName.toLowerCase());

		fileName = fileName.replace("%I",safeSiteName);
		fileName = fileName.replace("%i",safeSiteName.toLowerCase());

		// Pads to at least three digits: 7 becomes "007", while 1234 stays "1234".
		fileName = fileName.replaceAll("%N",String.format("%03d", trialNumber));

		// Now make sure there aren't any filename illegal characters, and add the extension.
		fileName = StringUtil.makeStringFilenameSafe(fileName) + ".h5";

		// There is some risk that there are still % in the name, but it is allowed by the file system, and
		// not our concern here.

		return fileName;
	}

	/**
	 * Generates a file name for a trial.
	 *
	 * @param trial the <code>Trial</code> for which to generate the filename
	 * @return the generated filename
	 */
	public static String getFileName(Trial trial) {
		return getFileName(trial, trial.getDate());
	}

	/**
	 * Generates a file name for a trial.
	 *
	 * @param trial the <code>Trial</code> for which to generate the filename
	 * @param date the <code>Date</code> to use in the name
	 * @return the generated filename
	 */
	public static String getFileName(Trial trial, Date date) {
		String formatString = MobilityLabPropertyManager.getInstance().getPropertyValue("file_name_format");

		return getFileName(trial, date, formatString);
	}

	/**
	 * Generates a file name for a trial.
	 *
	 * @param trial the <code>Trial</code> for which to generate the filename
	 * @param date the <code>Date</code> to use in the name
	 * @param formatString the format <code>String</code> to use to construct the filename. 
	 * @return the generated filename
	 */
	public static String getFileName(Trial trial, Date date, String formatString) {
		String fileName = "";
		// Without a date token, names are built from date and test type only.
		if(formatString.contains("%D") || formatString.contains("%d") || formatString.contains("%M") || formatString.contains("%m")) {
			String siteName = "";
			// The site is looked up only when the format uses it; a missing subject or site leaves
			// it empty.
			if((formatString.contains("%I") || formatString.contains("%i")) && trial.getStudySubject() != null && trial.getStudySubject().getSite() != null) {
				siteName = trial.getStudySubject().getSite().getName();
			}

			fileName = getFileName(formatString, date, trial.getStudy().getName(), trial.getStudySubject().getPublicID(), trial.getTestDefinition().provideTestDisplayName2(), trial.getTestDefinition().getConditionDisplayName(), ModelProvider.getInstance().getTrialNumberWithinSession(trial), siteName);
		} else {
			Log.getInstance().logError("The file name format string did not include the date. Defaulting to date and test type only.");

			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
			String dateString = sdf.format(date);

			// Put the date together with the test type name.
			String testType = trial.getTestDefinition().getTestName();

			fileName = dateString + "_" + StringUtil.makeStringFilenameSafe(testType) + ".h5";
		}

		return fileName;
	}

	public static String getFileName(Trial trial, String formatString) {
		return getFileName(trial, trial.getDate(), formatString);
	}
}
