/*
 * Persists a study session with its trials and derives the session's protocol completion, validity
 * and visibility from them. The session's type string is matched by name against the study's
 * protocol definitions, and a ProtocolStatus compares the test definitions those definitions
 * expect with the ones the performed trials supply. ProtocolStatus results are kept in a singleton
 * cache keyed by the session's domain identity and dropped whenever the current transaction id
 * changes or is zero. The status, the completion flag, the visibility and the send decision all
 * read that cached result, and generateJsonMap exports the same data with optional trial details.
 */
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.actions.instances.CreateAction;
import cc.alcina.framework.common.client.actions.instances.DeleteAction;
import cc.alcina.framework.common.client.actions.instances.EditAction;
import cc.alcina.framework.common.client.actions.instances.ViewAction;
import cc.alcina.framework.common.client.csobjects.SearchResult;
import cc.alcina.framework.common.client.logic.domaintransform.DomainUpdate;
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
import cc.alcina.framework.common.client.logic.reflection.ObjectActions;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.common.client.util.HasDisplayName;
import cc.alcina.framework.entity.persistence.mvcc.MvccAccess;
import cc.alcina.framework.gwt.client.gwittir.customiser.ModelPlaceCustomiser;
import cc.alcina.framework.gwt.client.gwittir.customiser.OneToManyCustomiser;

import com.zalrito.mobilitylab.cs.export.ExportContentDefinition;
import com.zalrito.mobilitylab.cs.modelproviders.TestTypesUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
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
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.hibernate.annotations.Type;

/**
 * All four object permissions require ADMIN access; delete reuses the write rule rather than a
 * rule of its own.
 */
@Entity
@Table(name = "session")
@SequenceGenerator(name = "session_id_seq", sequenceName = "session_id_seq", allocationSize = 1)
@ModalDisplay.RequireSpecified(ModalDisplay.Mode.MULTIPLE_ANY)
@XmlRootElement
@Bean
@ObjectActions({ @Action(actionClass = ViewAction.class), @Action(actionClass = EditAction.class),
		@Action(actionClass = CreateAction.class), @Action(actionClass = DeleteAction.class) })
@ObjectPermissions(create = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_SUBJECT_OBJECTS_CREATE"), read = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_SUBJECT_OBJECTS_READ"), write = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_SUBJECT_OBJECTS_WRITE"), delete = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_SUBJECT_OBJECTS_WRITE"))
public class Session extends MxEntity<Session> implements HasStudySubject, Comparable<Session>, SearchResult {
	@Reflected
	public enum VisitValidity implements HasDisplayName {
		/**
		 * The validity of a visit, chosen once per ProtocolStatus; provideStatus and
		 * provideVisibilityStatus map it further.
		 */
		complete, incomplete, invalid_configuration, invalid_trials, ad_hoc, empty;

		@Override
		public String displayName() {
			return CommonUtils.upperCaseFirstLetterOnly(Ax.friendly(this));
		}

		/**
		 * @return true if incomplete or invalid
		 */
		public boolean provideIsInvalid() {
			// Incomplete, invalid_configuration and invalid_trials count as invalid; complete,
			// ad_hoc and empty do not, and the default branch cannot be reached with the current
			// constants.
			switch (this) {
			case complete:
				return false;
			case incomplete:
				return true;
			case invalid_configuration:
			case invalid_trials:
				return true;
			case ad_hoc:
			case empty:
				return false;
			default:
				throw new UnsupportedOperationException();
			}
		}
	};

	@Reflected
	public enum VisibilityStatus {
		VISIBLE, INVISIBLE;
	};
	
	@Reflected
	public enum ValidityOverride {
		NONE, VALID_OVERRIDE, INVALID_OVERRIDE;
	};

	/**
	 * The status the older session tables show: the session's visit validity, with an ad hoc
	 * session (no sequence) counted as valid.
	 */
	public enum SessionStatus {
		COMPLETE, VALID, INVALID, INCOMPLETE, EMPTY;
	};

	// Orders by derived start date, falling back to ids when either date is missing, so undated
	// sessions interleave with dated ones by id; getStartDate is recomputed on every comparison.
	public static class SessionDateComparator implements Comparator<Session> {
		@Override
		public int compare(Session obj1, Session obj2) {
			Date _t1 = obj1.getStartDate();
			Date _t2 = obj2.getStartDate();
			if (_t1 == null) {
				if (_t2 == null) {
					return 0;
				} else {
					// For example, A has no date and id 5 and B is dated with id 3: B's id is
					// smaller, so the result is 1 and A sorts after B.
					if (obj2.getId() < obj1.getId()) {
						return 1;
					}
					if (obj1.getId() < obj2.getId()) {
						return -1;
					}
					return 0;
				}
			} else {
				if (_t2 == null) {
					if (obj2.getId() < obj1.getId()) {
						return 1;
					}
					if (obj1.getId() < obj2.getId()) {
						return -1;
					}
					return 0;
				} else {
					if (_t1.after(_t2)) {
						return 1;
					}
					if (_t1.before(_t2)) {
						return -1;
					}
					return 0;
				}
			}
		}
	}

	// These are view column headings; viewPropertyNames hands out this same array, so a caller
	// that writes to it changes it for every caller.
	private static final String[] propertyNames = new String[] { "Test Sequence", "Number of Trials", "Date", "Notes",
			"Status" };

	public static String[] viewPropertyNames() {
		return propertyNames;
	}

	private String notes = "";
	// The type is both the display name and the key matched against protocol definition names and
	// the literal "Ad-Hoc", so an empty type matches only a definition with an empty name.
	private String type = "";
	private StudySubject studySubject;
	private Set<Trial> trials = new LiSet<Trial>();
	private ValidityOverride validityOverride = ValidityOverride.NONE;

	// Stays 0 until the sequence generator or setId assigns it.
	protected volatile long id = 0;

	public Session() {
	}

	public Session(long id) {
		this.id = id;
	}

	@Override
	public int compareTo(Session o) {
		return _compareTo(o);
	}

	// Compares by type, because displayName returns the type.
	protected String comparisonString()
	{
		return displayName();
	}

	@Override
	public void deleteCascadeChildren() {
		super.deleteCascadeChildren();
		// Runs after the parent's cascade and walks the raw trial set, so trials already marked
		// deleted are visited as well.
		trials.forEach(MxEntity::deleteCascadeChildren);
	}

	@Override
	public String displayName() {
		return type;
	}

	public Map<String, Object> generateJsonMap(boolean exportAllTrials,
			ExportContentDefinition.ExportOptions exportOptions) {
		Map<String, Object> sessionJson = new HashMap<String, Object>();
		sessionJson.put("name", Util.stringToStringSafe(this.type));
		sessionJson.put("startDate", Util.dateToStringSafe(this.getStartDate(), DateFormats.sdf));
		sessionJson.put("notes", Util.stringToStringSafe(notes));
		sessionJson.put("id", id);
		// The local id is looked up for the domain identity, so copies of the same entity export
		// the same value.
		sessionJson.put("localId",
				TransformManager.get().getLocalIdForClientInstance((Session) domainIdentity()));
		sessionJson.put("displayName", Util.stringToStringSafe(displayName()));
		if (exportAllTrials) {
			List<Map<String, Object>> trialList = new ArrayList<Map<String, Object>>();
			Collection<Trial> trialToExport;
			// With incomplete trials included, the raw set is exported in its own order, deleted
			// trials included; otherwise the non-deleted trials are exported in date order.
			if (exportOptions.isIncludeIncompleteTrials()) {
				trialToExport = this.trials;
			} else {
				trialToExport = this.provideDateSortedTrials();
			}
			for (Trial trial : trialToExport) {
				try {
					trialList.add(trial.generateJsonMap(exportOptions));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			sessionJson.put("trials", trialList);
		}
		sessionJson.put("protocolComplete", provideProtocolComplete());
		sessionJson.put("isSiteUserQualificationSession", provideIsSiteUserQualification());
		// provideProtocolDefinition is evaluated twice here, once for the null check and once for
		// the map.
		sessionJson.put("protocolDefinition", (provideProtocolDefinition() != null) ? provideProtocolDefinition().generateJsonMap() : null);
		return sessionJson;
	}

	@Override
	@Id
	@Column(name = "id", unique = true, nullable = false)
	@GeneratedValue(generator = "session_id_seq")
	public long getId() {
		return id;
	}

	@Lob()
	@Type(type = "org.hibernate.type.TextType")
	@Display(name = "Notes", orderingHint = 18)
	public String getNotes() {
		// A null loaded from storage is replaced with "" on first read, so callers never see null.
		if (notes == null) {
			notes = "";
		}
		return notes;
	}

	@Transient
	@Display(name = "Start Date", orderingHint = 15, displayMask = 5)
	@ModalDisplay(@ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ))
	public Date getStartDate() {
		// Uses the earliest dated visible trial first; only when none has a date does it fall back
		// to any non-deleted dated trial, and it returns null for a session with no dated trials.
		// The value is derived and never stored.
		Optional<Date> opDate = provideKeptTrials().stream().filter(d -> {
			if (d.getDate() != null) {
				return true;
			}
			return false;
		}).map(d -> {
			return d.getDate();
		}).findFirst();
		if (opDate.isPresent()) {
			return opDate.get();
		}
		opDate = provideDateSortedTrials().stream().filter(d -> {
			if (d.getDate() != null) {
				return true;
			}
			return false;
		}).map(d -> {
			return d.getDate();
		}).findFirst();
		if (opDate.isPresent()) {
			return opDate.get();
		}
		return null;
	}

	@Transient
	@AlcinaTransient
	@XmlTransient
	@Display(name = "Study", orderingHint = 2, displayMask = 5)
	public Study getStudy() {
		// With no subject there is no study, which in turn makes protocol lookups return null or
		// empty results.
		return this.getStudySubject() == null ? null : this.getStudySubject().getStudy();
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@Association(implementationClass = StudySubject.class, propertyName = "sessions")
	@Display(name = "Subject", orderingHint = 3)
	@AssignmentPermission(@Permission(access = AccessLevel.ADMIN, rule = "RULE_ASSIGNMENT_SIMULATES_CREATION"))
	@XmlTransient
	@DomainProperty(owner = true)
	public StudySubject getStudySubject() {
		return studySubject;
	}

	// Removing a session removes its trials both through the JPA cascade and through the domain
	// cascade flag.
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "session", cascade = { CascadeType.REMOVE })
	@Association(implementationClass = Trial.class, propertyName = "session", cascadeDeletes = true)
	@DomainProperty(registerChildren = true, cloneForDuplication = true)
	@XmlElement(name = "trial")
	@Display(name = "Trials", orderingHint = 12)
	@Custom(customiserClass = OneToManyCustomiser.class)
	@OneToManyCustomiser.Args(entityClass = Trial.class)
	@ModalDisplay(@ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ))
	public Set<Trial> getTrials() {
		return trials;
	}

	@Display(name = "Type", orderingHint = 10)
	@ModalDisplay(@ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ, custom = @Custom(customiserClass = ModelPlaceCustomiser.class)))
	public String getType() {
		return type;
	}

	@Enumerated(EnumType.STRING)
	@Display(name = "Validity override", orderingHint = 20)
	public ValidityOverride getValidityOverride() {
		return validityOverride;
	}

	public ArrayList<Trial> provideDateSortedTrials() {
		// Returns a fresh sorted copy of the non-deleted trials on each call, so callers may
		// change it freely.
		ArrayList<Trial> arrayList = new ArrayList<Trial>(provideTrials());
		Collections.sort(arrayList, new Trial.TrialDateComparator());
		return arrayList;
	}

	@Override
	public boolean provideDeleted() {
		// An orphaned session, or one whose subject is deleted, reports itself deleted even if its
		// own flag is unset.
		if (this.getStudySubject() == null || this.getStudySubject().provideDeleted()) {
			return true;
		} else {
			return super.provideDeleted();
		}
	}

	public boolean provideIsSiteUserQualification() {
		ProtocolDefinition def = provideProtocolDefinition();
		if (def == null) {
			return false;
		}
		return def.provideIsSiteUserQualification();
	}
	
	public List<Trial> provideKeptTrials() {
		// Holds the visible trials in date order; the result is the same as provideVisibleTrials.
		List<Trial> keptTrials = provideDateSortedTrials().stream().filter(d -> d.hasVisibleStatus())
				.collect(Collectors.toList());
		return keptTrials;
	}

	public boolean provideProtocolComplete() {
		// A VALID or INVALID override decides the result before the type or any trials are
		// examined.
		if (validityOverride != null && !validityOverride.equals(ValidityOverride.NONE)) {
			if (validityOverride.equals(ValidityOverride.VALID_OVERRIDE)) {
				return true;
			} else if (validityOverride.equals(ValidityOverride.INVALID_OVERRIDE)) {
				return false;
			}
		}
		// Ad-Hoc sessions are never protocol-complete unless overridden; otherwise the session is
		// complete only if a definition was found and every expected test is matched by a valid
		// trial.
		if (type.equals("Ad-Hoc")) {
			return false;
		} else {
			ProtocolStatus status = provideProtocolStatus();
			return (status.isMissingProtocolDefinition() || status.getIncompleteDefinitions().size() > 0) ? false : true;
		}
	}

	public ProtocolDefinition provideProtocolDefinition() {
		if (getStudy() == null) {
			return null;
		}
		// If several definitions share the type's name, the first one in the study's order is
		// used; ProtocolStatus marks that case as duplicate.
		List<ProtocolDefinition> matchingDefs = getStudy().provideProtocolDefinitions().stream()
				.filter(p -> p.getName().equals(getType())).collect(Collectors.toList());
		if (matchingDefs.isEmpty()) {
			return null;
		} else {
			return matchingDefs.get(0);
		}
	}

	@MvccAccess(type = MvccAccess.MvccAccessType.RESOLVE_TO_DOMAIN_IDENTITY)
	public ProtocolStatus provideProtocolStatus() {
		// Keyed by domain identity so that every version of the same entity shares one entry per
		// transaction; on a miss the status is computed from this instance and cached.
		ProtocolStatusCache cache = ProtocolStatusCache.get();
		ProtocolStatus status = cache.getProtocolStatus((Session) domainIdentity());
		if (status == null) {
			status = new ProtocolStatus();
			cache.cache((Session) domainIdentity(), status);
		}
		return status;
	}

	public SessionStatus provideStatus() {
		// An ad_hoc session reads as VALID, and empty falls through to the default branch; the
		// validity is never null because the ProtocolStatus constructor always assigns it.
		switch (provideProtocolStatus().getValidity()) {
		case complete:
			return SessionStatus.COMPLETE;
		case ad_hoc:
			return SessionStatus.VALID;
		case invalid_configuration:
		case invalid_trials:
			return SessionStatus.INVALID;
		case incomplete:
			return SessionStatus.INCOMPLETE;
		default:
			return SessionStatus.EMPTY;
		}
	}

	public String provideStatusLabel() {
		return provideProtocolStatus().getValidity().displayName();
	}

	public List<Trial> provideRedoneTrials() {
		// Only non-deleted trials are considered; each must have a non-null confirmation status,
		// or equals throws.
		return provideTrials().stream().filter(t -> {
			if (t.getConfirmationStatus().equals(Trial.TrialConfirmationStatus.KEEP_AND_REDO)
					|| t.getConfirmationStatus().equals(Trial.TrialConfirmationStatus.DELETE_AND_REDO)) {
				return true;
			} else {
				return false;
			}
		}).collect(Collectors.toList());
	}

	@Override
	public StudySubject provideStudySubject() {
		return getStudySubject();
	}

	/**
	 * @param findTrial
	 *            The Trial to find the iteration of
	 * @param includeInvisibleTrials
	 *            true if invisible trials should be included in iteration
	 *            calculation
	 * @return The iteration of the passed findTrial
	 */
	public int provideTestIteration(Trial findTrial, boolean includeInvisibleTrials) {
		int nFound = 0;
		TestDefinition findTestDefinition = findTrial.getTestDefinition();
		for (Trial trial : provideDateSortedTrials()) {
			if (trial.hasInvisibleStatus() && !includeInvisibleTrials) {
				continue;
			}
			TestDefinition testDefinition = trial.getTestDefinition();
			if (testDefinition.equals(findTestDefinition)) {
				nFound++;
			}
			if (findTrial.compareTo(trial) == 0) {
				return nFound;
			}
		}
		return 0;
	}

	public ArrayList<Trial> provideTrials() {
		ArrayList<Trial> trialsList = new ArrayList<>();
		for (Trial trial : trials) {
			if (!trial.provideDeleted()) {
				trialsList.add(trial);
			}
		}
		return trialsList;
	}

	public VisibilityStatus provideVisibilityStatus() {
		// A session is invisible when its validity has no tristate mapping or is empty; the
		// repeated status call is served from the cache.
		return (ValidityTristate.forVisitValidity(provideProtocolStatus().getValidity()) == null
				|| provideProtocolStatus().getValidity() == VisitValidity.empty) ? VisibilityStatus.INVISIBLE
						: VisibilityStatus.VISIBLE;
	}

	public List<Trial> provideVisibleTrials() {
		List<Trial> keptTrials = provideDateSortedTrials().stream().filter(d -> d.hasVisibleStatus())
				.collect(Collectors.toList());
		return keptTrials;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setNotes(String notes) {
		String old_notes = this.notes;
		this.notes = notes;
		// No change event fires when both the old and the new value are null or empty, so setting
		// "" over null is silent.
		if (!CommonUtils.isNullOrEmpty(notes) || !CommonUtils.isNullOrEmpty(old_notes)) {
			propertyChangeSupport().firePropertyChange("notes", old_notes, notes);
		}
	}

	public void setStudySubject(StudySubject studySubject) {
		StudySubject old_studySubject = this.studySubject;
		this.studySubject = studySubject;
		// Unlike notes and type, this setter always fires, even when the value is unchanged.
		propertyChangeSupport().firePropertyChange("studySubject", old_studySubject, studySubject);
	}

	public void setTrials(Set<Trial> trials) {
		Set<Trial> old_trials = this.trials;
		this.trials = trials;
		propertyChangeSupport().firePropertyChange("trials", old_trials, trials);
	}

	public void setType(String type) {
		String old_type = this.type;
		this.type = type;
		// Same rule as setNotes: a change between null and "" fires no event.
		if (!CommonUtils.isNullOrEmpty(type) || !CommonUtils.isNullOrEmpty(old_type)) {
			propertyChangeSupport().firePropertyChange("type", old_type, type);
		}
	}

	public void setValidityOverride(ValidityOverride validityOverride) {
		ValidityOverride old_validityOverride = this.validityOverride;
		this.validityOverride = validityOverride;
		propertyChangeSupport().firePropertyChange("validityOverride", old_validityOverride, validityOverride);
	}

	public boolean shouldSendToOds() {
		// Ad-Hoc sessions, site user qualification sessions and sessions with no visible trials
		// are not sent.
		if (getType().equals("Ad-Hoc") || provideIsSiteUserQualification() || provideVisibleTrials().isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public String toSuggestionString() {
		String info = Ax.format("%s - %s - %s - %s - id: %s", getStudy() == null ? "(no study)" : getStudy().getName(),
				getStudySubject() == null ? "(no subject)" : getStudySubject().getPublicID(), this.type,
				Ax.dateTimeSlash(getCreationDate()), getId());
		return info;
	}

	// An inner class that reads the enclosing session once at construction, so it is a snapshot
	// that becomes stale when trials change later in the same transaction.
	public class ProtocolStatus {
		private VisitValidity visitValidity;
		private boolean otherDefinitionIssue;
		private List<TestDefinition> completeAndValidDefinitions = new ArrayList<TestDefinition>();
		private List<TestDefinition> unattemptedDefinitions = new ArrayList<TestDefinition>();
		private List<TestDefinition> incompleteDefinitions = new ArrayList<TestDefinition>();
		private boolean duplicateProtocolDefinition = false;
		private boolean missingProtocolDefinition = false;
		private List<TestDefinition> expectedDefinitions = new ArrayList<TestDefinition>();
		private List<TestDefinition> unexpectedDefinitions = new ArrayList<TestDefinition>();

		public ProtocolStatus() {
			// Definitions are found by exact name equality with the session type, and a session
			// without a study has none.
			List<ProtocolDefinition> matchingDefs = Session.this.getStudy() == null ? Collections.emptyList()
					: Session.this.getStudy().provideProtocolDefinitions().stream()
							.filter(p -> p.getName().equals(Session.this.getType())).collect(Collectors.toList());
			ProtocolDefinition protocolDefinition = null;
			boolean noTrials = Session.this.provideTrials().isEmpty();
			// With no matching definition, an Ad-Hoc session is ad_hoc and any other type is
			// invalid_configuration flagged as missing, unless it has no trials.
			if (matchingDefs.isEmpty()) {
				if (Session.this.getType().equals("Ad-Hoc")) {
					this.visitValidity = noTrials ? VisitValidity.empty : VisitValidity.ad_hoc;
				} else {
					this.visitValidity = noTrials ? VisitValidity.empty : VisitValidity.invalid_configuration;
					if (!noTrials) {
						this.missingProtocolDefinition = true;
					}
				}
			} else if (matchingDefs.size() > 1) {
				setDuplicateProtocolDefinition(true);
				this.visitValidity = VisitValidity.invalid_configuration;
			}
			// Having no trials always wins and makes the session empty, even over the duplicate
			// case.
			if (noTrials) {
				this.visitValidity = VisitValidity.empty;
			}
			// Without a match, a blank definition stands in so the lists below are still built,
			// typically with no expected tests.
			if (matchingDefs.isEmpty()) {
				protocolDefinition = new ProtocolDefinition();
			} else {
				protocolDefinition = matchingDefs.get(0);
			}
			expectedDefinitions = new ArrayList<TestDefinition>();
			int numEntries = protocolDefinition.provideTestNames().size();
			// Test names and conditions are paired by index, so the conditions list must be at
			// least as long as the names list.
			for (int iTest = 0; iTest < numEntries; iTest++) {
				TestDefinition testDef = TestTypesUtil.getTestDefinition(Session.this.getStudy(),
						protocolDefinition.provideTestNames().get(iTest),
						protocolDefinition.provideTestConditions().get(iTest), false);
				expectedDefinitions.add(testDef);
			}
			// Completion counts only visible trials that are valid for the calculation, while
			// attempts count every non-deleted analysed trial, invisible ones included.
			List<Trial> performedTrialsOnlyValid = Session.this.provideVisibleTrials().stream()
					.filter(Trial::provideIsValidForSessionCompletionCalculation).collect(Collectors.toList());
			List<Trial> performedTrialsAll = Session.this.provideTrials().stream()
					.filter(Trial::provideWasAnalysed).collect(Collectors.toList());
			List<TestDefinition> performedDefinitionsOnlyValid = performedTrialsOnlyValid.stream()
					.map(Trial::getTestDefinition).collect(Collectors.toList());
			List<TestDefinition> performedDefinitionsAll = performedTrialsAll.stream()
					.map(Trial::getTestDefinition).collect(Collectors.toList());
			// Performed definitions missing from the expected list are recorded as unexpected,
			// with duplicates kept.
			unexpectedDefinitions = performedDefinitionsAll.stream()
					.filter(c -> !expectedDefinitions.contains(c)).collect(Collectors.toList());
			completeAndValidDefinitions = new ArrayList<>(performedDefinitionsOnlyValid);
			completeAndValidDefinitions.retainAll(expectedDefinitions);
			List<TestDefinition> tmpCompleteAndValidDefinitions = new ArrayList<>(completeAndValidDefinitions);
			// Works as multiset subtraction: each valid definition removes one matching expected
			// entry. For example, expected [X, X, Y] with valid [X] leaves incomplete as [X, Y],
			// so a test expected twice needs two valid trials.
			incompleteDefinitions = new ArrayList<>(expectedDefinitions);
			Iterator<TestDefinition> completeIter = tmpCompleteAndValidDefinitions.iterator();
			while (completeIter.hasNext()) {
				TestDefinition completeDef = completeIter.next();
				Iterator<TestDefinition> incompleteIter = incompleteDefinitions.iterator();
				while (incompleteIter.hasNext()) {
					TestDefinition requiredDef = incompleteIter.next();
					if (requiredDef.equals(completeDef)) {
						incompleteIter.remove();
						completeIter.remove();
						break;
					}
				}
			}
			// The same subtraction using every analysed trial gives the expected tests that were
			// never attempted at all.
			List<TestDefinition> tmpAllAttemptedDefinitions = new ArrayList<>(performedDefinitionsAll);
			tmpAllAttemptedDefinitions.retainAll(expectedDefinitions);
			unattemptedDefinitions = new ArrayList<>(expectedDefinitions);
			Iterator<TestDefinition> attemptedIter = tmpAllAttemptedDefinitions.iterator();
			while (attemptedIter.hasNext()) {
				TestDefinition completeDef = attemptedIter.next();
				Iterator<TestDefinition> unattemptedIter = unattemptedDefinitions.iterator();
				while (unattemptedIter.hasNext()) {
					TestDefinition requiredDef = unattemptedIter.next();
					if (requiredDef.equals(completeDef)) {
						unattemptedIter.remove();
						attemptedIter.remove();
						break;
					}
				}
			}
			// A validity already decided by configuration or emptiness is kept; the lists above
			// are still filled so callers can inspect them.
			if (visitValidity != null) {
				return;
			}
			// The session is complete when every expected test has a valid trial; it has invalid
			// trials when every test was attempted but some attempt was not valid; otherwise it is
			// incomplete.
			if (incompleteDefinitions.isEmpty()) {
				visitValidity = VisitValidity.complete;
			} else if (unattemptedDefinitions.isEmpty()) {
				visitValidity = VisitValidity.invalid_trials;
			} else {
				visitValidity = VisitValidity.incomplete;
			}
		}

		public List<TestDefinition> getCompleteDefinitions() {
			return completeAndValidDefinitions;
		}

		public List<TestDefinition> getExpectedDefinitions() {
			return expectedDefinitions;
		}

		public List<TestDefinition> getIncompleteDefinitions() {
			return incompleteDefinitions;
		}

		public List<TestDefinition> getUnattemptedDefinitions() {
			return unattemptedDefinitions;
		}

		public List<TestDefinition> getUnexpectedDefinitions() {
			return unexpectedDefinitions;
		}

		public VisitValidity getValidity() {
			return visitValidity;
		}

		public boolean hasDuplicateProtocolDefinition() {
			return duplicateProtocolDefinition;
		}

		public boolean isMissingProtocolDefinition() {
			return missingProtocolDefinition;
		}

		public boolean isOtherDefinitionIssue() {
			return otherDefinitionIssue;
		}

		public void setDuplicateProtocolDefinition(boolean duplicateProtocolDefinition) {
			this.duplicateProtocolDefinition = duplicateProtocolDefinition;
		}
	}

	// A registry singleton shared across threads; its map holds statuses for one transaction only.
	@Reflected
	@Registration.Singleton
	public static class ProtocolStatusCache {
		public static ProtocolStatusCache get() {
			return Registry.impl(ProtocolStatusCache.class);
		}

		private DomainUpdate.DomainTransformCommitPositionProvider commitPositionProvider = Registry
				.impl(DomainUpdate.DomainTransformCommitPositionProvider.class);

		private Map<Session, ProtocolStatus> txMap;

		private long transactionId;

		public ProtocolStatusCache() {
		}

		/**
		 * Synchronized together with getProtocolStatus; a lookup followed by cache is still two
		 * separate steps, so concurrent callers may each compute a status.
		 */
		public synchronized void cache(Session session, ProtocolStatus status) {
			ensureMap();
			txMap.put(session, status);
		}

		private void ensureMap() {
			// When the transaction id is 0, every call resets the map, so a status cached outside
			// a transaction is discarded by the next lookup and recomputed.
			if (txMap == null || commitPositionProvider.getCurrentTransactionId() == 0
					|| commitPositionProvider.getCurrentTransactionId() != transactionId) {
				txMap = new LinkedHashMap<>();
				transactionId = commitPositionProvider.getCurrentTransactionId();
			}
		}

		public synchronized ProtocolStatus getProtocolStatus(Session session) {
			ensureMap();
			return txMap.get(session);
		}
	}
}
