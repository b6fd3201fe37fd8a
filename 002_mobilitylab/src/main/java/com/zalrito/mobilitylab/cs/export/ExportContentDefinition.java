/*
 * Holds the settings for a study-data export: a graph scope, base object ids, trial filters,
 * export options and a transform search definition, with JAXB and Jackson annotations on each
 * class. ExportOptions carries output toggles, folder names, file-name and date patterns. Its
 * useOverrides merges another ExportOptions into it by reflection, and
 * filterMetricDefinitionsForExport applies its cut-point toggles to a metric list. TrialFilters
 * pairs each filter value with a flag saying whether that filter is selected. The outer class
 * returns the export parent folder as its local delivery folder and maps a flavor string to a
 * GraphScope.
 */
package com.zalrito.mobilitylab.cs.export;

import cc.alcina.framework.common.client.csobjects.Bindable;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.misc.JaxbContextRegistration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.publication.ContentDefinition;
import cc.alcina.framework.common.client.publication.HasLocalDelivery;
import cc.alcina.framework.common.client.reflection.Property;
import cc.alcina.framework.common.client.reflection.Reflections;
import cc.alcina.framework.common.client.serializer.TreeSerializable;

import com.zalrito.common.util.Log;
import com.zalrito.mobilitylab.cs.models.MetricDefinition;
import com.zalrito.mobilitylab.cs.search.domaintransformeventinfo.DomainTransformEventInfoSearchDefinition;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Jackson's NON_DEFAULT inclusion leaves out of JSON any property whose value matches that of a
 * freshly constructed instance, so the field initializers below also decide what appears in
 * serialized output.
 */
@XmlRootElement
@JsonInclude(Include.NON_DEFAULT)
@Registration(JaxbContextRegistration.class)
public class ExportContentDefinition extends Bindable
		implements ContentDefinition, HasLocalDelivery {
	/**
	 * Mutable bag of export switches and naming patterns; every field starts at a fixed default,
	 * and most booleans start false, so an export writes nothing optional until a flag is turned
	 * on or merged in through useOverrides.
	 */
	@JsonInclude(Include.NON_DEFAULT)
	@Bean
	@Registration(JaxbContextRegistration.class)
	public static class ExportOptions implements TreeSerializable {
		/**
		 * Pattern with milliseconds and an RFC 822 style offset (Z), for example a trailing +0000;
		 * the ISO constant below is the same pattern without the .SSS part.
		 */
		public static final String ALCINA_DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

		public static final String ISO_8601_DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

		/**
		 * Starts true, unlike the other include flags, so with NON_DEFAULT it only shows up in
		 * JSON when set false, and useOverrides can never switch it back off because false
		 * overrides are ignored.
		 */
		private boolean interactive = true;

		private boolean compressData = false;

		/**
		 * Empty by default; provideLocalDeliveryFolder on the outer class returns this value
		 * unchanged, so an empty string is passed on as the delivery folder.
		 */
		private String exportParentFolder = "";

		private boolean useSequentialDBIDsInDTA = false;

		/**
		 * Another flag that defaults to true; like interactive, an override object cannot turn it
		 * off through useOverrides.
		 */
		private boolean resolveLookupKeys = true;

		private boolean includeDBMetadataInXml = false;

		private boolean includeIncompleteTrials = false;

		private boolean includeRecordingData = false;

		private boolean includeMetadataXml = false;

		private boolean includeMetadataJson = false;

		private boolean includeMetadataJaxbXml = false;

		private boolean includeMetadataJaxbJson = false;

		private boolean includeAuditLogJson = false;

		private boolean includeAuditLogCsv = false;

		private boolean includeCompactMetricsCsv = false;

		private boolean includeVerboseMetricsCsv = false;

		private boolean includeJointAnglesCsv = false;

		private boolean includeJointAnglesHdf = false;

		private boolean deIdentify = false;

		private boolean includeInvisibleTrials = false;

		private boolean includeMetricsInMetadata = false;

		private boolean includeDataTransferSpecification = false;

		private boolean includeCompactDataTransfer = false;

		private boolean includeVerboseDataTransfer = false;

		private boolean includeAsymmetryMetrics = false;

		private boolean includeDeveloperMessages = false;

		private boolean includeSiteUserQualificationData = false;

		private boolean includeTestSiteData = false;

		private boolean includeCrouterAdolescentCutPoint = false;

		private boolean includeEvensonChildrenCutPoint = false;

		private boolean includeFreedsonChildrenCutPoint = false;

		private boolean includeMattocksChildrenCutPoint = false;

		private boolean includePuyauChildrenCutPoint = false;

		private boolean forceUploadDate = false;

		/**
		 * The now and filename patterns use lowercase z, which prints a time zone name, while
		 * trialDateFormat uses uppercase Z, which prints a numeric offset; each pattern has a
		 * matching UTC flag declared below.
		 */
		private String nowDateFormat = "yyyyMMdd-HHmmssz";

		private String trialDateFormat = "yyyy-MM-dd'T'HH:mm:ssZ";

		private String filenameDateFormat = "yyyyMMdd-HHmmssz";

		private boolean nowDateFormatUTC = false;

		private boolean trialDateFormatUTC = false;

		private boolean filenameDateFormatUTC = false;

		private String recordingDataFolderName = "recordings";

		private String metadataFolderName = "metadata";

		private String jointAngleFolderName = "jointAngles";

		private String metricCsvFolderName = "metrics";

		private String dataTransferFolderName = "dataTransfer";

		private String auditLogFolderName = "auditLog";

		/**
		 * All file-name formats, and exportFolderNameFormat, default to empty; since useOverrides
		 * skips empty strings, an override that leaves one empty keeps whatever this object
		 * already holds.
		 */
		private String recordingDataFileNameFormat = "";

		private String xmlFileNameFormat = "";

		private String jsonFileNameFormat = "";

		private String jointAngleCsvFileNameFormat = "";

		private String jointAngleHdfFileNameFormat = "";

		private String compactCsvFileNameFormat = "";

		private String verboseCsvFileNameFormat = "";

		private String compactDataTransferFileNameFormat = "";

		private String verboseDataTransferFileNameFormat = "";

		private String dataTransferSpecificationFileNameFormat = "";

		/**
		 * The only int option; in useOverrides it is the one property that takes the Integer
		 * branch rather than the string or boolean branch.
		 */
		private int dataTransferSpecificationVersion = 5;

		private String exportFolderNameFormat = "";

		public String getAuditLogFolderName() {
			return this.auditLogFolderName;
		}

		public String getCompactCsvFileNameFormat() {
			return compactCsvFileNameFormat;
		}

		public String getCompactDataTransferFileNameFormat() {
			return this.compactDataTransferFileNameFormat;
		}

		public String getDataTransferFolderName() {
			return this.dataTransferFolderName;
		}

		public String getDataTransferSpecificationFileNameFormat() {
			return this.dataTransferSpecificationFileNameFormat;
		}

		public int getDataTransferSpecificationVersion() {
			return this.dataTransferSpecificationVersion;
		}

		public String getExportFolderNameFormat() {
			return exportFolderNameFormat;
		}

		public String getExportParentFolder() {
			return this.exportParentFolder;
		}

		public String getFilenameDateFormat() {
			return this.filenameDateFormat;
		}

		public String getJointAngleCsvFileNameFormat() {
			return jointAngleCsvFileNameFormat;
		}

		public String getJointAngleFolderName() {
			return jointAngleFolderName;
		}

		public String getJointAngleHdfFileNameFormat() {
			return jointAngleHdfFileNameFormat;
		}

		public String getJsonFileNameFormat() {
			return this.jsonFileNameFormat;
		}

		public String getMetadataFolderName() {
			return this.metadataFolderName;
		}

		public String getMetricCsvFolderName() {
			return this.metricCsvFolderName;
		}

		public String getNowDateFormat() {
			return this.nowDateFormat;
		}

		public String getRecordingDataFileNameFormat() {
			return this.recordingDataFileNameFormat;
		}

		public String getRecordingDataFolderName() {
			return this.recordingDataFolderName;
		}

		public String getTrialDateFormat() {
			return this.trialDateFormat;
		}

		public String getVerboseCsvFileNameFormat() {
			return verboseCsvFileNameFormat;
		}

		public String getVerboseDataTransferFileNameFormat() {
			return this.verboseDataTransferFileNameFormat;
		}

		public String getXmlFileNameFormat() {
			return xmlFileNameFormat;
		}

		public boolean isCompressData() {
			return this.compressData;
		}

		public boolean isDeIdentify() {
			return this.deIdentify;
		}

		public boolean isFilenameDateFormatUTC() {
			return this.filenameDateFormatUTC;
		}

		public boolean isForceUploadDate() {
			return this.forceUploadDate;
		}

		public boolean isIncludeAsymmetryMetrics() {
			return this.includeAsymmetryMetrics;
		}

		public boolean isIncludeAuditLogCsv() {
			return this.includeAuditLogCsv;
		}

		public boolean isIncludeAuditLogJson() {
			return this.includeAuditLogJson;
		}

		public boolean isIncludeCompactDataTransfer() {
			return this.includeCompactDataTransfer;
		}

		public boolean isIncludeCompactMetricsCsv() {
			return this.includeCompactMetricsCsv;
		}

		public boolean isIncludeDataTransferSpecification() {
			return this.includeDataTransferSpecification;
		}

		public boolean isIncludeDBMetadataInXml() {
			return this.includeDBMetadataInXml;
		}

		public boolean isIncludeDeveloperMessages() {
			return this.includeDeveloperMessages;
		}

		public boolean isIncludeIncompleteTrials() {
			return this.includeIncompleteTrials;
		}

		public boolean isIncludeInvisibleTrials() {
			return this.includeInvisibleTrials;
		}

		public boolean isIncludeJointAnglesCsv() {
			return this.includeJointAnglesCsv;
		}

		public boolean isIncludeJointAnglesHdf() {
			return this.includeJointAnglesHdf;
		}

		public boolean isIncludeMetadataJaxbJson() {
			return this.includeMetadataJaxbJson;
		}

		public boolean isIncludeMetadataJaxbXml() {
			return this.includeMetadataJaxbXml;
		}

		public boolean isIncludeMetadataJson() {
			return this.includeMetadataJson;
		}

		public boolean isIncludeMetadataXml() {
			return this.includeMetadataXml;
		}

		public boolean isIncludeMetricsInMetadata() {
			return this.includeMetricsInMetadata;
		}

		public boolean isIncludeRecordingData() {
			return this.includeRecordingData;
		}

		public boolean isIncludeSiteUserQualificationData() {
			return this.includeSiteUserQualificationData;
		}

		public boolean isIncludeTestSiteData() {
			return this.includeTestSiteData;
		}

		public boolean isIncludeVerboseDataTransfer() {
			return this.includeVerboseDataTransfer;
		}

		public boolean isIncludeVerboseMetricsCsv() {
			return this.includeVerboseMetricsCsv;
		}

		public boolean isInteractive() {
			return this.interactive;
		}

		public boolean isNowDateFormatUTC() {
			return this.nowDateFormatUTC;
		}

		public boolean isResolveLookupKeys() {
			return this.resolveLookupKeys;
		}

		public boolean isTrialDateFormatUTC() {
			return this.trialDateFormatUTC;
		}

		public boolean isUseSequentialDBIDsInDTA() {
			return this.useSequentialDBIDsInDTA;
		}

		/**
		 * True when at least one of eight output flags is on: verbose or compact metrics CSV,
		 * joint-angle CSV, recording data, metadata XML or JSON, JAXB metadata XML, or the data
		 * transfer specification. Flags such as joint-angle HDF, the audit logs, compact or
		 * verbose data transfer and JAXB metadata JSON do not count here, so an options object
		 * with only those set returns false.
		 */
		public boolean provideHasSelectedFormat() {
			if (this.includeVerboseMetricsCsv || this.includeJointAnglesCsv
					|| this.includeRecordingData || this.includeCompactMetricsCsv
					|| this.includeMetadataXml || this.includeMetadataJson
					|| this.includeDataTransferSpecification
					|| this.includeMetadataJaxbXml) {
				return true;
			}
			return false;
		}

		public void setAuditLogFolderName(String auditLogFolderName) {
			this.auditLogFolderName = auditLogFolderName;
		}

		public void setCompactCsvFileNameFormat(String format) {
			this.compactCsvFileNameFormat = format;
		}

		public void setCompactDataTransferFileNameFormat(String format) {
			this.compactDataTransferFileNameFormat = format;
		}

		public void setCompressData(boolean compressData) {
			this.compressData = compressData;
		}

		public void setDataTransferFolderName(String dataTransferFolderName) {
			this.dataTransferFolderName = dataTransferFolderName;
		}

		public void setDataTransferSpecificationFileNameFormat(String format) {
			this.dataTransferSpecificationFileNameFormat = format;
		}

		public void setDataTransferSpecificationVersion(int version) {
			this.dataTransferSpecificationVersion = version;
		}

		public void setDeIdentify(boolean deIdentify) {
			this.deIdentify = deIdentify;
		}

		public void setExportFolderNameFormat(String exportFolderNameFormat) {
			this.exportFolderNameFormat = exportFolderNameFormat;
		}

		public void setExportParentFolder(String exportParentFolder) {
			this.exportParentFolder = exportParentFolder;
		}

		public void setFilenameDateFormat(String filenameDateFormat) {
			this.filenameDateFormat = filenameDateFormat;
		}

		public void setFilenameDateFormatUTC(boolean filenameDateFormatUTC) {
			this.filenameDateFormatUTC = filenameDateFormatUTC;
		}

		public void setForceUploadDate(boolean forceUploadDate) {
			this.forceUploadDate = forceUploadDate;
		}

		public void setIncludeAsymmetryMetrics(boolean includeAsymmetryMetrics) {
			this.includeAsymmetryMetrics = includeAsymmetryMetrics;
		}

		public void setIncludeAuditLogCsv(boolean includeAuditLogCsv) {
			this.includeAuditLogCsv = includeAuditLogCsv;
		}

		public void setIncludeAuditLogJson(boolean includeAuditLogJson) {
			this.includeAuditLogJson = includeAuditLogJson;
		}

		public void setIncludeCompactDataTransfer(
				boolean includeCompactDataTransfer) {
			this.includeCompactDataTransfer = includeCompactDataTransfer;
		}

		public void setIncludeCompactMetricsCsv(boolean includeCompactMetricsCsv) {
			this.includeCompactMetricsCsv = includeCompactMetricsCsv;
		}

		public void setIncludeDataTransferSpecification(
				boolean includeDataTransferSpecification) {
			this.includeDataTransferSpecification = includeDataTransferSpecification;
		}

		public void setIncludeDBMetadataInXml(boolean includeDBMetadataInXml) {
			this.includeDBMetadataInXml = includeDBMetadataInXml;
		}

		public void setIncludeDeveloperMessages(
				boolean includeDeveloperMessages) {
			this.includeDeveloperMessages = includeDeveloperMessages;
		}

		public void setIncludeIncompleteTrials(
				boolean includeIncompleteTrials) {
			this.includeIncompleteTrials = includeIncompleteTrials;
		}

		public void setIncludeInvisibleTrials(boolean includeInvisibleTrials) {
			this.includeInvisibleTrials = includeInvisibleTrials;
		}

		public void setIncludeJointAnglesCsv(boolean includeJointAnglesCsv) {
			this.includeJointAnglesCsv = includeJointAnglesCsv;
		}

		public void setIncludeJointAnglesHdf(boolean includeJointAnglesHdf) {
			this.includeJointAnglesHdf = includeJointAnglesHdf;
		}

		public void setIncludeMetadataJaxbJson(boolean includeMetadataJaxbJson) {
			this.includeMetadataJaxbJson = includeMetadataJaxbJson;
		}

		public void setIncludeMetadataJaxbXml(boolean includeMetadataJaxbXml) {
			this.includeMetadataJaxbXml = includeMetadataJaxbXml;
		}

		public void setIncludeMetadataJson(boolean includeMetadataJson) {
			this.includeMetadataJson = includeMetadataJson;
		}

		public void setIncludeMetadataXml(boolean includeMetadataXml) {
			this.includeMetadataXml = includeMetadataXml;
		}

		public void setIncludeMetricsInMetadata(
				boolean includeMetricsInMetadata) {
			this.includeMetricsInMetadata = includeMetricsInMetadata;
		}

		public void setIncludeRecordingData(boolean includeRecordingData) {
			this.includeRecordingData = includeRecordingData;
		}

		public void setIncludeSiteUserQualificationData(
				boolean includeSiteUserQualificationData) {
			this.includeSiteUserQualificationData = includeSiteUserQualificationData;
		}

		public void setIncludeTestSiteData(boolean includeTestSiteData) {
			this.includeTestSiteData = includeTestSiteData;
		}

		public void setIncludeVerboseDataTransfer(
				boolean includeVerboseDataTransfer) {
			this.includeVerboseDataTransfer = includeVerboseDataTransfer;
		}

		public void setIncludeVerboseMetricsCsv(boolean includeVerboseMetricsCsv) {
			this.includeVerboseMetricsCsv = includeVerboseMetricsCsv;
		}

		public void setInteractive(boolean interactive) {
			this.interactive = interactive;
		}

		public void setJointAngleCsvFileNameFormat(
				String jointAngleCsvFileNameFormat) {
			this.jointAngleCsvFileNameFormat = jointAngleCsvFileNameFormat;
		}

		public void setJointAngleFolderName(String jointAngleFolderName) {
			this.jointAngleFolderName = jointAngleFolderName;
		}

		public void setJointAngleHdfFileNameFormat(
				String jointAngleHdfFileNameFormat) {
			this.jointAngleHdfFileNameFormat = jointAngleHdfFileNameFormat;
		}

		public void setJsonFileNameFormat(String format) {
			this.jsonFileNameFormat = format;
		}

		public void setMetadataFolderName(String metadataFolderName) {
			this.metadataFolderName = metadataFolderName;
		}

		public void setMetricCsvFolderName(String metricCsvFolderName) {
			this.metricCsvFolderName = metricCsvFolderName;
		}

		public void setNowDateFormat(String nowDateFormat) {
			this.nowDateFormat = nowDateFormat;
		}

		public void setNowDateFormatUTC(boolean nowDateFormatUTC) {
			this.nowDateFormatUTC = nowDateFormatUTC;
		}

		public void setRecordingDataFileNameFormat(
				String recordingDataFileNameFormat) {
			this.recordingDataFileNameFormat = recordingDataFileNameFormat;
		}

		public void setRecordingDataFolderName(String recordingDataFolderName) {
			this.recordingDataFolderName = recordingDataFolderName;
		}

		public void setResolveLookupKeys(boolean resolveLookupKeys) {
			this.resolveLookupKeys = resolveLookupKeys;
		}

		public void setTrialDateFormat(String trialDateFormat) {
			this.trialDateFormat = trialDateFormat;
		}

		public void setTrialDateFormatUTC(boolean trialDateFormatUTC) {
			this.trialDateFormatUTC = trialDateFormatUTC;
		}

		public void setUseSequentialDBIDsInDTA(boolean useSequentialDBIDsInDTA) {
			this.useSequentialDBIDsInDTA = useSequentialDBIDsInDTA;
		}

		public void setVerboseCsvFileNameFormat(String format) {
			this.verboseCsvFileNameFormat = format;
		}

		public void setVerboseDataTransferFileNameFormat(String format) {
			this.verboseDataTransferFileNameFormat = format;
		}

		public void setXmlFileNameFormat(String format) {
			this.xmlFileNameFormat = format;
		}

		public boolean isIncludeCrouterAdolescentCutPoint() {
			return includeCrouterAdolescentCutPoint;
		}

		public void setIncludeCrouterAdolescentCutPoint(
				boolean includeCrouterAdolescentCutPoint) {
			this.includeCrouterAdolescentCutPoint = includeCrouterAdolescentCutPoint;
		}

		public boolean isIncludeEvensonChildrenCutPoint() {
			return includeEvensonChildrenCutPoint;
		}

		public void setIncludeEvensonChildrenCutPoint(
				boolean includeEvensonChildrenCutPoint) {
			this.includeEvensonChildrenCutPoint = includeEvensonChildrenCutPoint;
		}

		public boolean isIncludeFreedsonChildrenCutPoint() {
			return includeFreedsonChildrenCutPoint;
		}

		public void setIncludeFreedsonChildrenCutPoint(
				boolean includeFreedsonChildrenCutPoint) {
			this.includeFreedsonChildrenCutPoint = includeFreedsonChildrenCutPoint;
		}

		public boolean isIncludeMattocksChildrenCutPoint() {
			return includeMattocksChildrenCutPoint;
		}

		public void setIncludeMattocksChildrenCutPoint(
				boolean includeMattocksChildrenCutPoint) {
			this.includeMattocksChildrenCutPoint = includeMattocksChildrenCutPoint;
		}

		public boolean isIncludePuyauChildrenCutPoint() {
			return includePuyauChildrenCutPoint;
		}

		public void setIncludePuyauChildrenCutPoint(
				boolean includePuyauChildrenCutPoint) {
			this.includePuyauChildrenCutPoint = includePuyauChildrenCutPoint;
		}

		/**
		 * Copies selected values from overrides onto this object, property by property, and
		 * returns false if any property could not be read, written or copied; processing continues
		 * past each failure, so one bad property does not stop the rest from being merged.
		 */
		public boolean useOverrides(ExportOptions overrides) {
			boolean success = true;
			// Properties are listed from the runtime class of overrides, so a subclass passed in
			// contributes its extra properties too, and each is then read and written by name
			// against this object.
			List<Property> overrideProperties = Reflections
					.at(overrides.getClass()).properties();
			for (Property property : overrideProperties) {
				try {
					// Skips the property that bean-style introspection derives from getClass,
					// which has no setter and would otherwise be logged as a failure.
					if (property.getName().equals("class")) {
						continue;
					}
					// A property with only a setter cannot be read from overrides, so it is
					// logged, counted as a failure and left unchanged.
					if (property.isWriteOnly()) {
						Log.getInstance().logError(
								"Can't find getter method for property "
										+ property);
						success = false;
						continue;
					}
					if (property.isReadOnly()) {
						Log.getInstance().logError(
								"Can't find setter method for property "
										+ property);
						success = false;
						continue;
					}
					// A string overwrites only when non-empty and a boolean only when true, so
					// merging is one-way for flags: with this.deIdentify true and
					// overrides.deIdentify false, deIdentify stays true; with this false and the
					// override true, it becomes true.
					Object overrideValue = property.get(overrides);
					// only non-empty strings, true booleans and differing
					// integers replace the current values
					if ((overrideValue instanceof String
							&& !((String) overrideValue).isEmpty())
							|| (overrideValue instanceof Boolean
									&& Boolean.TRUE
											.equals((Boolean) overrideValue))) {
						property.set(this, overrideValue);
					} else if (overrideValue instanceof Integer) {
						// Integers take a separate path that reads this object's current value
						// before writing, so the default version 5 can be replaced by an override
						// value such as 6.
						Object thisValue = property.get(this);
						if (overrideValue != thisValue) {
							property.set(this, overrideValue);
						}
					}
				} catch (Exception e) {
					// Any exception from reading or writing one property is logged with that
					// property's name, printed, and turns the return value false, while the loop
					// goes on to the next property.
					Log.getInstance()
							.logError(
									"Can't override property value while overriding export options: "
											+ property.getName());
					e.printStackTrace();
					success = false;
				}
			}
			return success;
		}

		/**
		 * Returns a new list holding only the metric definitions to export; the input list is not
		 * modified and its order is kept.
		 */
		public List<MetricDefinition> filterMetricDefinitionsForExport(
				List<MetricDefinition> metricDefinitions) {
			List<MetricDefinition> filteredMetricDefinitions = metricDefinitions
					.stream().filter(md -> {
						// Names are tested against five cut-point fragments in a fixed order, and
						// the first fragment found decides the result from its own include flag,
						// overriding the metric's own export setting; a name holding two fragments
						// is judged only by the earlier test.
						if (md.getName().contains("Crouter Adolescent")) {
							return this.includeCrouterAdolescentCutPoint;
						} else if (md.getName().contains("Evenson Children")) {
							return this.includeEvensonChildrenCutPoint;
						} else if (md.getName().contains("Freedson Children")) {
							return this.includeFreedsonChildrenCutPoint;
						} else if (md.getName().contains("Mattocks Children")) {
							return this.includeMattocksChildrenCutPoint;
						} else if (md.getName().contains("Puyau Children")) {
							return this.includePuyauChildrenCutPoint;
						}
						// A metric whose name matches none of the cut-point fragments falls back
						// to its own isIncludeInExport value.
						return md.isIncludeInExport();
					}).collect(Collectors.toList());
			return filteredMetricDefinitions;
		}
	}

	/**
	 * Filter criteria for choosing trials, each value paired with a selected flag; the flags start
	 * false, so no filter is in force until one is switched on.
	 */
	@JsonInclude(Include.NON_DEFAULT)
	@Registration(JaxbContextRegistration.class)
	public static class TrialFilters implements TreeSerializable {
		private String testType = "";

		private String conditionType = "";

		private String sessionType = "";

		/**
		 * Both dates default to the moment this object is constructed, so an unselected date still
		 * holds a value, and its flag rather than the date shows whether it applies.
		 */
		private Date startDate = new Date();

		private Date endDate = new Date();

		/**
		 * Selection flags are independent of the values: setting testType does not set
		 * testTypeSelected.
		 */
		private boolean testTypeSelected;

		private boolean conditionTypeSelected;

		private boolean sessionTypeSelected;

		private boolean startDateSelected;

		private boolean endDateSelected;

		public String getConditionType() {
			return this.conditionType;
		}

		public Date getEndDate() {
			return this.endDate;
		}

		public String getSessionType() {
			return this.sessionType;
		}

		public Date getStartDate() {
			return this.startDate;
		}

		public String getTestType() {
			return this.testType;
		}

		public boolean isConditionTypeSelected() {
			return this.conditionTypeSelected;
		}

		public boolean isEndDateSelected() {
			return this.endDateSelected;
		}

		public boolean isSessionTypeSelected() {
			return this.sessionTypeSelected;
		}

		public boolean isStartDateSelected() {
			return this.startDateSelected;
		}

		public boolean isTestTypeSelected() {
			return this.testTypeSelected;
		}

		/**
		 * True when any one of the five selected flags is set, regardless of the values stored in
		 * the matching fields.
		 */
		public boolean provideHasSelectedItem() {
			if (this.conditionTypeSelected || this.endDateSelected
					|| this.sessionTypeSelected || this.startDateSelected
					|| this.testTypeSelected) {
				return true;
			}
			return false;
		}

		public void setConditionType(String conditionType) {
			this.conditionType = conditionType;
		}

		public void setConditionTypeSelected(boolean conditionTypeSelected) {
			this.conditionTypeSelected = conditionTypeSelected;
		}

		public void setEndDate(Date endDate) {
			this.endDate = endDate;
		}

		public void setEndDateSelected(boolean endDateSelected) {
			this.endDateSelected = endDateSelected;
		}

		public void setSessionType(String sessionType) {
			this.sessionType = sessionType;
		}

		public void setSessionTypeSelected(boolean sessionTypeSelected) {
			this.sessionTypeSelected = sessionTypeSelected;
		}

		public void setStartDate(Date startDate) {
			this.startDate = startDate;
		}

		public void setStartDateSelected(boolean startDateSelected) {
			this.startDateSelected = startDateSelected;
		}

		public void setTestType(String testType) {
			this.testType = testType;
		}

		public void setTestTypeSelected(boolean testTypeSelected) {
			this.testTypeSelected = testTypeSelected;
		}
	}

	/**
	 * Null until setGraphScope or populateAnalysisScopeFromString assigns it.
	 */
	private GraphScope graphScope;

	/**
	 * Both nested option objects start out non-null with their defaults, but their setters accept
	 * any value, including null, and provideLocalDeliveryFolder reads through exportOptions
	 * without a check.
	 */
	private TrialFilters trialFilters = new TrialFilters();

	private ExportOptions exportOptions = new ExportOptions();

	/**
	 * The two ids are plain longs that default to 0 and are only stored and returned here.
	 */
	private long baseObjectId;

	private long baseObjectLocalId;

	private DomainTransformEventInfoSearchDefinition transformSearchDefinition;

	public long getBaseObjectId() {
		return this.baseObjectId;
	}

	public long getBaseObjectLocalId() {
		return this.baseObjectLocalId;
	}

	public ExportOptions getExportOptions() {
		return this.exportOptions;
	}

	public GraphScope getGraphScope() {
		return this.graphScope;
	}

	/**
	 * Kept out of JSON output; it returns the same fixed label for every instance.
	 */
	@JsonIgnore
	public String getPublicationType() {
		return "APDM Study data export";
	}

	public DomainTransformEventInfoSearchDefinition getTransformSearchDefinition() {
		return this.transformSearchDefinition;
	}

	public TrialFilters getTrialFilters() {
		return this.trialFilters;
	}

	/**
	 * Maps a lower-case flavor to a scope: trial, subject, study or graph. Matching is exact and
	 * case-sensitive, so Trial or an unknown value throws UnsupportedOperationException, and a
	 * null argument throws NullPointerException from the equals call.
	 */
	public void populateAnalysisScopeFromString(String exportFlavor) {
		if (exportFlavor.equals("trial")) {
			setGraphScope(GraphScope.Trial);
		} else if (exportFlavor.equals("subject")) {
			setGraphScope(GraphScope.Subject);
		} else if (exportFlavor.equals("study")) {
			setGraphScope(GraphScope.Study);
		} else if (exportFlavor.equals("graph")) {
			setGraphScope(GraphScope.Graph);
		} else {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Implements local delivery by returning the export parent folder from the current options,
	 * which is empty unless it has been set or merged in.
	 */
	public String provideLocalDeliveryFolder() {
		return getExportOptions().getExportParentFolder();
	}

	public void setBaseObjectId(long id) {
		this.baseObjectId = id;
	}

	public void setBaseObjectLocalId(long localId) {
		this.baseObjectLocalId = localId;
	}

	/**
	 * Replaces the whole options object rather than merging into it; to keep existing values and
	 * apply only the set ones, use useOverrides on the current options instead.
	 */
	public void setExportOptions(ExportOptions exportOptions) {
		this.exportOptions = exportOptions;
	}

	public void setGraphScope(GraphScope graphScope) {
		this.graphScope = graphScope;
	}

	public void setTransformSearchDefinition(
			DomainTransformEventInfoSearchDefinition transformSearchDefinition) {
		this.transformSearchDefinition = transformSearchDefinition;
	}

	public void setTrialFilters(TrialFilters trialFilters) {
		this.trialFilters = trialFilters;
	}
}
