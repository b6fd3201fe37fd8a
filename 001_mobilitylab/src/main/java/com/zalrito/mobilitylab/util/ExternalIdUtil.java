/*
 * Builds a filename-safe identifier for a trial from a configurable format string. getExportId
 * reads the export_id_format property and gathers the study name, session number, subject public
 * ID, test and condition names, and trial number. getExternalId then substitutes these values for
 * percent tokens in the format.
 */
package com.zalrito.mobilitylab.util;

import com.zalrito.common.jvm.util.StringUtil;
import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.Trial;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ExternalIdUtil {
  public static String getExportId(Trial trial, Date date) {
    String formatString = MobilityLabPropertyManager.getInstance()
        .getPropertyValue("export_id_format");
    // %Y = Study Name, %Z = Session number within subject, %S = Subject ID, %T = Test Name, %C=Condition name, %N = trial number within session
    return getExternalId(formatString, date, trial.getStudy().getName(),
        ModelProvider.getInstance().getSessionNumberWithinSubject(trial.getSession()),
        trial.getStudySubject().getPublicID(), trial.getTestDefinition().getTestName(),
        trial.getTestDefinition().getConditionName(),
        ModelProvider.getInstance().getTrialNumberWithinSession(trial));
    
  }

  public static String getExternalId(String formatString, Date date, String studyName, int sessionNumber, 
      String subjectID, String testType, String conditionName, int trialNumber) {
    // make sure there are no % in any of the strings. 
    String safeStudyName = studyName.replace("%", "");
    String safeSubjectID = subjectID.replace("%", "");
    String safeTestType= testType.replace("%", "");
    String safeConditionName = conditionName.replace("%", "");
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
    String dateString = sdf.format(date);

    // Worked example: format "%S_%T_%N" with subject "A1", test "Walk" and trial 7 becomes
    // "A1_Walk_007" before the filename-safe step. Unknown tokens such as %X are left as they are.
    String exportId = new String(formatString);
    // replaceAll treats its arguments as regex and replacement patterns; the date string contains
    // only digits and '-'.
    exportId = exportId.replaceAll("%D", dateString);
    exportId = exportId.replace("%Y", safeStudyName);
    // Zero-padded to at least three digits: 7 becomes "007", while 1234 stays "1234".
    exportId = exportId.replaceAll("%Z", String.format("%03d", sessionNumber));
    exportId = exportId.replace("%S", safeSubjectID);
    exportId = exportId.replace("%T", safeTestType);
    exportId = exportId.replace("%C", safeConditionName);
    exportId = exportId.replaceAll("%N", String.format("%03d", trialNumber));
    exportId = StringUtil.makeStringFilenameSafe(exportId);
    return exportId;
  }
  
}
