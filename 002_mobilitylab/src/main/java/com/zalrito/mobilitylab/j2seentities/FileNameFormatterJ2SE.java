/*
 * Builds export file names by replacing percent placeholders in a format string with values from
 * the first trial of an export, and builds the SimpleDateFormat instances used for file-name,
 * current, trial and birth dates. Every generateCustomFileName overload wraps its input into a
 * list and calls the list version. Each date format starts in UTC. Unless the export options ask
 * for UTC, it switches to the trial's own time zone when that is a known ID, or else to the JVM
 * default zone. Birth-date formats are narrowed to year, month or day according to the study's
 * patient options JSON.
 */
package com.zalrito.mobilitylab.j2seentities;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.util.CommonUtils;

import com.zalrito.common.jvm.util.JSONPath;
import com.zalrito.common.jvm.util.StringUtil;
import com.zalrito.common.util.CrossAppProvider;
import com.zalrito.mobilitylab.cs.export.ExportContentDefinition;
import com.zalrito.mobilitylab.cs.export.GraphScope;
import com.zalrito.mobilitylab.cs.persistent.FileNameFormatter;
import com.zalrito.mobilitylab.cs.persistent.HasStudy;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.Trial;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.TimeZone;

@Registration(value = FileNameFormatter.class, priority = Registration.Priority.APP)
public class FileNameFormatterJ2SE extends FileNameFormatter {
	@Override
	public String generateCustomFileName(String fnFormat, ExportContentDefinition exportDef) {
		// An empty list leaves the trial-based placeholders as their literal defaults such as
		// SUBJECTID and TRIALDATE.
		List<Trial> trials = new ArrayList<Trial>();
		return generateCustomFileName(fnFormat, exportDef, trials);
	}
	
	@Override
	public String generateCustomFileName(String fnFormat, ExportContentDefinition exportDef, List<Trial> trials) {
		// exportDef must be non-null; a null or empty format returns null rather than a name.
		if (fnFormat == null || fnFormat.isEmpty()) return null;
		GraphScope exportScope = exportDef.getGraphScope();
		if (exportScope == null) {
			// Default to 'Trial', in case caller did not set an ExportContentDef or 
			// did not set the field in ExportContentDef
			exportScope = GraphScope.Trial;
		}

		Date trialDate = null;
		// Placeholder defaults used when no trial is given; siteName switches to NOSITE only when
		// a trial exists but its subject has no site.
		String subjID = "SUBJECTID";
		String studyName = "STUDYNAME";
		String testType = "TESTTYPE";
		String conditionName = "CONDITIONNAME";
		String siteName = "SITENAME";
		String md5 = "MD5";
		// Spaces in the product name become underscores before it is substituted for %P and %p.
		String productName = CrossAppProvider.getInstance().getProductName().replace(" ", "_");
		
		// Assuming all trials are in the same study so just grabbing the first one from the array
		if (trials != null && !trials.isEmpty()) {
			trialDate = trials.get(0).getDate();
			subjID = trials.get(0).getStudySubject().getPublicID();
			studyName = trials.get(0).getStudy().getName();
			testType = trials.get(0).getTestDisplayName();
			conditionName = trials.get(0).getConditionDisplayName();
			if (trials.get(0).getStudySubject().getSite() != null) {
				siteName = trials.get(0).getStudySubject().getSite().displayName();
			} else {
				siteName = "NOSITE";
			}
			md5 = trials.get(0).getMd5();
		}
		
		// Strip percent symbols from the values, so they can't introduce further
		// format placeholders during the substitutions below.
		studyName = studyName.replace("%", "");
		subjID = subjID.replace("%", "");
		testType = testType.replace("%", "");
		conditionName = conditionName.replace("%", "");
		siteName = siteName.replace("%", "");
		productName = productName.replace("%", "");
		
		Date nowDate = new Date();
		// %N uses the file-name date format with no trial, so it is either UTC or the JVM default
		// zone, never a trial zone.
		SimpleDateFormat fnSDF = getFilenameDateFormat(exportDef);
		String nowDateStr = fnSDF.format(nowDate)	;	
		String trialDateStr = "TRIALDATE";
		if (trials != null && !trials.isEmpty()) {
			SimpleDateFormat tDateSDF = getFilenameDateFormat(exportDef, trials.get(0));
			if (trialDate != null) trialDateStr = tDateSDF.format(trialDate);
		}
		
		// Upper-case placeholders insert the value as is and lower-case ones insert it
		// lower-cased. For example, "%U_%s" with study "Gait%Lab" and subject "AB12" becomes
		// "GaitLab_ab12" before the filename-safe pass.
		String finalName = new String(fnFormat);
		finalName = finalName.replaceAll("%D", trialDateStr);
		finalName = finalName.replaceAll("%d", trialDateStr.toLowerCase());
		finalName = finalName.replaceAll("%N", nowDateStr);
		finalName = finalName.replaceAll("%n", nowDateStr.toLowerCase());
		// %X and %x come from the graph scope enum name, which is Trial when none was set.
		finalName = finalName.replaceAll("%X", exportScope.name());
		finalName = finalName.replaceAll("%x", exportScope.name().toLowerCase());
		finalName = finalName.replace("%U", studyName);
		finalName = finalName.replace("%u", studyName.toLowerCase());
		finalName = finalName.replace("%S", subjID);
		finalName = finalName.replace("%s", subjID.toLowerCase());
		finalName = finalName.replace("%T", testType);
		finalName = finalName.replace("%t", testType.toLowerCase());
		finalName = finalName.replace("%C", conditionName);
		finalName = finalName.replace("%c", conditionName.toLowerCase());
		finalName = finalName.replace("%I", siteName);
		finalName = finalName.replace("%i", siteName.toLowerCase());
		finalName = finalName.replace("%P", productName);
		finalName = finalName.replace("%p", productName.toLowerCase());
		finalName = finalName.replace("%m", md5);

		// Make the result safe for use as a filename
		finalName = StringUtil.makeStringFilenameSafe(finalName);
		return finalName;		
	}

	@Override
	public String generateCustomFileName(String fnFormat, ExportContentDefinition exportDef, Trial trial) {
		List<Trial> trials = new ArrayList<Trial>();
		trials.add(trial);
		return generateCustomFileName(fnFormat, exportDef, trials);
	}
	
	@Override
	public String generateCustomFileName(String fnFormat, ExportContentDefinition.ExportOptions exportOptions, Trial trial) {
		// A fresh ExportContentDefinition is made to carry the options; unless it has a graph
		// scope by default, %X resolves to Trial.
		ExportContentDefinition exportDef = new ExportContentDefinition();
		exportDef.setExportOptions(exportOptions);
		List<Trial> trials = new ArrayList<Trial>();
		trials.add(trial);
		return generateCustomFileName(fnFormat, exportDef, trials);
	}

	
	
	/**
	 * Returns the most detailed pattern whose flag is on: day gives yyyy-MM-dd even when the year
	 * flag is false, month gives yyyy-MM, year alone gives yyyy. If all flags are off, or the
	 * options string is null, the result is an empty string.
	 */
	public String getDateFormatForBirthdateOptions(String patientOptionsStr) {
		try {
			String dateFormat = "";
			// default is to show all parts, unless no options are given
			boolean showBirthYear = true;
			boolean showBirthMonth = true;
			boolean showBirthDay = true;
			if (patientOptionsStr != null) {
				// read the birthdate options from the patient options
				Optional<String> show = new JSONPath("requiredFields.birthYear").getWithin(patientOptionsStr);
				if (show.isPresent()) {
					try {
						showBirthYear = Boolean.valueOf(show.get());
					} catch (Exception e) {
						showBirthYear = false;
					}
				}
				show = new JSONPath("requiredFields.birthMonth").getWithin(patientOptionsStr);
				if (show.isPresent()) {
					try {
						showBirthMonth = Boolean.valueOf(show.get());
					} catch (Exception e) {
						showBirthMonth = false;
					}
				}
				show = new JSONPath("requiredFields.birthDay").getWithin(patientOptionsStr);
				if (show.isPresent()) {
					try {
						showBirthDay = Boolean.valueOf(show.get());
					} catch (Exception e) {
						showBirthDay = false;
					}
				}
			} else {
				showBirthYear = false;
				showBirthMonth = false;
				showBirthDay = false;
			}

			// construct the dateFormat based on the options
			if (showBirthDay) {
				dateFormat = "yyyy-MM-dd";
			} else if (showBirthMonth) {
				dateFormat = "yyyy-MM";
			} else if (showBirthYear) {
				dateFormat = "yyyy";
			}
			return dateFormat;
		} catch (IOException e) {
			// default
			String dateFormat = "yyyy";
			return dateFormat;
		}

	}
	
	@Override
	public SimpleDateFormat getFilenameDateFormat(ExportContentDefinition exportDef){

		return getFilenameDateFormat(exportDef, null);
	}
	
	@Override
	public SimpleDateFormat getFilenameDateFormat(ExportContentDefinition exportDef, Trial trial){

		// The pattern comes straight from the export options, which must be set; an invalid
		// pattern makes the SimpleDateFormat constructor throw.
		String dateFormat = exportDef.getExportOptions().getFilenameDateFormat();
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		if(!exportDef.getExportOptions().isFilenameDateFormatUTC()) {
			// Checking validTimeZone first matters because TimeZone.getTimeZone quietly returns
			// GMT for an unknown ID.
			if(trial != null && !CommonUtils.isNullOrEmpty(trial.getTimezone()) && validTimeZone(trial.getTimezone())) {
				sdf.setTimeZone(TimeZone.getTimeZone(trial.getTimezone()));
			} else {
				TimeZone timezone = TimeZone.getDefault();
				sdf.setTimeZone(TimeZone.getTimeZone(timezone.getID()));
			}
		
		}
		return sdf;
	}

	@Override
	public SimpleDateFormat getNowDateFormat(ExportContentDefinition exportDef){

		// Used only when the options give no now-date format, or an empty one.
		String dateFormat = "yyyy-MM-dd'T'HH:mm:ssZ";
		if(exportDef.getExportOptions().getNowDateFormat() != null && !exportDef.getExportOptions().getNowDateFormat().isEmpty()) {
			dateFormat = exportDef.getExportOptions().getNowDateFormat();
		}
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		if(!exportDef.getExportOptions().isNowDateFormatUTC()) {
			TimeZone timezone = TimeZone.getDefault();
			sdf.setTimeZone(TimeZone.getTimeZone(timezone.getID()));
		}
		return sdf;
	}
	
	@Override
	public SimpleDateFormat getTrialDateFormat(ExportContentDefinition exportDef){

		return getTrialDateFormat(exportDef, null);
	}
	
	@Override
	public SimpleDateFormat getTrialDateFormat(ExportContentDefinition exportDef, Trial trial){

		// Same zone rules as getFilenameDateFormat, but using the trial-date pattern and its UTC
		// flag.
		String dateFormat = exportDef.getExportOptions().getTrialDateFormat();
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		if(!exportDef.getExportOptions().isTrialDateFormatUTC()) {
			if(trial != null && !CommonUtils.isNullOrEmpty(trial.getTimezone()) && validTimeZone(trial.getTimezone())) {
				sdf.setTimeZone(TimeZone.getTimeZone(trial.getTimezone()));
			} else {
				TimeZone timezone = TimeZone.getDefault();
				sdf.setTimeZone(TimeZone.getTimeZone(timezone.getID()));
			}
		}
		return sdf;
	}
	
	@Override
	public SimpleDateFormat getTrialDOBFormat(HasStudy hasStudy) {
		Study study = hasStudy.provideStudy();
		// With no study the full year-month-day pattern is used; with a study, the pattern follows
		// its patient options.
		if(study == null) {
			String dateFormat = "yyyy-MM-dd";
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			return sdf;
		}
		String patientOptions = study.properties().providePatientOptions();
		String dateFormat = getDateFormatForBirthdateOptions(patientOptions);
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf;
	}
	
	/**
	 * Exact, case-sensitive match against the JVM's list of known zone IDs.
	 */
	public boolean validTimeZone(String timezone) {
		return Arrays.asList(TimeZone.getAvailableIDs()).contains(timezone);
	}

}
