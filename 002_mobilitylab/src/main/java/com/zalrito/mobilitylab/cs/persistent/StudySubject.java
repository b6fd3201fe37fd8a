/*
 * Defines the persisted study subject entity: one participant's place in a study, with a public
 * ID, personal details, body measurements, and the sessions, study memberships and device
 * allocation groups that point back to it through their studySubject property. Most setters keep
 * the old value, store the new one and fire a property change named after the field, so listeners
 * see edits. The provide... helpers filter the child sets down to entries that are not deleted,
 * and provideTrials builds on provideSessions to collect trials. generateJsonMap turns the
 * subject, and optionally its kept sessions, into a map of mostly string values for export, and
 * blanks identifying fields when de-identification is requested.
 */
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.actions.instances.CreateAction;
import cc.alcina.framework.common.client.actions.instances.DeleteAction;
import cc.alcina.framework.common.client.actions.instances.EditAction;
import cc.alcina.framework.common.client.actions.instances.ViewAction;
import cc.alcina.framework.common.client.csobjects.SearchResult;
import cc.alcina.framework.common.client.domain.Domain;
import cc.alcina.framework.common.client.gwittir.validator.ShortIso8601DateValidator;
import cc.alcina.framework.common.client.logic.domain.EntityDataObject;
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
import cc.alcina.framework.common.client.logic.reflection.PropertyPermissions;
import cc.alcina.framework.common.client.logic.reflection.Validator;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.common.client.util.DateStyle;
import cc.alcina.framework.gwt.client.gwittir.customiser.DateBoxCustomiser;
import cc.alcina.framework.gwt.client.gwittir.customiser.ModelPlaceCustomiser;
import cc.alcina.framework.gwt.client.gwittir.customiser.OneToManyCustomiser;
import cc.alcina.framework.gwt.client.gwittir.customiser.OneToManyMultipleSummaryCustomiser;
import cc.alcina.framework.gwt.client.gwittir.customiser.TextAreaCustomiser;

import com.zalrito.mobilitylab.cs.export.ExportContentDefinition;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationGroup;
import com.zalrito.mobilitylab.cs.persistent.validator.RequiredIfUsingSitesValidator;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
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
 * Mapped to the study_subject table, with IDs drawn one at a time from study_subject_id_seq.
 * Create, read and write each need ADMIN access plus their own rule, and delete reuses the write
 * rule.
 */
@Entity
@Table(name = "study_subject")
@Bean
@ObjectActions({ @Action(actionClass = ViewAction.class), @Action(actionClass = EditAction.class),
		@Action(actionClass = CreateAction.class), @Action(actionClass = DeleteAction.class) })
@SequenceGenerator(allocationSize = 1, name = "study_subject_id_seq", sequenceName = "study_subject_id_seq")
@ObjectPermissions(create = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_SUBJECTS_CREATE"), read = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_SUBJECT_OBJECTS_READ"), write = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_SUBJECT_OBJECTS_WRITE"), delete = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_SUBJECT_OBJECTS_WRITE"))
@XmlRootElement
@ModalDisplay.RequireSpecified(ModalDisplay.Mode.MULTIPLE_ANY)
public class StudySubject extends MxEntity<StudySubject>
		implements Comparable<StudySubject>, HasStudy, HasStudySubject, SearchResult {
	// Stored by constant name through @Enumerated(EnumType.STRING) on getGender, so renaming a
	// constant would stop existing stored values from matching it.
	@Reflected
	public enum GenderType {
		Male, Female, Intersex, Unspecified
	}
	
	// Labels returned directly by viewPropertyNames; every caller receives this same array
	// instance.
	private static String[] propertyNames = new String[] { "Public Id", "Year of Birth", "Height (cm)", "Control" };
	
	public static StudySubject byId(long id) {
		return Domain.find(StudySubject.class, id);
	}
	
	// The string "publicID" must match the bean property behind getPublicID and setPublicID for
	// this lookup to find the field.
	public static StudySubject byPublicID(String publicID) {
		return Domain.by(StudySubject.class, "publicID", publicID);
	}
	
	public static String[] viewPropertyNames() {
		return propertyNames;
	}

	// Serves as the display name and is exported under both the name and publicId keys; it has no
	// default, so it starts null.
	private String publicID;

	// Inverse side of Session.studySubject; it starts as an empty LiSet, so the filters below can
	// iterate it on a newly built instance.
	private Set<Session> sessions = new LiSet<Session>();

	// Readable and writable only at ROOT access, as set on getSubject.
	private Subject subject;

	private Study study;
	
	private boolean control = false;
	
	// Boxed, so it can be set to null; the export writes it as-is rather than through a string
	// helper.
	private Boolean isSiteQualificationSubject = false;

	// Measurement fields default to zero and text fields to empty strings, while dateOfBirth has
	// no default and starts null.
	private Integer height = 0;
	private GenderType gender = GenderType.Unspecified;
	private Double footLength = 0.0;
	private Double footLength2 = 0.0;
	private String notes = "";
	private String firstName = "";
	private String lastName = "";
	private Date dateOfBirth;
	private Double ankleHeight = 0.0;
	private Double kneeHeight = 0.0;
	private Double fingertipsHeight = 0.0;
	private Double wristHeight = 0.0;
	private Double waistHeight = 0.0;
	private Double elbowHeight = 0.0;
	private Double chestHeight = 0.0;
	private Double shoulderHeight = 0.0;
	private Double shoulderWidth = 0.0;
	private Double headHeight = 0.0;
	
	private Site site;
	
	// Inverse side of StudyMembership.studySubject; provideStudyMemberships and shouldSendToOds
	// read it through a not-deleted filter.
	private Set<StudyMembership> studyMemberships = new LiSet<StudyMembership>();
	
	// Inverse side of DeviceAllocationGroup.studySubject; both device group helpers below filter
	// out deleted entries before returning.
	private Set<DeviceAllocationGroup> deviceAllocationGroups = new LiSet<DeviceAllocationGroup>();
	
	// Not persisted: its getter is marked transient for JPA, JSON, XML and Alcina. The summary
	// names the provideTrials method and the Trial class it covers.
	private EntityDataObject.OneToManyMultipleSummary derivedTrials = new EntityDataObject.OneToManyMultipleSummary(
			"provideTrials", Trial.class);
	
	// Zero until assigned; getId maps it to the id column, which is filled from the sequence.
	protected volatile long id = 0L;

	public StudySubject() {
		super();	
	}

	// Sets only the id, and every other field keeps its declared default.
	public StudySubject(long id) {
		this.id = id;
	}
	
	@Override
	public int compareTo(StudySubject o) {
		return _compareTo(o);
	}
	
	// Overrides the superclass hook with the public ID, obtained through displayName.
	protected String comparisonString() {
		return displayName();
	}
	
	@Override
	public void deleteCascadeChildren() {
		super.deleteCascadeChildren();
		sessions.forEach(MxEntity::deleteCascadeChildren);
		studyMemberships.forEach(MxEntity::deleteCascadeChildren);
		deviceAllocationGroups.forEach(MxEntity::deleteCascadeChildren);
	}

	@Override
	public String displayName() {
		// Can be null on a new subject, because publicID has no default.
		return publicID;
	}
	
	public Map<String, Object> generateJsonMap(boolean exportAllSessions,
			ExportContentDefinition.ExportOptions exportOptions) {
		// Built on every call and passed to the registered UtcDateFormatter before dateOfBirth is
		// formatted with it below.
		SimpleDateFormat dfUtc = new SimpleDateFormat("yyyy-MM-dd");
		Registry.impl(UtcDateFormatter.class).setDateFormatterTz(dfUtc);

		Map<String, Object> jsonMap = new HashMap<>();

		// name and publicId hold the same value, so consumers reading either key get the public
		// ID.
		jsonMap.put("name", Util.stringToStringSafe(publicID));
		jsonMap.put("publicId", Util.stringToStringSafe(publicID));
		jsonMap.put("control", Util.booleanToStringSafe(control));
		jsonMap.put("height", Util.intToStringSafe(height));
		jsonMap.put("footLength", Util.doubleToStringSafe(footLength));
		jsonMap.put("footLength2", Util.doubleToStringSafe(footLength2));
		// id goes in as the raw long, unlike the string-converted fields around it; localId comes
		// from TransformManager for this entity's domainIdentity.
		jsonMap.put("id", id);

		jsonMap.put("localId", TransformManager.get().getLocalIdForClientInstance(domainIdentity()));

		jsonMap.put("notes", Util.stringToStringSafe(notes));
		// With de-identification on, these keys are still present but hold empty strings, so the
		// map has the same keys either way.
		jsonMap.put("firstName", exportOptions.isDeIdentify() ? "" : Util.stringToStringSafe(firstName));
		jsonMap.put("lastName", exportOptions.isDeIdentify() ? "" : Util.stringToStringSafe(lastName));
			jsonMap.put("dateOfBirth",
				exportOptions.isDeIdentify() ? "" : Util.dateToStringSafe(dateOfBirth, dfUtc));
		// provideGender turns a null gender into Unspecified, so toString is never called on null
		// here.
		jsonMap.put("gender", Util.stringToStringSafe(provideGender().toString()));

		jsonMap.put("isSiteQualificationSubject", isSiteQualificationSubject);
		
		// Sessions are nested only on request. Each kept session is exported with true and the
		// same export options passed down.
		if (exportAllSessions) {
			List<Map<String, Object>> sessionList = new ArrayList<>();
			for (Session session : provideKeptSessions()) {
				sessionList.add(session.generateJsonMap(true, exportOptions));
			}
			jsonMap.put("sessions", sessionList);
		}

		// Counts distinct formatted dates rather than trials. Trials whose dates give the same
		// string under MD_DATE_SLASH count once, so three trials of which two format alike give
		// numVisits 2.
		long numVisits = provideTrials().stream().map(d -> DateStyle.MD_DATE_SLASH.format(d.getDate())).distinct()
				.count();
		jsonMap.put("numVisits", numVisits);
		// provideTrials is rebuilt here. The TreeSet keeps dates in natural order and drops exact
		// duplicates, so first() is the earliest date and last() the latest.
		TreeSet<Date> sortedDates = new TreeSet<Date>();
		for (Trial trial : provideTrials()) {
			sortedDates.add(trial.getDate());
		}
        // With no trials, both keys are written as empty strings rather than left out.
        if (sortedDates.isEmpty()) {
            jsonMap.put("firstVisit", "");
            jsonMap.put("lastVisit", "");
        }
        else {
            // Visit dates use DateFormats.sdf, not the date-only formatter built at the top of
            // this method.
            jsonMap.put("firstVisit", Util.dateToStringSafe(sortedDates.first(), DateFormats.sdf));
            jsonMap.put("lastVisit", Util.dateToStringSafe(sortedDates.last(), DateFormats.sdf));
        }

		// Other height
		jsonMap.put("ankleHeight", Util.doubleToStringSafe(ankleHeight));
		jsonMap.put("kneeHeight", Util.doubleToStringSafe(kneeHeight));
		jsonMap.put("fingertipsHeight", Util.doubleToStringSafe(fingertipsHeight));
		jsonMap.put("wristHeight", Util.doubleToStringSafe(wristHeight));
		jsonMap.put("waistHeight", Util.doubleToStringSafe(waistHeight));
		jsonMap.put("elbowHeight", Util.doubleToStringSafe(elbowHeight));
		jsonMap.put("chestHeight", Util.doubleToStringSafe(chestHeight));
		jsonMap.put("shoulderHeight", Util.doubleToStringSafe(shoulderHeight));
		jsonMap.put("shoulderWidth", Util.doubleToStringSafe(shoulderWidth));
		jsonMap.put("headHeight", Util.doubleToStringSafe(headHeight));

		return jsonMap;
	}
	
	public Double getAnkleHeight() {
		return ankleHeight;
	}
	
	public Double getChestHeight() {
		return chestHeight;
	}
	
	public Boolean getControl() {
		return this.control;
	}
	
	// Shown and validated as a short ISO 8601 date, and the date box is told to work in UTC.
	@Display(name = "Date of Birth (yyyy-mm-dd) (UTC)", orderingHint = 15)
	@Custom(customiserClass = DateBoxCustomiser.class, parameters = {
	@NamedParameter(name = "UTC", booleanValue = true) })
	@Validator(ShortIso8601DateValidator.class)
	public Date getDateOfBirth() {
		return dateOfBirth;
	}
	
	@Transient
	@JsonIgnore
	@XmlTransient
	@AlcinaTransient
	@Display(name = "Trials", orderingHint = 11)
	@Custom(customiserClass = OneToManyMultipleSummaryCustomiser.class)
	@ModalDisplay({ @ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ) })
	public EntityDataObject.OneToManyMultipleSummary getDerivedTrials() {
		return derivedTrials;
	}
	
	// Unlike sessions and memberships, this mapping has no JPA cascade; only the Association sets
	// cascadeDeletes for the groups.
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "studySubject", targetEntity = DeviceAllocationGroup.class)
	@Association(implementationClass = DeviceAllocationGroup.class, propertyName = "studySubject", cascadeDeletes = true)
	@DomainProperty(registerChildren = true, cloneForDuplication = true)
	@Display(name = "Device Allocation Groups", orderingHint = 6)
	@Custom(customiserClass = OneToManyCustomiser.class)
	@OneToManyCustomiser.Args(entityClass = DeviceAllocationGroup.class)
	public Set<DeviceAllocationGroup> getDeviceAllocationGroups() {
		return deviceAllocationGroups;
	}
	
	public Double getElbowHeight() {
		return elbowHeight;
	}
	
	public Double getFingertipsHeight() {
		return fingertipsHeight;
	}
	
	@Display(name = "First Name", orderingHint = 8)
	public String getFirstName() {
		return firstName;
	}

	public Double getFootLength() {
		return footLength;
	}

	public Double getFootLength2() {
		return footLength2;
	}
	
	// Stored as the constant's name. Callers that need null turned into Unspecified use
	// provideGender.
	@Enumerated(EnumType.STRING)
	@Display(name = "Gender", orderingHint = 20)
	public GenderType getGender() {
		return gender;
	}
	public Double getHeadHeight() {
		return headHeight;
	}
	
	@Display(name = "Height (cm)", orderingHint = 10)
	public Integer getHeight() {
		return height;
	}
	
	@Override
	@Id
	@Column(name = "id", unique = true, nullable = false)
	@GeneratedValue(generator = "study_subject_id_seq")
	public long getId() {
		return id;
	}
	
	@Display(name = "Is site qualification subject", orderingHint = 30)
	public Boolean getIsSiteQualificationSubject() {
		return isSiteQualificationSubject;
	}
	
	public Double getKneeHeight() {
		return kneeHeight;
	}
	
	@Display(name = "Last Name", orderingHint = 9)
	public String getLastName() {
		return lastName;
	}
	
	// Mapped through Hibernate's TextType as a LOB, so the notes are not held to a short column
	// length.
	@Lob
	@Type(type = "org.hibernate.type.TextType")
	@Display(name = "Notes", orderingHint = 20)
	@Custom(customiserClass = TextAreaCustomiser.class, parameters = {
			@NamedParameter(name = "lines", intValue = 3),
			@NamedParameter(name = "width", intValue = 400) }) 
	public String getNotes() {
		return notes;
	}
	
	@Display(name = "Public Id", orderingHint = 5)
	@ModalDisplay({ @ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ, custom = @Custom(customiserClass = ModelPlaceCustomiser.class)) })
	public String getPublicID() {
		return publicID;
	}

	// Removal cascades both at the JPA level and through the Association's cascadeDeletes.
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "studySubject", cascade = { CascadeType.REMOVE })
	@Association(implementationClass = Session.class, propertyName = "studySubject", cascadeDeletes = true)
	@DomainProperty(registerChildren = true, cloneForDuplication = true)
	@XmlElement(name = "session")
	@Display(name = "Sessions", orderingHint = 7)
	@Custom(customiserClass = OneToManyCustomiser.class)
	@OneToManyCustomiser.Args(entityClass = Session.class)
	@ModalDisplay({ @ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ) })
	public Set<Session> getSessions() {
		return sessions;
	}
	public Double getShoulderHeight() {
		return shoulderHeight;
	}
	public Double getShoulderWidth() {
		return shoulderWidth;
	}
	@Display(name = "Site", orderingHint = 3)
	@ManyToOne(fetch = FetchType.LAZY)
	@Association(implementationClass = Site.class, propertyName = "studySubjects")
	@Validator(RequiredIfUsingSitesValidator.class)
	public Site getSite() {
		return site;
	}
	// Marked as the owner and left out of XML; assigning it needs ADMIN plus
	// RULE_ASSIGNMENT_SIMULATES_CREATION. provideDeleted also depends on this value.
	@ManyToOne(fetch = FetchType.LAZY)
	@Association(implementationClass = Study.class, propertyName = "studySubjects")
	@Display(name = "Study", orderingHint = 2)
	@AssignmentPermission(@Permission(access = AccessLevel.ADMIN, rule = "RULE_ASSIGNMENT_SIMULATES_CREATION"))
	@XmlTransient
	@DomainProperty(owner = true)
	public Study getStudy() {
		return study;
	}
	
	// Anyone may read the memberships, but writing them needs ADMIN and the same rule as writing
	// the subject.
	@OneToMany(cascade = CascadeType.REMOVE, fetch = FetchType.LAZY, mappedBy = "studySubject")
	@PropertyPermissions(read = @Permission(access = AccessLevel.EVERYONE), write = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_SUBJECT_OBJECTS_WRITE"))
	@Association(implementationClass = StudyMembership.class, propertyName = "studySubject", cascadeDeletes = true)
	@Display(name = "Study memberships", orderingHint = 4)
	@Custom(customiserClass = OneToManyCustomiser.class)
	@OneToManyCustomiser.Args(entityClass = StudyMembership.class)
	public Set<StudyMembership> getStudyMemberships() {
		return studyMemberships;
	}
	@ManyToOne(fetch = FetchType.LAZY)
	@Association(implementationClass = Subject.class, propertyName = "studySubjects")
	@PropertyPermissions(read = @Permission(access = AccessLevel.ROOT), write = @Permission(access = AccessLevel.ROOT))
	@XmlTransient
	public Subject getSubject() {
		return subject;
	}
	public Double getWaistHeight() {
		return waistHeight;
	}
	public Double getWristHeight() {
		return wristHeight;
	}
	// True when provideTrials returns at least one trial, drawn only from sessions that are not
	// deleted.
	public boolean hasReportableTrials() {
		if (provideTrials().size() > 0) {
			return true;
		}
		return false;
	}
	
	// Keeps groups that are not deleted and report themselves active, in the set's iteration
	// order.
	public List<DeviceAllocationGroup> provideActiveDeviceAllocationGroups() {
		return deviceAllocationGroups.stream().filter(MxEntity::provideNotDeleted)
				.filter(DeviceAllocationGroup::provideIsActive).collect(Collectors.toList());
	}
	
	@Override
	public boolean provideDeleted() {
		// A subject with no study, or whose study is deleted, counts as deleted whatever the
		// superclass would answer; only otherwise does the superclass decide.
		if (getStudy() == null || getStudy().provideDeleted()) {
			return true;
		}
		return super.provideDeleted();
	}
	
	public List<DeviceAllocationGroup> provideDeviceAllocationGroups() {
		return deviceAllocationGroups.stream().filter(MxEntity::provideNotDeleted).collect(Collectors.toList());
	}
	
	// Null-safe reading of gender, used by the export.
	public GenderType provideGender() {
		if (gender != null) {
			return gender;
		}
		return GenderType.Unspecified;
	}
	
	public ArrayList<Session> provideKeptSessions() {
		ArrayList<Session> sessionsList = new ArrayList<Session>();
		for (Session session : sessions) {
			// Keeps a session only if it is not deleted and either has at least one kept trial or
			// has the exact type string "Ad-Hoc". So an empty Ad-Hoc session is kept, but an empty
			// session of any other type is not.
			if (!session.provideDeleted()
					&& (session.provideKeptTrials().size() > 0 || session.getType().equals("Ad-Hoc"))) {
				sessionsList.add(session);
			}
		}
		return sessionsList;
	}

	// Unlike provideKeptSessions, keeps every session that is not deleted, including ones with no
	// trials.
	public List<Session> provideSessions() {
		List<Session> sessionsList = new ArrayList<Session>();
		for (Session session : sessions) {
			if (!session.provideDeleted() ) {
				sessionsList.add(session);
			}
		}
		return sessionsList;
	}

	@Override
	public Study provideStudy() {
		return getStudy();
	}

	// Filters out deleted memberships; shouldSendToOds relies on this filtered view, not on the
	// raw set.
	public List<StudyMembership> provideStudyMemberships() {
		return studyMemberships.stream().filter(s -> !s.provideDeleted()).collect(Collectors.toList());
	}

	@Override
	public StudySubject provideStudySubject() {
		// Returns domainIdentity() rather than this to satisfy HasStudySubject.
		return domainIdentity();
	}
	
	// Builds a new list on each call from the trials that each non-deleted session provides. Which
	// trials those are is decided by Session.provideTrials.
	public List<Trial> provideTrials() {
		ArrayList<Trial> trialList = new ArrayList<Trial>();
		for (Session session : provideSessions()) {
			trialList.addAll(session.provideTrials());
		}
		return trialList;
	}
	public void setAnkleHeight(Double ankleHeight) {
		Double old_ankleHeight = this.ankleHeight;
		this.ankleHeight = ankleHeight;
		propertyChangeSupport().firePropertyChange("ankleHeight", old_ankleHeight, ankleHeight);
	}
	public void setChestHeight(Double chestHeight) {
		Double old_chestHeight = this.chestHeight;
		this.chestHeight = chestHeight;
		propertyChangeSupport().firePropertyChange("chestHeight", old_chestHeight, chestHeight);
	}
	public void setControl(Boolean control) {
		Boolean old_control = this.control;
		this.control = control;
		propertyChangeSupport().firePropertyChange("control", old_control, control);
	}
	public void setDateOfBirth(Date dateOfBirth) {
		Date old_dateOfBirth = this.dateOfBirth;
		this.dateOfBirth = dateOfBirth;
		propertyChangeSupport().firePropertyChange("dateOfBirth", old_dateOfBirth, dateOfBirth);
	}
	// Sets the field without firing a property change, unlike the persisted properties.
	public void setDerivedTrials(EntityDataObject.OneToManyMultipleSummary derivedTrials) {
		this.derivedTrials = derivedTrials;
	}
	public void setDeviceAllocationGroups(Set<DeviceAllocationGroup> deviceAllocationGroups) {
		Set<DeviceAllocationGroup> old_deviceAllocationGroups = this.deviceAllocationGroups;
		this.deviceAllocationGroups = deviceAllocationGroups;
		propertyChangeSupport().firePropertyChange("deviceAllocationGroups", old_deviceAllocationGroups,
				deviceAllocationGroups);
	}
	public void setElbowHeight(Double elbowHeight) {
		Double old_elbowHeight = this.elbowHeight;
		this.elbowHeight = elbowHeight;
		propertyChangeSupport().firePropertyChange("elbowHeight", old_elbowHeight, elbowHeight);
	}
	public void setFingertipsHeight(Double fingertipsHeight) {
		Double old_fingertipsHeight = this.fingertipsHeight;
		this.fingertipsHeight = fingertipsHeight;
		propertyChangeSupport().firePropertyChange("fingertipsHeight", old_fingertipsHeight, fingertipsHeight);
	}
	public void setFirstName(String firstName) {
		String old_firstName = this.firstName;
		this.firstName = firstName;
  		// No event fires when the old and new names are both null or empty, so null to "" or "" to
  		// null changes the field silently. Any other change fires.
  		if (!CommonUtils.isNullOrEmpty(firstName) || !CommonUtils.isNullOrEmpty(old_firstName)) {
  			propertyChangeSupport().firePropertyChange("firstName", old_firstName, firstName); 
  		}
	}
	public void setFootLength(Double footLength) {
		Double old_footLength = this.footLength;
		this.footLength = footLength;
		propertyChangeSupport().firePropertyChange("footLength", old_footLength, footLength);
	}
	public void setFootLength2(Double footLength2) {
		Double old_footLength2 = this.footLength2;
		this.footLength2 = footLength2;
		propertyChangeSupport().firePropertyChange("footLength2", old_footLength2, footLength2);
	}
	public void setGender(GenderType gender) {
		GenderType old_gender = this.gender;
		this.gender = gender;
		propertyChangeSupport().firePropertyChange("gender", old_gender, gender);
	}
	public void setHeadHeight(Double headHeight) {
		Double old_headHeight = this.headHeight;
		this.headHeight = headHeight;
		propertyChangeSupport().firePropertyChange("headHeight", old_headHeight, headHeight);
	}
	public void setHeight(Integer height) {
		Integer old_height = this.height;
		this.height = height;
		propertyChangeSupport().firePropertyChange("height", old_height, height);
	}
	// Fires no property change, so listeners are not told when the id is assigned.
	public void setId(long id) {
		this.id = id;
	}

	public void setIsSiteQualificationSubject(Boolean isSiteQualificationSubject) {
		Boolean old_isSiteQualificationSubject = this.isSiteQualificationSubject;
		this.isSiteQualificationSubject = isSiteQualificationSubject;
		propertyChangeSupport().firePropertyChange("isSiteQualificationSubject", old_isSiteQualificationSubject, isSiteQualificationSubject);
	}

	public void setKneeHeight(Double kneeHeight) {
		Double old_kneeHeight = this.kneeHeight;
		this.kneeHeight = kneeHeight;
		propertyChangeSupport().firePropertyChange("kneeHeight", old_kneeHeight, kneeHeight);
	}

	public void setLastName(String lastName) {
		String old_lastName = this.lastName;
		this.lastName = lastName;
		// Same rule as setFirstName: a change between null and empty fires nothing.
		if (!CommonUtils.isNullOrEmpty(lastName) || !CommonUtils.isNullOrEmpty(old_lastName)) {
			propertyChangeSupport().firePropertyChange("lastName", old_lastName, lastName);
		}
	}

	public void setNotes(String notes) {
		String old_notes = this.notes;
		this.notes = notes;
		// Same rule as the name setters: a change between null and empty notes fires nothing.
		if (!CommonUtils.isNullOrEmpty(notes) || !CommonUtils.isNullOrEmpty(old_notes)) {
			propertyChangeSupport().firePropertyChange("notes", old_notes, notes);
		}
	}

	public void setPublicID(String publicID) {
		String old_publicID = this.publicID;
		// publicID feeds displayName, so this also changes the display name and the output of
		// toSuggestionString.
		this.publicID = publicID;
		propertyChangeSupport().firePropertyChange("publicID", old_publicID, publicID);
	}

	public void setSessions(Set<Session> sessions) {
		Set<Session> old_sessions = this.sessions;
		this.sessions = sessions;
		propertyChangeSupport().firePropertyChange("sessions", old_sessions, sessions);
	}
	
	public void setShoulderHeight(Double shoulderHeight) {
		Double old_shoulderHeight = this.shoulderHeight;
		this.shoulderHeight = shoulderHeight;
		propertyChangeSupport().firePropertyChange("shoulderHeight", old_shoulderHeight, shoulderHeight);
	}
	
	public void setShoulderWidth(Double shoulderWidth) {
		Double old_shoulderWidth = this.shoulderWidth;
		this.shoulderWidth = shoulderWidth;
		propertyChangeSupport().firePropertyChange("shoulderWidth", old_shoulderWidth, shoulderWidth);
	}
	
	public void setSite(Site site) {
		Site old_site = this.site;
		this.site = site;
		propertyChangeSupport().firePropertyChange("site", old_site, site);
	}
	
	public void setStudy(Study study) {
		Study old_study = this.study;
		// Changing the study also changes what provideDeleted reports: setting it to null makes
		// the subject count as deleted.
		this.study = study;
		propertyChangeSupport().firePropertyChange("study", old_study, study);
	}

	public void setStudyMemberships(Set<StudyMembership> studyMemberships) {
		Set<StudyMembership> old_studyMemberships = this.studyMemberships;
		this.studyMemberships = studyMemberships;
		propertyChangeSupport().firePropertyChange("studyMemberships", old_studyMemberships, studyMemberships);
	}
	public void setSubject(Subject subject) {
		Subject old_subject = this.subject;
		this.subject = subject;
		propertyChangeSupport().firePropertyChange("subject", old_subject, subject);
	}
	
	public void setWaistHeight(Double waistHeight) {
		Double old_waistHeight = this.waistHeight;
		this.waistHeight = waistHeight;
		propertyChangeSupport().firePropertyChange("waistHeight", old_waistHeight, waistHeight);
	}
	
	public void setWristHeight(Double wristHeight) {
		Double old_wristHeight = this.wristHeight;
		this.wristHeight = wristHeight;
		propertyChangeSupport().firePropertyChange("wristHeight", old_wristHeight, wristHeight);
	}
	
	public boolean shouldSendToOds() {
		// True only when the subject has no non-deleted membership. Deleted memberships are
		// ignored, so a subject whose memberships are all deleted also returns true.
		if (provideStudyMemberships().isEmpty()) {
			return true;
		}
		return false;
	}

	@Override
	public String toSuggestionString() {
		// Yields, for example, "Study A - S012 - id: 42", or "(no study) - S012 - id: 42" when no
		// study is set.
		return Ax.format(
				"%s - %s - id: %s", getStudy() == null ? "(no study)" : getStudy().getName(),
				getPublicID(), getId());
	}
	

	
}
