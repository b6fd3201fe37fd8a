/*
 * Represents one study as a persistent entity: its name, dates, phase and flags, plus the child
 * records it owns, including subjects, members, roles, properties, protocol and test definitions,
 * and device allocation configurations and groups. Most provide methods read the raw collections
 * and drop deleted children. Trials are reached by walking the live subjects, then each subject's
 * sessions, then each session's trials. Property values are read and written through a handler
 * looked up in the registry for Study. The raw accessor at the bottom finds, creates and
 * de-duplicates the stored StudyProperty rows. The map builders assemble nested maps of plain
 * values for export.
 */
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.actions.instances.CreateAction;
import cc.alcina.framework.common.client.actions.instances.DeleteAction;
import cc.alcina.framework.common.client.actions.instances.EditAction;
import cc.alcina.framework.common.client.actions.instances.ViewAction;
import cc.alcina.framework.common.client.csobjects.SearchResult;
import cc.alcina.framework.common.client.domain.Domain;
import cc.alcina.framework.common.client.gwittir.validator.NotBlankValidator;
import cc.alcina.framework.common.client.logic.domain.EntityDataObject;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.common.client.logic.domaintransform.lookup.LiSet;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.Action;
import cc.alcina.framework.common.client.logic.reflection.AlcinaTransient;
import cc.alcina.framework.common.client.logic.reflection.Association;
import cc.alcina.framework.common.client.logic.reflection.Custom;
import cc.alcina.framework.common.client.logic.reflection.Display;
import cc.alcina.framework.common.client.logic.reflection.DomainProperty;
import cc.alcina.framework.common.client.logic.reflection.ModalDisplay;
import cc.alcina.framework.common.client.logic.reflection.NamedParameter;
import cc.alcina.framework.common.client.logic.reflection.ObjectActions;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.PropertyPermissions;
import cc.alcina.framework.common.client.logic.reflection.Validator;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.entity.persistence.mvcc.MvccAccess;
import cc.alcina.framework.gwt.client.gwittir.customiser.ModelPlaceCustomiser;
import cc.alcina.framework.gwt.client.gwittir.customiser.OneToManyCustomiser;
import cc.alcina.framework.gwt.client.gwittir.customiser.OneToManyMultipleSummaryCustomiser;

import com.zalrito.mobilitylab.cs.actions.AnalysisAction;
import com.zalrito.mobilitylab.cs.actions.DataIntegrityReportAction;
import com.zalrito.mobilitylab.cs.actions.DataQualityReportAction;
import com.zalrito.mobilitylab.cs.actions.ForceAnalysisAction;
import com.zalrito.mobilitylab.cs.actions.UpdateTrialsAction;
import com.zalrito.mobilitylab.cs.export.ExportContentDefinition;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationConfiguration;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationGroup;
import com.zalrito.mobilitylab.cs.persistent.device.UploadStatistics;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.hibernate.annotations.Type;

/**
 * A Study object is a fundamental component of the Mobility Lab database model.
 * 
 */

@Entity
@Table(name = "study")
@Bean
@ObjectActions({ @Action(actionClass = ViewAction.class),
		@Action(actionClass = EditAction.class),
		@Action(actionClass = CreateAction.class),
		@Action(actionClass=DeleteAction.class),
		@Action(actionClass = AnalysisAction.class),
		@Action(actionClass = ForceAnalysisAction.class),
		@Action(actionClass = UpdateTrialsAction.class),
		@Action(actionClass = DataIntegrityReportAction.class, permission = @Permission(access = AccessLevel.ADMIN, rule = "RULE_AUDITOR_STUDY_ACTION")),
		@Action(actionClass = DataQualityReportAction.class, permission = @Permission(access = AccessLevel.ADMIN, rule = "RULE_AUDITOR_STUDY_ACTION")) })
@SequenceGenerator(allocationSize = 1, name = "study_id_seq", sequenceName = "study_id_seq")
@ObjectPermissions(create = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_CREATE"), read = @Permission(access = AccessLevel.ROOT, rule = "RULE_STUDY_READ"), write = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_WRITE"), delete = @Permission(access = AccessLevel.ROOT, rule = "RULE_STUDY_DELETE"))
@XmlRootElement
@ModalDisplay.RequireSpecified(ModalDisplay.Mode.MULTIPLE_ANY)
public class Study extends MxEntity<Study> implements Comparable<Study>,
		HasStudy, HasDefaults, SearchResult {
	public static final transient String APPLICATION_STRINGS_VERSION = "3.0";
	// Column headings that viewPropertyNames hands out; the array itself is returned, so a caller
	// that changes an element changes it for every later caller.
	private static String[] propertyNames = new String[] { "Name", "Description", "Creation Date" };
	// Starts as an empty string rather than null, so displayName, toString and comparisonString
	// give non-null text until a null is explicitly set.
	private String name = "";
	private String description = "";
	private Date startDate;
	private Date endDate;
	// Boxed Boolean, so it can be null; provideAllowDeviceAllocationConfigurations turns it into a
	// primitive through CommonUtils.bv before callers branch on it.
	private Boolean allowDeviceAllocationConfigurations = true;
	@Deprecated
	private Boolean uploadData = false;
	private Boolean usesSites = true;
	// Each child collection starts as an empty LiSet, so the provide methods can iterate it
	// without a null check on a new, unsaved study.
	private Set<StudyProperty> studyProperties = new LiSet<StudyProperty>();
	private Set<StudySubject> studySubjects = new LiSet<StudySubject>();
	private Set<StudyMembership> members = new LiSet<StudyMembership>();
	private Set<StudyRole> roles = new LiSet<StudyRole>();
	private Set<ProtocolDefinition> protocolDefinitions = new LiSet<ProtocolDefinition>();
	private Set<TestDefinition> testDefinitions = new LiSet<TestDefinition>();
	private Set<DeviceAllocationGroup> deviceAllocationGroups = new LiSet<>();
	private String guid;
	// A new study begins in the configuring phase, for which providePostConfigure returns false.
	private Phase phase = Phase.configuring;
	// The string names this class's provideSessions method, with Session as the row type; the
	// getter marks the summary as transient for persistence, JSON and XML.
	private EntityDataObject.OneToManyMultipleSummary derivedSessions = new EntityDataObject.OneToManyMultipleSummary(
			"provideSessions", Session.class);
	// Same arrangement as derivedSessions, naming provideTrials with Trial as the row type.
	private EntityDataObject.OneToManyMultipleSummary derivedTrials = new EntityDataObject.OneToManyMultipleSummary(
			"provideTrials", Trial.class);
	private Set<DeviceAllocationConfiguration> deviceAllocationConfigurations = new LiSet<>();
	private boolean requireSiteUserQualification = false;
	
    // Declared volatile, so a write from one thread is seen by reads on other threads; setId and
    // the long constructor assign it without firing a property change.
    protected volatile long id = 0L;

    // Looks the study up by id in the in-memory domain and casts the result to Study.
    public static Study byId(long id) {
        return (Study) Domain.find(Study.class, id);
    }

    // Looks a study up by its name property, so the result depends on names being distinct.
    public static Study byName(String studyName) {
        return (Study) Domain.by(Study.class, "name", studyName);
    }
    // Streams every Study held in the domain.
    public static Stream<Study> stream() {
        return Domain.stream(Study.class);
    }
	
	public static final String[] viewPropertyNames() {
		return propertyNames;
	}
	
	public Study() {
	}

	// Builds a study that carries only an id; every other field keeps its declared default.
	public Study(long id) {
		this.id = id;
	}

	// Ordering is delegated to the inherited _compareTo.
	@Override
	public int compareTo(Study o) {
		return _compareTo(o);
	}

	// Supplies the display name, which is the raw name field, as the text for comparison.
	protected String comparisonString() {
		return displayName();
	}

	@Override
	public String displayName() {
		return name;
	}

	// Starts from the study map and, only when exportAllStudySubjects is true, adds a "subjects"
	// list holding each live subject's map built with true and the caller's export options. When
	// the flag is false, the study map is returned with no "subjects" key at all.
	public Map<String, Object> generateJsonMap(boolean exportAllStudySubjects,
			ExportContentDefinition.ExportOptions exportOptions) {
		Map<String, Object> studyJson = new HashMap<String, Object>();
		studyJson.putAll(provideStudyMap());
		if (exportAllStudySubjects) {
			List<Map<String, Object>> subjectList = new ArrayList<Map<String, Object>>();
			for (StudySubject subject : provideStudySubjects()) {
				subjectList.add(subject.generateJsonMap(true, exportOptions));
			}
			studyJson.put("subjects", subjectList);
			return studyJson;
		} else {
			return studyJson;
		}
	}

	// Unlike generateJsonMap, this always adds "subjects", builds each subject map with false, and
	// uses its own options rather than the caller's.
	public Map<String, Object> generateShallowMap() {
		ExportContentDefinition.ExportOptions exportOptions = new ExportContentDefinition.ExportOptions();
		// Both options are switched on, so every subject map here is built with metrics in its
		// metadata and with incomplete trials included.
		exportOptions.setIncludeMetricsInMetadata(true);
		exportOptions.setIncludeIncompleteTrials(true);

		Map<String, Object> studyJson = new HashMap<String, Object>();
		studyJson.putAll(provideStudyMap());
		List<Map<String, Object>> subjectList = new ArrayList<Map<String, Object>>();
		for (StudySubject subject : provideStudySubjects()) {
			subjectList.add(subject.generateJsonMap(false, exportOptions));
		}
		studyJson.put("subjects", subjectList);
		// Adds the id of the client instance held by the current permissions manager, so the
		// result depends on the calling context as well as on the study.
		studyJson.put("clientId", PermissionsManager.get().getClientInstance()
				.getId());
		return studyJson;
	}

	@Display(name = "Allow device allocation configurations", orderingHint = 97)
	public Boolean getAllowDeviceAllocationConfigurations() {
		return this.allowDeviceAllocationConfigurations;
	}

	// The summary is read-only in multiple-item display and is excluded from JPA, JSON, XML and
	// framework serialisation, so it never reaches the database.
	@ModalDisplay({ @ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ) })
	@Custom(customiserClass = OneToManyMultipleSummaryCustomiser.class)
	@Transient
	@JsonIgnore
	@XmlTransient
	@AlcinaTransient
	@Display(name="Sessions", orderingHint = 11)
	public EntityDataObject.OneToManyMultipleSummary getDerivedSessions() {
		return this.derivedSessions;
	}

	@ModalDisplay({ @ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ) })
	@Custom(customiserClass = OneToManyMultipleSummaryCustomiser.class)
	@Transient
	@JsonIgnore
	@XmlTransient
	@AlcinaTransient
	@Display(name="Trials", orderingHint = 13)
	public EntityDataObject.OneToManyMultipleSummary getDerivedTrials() {
		return this.derivedTrials;
	}

	@Display(name = "Description", orderingHint = 60)
	@Lob
	@Type(type = "org.hibernate.type.TextType")
	public String getDescription() {
		return description;
	}

	// The child side owns the link through its "study" property (mappedBy). The association is
	// marked to cascade deletes, and the children are cloned when the study is duplicated.
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "study")
	@Association(implementationClass = DeviceAllocationConfiguration.class, propertyName = "study", cascadeDeletes = true)
	@DomainProperty(registerChildren = true, cloneForDuplication = true)
	@Display(name = "Device Allocation Configurations", orderingHint = 15)
	@Custom(customiserClass = OneToManyCustomiser.class)
	@OneToManyCustomiser.Args(entityClass = DeviceAllocationConfiguration.class)
	@XmlTransient
	public Set<DeviceAllocationConfiguration> getDeviceAllocationConfigurations() {
		return this.deviceAllocationConfigurations;
	}

	// Returns a list built through the getter that keeps entries whose provideDeleted is false.
	// provideDeviceAllocationConfigurations below gives a set instead and filters with
	// provideNotDeleted.
	public List<DeviceAllocationConfiguration> provdieDeviceAllocationConfigurations() {
		return getDeviceAllocationConfigurations()
				.stream()
				.filter(dac -> !dac.provideDeleted())
				.collect(Collectors.toList());
	}

	// Reading the groups needs ADMIN access under its own read rule, which is separate from the
	// study read rule used for members and roles.
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "study")
	@Association(implementationClass = DeviceAllocationGroup.class, propertyName = "study", cascadeDeletes = true)
	@DomainProperty(registerChildren = true, cloneForDuplication = true)
	@Display(name = "Device Allocation Groups", orderingHint = 16)
	@Custom(customiserClass = OneToManyCustomiser.class)
	@OneToManyCustomiser.Args(entityClass = DeviceAllocationGroup.class)
	@PropertyPermissions(
			read = @Permission(access = AccessLevel.ADMIN, rule = "READ_DEVICE_ALLOCATION_INFORMATION"))
	public Set<DeviceAllocationGroup> getDeviceAllocationGroups() {
		return this.deviceAllocationGroups;
	}

	public Date getEndDate() {
		return this.endDate;
	}

	@Display(name = "GUID", orderingHint = 65)
	public String getGuid() {
		return guid;
	}

	// Anyone may read the id; only ROOT may write it. New values come from the study_id_seq
	// sequence, with an allocation size of 1.
	@Override
	@Id
    @Column(name = "id", unique = true, nullable = false)
    @GeneratedValue(generator = "study_id_seq")
	@PropertyPermissions(read = @Permission(access = AccessLevel.EVERYONE), write = @Permission(access = AccessLevel.ROOT))
	public long getId() {
		return this.id;
	}

	// Membership rows are not marked to cascade deletes, unlike device allocation configurations,
	// device allocation groups and test definitions.
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "study")
	@Association(implementationClass = StudyMembership.class, propertyName = "study")
	@DomainProperty(registerChildren = true, cloneForDuplication = true)
	@Display(name = "Members", orderingHint = 19)
	@Custom(customiserClass = OneToManyCustomiser.class)
	@OneToManyCustomiser.Args(entityClass = StudyMembership.class)
	@XmlTransient
	@PropertyPermissions(read = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_READ"), write = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_READ"))
	public Set<StudyMembership> getMembers() {
		return this.members;
	}

	// A blank name fails validation with the message given; in multiple-item display the name is
	// shown through a place customiser.
	@Validator(value = NotBlankValidator.class, parameters = @NamedParameter(name = "feedbackMessage", stringValue = "You must enter a study name"))
	@ModalDisplay({ @ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_ANY, custom = @Custom(customiserClass = ModelPlaceCustomiser.class)) })
	@Display(name = "Name", orderingHint = 5)
	public String getName() {
		return this.name;
	}

	// Any logged-in user may read the phase, but writing needs ROOT access under the
	// persisted-object rule.
	@Display(name = "Phase", orderingHint = 70)
	@PropertyPermissions(read = @Permission(access = AccessLevel.LOGGED_IN), write = @Permission(access = AccessLevel.ROOT, rule = "RULE_WAS_PERSISTED"))
	public Phase getPhase() {
		return this.phase;
	}

	@OneToMany(fetch = FetchType.LAZY, mappedBy = "study")
	@Association(implementationClass = ProtocolDefinition.class, propertyName = "study")
	@DomainProperty(registerChildren = true, cloneForDuplication = true)
	@Display(name = "Protocol Definitions", orderingHint = 17)
	@Custom(customiserClass = OneToManyCustomiser.class)
	@OneToManyCustomiser.Args(entityClass = ProtocolDefinition.class)
	@XmlTransient
	public Set<ProtocolDefinition> getProtocolDefinitions() {
		return this.protocolDefinitions;
	}

	@OneToMany(fetch = FetchType.LAZY, mappedBy = "study")
	@Association(implementationClass = StudyRole.class, propertyName = "study")
	@DomainProperty(registerChildren = true, cloneForDuplication = true)
	@Display(name = "Roles", orderingHint = 18)
	@Custom(customiserClass = OneToManyCustomiser.class)
	@OneToManyCustomiser.Args(entityClass = StudyRole.class)
	@PropertyPermissions(read = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_READ"), write = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_READ"))
	@XmlTransient
	public Set<StudyRole> getRoles() {
		return this.roles;
	}

	@Display(name = "Start Date", orderingHint = 80)
	public Date getStartDate() {
		return this.startDate;
	}

	@OneToMany(fetch = FetchType.LAZY, mappedBy = "study")
	@Association(implementationClass = StudyProperty.class, propertyName = "study")
	@DomainProperty(registerChildren = true, cloneForDuplication = true)
	@Display(name = "Properties", orderingHint = 14)
	@Custom(customiserClass = OneToManyCustomiser.class)
	@OneToManyCustomiser.Args(entityClass = StudyProperty.class)
	@XmlTransient
	public Set<StudyProperty> getStudyProperties() {
		return this.studyProperties;
	}

	// Linear scan of the live subjects that returns the first whose public ID equals the argument,
	// or null when none does. A subject with a null public ID throws NullPointerException here.
	public StudySubject getStudySubjectByPublicId(String publicId) {
		for (StudySubject studySubject : provideStudySubjects()) {
			if (studySubject.getPublicID().equals(publicId)) {
				return studySubject;
			}
		}
		return null;
	}

	@OneToMany(fetch = FetchType.LAZY, mappedBy = "study")
	@Association(implementationClass = StudySubject.class, propertyName = "study")
	@DomainProperty(registerChildren = true, cloneForDuplication = true)
	@PropertyPermissions(read = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_READ"), write = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_SUBJECTS_WRITE"))
	@XmlElement(name = "studySubject")
	@Display(name = "Subjects", orderingHint = 10)
	@Custom(customiserClass = OneToManyCustomiser.class)
	@OneToManyCustomiser.Args(entityClass = StudySubject.class)
	@ModalDisplay({ @ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ) })
	public Set<StudySubject> getStudySubjects() {
		return this.studySubjects;
	}

	// Deletion reaches test definitions twice: JPA CascadeType.REMOVE on the mapping and
	// cascadeDeletes on the association.
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "study", cascade = CascadeType.REMOVE)
	@Association(implementationClass = TestDefinition.class, propertyName = "study", cascadeDeletes = true)
	@DomainProperty(registerChildren = true, cloneForDuplication = true)
	@Display(name = "Test Definitions", orderingHint = 12)
	@Custom(customiserClass = OneToManyCustomiser.class)
	@OneToManyCustomiser.Args(entityClass = TestDefinition.class)
	@PropertyPermissions(write = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_SUBJECTS_WRITE"))
	@XmlTransient
	public Set<TestDefinition> getTestDefinitions() {
		return this.testDefinitions;
	}

	public Boolean getUploadData() {
		return this.uploadData;
	}

	@Display(name = "Uses sites", orderingHint = 95)
	public Boolean getUsesSites() {
		return this.usesSites;
	}

	// True only when a live membership points to a user that is equal to the argument and is not
	// itself deleted. Memberships with no user are dropped first, so passing null always gives
	// false.
	public boolean hasMembership(MobilityLabUser user) {
		return provideMembers().stream()
				.filter(m -> m.getMobilityLabUser() != null)
				.anyMatch(m -> !m.provideDeleted()
						&& Objects.equals(m.getMobilityLabUser(), user)
						&& !m.getMobilityLabUser().provideDeleted());
	}

	// Builds the full trial list through every live subject and session just to test that it is
	// non-empty.
	public boolean hasReportableTrials() {
		if (provideTrials().size() > 0) {
			return true;
		}
		return false;
	}

	@Display(name = "Require site user qualification", orderingHint = 100)
	public boolean isRequireSiteUserQualification() {
		return requireSiteUserQualification;
	}

	// Each call returns a fresh Properties view bound to this instance; it holds no cached values.
	@MvccAccess(type = MvccAccess.MvccAccessType.RESOLVE_TO_DOMAIN_IDENTITY)
	public Properties properties() {
		return new Properties();
	}

	// Primitive form of the allowDeviceAllocationConfigurations flag, for callers that need a
	// plain boolean.
	public boolean provideAllowDeviceAllocationConfigurations() {
		return CommonUtils.bv(getAllowDeviceAllocationConfigurations());
	}

	// Searches the set from provideDeviceAllocationConfigurations and returns the first name
	// match, or null. That set comes from Collectors.toSet and has no defined order, so if two
	// live configurations share a name, either one may be returned.
	public DeviceAllocationConfiguration provideDeviceAllocationConfiguration(
			String name) {
		for (DeviceAllocationConfiguration dac : provideDeviceAllocationConfigurations()) {
			if (dac.getName().equals(name)) {
				return dac;
			}
		}
		return null;
	}

	// Reads the field directly rather than the getter and collects into a new set, so changing the
	// result does not change the study's collection.
	public Set<DeviceAllocationConfiguration> provideDeviceAllocationConfigurations() {
		return this.deviceAllocationConfigurations.stream()
				.filter(dac -> dac.provideNotDeleted())
				.collect(Collectors.toSet());
	}

	public List<DeviceAllocationGroup> provideDeviceAllocationGroups() {
		return getDeviceAllocationGroups().stream()
				.filter(dag -> dag.provideNotDeleted())
				.collect(Collectors.toList());
	}

	// Keeps the trials whose hasVisibleStatus is true, in the order provideTrials produced them.
	public ArrayList<Trial> provideKeptTrials() {
		ArrayList<Trial> visibleTrials = new ArrayList<>();
		for (Trial trial : provideTrials()) {
			if (trial.hasVisibleStatus()) {
				visibleTrials.add(trial);
			}
		}
		return visibleTrials;
	}

	// Copies the live memberships into a new list; callers such as hasMembership, provideSites and
	// provideStudyMap rely on this to ignore deleted rows.
	public ArrayList<StudyMembership> provideMembers() {
		ArrayList<StudyMembership> membershipList = new ArrayList<>();
		for (StudyMembership studyMember : members) {
			if (!studyMember.provideDeleted()) {
				membershipList.add(studyMember);
			}
		}
		return membershipList;
	}

	// Turns stored property rows into one name and value pair per row, with the value taken from
	// the property handler rather than from the row. A row named "subjectIdRegEx.defaults" becomes
	// "subjectIdRegEx" with the handler's value for that key, so a plain row and its .defaults row
	// both yield an entry with the same name.
	public List<StudyProperty> provideMuxedStudyProperties() {
		List<StudyProperty> providedStudyProperties = new ArrayList<StudyProperty>();
		for (StudyProperty property : studyProperties) {
			// Rows that are deleted, or whose name ends in ".custom", are left out entirely.
			if (!property.provideDeleted()
					&& !property.getName().endsWith(".custom")) {
				String nonVariantName = property.getName();
				if (property.getName().endsWith(".defaults")) {
					// String.replace removes every occurrence of ".defaults" in the name, not only
					// the trailing one.
					nonVariantName = property.getName().replace(".defaults",
							"");
				}
				String value = "";
				// A name that is not a StudyPropertyKey makes valueOf throw; the exception is
				// swallowed and the value stays the empty string.
				try {
					value = properties().providePropertyValue(nonVariantName);
				} catch (Exception e) {
				}
				providedStudyProperties.add(new StudyProperty(nonVariantName,
						value));
			}
		}
		return providedStudyProperties;
	}

	// False when the phase is null, configuring or configured. True for active, finished, locked
	// and cancelled.
	public boolean providePostConfigure() {
		if (getPhase() == null) {
			return false;
		} else
			switch (getPhase()) {
			case configuring:
			case configured:
				return false;
			case active:
			case finished:
			case locked:
			case cancelled:
				return true;
			}
		// Reached only if the phase is a constant that none of the cases above names.
		throw new UnsupportedOperationException();
	}

	public List<ProtocolDefinition> provideProtocolDefinitions() {
		List<ProtocolDefinition> protocolDefinitionList = new ArrayList<>();
		for (ProtocolDefinition protocolDefinition : protocolDefinitions) {
			if (!protocolDefinition.provideDeleted()) {
				protocolDefinitionList.add(protocolDefinition);
			}
		}
		return protocolDefinitionList;
	}

	// Hands out a fresh accessor whose lookups run against this instance's studyProperties set.
	@Override
	@MvccAccess(type = MvccAccess.MvccAccessType.RESOLVE_TO_DOMAIN_IDENTITY)
	public HasDefaults.RawPropertyAccessor provideRawPropertyAccessor() {
		return new RawPropertyAccessorImpl();
	}

	// Keeps the trials for which recorded() is true, in provideTrials order.
	public ArrayList<Trial> provideRecordedTrials() {
		ArrayList<Trial> recordedTrials = new ArrayList<>();
		for (Trial trial : provideTrials()) {
			if (trial.recorded()) {
				recordedTrials.add(trial);
			}
		}
		return recordedTrials;
	}

	// True if a live membership or any subject has a site equal to the argument. Subjects are read
	// from the raw set, so deleted subjects count too. A null site throws NullPointerException
	// once there is any member or subject to test.
	public boolean provideRefersToSite(Site site) {
		if (provideMembers().stream().anyMatch(m -> site.equals(m.getSite()))
				|| studySubjects.stream()
						.anyMatch(s -> site.equals(s.getSite()))) {
			return true;
		}
		return false;
	}

	// Scans getRoles directly, deleted roles included, and returns the first whose name equals
	// roleName, or null.
	public StudyRole provideRole(String roleName) {
		for (StudyRole role : getRoles()) {
			if (role.getName().equals(roleName)) {
				return role;
			}
		}
		return null;
	}

	// Concatenates each live subject's sessions in subject order; no de-duplication is done.
	public ArrayList<Session> provideSessions() {
		ArrayList<Session> sessions = new ArrayList<Session>();
		for (StudySubject subject : provideStudySubjects()) {
			sessions.addAll(subject.provideSessions());
		}
		return sessions;
	}

	// Maps live members to their sites, removes repeats with distinct, then drops nulls. The list
	// keeps the order in which each site first appears.
	public List<Site> provideSites() {
		return provideMembers().stream().map(m -> m.getSite())
				.distinct().filter(Objects::nonNull).collect(Collectors.toList());
	}

	// Returns the domain identity rather than this object, so a caller holding another instance of
	// the same study still reaches the canonical one.
	@Override
	public Study provideStudy() {
		return (Study) domainIdentity();
	}

	// Scalar fields are passed through the Util safe converters, and dates are formatted with the
	// JavaScript date format. Members and properties are nested as lists of their own maps.
	private Map<String, Object> provideStudyMap() {
		Map<String, Object> studyMap = new HashMap<String, Object>();
		studyMap.put("description", Util.stringToStringSafe(description));
		studyMap.put("name", Util.stringToStringSafe(name));
		studyMap.put("startDate", Util.dateToStringSafe(startDate,
				DateFormats.javaScriptDateFormat));
		studyMap.put("endDate", Util.dateToStringSafe(endDate,
				DateFormats.javaScriptDateFormat));
		studyMap.put("uploadData", Util.booleanToStringSafe(uploadData));
		// "id" is the raw field, while "localId" is the local id that the transform manager keeps
		// for the domain identity of this study.
		studyMap.put("id", id);
		studyMap.put("localId", TransformManager.get().getLocalIdForClientInstance((Study) domainIdentity()));
		List<Map<String, Object>> membersJson = new ArrayList<Map<String, Object>>();
		provideMembers().stream().forEach(
				d -> membersJson.add(d.generateJsonMap()));
		studyMap.put("studyMembership", membersJson);
		List<Map<String, Object>> propertyList = new ArrayList<Map<String, Object>>();
		// Properties come from provideMuxedStudyProperties, so ".custom" rows are absent and
		// ".defaults" names appear without the suffix.
		for (StudyProperty property : provideMuxedStudyProperties()) {
			propertyList.add(property.generateJsonMap());
		}
		studyMap.put("studyProperties", propertyList);
		// Flags are exported as primitive booleans through the provide and is accessors, not as
		// the raw boxed fields.
		studyMap.put("usesSites", provideUsesSites());
		studyMap.put("allowDeviceAllocationConfigurations",
				provideAllowDeviceAllocationConfigurations());
		studyMap.put("requireSiteUserQualification", isRequireSiteUserQualification());
		return studyMap;
	}

	public ArrayList<StudySubject> provideStudySubjects() {
		ArrayList<StudySubject> studySubjectList = new ArrayList<>();
		for (StudySubject studySubject : studySubjects) {
			if (!studySubject.provideDeleted()) {
				studySubjectList.add(studySubject);
			}
		}
		return studySubjectList;
	}

	public ArrayList<TestDefinition> provideTestDefinitions() {
		ArrayList<TestDefinition> testDefinitionList = new ArrayList<>();
		for (TestDefinition testDefinition : testDefinitions) {
			if (!testDefinition.provideDeleted()) {
				testDefinitionList.add(testDefinition);
			}
		}
		return testDefinitionList;
	}

	// Builds the list by walking live subjects, then their sessions, then each session's trials,
	// so its cost grows with the whole study each time it is called.
	public ArrayList<Trial> provideTrials() {
		ArrayList<Trial> trialList = new ArrayList<>();
		for (Session session : provideSessions()) {
			trialList.addAll(session.provideTrials());
		}
		return trialList;
	}

	// Passes the full trial list and the test type to Trial.filterTrials, with the other four
	// criteria left null.
	public ArrayList<Trial> provideTrialsOfType(String testType) {
		ArrayList<Trial> completedTrials = provideTrials();
		return Trial.filterTrials(completedTrials, null, testType, null, null,
				null);
	}

	public boolean provideUsesSites() {
		return CommonUtils.bv(getUsesSites());
	}

	// Looks up the HasDefaults handler registered for Study and stores the value against the
	// domain identity, not against this instance.
	public void putPropertyValue(String key, String value) {
		((HasDefaults.HasDefaultsHandler) Registry
				.query(HasDefaults.HasDefaultsHandler.class).addKeys(
						Study.class).impl()).putPropertyValue(
					(HasDefaults) domainIdentity(), key, value);
	}

	// This setter and the other setters that follow it keep the old value, assign the new one,
	// then fire a property change carrying both, so listeners see each change.
	public void setAllowDeviceAllocationConfigurations(
			Boolean allowDeviceAllocationConfigurations) {
		Boolean old_allowDeviceAllocationConfigurations = this.allowDeviceAllocationConfigurations;
		this.allowDeviceAllocationConfigurations = allowDeviceAllocationConfigurations;
		propertyChangeSupport()
				.firePropertyChange(
						"allowDeviceAllocationConfigurations",
						old_allowDeviceAllocationConfigurations,
						allowDeviceAllocationConfigurations);
	}

	// Unlike the persistent setters, neither derived-summary setter fires a property change.
	public void setDerivedSessions(EntityDataObject.OneToManyMultipleSummary derivedSessions) {
		this.derivedSessions = derivedSessions;
	}

	public void setDerivedTrials(EntityDataObject.OneToManyMultipleSummary derivedTrials) {
		this.derivedTrials = derivedTrials;
	}

	public void setDescription(String description) {
		String old_description = this.description;
		this.description = description;
		propertyChangeSupport().firePropertyChange("description",
				old_description, description);
	}

	public void setDeviceAllocationConfigurations(
			Set<DeviceAllocationConfiguration> deviceAllocationConfigurations) {
		Set<DeviceAllocationConfiguration> old_deviceAllocationConfigurations = this.deviceAllocationConfigurations;
		this.deviceAllocationConfigurations = deviceAllocationConfigurations;
		propertyChangeSupport()
				.firePropertyChange("deviceAllocationConfigurations",
						old_deviceAllocationConfigurations,
						deviceAllocationConfigurations);
	}

	public void setDeviceAllocationGroups(
			Set<DeviceAllocationGroup> deviceAllocationGroups) {
		Set<DeviceAllocationGroup> old_deviceAllocationGroups = this.deviceAllocationGroups;
		this.deviceAllocationGroups = deviceAllocationGroups;
		propertyChangeSupport().firePropertyChange("deviceAllocationGroups",
				old_deviceAllocationGroups, deviceAllocationGroups);
	}

	public void setEndDate(Date endDate) {
		Date old_endDate = this.endDate;
		this.endDate = endDate;
		propertyChangeSupport().firePropertyChange("endDate", old_endDate,
				endDate);
	}

	public void setGuid(String guid) {
		String old_guid = this.guid;
		this.guid = guid;
		propertyChangeSupport().firePropertyChange("guid", old_guid, guid);
	}

	// Assigns the id without firing a property change.
	public void setId(long id) {
		this.id = id;
	}

	public void setMembers(Set<StudyMembership> members) {
		Set<StudyMembership> old_members = this.members;
		this.members = members;
		propertyChangeSupport().firePropertyChange("members", old_members,
				members);
	}

	public void setName(String name) {
		String old_name = this.name;
		this.name = name;
		propertyChangeSupport().firePropertyChange("name", old_name, name);
	}

	public void setPhase(Phase phase) {
		Phase old_phase = this.phase;
		this.phase = phase;
		propertyChangeSupport().firePropertyChange("phase", old_phase, phase);
	}

	public void setProtocolDefinitions(
			Set<ProtocolDefinition> protocolDefinitions) {
		Set<ProtocolDefinition> old_protocolDefinitions = this.protocolDefinitions;
		this.protocolDefinitions = protocolDefinitions;
		propertyChangeSupport().firePropertyChange("protocolDefinitions",
				old_protocolDefinitions, protocolDefinitions);
	}

	public void setRequireSiteUserQualification(
			boolean requireSiteUserQualification) {
		boolean old_requireSiteUserQualification = this.requireSiteUserQualification;
		this.requireSiteUserQualification = requireSiteUserQualification;
		propertyChangeSupport().firePropertyChange(
				"requireSiteUserQualification",
				old_requireSiteUserQualification, requireSiteUserQualification);
	}

	public void setRoles(Set<StudyRole> roles) {
		Set<StudyRole> old_roles = this.roles;
		this.roles = roles;
		propertyChangeSupport().firePropertyChange("roles", old_roles, roles);
	}

	public void setStartDate(Date startDate) {
		Date old_startDate = this.startDate;
		this.startDate = startDate;
		propertyChangeSupport().firePropertyChange("startDate", old_startDate,
				startDate);
	}

	public void setStudyProperties(Set<StudyProperty> studyProperties) {
		Set<StudyProperty> old_studyProperties = this.studyProperties;
		this.studyProperties = studyProperties;
		propertyChangeSupport().firePropertyChange("studyProperties",
				old_studyProperties, studyProperties);
	}

	public void setStudySubjects(Set<StudySubject> studySubjects) {
		Set<StudySubject> old_studySubjects = this.studySubjects;
		this.studySubjects = studySubjects;
		propertyChangeSupport().firePropertyChange("studySubjects",
				old_studySubjects, studySubjects);
	}

	public void setTestDefinitions(Set<TestDefinition> testDefinitions) {
		Set<TestDefinition> old_testDefinitions = this.testDefinitions;
		this.testDefinitions = testDefinitions;
		propertyChangeSupport().firePropertyChange("testDefinitions",
				old_testDefinitions, testDefinitions);
	}

	public void setUploadData(Boolean uploadData) {
		Boolean old_uploadData = this.uploadData;
		this.uploadData = uploadData;
		propertyChangeSupport().firePropertyChange("uploadData",
				old_uploadData, uploadData);
	}

	public void setUsesSites(Boolean usesSites) {
		Boolean old_usesSites = this.usesSites;
		this.usesSites = usesSites;
		propertyChangeSupport().firePropertyChange("usesSites", old_usesSites,
				usesSites);
	}

	// Returns the raw name, so it gives null if the name was set to null.
	@Override
	public String toString() {
		return name;
	}

	public String toSummaryString() {
		return getName();
	}

	// Builds the statistics from the domain identity of this study.
	public UploadStatistics toUploadStatistics() {
		return new UploadStatistics((Study) domainIdentity());
	}

    // Stores each property key as a StudyProperty row in the owning study's studyProperties set,
    // and finds rows by matching name and skipping deleted ones.
    class RawPropertyAccessorImpl implements HasDefaults.RawPropertyAccessor {
		void cleanupPossibleDuplicates(String key) {
		}

		@Override
		public void deleteProperty(String key) {
			// Expects at least one live row for the key; with none, get(0) throws
			// IndexOutOfBoundsException. Only that one row is marked deleted.
			listExisting(key).get(0).setDeleted(true);
		}

		@Override
		public String getRawPropertyValue(String key) {
			// Expects at least one live row; with none, get(0) throws IndexOutOfBoundsException.
			// After duplicates are pruned, the single surviving row supplies the value.
			List<StudyProperty> existing = listExisting(key);
			return existing.get(0).getValue();
		}

		@Override
		public boolean hasProperty(String key) {
			// Even this check goes through listExisting, so asking about a key can mark its extra
			// rows deleted.
			if (listExisting(key).size() > 0) {
				return true;
			}
			return false;
		}

		// keeps the first live property for the key and marks any duplicates deleted
		private List<StudyProperty> listExisting(String key) {
			// Sorting with the entity comparator fixes which row survives. With three live
			// "annotations" rows, the first in that order is kept and the other two are set
			// deleted.
			List<StudyProperty> existing = getStudyProperties().stream()
					.filter(p -> p.getName().equals(key) && !p.provideDeleted())
					.sorted(cc.alcina.framework.common.client.logic.domain.Entity.EntityComparator.INSTANCE)
					.collect(Collectors.toList());
			// With zero or one match the list is returned as it is, so an empty list means no live
			// row exists.
			if (existing.size() > 1) {
				existing.stream().skip(1)
						.forEach(p -> p.setDeleted(true));
				return existing.subList(0, 1);
			} else {
				return existing;
			}
		}

		@Override
		public void setRawPropertyValue(String key, String value) {
			// Reuses the single surviving row when there is one; otherwise a new row is created.
			// Either way the value is set last.
			StudyProperty property = listExisting(key).stream()
					.findFirst()
					.orElseGet(
							() -> {
								// The new row is created in the domain and then linked to its key
								// and to this study.
								StudyProperty created = (StudyProperty) Domain
										.create(StudyProperty.class);
								created.setName(key);
								// Sets the back-reference to the enclosing instance, which owns
								// the mappedBy side of the link.
								created.setStudy(Study.this);
								return created;
							});
			property.setValue(value);
		}

		@Override
		public String toString() {
			return Study.this.toString();
		}
	}

	// Lifecycle stages in declared order; providePostConfigure splits them into the first two and
	// the last four.
	@Reflected
	public static enum Phase {
		configuring, configured, active, finished, locked, cancelled;
		/**
		 * Only locked counts as not writeable; a null study or a null phase gives false.
		 */
		public static boolean isNotWriteable(Study study) {
			if (study == null || study.getPhase() == null) {
				return false;
			}
			switch (study.getPhase()) {
			case locked:
				return true;
			default:
				return false;
			}
		}
	}

	// Sorts protocol definitions by String.compareTo on their names. That comparison is
	// case-sensitive and character by character, so "Z" sorts before "a" and "10" before "9"; a
	// null name throws NullPointerException.
	public static class ProtocolDefinitionAlphaNumericComparator implements
			Comparator<ProtocolDefinition> {
		@Override
		public int compare(ProtocolDefinition def1, ProtocolDefinition def2) {
			return (def1.getName().compareTo(def2.getName()));
		}
	}

	// Typed view over the study's property keys; each method names one StudyPropertyKey and
	// returns the handler's string for it.
	public class Properties {
		public String provideAllowActigraphyConfiguration() {
			return providePropertyValue(StudyProperty.StudyPropertyKey.allowActigraphyConfiguration);
		}

		public String provideAllowLoggingConfiguration() {
			return providePropertyValue(StudyProperty.StudyPropertyKey.allowLoggingConfiguration);
		}

		public String provideAllowTrialConfirmationStatusStrings() {
			return providePropertyValue(StudyProperty.StudyPropertyKey.allowTrialConfirmationStatusStrings);
		}

		public String provideAnalysisErrorMap() {
			return providePropertyValue(StudyProperty.StudyPropertyKey.analysisErrorMap);
		}

		public String provideAnnotations() {
			return providePropertyValue(StudyProperty.StudyPropertyKey.annotations);
		}

		public String provideDataTransferSpecification() {
			return providePropertyValue(StudyProperty.StudyPropertyKey.dataTransferSpecification);
		}

		public String provideDefaultReportTable() {
			return providePropertyValue(StudyProperty.StudyPropertyKey.defaultReportTable);
		}

		public String provideDisableDeleteAfterRun() {
			return providePropertyValue(StudyProperty.StudyPropertyKey.disableDeleteAfterRun);
		}

		public String provideDisabledTestConditions() {
			return providePropertyValue(StudyProperty.StudyPropertyKey.disabledTestConditions);
		}

		public String provideDisabledTestSequences() {
			return providePropertyValue(StudyProperty.StudyPropertyKey.disabledTestSequences);
		}

		public String provideEnableAnnotations() {
			return providePropertyValue(StudyProperty.StudyPropertyKey.enableAnnotations);
		}

		public String provideHideAnalysisLogMessages() {
			return providePropertyValue(StudyProperty.StudyPropertyKey.hideAnalysisLogMessages);
		}

		public String provideIntegrityConstraintErrorMap() {
			return providePropertyValue(StudyProperty.StudyPropertyKey.integrityConstraintErrorMap);
		}

		public String provideJointAnglePlots() {
			return providePropertyValue(StudyProperty.StudyPropertyKey.jointAnglePlots);
		}

		public String provideMetricSelectionGroups() {
			return providePropertyValue(StudyProperty.StudyPropertyKey.metricSelectionGroups);
		}

		public String providePatientOptions() {
			return providePropertyValue(StudyProperty.StudyPropertyKey.patientOptions);
		}

		public String providePropertyValue(String name) {
			// Converts the name with valueOf, so an unknown name throws IllegalArgumentException
			// and a null name throws NullPointerException.
			return providePropertyValue(StudyProperty.StudyPropertyKey.valueOf(name));
		}

		public String providePropertyValue(StudyProperty.StudyPropertyKey key) {
			// Asks the handler registered for Study, passing this instance itself rather than its
			// domain identity.
			return ((HasDefaults.HasDefaultsHandler) Registry
					.query(HasDefaults.HasDefaultsHandler.class)
					.addKeys(Study.class).impl()).getPropertyValue(
					Study.this, key.toString());
		}

		public String provideRecordingFileNameFormat() {
			return providePropertyValue(StudyProperty.StudyPropertyKey.recordingFileNameFormat);
		}

		public String provideSubjectIdRegEx() {
			return providePropertyValue(StudyProperty.StudyPropertyKey.subjectIdRegEx);
		}

		public boolean provideSupportsJointAngles() {
			// Boolean.valueOf yields true only for "true" in any case; null or any other text
			// yields false.
			return Boolean.valueOf(providePropertyValue(StudyProperty.StudyPropertyKey.supportsJointAngles));
		}

		public String provideTrialConfirmationStatusMap() {
			return providePropertyValue(StudyProperty.StudyPropertyKey.trialConfirmationStatusMap);
		}

		public String provideUploadAfterSequence() {
			return providePropertyValue(StudyProperty.StudyPropertyKey.uploadAfterSequence);
		}

		public String provideActigraphyExpectedMonitoredDaysPerSubject() {
			return providePropertyValue(StudyProperty.StudyPropertyKey.actigraphyExpectedMonitoredDaysPerSubject);
		}

		public String providePassiveLumbarExpectedMonitoredDaysPerSubject() {
			return providePropertyValue(StudyProperty.StudyPropertyKey.passiveLumbarExpectedMonitoredDaysPerSubject);
		}
	}
}
