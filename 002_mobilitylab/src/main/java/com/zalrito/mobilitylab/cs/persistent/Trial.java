/*
 * Defines the persisted trial entity: one recorded test run within a session. It carries
 * confirmation, analysis, recording-type and legacy statuses, timing, notes and an encoded log,
 * plus links to its session, user, test definition, data upload, metrics, annotations, video
 * recordings and partner trials. The status enums turn confirmation and analysis states into
 * decisions such as visibility, HDF generation, whether a trial counts as recorded, and whether it
 * counts toward session completion. Static comparators order trials by test name, condition name
 * and date, falling back to id order when a name is null. Export builds nested JSON maps on top of
 * a shallow per-trial map. The log is one delimited string that provideLogMap and putLogMap
 * convert to and from a message-to-type map.
 */
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.WrappedRuntimeException;
import cc.alcina.framework.common.client.actions.instances.CreateAction;
import cc.alcina.framework.common.client.actions.instances.DeleteAction;
import cc.alcina.framework.common.client.actions.instances.DownloadAction;
import cc.alcina.framework.common.client.actions.instances.EditAction;
import cc.alcina.framework.common.client.actions.instances.ViewAction;
import cc.alcina.framework.common.client.csobjects.SearchResult;
import cc.alcina.framework.common.client.domain.Domain;
import cc.alcina.framework.common.client.gwittir.validator.InstantiableDoubleValidator;
import cc.alcina.framework.common.client.gwittir.validator.NotNullValidator;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.common.client.logic.domaintransform.lookup.LiSet;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.Action;
import cc.alcina.framework.common.client.logic.reflection.AlcinaTransient;
import cc.alcina.framework.common.client.logic.reflection.AssignmentPermission;
import cc.alcina.framework.common.client.logic.reflection.Association;
import cc.alcina.framework.common.client.logic.reflection.Custom;
import cc.alcina.framework.common.client.logic.reflection.Display;
import cc.alcina.framework.common.client.logic.reflection.DomainProperty;
import cc.alcina.framework.common.client.logic.reflection.ModalDisplay;
import cc.alcina.framework.common.client.logic.reflection.NamedParameter;
import cc.alcina.framework.common.client.logic.reflection.ObjectActions;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.Validator;
import cc.alcina.framework.common.client.logic.reflection.Validators;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.common.client.util.DatePair;
import cc.alcina.framework.common.client.util.HasDisplayName;
import cc.alcina.framework.gwt.client.gwittir.customiser.DateBoxCustomiser;
import cc.alcina.framework.gwt.client.gwittir.customiser.ISODatePlaceCustomiser;
import cc.alcina.framework.gwt.client.gwittir.customiser.ModelPlaceCustomiser;
import cc.alcina.framework.gwt.client.gwittir.customiser.OneToManyCustomiser;

import com.zalrito.common.util.AppContext;
import com.zalrito.mobilitylab.cs.export.ExportContentDefinition;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationGroup;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationGroupStatus;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceDataFile;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceMode;
import com.zalrito.mobilitylab.cs.persistent.device.UploadStatistics;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.base.Preconditions;
import com.totsp.gwittir.client.ui.Renderer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.hibernate.annotations.Type;

/**
 * Ids come from the trial_id_seq sequence one value at a time. Create, read, write and delete each
 * need admin access plus the named rule, and delete reuses the write rule.
 */
@Entity
@Table(name = "trial")
@Bean
@ObjectActions({ @Action(actionClass = ViewAction.class),
		@Action(actionClass = EditAction.class),
		@Action(actionClass = CreateAction.class),
		@Action(actionClass = DeleteAction.class),
		@Action(actionClass = DownloadAction.class) })
@SequenceGenerator(allocationSize = 1, name = "trial_id_seq", sequenceName = "trial_id_seq")
@ObjectPermissions(create = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_SUBJECT_OBJECTS_CREATE"), read = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_SUBJECT_OBJECTS_READ"), write = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_SUBJECT_OBJECTS_WRITE"), delete = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_SUBJECT_OBJECTS_WRITE"))
@XmlRootElement
@ModalDisplay.RequireSpecified(ModalDisplay.Mode.MULTIPLE_ANY)
public class Trial extends MxEntity<Trial>
		implements HasDisplayName, HasStudy, HasStudySubject, HasTrial,
		Comparable<Trial>, SearchResult {
	// Renders a session as its type, a dash, and its creation date-time as formatted by
	// Ax.dateTimeSlash.
	@Reflected
	public static class SessionRenderer
			implements Renderer<Session, String> {
		@Override
		public String render(Session o) {
			// A null session renders as an empty string instead of failing on the getter calls.
			return o == null ? ""
					: Ax.format("%s - %s", o.getType(),
							Ax.dateTimeSlash(o.getCreationDate()));
		}
	}

	// Sorts by condition display name, ignoring case, with the id fallback described at
	// compareByConditionName.
	public static class TrialConditionNameComparator
			implements Comparator<Trial> {
		@Override
		public int compare(Trial o1, Trial o2) {
			return compareByConditionName(o1, o2);
		}
	}

	// Ascending date order through compareByDate.
	public static class TrialDateComparator implements Comparator<Trial> {
		@Override
		public int compare(Trial o1, Trial o2) {
			return compareByDate(o1, o2);
		}
	}

	// provideIntegrityStatus fetches this singleton through Registry.impl. The body shown here
	// only throws UnsupportedOperationException, so a call returns a status only when the registry
	// resolves an implementation that does so.
	@Registration.Singleton
	public static class TrialIntegrityStatusProvider {
		public Trial.TrialIntegrityStatus
				provideIntegrityStatus(Trial trial) {
			throw new UnsupportedOperationException();
		}
	}

	// Sorts by test display name, ignoring case, with the id fallback described at
	// compareByTestName.
	public static class TrialTestNameComparator
			implements Comparator<Trial> {
		@Override
		public int compare(Trial o1, Trial o2) {
			return compareByTestName(o1, o2);
		}
	}

	/**
	 * 
	 * <dl><dt>Discussion</dt><dd>
	 *   First order by test name, then order by condition name, then order by
	 *   date
	 * </dd></dl>
	 */
	public static class TrialTestNameTestConditionTrialDateComparotor
			implements Comparator<Trial> {
		@Override
		public int compare(Trial o1, Trial o2) {
			// Each key is consulted only when the previous one ties. Two trials with test "Walk"
			// and condition "Fast" fall through to date order, while "Run" versus "Walk" is
			// settled by the test name alone.
			int comparisonValue = compareByTestName(o1, o2);
			if (comparisonValue != 0) {
				return comparisonValue;
			}
			comparisonValue = compareByConditionName(o1, o2);
			if (comparisonValue != 0) {
				return comparisonValue;
			}
			return compareByDate(o1, o2);
		}
	}

	@Reflected
	public enum TrialAnalysisStatus {
		NOT_ANALYZED, VALID, WARNING, ERROR;
		/**
		 * <dl><dt>Discussion</dt><dd>
		 *   Is the trial used for calculating session completeness?
		 * </dd></dl>
		 */
		public static boolean provideIsValidForSessionCompletionCalculation(
				TrialAnalysisStatus analysisStatus) {
			if (analysisStatus == null) {
				return false;
			}
			// Only VALID and WARNING count here. ERROR is excluded, although provideWasAnalysed
			// treats it as analysed.
			switch (analysisStatus) {
			case NOT_ANALYZED:
			case ERROR:
				return false;
			case VALID:
			case WARNING:
				return true;
			default:
				// A constant without a case here lands in this branch and throws instead of
				// returning a default.
				throw new UnsupportedOperationException();
			}
		}

		/**
		 * Every result, including ERROR, counts as analysed. Only NOT_ANALYZED or a null status
		 * returns false.
		 */
		public static boolean
				provideWasAnalysed(TrialAnalysisStatus analysisStatus) {
			if (analysisStatus == null) {
				return false;
			}
			switch (analysisStatus) {
			case NOT_ANALYZED:
				return false;
			case VALID:
			case WARNING:
			case ERROR:
				return true;
			default:
				throw new UnsupportedOperationException();
			}
		}
	}

	/**
	 * 
	 * 
	 * <dl>
	 * <dt>Details/Justification</dt>
	 * <dd>These pertain to the recording.</dd>
	 * </dl>
	 */
	@Reflected
	public enum TrialConfirmationStatus {
		UNSET, NOT_RECORDED, UNCONFIRMED, UNRECOVERABLE_RECORDING, KEEP,
		KEEP_WITH_ERROR, KEEP_AND_REDO, DELETE_AND_REDO, SKIP, DELETE_AND_SKIP;
		/**
		 * This method determines whether a trial with the given
		 * confirmationStatus should produce an HDF file.
		 */
		public static boolean generateHdfForTrialStatus(
				TrialConfirmationStatus status) {
			// No null check precedes this switch, so a null status throws NullPointerException.
			// Only the three KEEP variants produce HDF, the same partition that
			// provideVisibilityStatus uses for visibility.
			switch (status) {
			case UNSET:
			case NOT_RECORDED:
			case UNCONFIRMED:
			case UNRECOVERABLE_RECORDING:
			case DELETE_AND_REDO:
			case SKIP:
			case DELETE_AND_SKIP:
				return false;
			case KEEP:
			case KEEP_WITH_ERROR:
			case KEEP_AND_REDO:
				return true;
			default:
				throw new UnsupportedOperationException(
						"No handler for TrialConfirmationStatus: "
								+ status.toString());
			}
		}
	}

	@Reflected
	public enum TrialRecordingType {
		CLINIC, VIRTUAL, HOME;
		/**
		 * A change in device allocation leaves clinic trials valid but invalidates virtual and
		 * home trials.
		 */
		public boolean isInvalidateTrialIfDeviceAllocationChanges() {
			switch (this) {
			case CLINIC:
				return false;
			case VIRTUAL:
			case HOME:
				return true;
			default:
				throw new UnsupportedOperationException();
			}
		}
	};

	/**
	 * 
	 * <dl>
	 * <dt>Discussion</dt>
	 * <dd>These states describe the possible results of examining a potential
	 * integrity problem</dd>
	 * </dl>
	 */
	@Reflected
	public static enum TrialIntegrityStatus {
		/**
		 * Values returned through provideIntegrityStatus by whichever TrialIntegrityStatusProvider
		 * the registry resolves.
		 */
		UPLOADED, NOT_UPLOADED, CHECKSUM_DIFFERENCE, UPLOAD_MISSING;
	}

	/**
	 * @deprecated use {@link TrialConfirmationStatus}/
	 *             {@link TrialAnalysisStatus} instead
	 */
	@Deprecated
	@Reflected
	public enum TrialStatus {
		/**
		 * Still backs the status field and the complete, valid, invalid, notStarted and
		 * status-label methods.
		 */
		NOT_STARTED, COMPLETE, VALID, INVALID, WARNING_1, WARNING_2
	}

	// The log field holds entries joined by ":::", each written as type, "::" and message, for
	// example "Info::Started:::Error::Lost sync". provideLogMap splits on the entry delimiter
	// first, so the longer token is consumed before the type delimiter is looked for.
	public static final String logEntryDelimiter = ":::";
	public static final String logTypeDelimiter = "::";
	// Only these three types pass putLogMap's check.
	public static final String logInfoType = "Info";
	public static final String logWarningType = "Warning";
	public static final String logErrorType = "Error";
	public static final String messageOperatorType = "Operator";
	public static final String messageAnalystType = "Analyst";
	// Column labels handed out by viewPropertyNames. That method returns this array itself, so a
	// caller that writes into it changes the labels for every later caller.
	private static String[] propertyNames = new String[] { "Trial", "Condition",
			"Date", "Notes", "Status", "Include in Analysis", "Uploaded" };

	// Legacy status kept alongside the newer confirmation and analysis statuses. It defaults to
	// NOT_STARTED so the deprecated checks do not see null on a freshly constructed trial.
	private TrialStatus status = TrialStatus.NOT_STARTED;

	// Starts as UNSET. It drives recorded, provideVisibilityStatus, shouldSendToOds and
	// provideDateString, and, through generateHdfForTrialStatus, provideHasUploadStatistics.
	private TrialConfirmationStatus confirmationStatus = TrialConfirmationStatus.UNSET;

	private String confirmationStatusString = "";

	// Starts as NOT_ANALYZED, which counts neither as analysed nor toward session completion.
	private TrialAnalysisStatus analysisStatus = TrialAnalysisStatus.NOT_ANALYZED;

	// Defaults to CLINIC, the type for which provideIsAsyncData and provideHasUploadStatistics
	// return false.
	private TrialRecordingType recordingType = TrialRecordingType.CLINIC;

	// Notes, log, external id and timezone start empty rather than null. Their setters skip the
	// change event when the old and new values are both null or empty.
	private String notes = "";

	private String log = "";

	private String externalId = "";

	// Null means no date was stored. getDate hides this by returning the current time, so code
	// that must tell the cases apart reads the field directly, as comparisonString,
	// provideDateString and generateShallowJsonMap do.
	private Date date = null;

	// Required by provideStartEndDateRange, which fails its state check while this is null.
	private Date stopTime = null;

	private Session session;

	// The many-to-one side of the partner link. The partnerTrials set below is its inverse, mapped
	// by this property.
	private Trial partnerTrial;

	private Set<Trial> partnerTrials = new LiSet<>();

	private TestDefinition testDefinition;

	private DataUpload dataUpload;

	private Set<VideoRecording> videoRecordings = new LiSet<>();

	private Boolean includeInAnalysis = true;

	private Integer analysisVersion;

	private Set<Metric> metrics = new LiSet<>();

	// Not persisted. It is set once metrics are loaded or supplied through putMetrics, so
	// getMetrics attempts its load at most once unless a load fails.
	private transient boolean metricsInitialised = false;

	private Set<TrialAnnotation> annotations = new LiSet<>();

	private String timezone = "";

	private Double duration;

	// Zero until assigned from the sequence or by the id constructor. It is volatile so a value
	// written on one thread is seen by others.
	protected volatile long id = 0L;

	private MobilityLabUser mobilityLabUser;

	public static Trial byId(long id) {
		return Domain.find(Trial.class, id);
	}

	// Names are compared ignoring case. When exactly one name is null, the result follows id order
	// instead: with ids 5 and 9, the trial with id 5 sorts first whichever side lacks the name.
	// When both names are null the result is 0, even if the ids differ. getConditionDisplayName
	// turns a missing test definition into "", which compares as a name, so only a null returned
	// by the test definition reaches the id branches.
	public static int compareByConditionName(Trial o1, Trial o2) {
		String condition1 = o1.getConditionDisplayName();
		String condition2 = o2.getConditionDisplayName();
		if (condition1 == null) {
			if (condition2 == null) {
				return 0;
			} else if (o2.getId() < o1.getId()) {
				return 1;
			} else if (o1.getId() < o2.getId()) {
				return -1;
			} else {
				return 0;
			}
		} else if (condition2 == null) {
			if (o2.getId() < o1.getId()) {
				return 1;
			} else if (o1.getId() < o2.getId()) {
				return -1;
			} else {
				return 0;
			}
		} else {
			return condition1.compareToIgnoreCase(condition2);
		}
	}

	// Dates come from getDate, so a trial with no stored date is compared as if dated at the
	// moment of the call and sorts after trials dated in the past.
	public static int compareByDate(Trial o1, Trial o2) {
		Date date1 = o1.getDate();
		Date date2 = o2.getDate();
		if (date1 == null) {
			if (date2 == null) {
				return 0;
			} else if (o2.getId() < o1.getId()) {
				return 1;
			} else if (o1.getId() < o2.getId()) {
				return -1;
			} else {
				return 0;
			}
		} else if (date2 == null) {
			if (o2.getId() < o1.getId()) {
				return 1;
			} else if (o1.getId() < o2.getId()) {
				return -1;
			} else {
				return 0;
			}
		} else {
			// Later dates sort after earlier ones, and equal instants return 0.
			if (date1.after(date2)) {
				return 1;
			} else if (date1.before(date2)) {
				return -1;
			} else {
				return 0;
			}
		}
	}

	// Same scheme as compareByConditionName, applied to test display names: case-insensitive
	// comparison, id order when one name is null, and 0 when both are.
	public static int compareByTestName(Trial o1, Trial o2) {
		String name1 = o1.getTestDisplayName();
		String name2 = o2.getTestDisplayName();
		if (name1 == null) {
			if (name2 == null) {
				return 0;
			} else if (o2.getId() < o1.getId()) {
				return 1;
			} else if (o1.getId() < o2.getId()) {
				return -1;
			} else {
				return 0;
			}
		} else if (name2 == null) {
			if (o2.getId() < o1.getId()) {
				return 1;
			} else if (o1.getId() < o2.getId()) {
				return -1;
			} else {
				return 0;
			}
		} else {
			return name1.compareToIgnoreCase(name2);
		}
	}

	// Removes non-matching trials from the given list in place and returns that same list, so the
	// caller's list is changed. Each criterion applies only when it is non-null and, for the
	// strings, non-empty. A trial must pass every active criterion to stay.
	public static ArrayList<Trial> filterTrials(ArrayList<Trial> trials,
			String sessionType, String testType, String conditionType,
			Date startDate, Date endDate) {
		Iterator<Trial> it = trials.iterator();
		while (it.hasNext()) {
			Trial t = it.next();
			if (sessionType != null && !sessionType.isEmpty()) {
				// The session and test definition are dereferenced without checks. Each trial
				// therefore needs a session when sessionType is given, and a test definition when
				// testType or conditionType is given.
				if (!t.getSession().getType().equals(sessionType)) {
					it.remove();
					continue;
				}
			}
			if (testType != null && !testType.isEmpty()) {
				if (!t.getTestDefinition().getTestName().equals(testType)) {
					it.remove();
					continue;
				}
			}
			if (conditionType != null && !conditionType.isEmpty()) {
				String testName = t.getTestDefinition().getTestName();
				String conditionName = t.getTestDefinition().getConditionName();
				String testNameCondition = testName;
				// The condition label is the test name with the condition in parentheses, except
				// for the condition named "default". Test "Walk" with condition "Fast" must match
				// "Walk (Fast)", while "Walk" with "default" must match just "Walk".
				if (!conditionName.equals("default")) {
					testNameCondition += " (" + conditionName + ")";
				}
				if (!testNameCondition.equals(conditionType)) {
					it.remove();
					continue;
				}
			}
			// Both bounds are inclusive: a trial dated exactly at startDate or endDate stays,
			// because before and after are false for equal instants. A trial with no stored date
			// is tested as if dated now.
			if (startDate != null && t.getDate().before(startDate)) {
				it.remove();
				continue;
			}
			if (endDate != null && t.getDate().after(endDate)) {
				it.remove();
				continue;
			}
		}
		return trials;
	}

	public static Stream<Trial> stream() {
		return Domain.stream(Trial.class);
	}

	public static String[] viewPropertyNames() {
		return propertyNames;
	}

	public static Trial create() {
		return Domain.create(Trial.class);
	}

	public Trial() {
	}

	public Trial(long id) {
		super();
		this.id = id;
	}

	@Override
	public int compareTo(Trial o) {
		return _compareTo(o);
	}

	// Concatenates the date's epoch milliseconds, the test display name, the condition display
	// name and the creation epoch milliseconds, each only when present. A trial dated at 1000 ms
	// with test "Walk", condition "Fast" and creation at 500 ms yields "1000WalkFast500".
	protected String comparisonString() {
		String comparisonString = "";
		// A COMPLETE trial with no stored date still contributes a timestamp: the current time
		// from getDate.
		if (complete() || this.date != null) {
			comparisonString += String.valueOf(getDate().getTime());
		}
		if (getTestDisplayName() != null) {
			comparisonString += getTestDisplayName();
		}
		if (getTestDefinition() != null
				&& getTestDefinition().getConditionDisplayName() != null) {
			comparisonString += getTestDefinition().getConditionDisplayName();
		}
		if (getCreationDate() != null) {
			comparisonString += getCreationDate().getTime();
		}
		return comparisonString;
	}

	@Deprecated
	public boolean complete() {
		return this.status.equals(TrialStatus.COMPLETE);
	}

	// Without a stored date the text shows the current time, because getDate substitutes it.
	@Override
	public String displayName() {
		if (this.testDefinition != null) {
			return testDefinition.provideTestDisplayName2() + " "
					+ getDate().toString();
		} else {
			return getDate().toString();
		}
	}

	public Map<String, Object> generateJsonMap(
			ExportContentDefinition.ExportOptions exportOptions)
			throws Exception {
		// Builds on the shallow map and adds each related trial's shallow map only. Partner links
		// are therefore followed for one level, and partners that point back at each other do not
		// recurse.
		Map<String, Object> trialMap = new HashMap<String, Object>();
		trialMap = generateShallowJsonMap(trialMap, exportOptions);
		// Include partner trial without further recursion
		trialMap.put("partnerTrial", null);
		// The partnerTrial key is always present. It stays null when there is no partner or when
		// the partner counts as deleted.
		if (providePartnerTrial() != null) {
			trialMap.put("partnerTrial", providePartnerTrial()
					.generateShallowJsonMap(new HashMap<String, Object>(),
							exportOptions));
		}
		ArrayList<Map<String, Object>> partnerTrialsArray = new ArrayList<Map<String, Object>>();
		// Deleted partner trials are left out by providePartnerTrials.
		providePartnerTrials().stream().forEach(d -> {
			partnerTrialsArray.add(d.generateShallowJsonMap(
					new HashMap<String, Object>(), exportOptions));
		});
		trialMap.put("partnerTrials", partnerTrialsArray);

		if (exportOptions.isIncludeMetricsInMetadata()) {
			Map<String, Object> metricMap = new LinkedHashMap<String, Object>();
			// Failures are printed and rethrown unchanged, which this method's throws clause
			// allows. The same step in generateShallowJsonMap wraps them in a runtime exception
			// instead.
			try {
				for (Metric m : provideMetricsAsList()) {
					metricMap.put(m.provideMetricFullName(),
							m.generateJsonMap());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				throw ex;
			}
			trialMap.put("metrics", metricMap);
		}
		// Annotations are keyed by display name, so two live annotations with the same display
		// name leave only the later one in iteration order.
		Map<String, Object> annotationMap = new LinkedHashMap<String, Object>();
		for (TrialAnnotation ta : provideAnnotations()) {
			annotationMap.put(ta.displayName(), ta.generateJsonMap());
		}
		trialMap.put("annotations", annotationMap);
		trialMap.put("videoRecordings", provideVideoRecordings());
		return trialMap;
	}

	// Fills and returns the given map. The data upload and test definition are both dereferenced
	// without checks, so each must be set before calling.
	public Map<String, Object> generateShallowJsonMap(
			Map<String, Object> trialMap,
			ExportContentDefinition.ExportOptions exportOptions) {
		// With a stored date, the name is that date formatted by DateFormats.sdf. Otherwise it
		// falls back to the display name, which embeds the current time.
		trialMap.put("name",
				date == null ? Util.stringToStringSafe(displayName())
						: DateFormats.sdf.format(date));
		trialMap.put("notes", Util.stringToStringSafe(notes));
		trialMap.put("log", Util.stringToStringSafe(log));
		trialMap.put("externalId", externalId);
		trialMap.put("id", getId());
		// The local id is looked up for the domain identity of this trial, the same object the
		// file-name formatter receives.
		trialMap.put("localId", TransformManager.get()
				.getLocalIdForClientInstance((Trial) domainIdentity()));
		trialMap.put("displayName", Util.stringToStringSafe(displayName()));
		trialMap.put("confirmationStatus", confirmationStatus.toString());
		trialMap.put("analysisStatus", analysisStatus.toString());
		trialMap.put("recordingType", getRecordingType().toString());
		// The registered FileNameFormatter builds the name from the export's recording-data
		// format. A null result falls back to the upload's stored file name; otherwise ".h5" is
		// appended, so "S01_Walk" becomes "S01_Walk.h5".
		String fileName = Registry.impl(FileNameFormatter.class)
				.generateCustomFileName(
						exportOptions.getRecordingDataFileNameFormat(),
						exportOptions, (Trial) domainIdentity());
		if (fileName == null) {
			fileName = dataUpload.getFileName();
		} else {
			fileName = fileName + ".h5";
		}
		trialMap.put("fileName", Util.stringToStringSafe(fileName));
		trialMap.put("date", Util.dateToStringSafe(date, DateFormats.sdf));
		// Stores the string "0" when no date is stored, and the epoch milliseconds as a number
		// otherwise.
		trialMap.put("epochmilliseconds", date == null ? "0" : date.getTime());
		trialMap.put("timezone", Util.stringToStringSafe(timezone));
		trialMap.put("uploadDate", Util.dateToStringSafe(
				dataUpload.getUploadDate(), DateFormats.sdf));
		trialMap.put("includeAnalysis",
				Util.booleanToStringSafe(includeInAnalysis));
		trialMap.put("uploaded",
				Util.booleanToStringSafe(dataUpload.getUploaded()));
		trialMap.put("testDefinition", testDefinition.generateJsonMap());
		trialMap.put("dataUploadNotes",
				Util.stringToStringSafe(dataUpload.getNotes()));
		trialMap.put("md5", Util.stringToStringSafe(dataUpload.getMd5()));
		trialMap.put("duration", Util.doubleToStringSafe(duration));
		if (exportOptions.isIncludeMetricsInMetadata()) {
			Map<String, Object> metricMap = new LinkedHashMap<String, Object>();
			try {
				for (Metric m : provideMetricsAsList()) {
					metricMap.put(m.provideMetricFullName(),
							m.generateJsonMap());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				throw WrappedRuntimeException.wrap(ex);
			}
			trialMap.put("metrics", metricMap);
		}
		Map<String, Object> annotationMap = new LinkedHashMap<String, Object>();
		for (TrialAnnotation ta : provideAnnotations()) {
			annotationMap.put(ta.displayName(), ta.generateJsonMap());
		}
		trialMap.put("annotations", annotationMap);
		trialMap.put("videoRecordings", provideVideoRecordings());
		return trialMap;
	}

	// Stored by enum constant name, so renaming a constant leaves existing rows unreadable as that
	// constant.
	@Enumerated(EnumType.STRING)
	@Display(name = "Analysis Status", orderingHint = 25)
	@ModalDisplay(@ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ))
	public TrialAnalysisStatus getAnalysisStatus() {
		return this.analysisStatus;
	}

	@Display(name = "Analysis Version", orderingHint = 5)
	public Integer getAnalysisVersion() {
		return analysisVersion;
	}

	// Annotations load lazily and are removed together with the trial through CascadeType.REMOVE.
	@Custom(customiserClass = OneToManyCustomiser.class)
	@OneToManyCustomiser.Args(entityClass = TrialAnnotation.class)
	@DomainProperty(registerChildren = true, cloneForDuplication = true)
	@Display(name = "Annotations", orderingHint = 10)
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "trial", cascade = CascadeType.REMOVE)
	@Association(implementationClass = TrialAnnotation.class, propertyName = "trial", cascadeDeletes = true)
	public Set<TrialAnnotation> getAnnotations() {
		return this.annotations;
	}

	// Returns an empty string, not null, when no test definition is set.
	@Transient
	public String getConditionDisplayName() {
		return this.testDefinition == null ? ""
				: this.testDefinition.getConditionDisplayName();
	}

	@Transient
	public String getConditionName() {
		return this.testDefinition == null ? ""
				: this.testDefinition.getConditionName();
	}

	@Enumerated(EnumType.STRING)
	@Display(name = "Confirmation Status", orderingHint = 21)
	public TrialConfirmationStatus getConfirmationStatus() {
		return this.confirmationStatus;
	}

	@Display(name = "Confirmation Status String", orderingHint = 23)
	public String getConfirmationStatusString() {
		return confirmationStatusString;
	}

	@OneToOne
	@DomainProperty(registerChildren = true, cloneForDuplication = true)
	public DataUpload getDataUpload() {
		return this.dataUpload;
	}

	@Custom(customiserClass = DateBoxCustomiser.class, parameters = @NamedParameter(name = "ISO_8601", booleanValue = true))
	@Display(name = "Test Date (ISO8601)", orderingHint = 6)
	@ModalDisplay(@ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ, custom = @Custom(customiserClass = ISODatePlaceCustomiser.class)))
	public Date getDate() {
		// A fresh Date is built on each call when none is stored, so two calls can return
		// different instants and the result is never null.
		return this.date == null ? new Date() : this.date;
	}

	@Display(name = "Duration", orderingHint = 30, displayMask = 5)
	@Validators({ @Validator(InstantiableDoubleValidator.class),
			@Validator(NotNullValidator.class) })
	public Double getDuration() {
		return duration;
	}

	// Normalises a null id to "" through the setter. Because old and new are both null or empty,
	// no change event fires for it.
	public String getExternalId() {
		if (externalId == null) {
			setExternalId("");
		}
		return externalId;
	}

	@Transient
	@Display(name = "File Name", orderingHint = 18, displayMask = 5)
	public String getFileName() {
		return dataUpload == null ? "" : dataUpload.getFileName();
	}

	@Override
	@Id
	@Column(name = "id", unique = true, nullable = false)
	@GeneratedValue(generator = "trial_id_seq")
	public long getId() {
		return this.id;
	}

	public Boolean getIncludeInAnalysis() {
		return this.includeInAnalysis;
	}

	@Transient
	@Display(name = "Uploaded to Mobility Exchange", orderingHint = 19)
	public boolean getIsUploaded() {
		// A trial without a data upload reports that it is not uploaded.
		return dataUpload == null ? false : dataUpload.getUploaded();
	}

	@Lob
	@Type(type = "org.hibernate.type.TextType")
	@Display(name = "Log", orderingHint = 32)
	public String getLog() {
		return this.log;
	}

	@Transient
	@Display(name = "MD5 Checksum", orderingHint = 24, displayMask = 5)
	public String getMd5() {
		// A missing upload and a missing checksum both give an empty string.
		return dataUpload == null ? ""
				: ((dataUpload.getMd5() == null) ? "" : dataUpload.getMd5());
	}

	// Returns the first metric whose group and name both match, or null. It scans getMetrics
	// directly, so deleted metrics can match, and the call may trigger the one-time metrics load.
	public Metric getMetricByGroupAndName(String group, String name)
			throws Exception {
		for (Metric m : provideMetrics()) {
			if (m.getMetricGroup().equals(group)
					&& m.getMetricName().equals(name)) {
				return m;
			}
		}
		return null;
	}

	@Custom(customiserClass = OneToManyCustomiser.class)
	@OneToManyCustomiser.Args(entityClass = Metric.class)
	@DomainProperty(registerChildren = false, cloneForDuplication = true)
	@XmlElement(name = "metric")
	@Display(name = "Metrics", orderingHint = 9)
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "trial", cascade = CascadeType.REMOVE)
	@Association(implementationClass = Metric.class, propertyName = "trial", cascadeDeletes = true)
	public Set<Metric> getMetrics() {
		if (!this.metricsInitialised) {
			// The flag is set before any load is tried, so outside the RCP client the set is
			// marked initialised and returned as it stands.
			this.metricsInitialised = true;
			/*
			 * Lazy-load only within the RCP client
			 */
			if (AppContext.isRcp()) {
				try {
					MetricsLoader metricsLoader = Registry
							.impl(MetricsLoader.class);
					this.metrics = metricsLoader
							.loadMetrics((Trial) domainIdentity());
					// Each loaded metric is pointed at this trial's domain identity and registered
					// with the domain before the set is returned.
					for (Metric m : metrics) {
						m.adoptTrial((Trial) domainIdentity());
						m.domain().register();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Clearing the flag lets the next call retry the load after a failure.
					this.metricsInitialised = false;
					throw WrappedRuntimeException.wrap(e);
				}
			}
		}
		return metrics;
	}

	@Display(name = "User", orderingHint = 8)
	@ManyToOne(fetch = FetchType.LAZY)
	@Validator(NotNullValidator.class)
	@Association(implementationClass = MobilityLabUser.class, propertyName = "trials")
	@ModalDisplay(@ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ, custom = @Custom(customiserClass = ModelPlaceCustomiser.class)))
	@DomainProperty(owner = true)
	public MobilityLabUser getMobilityLabUser() {
		return this.mobilityLabUser;
	}

	@Lob
	@Type(type = "org.hibernate.type.TextType")
	@Display(name = "Notes", orderingHint = 31)
	public String getNotes() {
		return this.notes;
	}

	// Assigning a partner needs admin access with the creation-simulating rule, the same as
	// assigning a session. Partner links are kept out of XML, while JSON export includes partners
	// to one level.
	@ManyToOne(fetch = FetchType.LAZY)
	@Association(implementationClass = Trial.class, propertyName = "partnerTrials")
	@AssignmentPermission(@Permission(access = AccessLevel.ADMIN, rule = "RULE_ASSIGNMENT_SIMULATES_CREATION"))
	@XmlTransient
	public Trial getPartnerTrial() {
		return this.partnerTrial;
	}

	@DomainProperty(registerChildren = true, cloneForDuplication = true)
	@Display(name = "Partner Trials", orderingHint = 6, displayMask = 2)
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "partnerTrial", cascade = CascadeType.REMOVE)
	@Association(implementationClass = Trial.class, propertyName = "partnerTrial", cascadeDeletes = false)
	@XmlTransient
	public Set<Trial> getPartnerTrials() {
		return this.partnerTrials;
	}

	@Enumerated(EnumType.STRING)
	@Display(name = "Recording Type", orderingHint = 27)
	@ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ)
	public TrialRecordingType getRecordingType() {
		return this.recordingType;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@Association(implementationClass = Session.class, propertyName = "trials")
	@AssignmentPermission(@Permission(access = AccessLevel.ADMIN, rule = "RULE_ASSIGNMENT_SIMULATES_CREATION"))
	@Display(name = "Session", orderingHint = 3)
	@DomainProperty(owner = true)
	public Session getSession() {
		return this.session;
	}

	@Enumerated(EnumType.STRING)
	public TrialStatus getStatus() {
		return this.status;
	}

	@Custom(customiserClass = DateBoxCustomiser.class, parameters = @NamedParameter(name = "ISO_8601", booleanValue = true))
	@Display(name = "Stop time (ISO8601)", orderingHint = 17)
	public Date getStopTime() {
		return this.stopTime;
	}

	// Study and study subject are both read through the session and are null when there is none.
	@Transient
	@AlcinaTransient
	@XmlTransient
	public Study getStudy() {
		return getSession() == null ? null : this.getSession().getStudy();
	}

	@Transient
	@AlcinaTransient
	@Display(name = "Subject", orderingHint = 2, displayMask = 5)
	@XmlTransient
	public StudySubject getStudySubject() {
		return getSession() == null ? null
				: this.getSession().getStudySubject();
	}

	// Writes the literal text "null" when no study subject is set.
	@Transient
	@AlcinaTransient
	@XmlTransient
	@JsonIgnore
	public String getSubjectIDColumn() {
		return CommonUtils.nullSafeToString(getStudySubject() == null ? "null"
				: getStudySubject().getPublicID());
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@Association(implementationClass = TestDefinition.class, propertyName = "trials")
	@Display(name = "Test Definition", orderingHint = 7)
	@ModalDisplay(@ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ))
	public TestDefinition getTestDefinition() {
		return testDefinition;
	}

	@Transient
	@AlcinaTransient
	@JsonIgnore
	public String getTestDisplayName() {
		return this.testDefinition == null ? ""
				: this.testDefinition.provideTestDisplayName2();
	}

	@Transient
	public String getTestName() {
		return this.testDefinition == null ? ""
				: this.testDefinition.getTestName();
	}

	// Same null-to-empty normalisation as getExternalId, again without firing an event.
	@Display(name = "Timezone", orderingHint = 33)
	public String getTimezone() {
		if (timezone == null) {
			setTimezone("");
		}
		return timezone;
	}

	@Transient
	@Display(name = "Uploaded to Mobility Exchange Date", orderingHint = 20, displayMask = 5)
	public Date getUploadDate() {
		return dataUpload == null ? null : dataUpload.getUploadDate();
	}

	@DomainProperty(registerChildren = true, cloneForDuplication = true)
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "trial", cascade = CascadeType.REMOVE)
	@Association(implementationClass = VideoRecording.class, propertyName = "trial", cascadeDeletes = true)
	@XmlTransient
	public Set<VideoRecording> getVideoRecordings() {
		return this.videoRecordings;
	}

	// Visibility follows confirmation status through provideVisibilityStatus.
	public boolean hasInvisibleStatus() {
		if (this.provideVisibilityStatus() == VisibilityStatus.INVISIBLE)
			return true;
		return false;
	}

	public boolean hasVisibleStatus() {
		if (this.provideVisibilityStatus() == VisibilityStatus.VISIBLE)
			return true;
		return false;
	}

	@Deprecated
	public boolean invalid() {
		return this.status.equals(TrialStatus.INVALID);
	}

	@Deprecated
	public boolean valid() {
		return this.status.equals(TrialStatus.VALID);
	}

	@Deprecated
	public boolean notStarted() {
		return this.status.equals(TrialStatus.NOT_STARTED);
	}

	// Yields "" unless the trial counts as recorded, has a data upload, and that upload has a
	// non-empty file name.
	public String provideAnalysisFileName() {
		if (!this.recorded()) {
			return "";
		}
		DataUpload dataUpload = getDataUpload();
		if (dataUpload == null) {
			return "";
		}
		String dataFileName = dataUpload.getFileName();
		// The last three characters are replaced, so "trial7.h5" becomes "trial7_Analysis.h5". A
		// name shorter than three characters makes substring throw.
		if (dataFileName == null || dataFileName.isEmpty()) {
			return "";
		} else {
			// We expect the data file to be .h5
			String analysisFileName = dataFileName
					.substring(0, dataFileName.length() - 3) + "_Analysis.h5";
			return analysisFileName;
		}
	}

	// Scans the raw annotation set, so a deleted annotation with the label can be returned.
	// Returns null when none match.
	public TrialAnnotation provideAnnotationByName(final String name) {
		Optional<TrialAnnotation> findFirst = this.annotations
				.stream().filter(m -> m.getLabel().equals(name))
				.findFirst();
		return findFirst.isPresent() ? findFirst.get() : null;
	}

	// Builds a new list, so callers can change it without touching the trial's set.
	public List<TrialAnnotation> provideAnnotations() {
		List<TrialAnnotation> annotationList = new ArrayList<TrialAnnotation>();
		for (TrialAnnotation a : annotations) {
			if (!a.provideDeleted()) {
				annotationList.add(a);
			}
		}
		return annotationList;
	}

	// Reads the field rather than getDate, so an unset date gives "" instead of the current time.
	// NOT_RECORDED trials also give "".
	public String provideDateString() {
		return (this.date == null
				|| this.confirmationStatus.equals(TrialConfirmationStatus.NOT_RECORDED))
						? ""
						: this.date.toString();
	}

	// Lists filtered through provideDeleted, such as providePartnerTrials, therefore also drop
	// trials whose session is missing or deleted.
	@Override
	public boolean provideDeleted() {
		if (this.getSession() == null || this.getSession().provideDeleted()) {
			// A trial without a live session counts as deleted
			return Boolean.TRUE;
		} else {
			return super.provideDeleted();
		}
	}

	/**
	 *
	 * <dl>
	 * <dt>Discussion</dt>
	 * <dd>
	 * <ul>
	 * <li>only configured device allocation groups
	 * <li>
	 * </ul>
	 * </dd>
	 * </dl>
	 *
	 */
	public Set<DeviceAllocationGroup> provideDeviceAllocationGroupsThatMayCoverThisTrial() {
		// Needs a study subject and a stop time: the subject is dereferenced, and
		// provideStartEndDateRange checks the stop time. A group stays only if its device mode is
		// not SYNCHRONIZED_STREAMING and it contains the trial's start-to-stop range.
		return this.getStudySubject().provideDeviceAllocationGroups().stream()
				.filter(dag -> dag.getStatus()
						.equals(DeviceAllocationGroupStatus.CONFIGURED))
				.filter(dag -> !dag.getDeviceAllocationConfiguration()
						.getDeviceMode()
						.equals(DeviceMode.SYNCHRONIZED_STREAMING))
				.filter(
						dag -> dag.containsDateRange(this.provideStartEndDateRange()))
				.collect(Collectors.toSet());
	}

	public boolean provideHasUploadStatistics() {
		// A null or CLINIC recording type never has upload statistics.
		if (this.getRecordingType() == null
				|| this.getRecordingType() == TrialRecordingType.CLINIC) {
			return false;
		}
		if (!TrialConfirmationStatus.generateHdfForTrialStatus(
				this.getConfirmationStatus())) {
			return false;
		} else {
			int numPossibleDeviceAllocationGroups = this
					.provideDeviceAllocationGroupsThatMayCoverThisTrial()
					.size();
			// More than one covering group fails this check with IllegalStateException. A HOME
			// trial confirmed as KEEP with exactly one covering group returns true.
			Preconditions.checkState(numPossibleDeviceAllocationGroups < 2);
			if (numPossibleDeviceAllocationGroups == 1) {
				return true;
			} else {
				// No allocation group covers this trial
				return false;
			}
		}
	}

	public TrialIntegrityStatus provideIntegrityStatus() {
		// Passes this trial's domain identity to the provider resolved by the registry.
		return Registry.impl(TrialIntegrityStatusProvider.class)
				.provideIntegrityStatus((Trial) domainIdentity());
	}

	public boolean provideIsAsyncData() {
		// Only a null or CLINIC recording type is treated as non-asynchronous.
		if (this.getRecordingType() == null
				|| this.getRecordingType() == TrialRecordingType.CLINIC) {
			return false;
		} else {
			return true;
		}
	}

	public boolean provideIsMetricsInitialised() {
		return this.metricsInitialised;
	}

	public boolean provideIsValidForSessionCompletionCalculation() {
		return TrialAnalysisStatus
				.provideIsValidForSessionCompletionCalculation(
						this.getAnalysisStatus());
	}

	public Map<String, String> provideLogMap() {
		if (this.getLog() == null) {
			return new HashMap<String, String>();
		}
		// "Info::Started:::Error::Lost sync" parses to Started→Info and Lost sync→Error. The map
		// is keyed by message, so a repeated message keeps the type of its last entry.
		String[] logEntries = this.getLog().split(logEntryDelimiter);
		Map<String, String> logMap = new HashMap<String, String>();
		for (String logEntry : logEntries) {
			// Empty pieces and pieces without "::" are skipped rather than indexed.
			if (logEntry.isEmpty() || !logEntry.contains(logTypeDelimiter)) {
				continue;
			}
			// The -1 limit keeps trailing empty strings, so "Info::" yields an empty message
			// instead of a one-element array that would fail at index 1. A message that itself
			// contains "::" keeps only its text up to that delimiter.
			String[] logEntryParts = logEntry.split(logTypeDelimiter, -1);
			logMap.put(logEntryParts[1], logEntryParts[0]);
		}
		return logMap;
	}

	// Goes through getMetrics, so it may run the one-time load.
	public Set<Metric> provideMetrics() throws Exception {
		return getMetrics();
	}

	public ArrayList<Metric> provideMetricsAsList() throws Exception {
		ArrayList<Metric> metricList = new ArrayList<Metric>();
		for (Metric m : provideMetrics()) {
			if (!m.provideDeleted()) {
				metricList.add(m);
			}
		}
		return metricList;
	}

	public Trial providePartnerTrial() {
		// A partner counts as absent when it is deleted, including when its session is missing or
		// deleted.
		if (this.partnerTrial == null || this.partnerTrial.provideDeleted()) {
			return null;
		} else {
			return this.partnerTrial;
		}
	}

	public ArrayList<Trial> providePartnerTrials() {
		ArrayList<Trial> trialsList = new ArrayList<Trial>();
		for (Trial t : this.partnerTrials) {
			if (!t.provideDeleted()) {
				trialsList.add(t);
			}
		}
		return trialsList;
	}

	public DatePair provideStartEndDateRange() {
		// Fails with IllegalStateException when no stop time is set. The start comes from getDate,
		// so an unset date becomes the current time.
		Preconditions.checkState(getStopTime() != null);
		return new DatePair(getDate(), getStopTime());
	}

	public boolean containsDateRange(DatePair range) {
		if (range.d1 == null) {
			return false;
		}
		if (getDate() == null) {
			return false;
		}
		// The operators group as (date before start) or (no stop time) or (no range end) or (stop
		// after end), so both bounds are inclusive. With a range of 10:00 to 11:00, a trial from
		// 10:00 to 10:30 is contained, but one stopping at 11:05 is not.
		if (!getDate().after(range.d1) && !getDate().equals(range.d1)
				|| getStopTime() == null || range.d2 == null
				|| !getStopTime().before(range.d2)
						&& !getStopTime().equals(range.d2)) {
			return false;
		}
		return true;
	}

	@Deprecated
	public String provideStatusLabel() {
		// A null status throws NullPointerException from equals. Each of the six constants has a
		// label, and WARNING_1 and WARNING_2 read as "Analysis Incomplete" and "Attention".
		if (this.status.equals(TrialStatus.NOT_STARTED)) {
			return "Not Started";
		} else if (this.status.equals(TrialStatus.COMPLETE)) {
			return "Complete";
		} else if (this.status.equals(TrialStatus.INVALID)) {
			return "Invalid";
		} else if (this.status.equals(TrialStatus.VALID)) {
			return "Valid";
		} else if (this.status.equals(TrialStatus.WARNING_1)) {
			return "Analysis Incomplete";
		} else if (this.status.equals(TrialStatus.WARNING_2)) {
			return "Attention";
		}
		// Not a possible status
		assert (false);
		return null;
	}

	@Deprecated
	public String provideStatusXmlString() {
		// Lower-case keys that parallel provideStatusLabel, one per constant.
		if (this.status.equals(TrialStatus.NOT_STARTED)) {
			return "not_started";
		} else if (this.status.equals(TrialStatus.COMPLETE)) {
			return "complete";
		} else if (this.status.equals(TrialStatus.INVALID)) {
			return "invalid";
		} else if (this.status.equals(TrialStatus.VALID)) {
			return "valid";
		} else if (this.status.equals(TrialStatus.WARNING_1)) {
			return "warning_1";
		} else if (this.status.equals(TrialStatus.WARNING_2)) {
			return "warning_2";
		}
		// Not a possible status
		assert (false);
		return null;
	}

	@Override
	public Study provideStudy() {
		return this.getStudy();
	}

	@Override
	public StudySubject provideStudySubject() {
		return this.getStudySubject();
	}

	@Override
	public Trial provideTrial() {
		// Returns the domain identity rather than this object, matching what export and metric
		// adoption pass on.
		return (Trial) this.domainIdentity();
	}

	public ArrayList<VideoRecording> provideVideoRecordings() {
		ArrayList<VideoRecording> videoRecordingList = new ArrayList<VideoRecording>();
		for (VideoRecording r : videoRecordings) {
			if (!r.provideDeleted()) {
				videoRecordingList.add(r);
			}
		}
		return videoRecordingList;
	}

	public VisibilityStatus provideVisibilityStatus() {
		// Unlike generateHdfForTrialStatus, a null status is handled here and treated as
		// invisible. Otherwise the same three KEEP variants are visible.
		if (this.getConfirmationStatus() == null) {
			return VisibilityStatus.INVISIBLE;
		}
		switch (this.getConfirmationStatus()) {
		case UNSET:
		case NOT_RECORDED:
		case UNCONFIRMED:
		case UNRECOVERABLE_RECORDING:
		case SKIP:
		case DELETE_AND_REDO:
		case DELETE_AND_SKIP:
			return VisibilityStatus.INVISIBLE;
		case KEEP:
		case KEEP_WITH_ERROR:
		case KEEP_AND_REDO:
			return VisibilityStatus.VISIBLE;
		default:
			throw new UnsupportedOperationException();
		}
	}

	public boolean provideWasAnalysed() {
		return TrialAnalysisStatus.provideWasAnalysed(this.getAnalysisStatus());
	}

	public boolean putLogMap(Map<String, String> logMap) {
		// Inverse of provideLogMap: each entry becomes type, "::" and message, joined with ":::"
		// in the map's iteration order, so {"Started": "Info"} produces "Info::Started". An empty
		// map stores "".
		String logString = "";
		for (String message : logMap.keySet()) {
			// Only Info, Warning and Error types are accepted
			String type = logMap.get(message);
			if (type.equals(logInfoType) || type.equals(logWarningType)
					|| type.equals(logErrorType)) {
			} else {
				// The first entry with any other type returns false before setLog runs, so the
				// stored log is left untouched. A null type throws from equals.
				return false;
			}
			if (!logString.isEmpty()) {
				logString += logEntryDelimiter;
			}
			logString += type + logTypeDelimiter + message;
		}
		this.setLog(logString);
		return true;
	}

	public void putMetrics(Set<Metric> metrics) {
		// Marking metrics as initialised stops getMetrics from loading over the supplied set.
		// Unlike setMetrics, no change event is fired.
		metricsInitialised = true;
		for (Metric m : metrics) {
			m.adoptTrial((Trial) domainIdentity());
		}
		this.metrics = metrics;
	}

	public boolean recorded() {
		// An unset or unconfirmed trial counts as recorded only if its upload has a non-empty file
		// name.
		if (confirmationStatus.equals(TrialConfirmationStatus.UNSET)
				|| confirmationStatus
						.equals(TrialConfirmationStatus.UNCONFIRMED)) {
			if (getDataUpload() != null
					&& !getDataUpload().getFileName().isEmpty()) {
				return true;
			} else {
				return false;
			}
		}
		if (confirmationStatus.equals(TrialConfirmationStatus.NOT_RECORDED)
				|| confirmationStatus.equals(TrialConfirmationStatus.SKIP)) {
			return false;
		}
		// Every other status, including UNRECOVERABLE_RECORDING and DELETE_AND_SKIP, counts as
		// recorded.
		return true;
	}

	public void setAnalysisStatus(TrialAnalysisStatus analysisStatus) {
		TrialAnalysisStatus old_analysisStatus = this.analysisStatus;
		this.analysisStatus = analysisStatus;
		// Each setter keeps the old value and fires a property change with the old and new values
		// after assigning.
		propertyChangeSupport().firePropertyChange("analysisStatus",
				old_analysisStatus, analysisStatus);
	}

	public void setAnalysisVersion(Integer analysisVersion) {
		Integer old_analysisVersion = this.analysisVersion;
		this.analysisVersion = analysisVersion;
		propertyChangeSupport().firePropertyChange("analysisVersion",
				old_analysisVersion, analysisVersion);
	}

	public void setAnnotations(Set<TrialAnnotation> annotations) {
		Set<TrialAnnotation> old_annotations = this.annotations;
		this.annotations = annotations;
		propertyChangeSupport().firePropertyChange("annotations", old_annotations,
				annotations);
	}

	public void setConfirmationStatus(
			TrialConfirmationStatus confirmationStatus) {
		TrialConfirmationStatus old_confirmationStatus = this.confirmationStatus;
		this.confirmationStatus = confirmationStatus;
		propertyChangeSupport().firePropertyChange("confirmationStatus",
				old_confirmationStatus, confirmationStatus);
	}

	public void setConfirmationStatusString(String confirmationStatusString) {
		String old_confirmationStatusString = this.confirmationStatusString;
		this.confirmationStatusString = confirmationStatusString;
		propertyChangeSupport().firePropertyChange("confirmationStatusString",
				old_confirmationStatusString, confirmationStatusString);
	}

	public void setDataUpload(DataUpload dataUpload) {
		DataUpload old_dataUpload = this.dataUpload;
		this.dataUpload = dataUpload;
		propertyChangeSupport().firePropertyChange("dataUpload", old_dataUpload,
				dataUpload);
	}

	public void setDate(Date date) {
		Date old_date = this.date;
		this.date = date;
		propertyChangeSupport().firePropertyChange("date", old_date, date);
	}

	public void setDuration(Double duration) {
		Double old_duration = this.duration;
		this.duration = duration;
		propertyChangeSupport().firePropertyChange("duration", old_duration,
				duration);
	}

	public void setExternalId(String externalId) {
		String old_externalId = this.externalId;
		this.externalId = externalId;
		// Change events fire only when the old or new id is non-empty, so moving between null and
		// "" stays silent.
		if (!CommonUtils.isNullOrEmpty(externalId)
				|| !CommonUtils.isNullOrEmpty(old_externalId)) {
			propertyChangeSupport().firePropertyChange("externalId",
					old_externalId, externalId);
		}
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setIncludeInAnalysis(Boolean includeInAnalysis) {
		Boolean old_includeInAnalysis = this.includeInAnalysis;
		this.includeInAnalysis = includeInAnalysis;
		propertyChangeSupport().firePropertyChange("includeInAnalysis",
				old_includeInAnalysis, includeInAnalysis);
	}

	public void setIsUploaded(boolean isUploaded) {
		// Writes through to the data upload and fires no event on the trial. Without an upload,
		// the value is dropped.
		if (dataUpload != null) {
			dataUpload.setUploaded(isUploaded);
		}
	}

	public void setLog(String log) {
		String old_log = this.log;
		this.log = log;
		if (!CommonUtils.isNullOrEmpty(log)
				|| !CommonUtils.isNullOrEmpty(old_log)) {
			propertyChangeSupport().firePropertyChange("log", old_log, log);
		}
	}

	public void setMd5(String md5) {
		if (dataUpload == null) {
			return;
		}
		dataUpload.setMd5(md5);
	}

	public void setMetrics(Set<Metric> metrics) {
		// Reading the old value through getMetrics can trigger the one-time load first, so the
		// event's old value may be the freshly loaded set.
		Set<Metric> old_metrics = this.getMetrics();
		this.metrics = metrics;
		propertyChangeSupport().firePropertyChange("metrics", old_metrics,
				metrics);
	}

	public void setMobilityLabUser(MobilityLabUser mobilityLabUser) {
		MobilityLabUser old_mobilityLabUser = this.mobilityLabUser;
		this.mobilityLabUser = mobilityLabUser;
		propertyChangeSupport().firePropertyChange("mobilityLabUser",
				old_mobilityLabUser, mobilityLabUser);
	}

	public void setNotes(String notes) {
		String old_notes = this.notes;
		this.notes = notes;
		if (!CommonUtils.isNullOrEmpty(notes)
				|| !CommonUtils.isNullOrEmpty(old_notes)) {
			propertyChangeSupport().firePropertyChange("notes", old_notes, notes);
		}
	}

	public void setPartnerTrial(Trial partnerTrial) {
		Trial old_partnerTrial = this.partnerTrial;
		this.partnerTrial = partnerTrial;
		propertyChangeSupport().firePropertyChange("partnerTrial",
				old_partnerTrial, partnerTrial);
	}

	public void setPartnerTrials(Set<Trial> partnerTrials) {
		Set<Trial> old_partnerTrials = this.partnerTrials;
		this.partnerTrials = partnerTrials;
		propertyChangeSupport().firePropertyChange("partnerTrials",
				old_partnerTrials, partnerTrials);
	}

	public void setRecordingType(TrialRecordingType recordingType) {
		TrialRecordingType old_recordingType = this.recordingType;
		this.recordingType = recordingType;
		propertyChangeSupport().firePropertyChange("recordingType",
				old_recordingType, recordingType);
	}

	public void setSession(Session session) {
		Session old_session = this.session;
		this.session = session;
		propertyChangeSupport().firePropertyChange("session", old_session,
				session);
	}

	public void setStatus(TrialStatus status) {
		TrialStatus old_status = this.status;
		this.status = status;
		propertyChangeSupport().firePropertyChange("status", old_status, status);
	}

	public void setStopTime(Date stopTime) {
		Date old_stopTime = this.stopTime;
		this.stopTime = stopTime;
		propertyChangeSupport().firePropertyChange("stopTime", old_stopTime,
				stopTime);
	}

	public void setTestDefinition(TestDefinition testDefinition) {
		TestDefinition old_testDefinition = this.testDefinition;
		this.testDefinition = testDefinition;
		propertyChangeSupport().firePropertyChange("testDefinition",
				old_testDefinition, testDefinition);
	}

	public void setTimezone(String timezone) {
		String old_timezone = this.timezone;
		this.timezone = timezone;
		if (!CommonUtils.isNullOrEmpty(timezone)
				|| !CommonUtils.isNullOrEmpty(old_timezone)) {
			propertyChangeSupport().firePropertyChange("timezone", old_timezone,
					timezone);
		}
	}

	public void setVideoRecordings(Set<VideoRecording> videoRecordings) {
		Set<VideoRecording> old_videoRecordings = this.videoRecordings;
		this.videoRecordings = videoRecordings;
		propertyChangeSupport().firePropertyChange("videoRecordings",
				old_videoRecordings, videoRecordings);
	}

	public boolean shouldSendToOds() {
		// A session is required. Trials in Ad-Hoc sessions or site-user qualification sessions are
		// not sent, whatever their confirmation status.
		if (getSession().getType().equals("Ad-Hoc")
				|| getSession().provideIsSiteUserQualification()) {
			return false;
		}
		// Only unset, unconfirmed and not-recorded trials are held back. All other statuses are
		// sent, including UNRECOVERABLE_RECORDING, which falls through to default.
		switch (confirmationStatus) {
		case NOT_RECORDED:
		case UNCONFIRMED:
		case UNSET:
			return false;
		case DELETE_AND_REDO:
		case DELETE_AND_SKIP:
		case KEEP:
		case KEEP_AND_REDO:
		case KEEP_WITH_ERROR:
		case SKIP:
		default:
			return true;
		}
	}

	/**
	 * Summarises this trial, with the given allocated files, for a
	 * session-level report.
	 */
	public UploadStatistics toUploadStatistics(
			Set<DeviceDataFile> allocatedFiles) {
		return new UploadStatistics((Trial) domainIdentity(), allocatedFiles);
	}

	@Override
	public String toSuggestionString() {
		// The id is cast to int before CommonUtils.padFive, so ids beyond the int range wrap.
		return Ax.format("id:%s :: %s", CommonUtils.padFive((int) this.id),
				super.toSuggestionString());
	}

	// The two-valued result of provideVisibilityStatus, which hasVisibleStatus and
	// hasInvisibleStatus test against.
	@Reflected
	public enum VisibilityStatus {
		VISIBLE, INVISIBLE;
	}
}
